package com.solnevik.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Trampoline that hosts GoogleGameManager's sign-in screen and hands every result back to it.
 */
public class GoogleGameActivity extends Activity {
    /**
     * Static because an Intent cannot carry the manager. loginGame must set it before this
     * activity starts, since onCreate uses it.
     */
    private static GoogleGameManager manager;
    /**
     * Request code of the last screen this activity started for a result. It stays -1 until one is
     * started, and finishActivity closes that screen on timeout.
     */
    private int signInRequestCode = -1;

    public static void loginGame(Activity activity, GoogleGameManager gameManager) {
        manager = gameManager;
        activity.startActivity(new Intent(activity, GoogleGameActivity.class));
    }

    /**
     * Called when the sign-in timeout runs out: closes the sign-in screen and this activity, and
     * reports the timeout to the manager.
     */
    public static void finishActivity(Activity activity, GoogleGameManager gameManager) {
        if (activity instanceof GoogleGameActivity) {
            // Only the activity that started the sign-in screen can close it, hence the check and
            // cast.
            activity.finishActivity(((GoogleGameActivity) activity).signInRequestCode);
        }
        activity.finish();
        // Reported as a result with code TIME_OUT, cancelled and no data, so the manager handles
        // it on its result path.
        gameManager.onActivityResult(GoogleGameManager.TIME_OUT, Activity.RESULT_CANCELED, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any screen the manager starts from here for a result is recorded by the override below.
        manager.loginGame(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Recorded before starting so a timeout can close that exact screen. The two-argument
        // startActivityForResult also ends up here.
        signInRequestCode = requestCode;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        manager.onActivityResult(requestCode, resultCode, data);
    }
}
