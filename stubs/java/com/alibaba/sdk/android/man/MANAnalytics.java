package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's analytics object (the real SDK is not available here): it
 * sends nothing and only logs what the app reports.
 */
public class MANAnalytics {

    private static final String TAG = "MANAnalytics";

    public void turnOnDebug() {
        Log.d(TAG, "debug on");
    }

    public void init(Application application, Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public void updateUserAccount(String userNick, String userId) {
        Log.d(TAG, "user account " + userNick + " " + userId);
    }
}
