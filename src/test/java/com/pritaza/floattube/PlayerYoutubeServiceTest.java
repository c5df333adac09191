/*
 * Drives PlayerYoutubeService under Robolectric, with PlayerPage standing in for the player's page
 * and a MockWebServer answering the title lookup. A test starts the service with the intent
 * PlayFloatVideo would send and makes the page ready. It then works the overlay's views and reads
 * back player commands, window sizes and positions, started intents and the history store. Later
 * starts reuse the same service, as a second share would.
 */
package com.pritaza.floattube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.pritaza.floattube.Model.VideoInfo;
import com.pritaza.floattube.utils.DataHelper;
import com.pritaza.floattube.utils.SharePrefHelper;
import com.pritaza.floattube.utils.VideoHelper.VideoTitleProvider;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views.YouTubePlayerSeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerPage.class, qualifiers = "w1000dp-h1800dp-mdpi")
public class PlayerYoutubeServiceTest {
    @Rule
    public MockWebServer youtube = new MockWebServer();

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<PlayerYoutubeService> controller;
    private View floating;

    @Before
    public void pointTitleLookupHere() {
        // Starts whose test serves no title get a 404 at once.
        ((QueueDispatcher) youtube.getDispatcher()).setFailFast(true);
        // Every title lookup in these tests goes to this server instead of YouTube.
        VideoTitleProvider.oEmbedUrl = youtube.url("/oembed").toString();
    }

    /** Starts the service with the intent that PlayFloatVideo sends. */
    private void start(String url, String curSec) {
        Intent intent = new Intent(app, PlayerYoutubeService.class).putExtra("URL", url);
        if (curSec != null) intent.putExtra("CUR_SEC", curSec);
        // Only the first start creates the service; its first added window is the overlay, kept
        // for later checks.
        if (controller == null) {
            controller = Robolectric.buildService(PlayerYoutubeService.class, intent).create();
            floating = windows().get(0);
        }
        // Each call delivers another start command, so the same overlay receives the new link.
        controller.withIntent(intent).startCommand(0, 1);
    }

    private List<View> windows() {
        // The views currently attached through the app's WindowManager, as its shadow tracks them.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private WindowManager.LayoutParams window() {
        // The layout params the overlay was last given, read for its size and position.
        return (WindowManager.LayoutParams) floating.getLayoutParams();
    }

    private void touch(View view, int action, float rawX, float rawY) {
        // Sent straight to the view, so its raw and local coordinates are both the numbers given.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
    }

    private String lastCommand() {
        return PlayerPage.commands.get(PlayerPage.commands.size() - 1);
    }

    @Test
    public void playsTheLinkInTheOverlayOnceThePlayerIsReady() {
        // Stored before starting, so the service reads 40 when it builds the overlay.
        new SharePrefHelper(app).saveTransPlayer(40);
        start("https://www.youtube.com/watch?v=abc123&list=x", null);

        assertEquals(1, windows().size());
        // The foreground notification's tap must open MainActivity.
        Intent opened = shadowOf(shadowOf(controller.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Until the player is ready, the splash shows and the close button is disabled.
        assertEquals(View.VISIBLE, floating.findViewById(R.id.splashAnimation).getVisibility());
        assertFalse(floating.findViewById(R.id.btnClose).isEnabled());

        PlayerPage.ready(floating);
        // Only the id is kept from the link and the list parameter is dropped; with no CUR_SEC the
        // video starts at 0.0. The video is cued and then played.
        assertEquals(List.of("cueVideo('abc123', 0.0)", "playVideo()"), PlayerPage.commands);
        assertEquals(View.GONE, floating.findViewById(R.id.splashAnimation).getVisibility());
        assertEquals(View.VISIBLE, floating.findViewById(R.id.youtube_player_view).getVisibility());
        assertTrue(floating.findViewById(R.id.btnClose).isEnabled());
        assertTrue(floating.findViewById(R.id.btnExpanded).isEnabled());
        // A saved transparency of 40 gives the controls an alpha of (20 + 50) / 100.
        float alpha = 1f;
        // Multiplies the alpha of the panel and of each parent up to the overlay root, so the
        // check holds wherever in that chain the alpha is set.
        for (View v = floating.findViewById(R.id.panel); v != floating; v = (View) v.getParent()) alpha *= v.getAlpha();
        assertEquals(0.7f, alpha, 0.001f);
    }

    @Test
    public void takesTheVideoIdOutOfEachLinkForm() {
        start("https://youtu.be/id1?si=share", null);
        // Only the first start needs ready(); later starts reuse the ready player and need only
        // the looper run.
        PlayerPage.ready(floating);
        assertEquals("cueVideo('id1', 0.0)", PlayerPage.commands.get(0));

        start("https://www.youtube.com/embed/id2", "12.5");
        PlayerPage.idle();
        // Each start ends with cueVideo followed by playVideo, so the cue is the second-to-last
        // command.
        assertEquals("cueVideo('id2', 12.5)", PlayerPage.commands.get(PlayerPage.commands.size() - 2));
        start("https://m.youtube.com/watch?v=id3&t=9", null);
        PlayerPage.idle();
        // The t parameter does not set the start; only CUR_SEC does, as 12.5 did above.
        assertEquals("cueVideo('id3', 0.0)", PlayerPage.commands.get(PlayerPage.commands.size() - 2));
        assertEquals("playVideo()", lastCommand());
        // A link without v= names the video by its last path segment.
        start("https://www.youtube.com/shorts/id4?feature=share", null);
        PlayerPage.idle();
        assertEquals("cueVideo('id4', 0.0)", PlayerPage.commands.get(PlayerPage.commands.size() - 2));
    }

    @Test
    public void seekBarSeeksAndScreenOffPauses() {
        start("https://youtu.be/abc123", null);
        YouTubePlayerBridge page = PlayerPage.ready(floating);
        // The seek bar's range comes from the reported duration of 120 seconds, so its progress is
        // in seconds.
        page.sendVideoDuration("120");
        PlayerPage.idle();

        YouTubePlayerSeekBar seekBar = floating.findViewById(R.id.youtube_player_seekbar);
        SeekBar bar = seekBar.getSeekBar();
        seekBar.onStartTrackingTouch(bar);
        bar.setProgress(30);
        // The seek is sent when tracking stops, so the start and stop calls bracket the change as
        // a finger drag would.
        seekBar.onStopTrackingTouch(bar);
        PlayerPage.idle();
        assertEquals("seekTo(30.0)", lastCommand());

        // A screen-off broadcast on its own pauses the player.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        PlayerPage.idle();
        assertEquals("pauseVideo()", lastCommand());
    }

    @Test
    public void closeStopsTheServiceAndRemovesTheOverlay() {
        start("https://youtu.be/abc123", null);
        PlayerPage.ready(floating);
        floating.findViewById(R.id.btnClose).performClick();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // stopSelf is only recorded here, so the test destroys the service itself to see the
        // overlay removed.
        controller.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void minimiseTogglesAndResizeIsClamped() {
        start("https://youtu.be/abc123", null);
        PlayerPage.ready(floating);
        View resize = floating.findViewById(R.id.resizeBtn);
        // The overlay's corner starts at (50, 99), so a finger at (450, 699) gives a window of 400
        // by 600.
        touch(resize, MotionEvent.ACTION_DOWN, 0, 0);
        touch(resize, MotionEvent.ACTION_MOVE, 50 + 400, 99 + 600);
        assertEquals(400, window().width);
        assertEquals(600, window().height);
        // The width is held to the 1000-pixel screen and the height to 1200.
        touch(resize, MotionEvent.ACTION_MOVE, 100000, 100000);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, window().width);
        assertEquals(1200, window().height);
        // A finger at (60, 100) would give 10 by 1; both sides stop at 350.
        touch(resize, MotionEvent.ACTION_MOVE, 60, 100);
        assertEquals(350, window().width);
        assertEquals(350, window().height);
        // Leaves the size at 420 by 380, which minimise must later restore.
        touch(resize, MotionEvent.ACTION_MOVE, 50 + 420, 99 + 380);

        // Moved by hand to show that minimising puts the window back at x 50.
        window().x = 300;
        floating.findViewById(R.id.btnMinimum).performClick();
        assertEquals(350, window().width);
        assertEquals(350, window().height);
        assertEquals(50, window().x);
        // A second click restores the size saved before minimising.
        floating.findViewById(R.id.btnMinimum).performClick();
        assertEquals(420, window().width);
        assertEquals(380, window().height);
    }

    @Test
    public void expandHandsTheVideoToTheFullScreenPlayer() {
        start("https://youtu.be/abc123", null);
        YouTubePlayerBridge page = PlayerPage.ready(floating);
        // The id and the second that the service's player learns from the page are what expand
        // passes on.
        page.sendVideoId("abc123");
        page.sendVideoCurrentTime("42.5");
        PlayerPage.idle();

        floating.findViewById(R.id.btnExpanded).performClick();
        // Read from the application, because a service, not an activity, starts it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), started.getComponent().getClassName());
        // FullScreenActivity gets the bare id rather than a link, and the second as text; the
        // service then stops itself.
        assertEquals("abc123", started.getStringExtra("URL"));
        assertEquals("42.5", started.getStringExtra("CUR_SEC"));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void playerControlsPlayPauseHideAndDrag() {
        start("https://youtu.be/abc123", null);
        YouTubePlayerBridge page = PlayerPage.ready(floating);
        View playPause = floating.findViewById(R.id.play_pause_button);
        // The play/pause click follows the reported state, so PLAYING makes it pause and PAUSED
        // makes it play.
        page.sendStateChange("PLAYING");
        PlayerPage.idle();
        playPause.performClick();
        PlayerPage.idle();
        assertEquals("pauseVideo()", lastCommand());
        page.sendStateChange("PAUSED");
        PlayerPage.idle();
        playPause.performClick();
        PlayerPage.idle();
        assertEquals("playVideo()", lastCommand());

        View panel = floating.findViewById(R.id.panel);
        // A down and an up at the same spot make a tap: the first tap hides the close button and
        // the seek bar, and the second shows them again.
        touch(panel, MotionEvent.ACTION_DOWN, 100, 100);
        touch(panel, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.INVISIBLE, floating.findViewById(R.id.btnClose).getVisibility());
        assertEquals(View.INVISIBLE, floating.findViewById(R.id.youtube_player_seekbar).getVisibility());
        touch(panel, MotionEvent.ACTION_DOWN, 100, 100);
        touch(panel, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.VISIBLE, floating.findViewById(R.id.btnMinimum).getVisibility());
        assertEquals(View.VISIBLE, floating.findViewById(R.id.youtube_player_seekbar).getVisibility());

        touch(panel, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 80 by 60 pixels is past the touch slop, so this is a drag: the window moves
        // from (50, 99) to (130, 159) and the up does not toggle the controls.
        touch(panel, MotionEvent.ACTION_MOVE, 180, 160);
        touch(panel, MotionEvent.ACTION_UP, 180, 160);
        assertEquals(50 + 80, window().x);
        assertEquals(99 + 60, window().y);
        assertEquals(View.VISIBLE, floating.findViewById(R.id.btnClose).getVisibility());
    }

    @Test
    public void recordsEachPlayedVideoInTheHistory() throws Exception {
        DataHelper history = new DataHelper(app);
        // One queued answer serves each lookup; the lookup runs on its own thread, so the test
        // waits for the request and then polls the store.
        youtube.enqueue(new MockResponse().setBody("{\"title\":\"First video\"}"));
        start("https://www.youtube.com/watch?v=abc123", null);
        // The watch link arrives URL-encoded in the query.
        assertTrue(youtube.takeRequest(5, TimeUnit.SECONDS).getPath().contains("watch%3Fv%3Dabc123"));
        // A row reads uid;title;video id;date.
        String[] row = awaitHistory(history, data -> data.contains("First video")).trim().split(";");
        assertEquals("abc123", row[2]);

        // Backdates the row so the test can see a second play refresh the date.
        history.updateData(new VideoInfo(Integer.parseInt(row[0]), "First video", "abc123", "an old date"));
        youtube.enqueue(new MockResponse().setBody("{\"title\":\"First video\"}"));
        start("https://www.youtube.com/watch?v=abc123", null);
        youtube.takeRequest(5, TimeUnit.SECONDS);
        String renewed = awaitHistory(history, data -> !data.contains("an old date"));
        // The repeat play updates the same row rather than adding one, and keeps its uid, title
        // and id.
        assertEquals(1, renewed.split("\n").length);
        assertTrue(renewed.startsWith(row[0] + ";First video;abc123;"));

        // A 500 makes the lookup fail, so the other id must never enter the history.
        youtube.enqueue(new MockResponse().setResponseCode(500));
        start("https://www.youtube.com/watch?v=other", null);
        youtube.takeRequest(5, TimeUnit.SECONDS);
        // Gives the lookup thread time to finish before the test checks that nothing was written.
        Thread.sleep(500);
        assertFalse(history.getData().contains("other"));
    }

    private String awaitHistory(DataHelper history, Predicate<String> done) throws InterruptedException {
        // Polls up to 250 times at 20 ms each, about five seconds, and returns the data even if
        // the condition never held, so the caller's assertion reports what was found.
        for (int i = 0; i < 250 && !done.test(history.getData()); i++) Thread.sleep(20);
        return history.getData();
    }
}
