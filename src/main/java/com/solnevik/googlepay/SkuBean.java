package com.solnevik.googlepay;

/**
 * A SKU's details as their JSON gives them (read with Gson).
 */
public class SkuBean {

    private String productId;
    /**
     * Field names copy the JSON keys, snake case included, because Gson matches by field name.
     * Renaming a field leaves it null.
     */
    private String price_currency_code;
    private String type;
    private String price;

    public String getProductId() {
        return productId;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}
