// Stand-in for the Facebook SDK's FacebookSdk: keeps the application id (set, or else read from
// the manifest's com.facebook.sdk.ApplicationId meta-data at sdkInitialize) and logs the
// initialization under "Facebook". Nothing leaves the machine.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class FacebookSdk {
    private static String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        if (applicationId == null) {
            try {
                Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                applicationId = meta == null ? null : meta.getString("com.facebook.sdk.ApplicationId");
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("Facebook", "no application info: " + e.getMessage());
            }
        }
        Log.i("Facebook", "sdkInitialize " + context.getPackageName() + " appId=" + applicationId);
    }
}
