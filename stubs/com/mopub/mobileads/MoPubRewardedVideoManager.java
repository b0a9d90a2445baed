// Stand-in for MoPub's MoPubRewardedVideoManager: updateActivity is logged under "MoPub".
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

public class MoPubRewardedVideoManager {
    /**
     * Only logs here; MoPub's manager keeps this activity for showing later ads.
     */
    public static void updateActivity(Activity activity) {
        Log.i("MoPub", "updateActivity " + activity);
    }
}
