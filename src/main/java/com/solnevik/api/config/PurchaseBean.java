/*
 * A mutable holder for one purchase's fields, with a getter and setter for each and no validation.
 */
package com.solnevik.api.config;

/**
 * A Google Play purchase, as its JSON gives it.
 */
public class PurchaseBean {

    /**
     * Fields start as null, 0 or false and change only through the setters.
     */
    private String orderId;
    private String packageName;
    private String productId;
    /**
     * In Play's purchase JSON this is milliseconds since 1970, not seconds as Util.getUnixTime
     * gives.
     */
    private long purchaseTime;
    private int purchaseState;
    /**
     * Play's identifier for this particular purchase, distinct from orderId.
     */
    private String purchaseToken;
    private boolean acknowledged;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }
}
