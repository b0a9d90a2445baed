package com.solnevik.core;

import com.unity3d.player.UnityPlayer;

/**
 * The SDK's one way to answer Unity.
 */
public class UnityPlayerBridge {

    /**
     * obj names a Unity GameObject and method a method on its scripts. msg is one string, so
     * structured data has to be encoded into it.
     */
    public static void sendMsg(String obj, String method, String msg) {
        UnityPlayer.UnitySendMessage(obj, method, msg);
    }
}
