// Stand-in for MoPub's MoPub class (ad SDK, not served here). initializeSdk logs the configuration
// under "MoPub", then on the main looper marks the SDK initialized and calls its listener. The
// activity lifecycle calls are logged under "MoPub".
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {
    private static boolean initialized;

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        Log.i("MoPub", "initializeSdk " + configuration.adUnitId + " " + configuration.logLevel);
        // The context is ignored here, and the listener is called on the next main-looper turn.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /**
     * This only logs. Real MoPub passes these lifecycle calls on to its mediated networks.
     */
    private static void lifecycle(String call, Activity activity) {
        Log.i("MoPub", call + " " + activity);
    }

    public static void onCreate(Activity activity) {
        lifecycle("onCreate", activity);
    }

    public static void onStart(Activity activity) {
        lifecycle("onStart", activity);
    }

    public static void onResume(Activity activity) {
        lifecycle("onResume", activity);
    }

    public static void onPause(Activity activity) {
        lifecycle("onPause", activity);
    }

    public static void onStop(Activity activity) {
        lifecycle("onStop", activity);
    }

    public static void onRestart(Activity activity) {
        lifecycle("onRestart", activity);
    }

    public static void onDestroy(Activity activity) {
        lifecycle("onDestroy", activity);
    }

    public static void onBackPressed(Activity activity) {
        lifecycle("onBackPressed", activity);
    }
}
