/*
 * A mutable holder that ties a purchase's signed data to its price, currency and parsed
 * PurchaseBean, with plain getters and setters and no checks.
 */
package com.solnevik.api.config;

/**
 * A purchase waiting for the game server's check, kept until the check answers.
 */
public class PurchaseObj {

    /**
     * publicKey, signature and purchaseData are kept as given; nothing here verifies the signature
     * against the data.
     */
    private String publicKey;
    private String signature;
    private String purchaseData;
    /**
     * A long, so the price's unit is whatever the setter's caller uses; nothing here converts it.
     */
    private long price;
    private String currency;
    /**
     * Set separately from purchaseData; nothing here keeps the two in step.
     */
    private PurchaseBean purchaseBean;
    private int type;
    private String actId;

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public PurchaseBean getPurchaseBean() {
        return purchaseBean;
    }

    public void setPurchaseBean(PurchaseBean purchaseBean) {
        this.purchaseBean = purchaseBean;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }
}
