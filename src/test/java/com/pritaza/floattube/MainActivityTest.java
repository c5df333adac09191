/*
 * Checks the app's launch path from start to end. The package's launcher intent must resolve to
 * MainActivity, which loads the mobile site, floats the page currently shown and opens the
 * settings screen.
 */
package com.pritaza.floattube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherShowsYoutubeAndFloatsThePageShown() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pritaza.floattube");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // Robolectric's WebView fetches nothing; it records each URL, and getUrl then reports the
        // last one loaded.
        assertEquals("https://m.youtube.com", shadowOf(webView).getLastLoadedUrl());

        // Stands for the user browsing to a video before tapping float.
        webView.loadUrl("https://m.youtube.com/watch?v=abc123");
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.floatBtn).performClick();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerYoutubeService.class.getName(), service.getComponent().getClassName());
        // The URL reaches the service exactly as the WebView reports it.
        assertEquals("https://m.youtube.com/watch?v=abc123", service.getStringExtra("URL"));

        activity.findViewById(R.id.settingsBtn).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
