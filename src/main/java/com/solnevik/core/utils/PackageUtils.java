/*
 * Reads the app's version name and code from the package manager and works out a two-letter
 * country code.
 */
package com.solnevik.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.Locale;

public class PackageUtils {

    /**
     * Flags 0 fill only the basic fields, which is all the version getters need.
     */
    private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionName(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the name is ""; getVersionCode gives 0 in that case.
            return "";
        }
    }

    public static long getVersionCode(Context context) {
        try {
            // PackageInfoCompat gives the full long version code on every API level.
            return PackageInfoCompat.getLongVersionCode(packageInfo(context));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The SIM's country code, else the device locale's, upper case (for example "US").
     */
    public static String getCountryZipCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        // An empty or null SIM value, as on a device without a SIM, falls back to the locale.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the case rule independent of the device language, so "us" becomes "US";
        // with no SIM and no locale country, the result is "".
        return country.toUpperCase(Locale.US);
    }
}
