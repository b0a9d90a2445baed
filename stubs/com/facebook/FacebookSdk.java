// Stand-in for the Facebook SDK's FacebookSdk: keeps the application id and logs the
// initialization under "Facebook". Nothing leaves the machine.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        Log.i("Facebook", "sdkInitialize " + context.getPackageName() + " appId=" + applicationId);
    }
}
