/*
 * Contact form screen: four required text fields are checked, then sent to the server's contact
 * endpoint through UserService. For a logged-in user, the name and email are prefilled from the
 * stored session. A progress indicator shows while the request is in flight, and both callbacks
 * hide it again. A successful submission shows a confirmation and leaves the screen; a server-side
 * rejection shows the server's own message.
 */
package com.taltevex.megatoon.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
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
 * Handles its own button clicks, with the back and send buttons routed through onClick.
 */
public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private View backBtn;
    private View sendBtn;

    private TextInputLayout nameWrapper;
    private TextInputLayout emailWrapper;
    private TextInputLayout subjectWrapper;
    private TextInputLayout messageWrapper;

    private EditText nameEt;
    private EditText emailEt;
    private EditText subjectEt;
    private EditText messageEt;

    private AVLoadingIndicatorView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        initUI();
    }

    private void initUI() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setBackground(new ToolbarDrawable());

        progressView = (AVLoadingIndicatorView) findViewById(R.id.progress_view);

        backBtn = findViewById(R.id.back_btn);
        sendBtn = findViewById(R.id.send_btn);

        nameWrapper = (TextInputLayout) findViewById(R.id.name_wrapper);
        emailWrapper = (TextInputLayout) findViewById(R.id.email_wrapper);
        subjectWrapper = (TextInputLayout) findViewById(R.id.subject_wrapper);
        messageWrapper = (TextInputLayout) findViewById(R.id.message_wrapper);

        nameEt = (EditText) findViewById(R.id.name);
        nameEt.requestFocus();
        emailEt = (EditText) findViewById(R.id.email);
        subjectEt = (EditText) findViewById(R.id.subject);
        messageEt = (EditText) findViewById(R.id.message);


        backBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);


        if (UserSessionHelper.isUserLoggedIn()) {
            UserSessionData userSessionData = UserSessionHelper.getSessionData();

            // The name is prefilled only when both parts exist, so the concatenation never
            // produces text containing "null". The user can still edit either prefilled field.
            if (userSessionData.getFirstName() != null && userSessionData.getLastName() != null) {
                nameEt.setText(userSessionData.getFirstName() + " " + userSessionData.getLastName());
            }

            if (userSessionData.getEmail() != null) {
                emailEt.setText(userSessionData.getEmail());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back and send buttons register this listener, so any other id falls through
        // without effect.
        switch (view.getId()) {
            case R.id.back_btn:
                this.onBackPressed();
                break;

            case R.id.send_btn:
                sendMessage();
                break;
        }
    }

    /**
     * Each field is checked without stopping at the first failure, so all empty or invalid fields
     * show their errors at once, and a field that passes has its earlier error cleared. Returns
     * false if any check failed.
     */
    private boolean validateFields() {
        boolean result = true;
        if (nameEt.getText().toString().isEmpty()) {
            nameWrapper.setErrorEnabled(true);
            nameWrapper.setError(getString(R.string.error_field_required));
            result = false;
        } else {
            nameWrapper.setErrorEnabled(false);
        }

        if (emailEt.getText().toString().isEmpty()) {
            emailWrapper.setErrorEnabled(true);
            emailWrapper.setError(getString(R.string.error_field_required));
            result = false;
        } else if (!emailEt.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
            emailWrapper.setErrorEnabled(true);
            emailWrapper.setError(getString(R.string.error_invalid_email));
            result = false;
        } else {
            emailWrapper.setErrorEnabled(false);
        }

        if (subjectEt.getText().toString().isEmpty()) {
            subjectWrapper.setErrorEnabled(true);
            subjectWrapper.setError(getString(R.string.error_field_required));
            result = false;
        } else {
            subjectWrapper.setErrorEnabled(false);
        }

        if (messageEt.getText().toString().isEmpty()) {
            messageWrapper.setErrorEnabled(true);
            messageWrapper.setError(getString(R.string.error_field_required));
            result = false;
        } else {
            messageWrapper.setErrorEnabled(false);
        }
        return result;
    }

    private void sendMessage() {
        if (validateFields()) {
            progressView.setVisibility(View.VISIBLE);

            String qName = nameEt.getText().toString();
            String qEmail = emailEt.getText().toString();
            String qSubject = subjectEt.getText().toString();
            String qMessage = messageEt.getText().toString();

            // Fields are sent exactly as typed, untrimmed. The reply carries no payload that is
            // read, hence the Object data type.
            UserService.contactUs(qName, qEmail, qSubject, qMessage,
                    new OnResponseListener<ResponseMetadata, Object>() {
                        @Override
                        public void onResponse(Response<ResponseMetadata, Object> response) {
                            progressView.setVisibility(View.INVISIBLE);

                            // A null response hides the spinner but shows no message. Success is
                            // signalled by a metadata success value of 1, and any other value is
                            // treated as a rejection.
                            if (response != null) {
                                if (response.getMetaData().getSuccess() == 1) {
                                    MyApplication.showFancyToast(getString(R.string.message_feedback_submitted), Toast.LENGTH_SHORT);
                                    // Going back closes the form once the message has been
                                    // accepted.
                                    onBackPressed();
                                } else {
                                    MyApplication.showFancyToast(response.getMetaData().getMessage(), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }, new MyRequestFailureListener() {
                        @Override
                        public void onFailure(Throwable t) {
                            progressView.setVisibility(View.INVISIBLE);
                            t.printStackTrace();
                            MyApplication.showFancyToast(getString(R.string.error_feedback_not_submitted), Toast.LENGTH_SHORT);
                        }
                    });
        }
    }
}
