/*
 * Stores favorite videos in one local SQLite table, one row per video, with an integer _id primary
 * key and a unique video_id. Videos are turned into rows by getValuesFromVideo when inserted and
 * rebuilt by column position in getVideosFromDB. Add, delete and check all find a row by the
 * video's id. Every column except _id is TEXT, including the view count and featured flag.
 */
package com.taltevex.megatoon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltevex.megatoon.models.Video;

import java.util.ArrayList;
import java.util.List;

public class FavoriteVideosDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "favoriteVideos.db";
    public static final String INTEGER_TYPE = " INTEGER";
    public static final String TEXT_TYPE = " TEXT";
    public static final String COMMA = ",";
    /**
     * The UNIQUE constraint on video_id lets each video appear only once. Column order here fixes
     * the cursor positions that getVideosFromDB reads.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + FavoriteVideosContract.FavoriteVideo.TABLE_NAME + " (" +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_ID + INTEGER_TYPE + " PRIMARY KEY " + COMMA +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_VIDEO_ID + TEXT_TYPE + COMMA +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_NAME + TEXT_TYPE + COMMA +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_CATEGORY_NAME + TEXT_TYPE + COMMA +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_CATEGORY_ID + TEXT_TYPE + COMMA +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_USER + TEXT_TYPE + COMMA +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_IMAGES + TEXT_TYPE + COMMA +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_DESCRIPTION + TEXT_TYPE + COMMA +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_HASHED_ID + TEXT_TYPE + COMMA +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_VIEW_COUNT + TEXT_TYPE + COMMA +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_FEATURED + TEXT_TYPE + COMMA +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_STATUS + TEXT_TYPE + COMMA +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_DATE_TIME + TEXT_TYPE + COMMA +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_URL + TEXT_TYPE + COMMA +
                    "UNIQUE (" +
                    FavoriteVideosContract.FavoriteVideo.COLUMN_VIDEO_ID +
                    ") )";

    public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + FavoriteVideosContract.FavoriteVideo.TABLE_NAME;

    public FavoriteVideosDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called only when the database file does not exist yet; IF NOT EXISTS also makes the
     * statement harmless if the table is already there.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * Empty, so a change of DATABASE_VERSION leaves the existing table and rows as they are.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 when the insert fails, for example when the same video_id is
     * already stored because of the UNIQUE constraint.
     */
    public long addVideoToDB(Video video){
        SQLiteDatabase db = this.getWritableDatabase();

        return db.insert(FavoriteVideosContract.FavoriteVideo.TABLE_NAME, null, getValuesFromVideo(video));
    }

    /**
     * Returns the number of deleted rows: 1 if the video was a favorite and 0 if not, since
     * video_id is unique.
     */
    public long deleteVideoFromDB(Video video){
        SQLiteDatabase db = this.getWritableDatabase();

        return db.delete(FavoriteVideosContract.FavoriteVideo.TABLE_NAME, FavoriteVideosContract.FavoriteVideo.COLUMN_VIDEO_ID + "=?",
                new String[]{String.valueOf(video.getId())});
    }

    public boolean checkVideoInDB(Video video){

        SQLiteDatabase db = this.getReadableDatabase();

        // LIKE treats % and _ in the id as wildcards and ignores ASCII case, so it can match more
        // rows than the = comparison used for deletion.
        String query = "SELECT * FROM " + FavoriteVideosContract.FavoriteVideo.TABLE_NAME + " WHERE " +
                FavoriteVideosContract.FavoriteVideo.COLUMN_VIDEO_ID + " LIKE ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(video.getId())});

        // On an empty result moveToFirst leaves the cursor after the last row, so found is false
        // only when no row matched.
        cursor.moveToFirst();
        boolean found = !cursor.isAfterLast();
        cursor.close();

        return found;
    }

    public List<Video> getVideosFromDB(){
        List<Video> resultList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // All null arguments select every column and every row, in no set order.
        Cursor cursor = db.query(FavoriteVideosContract.FavoriteVideo.TABLE_NAME, null, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Video video = new Video();

            // Index 0 is _id and is skipped. Indexes 1 to 13 follow the column order of
            // SQL_CREATE_TABLE, so reordering or adding columns there shifts every index here.
            video.setId(cursor.getString(1));
            video.setName(cursor.getString(2));
            video.setCategoryName(cursor.getString(3));
            video.setCategoryId(cursor.getString(4));
            video.setUser(cursor.getString(5));
            video.setImages(cursor.getString(6));
            video.setDescription(cursor.getString(7));
            video.setHashedId(cursor.getString(8));
            video.setViewCount(cursor.getString(9));
            video.setFeatured(cursor.getString(10));
            video.setStatus(cursor.getString(11));
            video.setDateTime(cursor.getString(12));
            video.setUrl(cursor.getString(13));

            resultList.add(video);
            cursor.moveToNext();
        }
        cursor.close();

        return resultList;

    }

    /**
     * _id is left out so SQLite assigns it automatically as the row id. Column names come from the
     * contract, so the order of the puts does not matter.
     */
    private static ContentValues getValuesFromVideo(Video video){
        ContentValues values = new ContentValues();
        values.put(FavoriteVideosContract.FavoriteVideo.COLUMN_VIDEO_ID, video.getId());
        values.put(FavoriteVideosContract.FavoriteVideo.COLUMN_NAME, video.getName());
        values.put(FavoriteVideosContract.FavoriteVideo.COLUMN_CATEGORY_NAME, video.getCategoryName());
        values.put(FavoriteVideosContract.FavoriteVideo.COLUMN_CATEGORY_ID, video.getCategoryId());
        values.put(FavoriteVideosContract.FavoriteVideo.COLUMN_USER, video.getUser());
        values.put(FavoriteVideosContract.FavoriteVideo.COLUMN_IMAGES, video.getImages());
        values.put(FavoriteVideosContract.FavoriteVideo.COLUMN_DESCRIPTION, video.getDescription());
        values.put(FavoriteVideosContract.FavoriteVideo.COLUMN_HASHED_ID, video.getHashedId());
        values.put(FavoriteVideosContract.FavoriteVideo.COLUMN_VIEW_COUNT, video.getViewCount());
        values.put(FavoriteVideosContract.FavoriteVideo.COLUMN_FEATURED, video.getFeatured());
        values.put(FavoriteVideosContract.FavoriteVideo.COLUMN_STATUS, video.getStatus());
        values.put(FavoriteVideosContract.FavoriteVideo.COLUMN_DATE_TIME, video.getDateTime());
        values.put(FavoriteVideosContract.FavoriteVideo.COLUMN_URL, video.getUrl());

        return values;
    }
}
