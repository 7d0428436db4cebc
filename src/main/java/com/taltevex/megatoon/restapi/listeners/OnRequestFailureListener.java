package com.taltevex.megatoon.restapi.listeners;

/**
 * Receives the failure of an API call that got no answer.
 */
public interface OnRequestFailureListener {
    /**
     * Runs on the main thread, because ApiClient posts every callback there.
     */
    void onFailure(Throwable t);
}
