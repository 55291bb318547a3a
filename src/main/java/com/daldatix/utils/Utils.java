/*
 * Static helpers with no shared state except the private preferences file where gesture strings
 * are stored, keyed by mobile number, so each clerk on the device keeps their own gesture.
 */
package com.daldatix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 */
public class Utils {

    private static final String GESTURE_SECTION = "gesture";

    /**
     * 设备标识，注册时作为 client_code
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 该手机号保存的手势密码，未设置时为 ""
     */
    public static String checkGesture(Context context, String mobile) {
        return context.getSharedPreferences(GESTURE_SECTION, Context.MODE_PRIVATE).getString(mobile, "");
    }

    public static void saveGesture(Context context, String mobile, String gesture) {
        SharedPreferences.Editor editor = context.getSharedPreferences(GESTURE_SECTION, Context.MODE_PRIVATE).edit();
        editor.putString(mobile, gesture);
        // commit writes synchronously, so a checkGesture right after saving already sees the new
        // value.
        editor.commit();
    }

    public static boolean notBlank(String str) {
        // null, "" and "   " all count as blank.
        return str != null && str.trim().length() > 0;
    }

    /**
     * 秒级时间戳转为 yyyy-MM-dd HH:mm:ss
     */
    public static String timeStamp2Date(String seconds) {
        // Seconds are multiplied by 1000 into milliseconds and shown in the device's default time
        // zone, so "60" is one minute after the epoch. Text that is not a whole number throws
        // NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(seconds.trim()) * 1000));
    }

    /**
     * 1 开头的 11 位手机号
     */
    public static boolean isValidPhone(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 保留两位小数
     */
    public static String DecimalFormat2(double value) {
        // DecimalFormat rounds half-even by default; 150 becomes "150.00".
        return new DecimalFormat("0.00").format(value);
    }
}
