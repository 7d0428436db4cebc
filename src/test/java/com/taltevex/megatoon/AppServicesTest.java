/*
 * Robolectric tests that drive the app through its contact form, privacy-policy page, rating
 * dialog, usage reminder service, locale, analytics log, loading indicator and toast, checking
 * screen state and the requests ApiServer records. Each test begins with AppDriver.freshProcess,
 * and most open the main screen with startApp and then follow each click into the activity it
 * starts with next. The reminder tests move the default time zone so the current hour reads as
 * noon. tearDown puts back the zone captured when the test instance was made, so later tests see
 * the original zone.
 */
package com.taltevex.megatoon;

import static com.taltevex.megatoon.AppDriver.await;
import static com.taltevex.megatoon.AppDriver.awaitToast;
import static com.taltevex.megatoon.AppDriver.next;
import static com.taltevex.megatoon.AppDriver.startApp;
import static com.taltevex.megatoon.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.helpers.UserAppUsageHelper;
import com.taltevex.megatoon.standin.ApiServer;
import com.taltevex.megatoon.services.UserUsageCheckLastRun;
import com.taltevex.megatoon.ui.activities.ContactUsActivity;
import com.taltevex.megatoon.ui.activities.MainActivity;
import com.taltevex.megatoon.ui.activities.SplashActivity;
import com.taltevex.megatoon.ui.activities.WebpageActivity;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
    /**
     * Typed long so that products such as 25 * HOUR are computed in long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * JUnit makes a new instance for each test, so this holds the zone in force before atNoon
     * changes it.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
    }

    @After
    public void tearDown() {
        // Restores the default zone that atNoon may have replaced; without this, later tests would
        // run in a shifted zone.
        TimeZone.setDefault(timeZone);
    }

    /**
     * Clicks the contact-us navigation entry on the main screen and returns the activity that
     * click started.
     */
    private static ContactUsActivity openContactUs(MainActivity main) {
        view(main, R.id.nav_contact_us).performClick();
        return next(main, ContactUsActivity.class);
    }

    /**
     * The ids and values arrays are paired by index, so both must keep the order name, email,
     * subject, message.
     */
    private static void fill(ContactUsActivity form, String name, String email, String subject, String message) {
        int[] ids = {R.id.name, R.id.email, R.id.subject, R.id.message};
        String[] values = {name, email, subject, message};
        for (int i = 0; i < ids.length; i++) ((EditText) view(form, ids[i])).setText(values[i]);
    }

    @Test
    public void contactUsChecksTheFormAndSendsTheMessage() {
        String user = AppDriver.unique("cat");
        AppDriver.createAccount(user, "secret1");
        // Signing in first means the form is expected to open already holding the display name and
        // the address built from the unique user name.
        ContactUsActivity form = openContactUs(AppDriver.signIn(startApp(), user, "secret1"));
        assertEquals("Test User", ((TextView) view(form, R.id.name)).getText().toString());
        assertEquals(user + "@example.com", ((TextView) view(form, R.id.email)).getText().toString());

        // The request count is taken before the rejected send, so the equality below shows that
        // the failed check sent nothing to ApiServer.
        int requests = ApiServer.requests().size();
        ((EditText) view(form, R.id.email)).setText("cat@home");
        view(form, R.id.send_btn).performClick();
        assertEquals(form.getString(R.string.error_invalid_email), ((TextInputLayout) view(form, R.id.email_wrapper)).getError().toString());
        assertEquals(form.getString(R.string.error_field_required), ((TextInputLayout) view(form, R.id.subject_wrapper)).getError().toString());
        assertEquals(form.getString(R.string.error_field_required), ((TextInputLayout) view(form, R.id.message_wrapper)).getError().toString());
        assertEquals(requests, ApiServer.requests().size());

        // Mixed case and a hyphen in the domain are accepted, and the address is kept exactly as
        // typed, as the last recorded contact message shows.
        fill(form, "Cat Owner", "Cat@Mail.Example-2.com", "Hello", "More cartoons, please");
        view(form, R.id.send_btn).performClick();
        awaitToast(form.getString(R.string.message_feedback_submitted));
        assertTrue(form.isFinishing());
        // The newest message is the last element of the list ApiServer keeps, hence size minus
        // one.
        Map<String, String> kept = ApiServer.contactMessages().get(ApiServer.contactMessages().size() - 1);
        assertEquals("More cartoons, please", kept.get("message"));
        assertEquals("Cat@Mail.Example-2.com", kept.get("mail"));
    }

    @Test
    public void contactUsWithoutTheApiKeepsTheForm() {
        ContactUsActivity form = openContactUs(startApp());
        // Stopping ApiServer after the form opens makes the send fail, so the form must stay open
        // and hide its progress view again.
        ApiServer.stop();
        fill(form, "Cat Owner", "cat@example.com", "Hello", "More cartoons, please");
        view(form, R.id.send_btn).performClick();
        awaitToast(form.getString(R.string.error_feedback_not_submitted));
        assertFalse(form.isFinishing());
        assertEquals(View.INVISIBLE, view(form, R.id.progress_view).getVisibility());
    }

    @Test
    public void privacyPolicyLoadsItsAddressAndGoesBack() {
        MainActivity main = startApp();
        view(main, R.id.nav_privacy_policy).performClick();
        WebpageActivity page = next(main, WebpageActivity.class);
        String address = main.getString(R.string.link_privacy_policy);
        // The WebView shadow reports the last URL loaded, which must equal the link_privacy_policy
        // string resource.
        assertEquals(address, shadowOf((WebView) view(page, R.id.web_view)).getLastLoadedUrl());

        view(page, R.id.back_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void ratingDialogOnDemandAndOnEveryThirdStart() {
        MainActivity main = startApp();
        // After startApp, a second MainActivity setup shows no dialog and a third shows one, as
        // the every-third-start rule in the test name requires.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(MainActivity.class).setup();
        RatingDialog sessionDialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(sessionDialog.isShowing());
        sessionDialog.dismiss();

        // The menu entry must open a new dialog object, distinct from the session dialog already
        // dismissed.
        view(main, R.id.nav_rate_btn).performClick();
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != sessionDialog && dialog.isShowing());
        assertEquals(main.getString(R.string.rating_dialog_title), dialog.getTitleTextView().getText().toString());
    }

    /**
     * Makes the current hour noon, inside the hours the reminder may be posted in.
     */
    private void atNoon() {
        // The offset is the number of hours from the current GMT hour to noon. For example, at
        // 15:00 GMT the offset is -3 and the default zone becomes GMT-3, where it is 12:00.
        // Offsets range from -11 to +12, which the GMT%+d custom zone format accepts.
        int offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d", offset)));
    }

    private static SharedPreferences usage() {
        // Opens the usage preferences file under the helper's name, so the test reads and writes
        // the same keys the helper defines.
        return MyApplication.getInstance().getSharedPreferences(UserAppUsageHelper.USAGE_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void reminderAfterADayAwayAndItsHourlyAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh start is expected to have recorded one run, enabled the reminder, and started
        // the UserUsageCheckLastRun service.
        assertEquals(1, usage().getLong(UserAppUsageHelper.USAGE_PREFS_NUMBER_OF_RUNS, 0));
        assertTrue(usage().getBoolean(UserAppUsageHelper.USAGE_PREFS_NOTIFICATION_ENABLED, false));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UserUsageCheckLastRun.class.getName(), started.getComponent().getClassName());

        atNoon();
        // A last run 25 hours ago puts the user more than a day away. commit writes synchronously,
        // so the value is stored before the service is created.
        usage().edit().putLong(UserAppUsageHelper.USAGE_PREFS_LAST_RUN, System.currentTimeMillis() - 25 * HOUR).commit();
        // setupService creates the service and runs its start, after which a notification with id
        // 121314 and an alarm about an hour ahead are expected.
        Robolectric.setupService(UserUsageCheckLastRun.class);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(121314);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.title_check_latest_videos), shadowOf(notification).getContentText().toString());
        assertEquals(app.getString(R.string.title_check_latest_videos), notification.tickerText.toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long inAnHour = System.currentTimeMillis() + HOUR;
        // The alarm time may differ by up to one minute from now plus an hour, allowing for the
        // time between scheduling and this read.
        assertTrue(Math.abs(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - inAnHour) < 60000);

        // Delivering the alarm's broadcast to MyReceiver by hand must start the reminder service
        // again.
        new UserUsageCheckLastRun.MyReceiver().onReceive(app, new Intent());
        assertEquals(UserUsageCheckLastRun.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void disabledReminderPostsAndArmsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // With reminders disabled, the same 25-hour gap at noon must post no notification and
        // schedule no alarm.
        UserAppUsageHelper.disableNotifications();
        atNoon();
        usage().edit().putLong(UserAppUsageHelper.USAGE_PREFS_LAST_RUN, System.currentTimeMillis() - 25 * HOUR).commit();
        Robolectric.setupService(UserUsageCheckLastRun.class);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void appWideLocaleAnalyticsIndicatorAndToast() {
        MainActivity main = startApp();
        // startApp is expected to switch both the process default locale and the application
        // resources to Arabic.
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertEquals("ar", main.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Analytics are checked through log lines tagged Tracker, which must include a screenview
        // for MainActivity.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream()
                .anyMatch(log -> log.msg.equals("screenview " + MainActivity.class.getName())));

        View indicator = view(main, R.id.loading_indicator);
        // Waits until any loading started by the home page has hidden the indicator, so the shows
        // and hides below start from a hidden state.
        await(() -> indicator.getVisibility() == View.INVISIBLE);
        // Shows and hides nest: after two shows, one hide keeps the indicator visible and only the
        // second hide makes it invisible.
        main.showLoadingIndicator();
        main.showLoadingIndicator();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        main.hideLoadingIndicator();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        main.hideLoadingIndicator();
        assertEquals(View.INVISIBLE, indicator.getVisibility());

        // The toast must appear with its text and be centred vertically.
        MyApplication.showFancyToast("Hello", Toast.LENGTH_SHORT);
        awaitToast("Hello");
        assertEquals(Gravity.CENTER_VERTICAL, ShadowToast.getLatestToast().getGravity());
    }
}
