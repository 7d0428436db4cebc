/*
 * Turns the text in the search field into one search request when the keyboard's search action
 * fires. A loading indicator shows while the request runs, and the answer replaces the list's
 * contents. Each resume reports a screen view named after the class.
 */
package com.taltevex.megatoon.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.models.Video;
import com.taltevex.megatoon.models.VideosResponseMetadata;
import com.taltevex.megatoon.restapi.listeners.MyRequestFailureListener;
import com.taltevex.megatoon.restapi.listeners.OnResponseListener;
import com.taltevex.megatoon.restapi.models.Response;
import com.taltevex.megatoon.restapi.services.VideoService;
import com.taltevex.megatoon.ui.adapters.VideoListAdapter;
import com.taltevex.megatoon.ui.drawables.ToolbarDrawable;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * Searches the videos by name when the keyboard's search action is pressed, and lists the first
 * page of results, newest first.
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The full class name, sent as the analytics screen name on each resume.
     */
    private static final String TAG = SearchActivity.class.getName();

    private TextInputLayout searchWrapper;
    private EditText searchField;
    private AVLoadingIndicatorView progressView;
    private VideoListAdapter resultsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackground(new ToolbarDrawable());
        findViewById(R.id.back_btn).setOnClickListener(this);

        searchWrapper = (TextInputLayout) findViewById(R.id.search_wrapper);
        searchField = (EditText) findViewById(R.id.search_field);
        progressView = (AVLoadingIndicatorView) findViewById(R.id.progress_view);

        resultsAdapter = new VideoListAdapter(this);
        ListView resultsList = (ListView) findViewById(R.id.search_results);
        resultsList.setAdapter(resultsAdapter);
        // The adapter also acts as the item click listener for its own rows.
        resultsList.setOnItemClickListener(resultsAdapter);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchVideos();
                    return true;
                }
                return false;
            }
        });
    }

    private void searchVideos() {
        String query = searchField.getText().toString();
        // Only an empty string is refused: a query of spaces, such as " ", is not empty and is
        // sent.
        if (query.isEmpty()) {
            searchWrapper.setErrorEnabled(true);
            searchWrapper.setError(getString(R.string.error_field_required));
            return;
        }
        // Clears an error left by an earlier empty attempt before the request starts.
        searchWrapper.setErrorEnabled(false);
        progressView.setVisibility(View.VISIBLE);

        // Nothing stops a second search while one is running. Each answer clears and refills the
        // list, so whichever answer arrives last decides what is shown.
        VideoService.getSearchVideo(1, "recent", query, null, new OnResponseListener<VideosResponseMetadata, ArrayList<Video>>() {
            @Override
            public void onResponse(Response<VideosResponseMetadata, ArrayList<Video>> response) {
                progressView.setVisibility(View.GONE);
                // A null response means an HTTP error status; the earlier results then stay in the
                // list.
                if (response != null) {
                    resultsAdapter.clear();
                    resultsAdapter.addAll(response.getData());
                }
            }
        }, new MyRequestFailureListener() {
            @Override
            public void onFailure(Throwable t) {
                // The list keeps whatever it showed before.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any click here means go back.
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getAnalytics().sendScreenView(TAG);
    }
}
