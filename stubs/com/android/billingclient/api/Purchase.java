// Stand-in for Play Billing's Purchase: a purchase as the store's JSON gives it (productId,
// purchaseToken, acknowledged, purchaseState: a PurchaseState value, PURCHASED when absent) with
// its signature. Purchases exist only where a test set them (BillingClient.setPurchase).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String json;
    private final String signature;
    private final JSONObject parsed;
    boolean acknowledged;

    Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        parsed = new JSONObject(json);
        acknowledged = parsed.optBoolean("acknowledged");
    }

    public int getPurchaseState() {
        return parsed.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public String getSignature() {
        return signature;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        /** null when the client is not connected. */
        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
