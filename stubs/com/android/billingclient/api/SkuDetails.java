// Stand-in for Play Billing's SkuDetails: a SKU's details as the store's JSON gives them
// (productId, type, price, price_amount_micros, price_currency_code, ...).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final JSONObject parsed;

    SkuDetails(String json) throws JSONException {
        this.json = json;
        parsed = new JSONObject(json);
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    String getType() {
        return parsed.optString("type");
    }

    public long getPriceAmountMicros() {
        return parsed.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return parsed.optString("price_currency_code");
    }
}
