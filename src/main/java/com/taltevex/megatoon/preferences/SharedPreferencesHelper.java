package com.taltevex.megatoon.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltevex.megatoon.application.MyApplication;

/**
 * App settings kept in a private preferences file.
 */
public class SharedPreferencesHelper {
    private static final String PREFS_FILE_NAME = "com.taltevex.megatoon.preferences";

    /**
     * Android keeps one instance per file name, so fetching it on every call stays cheap.
     */
    private static SharedPreferences getPrefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static class Preferences {
        private static final String PREF_CATEGORIES = "categories";

        /**
         * The categories as JSON, or null when none were stored yet.
         */
        public static String getCategories() {
            return getPrefs().getString(PREF_CATEGORIES, null);
        }

        public static void setCategories(String jsonCategories) {
            // commit() writes synchronously and blocks the caller until the write ends. Passing
            // null removes the entry, so getCategories returns null again.
            getPrefs().edit().putString(PREF_CATEGORIES, jsonCategories).commit();
        }
    }
}
