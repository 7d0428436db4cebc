/*
 * Exercises sign-in, registration, password recovery, profile editing, password change, log-out
 * and token renewal end to end under Robolectric. The real activities are driven through AppDriver
 * against ApiServer. Each test starts from setUp's freshProcess and a username no earlier test
 * used. Many steps read ApiServer.requests() before an action and compare afterwards, to prove a
 * check on the device stopped a request. Asynchronous outcomes are awaited through the main looper
 * rather than asserted at once.
 */
package com.taltevex.megatoon;

import static com.taltevex.megatoon.AppDriver.await;
import static com.taltevex.megatoon.AppDriver.awaitToast;
import static com.taltevex.megatoon.AppDriver.canLogin;
import static com.taltevex.megatoon.AppDriver.createAccount;
import static com.taltevex.megatoon.AppDriver.next;
import static com.taltevex.megatoon.AppDriver.signIn;
import static com.taltevex.megatoon.AppDriver.startApp;
import static com.taltevex.megatoon.AppDriver.unique;
import static com.taltevex.megatoon.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.taltevex.megatoon.helpers.UserSessionHelper;
import com.taltevex.megatoon.models.UserSessionData;
import com.taltevex.megatoon.restapi.services.UserService;
import com.taltevex.megatoon.standin.ApiServer;
import com.taltevex.megatoon.ui.activities.LoginActivity;
import com.taltevex.megatoon.ui.activities.MainActivity;
import com.taltevex.megatoon.ui.activities.RegistrationActivity;
import com.taltevex.megatoon.ui.dialogs.RetrievePasswordDialog;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * The password of every account made through createAccount, and the one canLogin checks after
     * a password change.
     */
    private static final String PASSWORD = "secret1";

    private String user;

    @Before
    public void setUp() throws Exception {
        // Restarts ApiServer and clears the static session and category cache, which would
        // otherwise carry over from the previous test.
        AppDriver.freshProcess();
        user = unique("ann");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /**
     * Returns a real null rather than "null", so assertEquals(null, ...) can check that a field
     * passed its checks.
     */
    private static String error(Activity activity, int wrapperId) {
        CharSequence error = ((TextInputLayout) view(activity, wrapperId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Registers and signs in, then opens the profile from the drawer header. It waits first for
     * the details layout to exist and then for it to become visible, because that visibility
     * changes only later.
     */
    private MainActivity openProfile() {
        createAccount(user, PASSWORD);
        MainActivity main = signIn(startApp(), user, PASSWORD);
        view(main, R.id.nav_username).performClick();
        View details = await(() -> main.findViewById(R.id.user_details_layout));
        await(() -> details.getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void signedOutHeaderLinksToLoginAndRegistration() {
        MainActivity main = startApp();
        // Signed out, the two header lines carry the sign-in and register labels instead of a name
        // and an email, and each one opens its own screen.
        assertEquals(main.getString(R.string.nav_signIn), text(main, R.id.nav_username));
        assertEquals(main.getString(R.string.nav_register), text(main, R.id.nav_email));
        view(main, R.id.nav_username).performClick();
        next(main, LoginActivity.class);
        view(main, R.id.nav_email).performClick();
        next(main, RegistrationActivity.class);
    }

    @Test
    public void loginChecksFieldsAndPasswordThenFillsTheHeader() {
        createAccount(user, PASSWORD);
        MainActivity main = startApp();
        view(main, R.id.nav_username).performClick();
        LoginActivity login = next(main, LoginActivity.class);

        // The request count taken before the click proves that empty fields were rejected without
        // calling the API.
        int requests = ApiServer.requests().size();
        view(login, R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.username_wrapper));
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.password_wrapper));
        assertEquals(requests, ApiServer.requests().size());

        type(login, R.id.username, user);
        type(login, R.id.password_field, "wrong");
        view(login, R.id.login_btn).performClick();
        // A wrong password brings the API's message as a toast and leaves no session.
        awaitToast("Wrong username or password");
        assertFalse(UserSessionHelper.isUserLoggedIn());

        type(login, R.id.password_field, PASSWORD);
        ((EditText) view(login, R.id.password_field)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        main = next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // The header now shows what createAccount registered: first and last name "Test" and
        // "User", and the username at example.com.
        assertEquals("Test User", text(main, R.id.nav_username));
        assertEquals(user + "@example.com", text(main, R.id.nav_email));
    }

    @Test
    public void facebookButtonSignsIn() {
        MainActivity main = startApp();
        view(main, R.id.nav_username).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        view(login, R.id.facebook_login_btn).performClick();
        main = next(login, MainActivity.class);
        assertTrue(UserSessionHelper.isUserLoggedIn());
        assertEquals("Facebook User", text(main, R.id.nav_username));
    }

    @Test
    public void registrationChecksTheFormThenSignsTheNewUserIn() {
        createAccount(user, PASSWORD);
        MainActivity main = startApp();
        view(main, R.id.nav_email).performClick();
        RegistrationActivity form = next(main, RegistrationActivity.class);

        int requests = ApiServer.requests().size();
        view(form, R.id.create_account_btn).performClick();
        // All six wrappers carry the required-field error after one click, so the form checks
        // every field rather than stopping at the first.
        for (int wrapper : new int[]{R.id.first_name_wrapper, R.id.last_name_wrapper, R.id.username_wrapper,
                R.id.email_wrapper, R.id.password_wrapper, R.id.password_confirm_wrapper}) {
            assertEquals(form.getString(R.string.error_field_required), error(form, wrapper));
        }
        type(form, R.id.first_name_field, "Rita");
        type(form, R.id.last_name_field, "Reg");
        type(form, R.id.username, user);
        type(form, R.id.email, "rita@");
        type(form, R.id.password_field, PASSWORD);
        type(form, R.id.password_confirm_field, "other");
        view(form, R.id.create_account_btn).performClick();
        assertEquals(form.getString(R.string.error_invalid_email), error(form, R.id.email_wrapper));
        assertEquals(form.getString(R.string.error_passwords_mismatch), error(form, R.id.password_confirm_wrapper));
        // A filled username has no error while the bad email and the mismatched confirmation keep
        // theirs, and no request is sent.
        assertEquals(null, error(form, R.id.username_wrapper));
        assertEquals(requests, ApiServer.requests().size());

        // An address with an uppercase letter, a hyphen and a subdomain must pass; the username is
        // still the one createAccount already took.
        type(form, R.id.email, "rita@mail.Example-2.com");
        type(form, R.id.password_confirm_field, PASSWORD);
        view(form, R.id.create_account_btn).performClick();
        // The form is valid now, so the request goes out and the API rejects the duplicate
        // username.
        awaitToast("This username is already taken");

        type(form, R.id.username, user + "r");
        view(form, R.id.create_account_btn).performClick();
        main = next(form, MainActivity.class);
        assertEquals("Rita Reg", text(main, R.id.nav_username));
        // The new account exists on the server, not only in the local session.
        assertTrue(canLogin(user + "r", PASSWORD));
    }

    @Test
    public void forgottenPasswordNeedsAKnownEmail() {
        createAccount(user, PASSWORD);
        MainActivity main = startApp();
        view(main, R.id.nav_username).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        view(login, R.id.forgot_password_btn).performClick();
        // The recovery form is a dialog, not an activity, so it is reached as the latest dialog
        // shown.
        RetrievePasswordDialog dialog = (RetrievePasswordDialog) ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.email);
        TextInputLayout wrapper = dialog.findViewById(R.id.email_wrapper);

        email.setText("ann");
        dialog.findViewById(R.id.retrieve_password_btn).performClick();
        // A value without an @ fails on the device with the same invalid-email text the other
        // forms use.
        assertEquals(login.getString(R.string.error_invalid_email), wrapper.getError().toString());

        email.setText("nobody@mail.example-2.co.uk");
        dialog.findViewById(R.id.retrieve_password_btn).performClick();
        awaitToast("No account has this username or email");
        // A well-formed but unknown address reaches the API, and the dialog stays open for another
        // try.
        assertTrue(dialog.isShowing());

        email.setText(user + "@example.com");
        dialog.findViewById(R.id.retrieve_password_btn).performClick();
        awaitToast(login.getString(R.string.message_password_recovery_email_sent));
        // Only a known address closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void profileShowsAndSavesEdits() {
        MainActivity main = openProfile();
        assertEquals("Test User", text(main, R.id.user_full_name));
        assertEquals(user, text(main, R.id.username));
        assertEquals(user + "@example.com", text(main, R.id.email));

        view(main, R.id.edit_profile_btn).performClick();
        assertEquals(View.VISIBLE, view(main, R.id.edit_profile_layout).getVisibility());
        // The edit panel opens while the password panel stays hidden.
        assertEquals(View.GONE, view(main, R.id.change_password_layout).getVisibility());
        type(main, R.id.first_name_field, "Mona");
        type(main, R.id.last_name_field, "Lisa");
        ((RadioButton) view(main, R.id.female_radio_btn)).setChecked(true);

        view(main, R.id.birth_date_picker_btn).performClick();
        // The picker is shown through the profile fragment's child manager under the tag
        // "DatePicker". Showing it is asynchronous, so both the fragment and its view are awaited.
        Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.main_content_layout);
        CalendarDatePickerDialogFragment picker = await(() -> (CalendarDatePickerDialogFragment)
                profile.getChildFragmentManager().findFragmentByTag("DatePicker"));
        await(() -> picker.getView());
        picker.onDayOfMonthSelected(1990, 4, 17);
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();

        // The success toast comes first and the shown fields change later, so the fields are
        // awaited rather than asserted at once.
        view(main, R.id.apply_profile_changes_btn).performClick();
        awaitToast(main.getString(R.string.message_profile_info_update_successfully));
        await(() -> text(main, R.id.user_full_name).equals("Mona Lisa"));
        await(() -> text(main, R.id.gender).equals(main.getString(R.string.profile_data_gender_female)));
        assertEquals(main.getString(R.string.female_font_awesome), text(main, R.id.gender_icon));
        // 17 May 1990, as the Arabic locale writes it.
        assertEquals("\u0661\u0667-\u0660\u0665-\u0661\u0669\u0669\u0660", text(main, R.id.birth_date));

        // A profile whose gender is empty opens too.
        boolean[] saved = new boolean[1];
        // Saves through UserService directly, bypassing the form; reopening the profile afterwards
        // must still reach a visible details layout.
        UserService.updateUserProfile("Mona", "Lisa", 0, "", response -> saved[0] = true, t -> { });
        await(() -> saved[0]);
        view(main, R.id.nav_username).performClick();
        // Clicking the header replaces the profile fragment with a new instance, so the wait is
        // for a different fragment before its views are read.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content_layout) != profile);
        View details = main.findViewById(R.id.user_details_layout);
        await(() -> details.getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingTheProfileBeforeItsAnswersKeepsTheApp() {
        MainActivity main = openProfile();
        // Home is pressed before the save answers, so the answer and its toast arrive after the
        // profile page is gone, and the app must carry on.
        view(main, R.id.apply_profile_changes_btn).performClick();
        view(main, R.id.nav_home_btn).performClick();
        awaitToast(main.getString(R.string.message_profile_info_update_successfully));

        // Same race for the profile's own GET: home is pressed before the answer, then the test
        // waits for that request to reach ApiServer and for loading to end, and the home title
        // must remain.
        int requests = ApiServer.requests().size();
        view(main, R.id.nav_username).performClick();
        view(main, R.id.nav_home_btn).performClick();
        await(() -> ApiServer.requests().subList(requests, ApiServer.requests().size()).contains("GET /v1/users/profile"));
        View indicator = view(main, R.id.loading_indicator);
        await(() -> indicator.getVisibility() == View.INVISIBLE);
        assertEquals(main.getString(R.string.app_title), text(main, R.id.page_title));
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        MainActivity main = openProfile();
        view(main, R.id.change_password_btn).performClick();
        View layout = view(main, R.id.change_password_layout);
        assertEquals(View.VISIBLE, layout.getVisibility());

        // Empty fields give the general check-fields toast, and a confirmation that differs from
        // the new password sends nothing.
        int requests = ApiServer.requests().size();
        view(main, R.id.apply_password_change_btn).performClick();
        awaitToast(main.getString(R.string.error_check_fields));
        type(main, R.id.old_password_field, PASSWORD);
        type(main, R.id.new_password_field, "newpass1");
        type(main, R.id.new_password_confirm_field, "newpass2");
        view(main, R.id.apply_password_change_btn).performClick();
        assertEquals(requests, ApiServer.requests().size());

        type(main, R.id.old_password_field, "not-it");
        type(main, R.id.new_password_confirm_field, "newpass1");
        view(main, R.id.apply_password_change_btn).performClick();
        // A wrong old password does reach the API; after loading ends the panel stays open and the
        // original password still works.
        await(() -> ApiServer.requests().size() > requests);
        View indicator = view(main, R.id.loading_indicator);
        await(() -> indicator.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(canLogin(user, PASSWORD));

        type(main, R.id.old_password_field, PASSWORD);
        view(main, R.id.apply_password_change_btn).performClick();
        awaitToast(main.getString(R.string.message_password_changed_successfully));
        // Success hides the panel and empties its fields, and only the new password signs in.
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals("", text(main, R.id.old_password_field));
        assertTrue(canLogin(user, "newpass1"));
        assertFalse(canLogin(user, PASSWORD));
    }

    @Test
    public void logOutReturnsToTheSignedOutHomePage() {
        MainActivity main = openProfile();
        view(main, R.id.logout_btn).performClick();
        assertFalse(UserSessionHelper.isUserLoggedIn());
        assertEquals(main.getString(R.string.nav_signIn), text(main, R.id.nav_username));
        await(() -> main.findViewById(R.id.featured_videos_pager));
        assertEquals(main.getString(R.string.app_title), text(main, R.id.page_title));
    }

    @Test
    public void startRenewsATokenThatExpiresWithinTheHour() {
        createAccount(user, PASSWORD);
        signIn(startApp(), user, PASSWORD);
        UserSessionData session = UserSessionHelper.getSessionData();
        String oldToken = session.getToken();
        // Expiry is in seconds, as the division by 1000 shows; 60 seconds ahead lies inside the
        // refresh window, so the next start must fetch a new token.
        session.setTokenExpires(System.currentTimeMillis() / 1000 + 60);
        UserSessionHelper.setSessionData(session);

        MainActivity main = startApp();
        await(() -> !oldToken.equals(UserSessionHelper.getSessionData().getToken()));
        // The renewed expiry must lie further ahead than TOKEN_REFRESH_TIME_DIFF, or the following
        // start would renew again.
        assertTrue(UserSessionHelper.getSessionData().getTokenExpires() - System.currentTimeMillis() / 1000
                > UserSessionHelper.TOKEN_REFRESH_TIME_DIFF);
        // The new token is the one sent: the profile opens with it.
        view(main, R.id.nav_username).performClick();
        View details = await(() -> main.findViewById(R.id.user_details_layout));
        await(() -> details.getVisibility() == View.VISIBLE);

        // Without the API the renewal is asked again a few times, not without end.
        session = UserSessionHelper.getSessionData();
        session.setTokenExpires(System.currentTimeMillis() / 1000 + 60);
        UserSessionHelper.setSessionData(session);
        // With ApiServer stopped every renewal fails. The looper runs for two seconds, and the
        // failures logged under RequestFailure must stay below ten.
        ApiServer.stop();
        ShadowLog.clear();
        startApp();
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<ShadowLog.LogItem> failures = ShadowLog.getLogsForTag("RequestFailure");
        assertTrue(String.valueOf(failures.size()), failures.size() < 10);
    }

    @Test
    public void profileWithoutATokenShowsNothing() {
        createAccount(user, PASSWORD);
        MainActivity main = signIn(startApp(), user, PASSWORD);
        UserSessionData session = UserSessionHelper.getSessionData();
        // With a null token the profile request still goes out, but the details stay hidden once
        // loading ends.
        session.setToken(null);
        UserSessionHelper.setSessionData(session);

        view(main, R.id.nav_username).performClick();
        await(() -> ApiServer.requests().contains("GET /v1/users/profile"));
        View indicator = view(main, R.id.loading_indicator);
        await(() -> indicator.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, view(main, R.id.user_details_layout).getVisibility());
    }

    @Test
    public void loginWithoutTheApiFailsAndGivesTheWindowBack() {
        MainActivity main = startApp();
        // Stopped before login: while the request runs, the window refuses touches, and after the
        // failure toast it accepts them again with the progress view hidden.
        ApiServer.stop();
        view(main, R.id.nav_username).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.username, user);
        type(login, R.id.password_field, PASSWORD);
        view(login, R.id.login_btn).performClick();
        assertNotEquals(0, login.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        awaitToast(login.getString(R.string.error_login_failed));
        assertEquals(0, login.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(View.INVISIBLE, view(login, R.id.progress_view).getVisibility());
    }
}
