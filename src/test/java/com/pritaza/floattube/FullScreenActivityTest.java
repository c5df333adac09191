/*
 * Runs FullScreenActivity under Robolectric, with PlayerPage standing in for the player's web
 * page. Each test first makes the page ready and checks that the start second from the intent
 * reached loadVideo. It then presses the float button with or without overlay permission.
 */
package com.pritaza.floattube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerPage.class)
public class FullScreenActivityTest {
    /** Opened as the floating window's expand button opens it. */
    private final FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class)
                    .putExtra("URL", "abc123").putExtra("CUR_SEC", "42.5")).setup().get();

    /**
     * Returns the bridge so a test can report player events, such as the current time, back to the
     * activity.
     */
    private YouTubePlayerBridge playFromGivenSecond() {
        YouTubePlayerBridge page = PlayerPage.ready(activity.findViewById(R.id.youtube_player_view));
        assertEquals("loadVideo('abc123', 42.5)", PlayerPage.commands.get(0));
        return page;
    }

    @Test
    public void handsTheVideoBackToTheFloatingWindowAtTheCurrentSecond() {
        YouTubePlayerBridge page = playFromGivenSecond();
        // The tracker now holds 50.0, which differs from the start second of 42.5, so the check
        // shows the live time is handed on rather than the given one.
        page.sendVideoCurrentTime("50.0");
        PlayerPage.idle();
        ShadowSettings.setCanDrawOverlays(true);
        // With permission granted, the button starts the service with a mobile watch link built
        // from the id and the second as text, and it finishes this activity.
        activity.findViewById(R.id.floatBtn).performClick();

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerYoutubeService.class.getName(), service.getComponent().getClassName());
        assertEquals("https://m.youtube.com/watch?v=abc123", service.getStringExtra("URL"));
        assertEquals("50.0", service.getStringExtra("CUR_SEC"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutOverlayPermissionAsksForIt() {
        playFromGivenSecond();
        activity.findViewById(R.id.floatBtn).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(activity.isFinishing());
    }
}
