/*
 * A plain data holder for one points record, with a getter and setter per field that store and
 * return values unchanged.
 */
package com.daldatix.model;

public class BackIntegrtionListModel {

    /**
     * A whole int, while the amounts in BackIntegrtionInfoModel are float.
     */
    private int balance;
    /**
     * Text here, unlike the int create_time in BackIntegrtionInfoModel, so no date conversion
     * happens in this class.
     */
    private String create_time;
    private String merchant_order;
    private String real_name;
    private String record_type;
    private String record_type_name;

    public String getRecord_type_name() {
        return record_type_name;
    }

    public void setRecord_type_name(String record_type_name) {
        this.record_type_name = record_type_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getMerchant_order() {
        return merchant_order;
    }

    public void setMerchant_order(String merchant_order) {
        this.merchant_order = merchant_order;
    }

    public String getRecord_type() {
        return record_type;
    }

    public void setRecord_type(String record_type) {
        this.record_type = record_type;
    }
}
