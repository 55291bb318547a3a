/*
 * Runs one HTTPS request on a worker thread and reports the outcome to a Handler as a Message. The
 * stored session cookie goes out with the request, and a user.cookie.key cookie from a 200 reply
 * replaces it in the settings model. On 200 the full body is sent back with code 1; a non-200
 * status or any exception sends code 2 without a body. setHttpListener must be called before run,
 * because every path that is not cancelled ends in sendMessage, and setCancel(true) suppresses
 * that message.
 */
package com.daldatix.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.daldatix.UIApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends or receives HTTP messages to/from client.
 */
public class HttpEngine implements Runnable {
    public static final String MOBILEENCODE = "UTF-8";
    public static final String SENDENCODE = "UTF-8";

    /**
     * Values of Message.what: 1 carries the body under key resp, and 2 carries no body.
     */
    public static final int HTTP_RECEIVE_OBJECT = 1;
    public static final int HTTP_RECEIVE_ERROR = 2;

    private OutputStream streamToCloud = null;
    private InputStream streamFromCloud = null;
    /**
     * First used as the 1024-byte read buffer, then replaced by the full body.
     */
    byte[] resp = null;
    private Handler iHttpListener;
    /**
     * Volatile so that a setCancel call from another thread is seen by the thread running run.
     */
    private volatile boolean isCancel = false;
    private String serverUrl = null;
    private String params;
    private String httpMethod;
    private UIApplication appModel;
    
    public HttpEngine(String url, String params, String method,UIApplication appModel) {

        this.serverUrl = url;
        this.params = params;
        this.httpMethod = method;
        this.appModel = appModel;
    }

    public void setHttpListener(Handler listener) {
        this.iHttpListener = listener;
    }

    public void run() {

        HttpsURLConnection httpConn = null;

        try {
            URL server = new URL(serverUrl);

            CookieSyncManager.createInstance(appModel);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            httpConn = (HttpsURLConnection) server.openConnection();
            httpConn.setDoInput(true);
            httpConn.setDoOutput(httpMethod.equals("POST"));
            httpConn.setRequestMethod(httpMethod);
            // Allows 30 seconds to connect and 60 seconds between reads; a timeout lands in the
            // catch as an error message.
            httpConn.setConnectTimeout(30000);
            httpConn.setReadTimeout(60000);
            httpConn.setRequestProperty("Cookie",appModel.getSettingsModel().getCookie());
            httpConn.setRequestProperty("Content-Type","application/json");

            // params must not be null even for GET, since it is encoded here. Content-Length
            // counts UTF-8 bytes, not characters: the body {"n":"é"} is 9 characters but 10 bytes.
            byte[] sendBytes = params.getBytes(SENDENCODE);
            if (httpMethod.equals("POST")) {
                httpConn.setRequestProperty("Content-Length", ""
                        + sendBytes.length);
            }
            httpConn.connect();

            // For POST, the body is written after connect and before the status is read.
            if (httpMethod.equals("POST")) {
                streamToCloud = httpConn.getOutputStream();
                streamToCloud.write(sendBytes);
                streamToCloud.flush();
                streamToCloud.close();
            }

            int httpResponseCode = httpConn.getResponseCode();

            // Only 200 counts as success; 201 or 204 are reported as HTTP_RECEIVE_ERROR.
            if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                // keep the session cookie returned by the server
                Iterator<String> it = httpConn.getHeaderFields().keySet()
                        .iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // HttpURLConnection stores the status line under a null key, which this check
                    // skips.
                    if (key != null) {
                        // Every Set-Cookie value is read, in any letter case. From "user.cookie.key=abc;
                        // Path=/" the stored cookie is "user.cookie.key=abc".
                        if (key.equalsIgnoreCase("Set-Cookie")) {
                            for (String sessionId : httpConn.getHeaderFields().get(key)) {
                                String s[] = sessionId.split(";");
                                for (int i = 0; i < s.length; i++) {
                                    String temp = s[i];
                                    // If several values match, the last one processed is the
                                    // cookie that stays stored.
                                    if (temp.startsWith("user.cookie.key=")) {
                                        appModel.getSettingsModel().setCookie(temp);
                                    }
                                }
                            }
                        }
                    }
                }
                streamFromCloud = httpConn.getInputStream();

                resp = new byte[1024];
                int bytesread = 0;
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                while ((bytesread = streamFromCloud.read(resp)) > 0) {
                    bout.write(resp, 0, bytesread);
                }
                resp = bout.toByteArray();
                bout.close();
                streamFromCloud.close();

                // Cancel is checked only after the whole body is read, so a cancelled request
                // still finishes its network work and only drops the result.
                if (!isCancel) {
                    iHttpListener
                            .sendMessage(createHttpMessage(HTTP_RECEIVE_OBJECT,
                                    resp));
                    // The body is logged as UTF-8 text at error level after the message is sent.
                    Log.e("Http Response", new String(resp, SENDENCODE) + "***********");
                }

            } else {

                if (!isCancel) {
                    iHttpListener
                            .sendMessage(createHttpMessage(HTTP_RECEIVE_ERROR,
                                    null));
                }

            }
        } catch (Exception e) {
            // Any failure, from a bad URL to a timeout or null params, becomes one error message
            // with no detail about the cause.
            if (!isCancel) {
                iHttpListener.sendMessage(createHttpMessage(HTTP_RECEIVE_ERROR,
                        null));

            }

        } finally {
            try {
                streamFromCloud = null;
                if (httpConn != null) {
                    // disconnect runs on every path, including cancelled and failed ones.
                    httpConn.disconnect();
                }
            } catch (Exception ex) {
               
            }
        }
    }

    public void setCancel(boolean flag) {
        this.isCancel = flag;
    }

    /*
     * Helper method to create a Message carrying the response data
     */
    public static Message createHttpMessage(int returnCode, byte[] responseData) {
        Message msg = new Message();
        msg.what = returnCode;
        Bundle bundler = new Bundle();
        // Error messages carry an empty Bundle, so a handler must check what before reading resp.
        if (responseData != null) {
            bundler.putByteArray("resp", responseData);
        }
        msg.setData(bundler);
        return msg;
    }
    
 }
