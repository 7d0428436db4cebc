/*
 * Shows a web page in a WebView under a toolbar with a back button. onCreate installs the toolbar
 * as the action bar with its drawable, registers this activity as the back button's listener and
 * loads the address from the intent. Each onResume reports a screen view under the class name.
 */
package com.taltevex.megatoon.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.ui.drawables.ToolbarDrawable;

/**
 * Shows the web page whose address the "web_page_address" extra holds.
 */
public class WebpageActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = WebpageActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webpage);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackground(new ToolbarDrawable());
        findViewById(R.id.back_btn).setOnClickListener(this);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra("web_page_address"));
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so every click that reaches here
        // means going back.
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getAnalytics().sendScreenView(TAG);
    }
}
