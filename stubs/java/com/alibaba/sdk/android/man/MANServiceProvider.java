package com.alibaba.sdk.android.man;

/**
 * Stand-in for the analytics SDK's entry point (the real SDK is not available here): hands out
 * one MANService whose analytics only log.
 */
public class MANServiceProvider {

    private static final MANService SERVICE = new MANService();

    public static MANService getService() {
        return SERVICE;
    }
}
