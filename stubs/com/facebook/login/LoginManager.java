// Stand-in for the Facebook SDK's LoginManager. A sign-in opens the sign-in screen (an activity
// started for a result); its result Intent carries the account's profile as JSON (EXTRA_PROFILE),
// or the reason it was refused (EXTRA_ERROR). A result with neither is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_PROFILE = "profile";
    public static final String EXTRA_ERROR = "error";
    public static final int LOGIN_REQUEST_CODE = 0xface;
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;
    /**
     * These are plain strings, where the real SDK uses the DefaultAudience and LoginBehavior
     * enums. Neither value changes how sign-in runs here.
     */
    private String defaultAudience = "friends";
    private String loginBehavior = "native_with_fallback";

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                String profile = data == null ? null : data.getStringExtra(EXTRA_PROFILE);
                if (error != null) {
                    callback.onError(new FacebookAuthorizationException(error));
                } else if (resultCode != Activity.RESULT_OK || profile == null) {
                    callback.onCancel();
                } else {
                    try {
                        JSONObject account = new JSONObject(profile);
                        // The token is a random UUID rather than one issued by Facebook, and it
                        // always expires sixty days after sign-in.
                        AccessToken token = new AccessToken(UUID.randomUUID().toString(), account.getString("id"),
                                account, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
                        AccessToken.setCurrentAccessToken(token);
                        callback.onSuccess(new LoginResult(token));
                    } catch (JSONException e) {
                        callback.onError(new FacebookException("malformed profile: " + e.getMessage()));
                    }
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public String getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(String defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public String getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(String loginBehavior) {
        this.loginBehavior = loginBehavior;
    }
}
