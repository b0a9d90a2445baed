// Stand-in for Umeng's UMConfigure: keeps the app key and channel, logs under "Umeng", and gives
// this install an id once initialized ("" before).
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean logEnabled;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        SharedPreferences sp = context.getSharedPreferences("umeng", Context.MODE_PRIVATE);
        if (!sp.contains("umid")) {
            sp.edit().putString("umid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        Log.i("Umeng", "init " + appKey + " " + channel + " " + deviceType);
    }

    /**
     * Stored but never read here; Umeng's setting turns its debug log on.
     */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static String getUMIDString(Context context) {
        return context.getSharedPreferences("umeng", Context.MODE_PRIVATE).getString("umid", "");
    }
}
