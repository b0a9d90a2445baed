// Stand-in for MoPub's banner view (ad SDK, not served here): a plain View that keeps its ad unit
// id. loadAd is logged under "MoPub"; on the main looper the banner is shown (impression) and
// reports loaded to the listener set at that time. destroy removes it from its parent, and a
// destroyed banner reports nothing.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

public class MoPubView extends View {
    private String adUnitId;
    private BannerAdListener listener;
    private boolean destroyed;

    public enum MoPubAdSize {
        HEIGHT_50, HEIGHT_90, HEIGHT_250, HEIGHT_280
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The size is only logged, and the load never fails here; MoPub's banner can report
     * onBannerFailed.
     */
    public void loadAd(MoPubAdSize size) {
        final String unit = adUnitId;
        Log.i("MoPub", "banner loadAd " + unit + " " + size);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ImpressionsEmitter.send(unit, new ImpressionData(unit, "Banner"));
                if (listener != null) {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public void destroy() {
        Log.i("MoPub", "banner destroy " + adUnitId);
        destroyed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
