package com.taltevex.megatoon.restapi.models;

/**
 * The envelope of every API answer: metadata first, then the data it describes.
 */
public class Response<M, D> {
    /**
     * Gson fills both fields from the answer's metadata and data members.
     */
    private M metadata;
    private D data;

    public M getMetaData() {
        return metadata;
    }

    public D getData() {
        return data;
    }
}
