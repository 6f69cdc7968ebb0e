/*
 * Opens the page given by the "url" extra, with the "title" extra as the action-bar title, and
 * switches between three layouts: loading, error and content. The WebViewClient keeps every link
 * inside this view and drives the switching. Each page start shows the loading layout, a received
 * error shows the error layout, and a finished page shows the content unless the error layout is
 * already up. With no network nothing is loaded and the error layout is shown at once.
 */
package com.solrezo.lgapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.solrezo.lgapp.app.view.App;
import com.solrezo.lgapp.common.base.BaseActivity;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";

    Toolbar toolbar;
    WebView webView;
    String url;
    String title;

    RelativeLayout loadingScreen;
    RelativeLayout errorScreen;
    RelativeLayout contentScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is installed only when the layout provides one.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");

        getSupportActionBar().setTitle(title);
        errorScreen = (RelativeLayout) findViewById(R.id.WebViewErrorScreen);
        loadingScreen = (RelativeLayout) findViewById(R.id.WebViewLoadingScreen);
        contentScreen = (RelativeLayout) findViewById(R.id.WebViewContentScreen);


        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            // Returning true tells the WebView the host handled the link, so it is loaded here and
            // no other app is asked to open it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Load every link inside this web view.

                webView.loadUrl(url);

                // Return true to indicate you're done processing this event.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load hides the error layout, which also resets the check in
                // onPageFinished so an earlier error does not block a later page.
                errorScreen.setVisibility(View.GONE);
                contentScreen.setVisibility(View.GONE);
                loadingScreen.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A failed load has already shown the error screen, which stays up.
                if (errorScreen.getVisibility() == View.VISIBLE) {
                    return;
                }
                errorScreen.setVisibility(View.GONE);
                loadingScreen.setVisibility(View.GONE);
                contentScreen.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Show the error page.
                showErrorScreen();
                // The WebView's error description is also shown as a toast.
                Toast.makeText(getApplicationContext(), description,
                        Toast.LENGTH_SHORT).show();
            }
        });


        // JavaScript stays enabled for every page loaded here, including links followed from the
        // first one.
        webView.getSettings().setJavaScriptEnabled(true);
        if (App.AppHolder.get().isNetworkConnected()) {
            webView.loadUrl(url);
        } else {
            showErrorScreen();
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves only the error layout visible; onPageFinished checks its visibility so it stays up
     * after a failed load.
     */
    public final void showErrorScreen() {
        loadingScreen.setVisibility(View.GONE);
        contentScreen.setVisibility(View.GONE);
        errorScreen.setVisibility(View.VISIBLE);
    }

}
