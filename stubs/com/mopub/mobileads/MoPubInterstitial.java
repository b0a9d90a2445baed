// Stand-in for MoPub's MoPubInterstitial (ad SDK, not served here). Each call is logged under
// "MoPub" with the ad unit id. load makes it ready and reports loaded; show plays a ready ad
// (shown, impression, dismissed) and uses it up; a destroyed interstitial reports nothing. Every
// callback arrives on the main looper, to the listener set at that time.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

public class MoPubInterstitial {
    private final String adUnitId;
    private String keywords;
    private InterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Keywords are only stored and never affect which ad loads.
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i("MoPub", "interstitial load " + adUnitId);
        // Every load succeeds here; onInterstitialFailed and onInterstitialClicked are never
        // called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        Log.i("MoPub", "interstitial show " + adUnitId + " " + ready);
        if (!ready) {
            return false;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (listener != null) {
                    listener.onInterstitialShown(MoPubInterstitial.this);
                }
                ImpressionsEmitter.send(adUnitId, new ImpressionData(adUnitId, "Fullscreen"));
                if (listener != null) {
                    listener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        Log.i("MoPub", "interstitial destroy " + adUnitId);
        destroyed = true;
        ready = false;
    }
}
