// Stand-in for Umeng's MobclickAgent (analytics service, not served here): each call is logged
// under "Umeng" with its name and parameters. Nothing leaves the machine.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.i("Umeng", "onEvent " + eventId + " " + new TreeMap<>(values));
    }

    public static void onResume(Context context) {
        Log.i("Umeng", "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i("Umeng", "onPause " + context.getClass().getName());
    }
}
