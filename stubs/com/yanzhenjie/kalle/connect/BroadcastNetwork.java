// Stand-in for Kalle's BroadcastNetwork: tells whether the device has a connected network.
package com.yanzhenjie.kalle.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BroadcastNetwork {
    private final ConnectivityManager manager;

    public BroadcastNetwork(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isAvailable() {
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
