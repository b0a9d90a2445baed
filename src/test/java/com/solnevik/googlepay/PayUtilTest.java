/*
 * Tests the Play Billing flows of PayUtil under Robolectric. Before each test the billing client
 * is reset and offered three products. A test makes a purchase owned with purchase(), calls a
 * PayUtil method, then reads the outcome from several places. These are messages to the
 * PottingMobile Unity object, the PayCallBack entries in calls, toasts and event log lines. A game
 * API server and ApiManager are started as well, because settled purchases are validated through
 * them, as the Validate messages show.
 */
package com.solnevik.googlepay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.evvofen.mylibrary.GameActivity;
import com.solnevik.api.ApiManager;
import com.solnevik.core.SolneVikSdk;
import com.solnevik.core.utils.SPUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import gameapi.GameApiServer;
import testsupport.Unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayUtilTest {
    private static final String GEM = "{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"€4.99\","
            + "\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\"}";
    private static final String VIP = "{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$1.99\","
            + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}";
    /**
     * Same subscription as VIP under the id vip2, so two subscriptions can be owned at once.
     */
    private static final String VIP2 = VIP.replace("\"vip\"", "\"vip2\"");
    private GameApiServer server;
    private Activity activity;
    private PayUtil pay;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void start() throws Exception {
        BillingClient.reset();
        BillingClient.addSku(GEM);
        BillingClient.addSku(VIP);
        BillingClient.addSku(VIP2);
        // Started without a content file; validation against it still answers orderstate 1.
        server = GameApiServer.start(0, "game1", "s3cretKey9", null);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        SolneVikSdk.init(activity);
        ApiManager.init(activity, "game1", "s3cretKey9", server.url());
        // Drains init's own messages so later Unity.last reads see only this test's.
        Unity.idle();
        pay = new PayUtil();
        pay.setPayCallBack(new PayCallBack() {
            @Override
            public void onPaySuccess() {
                calls.add("success");
            }

            @Override
            public void onPayFail(String code) {
                calls.add("fail " + code);
            }
        });
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String purchase(String sku, String token, boolean acknowledged) throws Exception {
        String json = "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":" + acknowledged + "}";
        // Registers the purchase as owned with signature sig-<token>; the returned JSON is what
        // forwarded purchases are compared with.
        BillingClient.setPurchase(json, "sig-" + token);
        return json;
    }

    private String payFor(String sku, String type) {
        // The result code arrives as a string. As the tests show, 1 means paid, 2 means no
        // purchase was made and counts as a cancel, 0 means an unknown or already-owned product,
        // and -1 means no billing connection.
        pay.InternalPay(activity, sku, type, "act-1");
        Unity.idle();
        return Unity.last("PottingMobile", "internalPayResult");
    }

    private static String lastLog(String service, String start) {
        String found = null;
        for (String line : Unity.logs(service)) {
            // Keeps overwriting so the latest matching line wins; null when no line matches.
            found = line.startsWith(start) ? line : found;
        }
        return found;
    }

    private String query(String type) {
        pay.queryPurchases(activity, type);
        Unity.idle();
        return Unity.last("PottingMobile", "Purchase");
    }

    @Test
    public void unpaidFlowIsACancel() {
        // With no purchase set, the flow ends as a user cancel: code 2, a toast and a PayFail
        // event naming the product.
        assertEquals("2", payFor("gem_100", "inapp"));
        assertEquals("[fail 2]", calls.toString());
        assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
        String event = lastLog("AppsFlyer", "trackEvent PayFail ");
        assertTrue(event, event.contains("errorMsg=2") && event.contains("projectId=gem_100"));
        assertTrue(lastLog("AppsFlyer", "trackEvent CallPay ").contains("projectId=gem_100"));
    }

    @Test
    public void paidFlowSettlesAndValidatesThePurchase() throws Exception {
        String gem = purchase("gem_100", "t1", false);
        assertEquals("1", payFor("gem_100", "inapp"));
        assertEquals(gem, Unity.last("PottingMobile", "acknowledgePurchase"));
        assertEquals(1, new JSONObject(Unity.last("PottingMobile", "Validate")).getInt("orderstate"));
        String revenue = lastLog("AppsFlyer", "trackEvent af_purchase ");
        // 4990000 micros gives the 4.99 revenue, in EUR, taken from the product details.
        assertTrue(revenue, revenue.contains("af_currency=EUR") && revenue.contains("af_revenue=4.99"));
        assertTrue(lastLog("AppsFlyer", "trackEvent youloftpaysuccess ").contains("projectId=gem_100"));
        // The in-app purchase was consumed, so a later query finds nothing owned.
        assertEquals("[]", query("inapp"));

        String vip = purchase("vip", "t2", false);
        assertEquals("1", payFor("vip", "subs"));
        assertEquals(vip, Unity.last("PottingMobile", "acknowledgePurchase"));
        assertTrue(lastLog("AppsFlyer", "trackEvent af_purchase ").contains("af_revenue=1.99"));
        assertEquals("[success, success]", calls.toString());
        // The subscription is acknowledged but stays owned, so the subs query still returns it.
        assertEquals(vip, new JSONArray(query("subs")).getString(0));
    }

    @Test
    public void internalPayFailures() {
        assertEquals("0", payFor("unknown", "inapp"));
        assertTrue(lastLog("AppsFlyer", "trackEvent PayFail ").contains("errorMsg=0"));
        int sent = Unity.messages().size();
        // An empty product or type is ignored, with no message and no callback, as the unchanged
        // count and the two-entry calls list show.
        pay.InternalPay(activity, "", "inapp", "");
        pay.InternalPay(activity, "gem_100", "", "");
        Unity.idle();
        assertEquals(sent, Unity.messages().size());
        BillingClient.failConnection();
        assertEquals("-1", payFor("gem_100", "inapp"));
        assertEquals("[fail 0, fail -1]", calls.toString());
    }

    @Test
    public void unacknowledgedPurchasesAreSettledOnCheckAndWhenAlreadyOwned() throws Exception {
        purchase("gem_100", "t1", false);
        // Checking settles the unacknowledged in-app purchase, sends CheckPurchase(inapp), and
        // leaves nothing owned.
        pay.checkPurchases(activity, "inapp");
        Unity.idle();
        assertEquals("inapp", Unity.last("PottingMobile", "CheckPurchase"));
        assertEquals("[]", query("inapp"));

        purchase("vip", "t2", true);
        purchase("vip2", "t3", false);
        // Buying an already-owned subscription returns 0, then a single subs check validates the
        // other unacknowledged one, vip2.
        assertEquals("0", payFor("vip", "subs"));
        assertEquals("ITEM_ALREADY_OWNED", ShadowToast.getTextOfLatestToast());
        assertEquals("subs", Unity.last("PottingMobile", "CheckPurchase"));
        assertTrue(Unity.last("PottingMobile", "Validate").contains("vip2"));
        assertEquals(1, Collections.frequency(Unity.messages(), "PottingMobile.CheckPurchase(subs)"));
    }

    @Test
    public void pendingPurchaseIsNotSettled() throws Exception {
        // A pending purchase is left alone: no acknowledgment, no check message and no purchase
        // events, and it stays owned.
        BillingClient.setPurchase("{\"orderId\":\"GPA.t4\",\"productId\":\"gem_100\",\"purchaseToken\":\"t4\","
                + "\"purchaseState\":" + Purchase.PurchaseState.PENDING + "}", "sig-t4");
        pay.checkPurchases(activity, "inapp");
        query("inapp");
        // Still owned after a check and a query: neither consumed it.
        assertEquals(1, new JSONArray(query("inapp")).length());
        assertNull(Unity.last("PottingMobile", "acknowledgePurchase"));
        assertNull(Unity.last("PottingMobile", "CheckPurchase"));
        assertNull(lastLog("AppsFlyer", "trackEvent af_purchase "));
        assertNull(lastLog("AppsFlyer", "trackEvent youloftpaysuccess "));
    }

    @Test
    public void queryPurchasesAndHistory() throws Exception {
        final List<Object> got = new ArrayList<>();
        pay.setQueryPurchasesListener(new QueryPurchasesListener() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                got.add(purchases.size());
            }

            @Override
            public void onNoData() {
                got.add("none");
            }
        });
        String vip = purchase("vip", "t2", false);
        String gem = purchase("gem_100", "t1", true);
        // Only the subs purchase is returned, and because it was unacknowledged the query also
        // acknowledges it.
        JSONArray sent = new JSONArray(query("subs"));
        assertEquals(1, sent.length());
        assertEquals(vip, sent.getString(0));
        assertEquals(vip, Unity.last("PottingMobile", "acknowledgePurchase"));

        pay.queryHistoryPurchases(activity, "inapp");
        Unity.idle();
        // History returns the in-app purchase even though it is already acknowledged.
        assertEquals("[" + gem + "]", Unity.last("PottingMobile", "HistoryPurchase"));

        BillingClient.failConnection();
        // With the connection failing, query and history both send an empty string; overall the
        // listener sees one success holding one purchase and one no-data.
        assertEquals("", query("subs"));
        pay.queryHistoryPurchases(activity, "inapp");
        Unity.idle();
        assertEquals("", Unity.last("PottingMobile", "HistoryPurchase"));
        assertEquals("[1, none]", got.toString());
    }

    @Test
    public void querySkuDetailJoinsInappAndSubsAndStoresThem() {
        pay.querySkuDetail(activity, "[\"gem_100\",\"vip\",\"unknown\"]");
        Unity.idle();
        // Both products found are joined and unknown is dropped; the same text is also stored
        // under SkuDetail.
        assertEquals("[" + GEM + "," + VIP + "]", Unity.last("PottingMobile", "SkuDetail"));
        assertEquals("[" + GEM + "," + VIP + "]", SPUtils.getInstance().getString("SkuDetail"));
        // An empty list sends an empty string at once, without idle.
        pay.querySkuDetail(activity, "");
        assertEquals("", Unity.last("PottingMobile", "SkuDetail"));
    }
}
