package com.quasalin.unitybase.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.quasalin.unitybase.callback.IActivityResult;
import com.quasalin.unitybase.callback.IAndroidCallback;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Unity host activity base: keeps the running activity, asks for permissions and hands every
 * activity result to the listeners in activityResults.
 */
public class BaseActivity extends UnityPlayerActivity {

    /**
     * Results carrying any other request code are ignored by the permission handling.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 20180500;

    /**
     * Set in each onCreate, so the most recently created instance is the one the static helpers
     * use.
     */
    protected static Activity activity;
    /**
     * Shared by all instances; a listener stays until it is removed.
     */
    protected static List<IActivityResult> activityResults = new ArrayList<>();
    /**
     * One pending request at a time: asking again before the answer replaces this callback.
     */
    private static IAndroidCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    /**
     * Answers 1 when all permissions are granted and 2 when one is refused or the request is
     * interrupted (no results). Only the permissions not granted yet are asked for.
     */
    protected static void requestPermissions(String[] permissions, IAndroidCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing, the answer comes at once and no system dialog is shown.
        if (missing.isEmpty()) {
            callback.onResult(1, "");
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes, and results with no waiting callback, go only to super.
        if (requestCode != REQUEST_CODE_PERMISSIONS || permissionCallback == null) {
            return;
        }
        IAndroidCallback callback = permissionCallback;
        // Cleared before answering, so the callback is answered once, even if it starts a new
        // request.
        permissionCallback = null;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // Names the first refused permission; the rest are not checked.
                callback.onResult(2, permissions[i]);
                return;
            }
        }
        // No results means the request was interrupted, answered as 2 with an empty message.
        callback.onResult(grantResults.length == 0 ? 2 : 1, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A copy, so a listener may remove itself while being called.
        for (IActivityResult listener : new ArrayList<>(activityResults)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
