/*
 * Copies a shared SettingsModel to and from one private shared-preferences section. saveSettings
 * writes the model's fields and commits them. loadSettings fills the same model object in place,
 * so every holder of that model sees the loaded values. Both methods catch any exception, log it
 * and return, leaving the model or the stored values as far as they got.
 */
package com.daldatix.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SettingsService {

    private static final String TAG = "SettingsService";
    /**
     * Must stay unchanged: a different name opens a different, empty preferences file, and every
     * setting then falls back to its default.
     */
    private static final String SECTION_NAME = "settingsmodel20121203";
    private static final String KEY_SERVICE_URL = "service_Url";
    private static final String KEY_TIMEOUT = "timeOut";
    private static final String KEY_DBVERSION = "dbVersion";
    private static final String KEY_SECURITYTIMEOUT = "securityTimeOut";
    //是否需要超时,0不超时，1超时
    private static final String KEY_ISNEEDSECURITYTIMEOUT = "isNeedSecurityTimeOut";

    private static final String KEY_ISSAVEPASSWORD = "isSavePassword";

    private static final String KEY_COOKIE = "cookie";

    private Context ctx;
    private SettingsModel settingsModel;

    public SettingsService(Context ctx,
                           SettingsModel settingsModel) {
        super();
        this.ctx = ctx;
        this.settingsModel = settingsModel;
    }

    public void saveSettings() {

        try {
            SharedPreferences settings = ctx.getSharedPreferences(
                    SECTION_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(KEY_SERVICE_URL, settingsModel.service_Url);
            editor.putString(KEY_TIMEOUT, settingsModel.timeOut);
            editor.putInt(KEY_DBVERSION, settingsModel.DB_Version);

            editor.putString(KEY_SECURITYTIMEOUT, settingsModel.securityTimeOut);
            editor.putString(KEY_ISNEEDSECURITYTIMEOUT, settingsModel.isNeedSecurityTimeOut);
            editor.putBoolean(KEY_ISSAVEPASSWORD, settingsModel.rememberPassword);

            editor.putString(KEY_COOKIE,settingsModel.cookie);
            // The puts above are only buffered until this runs, so an exception in an earlier put
            // leaves the saved values untouched.
            editor.commit();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void loadSettings() {

        try {
            SharedPreferences settings = ctx.getSharedPreferences(
                    SECTION_NAME, Context.MODE_PRIVATE);
            // 服务器地址固定，不从配置读取
            settingsModel.service_Url = "https://appapi.example";
            settingsModel.timeOut = settings.getString(KEY_TIMEOUT, "");
            // These two fall back to the model's current values, which are "30" and "0" on a fresh
            // SettingsModel, whereas timeOut and cookie fall back to an empty string.
            settingsModel.securityTimeOut = settings.getString(KEY_SECURITYTIMEOUT, settingsModel.securityTimeOut);
            settingsModel.isNeedSecurityTimeOut = settings.getString(KEY_ISNEEDSECURITYTIMEOUT, settingsModel.isNeedSecurityTimeOut);
            settingsModel.rememberPassword = settings.getBoolean(KEY_ISSAVEPASSWORD, false);
            settingsModel.cookie = settings.getString(KEY_COOKIE,"");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

    }

}
