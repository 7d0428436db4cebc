package com.taltevex.megatoon.models;

/**
 * A video category as the API lists it; also kept in preferences as JSON.
 */
public class Category {
    /**
     * Filled by Gson from the answer's JSON; there are no setters.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
