/*
 * Runs Facebook and Google sign-in and sends each outcome to Unity as JSON through
 * UnityPlayerBridge.sendMsg on the PottingMobile object. loginToFacebook registers a callback on a
 * shared CallbackManager, which LoginActivity must feed with activity results. loginToGoogle
 * starts an intent with GOOGLE_SIGN_IN_CODE, and getGoogleSignInCallback decodes what comes back.
 * Both paths end in getLoginSuccess or getLoginError, where loginType 0, 1 or 2 selects the Unity
 * method, and most outcomes then finish the calling activity.
 */
package com.solnevik.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.solnevik.core.UnityPlayerBridge;
import com.solnevik.core.utils.LogUtils;
import com.solnevik.core.utils.SPUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
    private static final String TAG = "LoginUtils";
    /**
     * Created lazily, once, and shared; loginToFacebook and getCallbackManager must see the same
     * instance, or the login result would never reach the registered callback.
     */
    private static CallbackManager callbackManager = null;
    public static final int GOOGLE_SIGN_IN_CODE = 900541;

    public static CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    public static void loginToFacebook(final Activity activity) {
        if (null == callbackManager) {
            callbackManager = CallbackManager.Factory.create();
        }
        // The callback has to be registered on the shared manager before the login starts below.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A success without an access token is reported to Unity as an error, with
                        // no profile request made.
                        if (null != loginResult && null != loginResult.getAccessToken()) {
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            // Turns the profile request's JSON into the Unity
                                            // success message, then closes the login screen.
                                            getLoginSuccess(object, 0);
                                            activity.finish();
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            // Asks only for the fields getLoginSuccess reads; the picture arrives
                            // nested as picture.data.url.
                            parameters.putString("fields", "id,name,email,picture");
                            request.setParameters(parameters);
                            request.executeAsync();
                        } else {
                            getLoginError("Facebook用户信息获取失败", 0);
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.d("FacebookLogin", "取消登陆");
                        getLoginError("取消获取Facebook用户信息", 0);
                        activity.finish();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        getLoginError("Facebook用户信息获取失败", 0);
                        activity.finish();
                    }
                });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
    }

    /**
     * Sends {"Code":-1,"Msg":msg} to the Unity method chosen by loginType; any type other than 0,
     * 1 or 2 sends nothing.
     */
    public static void getLoginError(String msg, int loginType) {
        JSONObject loginResult = new JSONObject();
        try {
            loginResult.put("Code", -1);
            loginResult.put("Msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (loginType == 0) {
            UnityPlayerBridge.sendMsg("PottingMobile", "loginUseFacebookDidComplete", loginResult.toString());
        }else if (loginType == 1){
            UnityPlayerBridge.sendMsg("PottingMobile", "loginUseGoogleDidComplete", loginResult.toString());
        }else if (loginType == 2){
            UnityPlayerBridge.sendMsg("PottingMobile", "loginGame", loginResult.toString());
        }
    }

    public static void getLoginSuccess(final JSONObject object, int loginType) {
        // optString returns an empty string for missing keys, so absent fields are sent as empty
        // strings rather than failing.
        String id = "";
        String name = "";
        String email = "";
        String photo = "";
        try {
            id = object.optString("id");
            name = object.optString("name");
            email = object.optString("email");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (loginType == 0) {
            try {
                // Facebook nests the avatar; for example {"picture":{"data":{"url":"u"}}} gives
                // PictureURL u, and any missing level leaves it empty.
                JSONObject pictureJson = object.optJSONObject("picture");
                if (pictureJson != null){
                    JSONObject dataJson = pictureJson.optJSONObject("data");
                    if (dataJson != null)
                      photo = dataJson.optString("url");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (loginType == 1){
            try {
                // On Android, putting a null photo URL removes the key, so getString throws here
                // and PictureURL stays empty.
                photo = object.getString("picture");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtils.d("LoginActivity", "id:" + id + "name:" + name + "email:" + email + "photo:" + photo);
        JSONObject loginResult = new JSONObject();
        try {
            loginResult.put("UserID", id);
            loginResult.put("UserName", name);
            loginResult.put("UserEmail", email);
            loginResult.put("PictureURL", photo);
            // Code 200 marks success; type 2 gets no Msg field.
            loginResult.put("Code", 200);
            if (loginType == 0) {
                loginResult.put("Msg", "Facebook用户信息获取成功");
            }else if (loginType == 1){
                loginResult.put("Msg", "Google用户信息获取成功");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (loginType == 0) {
            UnityPlayerBridge.sendMsg("PottingMobile", "loginUseFacebookDidComplete", loginResult.toString());
        }else if (loginType == 1){
            UnityPlayerBridge.sendMsg("PottingMobile", "loginUseGoogleDidComplete", loginResult.toString());
        }else if (loginType == 2){
            // For type 2 the id is also stored under the GoogleGameManager preference before
            // loginGame is sent.
            SPUtils.getInstance().put("GoogleGameManager",id);
            UnityPlayerBridge.sendMsg("PottingMobile", "loginGame", loginResult.toString());
        }
    }

    public static void loginToGoogle(Activity activity) {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity,gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back to the activity's onActivityResult, which LoginActivity forwards
        // here for type 1.
        activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN_CODE);
    }

    public static void getGoogleSignInCallback(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored, and the activity is not finished.
        if (requestCode == GOOGLE_SIGN_IN_CODE) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails or is cancelled, which sends
                // the flow to the error path.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null){
                    LogUtils.d(TAG,account.getEmail() + account.getDisplayName() + account.getId() + account.getPhotoUrl());
                    JSONObject object = new JSONObject();
                    try {
                        object.put("id", account.getId());
                        object.put("name", account.getDisplayName());
                        object.put("email", account.getEmail());
                        // Stores the Uri object; getLoginSuccess reads it back with getString,
                        // which gives its string form.
                        object.put("picture", account.getPhotoUrl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getLoginSuccess(object,1);
                }else {
                    getLoginError("Google登录获取用户信息失败",1);
                }
                // Finishes the activity after either a success or a null account, so the login
                // screen never stays open.
                activity.finish();
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                getLoginError("Google登录获取用户信息失败",1);
                LogUtils.e(TAG, "signInResult:failed code=" + e.getStatusCode());
                activity.finish();
            }
        }
    }
}
