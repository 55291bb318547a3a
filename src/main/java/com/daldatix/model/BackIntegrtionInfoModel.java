/*
 * Carries the order returned by the scan request in BackIntegrationActivity. There, paid_amount
 * caps the refund the user may enter, and value is parsed as a number and divided by paid_amount
 * to give points per refunded unit. order_id goes back with the refund request, and create_time is
 * shown as a date.
 */
package com.daldatix.model;

public class BackIntegrtionInfoModel {
    /**
     * An int here, turned into a string before Utils.timeStamp2Date formats it for display.
     */
    private int create_time;
    private int custom_id;
    private String merchant_order;
    private int order_id;
    private float original_amount;
    private float paid_amount;
    private String value;

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public int getCustom_id() {
        return custom_id;
    }

    public void setCustom_id(int custom_id) {
        this.custom_id = custom_id;
    }

    public String getMerchant_order() {
        return merchant_order;
    }

    public void setMerchant_order(String merchant_order) {
        this.merchant_order = merchant_order;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public float getOriginal_amount() {
        return original_amount;
    }

    public void setOriginal_amount(float original_amount) {
        this.original_amount = original_amount;
    }

    public float getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(float paid_amount) {
        this.paid_amount = paid_amount;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
