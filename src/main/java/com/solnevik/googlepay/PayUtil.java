/*
 * Wraps the Play Billing client to sell, confirm and look up one-time products and subscriptions.
 * Each outcome is reported three ways: as a string message to the UNITY_OBJECT receiver through
 * UnityPlayerBridge, to optional Java callbacks, and as statistics events. Every public entry
 * point lazily builds one shared BillingClient, starts a connection and does its work inside the
 * setup callback, so results arrive asynchronously. InternalPay stores the SKU id, type and actId
 * in fields, and the later onPurchasesUpdated callback reads them to choose consume or acknowledge
 * and to tag tracking. Confirmed purchases then go through a second SKU-details lookup that feeds
 * price data to the tracking call.
 */
package com.solnevik.googlepay;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnevik.core.SolneVikSdk;
import com.solnevik.core.UnityPlayerBridge;
import com.solnevik.core.utils.LogUtils;
import com.solnevik.core.utils.SPUtils;
import com.solnevik.statistics.R;
import com.solnevik.statistics.StatisticsManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The instance is the purchases listener of its own BillingClient, so any flow it launches reports
 * back through onPurchasesUpdated on this same object; that is why data from InternalPay has to be
 * kept in fields.
 */
public class PayUtil implements PurchasesUpdatedListener {
    private static final String TAG = "PayUtil";
    private static final String UNITY_OBJECT = "PottingMobile";
    /**
     * These string codes are the payloads of "internalPayResult" messages and the arguments of
     * onPayFail; receivers compare them as strings, not as billing response codes.
     */
    private static final String ITEM_UNAVAILABLE = "3";//订阅项目不可用
    private static final String ITEM_ALREADY_OWNED = "4";//已经购买过了
    private static final String NO_SERVICE = "-1";//服务未连接
    private static final String USER_CANCEL = "2";//用户取消操作
    private static final String OK = "1"; //成功
    private static final String ERROR = "0"; //失败
    /**
     * Billing product types, passed straight to SkuDetailsParams.setType and queryPurchases; the
     * purchase handlers compare against them to choose between acknowledging and consuming.
     */
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";
    /**
     * Used both as the message name for SKU detail replies and as the SPUtils key under which the
     * last reply is cached for send.
     */
    private static final String SKU_DETAIL = "SkuDetail";
    /**
     * Set by InternalPay and querySkuDetail; launchBillingFlow, the one-argument handlePurchase
     * and the toasts in onPurchasesUpdated read it.
     */
    private Activity activity;
    private BillingClient billingClient;
    /**
     * Remembered from the last InternalPay call so onPurchasesUpdated can name the product in
     * failure events and pick consume or acknowledge; a second InternalPay before the first result
     * arrives overwrites both.
     */
    private String mSkuId;
    private String mSkuType;
    /**
     * Passed through unchanged as the last argument of the reflective tracking call; it stays
     * empty until InternalPay sets it.
     */
    private String actId="";
    private PayCallBack mPayCallBack;
    private QueryPurchasesListener mQueryPurchasesListener;

    /**
     * A null argument is ignored, so once set the pay callback cannot be cleared through this
     * setter, whereas the query listener setter below accepts null.
     */
    public void setPayCallBack(PayCallBack payCallBack)
    {
        if(payCallBack!=null)
        {
            mPayCallBack=payCallBack;
        }
    }

    public void setQueryPurchasesListener(QueryPurchasesListener queryPurchasesListener)
    {
        mQueryPurchasesListener=queryPurchasesListener;
    }

    //发起支付
    public void InternalPay(final Activity activity, final String skuId, final String skuType, final String actId) {
        // skuId and skuType must be non-null; an empty string for either stops the purchase with
        // only a log line, and no result message or callback follows.
        if (activity == null || skuId.isEmpty() || skuType.isEmpty()) {
            LogUtils.e(TAG, "初始化参数异常");
            return;
        }
        this.actId=actId;
        this.activity = activity;
        mSkuId = skuId;
        mSkuType = skuType;

        // The client is built once and reused by every entry point; setListener(this) routes
        // purchase results to onPurchasesUpdated, and Play Billing requires enablePendingPurchases
        // before build.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        // startConnection runs on every purchase even when the client already exists; the flow
        // only starts from the OK branch, and any other setup result is reported as NO_SERVICE
        // ("-1").
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready.
                    launchBillingFlow(skuId, skuType);
                } else {
                    LogUtils.d(TAG, billingResult.getDebugMessage());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "internalPayResult", NO_SERVICE);
                    if(mPayCallBack!=null)
                    {
                        mPayCallBack.onPayFail(NO_SERVICE);
                    }
                }

            }

            // A lost connection is not reported here; the next entry-point call starts a new
            // connection.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Sent as soon as startConnection returns, before setup finishes, so the event is logged
        // even when billing turns out to be unavailable; for skuId "gem_1" the parameters are
        // {"projectId":"gem_1"}.
        sendEvent("CallPay","{\"projectId\":\""+skuId+"\"}");

    }
    //校验订单
    public void checkPurchases(final Activity activity, final String skuType) {
        // Finishes purchases the store still holds unacknowledged, for example after
        // ITEM_ALREADY_OWNED; it builds the client from the activity argument without storing it
        // in the field.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // queryPurchases answers synchronously from the store's local cache; only entries
                // not yet acknowledged go on to handleCheckPurchase, so acknowledged ones are
                // skipped.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);

                if (purchasesResult.getPurchasesList() != null) {
                    for (int i = 0; i < purchasesResult.getPurchasesList().size(); i++) {
                        if (!purchasesResult.getPurchasesList().get(i).isAcknowledged()) {
                            handleCheckPurchase(skuType, purchasesResult.getPurchasesList().get(i));
                        }
                    }

                }


            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }
    //查询当前订单
    public void queryPurchases(final Activity activity, final String skuType)
    {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Every owned purchase is added to the reply and also handed to handlePurchase,
                // which skips anything not in PURCHASED state or already acknowledged, so only
                // outstanding purchases get consumed or acknowledged.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
                List<String> jsonList=new ArrayList<>();
                if (purchasesResult.getPurchasesList() != null) {
                    for (int i = 0; i < purchasesResult.getPurchasesList().size(); i++) {
                        jsonList.add(purchasesResult.getPurchasesList().get(i).getOriginalJson());
                        handlePurchase(skuType, purchasesResult.getPurchasesList().get(i));
                    }
                    // org.json's JSONArray keeps each original JSON as a string element, so the
                    // message is an array of quoted, escaped strings such as ["{\"a\":1}"], unlike
                    // the raw joining done by listToJson.
                    JSONArray jsonArray = new JSONArray(jsonList);
                    LogUtils.d(TAG, jsonArray.toString());
                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "Purchase", jsonArray.toString());

                    if(mQueryPurchasesListener!=null)
                    {
                        mQueryPurchasesListener.onSuccess(purchasesResult.getPurchasesList());
                    }

                } else {
                    // A null list sends an empty string and calls onNoData; an empty but non-null
                    // list instead sends "[]" and calls onSuccess with that empty list.
                    if(mQueryPurchasesListener!=null)
                    {
                        mQueryPurchasesListener.onNoData();
                    }

                    UnityPlayerBridge.sendMsg(UNITY_OBJECT, "Purchase", "");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    //新版本获取历史订单
    public void queryHistoryPurchases(final Activity activity, final String skuType)
    {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // History arrives through a second async callback nested in the setup callback;
                // these records are only reported, never consumed or acknowledged.
                billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchases) {
                        List<String> jsonList=new ArrayList<>();
                        if(purchases!=null)
                        {
                            for(int i=0;i<purchases.size();i++)
                            {
                                jsonList.add((purchases.get(i).getOriginalJson()));
                            }
                            // listToJson yields "" for an empty list, so an empty history and a
                            // null one both send an empty payload.
                            String historyPurchase = listToJson(jsonList);
                            LogUtils.d(TAG, historyPurchase);
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "HistoryPurchase", historyPurchase);
                        }else {
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "HistoryPurchase", "");
                        }

                    }
                });

            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
    //查询SKU信息
    public void querySkuDetail(final Activity activity,String idsJson)
    {
        if(activity==null)
        {
            LogUtils.e("PayUtil","初始化参数异常");
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, SKU_DETAIL, "");
            return;
        }
        // Both early exits still answer with an empty SKU_DETAIL message.
        if(TextUtils.isEmpty(idsJson))
        {
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, SKU_DETAIL, "");
            LogUtils.e("PayUtil","查询ID不能为空");
            return;
        }

        this.activity=activity;
        // idsJson must be a JSON array of product ids, such as ["a","b"], which Gson turns into a
        // List<String>; malformed input makes Gson throw before any billing call.
        final List<String> skuIds=new Gson().fromJson(idsJson,new TypeToken<List<String>>(){}.getType());
        // Collects the original JSON of both product types across the two nested callbacks; it is
        // final so the inner listeners can append to it.
        final List<String> list=new ArrayList<>();
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup runs the lookup; on any other setup result no SKU_DETAIL
                // message is sent.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    final SkuDetailsParams.Builder params =  SkuDetailsParams.newBuilder();
                    params.setSkusList(skuIds).setType(INAPP);
                    // Entries from the first query are appended whatever its response code, and
                    // the list simply stays empty when nothing comes back.
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {

                            //查询一次性产品
                            if (skuDetailsList != null && skuDetailsList.size() > 0)
                            {
                                for (SkuDetails skuDetails :skuDetailsList)
                                {
                                    list.add(skuDetails.getOriginalJson());
                                }

                            }
                            //再查询订阅产品
                            params.setSkusList(skuIds).setType(SUBS);
                            // The subscription query is issued from inside the one-time callback,
                            // so the reply lists one-time products first, then subscriptions, with
                            // the same ids queried under both types.
                            billingClient.querySkuDetailsAsync(params.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(BillingResult subBillingResult,
                                                                         List<SkuDetails> subSkuDetailsList) {

                                            if(subSkuDetailsList!=null&&subSkuDetailsList.size()>0)
                                            {
                                                for (SkuDetails skuDetails :subSkuDetailsList)
                                                {
                                                    list.add(skuDetails.getOriginalJson());
                                                }
                                            }

                                            // With no matches in either type, listToJson returns
                                            // "", so both the receiver and the cache get an empty
                                            // string.
                                            String skuDetail=listToJson(list);
                                            LogUtils.d("SKU",skuDetail);
                                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, SKU_DETAIL, skuDetail);
                                            // send later parses this cached array into SkuBean
                                            // objects, so it has to stay in the raw SKU details
                                            // JSON shape.
                                            new SPUtils(activity).putString(SKU_DETAIL,skuDetail);

                                        }
                                    });


                        }
                    });
                }


            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }
    //拉起支付
    private void launchBillingFlow(String skuId, String skuType) {
        // Details are fetched for this single SKU because BillingFlowParams needs a SkuDetails
        // object, not just an id.
        List<String> skuIds = new ArrayList<>();
        skuIds.add(skuId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuIds).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {


                        // All three conditions must hold to launch; an OK response with a null or
                        // empty list falls through to the final else and reports ERROR ("0").
                        if ((billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)&&(skuDetailsList != null) && (skuDetailsList.size() > 0)) {

                            // A flow is launched for each returned entry whose id equals skuId;
                            // the outcome does not come back here but through onPurchasesUpdated.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (skuDetails.getSku().equals(skuId)) {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build();

                                    billingClient.launchBillingFlow(PayUtil.this.activity, flowParams);
                                }
                            }

                        } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            // Each failure branch sends the code to the receiver, passes the same
                            // code to onPayFail and sends a PayFail event; for an already owned
                            // "gem_1" the event JSON is {"projectId":"gem_1","errorMsg":"4"}.
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "internalPayResult", ITEM_ALREADY_OWNED);
                            if(mPayCallBack!=null)
                            {
                                mPayCallBack.onPayFail(ITEM_ALREADY_OWNED);
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("projectId", skuId);
                            jsonObject.put("errorMsg", ITEM_ALREADY_OWNED);
                            sendEvent("PayFail", jsonObject.toJSONString());
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "internalPayResult", ITEM_UNAVAILABLE);
                            if(mPayCallBack!=null)
                            {
                                mPayCallBack.onPayFail(ITEM_UNAVAILABLE);
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("projectId", skuId);
                            jsonObject.put("errorMsg", ITEM_UNAVAILABLE);
                            sendEvent("PayFail", jsonObject.toJSONString());
                        } else {
                            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "internalPayResult", ERROR);
                            LogUtils.e( "ResponseCode:" + billingResult.getResponseCode());
                            if(mPayCallBack!=null)
                            {
                                mPayCallBack.onPayFail(ERROR);
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("projectId", skuId);
                            jsonObject.put("errorMsg", ERROR);
                            sendEvent("PayFail", jsonObject.toJSONString());
                        }
                    }
                });
    }
    //处理购买
    private void handlePurchase(String skuType, final Purchase purchase) {
        // Only purchases in PURCHASED state that are not yet acknowledged are processed; pending
        // or already acknowledged ones get no message, tracking or event.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {

                // Subscriptions are acknowledged so they stay owned, while one-time products are
                // consumed, which also acknowledges them and lets the product be bought again; an
                // empty or other type skips this step but still reaches the tracking below.
                if (!TextUtils.isEmpty(skuType)) {
                    if (skuType.equals(SUBS)) {


                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse( BillingResult billingResult) {

                                        // The receiver gets the purchase's original JSON once the
                                        // acknowledge call returns.
                                        UnityPlayerBridge.sendMsg(UNITY_OBJECT, "acknowledgePurchase", purchase.getOriginalJson());

                                    }
                                });

                    } else if (skuType.equals(INAPP)) {

                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse( BillingResult billingResult,  String outToken) {

                                UnityPlayerBridge.sendMsg(UNITY_OBJECT, "acknowledgePurchase", purchase.getOriginalJson());

                            }
                        };

                        billingClient.consumeAsync(consumeParams, listener);
                    }
                }
                // Tracking and the success event run right after the async consume or acknowledge
                // is requested, not after it completes; for SKU "gem_1" the event parameters are
                // {"projectId":"gem_1"}.
                handlePurchase(purchase);
                sendEvent("youloftpaysuccess","{\"projectId\":\""+purchase.getSku()+"\"}");
            }
        }
    }

    /**
     * Reconnects and looks up the purchased SKU's price details, then passes them to tracking
     * along with the purchase's signature and original JSON; it reads the activity field only when
     * the client still has to be built.
     */
    private void handlePurchase(Purchase purchase) {
        List<String> skuIds = new ArrayList<>();
        skuIds.add(purchase.getSku());
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    final SkuDetailsParams.Builder params =  SkuDetailsParams.newBuilder();
                    // Both types are queried for the one SKU, and each returned entry triggers one
                    // tracking call tagged with the type of the query that returned it.
                    params.setSkusList(skuIds).setType(INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            //查询一次性产品
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {

                                for (SkuDetails skuDetails : skuDetailsList) {
                                    // The price is given in micros, for example 990000 for a price
                                    // of 0.99, and is passed unchanged along with the currency
                                    // code.
                                    PayUtil.validateAndTrackInAppPurchase(actId, SolneVikSdk.PUBLIC_KEY, purchase.getSignature(), purchase.getOriginalJson(),
                                            skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), INAPP);
                                }
                            }
                            //再查询订阅产品
                            params.setSkusList(skuIds).setType(SUBS);
                            billingClient.querySkuDetailsAsync(params.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                                         List<SkuDetails> skuDetailsList) {

                                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                                for (SkuDetails skuDetails : skuDetailsList) {
                                                    validateAndTrackInAppPurchase(actId, SolneVikSdk.PUBLIC_KEY, purchase.getSignature(), purchase.getOriginalJson(),
                                                            skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), SUBS);
                                                }
                                            }
                                        }

                                    });

                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });


    }
    /**
     * Looks up StatisticsManager.validateAndTrackInAppPurchase by reflection and calls it
     * statically; actId moves from first place here to last in the invoked call, matching the
     * seven parameter types given to getMethod.
     */
    public static void validateAndTrackInAppPurchase(String actId, String publicKey, String signature, String purchaseData,
                                                     long priceAmountMicros, String priceCurrencyCode, String itemGoodsType)
    {

        // Any reflection failure, including an exception thrown inside the target method, is
        // printed and swallowed, so callers never see it.
        try {
            Class<?> cls = Class.forName("com.solnevik.statistics.StatisticsManager");
            Method method =  cls.getMethod("validateAndTrackInAppPurchase", String.class, String.class, String.class, long.class, String.class,String.class, String.class);
            method.invoke(null, publicKey, signature, purchaseData, priceAmountMicros, priceCurrencyCode,itemGoodsType,actId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e){
            e.printStackTrace();
        }

    }

    /**
     * Unlike the tracking calls, this calls StatisticsManager directly, so that class must be
     * present both when compiling and at run time.
     */
    public static void sendEvent(String eventName, String parameters) {
        StatisticsManager.customEvent(eventName, parameters);
    }

    /**
     * Follows the same consume-or-acknowledge and tracking path as handlePurchase(String,
     * Purchase), but reports "CheckPurchase" with the product type as payload and sends no success
     * event; checkPurchases uses it for leftover purchases.
     */
    private void handleCheckPurchase(String skuType, final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {

                if (!TextUtils.isEmpty(skuType)) {
                    if (skuType.equals(SUBS)) {


                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse( BillingResult billingResult) {

                                        UnityPlayerBridge.sendMsg(UNITY_OBJECT, "CheckPurchase", SUBS);

                                    }
                                });

                    } else if (skuType.equals(INAPP)) {

                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse( BillingResult billingResult, String outToken) {

                                UnityPlayerBridge.sendMsg(UNITY_OBJECT, "CheckPurchase", INAPP);

                            }
                        };

                        billingClient.consumeAsync(consumeParams, listener);
                    }
                }
                handlePurchase(purchase);
            }
        }
    }

    //获取购买回调
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // An OK response with a null purchase list does not take this branch; it ends in the final
        // else and is reported as ERROR.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            //用户支付成功，展示内容
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "internalPayResult", OK);
            if(mPayCallBack!=null)
            {
                mPayCallBack.onPaySuccess();
            }
            for (Purchase purchase : purchases) {
                // mSkuType from the last InternalPay decides consume or acknowledge for every
                // purchase in the list, so all of them are handled as that one type.
                handlePurchase(mSkuType, purchase);
            }
        } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "internalPayResult", USER_CANCEL);
            if(mPayCallBack!=null)
            {
                mPayCallBack.onPayFail(USER_CANCEL);
            }
            // The toasts read the activity field, which InternalPay sets before it launches the
            // flow.
            Toast.makeText(activity, activity.getString(R.string.user_cancel), Toast.LENGTH_LONG).show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("projectId", mSkuId);
            jsonObject.put("errorMsg", USER_CANCEL);
            sendEvent("PayFail", jsonObject.toJSONString());
        } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already owned item is reported to the receiver and callback as ERROR ("0"), and
            // checkPurchases then runs with the remembered type to finish any unacknowledged
            // purchase still held.
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "internalPayResult", ERROR);
            LogUtils.e("ResponseCode:" + billingResult.getResponseCode());
            if(mPayCallBack!=null)
            {
                mPayCallBack.onPayFail(ERROR);
            }
            Toast.makeText(activity, "ITEM_ALREADY_OWNED", Toast.LENGTH_LONG).show();
            //已经购买过了，处理未确认的订单
            checkPurchases(activity, mSkuType);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("projectId", mSkuId);
            jsonObject.put("errorMsg", ERROR);
            sendEvent("PayFail", jsonObject.toJSONString());
        } else {
            // Handle any other error codes.
            UnityPlayerBridge.sendMsg(UNITY_OBJECT, "internalPayResult", ERROR);
            LogUtils.e( "ResponseCode:" + billingResult.getResponseCode());
            if(mPayCallBack!=null)
            {
                mPayCallBack.onPayFail(ERROR);
            }
            Toast.makeText(activity, activity.getString(R.string.pay_error), Toast.LENGTH_LONG).show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("projectId", mSkuId);
            jsonObject.put("errorMsg", ERROR);
            sendEvent("PayFail", jsonObject.toJSONString());
        }
    }

    /**
     * Finds the entry for productId in the SKU_DETAIL cache written by querySkuDetail and passes
     * its id, currency, type and price to StatisticsManager.buyProduct by reflection; it returns
     * silently when the id is empty, no activity is set or nothing is cached.
     */
    private void send(String productId)
    {
        if(productId.isEmpty())
        {
            return;
        }

        if(activity==null)
        {
            return;
        }
        String skuDetail=new SPUtils(activity).getString(SKU_DETAIL,"");
        if(TextUtils.isEmpty(skuDetail))
        {
            return;
        }

        Type listType = new TypeToken<List<SkuBean>>(){}.getType();
        // The cached string must be a JSON array of SKU detail objects, the shape that listToJson
        // builds in querySkuDetail; each entry with a matching product id triggers one tracking
        // call.
        List<SkuBean> skuBeans=new Gson().fromJson(skuDetail,listType);
        for(SkuBean skuBean:skuBeans)
        {
            if (skuBean.getProductId().equals(productId))
            {

                try {
                    Class<?> cls = Class.forName("com.solnevik.statistics.StatisticsManager");
                    Method method =  cls.getMethod("buyProduct", String.class, String.class, String.class,String.class );
                    method.invoke(null, skuBean.getProductId(), skuBean.getPrice_currency_code(), skuBean.getType(),skuBean.getPrice() );
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e){
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Joins already serialized JSON strings into one array text without quoting them; null or
     * empty input returns "" rather than "[]".
     */
    private String listToJson(List<String> str)
    {
        if(str==null||str.size()==0)
        {
            return "";
        }
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("[");
        if(str.size()>0)
        {
            for (String s:str)
            {
                stringBuilder.append(s).append(",");
            }
            // For ["{\"a\":1}","{\"b\":2}"] the builder holds [{"a":1},{"b":2}, and replacing the
            // trailing comma gives [{"a":1},{"b":2}].
            stringBuilder.setCharAt(stringBuilder.length()-1,']');
        }else {
            stringBuilder.append("]");
        }

        return stringBuilder.toString();
    }



}
