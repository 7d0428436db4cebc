/*
 * Retrofit declarations for paged video listings: all videos, the videos of one category, the
 * videos related to a given one, and search results. Every call returns the video list along with
 * listing metadata, and each request sends page as a query parameter.
 */
package com.taltevex.megatoon.restapi.services.interfaces;

import com.taltevex.megatoon.models.Video;
import com.taltevex.megatoon.models.VideosResponseMetadata;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IVideoService {

    @GET("/v1/videos")
    Call<com.taltevex.megatoon.restapi.models.Response<VideosResponseMetadata, ArrayList<Video>>> getSortedVideos(
                                    @Query("page") long page,
                                    @Query("sort") String sortBy);

    @GET("/v1/videos")
    Call<com.taltevex.megatoon.restapi.models.Response<VideosResponseMetadata, ArrayList<Video>>> getSortedVideosByCategoryId(
                                    @Query("category") String categoryId,
                                    @Query("page") long page,
                                    @Query("sort") String sortBy);

    /**
     * The video id is substituted into the path. With no leading slash, the path resolves against
     * the base URL's own path.
     */
    @GET("v1/videos/{videoId}/related")
    Call<com.taltevex.megatoon.restapi.models.Response<VideosResponseMetadata, ArrayList<Video>>> getRelatedVideos(
                                    @Path("videoId") String videoId,
                                    @Query("page") long page);

    /**
     * Search shares the plain listing path and adds the search text and a seed as extra query
     * parameters.
     */
    @GET("v1/videos")
    Call<com.taltevex.megatoon.restapi.models.Response<VideosResponseMetadata, ArrayList<Video>>> getSearchVideo(
            @Query("page") long page,
            @Query("sort") String sortBy,
            @Query("q") String query,
            @Query("seed") String seed);


}
