/*
 * Fans analytics events out to AppsFlyer, Umeng, Firebase and Facebook through static methods, so
 * callers never touch those SDKs directly. initStatistics must run first: it creates the static
 * Facebook and Firebase loggers, stores the app version, and installs an attribution listener that
 * saves the install channel in SPUtils under CHANNEL. Every public event method returns early
 * while SolneVikSdk.mActivity is null. The methods then build parallel String and Object maps,
 * merge shared parameters, send them to each SDK and record the event name as previous_eventid, so
 * the next event carries it. Purchase validation goes through ApiManager.googleValidate and
 * reports revenue only after the server answers.
 */
package com.solnevik.statistics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdRevenueWrapperType;
import com.appsflyer.adrevenue.data.model.AppsFlyerAdEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.solnevik.api.ApiManager;
import com.solnevik.api.config.PurchaseBean;
import com.solnevik.api.config.PurchaseObj;
import com.solnevik.callbcak.NetCallBack;
import com.solnevik.core.UnityPlayerBridge;
import com.solnevik.core.SolneVikSdk;
import com.solnevik.core.utils.LogUtils;
import com.solnevik.core.utils.PackageUtils;
import com.solnevik.core.utils.SPUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据统计入口
 */
public class StatisticsManager {
    /**
     * Shared log tag used by most of the logging calls below.
     */
    private final static String TAG = "PottingAndroid";

    /**
     * Volatile singleton field, although every public method is static and touches no instance
     * state.
     */
    private static volatile StatisticsManager instance = null;
    /**
     * Stays null unless initStatistics received a non-empty Facebook id. Every Facebook helper
     * below checks it and silently skips logging while it is null.
     */
    private static AppEventsLogger appEventsLogger;
    /**
     * Assigned unconditionally in initStatistics. Before that runs, each Firebase helper logs an
     * error and drops the event.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Takes the class lock on every call, not only the first, so concurrent callers block briefly
     * but always get the same instance.
     */
    public static StatisticsManager getInstance() {
        synchronized (StatisticsManager.class) { // while we were waiting for the lock, another thread may have instantiated the object
            if (instance == null) {
                instance = new StatisticsManager();
            }
        }
        return instance;
    }

    /**
     * 统计初始化
     *
     * @param application
     */
    public static void initStatistics(Application application, String faceBookStatisticsId, String appsFlyerApiKey, String umStatisticsId, String channel) {
        // Each SDK block runs only when its id is non-empty, so a missing Facebook or Umeng id
        // disables that platform for the whole process instead of failing.
        LogUtils.d(TAG, "faceBookStatisticsId:" + faceBookStatisticsId);
        //初始化facebook
        if (!TextUtils.isEmpty(faceBookStatisticsId)) {
            //初始化sdk
            FacebookSdk.setApplicationId(faceBookStatisticsId);
            // Activation and the logger both need the SDK already configured with the application
            // id set just above, so this order must be kept.
            FacebookSdk.sdkInitialize(application);
            //初始化事件
            AppEventsLogger.activateApp(application);
            appEventsLogger = AppEventsLogger.newLogger(application);

            LogUtils.i(TAG, faceBookStatisticsId);
        }

        //友盟初始化，注入umStatisticsId
        if (!TextUtils.isEmpty(umStatisticsId)) {
            // With an empty channel argument Umeng receives the fixed label "Umeng"; otherwise the
            // caller's channel is passed through unchanged.
            UMConfigure.init(application, umStatisticsId, TextUtils.isEmpty(channel) ? "Umeng" : channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            UMGameAgent.init(application);
            UMConfigure.setLogEnabled(false);
            LogUtils.i(TAG, umStatisticsId);
        }
        //初始化firebase统计
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        //设置监听
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Runs when AppsFlyer delivers install attribution. The channel it stores is read
                // later by getCommonParams, getCommonBundle and myCustomEvent, so events sent
                // before this callback carry whatever CHANNEL held before.
                for (String attrName : conversionData.keySet())
                    LogUtils.d(TAG, "onInstallConversionDataLoaded: " + attrName + " = " + conversionData.get(attrName));
                // A missing media_source is stored as the organic-install label rather than null,
                // so CHANNEL is set after any successful attribution.
                Object mediaSource = conversionData.get("media_source");
                if (mediaSource != null)
                    SPUtils.getInstance().put("CHANNEL", mediaSource.toString());
                else
                    SPUtils.getInstance().put("CHANNEL", "自然安装");
                // The channel value is concatenated from the raw object, so with no media_source
                // the JSON becomes {"channel":"null"} even though CHANNEL itself holds the organic
                // label.
                myCustomEvent("channel", "{\"channel\":\"" + mediaSource + "\"}");
                // myCustomEvent returns early while SolneVikSdk.mActivity is null. Attribution that
                // arrives before an activity exists is stored in CHANNEL but is not reported as an
                // event.
                myCustomEvent("conversionData", new Gson().toJson(conversionData));
                LogUtils.d("conversionData", new Gson().toJson(conversionData));
                // The full attribution map is also forwarded to the Unity side as a ConversionData
                // message, independent of whether an activity exists.
                UnityPlayerBridge.sendMsg("PottingMobile","ConversionData",new Gson().toJson(conversionData));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtils.d(TAG, errorMessage);
                // The raw error text is passed as the event value. It is not JSON, so
                // myCustomEvent takes its parse-failure path and reports it under DataError.
                myCustomEvent("conversionDataError", errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    LogUtils.d(TAG, "onAppOpenAttribution: " + attrName + " = " + conversionData.get(attrName));
                // Deep-link attribution is forwarded only as a custom event; it does not update
                // CHANNEL.
                myCustomEvent("onAppOpenAttributionData", new Gson().toJson(conversionData));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                // Attribution failures are only logged, unlike conversion failures, which are also
                // reported as an event.
                LogUtils.d(TAG, "onAttributionFailure" + errorMessage);
            }
        };
        //appsflyer初始化，未传入key时使用默认key
        String appsFlyerDevKey = "YOUR_APPSFLYER_DEV_KEY";
        // The key passed in takes priority; the locally defined default key is used only when the
        // argument is null or empty.
        if (TextUtils.isEmpty(appsFlyerApiKey)) {
            AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, application);
        } else {
            AppsFlyerLib.getInstance().init(appsFlyerApiKey, conversionListener, application);
        }
        // Tracking starts right after init with the same listener attached, so conversion
        // callbacks can arrive on a later thread at any time after this point.
        AppsFlyerLib.getInstance().startTracking(application);
        AppsFlyerLib.getInstance().trackAppLaunch(application, appsFlyerApiKey);
        // Uses the static activity, so deep-link data is sent only for the activity set on
        // SolneVikSdk at the time init runs.
        AppsFlyerLib.getInstance().sendDeepLinkData(SolneVikSdk.mActivity);
        // Ad revenue tracking is configured for the MoPub network only, and impression data is
        // recorded through the MoPub wrapper once the builder's result has been initialized.
        AppsFlyerAdRevenue.Builder builder = new AppsFlyerAdRevenue.Builder(application);
        builder.addNetworks(AppsFlyerAdRevenueWrapperType.MOPUB);
        //广告收益
        builder.adEventListener(new Consumer<AppsFlyerAdEvent>() {
            @Override
            public void accept(AppsFlyerAdEvent appsFlyerAdEvent) {
                appsFlyerAdEvent.getAdNetworkEventType();
                appsFlyerAdEvent.getAdNetworkPayload();
                appsFlyerAdEvent.getAdNetworkActionName();
                // The listener reports nothing to any platform; each ad revenue event is written
                // only to the error log, by action name.
                LogUtils.e("AppsFlyerAdEvent", appsFlyerAdEvent.getAdNetworkActionName());
            }
        });
        AppsFlyerAdRevenue appsFlyerAdRevenue = builder.build();
        // initialize must receive the built object before moPubWrapper is used on the next line.
        AppsFlyerAdRevenue.initialize(appsFlyerAdRevenue);
        AppsFlyerAdRevenue.moPubWrapper().recordImpressionData();
        LogUtils.i(TAG, appsFlyerApiKey);

        // The version code is stored as a string; getCommonParams and getCommonBundle read both
        // values back with an empty-string default, so events sent before this line carry empty
        // version fields.
        SPUtils.getInstance().put("version_code", String.valueOf(PackageUtils.getVersionCode(application)));
        SPUtils.getInstance().put("version_name", PackageUtils.getVersionName(application));
        LogUtils.d(TAG, PackageUtils.getVersionName(application) + "");
        LogUtils.d(TAG, PackageUtils.getVersionCode(application) + "");
    }

    /**
     * 获取测试设备号和mac地址
     *
     * @param context
     * @return
     */
    public static String[] getTestDeviceInfo(Context context) {
        // Slot 0 holds the device id and slot 1 the MAC address. Both stay null when context is
        // null, and if getMac throws, slot 0 keeps the id already read.
        String[] result = new String[2];
        if (context != null) {
            try {
                String deviceId = DeviceConfig.getDeviceIdForGeneral(context);
                result[0] = deviceId;
                String mac = DeviceConfig.getMac(context);
                result[1] = mac;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 自定义事件，只附加渠道、平台和SDK版本，上报到各统计平台
     *
     * @param eventName
     * @param eventValues
     */
    public static void myCustomEvent(String eventName, String eventValues) {
        // Unlike the other custom-event methods, an empty event name is not rejected here.
        if (SolneVikSdk.mActivity == null) {
            return;
        }

        // Both maps start empty so the catch block has something to add the DataError entry to
        // when parsing throws before either assignment.
        Map<String, String> eventValuesMap = new HashMap();
        Map<String, Object> eventValuesMapObject = new HashMap();
        try {
            // The same JSON is parsed twice: into Object values for AppsFlyer, where numbers
            // become Double, and into String values for Umeng, Firebase and Facebook. For
            // {"level":3} the maps hold 3.0 and "3".
            eventValuesMapObject = new Gson().fromJson(eventValues, new TypeToken<Map<String, Object>>() {
            }.getType());
            eventValuesMap = new Gson().fromJson(eventValues, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the whole raw input is kept under one DataError key so the event
            // is still sent rather than dropped.
            eventValuesMapObject.put("DataError", eventValues);
            eventValuesMap.put("DataError", eventValues);
        }
        // Only channel, platform and SDK version are merged here; previous_eventid, clientuserid
        // and the version fields come only from the common bundle that the Firebase and Facebook
        // helpers add.
        eventValuesMapObject.put("channel", SPUtils.getInstance().getString("CHANNEL"));
        eventValuesMapObject.put("platform", "Android");
        eventValuesMapObject.put("pottingMobSDKVersion", "1.7.1");
        eventValuesMap.put("channel", SPUtils.getInstance().getString("CHANNEL"));
        eventValuesMap.put("platform", "Android");
        eventValuesMap.put("pottingMobSDKVersion", "1.7.1");
        // AppsFlyer gets the Object map and Umeng the String map; both are sent through the
        // application context of the current activity.
        AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), eventName, eventValuesMapObject);
        MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), eventName, eventValuesMap);
        // Each helper copies the map into a Bundle and then adds the common bundle, whose keys
        // overwrite any matching keys from the map.
        fireBaseCustomEvent(eventName, eventValuesMap);
        faceBookCustomEvent(eventName, eventValuesMap);
        //保存本次事件的名称供下次事件登记
        savePreviousEventId(eventName);
        LogUtils.i(TAG, "eventName:" + eventName + "  eventValues:" + eventValues);
    }

    /**
     * 自定义事件，同时上报AppsFlyer、友盟、Firebase和Facebook
     *
     * @param eventName
     * @param eventValues
     */
    public static void customEvent(String eventName, String eventValues) {
        // Both guards return without recording previous_eventid, so a rejected call leaves the
        // previous event chain unchanged.
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        //默认需要加的参数从common中取
        Map<String, String> eventValuesMap = new HashMap();
        Map<String, Object> eventValuesMapObject = new HashMap();
        // An empty value string skips parsing and the event is sent with only the common
        // parameters.
        if (!TextUtils.isEmpty(eventValues)) {
            try {
                // If the String-map parse throws, as it does for nested objects such as
                // {"a":{"b":1}}, neither assignment happens and both maps keep their empty
                // defaults before the error entry is added.
                eventValuesMap = new Gson().fromJson(eventValues, new TypeToken<Map<String, String>>() {
                }.getType());
                eventValuesMapObject = new Gson().fromJson(eventValues, new TypeToken<Map<String, Object>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                // This key is spelled Dataerror, unlike the DataError key used by myCustomEvent,
                // so the two paths report under different keys.
                eventValuesMapObject.put("Dataerror", eventValues);
                if (eventValuesMap == null) {
                    eventValuesMap = new HashMap<>();
                }
                eventValuesMap.put("Dataerror", eventValues);
            }
        }
        // Gson can return null instead of throwing, for example when the input is the JSON literal
        // null, so both maps are replaced by empty ones before use.
        if (eventValuesMap == null) {
            eventValuesMap = new HashMap<>();
        }
        // Common parameters are merged after parsing, so a caller key such as channel or platform
        // is overwritten by the shared value.
        eventValuesMap.putAll(getCommonParams());
        if (eventValuesMapObject == null) {
            eventValuesMapObject = new HashMap<>();
        }
        // getCommonParams is called twice; previous_eventid is still the older value for both
        // calls because savePreviousEventId runs only after all sends.
        eventValuesMapObject.putAll(getCommonParams());
        //埋点事件需要记录前面的事件，此处添加记录最前面一个事件的Id
        AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), eventName, eventValuesMapObject);
        MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), eventName, eventValuesMap);

        fireBaseCustomEvent(eventName, eventValuesMap);
        faceBookCustomEvent(eventName, eventValuesMap);
        //保存本次事件的名称供下次事件登记
        savePreviousEventId(eventName);
        LogUtils.i(TAG, "eventName:" + eventName + "  eventValues:" + eventValues);
    }

    /**
     * Firebase自定义事件
     *
     * @param eventName
     * @param eventValues
     */
    public static void customEventFirebase(String eventName, String eventValues) {
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        //默认需要加的参数从common中取
        Map<String, String> eventValuesMap = new HashMap();

        // Same parse-and-merge rules as customEvent, but only the String map is built because only
        // Firebase receives the event.
        if (!TextUtils.isEmpty(eventValues)) {
            try {
                eventValuesMap = new Gson().fromJson(eventValues, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                eventValuesMap.put("Dataerror", eventValues);
            }
        }
        // Replaces a null result from Gson, for example for the JSON literal null, so putAll below
        // always has a map.
        if (eventValuesMap == null) {
            eventValuesMap = new HashMap<>();
        }
        eventValuesMap.putAll(getCommonParams());

        // Recording previous_eventid here means a Firebase-only event still becomes the
        // predecessor reported by the next event on every platform.
        fireBaseCustomEvent(eventName, eventValuesMap);
        //保存本次事件的名称供下次事件登记
        savePreviousEventId(eventName);
        LogUtils.i(TAG, "eventName:" + eventName + "  eventValues:" + eventValues);
    }

    /**
     * facebook自定义事件
     *
     * @param eventName
     * @param eventValues
     */
    public static void customEventFacebook(String eventName, String eventValues) {
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        //默认需要加的参数从common中取
        Map<String, String> eventValuesMap = new HashMap();

        if (!TextUtils.isEmpty(eventValues)) {
            try {
                eventValuesMap = new Gson().fromJson(eventValues, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                eventValuesMap.put("Dataerror", eventValues);
            }
        }
        if (eventValuesMap == null) {
            eventValuesMap = new HashMap<>();
        }
        eventValuesMap.putAll(getCommonParams());
        faceBookCustomEvent(eventName, eventValuesMap);
        //保存本次事件的名称供下次事件登记
        savePreviousEventId(eventName);
        LogUtils.i(TAG, "eventName:" + eventName + "  eventValues:" + eventValues);
    }

    /**
     * AppsFlyer自定义事件
     *
     * @param eventName
     * @param eventValues
     */
    public static void customEventAf(String eventName, String eventValues) {
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        //默认需要加的参数从common中取

        Map<String, Object> eventValuesObjectMap = new HashMap();

        // Only the Object map is built, so numeric JSON values reach AppsFlyer as Double rather
        // than as text.
        if (!TextUtils.isEmpty(eventValues)) {
            try {
                // A parse exception leaves the initial empty map in place, and the raw input is
                // then stored under Dataerror.
                eventValuesObjectMap = new Gson().fromJson(eventValues, new TypeToken<Map<String, Object>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                eventValuesObjectMap.put("Dataerror", eventValues);
            }
        }
        if (eventValuesObjectMap == null) {
            eventValuesObjectMap = new HashMap<>();
        }
        // The common parameters hold String values and are copied into the Object map unchanged.
        eventValuesObjectMap.putAll(getCommonParams());
        //埋点事件需要记录前面的事件，此处添加记录最前面一个事件的Id
        AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), eventName, eventValuesObjectMap);
        //保存本次事件的名称供下次事件登记
        savePreviousEventId(eventName);
        LogUtils.i(TAG, "eventName:" + eventName + "  eventValues:" + eventValues);
    }

    /**
     * 友盟自定义事件
     *
     * @param eventName
     * @param eventValues
     */
    public static void customEventUm(String eventName, String eventValues) {
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        //默认需要加的参数从common中取

        Map<String, String> eventValuesMap = new HashMap();

        // Umeng-only variant: parsing, fallback and merge follow customEventFirebase, with
        // MobclickAgent as the single receiver.
        if (!TextUtils.isEmpty(eventValues)) {
            try {
                eventValuesMap = new Gson().fromJson(eventValues, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                eventValuesMap.put("Dataerror", eventValues);
            }
        }
        if (eventValuesMap == null) {
            eventValuesMap = new HashMap<>();
        }
        eventValuesMap.putAll(getCommonParams());
        //埋点事件需要记录前面的事件，此处添加记录最前面一个事件的Id
        MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), eventName, eventValuesMap);
        //保存本次事件的名称供下次事件登记
        savePreviousEventId(eventName);
        LogUtils.i(TAG, "eventName:" + eventName + "  eventValues:" + eventValues);
    }

    /**
     * 进入关卡
     *
     * @param levelName
     */
    public static void startLevel(String levelName) {
        // The Umeng game agent is told about the level before the activity check, so it records
        // the level even when no activity exists and the other platforms are skipped.
        UMGameAgent.startLevel(levelName);
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        Map<String, String> eventValuesMap = new HashMap<>();
        eventValuesMap.put("game_level", levelName);
        eventValuesMap.putAll(getCommonParams());

        Map<String, Object> eventValuesObjectMap = new HashMap<>();
        eventValuesObjectMap.put("game_level", levelName);
        eventValuesObjectMap.putAll(getCommonParams());

        try {
            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_startlevel", eventValuesMap);
            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_startlevel", eventValuesObjectMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("um_plus_game_startlevel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i(TAG, "startLevel:" + levelName);
        // Firebase and Facebook are called outside the try block, so they still run if the Umeng
        // or AppsFlyer call throws.
        setFireBaseLevelStart(levelName);
        logUm_plus_game_startlevelEvent(levelName);
    }

    /**
     * 结束关卡
     *
     * @param levelName
     */
    public static void finishLevel(String levelName) {
        // Same flow as startLevel; the Firebase level-end event gets success = 1.
        UMGameAgent.finishLevel(levelName);
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        Map<String, String> eventValuesMap = new HashMap<>();
        eventValuesMap.put("game_level", levelName);
        eventValuesMap.putAll(getCommonParams());

        Map<String, Object> eventValuesObjectMap = new HashMap<>();
        eventValuesObjectMap.put("game_level", levelName);
        eventValuesObjectMap.putAll(getCommonParams());
        try {
            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_finishlevel", eventValuesMap);
            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_finishlevel", eventValuesObjectMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("um_plus_game_finishlevel");
            LogUtils.i(TAG, "finishLevel:" + levelName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logUm_plus_game_finishlevelEvent(levelName);
        // Passes 1 as the success flag; failLevel sends 0 for the same Firebase event.
        setFireBaseLevelEnd(levelName, 1);
    }

    /**
     * 失败
     *
     * @param levelName
     */
    public static void failLevel(String levelName) {
        // The Firebase event is the same one finishLevel uses; only success = 0 tells a failed
        // level apart.
        UMGameAgent.failLevel(levelName);
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        Map<String, String> eventValuesMap = new HashMap<>();
        eventValuesMap.put("game_level", levelName);
        eventValuesMap.putAll(getCommonParams());

        HashMap<String, Object> eventValuesObjectMap = new HashMap<>();
        eventValuesObjectMap.put("game_level", levelName);
        eventValuesObjectMap.putAll(getCommonParams());
        try {
            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_faillevel", eventValuesMap);
            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_faillevel", eventValuesObjectMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("um_plus_game_faillevel");
            LogUtils.i(TAG, "failLevel:" + levelName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logUm_plus_game_faillevelEvent(levelName);
        setFireBaseLevelEnd(levelName, 0);
    }

    /**
     * 真实购买道具统计
     *
     * @param item   虚拟货币购买的道具，如“道具1”等
     * @param number 虚拟货币购买的道具数量
     * @param price  虚拟货币购买的道具单价
     */
    public static void buy(String item, int number, double price) {
        // Numeric arguments become strings for Umeng and AppsFlyer but keep their types for
        // Facebook and Firebase. For item "gem", number 3, price 1.5 the maps hold "3" and "1.5".
        UMGameAgent.buy(item, number, price);
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        Map<String, String> eventValuesMap = new HashMap();
        eventValuesMap.put("game_item", item);
        eventValuesMap.put("game_amount", String.valueOf(number));
        eventValuesMap.put("game_price", String.valueOf(price));
        eventValuesMap.putAll(getCommonParams());

        HashMap<String, Object> eventValuesObjectMap = new HashMap<>();
        eventValuesObjectMap.put("game_item", item);
        eventValuesObjectMap.put("game_amount", String.valueOf(number));
        eventValuesObjectMap.put("game_price", String.valueOf(price));
        eventValuesObjectMap.putAll(getCommonParams());
        try {

            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_pay", eventValuesMap);


            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_pay", eventValuesObjectMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("um_plus_game_pay");
            LogUtils.i(TAG, "buy" + eventValuesMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        logUm_plus_game_payEvent(item, number, price);
        // Firebase receives this as a virtual-currency spend, although Umeng and AppsFlyer get it
        // under the pay event name.
        fireBaseBuy(item, number, price);
    }

    /**
     * 真实支付币数统计
     *
     * @param currency   真实支付使用的金额
     * @param virtual_   返回充值的游戏币数量，单位：虚拟币个数
     * @param fromWehich 标志渠道来源
     */
    public static void pay(double currency, double virtual_, int fromWehich) {
        // Reports a cash payment. game_source carries fromWehich, game_cash the amount and
        // game_coin the granted coins; Firebase is not called from this overload.
        UMGameAgent.pay(currency, virtual_, fromWehich);
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        Map<String, String> eventValuesMap = new HashMap();
        eventValuesMap.put("game_cash", String.valueOf(currency));
        eventValuesMap.put("game_source", String.valueOf(fromWehich));
        eventValuesMap.put("game_coin", String.valueOf(virtual_));
        eventValuesMap.putAll(getCommonParams());

        HashMap<String, Object> eventValuesObjectMap = new HashMap<>();
        //参数1
        eventValuesObjectMap.put("game_cash", String.valueOf(currency));
        //参数0
        eventValuesObjectMap.put("game_source", String.valueOf(fromWehich));
        //参数2
        eventValuesObjectMap.put("game_coin", String.valueOf(virtual_));
        eventValuesObjectMap.putAll(getCommonParams());
        try {
            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_pay", eventValuesMap);
            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_pay", eventValuesObjectMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("um_plus_game_pay");
            LogUtils.i(TAG, "pay" + eventValuesMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Picks the double/int/double overload, so Facebook gets game_cash and game_coin as
        // doubles and game_source as an int.
        logUm_plus_game_payEvent(currency, fromWehich, virtual_);
    }

    /**
     * 虚拟币对游戏道具的购买
     *
     * @param currency   真实支付使用的金额
     * @param item       虚拟货币购买的道具，如“道具1”等
     * @param number     虚拟货币购买的道具数量
     * @param virtual_   返回充值的游戏币数量，单位：虚拟币个数
     * @param fromWehich 标志渠道来源
     */
    public static void pay(double currency, String item, int number, double virtual_, int fromWehich) {
        // Item-purchase variant of pay. It reports only to the Umeng game agent, Umeng events and
        // AppsFlyer; Facebook and Firebase receive nothing from this overload.
        UMGameAgent.pay(currency, item, number, virtual_, fromWehich);
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        Map<String, String> eventValuesMap = new HashMap();
        eventValuesMap.put("game_cash", String.valueOf(currency));
        eventValuesMap.put("game_source", String.valueOf(fromWehich));
        eventValuesMap.put("game_item", item);
        eventValuesMap.put("game_amount", String.valueOf(number));
        eventValuesMap.put("game_coin", String.valueOf(virtual_));
        eventValuesMap.putAll(getCommonParams());

        HashMap<String, Object> eventValuesObjectMap = new HashMap<>();
        //参数1
        eventValuesObjectMap.put("game_cash", String.valueOf(currency));
        //参数0
        eventValuesObjectMap.put("game_source", String.valueOf(fromWehich));
        //参数2
        eventValuesObjectMap.put("game_item", item);
        //参数3
        eventValuesObjectMap.put("game_amount", String.valueOf(number));
        //参数4
        eventValuesObjectMap.put("game_coin", String.valueOf(virtual_));
        eventValuesObjectMap.putAll(getCommonParams());
        // Logging stays inside the try here, so a failing send also skips the log line.
        try {
            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_pay", eventValuesMap);
            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_pay", eventValuesObjectMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("um_plus_game_pay");
            LogUtils.i(TAG, "pay" + eventValuesMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a purchase with the currency fixed to USD; af_revenue is taken as a decimal string.
     */
    public static void buyProduct(String af_revenue, String af_content_type) {
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        // Both maps are raw and carry identical entries, so either could be passed to Umeng or
        // AppsFlyer.
        Map eventValuesMap = new HashMap();
        //参数1 af_revenue
        eventValuesMap.put("af_revenue", af_revenue);
        //参数2 af_currency
        eventValuesMap.put("af_currency", "USD");
        // 参数3af_content_type
        eventValuesMap.put("af_content_type", af_content_type);
        eventValuesMap.putAll(getCommonParams());

        Map eventValuesObjectMap = new HashMap();
        //参数1 af_revenue
        eventValuesObjectMap.put("af_revenue", af_revenue);
        //参数2 af_currency
        eventValuesObjectMap.put("af_currency", "USD");
        // 参数3af_content_type
        eventValuesObjectMap.put("af_content_type", af_content_type);
        eventValuesObjectMap.putAll(getCommonParams());

        try {
            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "af_purchase", eventValuesObjectMap);
            // The predecessor recorded below is the literal buyProduct, not af_purchase, so the
            // next event's previous_eventid reads buyProduct.
            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "af_purchase", eventValuesMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("buyProduct");
            LogUtils.i(TAG, "pay" + eventValuesObjectMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i(TAG, "eventName:af_purchase  eventValues:" + eventValuesMap);
        // This parses af_revenue with new BigDecimal outside any try, so a non-numeric string
        // throws from here and the Firebase call below is skipped.
        logUm_plus_game_payEvent(af_revenue, "USD");
        fireBasePay(af_revenue, "USD");
    }

    public static void buyProduct(long af_revenue, String af_content_type, String af_currency) {
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        // af_revenue is in micro-units. 1990000 becomes 1990000 / 1000000 = 1.99, sent as the
        // string "1.99"; 5000000 becomes "5". Dividing by a power of ten always terminates, so the
        // unscaled divide cannot throw.
        BigDecimal revenueMicros = new BigDecimal(String.valueOf(af_revenue));
        // The divisor is built from a string, so the quotient is exact decimal math with no double
        // rounding.
        BigDecimal loftRevenue = revenueMicros.divide(new BigDecimal("1000000"));
        String revenue = loftRevenue.toString();
        Map eventValuesMap = new HashMap();
        //参数1 af_revenue
        eventValuesMap.put("af_revenue", revenue);
        //参数2 af_currency
        eventValuesMap.put("af_currency", af_currency);
        // 参数3af_content_type
        eventValuesMap.put("af_content_type", af_content_type);
        eventValuesMap.putAll(getCommonParams());

        Map eventValuesObjectMap = new HashMap();
        //参数1 af_revenue
        eventValuesObjectMap.put("af_revenue", revenue);
        //参数2 af_currency
        eventValuesObjectMap.put("af_currency", af_currency);
        // 参数3af_content_type
        eventValuesObjectMap.put("af_content_type", af_content_type);
        eventValuesObjectMap.putAll(getCommonParams());

        try {
            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "af_purchase", eventValuesObjectMap);
            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "af_purchase", eventValuesMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("buyProduct");
            LogUtils.i(TAG, "pay" + eventValuesObjectMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i(TAG, "eventName:af_purchase  eventValues:" + eventValuesMap);
        // af_currency must be an ISO 4217 code here, since Currency.getInstance inside the
        // Facebook helper rejects unknown codes.
        logUm_plus_game_payEvent(revenue, af_currency);
        fireBasePay(revenue, af_currency);
    }

    public static void validateAndTrackInAppPurchase(String base64EncodedPublicKey,
                                                     String signature,
                                                     String purchaseData,
                                                     long price,
                                                     String currency,
                                                     String contentType,
                                                     String preAccount
    ) {
        Log.e("PottingAndroid", "validateAndTrackInAppPurchase");
        // fastjson returns null for null or empty input, in which case nothing is stored,
        // validated or reported.
        PurchaseBean purchaseBean = JSONObject.parseObject(purchaseData, PurchaseBean.class);
        if (purchaseBean == null) {
            return;
        }
        // inapp maps to 0 and subs to 1; any other content type keeps -1 and is sent to the server
        // as is.
        int type = -1;
        if (TextUtils.equals("inapp", contentType)) {
            type = 0;
        }
        if (TextUtils.equals("subs", contentType)) {
            type = 1;
        }
        PurchaseObj purchaseObj = new PurchaseObj();
        purchaseObj.setPublicKey(base64EncodedPublicKey);
        purchaseObj.setSignature(signature);
        purchaseObj.setPurchaseData(purchaseData);
        purchaseObj.setPrice(price);
        purchaseObj.setCurrency(currency);
        purchaseObj.setPurchaseBean(purchaseBean);
        purchaseObj.setType(type);
        purchaseObj.setActId(preAccount);
        // The pending purchase is stored as JSON before the network call and cleared only in the
        // success callback, so a failed or interrupted validation leaves it in SPUtils.
        SPUtils.getInstance().put("PurchaseObj", JSONObject.toJSON(purchaseObj).toString());
        // The server answer arrives through this callback, so revenue reporting happens
        // asynchronously and only after validation.
        ApiManager.googleValidate(purchaseBean.getPurchaseToken(), purchaseBean.getOrderId(), purchaseBean.getProductId(), type, preAccount, new NetCallBack() {
            @Override
            public void success(String msg) {
                SPUtils.getInstance().put("PurchaseObj", "");
                String currencyCode = currency;
                if (TextUtils.isEmpty(currencyCode)) {
                    currencyCode = "USD";
                }
                // The response must be JSON with an uploadstate integer and an orderstate value;
                // orderstate is copied onto the original purchase data for Unity.
                JSONObject jsonObject = JSON.parseObject(msg);
                Integer isUpload = jsonObject.getInteger("uploadstate");

                JSONObject purchaseJsonObject = JSON.parseObject(purchaseData);
                purchaseJsonObject.put("orderstate", jsonObject.getInteger("orderstate"));
                UnityPlayerBridge.sendMsg("PottingMobile", "Validate", purchaseJsonObject.toJSONString());

                // Revenue is reported only when uploadstate equals 0. price is handed on as
                // micro-units, so buyProduct divides it by one million.
                if (isUpload == 0) {
                    buyProduct(price, purchaseBean.getProductId(), currencyCode);
                }
            }

            @Override
            public void failed(String msg) {
                // Failure reports the SKU, order id and current user id as a custom event. That
                // event goes through customEvent and is dropped if no activity exists.
                JSONObject failedObject = new JSONObject();
                failedObject.put("skuid", purchaseBean.getProductId());
                failedObject.put("orderid", purchaseBean.getOrderId());
                failedObject.put("userid", ApiManager.mUserId);
                customEvent("youloftpayuploadfail", failedObject.toJSONString());
            }
        });

    }

    public static void validateAndTrackInAppPurchase(Context context, String
            base64EncodedPublicKey,
                                                     String signature,
                                                     String purchaseData,
                                                     String price,
                                                     String currency,
                                                     HashMap<String, String> additionalParameters
    ) {

        // Hands validation and tracking entirely to AppsFlyer; nothing is stored locally and no
        // Unity message is sent.
        AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(context, base64EncodedPublicKey, signature, purchaseData, price, currency, additionalParameters);

        // The listener is registered after the validation call and only logs the outcome; nothing
        // is reported on success or failure.
        AppsFlyerLib.getInstance().registerValidatorListener(context, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                LogUtils.d(TAG, "Purchase validated successfully");
            }

            @Override
            public void onValidateInAppFailure(String error) {
                LogUtils.d(TAG, "onValidateInAppFailure called: " + error);
            }
        });

    }


    public static void buyProduct(String af_revenue, boolean isTest) {
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        // Test purchases return before anything is reported or recorded, so previous_eventid keeps
        // its earlier value.
        if (isTest) {
            LogUtils.d("测试购买 不上报");
            return;
        }
        Map eventValuesMap = new HashMap();
        //参数1 af_revenue
        eventValuesMap.put("af_revenue", af_revenue);
        //参数2 af_currency
        eventValuesMap.put("af_currency", "USD");
        // 参数3af_content_type
        eventValuesMap.put("af_content_type", "内购商品");
        eventValuesMap.putAll(getCommonParams());

        Map eventValuesObjectMap = new HashMap();
        //参数1 af_revenue
        eventValuesObjectMap.put("af_revenue", af_revenue);
        //参数2 af_currency
        eventValuesObjectMap.put("af_currency", "USD");
        // 参数3af_content_type
        eventValuesObjectMap.put("af_content_type", "内购商品");
        eventValuesObjectMap.putAll(getCommonParams());

        try {
            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "af_purchase", eventValuesObjectMap);
            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "af_purchase", eventValuesMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("buyProduct");
            LogUtils.i(TAG, "pay" + eventValuesObjectMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.i(TAG, "eventName:af_purchase  eventValues:" + eventValuesMap);
        logUm_plus_game_payEvent(af_revenue, "USD");
        fireBasePay(af_revenue, "USD");
    }

    /**
     * Unlike the other buyProduct overloads, the price is passed through as given and never
     * parsed, so any string is accepted and the content id is included.
     */
    public static void buyProduct(String m_contentId,
                                  String m_currency,
                                  String m_contentType,
                                  String m_purchasePrice) {
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        Map<String, Object> eventValuesMap = new HashMap();
        //参数1 af_revenue
        eventValuesMap.put("af_revenue", m_purchasePrice);
        //参数2 af_currency
        eventValuesMap.put("af_currency", m_currency);
        eventValuesMap.put("af_content_type", m_contentType);
        eventValuesMap.put("af_content_id", m_contentId);
        eventValuesMap.putAll(getCommonParams());

        Map eventValuesObjectMap = new HashMap();
        //参数1 af_revenue
        eventValuesObjectMap.put("af_revenue", m_purchasePrice);
        //参数2 af_currency
        eventValuesObjectMap.put("af_currency", m_currency);
        eventValuesObjectMap.put("af_content_type", m_contentType);
        eventValuesObjectMap.put("af_content_id", m_contentId);
        eventValuesObjectMap.putAll(getCommonParams());

        try {
            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "af_purchase", eventValuesObjectMap);
            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "af_purchase", eventValuesMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("buyProduct");
            LogUtils.i(TAG, "pay" + eventValuesObjectMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        logUm_plus_game_buyEvent(m_contentId, m_currency, m_contentType, m_purchasePrice);
        // Firebase and Facebook get a custom af_purchase event with the four fields as strings
        // rather than a typed purchase.
        fireBaseBuy(m_contentId, m_currency, m_contentType, m_purchasePrice);
    }

    public static void buyProduct(String m_contentId,
                                  String m_currency,
                                  String m_contentType,
                                  String m_purchasePrice, boolean isTest) {
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        // Test flag check comes after the activity check; both exit before any platform call.
        if (isTest) {
            LogUtils.d("测试购买 不上报");
            return;
        }
        Map<String, Object> eventValuesMap = new HashMap();
        //参数1 af_revenue
        eventValuesMap.put("af_revenue", m_purchasePrice);
        //参数2 af_currency
        eventValuesMap.put("af_currency", m_currency);
        eventValuesMap.put("af_content_type", m_contentType);
        eventValuesMap.put("af_content_id", m_contentId);
        eventValuesMap.putAll(getCommonParams());

        Map eventValuesObjectMap = new HashMap();
        //参数1 af_revenue
        eventValuesObjectMap.put("af_revenue", m_purchasePrice);
        //参数2 af_currency
        eventValuesObjectMap.put("af_currency", m_currency);
        eventValuesObjectMap.put("af_content_type", m_contentType);
        eventValuesObjectMap.put("af_content_id", m_contentId);
        eventValuesObjectMap.putAll(getCommonParams());

        try {
            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "af_purchase", eventValuesObjectMap);
            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "af_purchase", eventValuesMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("buyProduct");
            LogUtils.i(TAG, "pay" + eventValuesObjectMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        logUm_plus_game_buyEvent(m_contentId, m_currency, m_contentType, m_purchasePrice);
        fireBaseBuy(m_contentId, m_currency, m_contentType, m_purchasePrice);
    }

    /**
     * 虚拟币真实支付完成后，购买游戏道具的统计
     *
     * @param item   虚拟货币购买的道具，如“道具1”等
     * @param number 虚拟货币购买的道具数量
     * @param price  虚拟货币购买的道具单价
     */

    public static void use(String item, int number, double price) {
        // Reports item consumption under the use event name with the same field layout as buy.
        UMGameAgent.use(item, number, price);
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        Map<String, String> eventValuesMap = new HashMap();
        eventValuesMap.put("game_item", item);
        eventValuesMap.put("game_amount", String.valueOf(number));
        eventValuesMap.put("game_price", String.valueOf(price));
        eventValuesMap.putAll(getCommonParams());

        HashMap<String, Object> eventValuesObjectMap = new HashMap<>();
        //参数1
        eventValuesObjectMap.put("game_item", item);
        //参数2
        eventValuesObjectMap.put("game_amount", String.valueOf(number));
        //参数3
        eventValuesObjectMap.put("game_price", String.valueOf(price));
        eventValuesObjectMap.putAll(getCommonParams());

        try {
            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_use", eventValuesMap);
            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_use", eventValuesObjectMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("um_plus_game_use");
            LogUtils.i(TAG, "use" + eventValuesMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        logUm_plus_game_useEvent(item, number, price);
        // Firebase receives this under a custom event name rather than a standard Firebase
        // constant.
        fireBaseUse(item, number, price);
    }

    /**
     * 奖励虚拟币
     *
     * @param virtual_   奖励的游戏币数量，单位：虚拟币个数
     * @param fromWehich 标志渠道来源
     */
    public static void bonus(double virtual_, int fromWehich) {
        // Coin rewards: the Firebase call puts the source id in virtual_currency_name and the
        // amount in value.
        UMGameAgent.bonus(virtual_, fromWehich);
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        Map<String, String> eventValuesMap = new HashMap();
        //参数0
        eventValuesMap.put("game_source", String.valueOf(fromWehich));
        //参数1
        eventValuesMap.put("game_coin", String.valueOf(virtual_));
        eventValuesMap.putAll(getCommonParams());

        HashMap<String, Object> eventValuesObjectMap = new HashMap<>();
        //参数0
        eventValuesObjectMap.put("game_source", String.valueOf(fromWehich));
        //参数1
        eventValuesObjectMap.put("game_coin", String.valueOf(virtual_));
        eventValuesObjectMap.putAll(getCommonParams());
        try {
            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_bonus", eventValuesMap);
            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_bonus", eventValuesObjectMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("um_plus_game_bonus");
            LogUtils.i(TAG, "bonus" + eventValuesMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        logUm_plus_game_bonusEvent(virtual_, fromWehich);
        // Uses the Firebase earn-virtual-currency event shared with the item bonus overload below.
        setFireBaseEarnVirtualMoney(virtual_, fromWehich);
    }

    /**
     * 奖励游戏道具
     *
     * @param item       奖励的游戏道具，如“道具1”等
     * @param number     奖励游戏道具数量
     * @param virtual_   奖励道具的虚拟币单价
     * @param fromWehich 标志渠道来源
     */
    public static void bonus(String item, int number, double virtual_, int fromWehich) {
        // Item rewards: game_price carries virtual_, the per-item coin value, while game_source
        // carries fromWehich.
        UMGameAgent.bonus(item, number, virtual_, fromWehich);
        if (SolneVikSdk.mActivity == null) {
            return;
        }
        Map<String, String> eventValuesMap = new HashMap();
        eventValuesMap.put("game_item", item);
        //参数1
        eventValuesMap.put("game_amount", String.valueOf(number));
        //参数2
        eventValuesMap.put("game_price", String.valueOf(virtual_));
        //参数0
        eventValuesMap.put("game_source", String.valueOf(fromWehich));
        eventValuesMap.putAll(getCommonParams());

        HashMap<String, Object> eventValuesObjectMap = new HashMap<>();
        eventValuesObjectMap.put("game_item", item);
        //参数1
        eventValuesObjectMap.put("game_amount", String.valueOf(number));
        //参数2
        eventValuesObjectMap.put("game_price", String.valueOf(virtual_));
        //参数0
        eventValuesObjectMap.put("game_source", String.valueOf(fromWehich));
        eventValuesObjectMap.putAll(getCommonParams());
        try {
            //友盟
            MobclickAgent.onEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_bonus", eventValuesMap);
            AppsFlyerLib.getInstance().trackEvent(SolneVikSdk.mActivity.getApplicationContext(), "um_plus_game_bonus", eventValuesObjectMap);
            //保存本次事件的名称供下次事件登记
            savePreviousEventId("um_plus_game_bonus");
            LogUtils.i(TAG, "bonus" + eventValuesMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        logUm_plus_game_bonusEvent(item, number, virtual_, fromWehich);
        // Firebase gets the item fields under the same earn event as coin rewards, told apart only
        // by the item_name and quantity keys.
        setFireBaseEarnVirtualProduct(item, number, virtual_, fromWehich);
    }


    /**
     * 记录用户等级
     *
     * @param playerLevel
     */
    private static void setFireBasePlayerLevel(int playerLevel) {
        // The common bundle is merged before the null check, so the bundle is built even when
        // Firebase is not ready.
        Bundle eventValues = new Bundle();
        eventValues.putString("level", String.valueOf(playerLevel));
        eventValues.putAll(getCommonBundle());
        if (mFirebaseAnalytics == null) {
            LogUtils.e(TAG, "mFirebaseAnalytics不能为空");
            return;
        }
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, eventValues);
    }


    /**
     * 用户登录成功时调用
     *
     * @param loginMethod 参数是指登录方式，如Facebook、Gmail等
     * @param obj         用户登录时产生的唯一id
     */
    private static void onFireBasePlayerSignIn(String loginMethod, String obj) {
        // The login method and the user's unique id both go into the Firebase login event next to
        // the common fields.
        Bundle eventValues = new Bundle();
        eventValues.putString("method", loginMethod);
        eventValues.putString("userId", obj);
        eventValues.putAll(getCommonBundle());
        if (mFirebaseAnalytics == null) {
            LogUtils.e(TAG, "mFirebaseAnalytics不能为空");
            return;
        }
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, eventValues);
    }


    /**
     * 进入关卡
     *
     * @param level    关卡名称
     */
    private static void setFireBaseLevelStart(String level) {
        // The level name travels under level_name, while the other platforms receive it as
        // game_level.
        Bundle eventValues = new Bundle();
        eventValues.putString("level_name", level);
        eventValues.putAll(getCommonBundle());
        if (mFirebaseAnalytics == null) {
            LogUtils.e(TAG, "mFirebaseAnalytics不能为空");
            return;
        }
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, eventValues);
    }

    /**
     * 关卡成功或失败
     *
     * @param level    关卡名称
     * @param success  0表示失败，1表示成功
     */
    private static void setFireBaseLevelEnd(String level, int success) {

        // success is stored as an int: 1 for finishLevel and 0 for failLevel.
        Bundle eventValues = new Bundle();
        eventValues.putString("level_name", level);
        eventValues.putInt("success", success);
        eventValues.putAll(getCommonBundle());
        if (mFirebaseAnalytics == null) {
            LogUtils.e(TAG, "mFirebaseAnalytics不能为空");
            return;
        }
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, eventValues);
    }

    /**
     * 奖励虚拟币
     *
     * @param change       虚拟币数量
     * @param pointsSource 虚拟币来源
     */
    private static void setFireBaseEarnVirtualMoney(double change, int pointsSource) {
        // The integer source id is stored under the currency-name key, so Firebase sees a number
        // there, not a currency name.
        Bundle eventValues = new Bundle();
        eventValues.putInt("virtual_currency_name", pointsSource);
        eventValues.putDouble("value", change);
        eventValues.putAll(getCommonBundle());
        if (mFirebaseAnalytics == null) {
            LogUtils.e(TAG, "mFirebaseAnalytics不能为空");
            return;
        }
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, eventValues);
    }

    /**
     * Shares the earn-currency event with setFireBaseEarnVirtualMoney but sends item name,
     * quantity and cost instead of an amount.
     */
    private static void setFireBaseEarnVirtualProduct(String name, int count, double cost, int pointsSource) {
        Bundle eventValues = new Bundle();
        eventValues.putString("item_name", name);
        eventValues.putInt("quantity", count);
        eventValues.putDouble("price", cost);
        eventValues.putInt("virtual_currency_name", pointsSource);
        eventValues.putAll(getCommonBundle());
        if (mFirebaseAnalytics == null) {
            LogUtils.e(TAG, "mFirebaseAnalytics不能为空");
            return;
        }
        //用户通过虚拟币所兑换的物品
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, eventValues);
    }

    /**
     * 虚拟币购买商品
     */
    private static void fireBaseBuy(String name, int count, double cost) {
        // Logs spending of virtual currency for the buy method with item, quantity and unit price.
        Bundle eventValues = new Bundle();
        eventValues.putString("item_name", name);
        eventValues.putInt("quantity", count);
        eventValues.putDouble("price", cost);
        eventValues.putAll(getCommonBundle());
        if (mFirebaseAnalytics == null) {
            LogUtils.e(TAG, "mFirebaseAnalytics不能为空");
            return;
        }
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, eventValues);
    }

    /**
     * 电商购买
     */
    private static void fireBasePay(String value, String curency) {
        // The coupon, tax, shipping and transaction id fields are filled with empty strings;
        // currency and value come from the caller as strings.
        Bundle eventValues = new Bundle();
        eventValues.putString("coupon", "");
        eventValues.putString("currency", curency);
        eventValues.putString("value", value);
        eventValues.putString("tax", "");
        eventValues.putString("shipping", "");
        eventValues.putString("transaction_id", "");
        eventValues.putAll(getCommonBundle());
        if (mFirebaseAnalytics == null) {
            LogUtils.e(TAG, "mFirebaseAnalytics不能为空");
            return;
        }
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, eventValues);
    }

    private static void fireBaseBuy(                                String m_contentId,
                                                    String m_currency,
                                                    String m_contentType,
                                                    String m_purchasePrice) {

                                // Unlike the other helpers, the Firebase check happens before the
                                // bundle is built, so nothing is prepared when Firebase is
                                // missing.
                                if (mFirebaseAnalytics == null) {
                                    LogUtils.e(TAG, "mFirebaseAnalytics不能为空");
                                    return;
                                }
                                Bundle eventValues = new Bundle();
                                eventValues.putString("af_revenue", m_purchasePrice);
                                eventValues.putString("af_currency", m_currency);
                                eventValues.putString("af_content_type", m_contentType);
                                eventValues.putString("af_content_id", m_contentId);
                                eventValues.putAll(getCommonBundle());
                                mFirebaseAnalytics.logEvent("af_purchase", eventValues);
                            }



    /**
     * 虚拟币购买商品
     */
    private static void fireBaseUse(String name, int count, double cost) {
        // Same fields as fireBaseBuy, but logged under the custom use event name.
        Bundle eventValues = new Bundle();
        eventValues.putString("item_name", name);
        eventValues.putInt("quantity", count);
        eventValues.putDouble("price", cost);
        eventValues.putAll(getCommonBundle());
        if (mFirebaseAnalytics == null) {
            LogUtils.e(TAG, "mFirebaseAnalytics不能为空");
            return;
        }
        mFirebaseAnalytics.logEvent("SPEND_VIRTUAL_PROPS", eventValues);
    }

    /**
     * 自定义事件
     *
     * @param key
     * @param eventValuesMap
     */
    private static void fireBaseCustomEvent(String key, Map<String, String> eventValuesMap) {
        // Every map entry is copied as a string, so numeric values that came through the String
        // map arrive in Firebase as text.
        Bundle eventValues = new Bundle();
        for (Map.Entry<String, String> entry : eventValuesMap.entrySet()) {
            eventValues.putString(entry.getKey(), entry.getValue());
        }
        // Added after the map entries, so the common keys overwrite same-named entries copied from
        // the caller's map.
        eventValues.putAll(getCommonBundle());
        if (mFirebaseAnalytics == null) {
            LogUtils.e(TAG, "mFirebaseAnalytics不能为空");
            return;
        }
        mFirebaseAnalytics.logEvent(key, eventValues);
    }

    /**
     * 开始关卡
     *
     * @param levelName
     */
    private static void logUm_plus_game_startlevelEvent(String levelName) {
        // Facebook start-level event. It is skipped when Facebook was not initialized, and it keys
        // the level as game_level like Umeng.
        if (appEventsLogger == null) {
            return;
        }
        Bundle eventValues = new Bundle();
        eventValues.putString("game_level", levelName);
        eventValues.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_startlevel", eventValues);
    }

    /**
     * 通过关卡
     *
     * @param levelName
     */
    private static void logUm_plus_game_finishlevelEvent(String levelName) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle eventValues = new Bundle();
        eventValues.putString("game_level", levelName);
        eventValues.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_finishlevel", eventValues);
    }

    /**
     * 未通过关卡
     *
     * @param levelName
     */
    private static void logUm_plus_game_faillevelEvent(String levelName) {
        if (appEventsLogger == null) {
            return;
        }
        Bundle eventValues = new Bundle();
        eventValues.putString("game_level", levelName);
        eventValues.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_faillevel", eventValues);
    }

    /**
     * 真实购买道具统计
     *
     * @param item   虚拟货币购买的道具，如“道具1”等
     * @param number 虚拟货币购买的道具数量
     * @param price  虚拟货币购买的道具单价
     */
    private static void logUm_plus_game_payEvent(String item, int number, double price) {
        // Facebook counterpart of buy; amount and price keep their int and double types in the
        // bundle.
        if (appEventsLogger == null) {
            return;
        }
        Bundle eventValues = new Bundle();
        eventValues.putString("game_item", item);
        eventValues.putInt("game_amount", number);
        eventValues.putDouble("game_price", price);
        eventValues.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_pay", eventValues);
    }

    /**
     * 真实支付币数统计
     *
     * @param currency   真实支付使用的金额
     * @param fromWehich 标志渠道来源
     * @param virtual_   返回充值的游戏币数量，单位：虚拟币个数
     */
    private static void logUm_plus_game_payEvent(double currency, int fromWehich, double virtual_) {
        // Facebook counterpart of the cash pay overload; all three values keep their numeric
        // types.
        if (appEventsLogger == null) {
            return;
        }
        Bundle eventValues = new Bundle();
        eventValues.putDouble("game_cash", currency);
        eventValues.putInt("game_source", fromWehich);
        eventValues.putDouble("game_coin", virtual_);
        eventValues.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_pay", eventValues);
    }

    /**
     * 真实支付统计
     */
    private static void logUm_plus_game_payEvent(String m_purchasePrice, String m_currency) {
        if (appEventsLogger == null) {
            return;
        }
        // m_purchasePrice must be a plain decimal string such as "1.99"; anything else throws
        // NumberFormatException out of this helper and its caller.
        java.math.BigDecimal purchasePrice = new java.math.BigDecimal(m_purchasePrice);
        Bundle eventValues = new Bundle();
        eventValues.putAll(getCommonBundle());
        // Sent as a typed Facebook purchase rather than a named custom event, with only the common
        // fields as extra parameters.
        appEventsLogger.logPurchase(purchasePrice, Currency.getInstance(m_currency), eventValues);
    }

    private static void logUm_plus_game_buyEvent(String m_contentId,
                                                 String m_currency,
                                                 String m_contentType,
                                                 String m_purchasePrice) {
        // Facebook purchase record for the four-string buyProduct overloads; the price is stored
        // as text and never parsed, so it cannot throw.
        if (appEventsLogger == null) {
            return;
        }
        Bundle eventValues = new Bundle();
        eventValues.putString("af_revenue", m_purchasePrice);
        eventValues.putString("af_currency", m_currency);
        eventValues.putString("af_content_type", m_contentType);
        eventValues.putString("af_content_id", m_contentId);
        eventValues.putAll(getCommonBundle());
        appEventsLogger.logEvent("af_purchase", eventValues);
    }

    /**
     * 虚拟币真实支付完成后，购买游戏道具的统计
     */

    public static void logUm_plus_game_useEvent(String item, int amount, double price) {
        // Public, unlike its sibling Facebook helpers, but with the same behaviour: skipped until
        // Facebook is initialized.
        if (appEventsLogger == null) {
            return;
        }
        Bundle eventValues = new Bundle();
        eventValues.putString("game_item", item);
        eventValues.putInt("game_amount", amount);
        eventValues.putDouble("game_price", price);
        eventValues.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_use", eventValues);
    }

    /**
     * 奖励虚拟币
     *
     * @param virtual_   奖励的游戏币数量，单位：虚拟币个数
     * @param fromWehich 标志渠道来源
     */
    private static void logUm_plus_game_bonusEvent(double virtual_, int fromWehich) {
        // Facebook coin-bonus event; the coin amount stays a double and the source an int.
        if (appEventsLogger == null) {
            return;
        }
        Bundle eventValues = new Bundle();
        eventValues.putDouble("game_coin", virtual_);
        eventValues.putInt("game_source", fromWehich);
        eventValues.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_bonus", eventValues);
    }

    /**
     * 奖励游戏道具
     *
     * @param item       奖励的游戏道具，如“道具1”等
     * @param number     奖励游戏道具数量
     * @param virtual_   奖励道具的虚拟币单价
     * @param fromWehich 标志渠道来源
     */
    private static void logUm_plus_game_bonusEvent(String item, int number, double virtual_, int fromWehich) {
        // Facebook item-bonus event with item, count, coin price and source id.
        if (appEventsLogger == null) {
            return;
        }
        Bundle eventValues = new Bundle();
        eventValues.putString("game_item", item);
        eventValues.putInt("game_amount", number);
        eventValues.putDouble("game_price", virtual_);
        eventValues.putInt("game_source", fromWehich);
        eventValues.putAll(getCommonBundle());
        appEventsLogger.logEvent("um_plus_game_bonus", eventValues);
    }


    /**
     * 自定义事件
     *
     * @param eventKey
     * @param eventValuesMap
     */
    private static void faceBookCustomEvent(String eventKey, Map<String, String> eventValuesMap) {
        // The bundle is built before the null check, so an uninitialized Facebook logger still
        // costs the copy and only then logs an error.
        Bundle eventValues = new Bundle();
        for (Map.Entry<String, String> entry : eventValuesMap.entrySet()) {
            eventValues.putString(entry.getKey(), entry.getValue());
        }
        eventValues.putAll(getCommonBundle());
        if (appEventsLogger == null) {
            LogUtils.e(TAG, "appEventsLogger不能为空");
            return;
        }
        appEventsLogger.logEvent(eventKey, eventValues);
    }


    /**
     * 存储输出事件id,记录当前事件，下次的时候使用。
     *
     * @param eventName
     */
    private static void savePreviousEventId(String eventName) {
        // Overwrites a single stored value, so only the most recent event name is kept and each
        // call replaces the last.
        SPUtils.getInstance().put("previous_eventid", eventName);
    }

    /**
     * 获取前置事件Id
     *
     * @return
     */
    private static String getPreviousEventId() {
        // Read while an event's parameters are built, before that event saves its own name, so it
        // yields the previous event's name.
        return SPUtils.getInstance().getString("previous_eventid");
    }

    /**
     * Shared parameters for the String and Object maps. The next event's map holds
     * previous_eventid, channel, platform, SDK version, clientuserid and both version fields.
     */
    private static Map<String, String> getCommonParams() {
        Map<String, String> dataMap = new HashMap<>();
        // After customEvent("a") and then customEvent("b"), this puts "a" into b's parameters,
        // since b's name is saved only after sending.
        dataMap.put("previous_eventid", getPreviousEventId());
        //客户的渠道信息
        dataMap.put("channel", SPUtils.getInstance().getString("CHANNEL"));
        //平台
        dataMap.put("platform", "Android");
        //SDK 版本信息
        dataMap.put("pottingMobSDKVersion", "1.7.1");
        // The logged-in user id wins; with none, the AppsFlyer device UID read through
        // ApiManager's context is used instead.
        String clientuserid = ApiManager.mUserId;
        if (TextUtils.isEmpty(clientuserid)) {
            //没有用户id时使用AppsFlyer的设备id
            clientuserid = AppsFlyerLib.getInstance().getAppsFlyerUID(ApiManager.getContext());
        }
        dataMap.put("clientuserid", clientuserid);
        dataMap.put("versionName", SPUtils.getInstance().getString("version_name", ""));
        dataMap.put("versionCode", SPUtils.getInstance().getString("version_code", ""));
        LogUtils.d("PreviousEventID", getPreviousEventId());
        return dataMap;
    }

    /**
     * Bundle form of getCommonParams for Firebase and Facebook; it has no clientuserid, so those
     * platforms get a user id only when it arrives through a caller's map.
     */
    private static Bundle getCommonBundle() {
        Bundle dataMap = new Bundle();
        dataMap.putString("previous_eventid", getPreviousEventId());
        //客户的渠道信息
        dataMap.putString("channel", SPUtils.getInstance().getString("CHANNEL"));
        //平台
        dataMap.putString("platform", "Android");
        //SDK 版本信息
        dataMap.putString("pottingMobSDKVersion", "1.7.1");
        dataMap.putString("versionName", SPUtils.getInstance().getString("version_name", ""));
        dataMap.putString("versionCode", SPUtils.getInstance().getString("version_code", ""));
        return dataMap;
    }

    /**
     * Returns an empty string rather than null when Umeng has no id yet, so callers can
     * concatenate or compare the result without a null check.
     */
    public static String getUmengDeviceID(Context context) {
        String umidString = UMConfigure.getUMIDString(context);
        if (TextUtils.isEmpty(umidString)) {
            return "";
        }
        return umidString;
    }
}
