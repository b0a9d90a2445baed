// Stand-in for the Facebook SDK's GraphRequest: /me answers, on the main looper, with the fields
// asked for from the profile that the sign-in screen returned for the token. No network is used.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * No HTTP request is made, unlike the real SDK. The answer is cut from the profile stored in
     * the token, and a missing or expired token gives a null object with an empty GraphResponse
     * that carries no error.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || accessToken.isExpired() || accessToken.getProfile() == null) {
                    callback.onCompleted(null, new GraphResponse());
                    return;
                }
                JSONObject me = select(accessToken.getProfile(), parameters.getString("fields"));
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private static JSONObject select(JSONObject profile, String fields) {
        if (fields == null) {
            return profile;
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (profile.has(field.trim())) {
                    me.put(field.trim(), profile.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
