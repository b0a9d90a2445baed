// Stand-in for Unity's UnityPlayer: the Unity engine is not part of this project. It keeps the
// current activity and shows each message sent to Unity as one printed line, logged under "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only prints; Unity would call that method on the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        Log.i("Unity", line);
    }
}
