/*
 * Login screen offering username/password sign-in and Facebook sign-in, plus routes to
 * registration and password retrieval. Both sign-in paths call UserService, and on a success value
 * of 1 they store the returned session with UserSessionHelper and replace this screen with the
 * main one. While a request runs, a spinner shows and the window ignores touches; every response
 * and failure branch hides the spinner and restores touch, so the two must stay paired. Facebook
 * results come back through onActivityResult into the CallbackManager, which relays them to the
 * callback registered on the login button.
 */
package com.taltevex.megatoon.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.helpers.UserSessionHelper;
import com.taltevex.megatoon.models.ResponseMetadata;
import com.taltevex.megatoon.models.UserSessionData;
import com.taltevex.megatoon.restapi.listeners.MyRequestFailureListener;
import com.taltevex.megatoon.restapi.listeners.OnResponseListener;
import com.taltevex.megatoon.restapi.models.Response;
import com.taltevex.megatoon.restapi.services.UserService;
import com.taltevex.megatoon.ui.dialogs.RetrievePasswordDialog;
import com.taltevex.megatoon.ui.drawables.ToolbarDrawable;
import com.wang.avi.AVLoadingIndicatorView;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The class name doubles as the screen name sent to analytics on each resume.
     */
    private static final String TAG = LoginActivity.class.getName();

    private Toolbar mToolbar;

    private View backBtn;
    private View forgotPasswordBtn;
    private View loginBtn;
    private View createAccountBtn;
    private View googlePlusBtn;
    private View twitterBtn;
    private LoginButton facebookLoginBtn;

    private TextInputLayout usernameWrapper;
    private TextInputLayout passwordWrapper;

    private EditText usernameField;
    private EditText passwordField;

    private CallbackManager callbackManager;

    private AVLoadingIndicatorView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before the layout is inflated, because the layout
        // contains the SDK's LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);

        // Created before initUI, since initUI registers the Facebook callback on it.
        callbackManager = CallbackManager.Factory.create();
        initUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login flow would finish but none of the callback
        // methods registered in initUI would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initUI() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mToolbar.setBackground(new ToolbarDrawable());

        // Clears any Facebook session left from earlier, so the button always starts a new login
        // and yields a fresh token.
        LoginManager.getInstance().logOut();

        usernameWrapper = (TextInputLayout) findViewById(R.id.username_wrapper);
        passwordWrapper = (TextInputLayout) findViewById(R.id.password_wrapper);

        usernameField = (EditText) findViewById(R.id.username);
        usernameField.requestFocus();
        passwordField = (EditText) findViewById(R.id.password_field);

        // Any editor action on the password field, such as the keyboard's done key, submits the
        // login; a hardware Enter key submits on its press only, not again on its release.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) loginUser();
                return true;
            }
        });

        backBtn = findViewById(R.id.back_btn);
        loginBtn = findViewById(R.id.login_btn);
        createAccountBtn = findViewById(R.id.create_new_account_btn);
        forgotPasswordBtn = findViewById(R.id.forgot_password_btn);
        facebookLoginBtn = (LoginButton) findViewById(R.id.facebook_login_btn);

        backBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        createAccountBtn.setOnClickListener(this);
        forgotPasswordBtn.setOnClickListener(this);
        facebookLoginBtn.setOnClickListener(this);

        facebookLoginBtn.setReadPermissions("email");
        facebookLoginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the Facebook access token string is passed on; it is posted to the token
                // endpoint in exchange for an app session.
                loginFacebookUser(loginResult.getAccessToken().getToken());
            }

            // A cancelled Facebook dialog is ignored without a message. No spinner was shown yet,
            // so there is nothing to undo.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                MyApplication.showFancyToast(getString(R.string.error_facebook_login_failed), Toast.LENGTH_SHORT);
            }
        });

        progressView = (AVLoadingIndicatorView) findViewById(R.id.progress_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.onBackPressed();
                break;

            case R.id.login_btn:
                loginUser();
                break;

            case R.id.forgot_password_btn:
                showRetrievePasswordDialog();
                break;

            case R.id.create_new_account_btn:
                goToRegistrationActivity();
                break;
        }
    }

    /**
     * Both fields are checked even when the first fails, so each empty field shows its own error.
     * Returns false if either is empty; no format rule applies here.
     */
    private boolean validateFields() {
        boolean result = true;
        if (usernameField.getText().toString().isEmpty()) {
            usernameWrapper.setErrorEnabled(true);
            usernameWrapper.setError(getString(R.string.error_field_required));
            result = false;
        } else {
            usernameWrapper.setErrorEnabled(false);
        }

        if (passwordField.getText().toString().isEmpty()) {
            passwordWrapper.setErrorEnabled(true);
            passwordWrapper.setError(getString(R.string.error_field_required));
            result = false;
        } else {
            passwordWrapper.setErrorEnabled(false);
        }

        return result;
    }

    /**
     * Runs from the login button or from the password field's editor action. Nothing is sent
     * unless validation passes.
     */
    private void loginUser() {
        if (validateFields()) {
            progressView.setVisibility(View.VISIBLE);
            // Blocking touches stops a second tap on login from sending another request while this
            // one is pending.
            disableUserInteraction();

            String username = usernameField.getText().toString();
            String password = passwordField.getText().toString();


            // The literal "password" is the grant_type, which selects username/password login at
            // the token endpoint.
            UserService.loginUser(username, password, "password",
                    new OnResponseListener<ResponseMetadata, UserSessionData>() {
                        @Override
                        public void onResponse(Response<ResponseMetadata, UserSessionData> response) {
                            if (response != null) {
                                // Success means a metadata value of exactly 1. Any other value
                                // shows the server's message and leaves the user on this screen to
                                // try again.
                                if (response.getMetaData().getSuccess() == 1) {
                                    // The session is stored before navigating, so the main screen
                                    // can read it immediately.
                                    UserSessionHelper.setSessionData(response.getData());
                                    MyApplication.showFancyToast(getString(R.string.message_login_success), Toast.LENGTH_SHORT);
                                    progressView.setVisibility(View.INVISIBLE);
                                    enableUserInteraction();
                                    gotoMainActivity();
                                } else {
                                    MyApplication.showFancyToast(response.getMetaData().getMessage(), Toast.LENGTH_SHORT);
                                    progressView.setVisibility(View.INVISIBLE);
                                    enableUserInteraction();
                                }
                            } else {
                                // A missing response gets the generic login failure message.
                                MyApplication.showFancyToast(getString(R.string.error_login_failed), Toast.LENGTH_SHORT);
                                progressView.setVisibility(View.INVISIBLE);
                                enableUserInteraction();
                            }
                        }
                    }, new MyRequestFailureListener() {
                        @Override
                        public void onFailure(Throwable t) {
                            MyApplication.showFancyToast(getString(R.string.error_login_failed), Toast.LENGTH_SHORT);
                            progressView.setVisibility(View.INVISIBLE);
                            enableUserInteraction();
                        }
                    });
        }
    }

    /**
     * Skips field validation, since the token comes straight from the Facebook callback. UI
     * locking and result handling mirror loginUser.
     */
    private void loginFacebookUser(String facebookUserAccessToken) {
        progressView.setVisibility(View.VISIBLE);
        disableUserInteraction();

        // The same grant_type string as the password login is sent here, with the Facebook token
        // in place of credentials.
        UserService.loginFacebookUser(facebookUserAccessToken, "password",
                new OnResponseListener<ResponseMetadata, UserSessionData>() {
                    @Override
                    public void onResponse(Response<ResponseMetadata, UserSessionData> response) {
                        if (response != null) {
                            if (response.getMetaData().getSuccess() == 1) {
                                UserSessionHelper.setSessionData(response.getData());
                                progressView.setVisibility(View.INVISIBLE);
                                MyApplication.showFancyToast(getString(R.string.message_facebook_login_success), Toast.LENGTH_SHORT);
                                enableUserInteraction();
                                gotoMainActivity();
                            } else {
                                MyApplication.showFancyToast(response.getMetaData().getMessage(), Toast.LENGTH_SHORT);
                                progressView.setVisibility(View.INVISIBLE);
                                enableUserInteraction();
                            }
                        } else {
                            MyApplication.showFancyToast(getString(R.string.error_facebook_login_failed), Toast.LENGTH_SHORT);
                            progressView.setVisibility(View.INVISIBLE);
                            enableUserInteraction();
                        }
                    }
                },
                new MyRequestFailureListener() {
                    @Override
                    public void onFailure(Throwable t) {
                        MyApplication.showFancyToast(getString(R.string.error_facebook_login_failed), Toast.LENGTH_SHORT);
                        progressView.setVisibility(View.INVISIBLE);
                        enableUserInteraction();
                    }
                });
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the whole window ignore touch input until enableUserInteraction
     * clears it, so every exit path of a request must call that method.
     */
    private void disableUserInteraction() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void enableUserInteraction() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * finish() runs before startActivity so this screen leaves the back stack, and Back from the
     * main screen does not return to login.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    private void goToRegistrationActivity() {
        Intent intent = new Intent(this, RegistrationActivity.class);
        startActivity(intent);
    }

    private void showRetrievePasswordDialog() {
        // Password retrieval is handled entirely by the dialog.
        RetrievePasswordDialog dialog = new RetrievePasswordDialog(this);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getAnalytics().sendScreenView(TAG);
    }
}
