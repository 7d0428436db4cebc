/*
 * Shows a dialog where the user types an email address and asks the server to send a password
 * recovery message. Each constructor stores the context and builds the views through initUI. A
 * click on the button runs validateEmail before calling UserService.retrievePassword. The loading
 * indicator is visible while the request runs; the response or failure callback hides it again and
 * reports the outcome with a toast, closing the dialog only when the server marks success.
 */
package com.taltevex.megatoon.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.models.ResponseMetadata;
import com.taltevex.megatoon.restapi.listeners.MyRequestFailureListener;
import com.taltevex.megatoon.restapi.listeners.OnResponseListener;
import com.taltevex.megatoon.restapi.models.Response;
import com.taltevex.megatoon.restapi.services.UserService;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * A {@link Dialog} contains a text field to enter the "email" which its password should be retrieved.
 */
public class RetrievePasswordDialog extends Dialog implements View.OnClickListener {

    /**
     * The text is read twice per click: once for validation and again as the address sent to the
     * server.
     */
    private EditText email;

    // The wrapper of the email edit text view
    private TextInputLayout emailWrapper;

    private AVLoadingIndicatorView progressIndicator;

    // The button that starts the password retrieval process
    private View retrievePasswordBtn;

    // The context of the holder activity
    private Context mContext;


    /**
     * Every constructor sets mContext before initUI, because validation and the callbacks fetch
     * their message strings from it.
     */
    public RetrievePasswordDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    public RetrievePasswordDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        initUI();
    }

    protected RetrievePasswordDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initUI();
    }

    private void initUI() {
        // Set the dialog's content view
        setContentView(R.layout.retrieve_password_dialog);
        // A transparent window background leaves only the inflated layout's own drawing visible,
        // without the default dialog frame color behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        emailWrapper = (TextInputLayout) findViewById(R.id.email_wrapper);
        email = (EditText) findViewById(R.id.email);
        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progress_view);
        retrievePasswordBtn = findViewById(R.id.retrieve_password_btn);
        retrievePasswordBtn.setOnClickListener(this);
    }


    private boolean validateEmail() {
        boolean result = false;
        if (email.getText().toString().isEmpty()) {
            emailWrapper.setErrorEnabled(true);
            emailWrapper.setError(mContext.getString(R.string.error_field_required));

        } else if (!email.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
            emailWrapper.setErrorEnabled(true);
            emailWrapper.setError(mContext.getString(R.string.error_invalid_email));

        } else {
            // Turning the error off clears any message left from an earlier failed attempt.
            emailWrapper.setErrorEnabled(false);
            result = true;
        }

        return result;
    }


    @Override
    public void onClick(View v) {
        // Nothing is sent when validation fails, because the wrapper already shows why.
        if (validateEmail()) {
            progressIndicator.setVisibility(View.VISIBLE);
            UserService.retrievePassword(email.getText().toString(), new OnResponseListener<ResponseMetadata, Object>() {
                @Override
                public void onResponse(Response<ResponseMetadata, Object> response) {
                    progressIndicator.setVisibility(View.INVISIBLE);
                    // A null response is treated as a general error, while a non-null one is
                    // judged by the metadata success flag: 1 means the mail was sent, and any
                    // other value shows the server's own message and keeps the dialog open for
                    // another try.
                    if (response != null) {
                        if (response.getMetaData().getSuccess() == 1) {
                            MyApplication.showFancyToast(mContext.getString(R.string.message_password_recovery_email_sent), Toast.LENGTH_SHORT);
                            dismiss();
                        } else {
                            MyApplication.showFancyToast(response.getMetaData().getMessage(), Toast.LENGTH_SHORT);
                        }
                    } else {
                        MyApplication.showFancyToast(mContext.getString(R.string.message_general_error), Toast.LENGTH_SHORT);
                    }
                }
            }, new MyRequestFailureListener() {
                @Override
                public void onFailure(Throwable t) {
                    progressIndicator.setVisibility(View.INVISIBLE);
                    MyApplication.showFancyToast(mContext.getString(R.string.message_general_error), Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
