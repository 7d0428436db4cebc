/*
 * Keeps the logged-in user's session, meaning tokens and profile fields, in a private preferences
 * file, and mirrors the logged-in flag in a static field. A static block loads that flag when the
 * class is first used, which needs MyApplication.getInstance to be non-null. getSessionData
 * rebuilds the session from preferences and refreshes the flag; setSessionData writes every field;
 * eraseSessionData clears the file. refreshSessionData asks the server for a new token when an
 * hour or less remains, and retries through a counter shared by all calls.
 */
package com.taltevex.megatoon.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.models.ResponseMetadata;
import com.taltevex.megatoon.models.UserSessionData;
import com.taltevex.megatoon.restapi.listeners.MyRequestFailureListener;
import com.taltevex.megatoon.restapi.listeners.OnResponseListener;
import com.taltevex.megatoon.restapi.models.Response;
import com.taltevex.megatoon.restapi.services.UserService;

public class UserSessionHelper {

    /**
     * Compared with the current time divided by 1000, so the stored expiry must be in seconds
     * since the epoch.
     */
    public static final long TOKEN_REFRESH_TIME_DIFF = 60 * 60L;        // One hour in seconds.

    /**
     * A refresh that gets no answer is asked again at most this many times in a row.
     */
    private static final int TOKEN_REFRESH_RETRIES = 3;
    /**
     * Counts consecutive refreshes that got a null response or failed, and resets to 0 only on a
     * non-null response. Example: failures seen with the counter at 0, 1 and 2 each retry. The
     * fourth sees 3 and stops, leaving it at 4, so later failures do not retry until a refresh
     * succeeds.
     */
    private static int refreshRetries = 0;

    private static final String SESSION_INFO_PREF_FILE = "SESSION_INFO_PREF";
    private static final String PREF_IS_LOGGED_IN = "IS_LOGGED_IN";
    private static final String PREF_ID = "USER_ID";
    private static final String PREF_TOKEN_EXPIRES_IN = "TOKEN_EXPIRES_IN";
    private static final String PREF_TOKEN_EXPIRES = "TOKEN_EXPIRES";
    private static final String PREF_TOKEN = "TOKEN";
    private static final String PREF_REFRESH_TOKEN = "REFRESH_TOKEN";
    private static final String PREF_USERNAME = "USERNAME";
    private static final String PREF_FIRST_NAME = "FIRST_NAME";
    private static final String PREF_LAST_NAME = "LAST_NAME";
    private static final String PREF_EMAIL = "EMAIL";
    private static final String PREF_IMAGE = "IMAGE";
    private static final String PREF_BIRTH_DATE = "BIRTH_DATE";
    private static final String PREF_ABOUT_ME = "ABOUT_ME";
    private static final String PREF_GENDER = "GENDER";
    private static final String PREF_COUNTRY = "COUNTRY";

    private static boolean userLoggedIn = false;

    static {
        // Runs once, when the class is first loaded, so isUserLoggedIn gives the stored flag
        // before getSessionData has been called.
        SharedPreferences preferences = MyApplication.getInstance()
                .getSharedPreferences(SESSION_INFO_PREF_FILE, Context.MODE_PRIVATE);

        userLoggedIn = preferences.getBoolean(PREF_IS_LOGGED_IN, false);
    }

    /**
     * Returns the cached flag without reading preferences. It changes only through getSessionData,
     * setSessionData and eraseSessionData.
     */
    public static boolean isUserLoggedIn() {
        return userLoggedIn;
    }

    public static UserSessionData getSessionData() {
        Context mContext = MyApplication.getInstance();
        UserSessionData sessionData;

        SharedPreferences preferences = mContext
                .getSharedPreferences(SESSION_INFO_PREF_FILE, Context.MODE_PRIVATE);
        // Re-syncs the cached flag with the stored one on every call.
        userLoggedIn = preferences.getBoolean(PREF_IS_LOGGED_IN, false);

        // Returns null when no session is stored. Missing keys come back as null strings and 0 for
        // the two expiry values.
        if (userLoggedIn) {
            sessionData = new UserSessionData();

            sessionData.setUserId(preferences.getString(PREF_ID, null));
            sessionData.setToken(preferences.getString(PREF_TOKEN, null));
            sessionData.setTokenExpiresIn(preferences.getLong(PREF_TOKEN_EXPIRES_IN, 0));
            sessionData.setTokenExpires(preferences.getLong(PREF_TOKEN_EXPIRES, 0));
            sessionData.setRefreshToken(preferences.getString(PREF_REFRESH_TOKEN, null));
            sessionData.setUsername(preferences.getString(PREF_USERNAME, null));
            sessionData.setFirstName(preferences.getString(PREF_FIRST_NAME, null));
            sessionData.setLastName(preferences.getString(PREF_LAST_NAME, null));
            sessionData.setEmail(preferences.getString(PREF_EMAIL, null));
            sessionData.setImage(preferences.getString(PREF_IMAGE, null));
            sessionData.setBirthDate(preferences.getString(PREF_BIRTH_DATE, null));
            sessionData.setAboutMe(preferences.getString(PREF_ABOUT_ME, null));
            sessionData.setGender(preferences.getString(PREF_GENDER, null));
            sessionData.setCountry(preferences.getString(PREF_COUNTRY, null));

        } else {
            sessionData = null;
        }

        return sessionData;
    }

    /**
     * A null argument is ignored and leaves both the stored session and the flag unchanged.
     * Otherwise every field is written and the logged-in flag is set to true.
     */
    public static void setSessionData(UserSessionData sessionData) {
        if (sessionData != null) {
            Context mContext = MyApplication.getInstance();
            userLoggedIn = true;

            SharedPreferences preferences = mContext
                    .getSharedPreferences(SESSION_INFO_PREF_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putBoolean(PREF_IS_LOGGED_IN, true);
            editor.putString(PREF_ID, sessionData.getUserId());
            editor.putString(PREF_TOKEN, sessionData.getToken());
            editor.putLong(PREF_TOKEN_EXPIRES_IN, sessionData.getTokenExpiresIn());
            editor.putLong(PREF_TOKEN_EXPIRES, sessionData.getTokenExpires());
            editor.putString(PREF_REFRESH_TOKEN, sessionData.getRefreshToken());
            editor.putString(PREF_USERNAME, sessionData.getUsername());
            editor.putString(PREF_FIRST_NAME, sessionData.getFirstName());
            editor.putString(PREF_LAST_NAME, sessionData.getLastName());
            editor.putString(PREF_EMAIL, sessionData.getEmail());
            editor.putString(PREF_IMAGE, sessionData.getImage());
            editor.putString(PREF_BIRTH_DATE, sessionData.getBirthDate());
            editor.putString(PREF_ABOUT_ME, sessionData.getAboutMe());
            editor.putString(PREF_GENDER, sessionData.getGender());
            editor.putString(PREF_COUNTRY, sessionData.getCountry());

            editor.commit();
        }
    }

    public static void refreshSessionData() {
        final UserSessionData sessionData = getSessionData();

        if (sessionData != null) {
            // The current time in seconds, to match the stored expiry.
            long now = System.currentTimeMillis() / 1000;

            // Example: with an expiry of 10000 and now at 7000, 3000 ≤ 3600 so a refresh starts;
            // at now 5000 the gap is 5000 and nothing happens. An already expired token gives a
            // negative gap and also refreshes.
            if (sessionData.getTokenExpires() - now <= TOKEN_REFRESH_TIME_DIFF) {
                UserService.refreshUserToken(sessionData.getRefreshToken(),
                        new OnResponseListener<ResponseMetadata, UserSessionData>() {
                            @Override
                            public void onResponse(Response<ResponseMetadata, UserSessionData> response) {
                                // Stores response.getData(); if that is null, setSessionData
                                // ignores it and the old session stays.
                                if (response != null) {
                                    refreshRetries = 0;
                                    UserSessionHelper.setSessionData(response.getData());
                                } else if (refreshRetries++ < TOKEN_REFRESH_RETRIES) {
                                    // A null response or a failure calls this method again, up to
                                    // TOKEN_REFRESH_RETRIES times in a row.
                                    UserSessionHelper.refreshSessionData();
                                }
                            }
                        }, new MyRequestFailureListener() {
                            @Override
                            public void onFailure(Throwable t) {
                                t.printStackTrace();
                                // Shares the same counter as the null-response path, so failures
                                // and null responses count toward one limit.
                                if (refreshRetries++ < TOKEN_REFRESH_RETRIES) UserSessionHelper.refreshSessionData();
                            }
                        });
            }
        }
    }

    /**
     * clear removes every key in the session file, including the flag, so getSessionData returns
     * null afterwards. refreshRetries is not reset here.
     */
    public static void eraseSessionData() {
        Context mContext = MyApplication.getInstance();
        userLoggedIn = false;

        SharedPreferences preferences = mContext
                .getSharedPreferences(SESSION_INFO_PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.clear();
        editor.commit();
    }
}
