/*
 * Every call only writes one info log line.
 */
package com.ULUBaBls.lmTOqNNM1587;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Airpush ad SDK, which no registry serves: it shows no ads and only logs what
 * it was asked to start.
 */
public class Airpush {

    private static final String TAG = "Airpush";

    public Airpush(Context context) {
        Log.i(TAG, "created for " + context.getPackageName());
    }

    public void startPushNotification(boolean test) {
        Log.i(TAG, "startPushNotification(test=" + test + ")");
    }

    public void startSmartWallAd() {
        Log.i(TAG, "startSmartWallAd()");
    }
}
