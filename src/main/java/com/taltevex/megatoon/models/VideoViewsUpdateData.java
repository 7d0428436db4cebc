package com.taltevex.megatoon.models;

/**
 * The view count of a video after a view was reported.
 */
public class VideoViewsUpdateData {
    /**
     * Gson fills videoId, but only viewCount has a getter.
     */
    private String videoId;
    private String viewCount;

    public String getViewCount() {
        return viewCount;
    }
}
