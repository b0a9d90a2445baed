// Stand-in for Facebook Audience Network's AudienceNetworkAds (ad SDK, not served here). Nothing in
// the project or the MoPub stand-in initializes Audience Network, so isInitialized answers false.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static boolean isInitialized(Context context) {
        return false;
    }
}
