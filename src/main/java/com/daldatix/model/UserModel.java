/*
 * Session state for the signed-in clerk, kept in public fields that screens and tests change
 * directly; mobile is also the key under which Utils stores the gesture password.
 */
package com.daldatix.model;

public class UserModel {
    public String auth_code;
    public String token;
    public String secret;
    public String mobile;
    public String balance;
    public String custom_id;
    //上次登录的 custom_id
    public String loginId;
    public String password;
    //是否登录成功
    public boolean loginStatus;
    //最后一次登录时间
    public String lastLoginTime;
    public String member_name;
    public String type_name;
    //店铺
    public String shop_id;
    public String shop_name;
    public String shop_img;

    public boolean isLoginStatus() {
        return loginStatus;
    }
}
