/*
 * Holds app settings as public fields that SettingsService writes to and reads from shared
 * preferences; only cookie also has accessors.
 */
package com.daldatix.model;

public class SettingsModel {
    public String service_Url;// 服务器地址
    public String webviewCookie;
    //响应超时时间
    public String timeOut;
    //安全超时时间
    public String securityTimeOut = "30" ;
    //是否需要超时,0不超时，1超时
    public String isNeedSecurityTimeOut = "0";
    //是否需要检测查询WEBVIEW，是否登录
    public boolean checkWebviewLoginStatus = false;
    //登录cookie
    public String cookie;

    /**
     * saveSettings writes this but loadSettings never reads it back, so it keeps this default
     * after a load.
     */
    public int DB_Version = 1;
    public String DB_NAME = "";

    //记住密码
    public boolean rememberPassword;

    public void SettingsModel(){

    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
