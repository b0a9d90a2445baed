// Stand-in for MoPub's MoPubRewardedVideos (ad SDK, not served here). Each call is logged under
// "MoPub". A load makes the unit ready and reports success; a show plays a ready unit (started,
// impression, completed with the unit's id, closed) and uses it up; showing a unit that is not ready
// reports a playback error. Every callback arrives on the main looper.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.MoPubReward;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Set<String> ready = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    /**
     * The load always succeeds here, even before any SDK setup; MoPub's load can fail and report
     * onRewardedVideoLoadFailure.
     */
    public static void loadRewardedVideo(final String adUnitId) {
        Log.i("MoPub", "loadRewardedVideo " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready.add(adUnitId);
                if (listener != null) {
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return ready.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        Log.i("MoPub", "showRewardedVideo " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!ready.remove(adUnitId)) {
                    if (listener != null) {
                        listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onRewardedVideoStarted(adUnitId);
                }
                ImpressionsEmitter.send(adUnitId, new ImpressionData(adUnitId, "Rewarded Video"));
                if (listener != null) {
                    listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
                    listener.onRewardedVideoClosed(adUnitId);
                }
            }
        });
    }
}
