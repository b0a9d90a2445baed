/*
 * Reads and writes strings in one private preferences file, using either a context given to the
 * constructor or the running application found by reflection.
 */
package com.solnevik.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store, kept in the app's SharedPreferences.
 */
public class SPUtils {

    private static final String NAME = "solnevik_sdk";
    private static SPUtils instance;
    private final Context context;

    /**
     * Used only by getInstance; the null context makes sp() look up the application on each
     * access.
     */
    private SPUtils() {
        context = null;
    }

    public SPUtils(Context context) {
        // Keeps the application context, so an activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    /**
     * Callers give no context, some before any activity exists, so the running application's
     * preferences are used.
     */
    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    private SharedPreferences sp() {
        return (context != null ? context : appContext()).getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    static Context appContext() {
        try {
            // Calls the hidden static ActivityThread.currentApplication through reflection; any
            // reflection failure becomes an unchecked IllegalStateException.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, but a getString right after already sees the new
        // value.
        sp().edit().putString(key, value).apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public String getString(String key) {
        // A missing key reads as "".
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }
}
