/*
 * Shows the user's profile and lets them edit their name, gender and birth date, change the
 * password or log out. Creating the view finds every widget, routes all clicks to onClick and
 * loads the profile from UserService; fillUserDetails copies it into both the display labels and
 * the edit fields. The edit-profile and change-password panels are expanded alternately, and their
 * apply buttons call updateProfileInfo or changeUserPassword. The qBirthYear, qBirthMonth and
 * qBirthDay fields carry the birth date between the profile load, the date picker and the update
 * request. The host must be a MainActivity, because the loading indicator and log out are called
 * on it.
 */
package com.taltevex.megatoon.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.models.ProfileData;
import com.taltevex.megatoon.models.ResponseMetadata;
import com.taltevex.megatoon.restapi.listeners.MyRequestFailureListener;
import com.taltevex.megatoon.restapi.listeners.OnResponseListener;
import com.taltevex.megatoon.restapi.models.Response;
import com.taltevex.megatoon.restapi.services.UserService;
import com.taltevex.megatoon.ui.activities.MainActivity;
import com.taltevex.megatoon.utilities.DateTimeUtils;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.TimeZone;

import mehdi.sakout.fancybuttons.FancyButton;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * A {@link Fragment} displays the user's profile UI
 */
public class ProfilePageFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the screen name sent to analytics on each resume.
     */
    private static final String TAG = ProfilePageFragment.class.getName();

    // The image view holding the user's image
    private ImageView userImage;

    // Displays the user's name
    private TextView fullNameTv;

    // Displays the user's username
    private TextView usernameTv;

    // Displays the user's email
    private TextView emailTv;

    // The user's birth date
    private TextView birthDateTv;

    // Displays the user's gender
    private TextView genderTv;

    // Displays the gender's icon
    private TextView genderIconTv;

    // The gender radio buttons
    RadioButton genderMaleRadioBtn, genderFemaleRadioBtn;

    // Text field to enter the new first name
    private MaterialEditText firstNameEt;

    // Text field to enter the new last name
    private MaterialEditText lastNameEt;

    // Text field to enter old password
    private MaterialEditText oldPasswordEt;

    // Text field to enter new password
    private MaterialEditText newPasswordEt;

    // Text field to confirm new password
    private MaterialEditText newPasswordConfirmEt;

    // Picks the user's birth date
    private FancyButton birthDatePickerBtn;

    // The expandable edit user profile data UI
    private ExpandableLayout editProfileLayout;

    // The expandable edit user password UI
    private ExpandableLayout changePasswordLayout;

    // The button that enables the edit mode of the user's profile data
    private View editProfileInfoBtn;

    // The button that starts the log out process
    private View logOutBtn;

    // The button that enables the processs of changing the password
    private View changePasswordBtn;

    // The button that sends the request to update the profile data
    private View applyProfileChangesBtn;

    // The button that sends the request to change the password
    private View applyPasswordChangeBtn;

    // The button that cancels the edit profile process
    private View cancelProfileChangeBtn;

    // The button that cancels the change password process
    private View cancelPasswordChangeBtn;

    // The layout containint the user's data
    private View userDetailsLayout;

    // To hold the user's birth date components
    private int qBirthYear, qBirthMonth, qBirthDay;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_page, container, false);
        initUI(root);
        return root;
    }

    private void initUI(View root) {
        // Init the views
        userDetailsLayout = root.findViewById(R.id.user_details_layout);
        userImage = (ImageView) root.findViewById(R.id.user_image);
        fullNameTv = (TextView) root.findViewById(R.id.user_full_name);
        usernameTv = (TextView) root.findViewById(R.id.username);
        emailTv = (TextView) root.findViewById(R.id.email);
        birthDateTv = (TextView) root.findViewById(R.id.birth_date);
        genderTv = (TextView) root.findViewById(R.id.gender);
        genderIconTv = (TextView) root.findViewById(R.id.gender_icon);
        genderMaleRadioBtn = (RadioButton) root.findViewById(R.id.male_radio_btn);
        genderFemaleRadioBtn = (RadioButton) root.findViewById(R.id.female_radio_btn);
        firstNameEt = (MaterialEditText) root.findViewById(R.id.first_name_field);
        lastNameEt = (MaterialEditText) root.findViewById(R.id.last_name_field);
        oldPasswordEt = (MaterialEditText) root.findViewById(R.id.old_password_field);
        newPasswordEt = (MaterialEditText) root.findViewById(R.id.new_password_field);
        newPasswordConfirmEt = (MaterialEditText) root.findViewById(R.id.new_password_confirm_field);
        birthDatePickerBtn = (FancyButton) root.findViewById(R.id.birth_date_picker_btn);
        editProfileInfoBtn = root.findViewById(R.id.edit_profile_btn);
        logOutBtn = root.findViewById(R.id.logout_btn);
        changePasswordBtn = root.findViewById(R.id.change_password_btn);
        applyProfileChangesBtn = root.findViewById(R.id.apply_profile_changes_btn);
        applyPasswordChangeBtn = root.findViewById(R.id.apply_password_change_btn);
        cancelProfileChangeBtn = root.findViewById(R.id.cancel_profile_edit_btn);
        cancelPasswordChangeBtn = root.findViewById(R.id.cancel_password_change_btn);
        editProfileLayout = (ExpandableLayout) root.findViewById(R.id.edit_profile_layout);
        changePasswordLayout = (ExpandableLayout) root.findViewById(R.id.change_password_layout);

        // Init listeners
        birthDatePickerBtn.setOnClickListener(this);
        editProfileInfoBtn.setOnClickListener(this);
        changePasswordBtn.setOnClickListener(this);
        logOutBtn.setOnClickListener(this);
        applyProfileChangesBtn.setOnClickListener(this);
        applyPasswordChangeBtn.setOnClickListener(this);
        cancelProfileChangeBtn.setOnClickListener(this);
        cancelPasswordChangeBtn.setOnClickListener(this);

        // The profile is requested only after every view it fills has been found.
        getProfileDetails();
    }


    /**
     * Shows the host's loading indicator and fetches the profile. A response is applied only when
     * it is non-null and the fragment is still added, and the indicator is hidden in both
     * callbacks whatever the outcome. On failure the stack trace is printed and the details layout
     * is not made visible.
     */
    private void getProfileDetails() {
        // The callbacks use this activity, because the page may be left before they run.
        final MainActivity activity = (MainActivity) getActivity();
        activity.showLoadingIndicator();
        UserService.getUserProfile(new OnResponseListener<ResponseMetadata, ProfileData>() {
            @Override
            public void onResponse(Response<ResponseMetadata, ProfileData> response) {
                if (response != null && isAdded()) {
                    fillUserDetails(response.getData());
                    // The details block is revealed only after its labels have been filled.
                    userDetailsLayout.setVisibility(View.VISIBLE);
                }

                activity.hideLoadingIndicator();
            }
        }, new MyRequestFailureListener() {
            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                activity.hideLoadingIndicator();
            }
        });
    }


    /**
     * Copies one profile into the display labels and the edit fields, so opening the edit panel
     * starts from the current values.
     */
    private void fillUserDetails(ProfileData data) {
        // The image is loaded only for a non-empty address, so a profile without one keeps
        // whatever the image view already shows.
        if (data.getImage() != null && !data.getImage().isEmpty())
            Picasso.with(getActivity())
                    .load(data.getImage())
                    .into(userImage);

        // The full name is the first and last name joined by one space, so an empty last name
        // still leaves a trailing space.
        fullNameTv.setText(data.getFirstName() + " " + data.getLastName());
        firstNameEt.setText(data.getFirstName());
        lastNameEt.setText(data.getLastName());

        usernameTv.setText(data.getUsername());

        emailTv.setText(data.getEmail());

        // Setup the gender data
        if (data.getGender() != null && !data.getGender().isEmpty()) {
            // Only the first character counts and case is ignored, so "Female" and "f" both select
            // female. Any other value leaves the gender label, icon and radio buttons as they
            // were.
            switch (data.getGender().charAt(0)) {
                case 'F':
                case 'f':
                    genderTv.setText(getString(R.string.profile_data_gender_female));
                    genderIconTv.setText(getString(R.string.female_font_awesome));
                    genderFemaleRadioBtn.setChecked(true);
                    break;

                case 'M':
                case 'm':
                    genderTv.setText(getString(R.string.profile_data_gender_male));
                    genderIconTv.setText(getString(R.string.male_font_awesome));
                    genderMaleRadioBtn.setChecked(true);
                    break;
            }
        }

        // Setup the birth date data
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(data.getBirthDate() * 1000L);
        qBirthDay = calendar.get(Calendar.DAY_OF_MONTH);
        qBirthMonth = calendar.get(Calendar.MONTH);
        qBirthYear = calendar.get(Calendar.YEAR);
        birthDateTv.setText(DateTimeUtils.getDateString(data.getBirthDate(), "GMT"));
        // The picker button starts with the same text as the label, so it shows the stored date
        // before any new pick.
        birthDatePickerBtn.setText(birthDateTv.getText().toString());
    }


    /**
     * Sends the edited names and the birth date from the qBirth fields, converted back to a GMT
     * timestamp. The gender goes as "m" when the male button is checked and as "f" otherwise,
     * including when neither is checked.
     */
    private void updateProfileInfo() {
        String qFirstName = firstNameEt.getText().toString();
        String qLastName = lastNameEt.getText().toString();
        long qBirthDate = DateTimeUtils.getDateUnixTimestamp(qBirthDay, qBirthMonth, qBirthYear, "GMT");
        String qGender = genderMaleRadioBtn.isChecked() ? "m" : "f";

        final MainActivity activity = (MainActivity) getActivity();
        activity.showLoadingIndicator();
        UserService.updateUserProfile(qFirstName, qLastName, qBirthDate, qGender, new OnResponseListener<ResponseMetadata, ProfileData>() {
            @Override
            public void onResponse(Response<ResponseMetadata, ProfileData> response) {
                // The indicator is hidden first because getProfileDetails, when called below,
                // shows it again for the reload.
                activity.hideLoadingIndicator();
                if (response != null) {
                    // The reload refreshes the labels with what the server now holds and is
                    // skipped once the fragment is detached. The toast still shows in that case
                    // because it uses the held activity.
                    if (isAdded()) getProfileDetails();
                    MyApplication.showFancyToast(activity.getString(R.string.message_profile_info_update_successfully), Toast.LENGTH_SHORT);
                } else {
                    MyApplication.showFancyToast(activity.getString(R.string.error_profile_info_update), Toast.LENGTH_SHORT);
                }
            }
        }, new MyRequestFailureListener() {
            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                activity.hideLoadingIndicator();
                MyApplication.showFancyToast(activity.getString(R.string.error_profile_info_update), Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Checks the three password fields before sending. Any empty field, or a new password that
     * differs from its confirmation (such as "abc1" against "abc2"), shows the same check-fields
     * toast and sends nothing.
     */
    private void changeUserPassword() {
        String qOldPass = oldPasswordEt.getText().toString();
        String qNewPass = newPasswordEt.getText().toString();
        String qNewPassConfirm = newPasswordConfirmEt.getText().toString();

        if (qOldPass.equals("") || qNewPass.equals("") || qNewPassConfirm.equals("")) {
            MyApplication.showFancyToast(getString(R.string.error_check_fields), Toast.LENGTH_SHORT);
        } else {
            if (!qNewPass.equals(qNewPassConfirm)) {
                MyApplication.showFancyToast(getString(R.string.error_check_fields), Toast.LENGTH_SHORT);
            } else {
                // The apply button is disabled during the request and re-enabled on response or
                // failure in both callbacks.
                applyPasswordChangeBtn.setEnabled(false);
                final MainActivity activity = (MainActivity) getActivity();
                activity.showLoadingIndicator();
                // The new password goes first and the old one second in this call.
                UserService.changePassword(qNewPass, qOldPass, new OnResponseListener<ResponseMetadata, Object>() {
                    @Override
                    public void onResponse(Response<ResponseMetadata, Object> response) {
                        // A non-null response collapses the panel and clears all three fields, so
                        // no password text stays on screen. A null response only restores the
                        // button and the indicator, without any message.
                        if (response != null) {
                            MyApplication.showFancyToast(activity.getString(R.string.message_password_changed_successfully), Toast.LENGTH_SHORT);
                            changePasswordLayout.collapse();
                            oldPasswordEt.setText("");
                            newPasswordEt.setText("");
                            newPasswordConfirmEt.setText("");
                        }
                        applyPasswordChangeBtn.setEnabled(true);
                        activity.hideLoadingIndicator();
                    }
                }, new MyRequestFailureListener() {
                    @Override
                    public void onFailure(Throwable t) {
                        applyPasswordChangeBtn.setEnabled(true);
                        t.printStackTrace();
                        MyApplication.showFancyToast(activity.getString(R.string.message_general_error), Toast.LENGTH_LONG);
                        activity.hideLoadingIndicator();
                    }
                });
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getAnalytics().sendScreenView(TAG);
    }


    @Override
    public void onClick(View v) {
        // All eight buttons registered in initUI arrive here and are told apart by their id.
        switch (v.getId()) {
            case R.id.edit_profile_btn:
                // Opening one edit panel collapses the other, so these buttons never leave both
                // open at once.
                changePasswordLayout.collapse();
                editProfileLayout.expand();
                break;

            case R.id.change_password_btn:
                changePasswordLayout.expand();
                editProfileLayout.collapse();
                break;

            case R.id.logout_btn:
                ((MainActivity) getActivity()).logOutUser();
                break;

            case R.id.birth_date_picker_btn:
                // Today, in the device's default time zone, becomes the end of the picker's
                // allowed range.
                Calendar calendar = Calendar.getInstance();
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                                // Calendar.set takes a zero-based month, the same form
                                // fillUserDetails stores, so monthOfYear passes straight through.
                                // Only the button text and the qBirth fields change; the birth
                                // date label keeps the old value until the profile is saved and
                                // reloaded.
                                calendar.set(year, monthOfYear, dayOfMonth);
                                birthDatePickerBtn.setText(DateTimeUtils.getDateString(calendar.getTime()));
                                qBirthDay = dayOfMonth;
                                qBirthMonth = monthOfYear;
                                qBirthYear = year;
                            }
                        })
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setPreselectedDate(qBirthYear, qBirthMonth, qBirthDay)
                        .setDateRange(new MonthAdapter.CalendarDay(1900, 1, 1),
                                new MonthAdapter.CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)))
                        .setDoneText(getString(R.string.title_ok))
                        .setCancelText(getString(R.string.action_cancel));
                // The picker is shown through the child fragment manager, which ties it to this
                // fragment's lifecycle.
                cdp.show(getChildFragmentManager(), "DatePicker");
                break;

            case R.id.apply_profile_changes_btn:
                updateProfileInfo();
                break;

            case R.id.cancel_profile_edit_btn:
                // Cancelling only collapses the panel; the typed names stay in the fields until
                // the next profile load fills them again.
                editProfileLayout.collapse();
                break;

            case R.id.apply_password_change_btn:
                changeUserPassword();
                break;


            case R.id.cancel_password_change_btn:
                // Cancelling leaves the typed passwords in their fields, which are cleared only
                // after a successful change.
                changePasswordLayout.collapse();
                break;
        }
    }
}
