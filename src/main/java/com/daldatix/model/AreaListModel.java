/*
 * A plain data holder for one area record: each private field has a matching getter and setter
 * that store and return the value as given, with no checks or conversions.
 */
package com.daldatix.model;

public class AreaListModel {
    private int area_id;
    /**
     * Held as an int, unlike the String area_note beside it, so no text name can be stored here.
     */
    private int area_name;
    private String area_note;
    private int mall_id;
    private int parent_id;
    /**
     * Kept as a String next to the int parent_id; this class never parses either one or checks one
     * against the other.
     */
    private String parents_id;
    private String remark;
    private int sort;


    public int getArea_id() {
        return area_id;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }

    public int getArea_name() {
        return area_name;
    }

    public void setArea_name(int area_name) {
        this.area_name = area_name;
    }

    public String getArea_note() {
        return area_note;
    }

    public void setArea_note(String area_note) {
        this.area_note = area_note;
    }

    public int getMall_id() {
        return mall_id;
    }

    public void setMall_id(int mall_id) {
        this.mall_id = mall_id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getParents_id() {
        return parents_id;
    }

    public void setParents_id(String parents_id) {
        this.parents_id = parents_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
