// Stand-in for Firebase Remote Config (config service, not served here). It holds no values unless
// a test published some through the test hook, as the console would; fetchAndActivate makes the
// published values active and completes through a Task (listeners run on the main looper).
// getString gives "" and getLong 0 for a key with no active value.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> published = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Test hook: publishes a value (null removes it), as the remote config's server would. */
    public synchronized void setRemoteValue(String key, String value) {
        if (value == null) {
            published.remove(key);
        } else {
            published.put(key, value);
        }
    }

    /** Completes with true when the fetched values differ from the active ones. */
    public synchronized Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(published);
        active.clear();
        active.putAll(published);
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        source.setResult(changed);
        return source.getTask();
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public synchronized long getLong(String key) {
        String value = active.get(key);
        // A non-numeric value throws NumberFormatException here; Remote Config gives 0 for it.
        return value == null ? 0 : Long.parseLong(value.trim());
    }
}
