package com.solnevik.core;

import android.app.Activity;

/**
 * The SDK's shared state. Unity calls init first, with its activity.
 */
public class SolneVikSdk {

    /**
     * Null until init; whatever reads it needs init to have run. The last init call wins.
     */
    public static Activity mActivity;

    /**
     * The game's Play licence key. None is made here: it stays empty unless the game sets it.
     */
    public static String PUBLIC_KEY = "";

    public static void init(Activity activity) {
        mActivity = activity;
    }
}
