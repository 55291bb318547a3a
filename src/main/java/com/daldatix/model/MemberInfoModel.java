/*
 * Plain holder for one member's account details, filled field by field through setters that store
 * each value exactly as given, with no checks.
 */
package com.daldatix.model;

public class MemberInfoModel {
    private int member_level;
    /**
     * The balance stays a String, so it keeps the exact text it was given, for example "12.50",
     * with no rounding or parsing.
     */
    private String balance;
    private int custom_id;
    private String member_code;
    private String image;
    private String member_name;
    private String type_name;
    private String status;

    public void setMember_level(int member_level) {
        this.member_level = member_level;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCustom_id(int custom_id) {
        this.custom_id = custom_id;
    }

    public void setMember_code(String member_code) {
        this.member_code = member_code;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
