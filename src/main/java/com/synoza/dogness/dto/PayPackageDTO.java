/*
 * One package entry: id, name, two prices, a month count, a description, a currency code and a
 * product type, all mutable and Serializable as one object.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;

public class PayPackageDTO implements Serializable {
    private long id;
    private String name;
    /**
     * realPrice and oldPrice are strings, so no arithmetic or rounding happens here; callers parse
     * them if they need numbers.
     */
    private String realPrice;
    private String oldPrice;
    /**
     * months is an int that defaults to 0 when not set.
     */
    private int months;
    private String description;
    private String currencyCode;
    /**
     * product_type keeps snake_case, and its accessors are getProduct_type and setProduct_type to
     * match.
     */
    private String product_type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }
}
