// Stand-in for Play Billing's PurchaseHistoryRecord: one purchase of the account's history, as its
// JSON.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String json;

    PurchaseHistoryRecord(String json) {
        this.json = json;
    }

    public String getOriginalJson() {
        return json;
    }
}
