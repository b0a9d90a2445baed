/*
 * A lazily built, shared holder for the HTTP cache path.
 */
package com.solnevik.api.config;

import android.app.Application;

import java.io.File;

public class AppConfig {

    private static AppConfig instance;

    /** The HTTP cache folder, under the app's cache folder. */
    public final String PATH_APP_CACHE;

    private AppConfig(Application application) {
        PATH_APP_CACHE = new File(application.getCacheDir(), "http").getAbsolutePath();
    }

    /**
     * Synchronized, so concurrent first calls build one instance; the application passed to any
     * later call is ignored.
     */
    public static synchronized AppConfig get(Application application) {
        if (instance == null) {
            instance = new AppConfig(application);
        }
        return instance;
    }
}
