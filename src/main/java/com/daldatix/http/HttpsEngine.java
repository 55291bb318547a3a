/*
 * Performs one HTTPS request on a pool thread and delivers the result to a Handler. Status 200
 * yields what 1 with the response bytes under resp; any other status or any exception yields what
 * 2 with no data. Each request sends the cookie held in the settings model and, on success, stores
 * a new user.cookie.key value taken from Set-Cookie headers. The Handler has to be set before run,
 * and setCancel(true) stops the final message but not the request itself.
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
public class HttpsEngine implements Runnable {
    public static final String MOBILEENCODE = "UTF-8";
    public static final String SENDENCODE = "UTF-8";

    /**
     * Message.what codes the receiving Handler switches on: 1 for a body, 2 for failure.
     */
    public static final int HTTP_RECEIVE_OBJECT = 1;
    public static final int HTTP_RECEIVE_ERROR = 2;

    private OutputStream streamToCloud = null;
    private InputStream streamFromCloud = null;
    /**
     * Holds the 1024-byte chunk buffer during reading and the complete body afterwards.
     */
    byte[] resp = null;
    private Handler iHttpListener;
    /**
     * Volatile, because setCancel is called from a different thread than the one running the
     * request.
     */
    private volatile boolean isCancel = false;
    private String serverUrl = null;
    private String params;
    private String httpMethod;
    private UIApplication appModel;
    
    public HttpsEngine(String url, String params, String method,UIApplication appModel) {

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
            // A connect over 30 seconds or a read gap over 60 seconds throws and becomes an error
            // message.
            httpConn.setConnectTimeout(30000);
            httpConn.setReadTimeout(60000);
            httpConn.setRequestProperty("Cookie",appModel.getSettingsModel().getCookie());
            httpConn.setRequestProperty("Content-Type","application/json");

            // Encoded for every method, so params must be non-null. The header counts bytes: "é"
            // alone is 1 character but 2 UTF-8 bytes.
            byte[] sendBytes = params.getBytes(SENDENCODE);
            if (httpMethod.equals("POST")) {
                httpConn.setRequestProperty("Content-Length", ""
                        + sendBytes.length);
            }
            httpConn.connect();

            // The POST body goes out after connect and is closed before the response code is
            // requested.
            if (httpMethod.equals("POST")) {
                streamToCloud = httpConn.getOutputStream();
                streamToCloud.write(sendBytes);
                streamToCloud.flush();
                streamToCloud.close();
            }

            int httpResponseCode = httpConn.getResponseCode();

            // Any status other than 200, including 204, is treated as an error.
            if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                // keep the session cookie returned by the server
                Iterator<String> it = httpConn.getHeaderFields().keySet()
                        .iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    // The null key in the header map holds the status line and is skipped.
                    if (key != null) {
                        // Every Set-Cookie header is read, in any letter case. "user.cookie.key=abc;
                        // Path=/" stores "user.cookie.key=abc".
                        if (key.equalsIgnoreCase("Set-Cookie")) {
                            for (String sessionId : httpConn.getHeaderFields().get(key)) {
                                String s[] = sessionId.split(";");
                                for (int i = 0; i < s.length; i++) {
                                    String temp = s[i];
                                    // Each matching segment overwrites the stored cookie, so with
                                    // several matches the last one wins.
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

                // Cancellation is checked only once the body is fully read; a cancelled request
                // still downloads everything.
                if (!isCancel) {
                    iHttpListener
                            .sendMessage(createHttpMessage(HTTP_RECEIVE_OBJECT,
                                    resp));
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
            // Bad URLs, timeouts and null params all end here as the same error code.
            if (!isCancel) {
                iHttpListener.sendMessage(createHttpMessage(HTTP_RECEIVE_ERROR,
                        null));

            }

        } finally {
            try {
                streamFromCloud = null;
                // The connection is released whether the request succeeded, failed or was
                // cancelled.
                if (httpConn != null) {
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
        // Without data the Bundle stays empty, so readers must test what before reading resp.
        if (responseData != null) {
            bundler.putByteArray("resp", responseData);
        }
        msg.setData(bundler);
        return msg;
    }
    
 }
