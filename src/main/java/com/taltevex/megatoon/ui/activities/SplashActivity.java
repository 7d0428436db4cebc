/*
 * Starts a token renewal and a category fetch. It then moves on to MainActivity once the category
 * call ends, whether that call succeeded, got an HTTP error or failed.
 */
package com.taltevex.megatoon.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.helpers.UserSessionHelper;
import com.taltevex.megatoon.models.Category;
import com.taltevex.megatoon.models.ResponseMetadata;
import com.taltevex.megatoon.restapi.listeners.MyRequestFailureListener;
import com.taltevex.megatoon.restapi.listeners.OnResponseListener;
import com.taltevex.megatoon.restapi.models.Response;
import com.taltevex.megatoon.restapi.services.CategoriesService;

import java.util.ArrayList;

/**
 * The launcher: stores the categories the API lists and renews the session's token, then opens
 * MainActivity. Without an answer, MainActivity opens on the stored categories.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Sent as the analytics screen name on each resume.
     */
    private static final String TAG = SplashActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Does nothing when no user is signed in.
        UserSessionHelper.refreshSessionData();

        CategoriesService.getCategories(new OnResponseListener<ResponseMetadata, ArrayList<Category>>() {
            @Override
            public void onResponse(Response<ResponseMetadata, ArrayList<Category>> response) {
                // Categories are stored only when the body exists and success is 1; otherwise
                // whatever was stored before stays in use.
                if (response != null && response.getMetaData().getSuccess() == 1) {
                    MyApplication.setCategoriesList(response.getData());
                }
                gotoMainActivity();
            }
        }, new MyRequestFailureListener() {
            @Override
            public void onFailure(Throwable t) {
                gotoMainActivity();
            }
        });
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Finishing first keeps the splash screen off the back stack, so pressing back in
        // MainActivity does not return here. Finish only schedules the close, so startActivity
        // still runs.
        finish();
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getAnalytics().sendScreenView(TAG);
    }
}
