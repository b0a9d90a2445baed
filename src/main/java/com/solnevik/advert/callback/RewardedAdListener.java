package com.solnevik.advert.callback;

/**
 * Rewarded video events, for a Java caller of SolneVikAdManager. A playback error also arrives as
 * onRewardedVideoLoadFailure.
 */
public interface RewardedAdListener {
    void onRewardedVideoLoadSuccess();

    void onRewardedVideoLoadFailure(String error);

    void onRewardedVideoStarted();

    void onRewardedVideoClicked();

    void onRewardedVideoClosed();

    void onRewardedVideoCompleted();
}
