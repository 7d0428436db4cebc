/*
 * Wraps the paged video list calls. Each method builds its request on ApiClient's cached
 * IVideoService proxy and enqueues it. Every answer carries VideosResponseMetadata, whose pages
 * value tells how many pages the list has.
 */
package com.taltevex.megatoon.restapi.services;

import com.taltevex.megatoon.models.Video;
import com.taltevex.megatoon.models.VideosResponseMetadata;
import com.taltevex.megatoon.restapi.listeners.OnRequestFailureListener;
import com.taltevex.megatoon.restapi.listeners.OnResponseListener;
import com.taltevex.megatoon.restapi.services.interfaces.IVideoService;

import java.util.ArrayList;

public class VideoService {

    private static IVideoService service() {
        return ApiClient.create(IVideoService.class);
    }

    /**
     * The pages count in the answer's metadata bounds the page values worth asking for;
     * SearchActivity and VideoDetailsActivity both request page 1.
     */
    public static void getSortedVideos(long page, String sortBy,
                                       OnResponseListener<VideosResponseMetadata, ArrayList<Video>> listener,
                                       OnRequestFailureListener failureListener) {
        ApiClient.enqueue(service().getSortedVideos(page, sortBy), listener, failureListener);
    }

    public static void getSortedVideosByCategoryId(String categoryId, long page, String sortBy,
                                                   OnResponseListener<VideosResponseMetadata, ArrayList<Video>> listener,
                                                   OnRequestFailureListener failureListener) {
        ApiClient.enqueue(service().getSortedVideosByCategoryId(categoryId, page, sortBy), listener, failureListener);
    }

    /**
     * Returns the videos related to videoId one page at a time; this call takes no sort order.
     */
    public static void getRelatedVideos(String videoId, long page,
                                        OnResponseListener<VideosResponseMetadata, ArrayList<Video>> listener,
                                        OnRequestFailureListener failureListener) {
        ApiClient.enqueue(service().getRelatedVideos(videoId, page), listener, failureListener);
    }

    /**
     * SearchActivity calls this with page 1, sortBy recent and a null seed.
     */
    public static void getSearchVideo(long page, String sortBy, String query, String seed,
                                      OnResponseListener<VideosResponseMetadata, ArrayList<Video>> listener,
                                      OnRequestFailureListener failureListener) {
        ApiClient.enqueue(service().getSearchVideo(page, sortBy, query, seed), listener, failureListener);
    }
}
