/*
 * Hosts the mobile YouTube site and launches the overlay for whatever page the WebView shows. The
 * float button reads the URL at click time, so the page the user has browsed to before tapping
 * decides what plays.
 */
package com.pritaza.floattube;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pritaza.floattube.utils.PlayFloatVideo;

/**
 * The app's start: YouTube's mobile site in a WebView, a button that plays the page shown in the
 * floating window, and a button to the settings screen.
 */
public class MainActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        // Turned on before the first load, so the site's scripts run from the start.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://m.youtube.com");

        findViewById(R.id.floatBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayFloatVideo.playFloatWindow(MainActivity.this, webView.getUrl());
            }
        });
        findViewById(R.id.settingsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
    }
}
