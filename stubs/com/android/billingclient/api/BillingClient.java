// Stand-in for Google Play Billing's BillingClient (the Play store's service on a device). It plays
// the store from what tests set through the test hooks below: the connection succeeds; SKU details
// exist only for SKUs a test added; a billing flow answers USER_CANCELED (unpaid) unless a test set
// a purchase of that SKU, then OK with that purchase (ITEM_ALREADY_OWNED once it is
// acknowledged); purchases and history list what tests set, of the SKU type asked for; acknowledge
// marks a purchase acknowledged, consume removes it from the owned ones. Nothing is paid outside a
// test. Every answer reaches its listener on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    // The Play store's side: what tests set.
    private static final Map<String, SkuDetails> skus = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> history = new ArrayList<>();
    private static boolean connectionFails;

    /** Test hook, standing in for the store's catalogue: a SKU on sale, as its details' JSON. */
    public static void addSku(String json) throws JSONException {
        SkuDetails details = new SkuDetails(json);
        skus.put(details.getSku(), details);
    }

    /** Test hook, standing in for the user's payment: the account owns this purchase of its SKU. */
    public static void setPurchase(String json, String signature) throws JSONException {
        Purchase purchase = new Purchase(json, signature);
        owned.add(purchase);
        history.add(purchase);
    }

    /** Test hook, standing in for a device without the store: connections from now on fail. */
    public static void failConnection() {
        connectionFails = true;
    }

    /** Test hook: forget everything tests set. */
    public static void reset() {
        skus.clear();
        owned.clear();
        history.clear();
        connectionFails = false;
    }

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike Play Billing, whose build throws without a listener or without
         * enablePendingPurchases, this build accepts both.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private BillingResult answer() {
        return connected ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable");
    }

    private static List<Purchase> ofType(List<Purchase> purchases, String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            SkuDetails details = skus.get(purchase.getSku());
            if (details != null && details.getType().equals(skuType)) {
                found.add(purchase);
            }
        }
        return found;
    }

    /** The owned purchase of that SKU or with that token, or null. */
    private static Purchase owned(String sku, String token) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku) || purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    public void startConnection(final BillingClientStateListener listener) {
        connected = !connectionFails;
        final BillingResult result = answer();
        post(() -> listener.onBillingSetupFinished(result));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(connected ? ofType(owned, skuType) : null);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final BillingResult result = answer();
        final List<PurchaseHistoryRecord> records = connected ? new ArrayList<>() : null;
        if (connected) {
            for (Purchase purchase : ofType(history, skuType)) {
                records.add(new PurchaseHistoryRecord(purchase.getOriginalJson()));
            }
        }
        post(() -> listener.onPurchaseHistoryResponse(result, records));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = answer();
        final List<SkuDetails> found = connected ? new ArrayList<>() : null;
        if (connected) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = skus.get(sku);
                if (details != null && details.getType().equals(params.getType())) {
                    found.add(details);
                }
            }
        }
        post(() -> listener.onSkuDetailsResponse(result, found));
    }

    /** The flow's outcome goes to the PurchasesUpdatedListener; the result says the flow opened. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = owned(params.getSkuDetails().getSku(), null);
        final int code = purchase == null ? BillingResponseCode.USER_CANCELED
                : purchase.isAcknowledged() ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.OK;
        post(() -> listener.onPurchasesUpdated(new BillingResult(code, ""),
                code == BillingResponseCode.OK ? Collections.singletonList(purchase) : null));
        // Play Billing answers SERVICE_DISCONNECTED here when not connected; this stub always
        // answers OK.
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult ownedOrNot(Purchase purchase) {
        return new BillingResult(purchase != null ? BillingResponseCode.OK : ITEM_NOT_OWNED, "");
    }

    /**
     * Acknowledge and consume ignore the connection here, where Play Billing would answer
     * SERVICE_DISCONNECTED.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = owned(null, params.getPurchaseToken());
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        final BillingResult result = ownedOrNot(purchase);
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Purchase purchase = owned(null, params.getPurchaseToken());
        owned.remove(purchase);
        final BillingResult result = ownedOrNot(purchase);
        post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
    }
}
