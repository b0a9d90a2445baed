// Stand-in for MoPub's ImpressionListener: told of each ad shown.
package com.mopub.network;

public interface ImpressionListener {
    void onImpression(String adUnitId, ImpressionData impressionData);
}
