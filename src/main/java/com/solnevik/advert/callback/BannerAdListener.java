package com.solnevik.advert.callback;

/**
 * Banner ad events, for a Java caller of SolneVikAdManager.
 */
public interface BannerAdListener {
    void onBannerLoaded();

    void onBannerFailed(String error);

    void onBannerClicked();
}
