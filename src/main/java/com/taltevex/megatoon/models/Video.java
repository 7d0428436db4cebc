/*
 * Describes one video as the API and the favourites table hold it, and moves it between screens as
 * a single Serializable extra. packInBundle and fromBundle are the matching halves of that
 * hand-off, and both are keyed by BUNDLE_KEY. VideoDetailsActivity reads the video back and
 * replaces its viewCount after reporting a view.
 */
package com.taltevex.megatoon.models;

import android.os.Bundle;

import java.io.Serializable;

/**
 * A video as the API lists it and the favourites table stores it. images holds comma-separated
 * image addresses.
 */
public class Video implements Serializable {
    /**
     * Shared by packInBundle and fromBundle; both sides must use the same key, or the receiver
     * gets null.
     */
    private static final String BUNDLE_KEY = "video";

    /**
     * Gson fills these under ApiClient's snake_case naming, so hashedId comes from hashed_id and
     * viewCount from view_count. Each field is a String, so the whole object can be serialized.
     */
    private String id;
    private String name;
    private String categoryName;
    private String categoryId;
    private String user;
    private String images;
    private String description;
    private String hashedId;
    private String viewCount;
    private String featured;
    private String status;
    private String dateTime;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHashedId() {
        return hashedId;
    }

    public void setHashedId(String hashedId) {
        this.hashedId = hashedId;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Packs the video into the extras that VideoDetailsActivity reads back with fromBundle.
     */
    public Bundle packInBundle() {
        Bundle bundle = new Bundle();
        // Storing this object under BUNDLE_KEY lets an Intent carry the video as its extras, which
        // is the form VideoDetailsActivity expects.
        bundle.putSerializable(BUNDLE_KEY, this);
        return bundle;
    }

    public static Video fromBundle(Bundle bundle) {
        // Returns null when the bundle holds nothing under BUNDLE_KEY. The cast throws
        // ClassCastException if something other than a Video is stored there, and a null bundle
        // throws NullPointerException.
        return (Video) bundle.getSerializable(BUNDLE_KEY);
    }
}
