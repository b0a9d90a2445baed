package com.solnevik.googlepay;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The answer of PayUtil.queryPurchases for a caller in Java.
 */
public interface QueryPurchasesListener {
    void onSuccess(List<Purchase> purchases);

    /**
     * Called in place of onSuccess when there are no purchases to return.
     */
    void onNoData();
}
