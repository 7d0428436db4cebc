package com.taltevex.megatoon.models;

/**
 * The metadata part of every API answer: success is 1 or 0, and message tells why.
 */
public class ResponseMetadata {
    /**
     * Callers treat only 1 as success; any other value counts as failure.
     */
    private int success;
    private String message;

    public int getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
