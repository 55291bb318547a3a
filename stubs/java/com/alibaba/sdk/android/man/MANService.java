package com.alibaba.sdk.android.man;

/**
 * Stand-in for the analytics SDK's service (the real SDK is not available here).
 */
public class MANService {

    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
