/*
 * Short-lived screen that runs one Facebook login, one Google sign-in or one Facebook photo share,
 * chosen by the "type" extra it is started with. It then forwards its own activity results to the
 * handler that matches that same type.
 */
package com.solnevik.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.solnevik.core.utils.LogUtils;
import com.solnevik.core.utils.ShareUtil;

public class LoginActivity extends Activity {
    /**
     * Kept as a field so that onActivityResult routes to the same handler that onCreate started.
     */
    private int type = 0;

    //type 0：Facebook   1：Google   2：Facebook分享

    public static void jump(Activity activity, int type) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("type",type);
        activity.startActivity(intent);
    }

    /**
     * Share requests use type 2 and carry the photo path as an extra.
     */
    public static void jumpShare(Activity activity, String path) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("type",2);
        intent.putExtra("path",path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加透明状态栏
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // A missing extra defaults to 0, which means Facebook login.
        type = getIntent().getIntExtra("type", 0);
        LogUtils.d("type:"+type);
        if (type == 0) {
            LoginUtils.loginToFacebook(this);
        }else if (type == 1){
            LoginUtils.loginToGoogle(this);
        }else if (type == 2){
            ShareUtil.shareFbPhoto(this,getIntent().getStringExtra("path"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (type == 0) {
            // The Facebook SDK only reaches the callback registered in loginToFacebook if results
            // are fed to this same shared manager.
            LoginUtils.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }else if (type == 1){
            LoginUtils.getGoogleSignInCallback(this,requestCode, resultCode, data);
        }else if (type == 2){
            ShareUtil.onActivityResult(requestCode,resultCode,data);
        }
        // The matching handler runs before the superclass; any type other than 0–2 is passed only
        // to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
