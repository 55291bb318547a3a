/*
 * Static holders for response status, result text and page count, shared across the app; only
 * Info_url and isperfect start with values.
 */
package com.daldatix.http;

public class HttpMsg {
    public static int response_code;
    public static String response_msg;
    public static String result_code;
    public static String result_msg;
    public static Boolean result;
    public static int totalPage;
    public static String Info_url  = "https://account.example";
    public static String isperfect = "0";
}
