/*
 * Lets tests act as a user: start the app from SplashActivity, follow each activity it starts, and
 * wait on asynchronous results by running the main looper. It also calls UserService directly to
 * create accounts or check passwords. Every wait goes through await, which advances the looper in
 * 50 ms steps for up to 15 seconds.
 */
package com.taltevex.megatoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.helpers.UserSessionHelper;
import com.taltevex.megatoon.models.ResponseMetadata;
import com.taltevex.megatoon.restapi.services.UserService;
import com.taltevex.megatoon.standin.ApiServer;
import com.taltevex.megatoon.ui.activities.LoginActivity;
import com.taltevex.megatoon.ui.activities.MainActivity;
import com.taltevex.megatoon.ui.activities.SplashActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app as a user would: from SplashActivity on, against the API stand-in.
 */
class AppDriver {

    /**
     * A new process starts signed out with nothing cached; the test JVM keeps statics between
     * tests, so they are cleared here.
     */
    static void freshProcess() throws Exception {
        ApiServer.start();
        UserSessionHelper.eraseSessionData();
        MyApplication.setCategoriesList(null);
    }

    static MainActivity startApp() {
        // setup takes the splash through create, start and resume; next then brings up the
        // MainActivity that the splash starts.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash, MainActivity.class);
    }

    /**
     * Waits for the activity that from starts and brings it up.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        final Activity activity = from;
        Intent intent = await(new Callable<Intent>() {
            @Override
            public Intent call() {
                // Null until an activity is started, which keeps await looping; each call consumes
                // one started intent.
                return shadowOf(activity).getNextStartedActivity();
            }
        });
        // Fails if an activity other than the expected one was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper until the condition gives a value that is not null or false.
     */
    static <T> T await(Callable<T> condition) {
        // The deadline is 15 seconds of wall time. Each round idles the looper for 50 ms of its
        // clock, then sleeps 20 ms so background threads can answer.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                T value = condition.call();
                // Any non-null value other than FALSE ends the wait, so a Boolean condition works,
                // and so does one that returns an object, which is then handed back.
                if (value != null && !Boolean.FALSE.equals(value)) return value;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition become test failures, so callers don't have to declare
            // checked exceptions.
            throw new AssertionError(e);
        }
        fail("timed out");
        return null;
    }

    static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the message TextView inside the toast's view, so it only matches toasts
                // whose view holds R.id.message.
                return ShadowToast.getLatestToast() != null
                        && text.equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
            }
        });
    }

    static String unique(String prefix) {
        // nanoTime gives each call in one run a different name.
        return prefix + System.nanoTime();
    }

    /**
     * Registers an account with the stand-in, without signing in.
     */
    static void createAccount(String username, String password) {
        final ResponseMetadata[] answer = new ResponseMetadata[1];
        // The answer is passed out through a one-element array that await polls. The failure
        // callback does nothing, so a failed request ends in await's timeout.
        UserService.registerUser("Test", "User", username, username + "@example.com", password,
                response -> answer[0] = response.getMetaData(), t -> { });
        assertEquals(1, await(() -> answer[0]).getSuccess());
    }

    static boolean canLogin(String username, String password) {
        final ResponseMetadata[] answer = new ResponseMetadata[1];
        UserService.loginUser(username, password, "password", response -> answer[0] = response.getMetaData(), t -> { });
        // A success value of 1 in the response metadata means the pair was accepted.
        return await(() -> answer[0]).getSuccess() == 1;
    }

    /**
     * Signs in through the drawer's sign-in link and the login screen.
     */
    static MainActivity signIn(MainActivity main, String username, String password) {
        view(main, R.id.nav_username).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) view(login, R.id.username)).setText(username);
        ((EditText) view(login, R.id.password_field)).setText(password);
        view(login, R.id.login_btn).performClick();
        return next(login, MainActivity.class);
    }

    static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        // Fails at the lookup itself rather than later with a null pointer.
        assertNotNull(view);
        return view;
    }

    static void texts(View view, List<String> out) {
        // Collects the text of visible TextViews depth first; a hidden group is skipped with all
        // its children, whatever their own visibility.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
