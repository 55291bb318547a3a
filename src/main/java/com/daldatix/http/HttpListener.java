package com.daldatix.http;

import java.io.InputStream;

/**
 * Callback interface for HTTP connections
 */
public interface HttpListener {

    /*
     * Called when an entire HTTP response is received
     */
    void receiveResponse(Object resp);

    /*
     * Called when an HTTP connection times out or encounters some other error
     */
    void handleHttpError(int errorCode);

    /*
     * Used to notify current http status
     */
    void notifyProcess(int process, int total);

    /*
     * Receives the response input stream
     */
    boolean receiveInputStream(InputStream is, int httpResponseCode);

}
