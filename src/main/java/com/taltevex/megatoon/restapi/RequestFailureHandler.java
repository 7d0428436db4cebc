package com.taltevex.megatoon.restapi;

import android.util.Log;

import com.taltevex.megatoon.restapi.listeners.OnRequestFailureListener;

/**
 * The app-wide handler that sees every failed API call before the caller's own listener.
 */
public class RequestFailureHandler implements OnRequestFailureListener {
    private static final String TAG = "RequestFailure";

    /**
     * This only logs; each caller's own listener decides what its screen does after the failure.
     */
    @Override
    public void onFailure(Throwable t) {
        Log.e(TAG, "API request failed", t);
    }
}
