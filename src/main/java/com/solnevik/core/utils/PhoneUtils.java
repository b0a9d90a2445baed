/*
 * Reads the device id from the telephony service and gives "" instead of failing.
 */
package com.solnevik.core.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    /**
     * The device id where READ_PHONE_STATE is granted and the system gives it, else "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        // Takes the context from the running application, so no caller has to pass one.
        Context context = SPUtils.appContext();
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
