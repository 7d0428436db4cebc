/*
 * Keeps launch statistics and the notification switch in a private preferences file: a run
 * counter, a last-run timestamp and an on/off flag. Every write is committed synchronously.
 * enableNotification and disableNotifications both save the flag first and then start
 * UserUsageCheckLastRun. All access goes through MyApplication.getInstance, so it needs the
 * application object to exist.
 */
package com.taltevex.megatoon.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.services.UserUsageCheckLastRun;

public class UserAppUsageHelper {

    private static String TAG = "APP_USAGE_HELPER";

    public static String USAGE_PREFS_FILE_NAME = "com.taltevex.video.user_app_usage";

    public static String USAGE_PREFS_LAST_RUN = "last_run";

    public static String USAGE_PREFS_NUMBER_OF_RUNS = "num_of_runs";

    public static String USAGE_PREFS_NOTIFICATION_ENABLED = "notification_enabled";

    private static SharedPreferences getPrefs() {
        return MyApplication.getInstance().getSharedPreferences(UserAppUsageHelper.USAGE_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor editPrefs() {
        return getPrefs().edit();
    }

    /**
     * Reads, adds one and writes back. On the first run the missing key reads as 0 and 1 is
     * stored.
     */
    public static void recordRun() {

        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();

        long numOfRuns = prefs.getLong(USAGE_PREFS_NUMBER_OF_RUNS, 0);

        editor.putLong(USAGE_PREFS_NUMBER_OF_RUNS, numOfRuns + 1);
        editor.commit();
    }

    public static long getNumOfRuns() {
        return getPrefs().getLong(USAGE_PREFS_NUMBER_OF_RUNS, 0);
    }

    public static  void recordLastRun() {
        SharedPreferences.Editor editor = editPrefs();

        // Stored in milliseconds since the epoch, the same unit enableNotification writes.
        long currentTime = System.currentTimeMillis();

        editor.putLong(USAGE_PREFS_LAST_RUN, currentTime);
        editor.commit();


    }

    /**
     * Also overwrites the last-run time with now, so calling it on each launch keeps that
     * timestamp current.
     */
    public static void enableNotification() {
        long currentTime = System.currentTimeMillis();

        SharedPreferences.Editor editor = editPrefs();

        editor.putLong(USAGE_PREFS_LAST_RUN, currentTime);
        editor.putBoolean(USAGE_PREFS_NOTIFICATION_ENABLED, true);
        editor.commit();

        MyApplication.getInstance().startService(new Intent(MyApplication.getInstance(), UserUsageCheckLastRun.class));
        Log.v(TAG, "Notifications Enabled");
    }

    /**
     * Leaves the last-run time untouched but still starts the service after the flag is saved.
     */
    public static void disableNotifications() {
        SharedPreferences.Editor editor = editPrefs();

        editor.putBoolean(USAGE_PREFS_NOTIFICATION_ENABLED, false);
        editor.commit();

        MyApplication.getInstance().startService(new Intent(MyApplication.getInstance(), UserUsageCheckLastRun.class));
        Log.v(TAG, "Notifications disabled");
    }

}
