// Stand-in for MoPub's ImpressionsEmitter: keeps the impression listeners; the ad stand-ins send
// each ad they show to all of them, in the order they were added.
package com.mopub.network;

import java.util.ArrayList;
import java.util.List;

public class ImpressionsEmitter {
    private static final List<ImpressionListener> listeners = new ArrayList<>();

    public static synchronized void addListener(ImpressionListener listener) {
        listeners.add(listener);
    }

    /** Called by the ad stand-ins when an ad is shown. */
    public static void send(String adUnitId, ImpressionData impressionData) {
        List<ImpressionListener> copy;
        synchronized (ImpressionsEmitter.class) {
            copy = new ArrayList<>(listeners);
        }
        for (ImpressionListener listener : copy) {
            listener.onImpression(adUnitId, impressionData);
        }
    }
}
