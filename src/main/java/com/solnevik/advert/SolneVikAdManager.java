/*
 * Wraps MoPub ad setup and banner, interstitial and rewarded-video ads behind static methods, and
 * reports each ad event to UnityPlayerBridge.sendMsg under "PottingMobile", to
 * StatisticsManager.customEvent, and to an optional registered listener. initUnityAdSdk must run
 * first: it stores the activity, parses the JSON id lists and starts SDK initialization with one
 * id. When initialization finishes, the rewarded-video listener and an impression listener are
 * installed, and autoLoad fetches remote config, preloads an interstitial and starts a repeating
 * rewarded-video cache loop. All state lives in static fields shared by every caller, and banner
 * and interstitial ids are used in round-robin order. The onMopub* methods relay activity
 * lifecycle events, and onMopubDestroy stops the loop and releases the banner and interstitial.
 */
package com.solnevik.advert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.umeng.analytics.MobclickAgent;
import com.solnevik.advert.bean.FireBaseConfigAdsBean;
import com.solnevik.advert.callback.BannerAdListener;
import com.solnevik.advert.callback.InterstitialAdListener;
import com.solnevik.advert.callback.RewardedAdListener;
import com.solnevik.core.Constants;
import com.solnevik.core.UnityPlayerBridge;
import com.solnevik.core.utils.LogUtils;
import com.solnevik.statistics.R;
import com.solnevik.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields; the singleton from getInstance only serves as the receiver for the
 * private instance methods autoLoad, getFireBaseConfig and autoLoadRewardedVideoAd, which static
 * code calls through it.
 */
public class SolneVikAdManager {

    private static final String TAG = "SolneVikAdManager";

    /**
     * Ad unit id lists stay null until ids arrive from initUnityAdSdk or remote config, and every
     * load or show path treats null and empty alike as having no ids.
     */
    private static List<String> bannerAdUnits;
    private static List<String> interstitialAdUnits;
    private static List<String> rewardedVideoAdUnits;
    /**
     * Starts at class-load time and is reset whenever autoLoadRewardedVideoAd issues a load, so a
     * forced reload of every unit happens once more than maxValidateTime has passed since the last
     * load request.
     */
    private static long localTime = System.currentTimeMillis();//视频上次缓存时间
    private static long overTime = 30 * 1000;
    /**
     * Milliseconds between runs of the polling runnable; setRepeatTime sets it from seconds, and
     * remote config "refreshTime" replaces it directly in milliseconds. The runnable reads it on
     * each reschedule, so a change applies from the next cycle.
     */
    private static long repeatTime = 2 * 60 * 1000;//轮询缓存视频时间间隔
    /**
     * 20 minutes is 1,200,000 ms; remote config "maxValidateTime" replaces it, and a value of zero
     * or less falls back to this default.
     */
    private static long maxValidateTime = 20 * 60 * 1000;//最大有效缓存时间
    /**
     * The polling runnable and its handler are kept in fields so that onMopubDestroy can remove
     * the pending callback.
     */
    private static Runnable runnable;
    private static Handler mHandler;
    /**
     * Set by initUnityAdSdk; most entry points log and return while it is still null.
     */
    public static Activity mActivity;
    private static SolneVikAdManager instance = null;
    private static BannerAdListener mBannerAdListener;
    private static InterstitialAdListener mInterstitialAdListener;
    private static RewardedAdListener mRewardedAdListener;
    /**
     * Position in bannerAdUnits for the next banner load; it wraps to 0 at the list size and is
     * reset whenever the list is replaced.
     */
    private static int bannerIndex = 0;
    private static int interstitialIndex = 0;
    /**
     * The single banner view, created on the first banner load, added to the activity content and
     * reused by later loads until destroyMopubView nulls it.
     */
    private static MoPubView moPubView;
    /**
     * The current interstitial; loadInterstitialAd destroys the previous one before creating a
     * replacement.
     */
    private static MoPubInterstitial mMoPubInterstitial;


    /**
     * Time of the last availability report from hasRewardedVideo, used to send that report at most
     * once per second.
     */
    private static long hasVideoLocalTime = System.currentTimeMillis();


    /**
     * Lazily creates the instance under the class lock, so concurrent first calls still share one
     * object.
     */
    public static SolneVikAdManager getInstance() {
        synchronized (SolneVikAdManager.class) {
            if (instance == null) {
                instance = new SolneVikAdManager();
            }
        }
        return instance;
    }

    /**
     * Each call builds a new Handler on the main looper, so any Runnable posted through it runs on
     * the UI thread whatever thread the caller is on.
     */
    private static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }


    /**
     * Parses ads with Gson into FireBaseConfigAdsBean; each non-empty list replaces the stored
     * one, and a missing or empty list leaves the earlier value. It then picks one id for SDK
     * initialization, preferring rewarded, then banner, then interstitial, and finally an empty
     * string.
     */
    public static void initUnityAdSdk(Activity context, String ads) {
        if (context == null) {
            LogUtils.e(TAG, "activity 不能为空");
            return;
        }
        mActivity = context;
        // Posting to the activity's main looper makes Firebase and SDK initialization run on the
        // UI thread even when this is called from another thread.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                // Firebase is initialized here so that autoLoad later finds an app in
                // FirebaseApp.getApps and fetches remote config.
                FirebaseApp.initializeApp(context);
                try {
                    // A malformed string, or a null one (Gson returns a null bean, and the first
                    // getter call throws), lands in the catch below; the lists keep their prior
                    // values and initialization still goes ahead.
                    FireBaseConfigAdsBean adsBean = new Gson().fromJson(ads, FireBaseConfigAdsBean.class);
                    if (adsBean.getBannerIds() != null && !adsBean.getBannerIds().isEmpty()) {
                        bannerAdUnits = new ArrayList<>();
                        // The index is reset so rotation starts at the first new id; the rewarded
                        // list has no index because every rewarded id is checked on each pass.
                        bannerIndex = 0;
                        bannerAdUnits.addAll(adsBean.getBannerIds());
                    }
                    if (adsBean.getInterstIds() != null && !adsBean.getInterstIds().isEmpty()) {
                        interstitialAdUnits = new ArrayList<>();
                        interstitialIndex = 0;
                        interstitialAdUnits.addAll(adsBean.getInterstIds());
                    }
                    if (adsBean.getVideoIds() != null && !adsBean.getVideoIds().isEmpty()) {
                        rewardedVideoAdUnits = new ArrayList<>();
                        rewardedVideoAdUnits.addAll(adsBean.getVideoIds());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "广告ID的json字符串错误");
                }
                //按顺序拿id初始化
                if (rewardedVideoAdUnits != null && !rewardedVideoAdUnits.isEmpty()) {
                    // Example: rewarded ["r1"] and banner ["b1","b2"] initialize the SDK with
                    // "r1"; with only interstitial ["i1"] it uses "i1".
                    sdkInit(context, rewardedVideoAdUnits.get(0));
                } else if (bannerAdUnits != null && !bannerAdUnits.isEmpty()) {
                    sdkInit(context, bannerAdUnits.get(0));
                } else if (interstitialAdUnits != null && !interstitialAdUnits.isEmpty()) {
                    sdkInit(context, interstitialAdUnits.get(0));
                } else {
                    sdkInit(context, "");
                }
            }
        });


    }

    /**
     * 缓存视频的间隔设置
     *
     * @param time 间隔秒数
     */
    public static void setRepeatTime(int time) {
        // Converts seconds to milliseconds, for example 30 becomes 30000; the running loop picks
        // it up at its next reschedule.
        repeatTime = time * 1000;
    }

    /**
     * sdk初始化
     */
    private static void sdkInit(Activity mContext, String adUnitID) {
        // Without an activity nothing is initialized, and every later call that checks
        // MoPub.isSdkInitialized returns early.
        if (mContext == null) {
            LogUtils.e(TAG, "activity 不能为空");
            return;
        }
        // The SDK configuration needs one ad unit id; initUnityAdSdk decides which one.
        final SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(adUnitID);
        // Debug SDK logging depends only on Constants.isDebug, not on setLogEnable.
        if (Constants.isDebug) {
            configBuilder.withLogLevel(MoPubLog.LogLevel.DEBUG);
        }
        // The rewarded listener, autoLoad and the impression listener are set up only in this
        // callback, so load and show calls made before it fires return early on the
        // isSdkInitialized check.
        MoPub.initializeSdk(mContext, configBuilder.build(), new SdkInitializationListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onInitializationFinished() {
                LogUtils.d(TAG, "SDK initialized");
                // Only logs whether the Facebook Audience Network SDK is ready; nothing else
                // depends on it.
                if (AudienceNetworkAds.isInitialized(mContext)) {
                    LogUtils.d(TAG, "FaceBook Ad SDK initialized");
                }
                // One listener serves every rewarded unit. Each callback sends the event to the
                // bridge, records a custom event whose payload names the unit, for example
                // {"adUnitId":"r1"}, and then notifies mRewardedAdListener if one is set.
                MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                    @Override
                    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                        UnityPlayerBridge.sendMsg("PottingMobile", "onRewardedVideoLoadSuccess", "");
                        StatisticsManager.customEvent("onRewardedVideoLoadSuccess", "{\"adUnitId\":\"" + adUnitId + "\"}");

                        if (mRewardedAdListener != null)
                            mRewardedAdListener.onRewardedVideoLoadSuccess();

                        LogUtils.d("onRewardedVideoLoadSuccess", adUnitId);
                    }

                    @Override
                    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                        Log.d(TAG, "onRewardedVideoLoadFailure" + errorCode);
                        // The bridge receives the error code's enum name, while the registered
                        // listener receives its toString text.
                        UnityPlayerBridge.sendMsg("PottingMobile", "onRewardedVideoLoadFailure", errorCode.name());
                        StatisticsManager.customEvent("onRewardedVideoLoadFailure", "{\"adUnitId\":\"" + adUnitId + "\"}");

                        if (mRewardedAdListener != null)
                            mRewardedAdListener.onRewardedVideoLoadFailure(errorCode.toString());
                    }

                    @Override
                    public void onRewardedVideoStarted(@NonNull String adUnitId) {
                        UnityPlayerBridge.sendMsg("PottingMobile", "onRewardedVideoStarted", "");
                        StatisticsManager.customEvent("onRewardedVideoStarted", "{\"adUnitId\":\"" + adUnitId + "\"}");
                        if (mRewardedAdListener != null)
                            mRewardedAdListener.onRewardedVideoStarted();
                    }

                    @Override
                    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                        UnityPlayerBridge.sendMsg("PottingMobile", "onRewardedVideoPlaybackError", errorCode.toString());
                        StatisticsManager.customEvent("onRewardedVideoPlaybackError", "{\"adUnitId\":\"" + adUnitId + "\"}");
                        // Playback errors reach the registered listener as
                        // onRewardedVideoLoadFailure, so it gets the same callback for both kinds
                        // of failure.
                        if (mRewardedAdListener != null)
                            mRewardedAdListener.onRewardedVideoLoadFailure(errorCode.toString());
                    }

                    @Override
                    public void onRewardedVideoClicked(@NonNull String adUnitId) {
                        UnityPlayerBridge.sendMsg("PottingMobile", "onRewardedVideoClicked", "");
                        StatisticsManager.customEvent("onRewardedVideoClicked", "{\"adUnitId\":\"" + adUnitId + "\"}");

                        if (mRewardedAdListener != null)
                            mRewardedAdListener.onRewardedVideoClicked();
                    }

                    @Override
                    public void onRewardedVideoClosed(@NonNull String adUnitId) {
                        UnityPlayerBridge.sendMsg("PottingMobile", "onRewardedVideoClosed", "");
                        StatisticsManager.customEvent("onRewardedVideoClosed", "{\"adUnitId\":\"" + adUnitId + "\"}");
                        // After close, the same unit is reloaded 5000 ms later so that a fresh ad
                        // is cached for the next show; the no-argument Handler binds to the looper
                        // of the thread running this callback.
                        if (mRewardedAdListener != null)
                            mRewardedAdListener.onRewardedVideoClosed();
                        //视频关闭后延迟5s重新加载视频广告
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MoPubRewardedVideos.loadRewardedVideo(adUnitId);
                            }
                        }, 5 * 1000);
                    }

                    @Override
                    public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                        UnityPlayerBridge.sendMsg("PottingMobile", "onRewardedVideoCompleted", "");
                        LogUtils.d(adUnitIds.toString());
                        // The set is copied into a list to index it, in the set's iteration order.
                        // One id records {"sourceId":id}; two ids record the first as sourceId and
                        // the second as adUnitId; any other count records no event, though the
                        // bridge and listener are still notified.
                        ArrayList<String> list = new ArrayList<>(adUnitIds);
                        if (list.size() == 1) {
                            StatisticsManager.customEvent("onRewardedVideoCompleted", "{\"sourceId\":\"" + list.get(0) + "\"}");
                        } else if (list.size() == 2) {
                            StatisticsManager.customEvent("onRewardedVideoCompleted", "{\"sourceId\": \"" + list.get(0) + "\",\"adUnitId\": \"" + list.get(1) + "\"}");
                        }

                        if (mRewardedAdListener != null)
                            mRewardedAdListener.onRewardedVideoCompleted();
                    }
                });
                //开始缓存广告
                getInstance().autoLoad();
                // Forwards each impression's JSON representation to the bridge and to statistics;
                // when the impression data is null, it is only logged.
                ImpressionsEmitter.addListener(new ImpressionListener() {
                    @Override
                    public void onImpression(final @NonNull String adUnitId, final @Nullable ImpressionData impressionData) {
                        Log.i("ILRD", "impression for adUnitId= " + adUnitId);

                        if (impressionData != null) {
                            Log.d("ILRD", "impression data adUnitId= " + adUnitId + "data=\n" + impressionData.getJsonRepresentation().toString());
                            UnityPlayerBridge.sendMsg("PottingMobile", "ImpressionData", impressionData.getJsonRepresentation().toString());
                            StatisticsManager.customEvent("ImpressionData", impressionData.getJsonRepresentation().toString());

                        } else {
                            Log.w("ILRD", "impression data not available for adUnitId= " + adUnitId);
                        }
                    }
                });
            }
        });
        // Runs as soon as initialization is requested, without waiting for it to finish; mActivity
        // is the same activity that initUnityAdSdk passed in.
        MoPubRewardedVideoManager.updateActivity(mActivity);
    }

    /**
     * 加载和显示banner
     *
     * @param adPosition banner加载的位置
     */
    @SuppressLint("MissingPermission")
    public static void loadAndShowBannerAd(int adPosition, int height) {
        // Each guard logs and returns, so no view is created without an activity, an initialized
        // SDK and at least one banner id.
        if (mActivity == null) {
            LogUtils.e(TAG, "activity 不能为空");
            return;
        }
        if (!MoPub.isSdkInitialized()) {
            LogUtils.e(TAG, "SDK未初始化");
            return;
        }

        // The empty branch means continue; only the else branch exits.
        if (bannerAdUnits != null && !bannerAdUnits.isEmpty()) {

        } else {
            LogUtils.e(TAG, "banner Id不能为空");
            return;
        }
        // View creation and loading happen on the main thread because they touch the activity's
        // view tree.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The view is created and positioned only once, so the adPosition of the first
                // call sticks: a first call with 5 places it bottom-center, and a later call with
                // 0 still loads at bottom-center. Values outside 0 to 6 set no gravity, which
                // leaves FrameLayout's default placement.
                if (moPubView == null) {
                    moPubView = new MoPubView(mActivity);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                    if (adPosition == 0) {
                        lp.gravity = Gravity.START | Gravity.TOP;
                    } else if (adPosition == 1) {
                        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    } else if (adPosition == 2) {
                        lp.gravity = Gravity.END | Gravity.TOP;
                    } else if (adPosition == 3) {
                        lp.gravity = Gravity.CENTER;
                    } else if (adPosition == 4) {
                        lp.gravity = Gravity.START | Gravity.BOTTOM;
                    } else if (adPosition == 5) {
                        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    } else if (adPosition == 6) {
                        lp.gravity = Gravity.END | Gravity.BOTTOM;
                    }
                    // addContentView adds the banner on top of the activity's existing content
                    // rather than replacing it.
                    mActivity.addContentView(moPubView, lp);
                }

                moPubView.setVisibility(View.VISIBLE);
                // Uses the current index and then advances it; with ["a","b","c"], successive
                // calls load a, b, c, then a again.
                moPubView.setAdUnitId(bannerAdUnits.get(bannerIndex));
                // Only 50, 90, 250 and 280 choose a matching size; any other height, including 0,
                // loads HEIGHT_50.
                if (height == 50) {
                    moPubView.loadAd(MoPubView.MoPubAdSize.HEIGHT_50);
                } else if (height == 90) {
                    moPubView.loadAd(MoPubView.MoPubAdSize.HEIGHT_90);
                } else if (height == 250) {
                    moPubView.loadAd(MoPubView.MoPubAdSize.HEIGHT_250);
                } else if (height == 280) {
                    moPubView.loadAd(MoPubView.MoPubAdSize.HEIGHT_280);
                } else {
                    //默认为50的
                    moPubView.loadAd(MoPubView.MoPubAdSize.HEIGHT_50);
                }
                bannerIndex++;
                if (bannerIndex == bannerAdUnits.size()) {
                    bannerIndex = 0;
                }
                // The listener is replaced on every call and attached after loadAd has been
                // called; each callback reports the banner's unit id.
                moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerLoaded(MoPubView banner) {


                        UnityPlayerBridge.sendMsg("PottingMobile", "onBannerLoaded", "");
                        StatisticsManager.customEvent("onBannerLoaded", "{\"adUnitId\":\"" + banner.getAdUnitId() + "\"}");
                        if (mBannerAdListener != null) {
                            mBannerAdListener.onBannerLoaded();
                        }
                    }

                    @Override
                    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                        UnityPlayerBridge.sendMsg("PottingMobile", "onBannerFailed", errorCode.toString());
                        StatisticsManager.customEvent("onBannerFailed", "{\"adUnitId\":\"" + banner.getAdUnitId() + "\"}");
                        if (mBannerAdListener != null) {
                            mBannerAdListener.onBannerFailed(errorCode.toString());
                        }

                    }

                    @Override
                    public void onBannerClicked(MoPubView banner) {
                        UnityPlayerBridge.sendMsg("PottingMobile", "onBannerClicked", "");
                        StatisticsManager.customEvent("onBannerClicked", "{\"adUnitId\":\"" + banner.getAdUnitId() + "\"}");
                        if (mBannerAdListener != null) {
                            mBannerAdListener.onBannerClicked();
                        }
                    }

                    // Expand and collapse events are not forwarded anywhere.
                    @Override
                    public void onBannerExpanded(MoPubView banner) {

                    }

                    @Override
                    public void onBannerCollapsed(MoPubView banner) {

                    }
                });

            }
        });
    }

    /**
     * 隐藏banner
     */
    public static void hideBannerAd() {
        // Hiding keeps the view attached; the next loadAndShowBannerAd makes it visible again and
        // loads a new ad.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (moPubView != null) {
                    moPubView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Unlike the other setters this one is an instance method, so callers go through
     * getInstance(), but it still writes the shared static field.
     */
    public void setBannerAdListener(BannerAdListener listener) {
        SolneVikAdManager.mBannerAdListener = listener;
    }


    /**
     * 销毁moPubView
     */
    public static void destroyMopubView() {
        // Destroying and nulling the view makes the next banner call build a new view and add it
        // to the activity again.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (moPubView != null) {
                    moPubView.destroy();
                    moPubView = null;
                }
            }
        });
    }

    /**
     * 加载插屏广告
     */
    public static void loadInterstitialAd() {
        // Only the missing activity is logged; a missing SDK or missing interstitial ids return
        // silently.
        if (mActivity == null) {
            LogUtils.e(TAG, "activity 不能为空");
            return;
        }
        if (!MoPub.isSdkInitialized()) {
            return;
        }

        if (interstitialAdUnits != null && !interstitialAdUnits.isEmpty()) {

        } else {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The previous interstitial is destroyed before its field is overwritten, so
                    // at most one is held at a time.
                    if (mMoPubInterstitial != null) mMoPubInterstitial.destroy();
                    mMoPubInterstitial = new MoPubInterstitial(mActivity, interstitialAdUnits.get(interstitialIndex));
                    // The unit id is stored as keywords so that each callback can read it back
                    // with getKeywords for the statistics payload.
                    mMoPubInterstitial.setKeywords(interstitialAdUnits.get(interstitialIndex));
                    mMoPubInterstitial.load();
                    // The index advances right after the load starts and wraps at the list size,
                    // so the next load uses the next id; the listener is attached after load() is
                    // called.
                    interstitialIndex++;
                    if (interstitialIndex == interstitialAdUnits.size()) {
                        interstitialIndex = 0;
                    }
                    mMoPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                            UnityPlayerBridge.sendMsg("PottingMobile", "onInterstitialLoaded", "");
                            StatisticsManager.customEvent("onInterstitialLoaded", "{\"adUnitId\":\"" + interstitial.getKeywords() + "\"}");

                            if (mInterstitialAdListener != null)
                                mInterstitialAdListener.onInterstitialLoaded();
                        }

                        @Override
                        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                            UnityPlayerBridge.sendMsg("PottingMobile", "onInterstitialFailed", errorCode.toString());
                            StatisticsManager.customEvent("onInterstitialFailed", "{\"adUnitId\":\"" + interstitial.getKeywords() + "\"}");

                            if (mInterstitialAdListener != null) {
                                mInterstitialAdListener.onInterstitialFailed(errorCode.toString());
                            }
                        }

                        @Override
                        public void onInterstitialShown(MoPubInterstitial interstitial) {
                            UnityPlayerBridge.sendMsg("PottingMobile", "onInterstitialShown", "");
                            StatisticsManager.customEvent("onInterstitialShown", "{\"adUnitId\":\"" + interstitial.getKeywords() + "\"}");

                            if (mInterstitialAdListener != null) {
                                mInterstitialAdListener.onInterstitialShown();
                            }
                        }

                        @Override
                        public void onInterstitialClicked(MoPubInterstitial interstitial) {
                            UnityPlayerBridge.sendMsg("PottingMobile", "onInterstitialClicked", "");
                            StatisticsManager.customEvent("onInterstitialClicked", "{\"adUnitId\":\"" + interstitial.getKeywords() + "\"}");

                            if (mInterstitialAdListener != null)
                                mInterstitialAdListener.onInterstitialClicked();
                        }

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                            UnityPlayerBridge.sendMsg("PottingMobile", "onInterstitialDismissed", "");
                            StatisticsManager.customEvent("onInterstitialDismissed", "{\"adUnitId\":\"" + interstitial.getKeywords() + "\"}");

                            // Dismissal also starts loading the next interstitial in rotation, so
                            // one is usually cached for the next show.
                            if (mInterstitialAdListener != null) {
                                mInterstitialAdListener.onInterstitialDismissed();
                            }
                            //关闭后重新缓存下一个插屏广告
                            loadInterstitialAd();
                        }
                    });

                } catch (Exception e) {
                    // Failures thrown here reach the bridge and statistics only; the registered
                    // interstitial listener is not called.
                    e.printStackTrace();
                    UnityPlayerBridge.sendMsg("PottingMobile", "onInterstitialFailed", e.getMessage());
                    StatisticsManager.customEvent("onInterstitialFailed", "{\"adUnitId\":\"" + interstitialAdUnits.get(interstitialIndex) + "\"}");
                }
            }
        });
    }

    /**
     * 显示插屏广告
     */
    public static void showInterstitialAd() {
        if (mActivity == null) {
            LogUtils.e(TAG, "activity 不能为空");
            return;
        }
        if (!MoPub.isSdkInitialized()) {
            LogUtils.e(TAG, mActivity.getString(R.string.mopub_sdk_not_init));
            return;
        }

        if (interstitialAdUnits != null && !interstitialAdUnits.isEmpty()) {

        } else {
            LogUtils.e(TAG, mActivity.getString(R.string.no_interstitial));
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // When no interstitial is ready, this call starts a load and shows nothing; the
                // caller has to call again after onInterstitialLoaded.
                if (mMoPubInterstitial != null && mMoPubInterstitial.isReady()) {
                    mMoPubInterstitial.show();
                } else {
                    loadInterstitialAd();
                }
            }
        });

    }

    /**
     * 销毁插屏广告
     */
    public static void destroyInterstitial() {
        // After this runs, showInterstitialAd finds no interstitial and falls back to loading one.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {

                if (mMoPubInterstitial != null) {
                    mMoPubInterstitial.destroy();
                    mMoPubInterstitial = null;
                }
            }
        });
    }

    public static void setInterstitialAdListener(InterstitialAdListener listener) {
        mInterstitialAdListener = listener;
    }

    public static void loadRewardedVideoAd() {
        // Runs one pass of autoLoadRewardedVideoAd right away on the calling thread, separately
        // from the timed loop.
        if (mActivity == null) {
            LogUtils.e(TAG, "activity 不能为空");
            return;
        }
        if (!MoPub.isSdkInitialized()) {
            LogUtils.e(TAG, mActivity.getString(R.string.mopub_sdk_not_init));
            return;
        }

        if (rewardedVideoAdUnits != null && !rewardedVideoAdUnits.isEmpty()) {

        } else {
            LogUtils.e(TAG, mActivity.getString(R.string.no_rewarded_video));
            return;
        }

        getInstance().autoLoadRewardedVideoAd();
    }

    /**
     * Loads the given id directly; it need not appear in rewardedVideoAdUnits, but that list must
     * still be non-empty to get this far.
     */
    public static void loadRewardedVideoAd(String id) {
        if (mActivity == null) {
            LogUtils.e(TAG, "activity 不能为空");
            return;
        }
        if (!MoPub.isSdkInitialized()) {
            LogUtils.e(TAG, mActivity.getString(R.string.mopub_sdk_not_init));
            return;
        }

        if (rewardedVideoAdUnits != null && !rewardedVideoAdUnits.isEmpty()) {

        } else {
            LogUtils.e(TAG, mActivity.getString(R.string.no_rewarded_video));
            return;
        }
        MoPubRewardedVideos.loadRewardedVideo(id);
    }

    public static boolean hasRewardedVideo() {
        // Returns false with no report when there are no rewarded ids.
        if (rewardedVideoAdUnits != null && !rewardedVideoAdUnits.isEmpty()) {

        } else {
            //不处理
            return false;
        }
        // Builds a map of every rewarded id to its ready state, for example
        // {"r1":true,"r2":false}.
        JSONObject hasVideoAds = new JSONObject();
        for (int i = 0; i < rewardedVideoAdUnits.size(); i++) {
            if (MoPubRewardedVideos.hasRewardedVideo(rewardedVideoAdUnits.get(i))) {
                try {
                    hasVideoAds.put(rewardedVideoAdUnits.get(i), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    hasVideoAds.put(rewardedVideoAdUnits.get(i), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        //最小轮询间隔1s
        if (System.currentTimeMillis() - hasVideoLocalTime > 1000) {
            // The map is sent only when more than 1000 ms have passed since the last send; calls
            // 300 ms apart still return a result but send nothing.
            UnityPlayerBridge.sendMsg("PottingMobile", "hasRewardedVideo", hasVideoAds.toString());
            hasVideoLocalTime = System.currentTimeMillis();
        }
        // Asks the SDK again for each unit and returns true as soon as any unit has a cached
        // video.
        for (int i = 0; i < rewardedVideoAdUnits.size(); i++) {
            if (MoPubRewardedVideos.hasRewardedVideo(rewardedVideoAdUnits.get(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasRewardedVideo(String id) {
        // A direct pass-through with none of the activity, SDK or id-list checks.
        return MoPubRewardedVideos.hasRewardedVideo(id);
    }

    public static void showRewardedVideoAd() {
        // Walks the list in order and shows the first ready unit, requesting a load for each
        // unready unit it passes. Example: with ["r1","r2","r3"] and only r2 ready, r1 is loaded,
        // r2 is shown and r3 is untouched; if none is ready, every unit is loaded and nothing is
        // shown.
        LogUtils.d("播放视频---------------");
        if (mActivity == null) {
            LogUtils.e(TAG, "activity 不能为空");
            return;
        }
        if (!MoPub.isSdkInitialized()) {
            LogUtils.e(TAG, mActivity.getString(R.string.mopub_sdk_not_init));
            return;
        }

        if (rewardedVideoAdUnits != null && !rewardedVideoAdUnits.isEmpty()) {

        } else {
            LogUtils.e(TAG, mActivity.getString(R.string.no_rewarded_video));
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < rewardedVideoAdUnits.size(); i++) {
                    if (MoPubRewardedVideos.hasRewardedVideo(rewardedVideoAdUnits.get(i))) {
                        LogUtils.d("有视频--------------");
                        MoPubRewardedVideos.showRewardedVideo(rewardedVideoAdUnits.get(i));
                        LogUtils.d("有视频的时候正常播放---------------");
                        break;
                    } else {
                        LogUtils.d("无视频+++++++++++++++");
                        // 尚未缓存时在此处补加载一次
                        MoPubRewardedVideos.loadRewardedVideo(rewardedVideoAdUnits.get(i));
                    }
                }
            }
        });


    }

    public static void showRewardedVideoAd(String id) {
        // Shows the given id on the main thread without first checking whether it has a cached
        // video.
        LogUtils.d("播放视频---------------");
        if (mActivity == null) {
            LogUtils.e(TAG, "activity 不能为空");
            return;
        }
        if (!MoPub.isSdkInitialized()) {
            LogUtils.e(TAG, mActivity.getString(R.string.mopub_sdk_not_init));
            return;
        }

        if (rewardedVideoAdUnits != null && !rewardedVideoAdUnits.isEmpty()) {

        } else {
            LogUtils.e(TAG, mActivity.getString(R.string.no_rewarded_video));
            return;
        }

        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideos.showRewardedVideo(id);
            }
        });

    }

    public static void setRewardedAdListener(RewardedAdListener listener) {
        // Replaces any earlier listener; passing null stops forwarding, and the bridge and
        // statistics reports still go out.
        mRewardedAdListener = listener;
    }

    /**
     * 从firebase中获取配置参数
     */
    private void getFireBaseConfig(Activity mActivity) {
        // The fetch runs asynchronously; on success "mopubIds" is parsed in the same format as
        // initUnityAdSdk's string, and non-empty lists are refilled in place.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    LogUtils.d(TAG, "initFireBase success");
                    String adCodes = FirebaseRemoteConfig.getInstance().getString("mopubIds");
                    try {
                        FireBaseConfigAdsBean adsBean = new Gson().fromJson(adCodes, FireBaseConfigAdsBean.class);
                        // A null bean returns before the timing values are read, so refreshTime
                        // and maxValidateTime keep their current values.
                        if (adsBean == null) return;
                        if (adsBean.getBannerIds() != null && !adsBean.getBannerIds().isEmpty()) {
                            if (bannerAdUnits == null) bannerAdUnits = new ArrayList<>();
                            // Clearing and refilling keeps the same list object; its rotation
                            // starts again from the first id.
                            bannerAdUnits.clear();
                            bannerIndex = 0;
                            bannerAdUnits.addAll(adsBean.getBannerIds());
                        }
                        if (adsBean.getInterstIds() != null && !adsBean.getInterstIds().isEmpty()) {
                            if (interstitialAdUnits == null) interstitialAdUnits = new ArrayList<>();
                            interstitialAdUnits.clear();
                            interstitialIndex = 0;
                            interstitialAdUnits.addAll(adsBean.getInterstIds());
                        }
                        if (adsBean.getVideoIds() != null && !adsBean.getVideoIds().isEmpty()) {
                            if (rewardedVideoAdUnits == null) rewardedVideoAdUnits = new ArrayList<>();
                            rewardedVideoAdUnits.clear();
                            rewardedVideoAdUnits.addAll(adsBean.getVideoIds());
                        }
                        // The remote value is used directly in milliseconds: 60000 gives a
                        // one-minute loop, and an unset value or zero falls back to 120000.
                        repeatTime = FirebaseRemoteConfig.getInstance().getLong("refreshTime");
                        if (repeatTime <= 0) {
                            repeatTime = 2 * 60 * 1000;
                        }
                        maxValidateTime = FirebaseRemoteConfig.getInstance().getLong("maxValidateTime");
                        if (maxValidateTime <= 0) {
                            maxValidateTime = 20 * 60 * 1000;
                        }
                        LogUtils.d(TAG, "FireBase返回的参数：" + repeatTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "FireBase配置异常,请按照相关规则配置！");
                    }
                } else {
                    LogUtils.e(TAG, "initFireBase onFailure");
                }
            }
        });

    }

    /**
     * 自动加载广告
     */
    private void autoLoad() {
        // The Firebase fetch is asynchronous, so the loads below use the lists and timing already
        // in place, and remote values apply from later cycles.
        if (FirebaseApp.getApps(mActivity).size() != 0) {
            getInstance().getFireBaseConfig(mActivity);
        }
        if (mActivity == null) {
            LogUtils.e(TAG, "activity 不能为空");
            return;
        }
        if (!MoPub.isSdkInitialized()) {
            return;
        }
        // Preloads one interstitial so the first showInterstitialAd can usually show at once.
        if (interstitialAdUnits != null && !interstitialAdUnits.isEmpty()) {
            loadInterstitialAd();//插屏广告开始缓存
        } else {
            LogUtils.e(TAG, mActivity.getString(R.string.no_interstitial));
        }
        if (rewardedVideoAdUnits != null && !rewardedVideoAdUnits.isEmpty()) {
            // The handler binds to the looper of the thread calling autoLoad. The runnable runs
            // once immediately, then reposts itself every repeatTime until onMopubDestroy removes
            // it.
            mHandler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    autoLoadRewardedVideoAd();
                    mHandler.postDelayed(runnable, repeatTime);//加载视频广告间隔   多久运行一次runnable
                }
            };
            mHandler.postDelayed(runnable, 0);//加载视频广告开始运行
        } else {
            LogUtils.e(TAG, mActivity.getString(R.string.no_rewarded_video));
        }
    }

    /**
     * 自动轮询缓存广告
     */
    private void autoLoadRewardedVideoAd() {
        // Called by the polling loop and by loadRewardedVideoAd; its guards make it a no-op until
        // the activity, the SDK and the rewarded ids are all in place.
        if (mActivity == null) {
            LogUtils.e(TAG, "activity 不能为空");
            return;
        }
        if (!MoPub.isSdkInitialized()) {
            LogUtils.e(TAG, mActivity.getString(R.string.mopub_sdk_not_init));
            return;
        }

        if (rewardedVideoAdUnits != null && !rewardedVideoAdUnits.isEmpty()) {

        } else {
            LogUtils.e(TAG, mActivity.getString(R.string.no_rewarded_video));
            return;
        }

        LogUtils.d(TAG, "开始自动检查是否存在已经缓存好的视频广告");
        // Example: with maxValidateTime at 1,200,000 and 25 minutes since localTime, every unit is
        // reloaded, even ready ones; otherwise only units without a cached video are loaded.
        boolean isReload = false;//是否需要重新缓存
        //定距离时间将视频广告缓存一次
        if (System.currentTimeMillis() - localTime > maxValidateTime) {
            isReload = true;//满足最大有效期条件，重新缓存
        }
        LogUtils.d(TAG, "开始自动缓存视频广告");
        for (int i = 0; i < rewardedVideoAdUnits.size(); i++) {
            if (!MoPubRewardedVideos.hasRewardedVideo(rewardedVideoAdUnits.get(i)) || isReload) {
                //无缓存或超出有效期，重新缓存
                localTime = System.currentTimeMillis();
                MoPubRewardedVideos.loadRewardedVideo(rewardedVideoAdUnits.get(i));
            }
        }
    }


    /**
     * Unity中MoPub的生命周期
     */
    public static void onMopubCreate() {
        // Each lifecycle relay is a no-op until initUnityAdSdk has stored the activity.
        if (mActivity == null) return;
        MoPub.onCreate(mActivity);
    }

    public static void onMopubStart() {
        if (mActivity == null) return;
        MoPub.onStart(mActivity);
    }

    public static void onMopubResume() {
        if (mActivity == null) return;
        MoPub.onResume(mActivity);
        // Resume and pause are also passed to Umeng's MobclickAgent, alongside the SDK.
        MobclickAgent.onResume(mActivity);
    }

    public static void onMopubPause() {
        if (mActivity == null) return;
        MoPub.onPause(mActivity);
        MobclickAgent.onPause(mActivity);
    }

    public static void onMopubStop() {
        if (mActivity == null) return;
        MoPub.onStop(mActivity);
    }

    public static void onMopubRestart() {
        if (mActivity == null) return;
        MoPub.onRestart(mActivity);
    }

    /**
     * Stops the rewarded polling loop, then posts the banner and interstitial teardown to the main
     * thread, where it runs after this method returns.
     */
    public static void onMopubDestroy() {
        if (mActivity != null) {
            MoPub.onDestroy(mActivity);
        }
        if (mHandler != null) mHandler.removeCallbacks(runnable);
        destroyMopubView();
        destroyInterstitial();
    }

    public static void onMopubBackPressed() {
        MoPub.onBackPressed(mActivity);
    }


    /**
     * Only toggles LogUtils output; the SDK's own log level is still fixed by Constants.isDebug in
     * sdkInit.
     */
    public static void setLogEnable(boolean enable) {
        LogUtils.setLogEnable(enable);
    }

}
