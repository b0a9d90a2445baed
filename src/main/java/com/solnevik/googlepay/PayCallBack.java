package com.solnevik.googlepay;

/**
 * The outcome of PayUtil.InternalPay for a caller in Java; code is the value sent to Unity as
 * internalPayResult.
 */
public interface PayCallBack {
    void onPaySuccess();

    /**
     * code carries the failure value; success carries none.
     */
    void onPayFail(String code);
}
