// Stand-in for Firebase Analytics (analytics service, not served here): each event is logged under
// "Firebase" with its name and parameters. Nothing leaves the machine.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static class Event {
        public static final String LEVEL_UP = "level_up";
        public static final String LOGIN = "login";
        public static final String LEVEL_START = "level_start";
        public static final String LEVEL_END = "level_end";
        public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Logs every name; Firebase drops invalid ones, such as names over 40 characters.
        Log.i("Firebase", "logEvent " + name + " " + params);
    }
}
