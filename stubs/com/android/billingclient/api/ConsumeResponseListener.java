// Stand-in for Play Billing's ConsumeResponseListener: the answer of BillingClient.consumeAsync,
// with the consumed purchase's token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
