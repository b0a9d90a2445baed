/*
 * Hosts the Unity player and ties platform services to its lifecycle: it keeps the screen on when
 * a boolean resource says so, starts the Facebook login bridge on creation, and forwards activity
 * results to the Facebook and Google game handlers before the base class. It also offers a share
 * chooser for a game link and a key-hash lookup.
 */
package com.evvofen.mylibrary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.UnityPlayerup;
import android.view.WindowManager;

import com.solnevik.google.GoogleGameManager;
import com.unity3d.player.UnityPlayerActivity;

public class GameActivity extends UnityPlayerActivity {
    static String TAG = "Unity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getResources().getBoolean(R.bool.keep_screen_on)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        FacebookAuth.onCreate(this);

        UnityPlayerup.c(this, 25749);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookAuth.onActivityResult(requestCode,resultCode,data);
        // Both handlers get the same codes; each is left to pick out its own requests.
        GoogleGameManager.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }

    public void ShareLink(String gameurl) {

        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.setType("text/plain");//设置分享内容的类型

        share_intent.putExtra(Intent.EXTRA_SUBJECT, "Share to");//添加分享内容标题
        share_intent.putExtra(Intent.EXTRA_TEXT, "Let us play this game together! <(￣︶￣)↗[GO!] \n "+gameurl);

        //创建分享的Dialog
        share_intent = Intent.createChooser(share_intent, "Share to");
        // Wrapping in a chooser shows the app picker each time rather than a remembered default
        // target.
        startActivity(share_intent);

    }

    public String printKeyHash() {


        return SDKTools.printKeyHash(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
