/*
 * Robolectric tests of SolneVikAdManager's banner, interstitial and rewarded-video handling.
 * MoPub, Firebase Remote Config, AppsFlyer and Umeng activity is observed through log lines kept
 * by testsupport.Unity. Each setup re-initialises the SDK, clears remote values, tears down the
 * banner and interstitial, installs listeners that record method names into calls, and derives
 * unit ids unique to the round. A test then initialises with a JSON of id lists, advances the main
 * looper, and compares MoPub log lines, Unity messages and recorded callbacks.
 */
package com.solnevik.advert;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvofen.mylibrary.GameActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.mobileads.MoPubView;
import com.solnevik.advert.callback.BannerAdListener;
import com.solnevik.advert.callback.InterstitialAdListener;
import com.solnevik.advert.callback.RewardedAdListener;
import com.solnevik.api.ApiManager;
import com.solnevik.core.SolneVikSdk;
import com.solnevik.statistics.StatisticsManager;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testsupport.Unity;

import static com.solnevik.advert.SolneVikAdManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manager's and MoPub's state lasts for the process: each test has its own ids; the a_ test runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SolneVikAdManagerTest {
    /**
     * Static so the count survives JUnit's new instance per test.
     */
    private static int round;
    /**
     * Names of listener methods called, in call order.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private String v1, v2, b1, b2, i1, i2;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        SolneVikSdk.init(activity);
        ApiManager.init(activity, "game1", "s3cretKey9", "http://127.0.0.1:1");
        // Null remote values, so only the ids given to initUnityAdSdk apply unless a test sets its
        // own.
        remote(null, null, null);
        // Removes any banner view and interstitial left by an earlier test before new listeners
        // are set.
        destroyMopubView();
        destroyInterstitial();
        setLogEnable(true);
        getInstance().setBannerAdListener(recorder(BannerAdListener.class));
        setInterstitialAdListener(recorder(InterstitialAdListener.class));
        setRewardedAdListener(recorder(RewardedAdListener.class));
        Unity.idle();
        // Pre-increment: the first setup uses suffix -1, giving ids such as v1-1, and the second
        // uses -2.
        String r = "-" + ++round;
        v1 = "v1" + r; v2 = "v2" + r; b1 = "b1" + r; b2 = "b2" + r; i1 = "i1" + r; i2 = "i2" + r;
    }

    private static void remote(String mopubIds, String refreshTime, String maxValidateTime) {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setRemoteValue("mopubIds", mopubIds);
        config.setRemoteValue("refreshTime", refreshTime);
        config.setRemoteValue("maxValidateTime", maxValidateTime);
    }

    private <T> T recorder(Class<T> type) {
        // Every call is recorded by method name and returns null, so only listener methods without
        // a primitive return type can be answered this way.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }

    private static String list(String key, String... units) {
        // Builds one JSON member; list("videoIds", "a", "b") gives "videoIds":["a","b"].
        return "\"" + key + "\":[\"" + TextUtils.join("\",\"", units) + "\"]";
    }

    private void init(String... lists) {
        // Wraps the members in braces, so init() with no arguments sends {}.
        initUnityAdSdk(activity, "{" + TextUtils.join(",", lists) + "}");
        Unity.idle();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock and runs each task that becomes due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The MoPub stand-in's log lines for that call from index `from` on, without the call's name. */
    private static List<String> mopub(String call, int from) {
        List<String> all = Unity.logs("MoPub");
        List<String> found = new ArrayList<>();
        // Only lines from index from onward are searched, so a mark taken earlier limits the
        // result to later calls; a line must start with the call name and a space.
        for (String line : all.subList(from, all.size())) {
            if (line.startsWith(call + " ")) found.add(line.substring(call.length() + 1));
        }
        return found;
    }

    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    /** The last statistics event of that name, as AppsFlyer logged it. */
    private static String event(String name) {
        String found = null;
        for (String line : Unity.logs("AppsFlyer")) {
            // Keeps scanning so the last match wins; the result is null if no line matches.
            if (line.startsWith("trackEvent " + name + " ")) found = line;
        }
        return found;
    }

    private MoPubView banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected as the last child added to the content view; anything else there
        // yields null.
        View view = content.getChildAt(content.getChildCount() - 1);
        return view instanceof MoPubView ? (MoPubView) view : null;
    }

    private static int gravity(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    @Test
    public void a_callsBeforeInitOrWithoutIdsReturnAndInitPicksItsUnit() {
        showInterstitialAd();
        showRewardedVideoAd();
        loadAndShowBannerAd(0, 50);
        // Bad JSON still starts MoPub initialisation, but with no unit ids.
        initUnityAdSdk(activity, "not json");
        showInterstitialAd();
        loadAndShowBannerAd(0, 50);
        Unity.idle();
        showRewardedVideoAd();
        showInterstitialAd();
        loadAndShowBannerAd(0, 50);
        assertFalse(hasRewardedVideo());
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SolneVikAdManager")) {
            if (item.type == Log.ERROR) errors.add(item.msg);
        }
        // All of these are logged as errors, in this order, and none of the failed calls sends
        // anything to Unity.
        assertEquals(Arrays.asList("activity 不能为空", "activity 不能为空", "activity 不能为空", "MoPub SDK未初始化",
                "SDK未初始化", "广告ID的json字符串错误", "插屏广告Id不能为空", "视频广告Id不能为空", "视频广告Id不能为空",
                "插屏广告Id不能为空", "banner Id不能为空"), errors);
        assertTrue(Unity.messages().isEmpty());

        init(list("interstIds", i1));
        init(list("bannerIds", b1));
        init(list("videoIds", v1));
        initUnityAdSdk(activity, "not json");
        Unity.idle();
        // Each init starts MoPub with the first unit of the list it got. The first bad JSON, with
        // nothing earlier, gives an empty id, and the later bad JSON repeats the last unit, v1.
        assertEquals(Arrays.asList(" null", i1 + " null", b1 + " null", v1 + " null", v1 + " null"), mopub("initializeSdk", 0));
    }

    @Test
    public void bannerIsPlacedByPositionRotatesIdsHidesAndIsDestroyed() {
        init(list("bannerIds", b1, b2));
        // Position 5 places the banner at bottom centre, and height 90 loads a HEIGHT_90 banner.
        loadAndShowBannerAd(5, 90);
        Unity.idle();
        MoPubView view = banner();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, gravity(view));
        assertEquals("", Unity.last("PottingMobile", "onBannerLoaded"));
        assertTrue(event("onBannerLoaded").contains("adUnitId=" + b1));

        // Each load takes the next id in rotation (b1, b2, then b1 again); heights 33 and 250 load
        // HEIGHT_50 and HEIGHT_250.
        loadAndShowBannerAd(0, 33);
        hideBannerAd();
        Unity.idle();
        // Hiding keeps the same view, just GONE, and the next load makes it visible again.
        assertSame(view, banner());
        assertEquals(View.GONE, view.getVisibility());
        loadAndShowBannerAd(0, 250);
        Unity.idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(Arrays.asList(b1 + " HEIGHT_90", b2 + " HEIGHT_50", b1 + " HEIGHT_250"), mopub("banner loadAd", 0));

        destroyMopubView();
        Unity.idle();
        assertNull(banner());
        // After destroy a new view is added, and position 2 places it at the top end.
        loadAndShowBannerAd(2, 50);
        Unity.idle();
        assertEquals(Gravity.END | Gravity.TOP, gravity(banner()));
        // Four banner loads in this test give four onBannerLoaded callbacks.
        assertEquals(4, Collections.frequency(calls, "onBannerLoaded"));
    }

    @Test
    public void interstitialLoadsShowsAndLoadsTheNextWhenDismissed() {
        // Statistics are initialised here so the loaded event and impression data reach the
        // AppsFlyer logs this test reads.
        StatisticsManager.initStatistics((Application) activity.getApplicationContext(), "fb-1", "af-key", "um-key", "googleplay");
        init(list("interstIds", i1, i2));
        // The test does not assume which unit loads first; next is the other one of the pair.
        String first = last(mopub("interstitial load", 0));
        String next = first.equals(i1) ? i2 : i1;
        assertEquals("", Unity.last("PottingMobile", "onInterstitialLoaded"));

        showInterstitialAd();
        Unity.idle();
        assertEquals("", Unity.last("PottingMobile", "onInterstitialDismissed"));
        assertTrue(Unity.last("PottingMobile", "ImpressionData").contains("\"adunit_id\":\"" + first + "\""));
        assertTrue(Unity.logs("AppsFlyerAdEvent").contains("impression"));
        // Dismissing the shown interstitial loads the other unit.
        assertEquals(next, last(mopub("interstitial load", 0)));
        assertTrue(event("onInterstitialLoaded").contains("adUnitId=" + next));
        assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialShown", "onInterstitialDismissed",
                "onInterstitialLoaded"), calls);

        // one that is not ready (here destroyed) is loaded instead of shown
        destroyInterstitial();
        // The show after destroyInterstitial loads the first unit again instead of showing, so
        // only one show is logged.
        showInterstitialAd();
        Unity.idle();
        assertEquals(first, last(mopub("interstitial load", 0)));
        assertEquals(1, mopub("interstitial show", 0).size());
    }

    @Test
    public void lifecycleCallsReachMoPubAndUmengAndLogsCanBeSilenced() {
        init(list("bannerIds", b1), list("interstIds", i1, i2));
        loadAndShowBannerAd(3, 50);
        Unity.idle();
        // Mark so only MoPub lines from the lifecycle calls below are searched.
        int mark = Unity.logs("MoPub").size();
        onMopubCreate();
        onMopubStart();
        onMopubResume();
        onMopubPause();
        onMopubStop();
        onMopubRestart();
        onMopubBackPressed();
        onMopubDestroy();
        Unity.idle();
        for (String call : new String[]{"onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onBackPressed", "onDestroy"}) {
            // Each lifecycle call must reach MoPub with the activity.
            assertTrue(call, Unity.logs("MoPub").contains(call + " " + activity));
        }
        assertTrue(Unity.logs("Umeng").containsAll(Arrays.asList("onResume " + GameActivity.class.getName(),
                "onPause " + GameActivity.class.getName())));
        // onMopubDestroy removes the banner view and destroys the interstitial exactly once.
        assertNull(banner());
        assertEquals(1, mopub("interstitial destroy", mark).size());

        int logged = Unity.logs("SolneVikAdManager").size();
        setLogEnable(false);
        // With logging off, even a call with a null activity adds no line to the manager's log.
        initUnityAdSdk(null, "{}");
        assertEquals(logged, Unity.logs("SolneVikAdManager").size());
    }

    @Test
    public void remoteConfigReplacesIdsAndTimesAndFallsBackWhenMissing() throws Exception {
        // Remote ids replace the ids passed to init; refreshTime is 30000 and maxValidateTime is
        // 1.
        remote("{" + list("videoIds", "r" + v1, "r" + v2) + "}", "30000", "1");
        init(list("videoIds", v1, v2));
        assertEquals(Arrays.asList("r" + v1, "r" + v2), mopub("loadRewardedVideo", 0));
        assertTrue(Unity.logs("SolneVikAdManager").contains("FireBase返回的参数：30000"));

        // refreshTime is taken as milliseconds; past maxValidateTime the ready units are loaded too
        Thread.sleep(2);
        int mark = Unity.logs("MoPub").size();
        idleFor(29_999);
        assertTrue(mopub("loadRewardedVideo", mark).isEmpty());
        idleFor(1);
        assertEquals(Arrays.asList("r" + v1, "r" + v2), mopub("loadRewardedVideo", mark));

        remote("{}", null, null);
        mark = Unity.logs("MoPub").size();
        init();
        // With the remote values missing, the refresh time falls back to 120000, and an init with
        // no lists loads no videos.
        assertTrue(Unity.logs("SolneVikAdManager").contains("FireBase返回的参数：120000"));
        assertTrue(mopub("loadRewardedVideo", mark).isEmpty());

        // a shorter banner list from the console, after the rotation moved on, starts it again
        init(list("bannerIds", b1, b2));
        loadAndShowBannerAd(0, 50);
        remote("{" + list("bannerIds", "r" + b1) + "}", null, null);
        init();
        loadAndShowBannerAd(0, 50);
        Unity.idle();
        // The first load uses b1, and after the one-id remote list the next load uses rb1 instead
        // of moving on to b2.
        assertEquals(Arrays.asList(b1 + " HEIGHT_50", "r" + b1 + " HEIGHT_50"), mopub("banner loadAd", 0));
    }

    @Test
    public void rewardedVideoIsReportedAndShownInOrder() throws Exception {
        init(list("videoIds", v1, v2));
        assertEquals(Arrays.asList(v1, v2), mopub("loadRewardedVideo", 0));

        Thread.sleep(1001); // the readiness map goes to Unity at most once a second
        // Two calls within the same second send one message, a JSON map of both units in init
        // order, each ready.
        assertTrue(hasRewardedVideo());
        assertTrue(hasRewardedVideo());
        assertEquals(1, Unity.messages().stream().filter(m -> m.startsWith("PottingMobile.hasRewardedVideo(")).count());
        assertEquals("{\"" + v1 + "\":true,\"" + v2 + "\":true}", Unity.last("PottingMobile", "hasRewardedVideo"));

        showRewardedVideoAd();
        Unity.idle();
        // The first show plays v1, the first ready unit.
        assertTrue(event("onRewardedVideoCompleted").contains("sourceId=" + v1));
        assertEquals(Arrays.asList("onRewardedVideoStarted", "onRewardedVideoCompleted", "onRewardedVideoClosed"),
                calls.subList(calls.size() - 3, calls.size()));
        int mark = Unity.logs("MoPub").size();
        // v1 is no longer ready after its show, so this show plays v2 while v1 is loaded again.
        showRewardedVideoAd();
        Unity.idle();
        assertEquals(Collections.singletonList(v1), mopub("loadRewardedVideo", mark));
        assertEquals(Collections.singletonList(v2), mopub("showRewardedVideo", mark));

        // Asking for v2 by id after it was played fails: Unity gets a playback error and the
        // listener gets a load failure.
        showRewardedVideoAd(v2);
        Unity.idle();
        assertEquals("VIDEO_NOT_AVAILABLE", Unity.last("PottingMobile", "onRewardedVideoPlaybackError"));
        assertEquals("onRewardedVideoLoadFailure", last(calls));
        mark = Unity.logs("MoPub").size();
        // Only v2 is not ready at this point, so only v2 is loaded.
        loadRewardedVideoAd();
        Unity.idle();
        assertEquals(Collections.singletonList(v2), mopub("loadRewardedVideo", mark));

        // five seconds after a video closes, that unit is loaded again
        mark = Unity.logs("MoPub").size();
        // v1 closed at the first show and v2 at the second, so both reloads fall inside this span.
        idleFor(5000);
        assertEquals(Arrays.asList(v1, v2), mopub("loadRewardedVideo", mark));
    }

    @Test
    public void timedReloadTakesSecondsAndLoadsOnlyUnitsNotReady() {
        // 90 is in seconds, so the timed reload is due at 90000 ms of looper time.
        setRepeatTime(90);
        init(list("videoIds", v1, v2));
        idleFor(86_000);
        // At 86000 ms v2 is shown and stops being ready, 4000 ms before the timer fires.
        showRewardedVideoAd(v2);
        Unity.idle();
        int mark = Unity.logs("MoPub").size();
        idleFor(3_999);
        assertTrue(mopub("loadRewardedVideo", mark).isEmpty());
        idleFor(1);
        // The timer at 90000 ms loads only v2; v1 is still ready and is skipped.
        assertEquals(Collections.singletonList(v2), mopub("loadRewardedVideo", mark));
    }
}
