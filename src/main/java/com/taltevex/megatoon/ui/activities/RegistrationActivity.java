/*
 * Collects a new account's names, username, email and password, checks them locally and sends them
 * to UserService. validateFields marks each wrong field on its TextInputLayout. Only when every
 * check passes does registerUser show the spinner and block touches on the window until one of the
 * two callbacks runs. Either callback hides the spinner and restores touch; on success the
 * returned session data is stored through UserSessionHelper and MainActivity replaces this screen,
 * otherwise a toast shows the server's message or a general error. The create button and the
 * editor action on the confirm field both lead to registerUser.
 */
package com.taltevex.megatoon.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.helpers.UserSessionHelper;
import com.taltevex.megatoon.models.ResponseMetadata;
import com.taltevex.megatoon.models.UserSessionData;
import com.taltevex.megatoon.restapi.listeners.MyRequestFailureListener;
import com.taltevex.megatoon.restapi.listeners.OnResponseListener;
import com.taltevex.megatoon.restapi.models.Response;
import com.taltevex.megatoon.restapi.services.UserService;
import com.taltevex.megatoon.ui.drawables.ToolbarDrawable;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Serves as its own click listener for the back and create-account buttons.
 */
public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = RegistrationActivity.class.getName();

    private Toolbar mToolbar;
    private View backBtn;
    private View registerBtn;

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText usernameField;
    private EditText passwordField;
    private EditText passwordConfirmField;
    private EditText emailField;

    /**
     * Shown while a registration request is in flight.
     */
    private AVLoadingIndicatorView progressView;

    /**
     * Each wrapper shows the error for the field inside it.
     */
    private TextInputLayout firstNameWrapper;
    private TextInputLayout lastNameWrapper;
    private TextInputLayout usernameWrapper;
    private TextInputLayout passwordWrapper;
    private TextInputLayout passwordConfirmWrapper;
    private TextInputLayout emailWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        initUI();
    }

    private void initUI() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setBackground(new ToolbarDrawable());

        backBtn = findViewById(R.id.back_btn);

        firstNameWrapper = (TextInputLayout) findViewById(R.id.first_name_wrapper);
        lastNameWrapper = (TextInputLayout) findViewById(R.id.last_name_wrapper);
        usernameWrapper = (TextInputLayout) findViewById(R.id.username_wrapper);
        passwordWrapper = (TextInputLayout) findViewById(R.id.password_wrapper);
        passwordConfirmWrapper = (TextInputLayout) findViewById(R.id.password_confirm_wrapper);
        emailWrapper = (TextInputLayout) findViewById(R.id.email_wrapper);

        firstNameField = (EditText) findViewById(R.id.first_name_field);
        // Focus starts on the first field.
        firstNameField.requestFocus();
        lastNameField = (EditText) findViewById(R.id.last_name_field);
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password_field);
        passwordConfirmField = (EditText) findViewById(R.id.password_confirm_field);
        emailField = (EditText) findViewById(R.id.email);
        registerBtn = findViewById(R.id.create_account_btn);

        // Any editor action on the last field, whatever its actionId, submits the form, a hardware
        // Enter key on its press only. Returning true consumes the event.
        passwordConfirmField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) registerUser();
                return true;
            }
        });

        backBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);

        progressView = (AVLoadingIndicatorView) findViewById(R.id.progress_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.create_account_btn:
                registerUser();
                break;

            default:
                break;
        }
    }

    /**
     * Every check runs even after one fails, so all wrong fields show their errors together and
     * fields that now pass have their old errors cleared. It returns true only if none failed.
     */
    private boolean validateFields() {
        boolean result = true;

        // Only emptiness is checked, so a value of spaces alone passes.
        if (firstNameField.getText().toString().isEmpty()) {
            firstNameWrapper.setErrorEnabled(true);
            firstNameWrapper.setError(getString(R.string.error_field_required));
            result = false;

        } else {
            firstNameWrapper.setErrorEnabled(false);
        }

        if (lastNameField.getText().toString().isEmpty()) {
            lastNameWrapper.setErrorEnabled(true);
            lastNameWrapper.setError(getString(R.string.error_field_required));
            result = false;

        } else {
            lastNameWrapper.setErrorEnabled(false);
        }

        if (usernameField.getText().toString().isEmpty()) {
            usernameWrapper.setErrorEnabled(true);
            usernameWrapper.setError(getString(R.string.error_field_required));
            result = false;

        } else {
            usernameWrapper.setErrorEnabled(false);
        }

        // An empty email shows the required error. A filled one must match the pattern: a local
        // part of letters, digits, dot, underscore or hyphen, then an @, then a label followed by
        // at least one dot and label. So a host with no dot, or a local part containing a plus
        // sign, gets the invalid-email error.
        if (emailField.getText().toString().isEmpty()) {
            emailWrapper.setErrorEnabled(true);
            emailWrapper.setError(getString(R.string.error_field_required));
            result = false;

        } else if (!emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
            emailWrapper.setErrorEnabled(true);
            emailWrapper.setError(getString(R.string.error_invalid_email));
            result = false;

        } else {
            emailWrapper.setErrorEnabled(false);
        }

        if (passwordField.getText().toString().isEmpty()) {
            passwordWrapper.setErrorEnabled(true);
            passwordWrapper.setError(getString(R.string.error_field_required));
            result = false;

        } else {
            passwordWrapper.setErrorEnabled(false);
        }

        // The confirmation must be filled and equal the password exactly, case and spaces
        // included; it is only compared, never sent.
        if (passwordConfirmField.getText().toString().isEmpty()) {
            passwordConfirmWrapper.setErrorEnabled(true);
            passwordConfirmWrapper.setError(getString(R.string.error_field_required));
            result = false;

        } else if (!passwordConfirmField.getText().toString().equals(passwordField.getText().toString())) {
            passwordConfirmWrapper.setErrorEnabled(true);
            passwordConfirmWrapper.setError(getString(R.string.error_passwords_mismatch));
            result = false;

        } else {
            passwordConfirmWrapper.setErrorEnabled(false);
        }

        return result;
    }

    /**
     * When validation fails, the only effect is the field errors; no request is made.
     */
    private void registerUser() {
        if (validateFields()) {

            // The spinner and the touch block are undone in each branch of both callbacks, so
            // every outcome returns the form to an editable state.
            progressView.setVisibility(View.VISIBLE);
            disableUserInteraction();

            String firstName = firstNameField.getText().toString();
            String lastName = lastNameField.getText().toString();
            String username = usernameField.getText().toString();
            String email = emailField.getText().toString();
            // Field values are sent as typed, untrimmed.
            String password = passwordField.getText().toString();

            UserService.registerUser(firstName, lastName, username, email, password,
                    new OnResponseListener<ResponseMetadata, UserSessionData>() {
                        @Override
                        public void onResponse(Response<ResponseMetadata, UserSessionData> response) {
                            // A null response is treated as a general error, like a failed
                            // request.
                            if (response != null) {

                                // A metadata success value of 1 means success. Any other value
                                // shows the server's message and leaves the form filled for
                                // another try.
                                if (response.getMetaData().getSuccess() == 1) {
                                    UserSessionData userSessionData = response.getData();

                                    MyApplication.showFancyToast(getString(R.string.message_registration_complete), Toast.LENGTH_SHORT);
                                    // Storing the session before leaving lets MainActivity's
                                    // onResume show the logged-in header.
                                    UserSessionHelper.setSessionData(userSessionData);

                                    progressView.setVisibility(View.INVISIBLE);
                                    enableUserInteraction();
                                    gotoMainActivity();

                                } else {
                                    MyApplication.showFancyToast(response.getMetaData().getMessage(), Toast.LENGTH_SHORT);
                                    progressView.setVisibility(View.INVISIBLE);
                                    enableUserInteraction();
                                }

                            } else {
                                MyApplication.showFancyToast(getString(R.string.message_general_error), Toast.LENGTH_LONG);
                                progressView.setVisibility(View.INVISIBLE);
                                enableUserInteraction();
                            }
                        }
                    }, new MyRequestFailureListener() {
                        @Override
                        public void onFailure(Throwable t) {
                            MyApplication.showFancyToast(getString(R.string.message_general_error), Toast.LENGTH_LONG);
                            // String.valueOf keeps the log call working when the throwable has no
                            // message.
                            Log.e("API Error", String.valueOf(t.getMessage()));
                            progressView.setVisibility(View.INVISIBLE);
                            enableUserInteraction();
                        }
                    });
        }
    }

    /**
     * Blocks all touches on the window, so the form cannot be edited or resubmitted while the
     * request is pending; enableUserInteraction lifts the block.
     */
    private void disableUserInteraction() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void enableUserInteraction() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Finishing first removes this screen from the task, so Back from the new MainActivity does
     * not return to the form. startActivity still runs because finish only schedules the close.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        this.finish();
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen to analytics on each resume.
        MyApplication.getAnalytics().sendScreenView(TAG);
    }
}
