/*
 * A Robolectric shadow of WebView that tests enable with @Config(shadows = PlayerPage.class). The
 * player library sends its commands as "javascript:" URLs, and these are collected in commands.
 * The static helpers find the library's WebView and drive its bridge through loading and
 * readiness. They run the main looper so that posted callbacks reach the app.
 */
package com.pritaza.floattube;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the YouTube page's part, which Robolectric does not run: it calls the player library's
 * JavaScript bridge as the page would, and records what the app asked of the player.
 */
@Implements(WebView.class)
public class PlayerPage extends ShadowWebView {
    /**
     * Shared by every shadowed WebView and kept across tests; bridge() empties it, so each list
     * starts with a fresh page.
     */
    static final List<String> commands = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Only the script after the prefix is kept, such as "cueVideo('abc123', 0.0)".
        if (url.startsWith("javascript:")) commands.add(url.substring("javascript:".length()));
        super.loadUrl(url);
    }

    /** The system reports the network, on which the library loads its page. */
    static YouTubePlayerBridge bridge(View root) {
        commands.clear();
        root.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The page load and the interface registration happen on the main looper, so it must run
        // before the interface can be fetched.
        idle();
        return (YouTubePlayerBridge) shadowOf(webView(root)).getJavascriptInterface("YouTubePlayerBridge");
    }

    static WebView webView(View view) {
        // Searches depth first and returns the first WebView found, or null when the tree holds
        // none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page loads YouTube's API and reports the player ready. */
    static YouTubePlayerBridge ready(View root) {
        YouTubePlayerBridge bridge = bridge(root);
        // API ready comes before player ready, in the order the page reports them.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        idle();
        return bridge;
    }

    static void idle() {
        // Runs every task queued so far on the paused main looper, including those the bridge
        // posts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
