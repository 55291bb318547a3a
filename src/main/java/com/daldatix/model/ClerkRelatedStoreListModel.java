/*
 * Plain holder for one store the signed-in clerk belongs to: id, name, images and a status pair,
 * filled through setters with no checks or conversion.
 */
package com.daldatix.model;

public class ClerkRelatedStoreListModel {
    private String logo_url;
    private String status;
    private String status_value;
    /**
     * store_id is a primitive int, so an entry whose id was never set reads back as 0 rather than
     * null.
     */
    private int store_id;
    private String store_name;
    private String img_url;

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus_value(String status_value) {
        this.status_value = status_value;
    }

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
