package com.taltevex.megatoon.models;

/**
 * Metadata of a paged video list, with the number of pages the list has.
 */
public class VideosResponseMetadata extends ResponseMetadata {
    /**
     * The total number of pages; callers count pages from 1.
     */
    private long pages;

    public long getPages() {
        return pages;
    }
}
