// Stand-in for Firebase's FirebaseApp: initializeApp registers the default app once per process
// (logged under "Firebase"); getApps lists the apps registered.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static final List<FirebaseApp> apps = new ArrayList<>();

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Needs no config here; Firebase returns null when it finds none.
        if (apps.isEmpty()) {
            apps.add(new FirebaseApp());
            Log.i("Firebase", "initializeApp " + context.getPackageName());
        }
        return apps.get(0);
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(apps);
    }
}
