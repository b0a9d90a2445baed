package com.solnevik.advert.callback;

/**
 * Interstitial ad events, for a Java caller of SolneVikAdManager.
 */
public interface InterstitialAdListener {
    void onInterstitialLoaded();

    void onInterstitialFailed(String error);

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialDismissed();
}
