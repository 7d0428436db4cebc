/*
 * Names the SQLite table and its columns for saved favorite videos; FavoriteVideosDbHelper uses
 * them to build its create statement and its inserts, deletes and queries.
 */
package com.taltevex.megatoon.database;

import android.provider.BaseColumns;

public class FavoriteVideosContract {

    /**
     * Implementing BaseColumns brings in the standard _id and _count names; COLUMN_ID repeats
     * "_id".
     */
    public static abstract class FavoriteVideo
            implements BaseColumns {

        public static final String TABLE_NAME = "favoriteVideos";
        /**
         * This is the local integer primary key. The video's own id is stored separately in
         * video_id, and every lookup matches on that column.
         */
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_VIDEO_ID = "video_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_CATEGORY_NAME = "category_name";
        public static final String COLUMN_CATEGORY_ID = "category_id";
        public static final String COLUMN_USER = "user";
        public static final String COLUMN_IMAGES = "images";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_HASHED_ID = "hashed_id";
        public static final String COLUMN_VIEW_COUNT = "view_count";
        public static final String COLUMN_FEATURED = "featured";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_DATE_TIME = "date_time";
        public static final String COLUMN_URL = "url";

    }

}
