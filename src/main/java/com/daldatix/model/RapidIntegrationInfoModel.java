/*
 * Carries the details of one points award for a receipt: amount, ticket number, merchant, store,
 * points and a code string. It implements Serializable, so the whole object can travel inside an
 * Intent extra or a Bundle between screens.
 */
package com.daldatix.model;

import java.io.Serializable;

public class RapidIntegrationInfoModel implements Serializable {
    /**
     * Every field, amount and points included, is a String, so callers must parse a value before
     * doing arithmetic; a value like "200" is kept exactly as given.
     */
    private String amount;
    private String ticketNo;
    private String merchantId;
    private String merchantName;
    private String integral;
    private String storeId;
    private String storeName;
    private String qcode;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTicketNo() {
        return ticketNo;
    }

    public void setTicketNo(String ticketNo) {
        this.ticketNo = ticketNo;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getQcode() {
        return qcode;
    }

    public void setQcode(String qcode) {
        this.qcode = qcode;
    }
}
