package com.taltevex.megatoon.restapi.listeners;

import com.taltevex.megatoon.restapi.models.Response;

/**
 * Receives the answer of an API call; the response is null when the server answered with an
 * HTTP error status.
 */
public interface OnResponseListener<M, D> {
    /**
     * Runs on the main thread, so it may update views directly.
     */
    void onResponse(Response<M, D> response);
}
