/*
 * Static client that signs requests to a game backend and reports each result either to Unity or
 * to a NetCallBack. init stores the game id and secret, chooses the URL root, configures Kalle
 * globally, reloads the saved user id and token from SPUtils, and schedules a retry of any
 * purchase saved locally. Most request methods follow one path: check initialization and, where
 * needed, the session; put the fields in a fastjson object; add nonce, timestamp, gameid and sign
 * through getParamsList and getParamsJsonObject; and POST the result as a UTF-8 JSON body. Most
 * replies are then decrypted from their data field with a key cut from the secret, or from the
 * token and secret, wrapped as code 200 plus data, and passed to UnityPlayerBridge.sendMsg. The
 * login methods also replace the shared user id and token and persist them, so all later session
 * calls use the new values.
 */
package com.solnevik.api;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.kalle.JsonBody;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.KalleConfig;
import com.yanzhenjie.kalle.connect.BroadcastNetwork;
import com.yanzhenjie.kalle.connect.http.LoggerInterceptor;
import com.yanzhenjie.kalle.cookie.DBCookieStore;
import com.yanzhenjie.kalle.simple.SimpleCallback;
import com.yanzhenjie.kalle.simple.SimpleResponse;
import com.yanzhenjie.kalle.simple.cache.DiskCacheStore;
import com.solnevik.api.config.AppConfig;
import com.solnevik.api.config.JsonConverter;
import com.solnevik.api.config.PurchaseBean;
import com.solnevik.api.config.PurchaseObj;
import com.solnevik.api.config.UrlConfig;
import com.solnevik.callbcak.NetCallBack;
import com.solnevik.core.UnityPlayerBridge;
import com.solnevik.core.utils.LogUtils;
import com.solnevik.core.utils.MD5Util;
import com.solnevik.core.utils.PackageUtils;
import com.solnevik.core.utils.PhoneUtils;
import com.solnevik.core.utils.SPUtils;
import com.solnevik.statistics.StatisticsManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Holds only static members, so the game id, secret, user id, token and activity are shared by the
 * whole process, and a second init overwrites them and reconfigures Kalle. Response callbacks read
 * mToken and mGameSecret when the reply arrives, not when the request was built. A login or
 * re-init that happens while a request is in flight therefore changes the key used to decrypt that
 * request's reply.
 */
public class ApiManager {

    /**
     * Target object for every Unity message this class sends, except the purchase retry in
     * ReUpPurchaseData, which names its own target. The second sendMsg argument names the Unity
     * method, for example LoginStatus, UserLogin or ConfigSync, and the third carries the JSON
     * text or the failure string.
     */
    public static final String UNITY_OBJECT = "PottingMobileServices";
    private static final String TAG = "ApiManager";

    /**
     * Public game id set by init. It joins every signature computed here and is written into each
     * signed body as gameid by getParamsJsonObject. An empty value makes most request methods
     * throw NullPointerException before any network work starts.
     */
    public static String mGameId;
    /**
     * The secret is added to each signature input but is never put into a request field. Its first
     * eight characters, or its first four placed after the token's first four, form the key passed
     * to MD5Util.decrypt. The secret therefore needs at least eight characters, or substring
     * throws inside the response callbacks.
     */
    private static String mGameSecret;

    /**
     * Logged-in user id. init restores it from the SPUtils key USER_ID, and the userid field of a
     * login reply replaces it. Session methods treat an empty or null value as logged out.
     * feedbackSubmit and the callback form of googleValidate use it as the client id when it is
     * set.
     */
    public static String mUserId;
    /**
     * Session token, restored from the SPUtils key TOKEN and replaced by the tokenid field on
     * login. Besides being sent and signed, its first four characters start the decryption key for
     * session replies, so it needs at least four characters there.
     */
    private static String mToken;

    /**
     * Activity passed to init. The package name, version code and country code read from it feed
     * googleValidate and feedbackSubmit, and the AppsFlyer UID lookup also uses it. Kalle is
     * configured from its Application, not from the activity itself.
     */
    private static Activity mActivity;

    /**
     * Sets up the client with a server root given by the caller. Kalle is configured first, then
     * the credentials and activity are stored, the saved session is reloaded, and the purchase
     * retry is scheduled last. The retry's delayed task later reads mActivity, mGameId and
     * mGameSecret.
     */
    public static void init(Activity context, String gameId, String gameSecret, String urlRoot) {
        // A missing argument throws here, before the URL root, the Kalle config or any field
        // changes, so a failed call leaves an earlier setup intact.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameSecret) || context == null)
            throw new NullPointerException("初始化参数有空");
        // An empty or null urlRoot leaves UrlConfig.URL_ROOT at whatever value it currently holds,
        // including a root set by an earlier init.
        if (!TextUtils.isEmpty(urlRoot)) UrlConfig.URL_ROOT = urlRoot;
        // Kalle is built from the Application context, and its cookie database, disk cache and
        // network monitor all receive that context.
        kalle(context.getApplication());
        mGameId = gameId;
        mGameSecret = gameSecret;
        mActivity = context;
        // Reloads the session saved by an earlier login, so session methods work after a restart
        // without a new login. If nothing was saved, the values stay empty or null, and session
        // calls then report LoginStatus 0 or fail with a login message.
        mUserId = SPUtils.getInstance().getString("USER_ID");
        mToken = SPUtils.getInstance().getString("TOKEN");
        // Schedules the delayed retry of a purchase saved under PurchaseObj. It creates a Handler
        // without arguments, so init must run on a thread that has a Looper, or the Handler
        // constructor throws.
        ReUpPurchaseData();
    }

    /**
     * Same setup as the urlRoot overload, but it chooses one of two fixed roots by isTest. Both
     * branches assign URL_ROOT, so any root set earlier is replaced.
     */
    public static void init(Activity context, String gameId, String gameSecret, boolean isTest) {
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameSecret) || context == null)
            throw new NullPointerException("初始化参数有空");
        /**
         * 设置测试模式链接
         */
        if (isTest)
            UrlConfig.URL_ROOT = "https://test-api.example";
        else
            UrlConfig.URL_ROOT = "https://api.example";
        // From here on the steps match the other init exactly: configure Kalle, store the
        // credentials and activity, restore the session, then schedule the purchase retry.
        kalle(context.getApplication());
        mGameId = gameId;
        mGameSecret = gameSecret;
        mActivity = context;
        mUserId = SPUtils.getInstance().getString("USER_ID");
        mToken = SPUtils.getInstance().getString("TOKEN");
        ReUpPurchaseData();
    }

    /**
     * Re-submits a purchase saved locally under PurchaseObj, five seconds after the call, on the
     * Looper of the calling thread. A successful validation clears the saved record, sends the
     * order state to Unity and, when the server reports uploadstate 0, records the sale in
     * StatisticsManager. A failed validation keeps the record, so the next init tries the same
     * purchase again, and logs a custom statistics event.
     */
    public static void ReUpPurchaseData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The saved record is read when the task runs, not when it is scheduled, so a
                // record saved during the five-second wait is also picked up.
                String purchaseString = SPUtils.getInstance().getString("PurchaseObj");
                LogUtils.e("purchaseString", purchaseString);
                PurchaseObj purchaseObj = JSON.parseObject(purchaseString, PurchaseObj.class);
                // A null record, or a record without its purchase bean, ends the task without
                // sending a request.
                if (purchaseObj != null && purchaseObj.getPurchaseBean() != null) {
                    PurchaseBean purchaseBean = purchaseObj.getPurchaseBean();
                    // Price and currency are copied into effectively final locals so that the
                    // anonymous callback can still use them after the request completes.
                    long price = purchaseObj.getPrice();
                    String currency = purchaseObj.getCurrency();
                    // Uses the callback overload of googleValidate. That overload posts to the
                    // user validation endpoint and returns the decrypted data string itself rather
                    // than a code 200 wrapper.
                    googleValidate(purchaseBean.getPurchaseToken(), purchaseBean.getOrderId(), purchaseBean.getProductId(), purchaseObj.getType(), purchaseObj.getActId(), new NetCallBack() {
                        @Override
                        public void success(String data) {
                            // The record is cleared only on success. If the callback fails or
                            // never runs, the same purchase is sent again at the next init, so
                            // delivery is at least once.
                            SPUtils.getInstance().put("PurchaseObj", "");

                            // A record with no currency is reported as USD. For example, price 499
                            // with an empty currency goes to buyProduct as 499 in USD.
                            String currencyCode = currency;
                            if (TextUtils.isEmpty(currencyCode)) {
                                currencyCode = "USD";
                            }
                            JSONObject jsonObject = JSONObject.parseObject(data);
                            // uploadstate and orderstate come from the decrypted data that
                            // googleValidate returned. Only an uploadstate of 0 leads to the
                            // buyProduct call below.
                            Integer uploadstate = jsonObject.getInteger("uploadstate");
                            // Passes the purchase bean through fastjson to get an editable JSON
                            // copy of its fields, then adds orderstate. Unity thus receives the
                            // purchase details and the server's order state in one message.
                            JSONObject dataObj = JSONObject.parseObject(JSONObject.toJSON(purchaseBean).toString());
                            dataObj.put("orderstate", jsonObject.getInteger("orderstate"));
                            // Sent to the PottingMobile object's Validate method, not to
                            // UNITY_OBJECT like the rest of this class.
                            UnityPlayerBridge.sendMsg("PottingMobile", "Validate", dataObj.toJSONString());
                            if (uploadstate == 0) {
                                StatisticsManager.buyProduct(price, purchaseBean.getProductId(), currencyCode);
                            }
                        }

                        @Override
                        public void failed(String error) {
                            // On failure the server's error text is not forwarded. Only the sku
                            // id, the order id and the current user id are reported, as the
                            // youloftpayuploadfail statistics event, and the saved record stays in
                            // place for the next retry.
                            JSONObject object = new JSONObject();
                            object.put("skuid", purchaseBean.getProductId());
                            object.put("orderid", purchaseBean.getOrderId());
                            object.put("userid", mUserId);
                            StatisticsManager.customEvent("youloftpayuploadfail", object.toJSONString());
                        }
                    });
                }
            }
        }, 5000);

    }


    /**
     * Returns the activity stored by init, and throws NullPointerException if init has not stored
     * one.
     */
    public static Activity getContext() {
        if (mActivity == null)
            throw new NullPointerException("初始化activity为空");
        return mActivity;
    }

    /**
     * Builds the single global Kalle configuration used by every request in this class. It sets
     * cookies persisted in a database, a disk cache under AppConfig's cache path, network state
     * from BroadcastNetwork, request logging tagged GameApi, and a JsonConverter for replies.
     */
    private static void kalle(Application application) {
        KalleConfig.Builder builder = KalleConfig.newBuilder();
        // 持久化Cookie。
        builder.cookieStore(DBCookieStore.newBuilder(application)
                .build());
        builder.cacheStore(DiskCacheStore.newBuilder(AppConfig.get(application).PATH_APP_CACHE)
                .build());
        builder.network(new BroadcastNetwork(application));
        // 请求日志拦截器
        builder.addInterceptor(new LoggerInterceptor("GameApi", false));
        // The converter is given the Application, the same context used for the cookie store and
        // the network monitor.
        builder.converter(new JsonConverter(application));

        //DeviceID
        if (ActivityCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(PhoneUtils.getIMEI()))
            builder.addHeader("imei", PhoneUtils.getIMEI());
        //AppVersion
        builder.addHeader("av", PackageUtils.getVersionName(application));
        //OsVersion
        builder.addHeader("ov", Build.VERSION.RELEASE);

        // Installs the configuration globally. The imei, av and ov headers are fixed at this
        // point, so a phone-state permission granted after init adds no imei header until init
        // runs again. imei is added only when READ_PHONE_STATE is granted and PhoneUtils returns a
        // non-empty value.
        Kalle.setConfig(builder.build());
    }

    /**
     * 获取充值订单信息
     *
     * @param channel 对应渠道号
     * @param goodsid 商品 id
     */
    public static void channelPayOrder(int channel, String goodsid) {
        // Missing game credentials throw NullPointerException here rather than being reported to
        // Unity; most request methods below share this behavior.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        // Without a saved session, Unity is told LoginStatus 0 and no request is sent. The other
        // Unity-reporting session methods behave the same way.
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }

        // Signs channel and goodsid together with the user id and token. getParamsList sorts its
        // inputs, so the order given here does not change the sign: channel 3 with goodsid sku1
        // signs the same as the reverse order.
        List<String> stringList = getParamsList(true, String.valueOf(channel), goodsid);

        /** 构建提交数据 */
        JSONObject data = new JSONObject();
        // channel goes into the body as a number while its decimal string is what was signed.
        // getParamsJsonObject then adds nonce, timestamp, gameid and sign to this same object and
        // returns it.
        data.put("channel", channel);
        data.put("goodsid", goodsid);
        data.put("userid", mUserId);
        data.put("token", mToken);
        JSONObject paramsJsonObject = getParamsJsonObject(data, stringList);

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        // The finished JSON text is sent as a UTF-8 JSON body; every POST method with a body in
        // this class builds it the same way.
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        // perform runs asynchronously, so the method returns before the server answers, and the
        // result reaches Unity only through the callback below.
        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ChannelpayOrder)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            // The key is the first four characters of the token followed by the
                            // first four of the secret. For example, token ab12cd34 and secret
                            // k9x2mq77 give ab12k9x2. Both values are read when the reply arrives.
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            // The encrypted payload is the string field data of the reply. Only
                            // that field is decrypted, and its plain text is then parsed as a JSON
                            // object.
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            // Success is reported as code 200 plus the decrypted object, while the
                            // failure branch passes Kalle's failed string as it is, without that
                            // wrapper.
                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());

                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayOrder", success.toString());
                        } else {
                            // The failure text goes to the same Unity method as the success
                            // message, so both outcomes arrive under ChannelpayOrder.
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayOrder", response.failed());
                            LogUtils.d(response.failed());
                        }
                    }
                });
    }

    /**
     * Callback form of channelPayOrder. Signing, body and decryption are the same, but the result
     * and the logged-out case go to netCallBack instead of Unity. netCallBack may be null, in
     * which case the result only reaches the debug log.
     */
    public static void channelPayOrder(int channel, String goodsid, NetCallBack netCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null)
                netCallBack.failed("请先登录");
            return;
        }

        List<String> stringList = getParamsList(true, String.valueOf(channel), goodsid);

        /** 构建提交数据 */
        JSONObject data = new JSONObject();
        data.put("channel", channel);
        data.put("goodsid", goodsid);
        data.put("userid", mUserId);
        data.put("token", mToken);
        JSONObject paramsJsonObject = getParamsJsonObject(data, stringList);

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ChannelpayOrder)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            // The callback receives the JSON text of the code 200 wrapper holding
                            // the decrypted order data.
                            if (netCallBack != null)
                                netCallBack.success(success.toJSONString());
                        } else {
                            if (netCallBack != null)
                                netCallBack.failed(response.failed());
                            LogUtils.d(response.failed());
                        }
                    }
                });
    }


    /**
     * Asks for the app version of a channel without a session, so the signature excludes the user
     * id and token. The reply is not decrypted; org.json parses it only to confirm it is JSON, and
     * then the whole reply is forwarded.
     */
    public static void channelPayGetAppVersion(String channelId) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        List<String> stringList = getParamsList(false, String.valueOf(channelId));

        /** 构建提交数据 */
        JSONObject data = new JSONObject();
        data.put("channel", channelId);
        JSONObject paramsJsonObject = getParamsJsonObject(data, stringList);

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ChannelpayGetAppVersion)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            try {
                                // The successful body is parsed and re-serialized by org.json, so
                                // Unity receives org.json's formatting of the full reply, not just
                                // a data field.
                                org.json.JSONObject jsonObject = new org.json.JSONObject(response.succeed());
                                LogUtils.d(jsonObject.toString());
                                UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayGetAppVersion", jsonObject.toString());
                            } catch (JSONException e) {
                                // A successful reply that is not valid JSON is reported to Unity
                                // as a fixed error text instead of the body.
                                UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayGetAppVersion", "Json解析异常");
                                e.printStackTrace();
                            }
                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayGetAppVersion", response.failed());
                        }
                    }
                });
    }

    /**
     * Callback form that takes the channel as an int. A parse failure still calls success, with
     * the raw body. An HTTP failure is reported both to the callback and to Unity under
     * ChannelpayGetAppVersion.
     */
    public static void channelPayGetAppVersion(int channelId, NetCallBack netCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("channel", channelId);
        // The int channel is signed as its decimal string, so channel 7 is signed as 7, the same
        // input the String overload signs for 7.
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(false, String.valueOf(channelId)));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ChannelpayGetAppVersion)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            try {
                                org.json.JSONObject jsonObject = new org.json.JSONObject(response.succeed());
                                LogUtils.d(jsonObject.toString());
                                if (netCallBack != null)
                                    netCallBack.success(jsonObject.toString());
                            } catch (JSONException e) {
                                if (netCallBack != null)
                                    netCallBack.success(response.succeed());
                                e.printStackTrace();
                            }
                        } else {
                            LogUtils.d(response.failed());
                            if (netCallBack != null)
                                netCallBack.failed(response.failed());
                            // This overload also sends the failure to Unity, in addition to
                            // calling netCallBack.
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ChannelpayGetAppVersion", response.failed());
                        }
                    }
                });
    }

    /**
     * 获取全局远程配置参数
     *
     * @param appVer  应用版本
     * @param lastVer 上一次获取到的配置版本
     */
    public static void configSync(String appVer, int lastVer) {
        // Fetches the remote configuration for an app version, passing the last configuration
        // version the caller holds. No session is needed, and the reply is decrypted with the
        // first eight characters of the secret alone.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("appVer", appVer);
        data.put("lastVer", lastVer);
        // Signs appVer and the decimal string of lastVer without a user id or token. A null appVer
        // would make the sort inside getParamsList throw NullPointerException.
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(false, appVer, String.valueOf(lastVer)));



        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ConfigSync)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            /** 获取返回数据解密 */
                            String configKey = mGameSecret.substring(0, 8);
                            try {
                                // org.json parses the outer reply. A body that is not JSON, or
                                // that lacks data, falls to the catch below, and Unity then
                                // receives a fixed error text.
                                org.json.JSONObject jsonObject = new org.json.JSONObject(response.succeed());
                                String data = jsonObject.getString("data");
                                // Key example: a secret of k9x2mq77ab gives the key k9x2mq77, the
                                // same key every secret-only reply in this class uses.
                                String decrypt = MD5Util.decrypt(configKey, data);

                                JSONObject success = new JSONObject();
                                success.put("code", "200");
                                success.put("data", JSONObject.parseObject(decrypt));
                                LogUtils.d(success.toString());
                                UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ConfigSync", success.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The error text replaces the reply entirely; the raw body is only
                                // in the stack trace context, not in the message.
                                UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ConfigSync", "Json解析异常");

                            }
                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "ConfigSync", response.failed());
                        }
                    }
                });
    }

    /**
     * Callback form of configSync. Success passes the code 200 wrapper; a parse failure calls
     * failed with an error text followed by the raw body, so the caller can inspect what arrived.
     */
    public static void configSync(String appVer, int lastVer, NetCallBack netCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("appVer", appVer);
        data.put("lastVer", lastVer);
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(false, appVer, String.valueOf(lastVer)));


        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.ConfigSync)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {

                            /** 获取返回数据解密 */
                            String key = mGameSecret.substring(0, 8);

                            try {

                                org.json.JSONObject jsonObject = new org.json.JSONObject(response.succeed());
                                String data = jsonObject.getString("data");
                                String decrypt = MD5Util.decrypt(key, data);
                                JSONObject success = new JSONObject();
                                success.put("code", "200");
                                success.put("data", JSONObject.parseObject(decrypt));
                                LogUtils.d(success.toString());
                                if (netCallBack != null)
                                    netCallBack.success(success.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unlike the Unity form, the failure message here carries the raw
                                // successful body appended to the fixed text.
                                if (netCallBack != null)
                                    netCallBack.failed("Json解析异常：" + response.succeed());

                            }
                        } else {
                            LogUtils.d(response.failed());
                            if (netCallBack != null)
                                netCallBack.failed(response.failed());
                        }
                    }
                });
    }

    /**
     * 消耗兑换码
     *
     * @param redeemCode 兑换码
     */
    public static void dedeemConsume(String redeemCode) {
        // Spends a redeem code without a session or a channel. The decrypted reply goes to Unity
        // as DedeemConsume. redeemConsume further down posts to a different endpoint and also
        // signs a channel.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("redeemcode", redeemCode);
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(false, redeemCode));


        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.DedeemConsume)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {

                            // This reply is decrypted with the secret's first eight characters
                            // alone, so it needs no token and works before any login.
                            String key = mGameSecret.substring(0, 8);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);
                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "DedeemConsume", success.toString());


                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "DedeemConsume", response.failed());
                        }
                    }
                });

    }

    /**
     * Callback form of dedeemConsume, with the same request, key and decryption; the wrapper goes
     * to netCallBack as JSON text.
     */
    public static void dedeemConsume(String redeemCode, NetCallBack netCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("redeemcode", redeemCode);
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(false, redeemCode));


        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.DedeemConsume)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {

                            String key = mGameSecret.substring(0, 8);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);
                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            if (netCallBack != null)
                                netCallBack.success(success.toJSONString());

                        } else {
                            LogUtils.d(response.failed());
                            if (netCallBack != null)
                                netCallBack.failed(response.failed());

                        }
                    }
                });

    }

    /**
     * 用户登录，返回用户的 id 和 token 并保存到本地
     *
     * @param markId 设备 ID
     * @param type   平台代码
     * @param name   用户名
     * @param icon   头像
     */
    public static void userLogin(String markId, int type, String name, String icon) {
        // Logs in with a device mark id, a platform type, a name and an icon. It needs only the
        // game credentials. On success it replaces the shared user id and token and persists them,
        // so every later session method uses the new session. The reply data is plain JSON, not
        // encrypted.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");


        // All four values are signed. A null name or icon would make the sort in getParamsList
        // throw NullPointerException, so empty strings are needed in place of null.
        List<String> stringList = getParamsList(false, String.valueOf(type), markId, name, icon);

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("markid", markId);
        data.put("type", type);
        data.put("name", name);
        data.put("icon", icon);
        JSONObject paramsJsonObject = getParamsJsonObject(data, stringList);


        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserLogin)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {

                        if (response.isSucceed()) {
                            // data holds a JSON string that is parsed a second time; its userid
                            // and tokenid become the new session.
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            JSONObject dataObj = JSONObject.parseObject(data);
                            mUserId = dataObj.getString("userid");
                            mToken = dataObj.getString("tokenid");
                            // Saving under USER_ID and TOKEN is what init reads back, so the
                            // session survives a restart.
                            SPUtils.getInstance().put("USER_ID", mUserId);
                            SPUtils.getInstance().put("TOKEN", mToken);
                            JSONObject object = new JSONObject();
                            object.put("code", "200");
                            object.put("data", dataObj);
                            // Unity receives the whole data object, including userid and tokenid,
                            // under UserLogin.
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserLogin", object.toString());
                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserLogin", response.failed());
                        }
                    }
                });
    }

    /**
     * Variant of userLogin that computes the same sort-and-hash signature inline and sends the
     * fields as Kalle request params instead of a JSON body. It handles the reply exactly like
     * userLogin, saving the session too.
     */
    public static void userLoginTest(String markId, int type, String name, String icon) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        // The timestamp is seconds since the epoch, and the nonce comes from a second clock read
        // in milliseconds. With a reading of 5000123 ms for both, the timestamp is 5000 and the
        // nonce is 5000123.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String nonce = String.valueOf(System.currentTimeMillis());

        List<String> stringList = new ArrayList<>();
        stringList.add(markId);
        stringList.add(String.valueOf(type));
        stringList.add(name);
        stringList.add(icon);
        stringList.add(nonce);
        stringList.add(String.valueOf(timestamp));
        stringList.add(mGameId);
        stringList.add(mGameSecret);

        // Sorting the values as strings before joining makes the sign independent of field order.
        // The secret is included in the input but never transmitted.
        Collections.sort(stringList); //排序
        String sorted = MD5Util.listToString(stringList, '&');
        String sign = MD5Util.getMD5String(sorted);

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("markid", markId);
        data.put("type", type);
        data.put("name", name);
        data.put("icon", icon);
        data.put("nonce", nonce);
        data.put("timestamp", timestamp);
        data.put("gameid", mGameId);
        data.put("sign", sign);

        /** Body */
        String jsonString = data.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);
        // Every field goes out as a request param, with the sign, nonce and timestamp computed
        // above.
        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserLogin)
                .param("markid", markId)
                .param("type", type)
                .param("name", name)
                .param("icon", icon)
                .param("nonce", nonce)
                .param("timestamp", timestamp)
                .param("gameid", mGameId)
                .param("sign", sign)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {

                        if (response.isSucceed()) {
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            JSONObject dataObj = JSONObject.parseObject(data);
                            // Same session update as userLogin: the reply's userid and tokenid
                            // replace the shared values and are saved.
                            mUserId = dataObj.getString("userid");
                            mToken = dataObj.getString("tokenid");
                            SPUtils.getInstance().put("USER_ID", mUserId);
                            SPUtils.getInstance().put("TOKEN", mToken);
                            JSONObject object = new JSONObject();
                            object.put("code", "200");
                            object.put("data", dataObj);
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserLogin", object.toString());
                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserLogin", response.failed());
                        }
                    }
                });
    }


    /**
     * Callback form of userLogin. It also rejects an empty mark id locally and checks for an empty
     * reply body before parsing it.
     */
    public static void userLogin(String markId, int type, String nickname, String icon, NetCallBack netCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        // An empty mark id fails without sending a request; name and icon are not checked here.
        if (TextUtils.isEmpty(markId)) {
            if (netCallBack != null)
                netCallBack.failed("设备ID不能为空");
            LogUtils.e("设备ID不能为空");
            return;
        }
        List<String> stringList = getParamsList(false, String.valueOf(type), markId, nickname, icon);

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("markid", markId);
        data.put("type", type);
        data.put("name", nickname);
        data.put("icon", icon);
        JSONObject paramsJsonObject = getParamsJsonObject(data, stringList);

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserLogin)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {

                        if (response.isSucceed()) {
                            // An empty success body is reported through failed rather than parsed.
                            if (response.succeed().isEmpty()) {
                                LogUtils.e("服务器返回的数据为空");
                                if (netCallBack != null)
                                    netCallBack.failed("服务器返回的数据为空");
                                return;
                            }
                            JSONObject responseJson = JSONObject.parseObject(response.succeed());
                            String data;
                            // Any exception while reading data is turned into the same failure as
                            // an empty body.
                            try {
                                data = responseJson.getString("data");
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.e("服务器返回的数据为空");
                                if (netCallBack != null)
                                    netCallBack.failed("服务器返回的数据为空");
                                return;
                            }

                            // The new session replaces the shared one and is saved before the
                            // callback runs, so a session call made inside success already uses
                            // it.
                            JSONObject dataObj = JSONObject.parseObject(data);
                            mUserId = dataObj.getString("userid");
                            mToken = dataObj.getString("tokenid");
                            SPUtils.getInstance().put("USER_ID", mUserId);
                            SPUtils.getInstance().put("TOKEN", mToken);
                            JSONObject object = new JSONObject();
                            object.put("code", "200");
                            object.put("data", dataObj);
                            if (netCallBack != null)
                                netCallBack.success(object.toString());
                        } else {
                            LogUtils.d(response.failed());
                            if (netCallBack != null)
                                netCallBack.failed(response.failed());
                        }
                    }
                });
    }

    /**
     * 同步用户存档
     *
     * @param archive        存档字符串
     * @param archiveVersion 存档版本号
     */
    public static void userSync(String archive, int archiveVersion) {
        // Uploads a save archive and its version for the logged-in user. The reply is decrypted
        // with the token-and-secret key and sent to Unity as UserSync.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("archive", archive);
        data.put("archiveVersion", archiveVersion);
        data.put("userid", mUserId);
        data.put("token", mToken);

        // The whole archive string is part of the signature input, and archiveVersion is signed as
        // a decimal string, for example 12 becomes 12.
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true, archive, String.valueOf(archiveVersion)));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserSync)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            // Key example: token ab12cd34 and secret k9x2mq77 give ab12k9x2, read
                            // at reply time.
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserSync", success.toString());

                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserSync", response.failed());
                        }
                    }
                });
    }

    /**
     * Callback form of userSync; a logged-out state calls failed instead of sending LoginStatus 0.
     */
    public static void userSync(String archive, int archiveVersion, NetCallBack netCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null)
                netCallBack.failed("请先登录");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("archive", archive);
        data.put("archiveVersion", archiveVersion);
        data.put("userid", mUserId);
        data.put("token", mToken);

        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true, archive, String.valueOf(archiveVersion)));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserSync)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            if (netCallBack != null)
                                netCallBack.success(success.toString());

                        } else {
                            LogUtils.d(response.failed());
                            if (netCallBack != null)
                                netCallBack.failed(response.failed());

                        }
                    }
                });
    }

    /**
     * Deprecated archive upload to the UserSyncStream endpoint. It builds inline the same
     * signature that getParamsList(true, archive, version) would, and otherwise matches userSync,
     * including the token-and-secret decryption.
     */
    @Deprecated
    public static void userSyncStream(String archive, int archiveVersion) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }
        // As in getParamsList, the timestamp and the nonce come from two separate clock reads.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String nonce = String.valueOf(System.currentTimeMillis());

        List<String> stringList = new ArrayList<>();
        stringList.add(archive);
        stringList.add(String.valueOf(archiveVersion));
        stringList.add(mUserId);
        stringList.add(mToken);
        stringList.add(nonce);
        stringList.add(String.valueOf(timestamp));
        stringList.add(mGameId);
        stringList.add(mGameSecret);

        // Strings sort by character code, so digits come before letters and uppercase before
        // lowercase: 3, 5000, 5000123, g1 is the order for those values.
        Collections.sort(stringList); //排序
        String sorted = MD5Util.listToString(stringList, '&');
        String sign = MD5Util.getMD5String(sorted);

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("archive", archive);
        data.put("archiveVersion", archiveVersion);
        data.put("userid", mUserId);
        data.put("token", mToken);
        data.put("nonce", nonce);
        data.put("timestamp", timestamp);
        data.put("gameid", mGameId);
        data.put("sign", sign);


        /** Body */
        String jsonString = data.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        // The body carries the user id and token, the nonce, timestamp and gameid, and the sign,
        // but never the secret.
        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserSyncStream)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserSyncStream", success.toString());

                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserSyncStream", response.failed());
                        }
                    }
                });
    }

    /**
     * 心跳接口
     */
    public static void userHeartbeat() {
        // Session keep-alive. The reply is forwarded without decryption.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("userid", mUserId);
        data.put("token", mToken);

        // getParamsList(true) with no extra params signs exactly six values: user id, token,
        // nonce, timestamp, game id and secret.
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserHeartbeat)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            // The body is reparsed with fastjson and re-serialized, so Unity
                            // receives fastjson's formatting of the reply.
                            JSONObject jsonObject = JSONObject.parseObject(response.succeed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserHeartbeat", jsonObject.toString());
                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserHeartbeat", response.failed());
                        }
                    }
                });

    }

    /**
     * Callback form of userHeartbeat; the full reply is passed to success as JSON text.
     */
    public static void userHeartbeat(NetCallBack netCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null)
                netCallBack.failed("请先登录");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("userid", mUserId);
        data.put("token", mToken);

        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserHeartbeat)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            JSONObject jsonObject = JSONObject.parseObject(response.succeed());
                            LogUtils.d(jsonObject.toString());
                            if (netCallBack != null)
                                netCallBack.success(jsonObject.toString());
                        } else {
                            LogUtils.d(response.failed());
                            if (netCallBack != null)
                                netCallBack.failed(response.failed());
                        }

                    }
                });

    }

    /**
     * 恢复购买
     */
    public static void userResumepurchase() {
        // Fetches the user's purchases so they can be restored. The reply is decrypted with the
        // token-and-secret key.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("userid", mUserId);
        data.put("token", mToken);

        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserResumepurchase)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            // The decrypted data is read with parseArray, so Unity receives code
                            // 200 with an array rather than an object.
                            success.put("data", JSONObject.parseArray(decrypt));
                            LogUtils.d(success.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserResumepurchase", success.toString());
                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserResumepurchase", response.failed());
                        }
                    }
                });
    }

    /**
     * Callback form of userResumepurchase; the caller receives the same wrapper holding an array.
     */
    public static void userResumepurchase(NetCallBack netCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null)
                netCallBack.failed("请先登录");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("userid", mUserId);
        data.put("token", mToken);

        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserResumepurchase)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseArray(decrypt));
                            LogUtils.d(success.toString());
                            if (netCallBack != null)
                                netCallBack.success(success.toString());
                        } else {
                            LogUtils.d(response.failed());
                            if (netCallBack != null)
                                netCallBack.failed(response.failed());
                        }
                    }
                });
    }


    /**
     * 订单消耗接口
     *
     * @param goodsid 商品 id
     * @param orderid 订单 id
     */
    public static void userConsume(String goodsid, String orderid) {
        // Marks an order as consumed for a product. goodsid and orderid are both signed along with
        // the session.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("goodsid", goodsid);
        data.put("orderid", orderid);
        data.put("userid", mUserId);
        data.put("token", mToken);

        // A null goodsid or orderid would make the signing sort throw NullPointerException.
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true, goodsid, orderid));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserConsume)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserConsume", success.toString());
                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserConsume", response.failed());
                        }
                    }
                });
    }

    /**
     * Callback form of userConsume.
     */
    public static void userConsume(String goodsid, String orderid, NetCallBack netCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null)
                netCallBack.failed("请先登录");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("goodsid", goodsid);
        data.put("orderid", orderid);
        data.put("userid", mUserId);
        data.put("token", mToken);

        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true, goodsid, orderid));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserConsume)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            if (netCallBack != null)
                                netCallBack.success(success.toString());
                        } else {
                            LogUtils.d(response.failed());
                            if (netCallBack != null)
                                netCallBack.failed(response.failed());
                        }
                    }
                });
    }

    /**
     * 用户查询指定订单接口
     *
     * @param goodsid 对应商品 id
     * @param orderid 对应订单 id
     */
    public static void userQueryOrder(String goodsid, String orderid) {
        // Looks up one order by product and order id for the logged-in user; the decrypted object
        // goes to Unity as UserQueryOrder.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("goodsid", goodsid);
        data.put("orderid", orderid);
        data.put("userid", mUserId);
        data.put("token", mToken);

        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true, goodsid, orderid));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserQueryOrder)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserQueryOrder", success.toString());
                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserQueryOrder", response.failed());
                        }
                    }
                });
    }

    /**
     * Callback form of userQueryOrder.
     */
    public static void userQueryOrder(String goodsid, String orderid, NetCallBack netCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null)
                netCallBack.failed("请先登录");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("goodsid", goodsid);
        data.put("orderid", orderid);
        data.put("userid", mUserId);
        data.put("token", mToken);

        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true, goodsid, orderid));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserQueryOrder)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            if (netCallBack != null)
                                netCallBack.success(success.toString());
                        } else {
                            LogUtils.d(response.failed());
                            if (netCallBack != null)
                                netCallBack.failed(response.failed());
                        }
                    }
                });
    }

    /**
     * 获取排行榜数据，已弃用
     */
    @Deprecated
    public static void userLeaderBoard() {
        // Deprecated leaderboard fetch. It is the only GET in this class: the signed fields go in
        // the query string, and the reply is only logged, so Unity gets no message for either
        // outcome.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }

        // The nonce and timestamp are taken from separate clock reads, as in getParamsList.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String nonce = String.valueOf(System.currentTimeMillis());

        List<String> stringList = new ArrayList<>();
        stringList.add(mUserId);
        stringList.add(mToken);
        stringList.add(nonce);
        stringList.add(String.valueOf(timestamp));
        stringList.add(mGameId);
        stringList.add(mGameSecret);

        Collections.sort(stringList); //排序
        String sorted = MD5Util.listToString(stringList, '&');
        String sign = MD5Util.getMD5String(sorted);

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("userid", mUserId);
        data.put("token", mToken);
        data.put("nonce", nonce);
        data.put("timestamp", timestamp);
        data.put("gameid", mGameId);
        data.put("sign", sign);

        /** Body */
        String jsonString = data.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        // Query params replace the JSON body here; the body object built just above is not
        // attached.
        Kalle.get(UrlConfig.URL_ROOT + UrlConfig.UserLeaderboard)
                .param("userid", mUserId)
                .param("token", mToken)
                .param("nonce", nonce)
                .param("timestamp", timestamp)
                .param("gameid", mGameId)
                .param("sign", sign)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            LogUtils.d(response.succeed());
                            // data is extracted and logged but not decrypted.
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            LogUtils.d(data);

                        } else {
                            LogUtils.d(response.failed());
                        }
                    }
                });


    }

    /**
     * 上传用户分数
     *
     * @param score     分数
     * @param info      附加信息
     * @param rankingid 排行榜 id
     */
    public static void userUploadScore(int score, String info, String rankingid) {
        // Uploads a score with extra info to a ranking. The reply is not decrypted; it is
        // forwarded to Unity as UserUploadScore.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("score", score);
        data.put("info", info);
        data.put("rankingid", rankingid);
        data.put("userid", mUserId);
        data.put("token", mToken);

        // score is signed as its decimal text while the body carries it as a number: 1200 signs as
        // 1200. A null info or rankingid would break the sort.
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true, String.valueOf(score), info, rankingid));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserUploadScore)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            JSONObject jsonObject = JSONObject.parseObject(response.succeed());
                            LogUtils.d(jsonObject.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserUploadScore", jsonObject.toString());

                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserUploadScore", response.failed());
                        }
                    }
                });
    }

    /**
     * Callback form of userUploadScore; success receives the whole reply as JSON text, not
     * decrypted.
     */
    public static void userUploadScore(int score, String info, String rankingid, NetCallBack netCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null)
                netCallBack.failed("请先登录");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("score", score);
        data.put("info", info);
        data.put("rankingid", rankingid);
        data.put("userid", mUserId);
        data.put("token", mToken);

        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true, String.valueOf(score), info, rankingid));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserUploadScore)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            JSONObject jsonObject = JSONObject.parseObject(response.succeed());
                            LogUtils.d(jsonObject.toString());
                            if (netCallBack != null)
                                netCallBack.success(jsonObject.toString());

                        } else {
                            LogUtils.d(response.failed());
                            if (netCallBack != null)
                                netCallBack.failed(response.failed());
                        }
                    }
                });
    }

    /**
     * 获取用户自己的排名
     *
     * @param rankingid 排行榜 id
     */
    public static void userGetUserRank(String rankingid) {
        // Fetches the user's own rank on a ranking; the decrypted object goes to Unity as
        // UserGetUserRank.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("rankingid", rankingid);
        data.put("userid", mUserId);
        data.put("token", mToken);

        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true, rankingid));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserGetUserRank)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            // Same token-and-secret key as the other session replies, computed
                            // when the reply arrives.
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserGetUserRank", success.toString());
                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "UserGetUserRank", response.failed());
                        }
                    }
                });
    }

    /**
     * Callback form of userGetUserRank.
     */
    public static void userGetUserRank(String rankingid, NetCallBack netCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            if (netCallBack != null)
                netCallBack.failed("请先登录");
            return;
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("rankingid", rankingid);
        data.put("userid", mUserId);
        data.put("token", mToken);

        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true, rankingid));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserGetUserRank)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String key = mToken.substring(0, 4) + mGameSecret.substring(0, 4);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            if (netCallBack != null)
                                netCallBack.success(success.toString());
                        } else {
                            LogUtils.d(response.failed());
                            if (netCallBack != null)
                                netCallBack.failed(response.failed());
                        }
                    }
                });
    }

    /**
     * 用户反馈
     *
     * @param msg          玩家提交的反馈信息
     * @param contact      玩家的联系方式
     * @param documentinfo 玩家提交的附加资料
     */
    public static void feedbackSubmit(String msg, String contact, String documentinfo) {
        // Unlike most methods, missing credentials are reported to Unity under feedbackSubmit
        // instead of throwing. The rest of the method needs the activity stored by init.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "feedbackSubmit", "未初始化API");
            return;
        }
        // The request is skipped only when msg, contact and documentinfo are all empty; one filled
        // field is enough.
        if ((TextUtils.isEmpty(msg) && TextUtils.isEmpty(contact) && TextUtils.isEmpty(documentinfo))) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "feedbackSubmit", "用户未填写任何信息");
            return;
        }
        String clientId = "";


        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("msg", msg);
        data.put("contact", contact);
        data.put("documentinfo", documentinfo);
        // The app version code and country code are read again below for the signature, so both
        // reads must return the same values.
        data.put("appVer", String.valueOf(PackageUtils.getVersionCode(mActivity)));
        // Brand and model are joined with no separator between them.
        data.put("device", Build.BRAND + Build.MODEL);
        data.put("countryCode", PackageUtils.getCountryZipCode(mActivity));
        // Client id chain: the logged-in user id, else the AppsFlyer UID, else an empty string, so
        // the signed value is never null.
        clientId = mUserId;
        if (TextUtils.isEmpty(clientId)) {
            clientId = AppsFlyerLib.getInstance().getAppsFlyerUID(mActivity);
        }
        if (TextUtils.isEmpty(clientId)) {
            clientId = "";
        }
        data.put("clientuserid", clientId);

        // All seven body values are signed in the same form they were put into the body. msg,
        // contact and documentinfo must each be non-null here, since the sort rejects null even
        // though the check above allows two of them to be empty.
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(false, msg, contact, documentinfo, String.valueOf(PackageUtils.getVersionCode(mActivity)),
                Build.BRAND + Build.MODEL, PackageUtils.getCountryZipCode(mActivity), clientId));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.feedback)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            JSONObject jsonObject = JSONObject.parseObject(response.succeed());
                            LogUtils.d(jsonObject.toString());
                            // Both outcomes go to Unity under feedBackSubmitComplected, a
                            // different method name from the early error messages above.
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "feedBackSubmitComplected", jsonObject.toString());

                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "feedBackSubmitComplected", response.failed());

                        }
                    }
                });
    }

    /**
     * 获取渠道活动
     *
     * @param channelid 渠道
     * @param language  语言
     */
    public static void getActivitiesWithChannel(String channelid, String language) {
        // Fetches the activities for a channel and language without a session. The reply is
        // decrypted with the secret-only key.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("channel", channelid);
        data.put("language", language);
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(false, channelid, language));


        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.getActivitiesWithChannel)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            /** 获取返回数据解密 */
                            String key = mGameSecret.substring(0, 8);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            /** 转化*/

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            // The decrypted data is an array, so parseArray is used and Unity
                            // receives code 200 with a list.
                            success.put("data", JSONObject.parseArray(decrypt));
                            LogUtils.d(success.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GetActivitiesWithChannel", success.toString());

                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GetActivitiesWithChannel", response.failed());

                        }
                    }
                });
    }

    /**
     * Fetches the announcements for a channel, version and language without a session, decrypting
     * an array with the secret-only key.
     */
    public static void gameAnoncementsWithChannel(String channel, String version, String language) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("channel", channel);
        data.put("language", language);
        data.put("version", version);
        // The body order is channel, language, version while the sign list is channel, version,
        // language. The sort makes this difference irrelevant.
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(false, channel, version, language));
        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);
        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.gameAnoncementsWithChannel)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            /** 获取返回数据解密 */
                            String key = mGameSecret.substring(0, 8);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            /** 转化*/

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseArray(decrypt));
                            LogUtils.d(success.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GameAnoncementsWithChannel", success.toString());

                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GameAnoncementsWithChannel", response.failed());

                        }
                    }
                });
    }

    /**
     * 消耗兑换码
     *
     * @param redeemcode 兑换码
     * @param channelId  渠道号
     */
    public static void redeemConsume(String redeemcode, String channelId) {
        // Spends a redeem code for a channel without a session. The secret-only key decrypts the
        // reply object sent to Unity as RedeemConsume.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("channel", channelId);
        data.put("redeemcode", redeemcode);
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(false, channelId, redeemcode));
        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.RedeemConsume)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            /** 获取返回数据解密 */
                            String key = mGameSecret.substring(0, 8);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "RedeemConsume", success.toString());

                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "RedeemConsume", response.failed());

                        }
                    }
                });
    }

    /**
     * 按用户消耗兑换码
     */
    public static void redeemUserConsume(String redeemcode, String channelId, String clientid) {
        // Spends a redeem code on behalf of a client id supplied by the caller, not one derived
        // from the session.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        // clientid, channel and redeemcode are all signed, so none of them may be null.
        data.put("clientid", clientid);
        data.put("channel", channelId);
        data.put("redeemcode", redeemcode);
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(false, channelId, clientid, redeemcode));
        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.RedeemUserConsume)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            /** 获取返回数据解密 */
                            String key = mGameSecret.substring(0, 8);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "RedeemUserConsume", success.toString());

                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "RedeemUserConsume", response.failed());

                        }
                    }
                });
    }

    /**
     * Google 支付订单校验
     */
    public static void googleValidate(String purchaseToken, String orderId, String productId, String price, int type, String actId) {
        // Validates a Google Play purchase through the GoogleValidate endpoint, including the
        // price, and reports to Unity as GoogleValidate. A null actId becomes empty, but a null
        // token, order id, product id or price would make the sort throw.
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");

        if (null == actId) {
            actId = "";
        }
        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("paytoken", purchaseToken);
        data.put("gporderid", orderId);
        // The package name comes from the init activity and is both sent and signed.
        data.put("packagename", mActivity.getPackageName());
        data.put("sku", productId);
        data.put("price", price);
        data.put("skutype", type);
        data.put("actid", actId);
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(false, purchaseToken, orderId, mActivity.getPackageName(), productId,
                price, String.valueOf(type), actId));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.GoogleValidate)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            /** 获取返回数据解密 */
                            String key = mGameSecret.substring(0, 8);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            JSONObject success = new JSONObject();
                            success.put("code", "200");
                            success.put("data", JSONObject.parseObject(decrypt));
                            LogUtils.d(success.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GoogleValidate", success.toString());

                        } else {
                            LogUtils.d(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GoogleValidate", response.failed());

                        }
                    }
                });
    }

    /**
     * Validation used by ReUpPurchaseData. It posts to UserGoogleValidate without a price but with
     * a client id, and passes the decrypted data string straight to netCallBack, which must be
     * non-null here because it is called without a check.
     */
    public static void googleValidate(String purchaseToken, String orderId, String productId, int type, String actId, NetCallBack netCallBack) {
        if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mGameSecret))
            throw new NullPointerException("初始化参数有空");
        String clientId = "";

        // Empty or null ids become empty strings, so the signing sort never sees a null.
        if (TextUtils.isEmpty(purchaseToken)) {
            purchaseToken = "";
        }
        if (TextUtils.isEmpty(orderId)) {
            orderId = "";
        }
        if (TextUtils.isEmpty(productId)) {
            productId = "";
        }
        if (TextUtils.isEmpty(actId)) {
            actId = "";
        }


        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("paytoken", purchaseToken);
        data.put("gporderid", orderId);
        data.put("packagename", mActivity.getPackageName());
        data.put("sku", productId);
        data.put("actid", actId);
        // Client id chain: the logged-in user id, else the AppsFlyer UID, else an empty string.
        clientId = mUserId;
        if (TextUtils.isEmpty(clientId)) {
            clientId = AppsFlyerLib.getInstance().getAppsFlyerUID(mActivity);
        }
        if (TextUtils.isEmpty(clientId)) {
            clientId = "";
        }
        data.put("clientuserid", clientId);

        data.put("skutype", type);

        // The signed list mirrors the body values, with skutype signed as its decimal string.
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(false, purchaseToken, orderId, mActivity.getPackageName(), productId,
                clientId, String.valueOf(type), actId));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.UserGoogleValidate)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            /** 获取返回数据解密 */
                            String key = mGameSecret.substring(0, 8);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            // success receives the decrypted text itself rather than a code 200
                            // wrapper; ReUpPurchaseData then reads uploadstate and orderstate from
                            // it.
                            netCallBack.success(decrypt);
                        } else {
                            LogUtils.d(response.failed());
                            netCallBack.failed(response.failed());

                        }
                    }
                });

    }

    /**
     * Uploads key game info as one key=value string. Only the game id is checked up front, though
     * the secret is still used for signing and decryption.
     */
    public static void gameInfoUpload(String infoJson) {
        if (TextUtils.isEmpty(mGameId))
            throw new NullPointerException("初始化参数有空");
        if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mToken)) {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "LoginStatus", "0");
            return;
        }

        Map<String, String> mapValue = null;
        //解析
        if (!TextUtils.isEmpty(infoJson)) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            // infoJson must be a JSON object with string values for Gson to map it. A null or
            // empty input leaves the map null.
            mapValue = gson.fromJson(infoJson, type);
        }
        //遍历处理
        StringBuffer infoData = new StringBuffer();
        if (mapValue != null && mapValue.size() > 0) {
            // Each pair is appended as key=value&. Input {"lv":"5","gold":"30"} builds
            // lv=5&gold=30& in the map's iteration order.
            for (Map.Entry<String, String> entry : mapValue.entrySet()) {
                System.out.println("key = " + entry.getKey() + ", value = " + entry.getValue());
                infoData.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
            // The trailing & is removed only when at least one pair was appended, so an empty map
            // leaves infodata empty instead of reaching deleteCharAt(-1).
            infoData.deleteCharAt(infoData.length() - 1); //删除末尾多余的&
        }

        /**构建提交数据*/
        JSONObject data = new JSONObject();
        data.put("infodata", infoData.toString());
        data.put("userid", mUserId);
        data.put("token", mToken);

        // The joined string, not the original JSON, is what is both sent and signed.
        JSONObject paramsJsonObject = getParamsJsonObject(data, getParamsList(true, infoData.toString()));

        /** Body */
        String jsonString = paramsJsonObject.toJSONString();
        Charset charset = Charset.forName("utf-8");
        JsonBody jsonBody = new JsonBody(jsonString, charset);

        Kalle.post(UrlConfig.URL_ROOT + UrlConfig.GamekeyinfoUpload)
                .body(jsonBody)
                .perform(new SimpleCallback<String>() {
                    @Override
                    public void onResponse(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            /** 获取返回数据解密 */
                            String key = mGameSecret.substring(0, 8);
                            String data = JSONObject.parseObject(response.succeed()).getString("data");
                            String decrypt = MD5Util.decrypt(key, data);

                            /** 转化*/

                            JSONObject success = new JSONObject();
                            JSONObject dataobj = JSONObject.parseObject(decrypt);
                            success.put("code", "200");
                            success.put("data", dataobj);
                            LogUtils.d(success.toString());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GamekeyinfoUpload", success.toString());

                        } else {
                            LogUtils.e(response.failed());
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "GamekeyinfoUpload", response.failed());

                        }
                    }
                });
    }


    /**
     * 获取请求参数
     *
     * @param isToToken true是：包含 userId 和 token / false否：不包含 userId 和 token
     * @param params    其他参与签名的参数
     * @return nonce、timestamp、sign 组成的列表
     */
    public static List<String> getParamsList(boolean isToToken, String... params) {
        // Builds the signing fields for one request. The params, plus the user id and token when
        // isToToken is set, plus nonce, timestamp, game id and secret, are sorted as strings,
        // joined with '&' through MD5Util.listToString and turned into the sign by
        // MD5Util.getMD5String. Example: params 3 and sku1, user u9, token t7, a reading of
        // 5000123 ms, game g1, secret k2 gives the joined string 3&5000&5000123&g1&k2&sku1&t7&u9.
        // Every element must be non-null, or the sort throws NullPointerException.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String nonce = String.valueOf(System.currentTimeMillis());

        // The params are copied into an ArrayList because the list from Arrays.asList is
        // fixed-size and could not take the additions below.
        List<String> stringList = new ArrayList<>(Arrays.asList(params));
        if (isToToken) {
            stringList.add(mUserId);
            stringList.add(mToken);
        }
        stringList.add(nonce);
        stringList.add(String.valueOf(timestamp));
        stringList.add(mGameId);
        stringList.add(mGameSecret);

        // Natural String order compares by character code, so the same values always produce the
        // same joined string regardless of the argument order.
        Collections.sort(stringList); //排序
        String sorted = MD5Util.listToString(stringList, '&');
        String sign = MD5Util.getMD5String(sorted);

        // Only the nonce, the timestamp and the sign are returned, in that order;
        // getParamsJsonObject reads them by index 0, 1 and 2.
        List<String> result = new ArrayList<>();
        result.add(nonce);
        result.add(String.valueOf(timestamp));
        result.add(sign);

        return result;
    }

    /**
     * 获取加密参数
     *
     * @param data       参数列表
     * @param paramslist 加密参数列表
     * @return 附加了签名参数的数据
     */
    public static JSONObject getParamsJsonObject(JSONObject data, List<String> paramslist) {
        // Adds the four signing fields to the given object and returns that same object. A null
        // data yields a new object holding only those fields.
        if (data == null)
            data = new JSONObject();
        data.put("nonce", paramslist.get(0));
        // The timestamp is parsed back from its string into a number, so the string 5000 becomes
        // the integer 5000 in the body.
        data.put("timestamp", Integer.valueOf(paramslist.get(1)));
        // gameid is read from mGameId at this moment; it matches the signed value unless init ran
        // in between.
        data.put("gameid", mGameId);
        data.put("sign", paramslist.get(2));
        return data;
    }


}
