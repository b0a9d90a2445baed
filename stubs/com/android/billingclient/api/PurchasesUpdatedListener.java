// Stand-in for Play Billing's PurchasesUpdatedListener: the outcome of a billing flow, with the
// purchases when it is OK.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
