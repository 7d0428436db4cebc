/*
 * Background check that reminds an inactive user to open the app. An alarm broadcast reaches
 * MyReceiver, which starts the service, and onCreate does all the work. It reads the usage
 * preferences and posts a notification when the last recorded run is more than a day old and the
 * hour is allowed. It then arms the next alarm an hour out and stops itself. Recording the run
 * before notifying resets the one-day window, so at most one reminder goes out per day.
 */
package com.taltevex.megatoon.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.helpers.UserAppUsageHelper;
import com.taltevex.megatoon.ui.activities.SplashActivity;

import java.util.Calendar;

public class UserUsageCheckLastRun extends Service {
    private static final String TAG = "UserCheckLastRunService";
    /**
     * Computed in int arithmetic: 1000*60*60*24 = 86,400,000, which still fits in an int before
     * being widened to long.
     */
    private static long MILLIS_PER_DAY = (1000 * 60 * 60 * 24);
    private static long MILLIS_PER_HOUR = (1000 * 60 * 60);
    private static long MILLIS_PER_MIN = (1000 * 60);
    private static long USER_INACTIVE_DELAY = MILLIS_PER_DAY;
    private static long CHECK_PERIOD = MILLIS_PER_HOUR;

    /**
     * Compared inclusively against HOUR_OF_DAY (0 to 23), so only the 23:00 hour suppresses the
     * reminder.
     */
    private static int NOTIFICATION_HOUR_MIN = 0;
    private static int NOTIFICATION_HOUR_MAX = 22;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.v(TAG, "service started");

        SharedPreferences preferences = this.getSharedPreferences(UserAppUsageHelper.USAGE_PREFS_FILE_NAME, MODE_PRIVATE);

        // only check and reschedule while the notification is enabled
        boolean notificationEnabled = preferences.getBoolean(UserAppUsageHelper.USAGE_PREFS_NOTIFICATION_ENABLED, false);

        if (notificationEnabled) {
            // Defaulting to Long.MAX_VALUE makes the inactivity test false when no run was ever
            // recorded, so a fresh install gets no reminder.
            long lastrun = preferences.getLong(UserAppUsageHelper.USAGE_PREFS_LAST_RUN, Long.MAX_VALUE);
            // check whether the user has been inactive long enough since the last run
            if (lastrun < System.currentTimeMillis() - USER_INACTIVE_DELAY) {
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if ((hour <= NOTIFICATION_HOUR_MAX) && (hour >= NOTIFICATION_HOUR_MIN)) {
                    // Updating the last run first restarts the one-day window. For example, with
                    // the last run at 08:00, the first hourly check after 08:00 the next day
                    // notifies, and the checks that follow stay quiet for another day.
                    UserAppUsageHelper.recordLastRun();
                    sendNotification(0);
                }

            }

            // Rescheduled whether or not a reminder went out, so checking resumes an hour later
            // either way.
            setAlarm(CHECK_PERIOD);
        }

        Log.v(TAG, "Service stopped");
		// self stopped
        stopSelf();
    }

    /**
     * set the next alarm
     *
     */
    private void setAlarm(long delay) {
        Intent intent = new Intent(getApplicationContext(), MyReceiver.class);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The fixed request code combined with FLAG_CANCEL_CURRENT replaces any earlier pending
        // broadcast, keeping a single alarm outstanding. set is one-shot, so each run must arm the
        // next one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(),
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
        Log.v(TAG, "Alarm Set");

    }

    /**
     * We want the alarm to wake us up.
     */
    public static class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // start the service.
            Intent mIntent = new Intent(context, UserUsageCheckLastRun.class);
            context.startService(mIntent);

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * This method adds a notification the operating systems
     * notification bar. No confirmation is needed.
     */
    private void sendNotification(long delay) {

        Intent mainIntent = new Intent(this, SplashActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 121314, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification mNotification = new Notification.Builder(this)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setContentText(getString(R.string.title_check_latest_videos))
                .setContentTitle(getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(getString(R.string.title_check_latest_videos))
                .setWhen(System.currentTimeMillis() + delay).getNotification();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Posting with the same fixed id each time replaces any earlier reminder instead of
        // stacking a second one.
        mNotificationManager.notify(121314, mNotification);
    }

}
