/*
 * Plays one video full screen and sends it back to the overlay on request. The tracker listens to
 * the same player view, so its current second is what the float button hands on. The video loads
 * only once onReady fires, and it starts at the second parsed from the intent.
 */
package com.pritaza.floattube;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pritaza.floattube.utils.PlayFloatVideo;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * Plays the video id given as "URL" from the second given as "CUR_SEC", and hands it back to the
 * floating window at the current second.
 */
public class FullScreenActivity extends AppCompatActivity {
    private YouTubePlayerView youTubePlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        final String videoID = getIntent().getStringExtra("URL");
        String curSec = getIntent().getStringExtra("CUR_SEC");
        // A missing CUR_SEC starts the video at 0; a given one must parse as a float, such as
        // "42.5".
        final float startSec = curSec == null ? 0f : Float.parseFloat(curSec);
        final YouTubePlayerTracker tracker = new YouTubePlayerTracker();

        youTubePlayerView = findViewById(R.id.youtube_player_view);
        // The view follows the activity's lifecycle as an observer; onDestroy still releases it
        // explicitly.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(tracker);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                // Starts playing at startSec, so a video handed over from the overlay resumes
                // where it was.
                youTubePlayer.loadVideo(videoID, startSec);
            }
        });

        findViewById(R.id.floatBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The float second becomes text by string concatenation, so 50.0f is passed as
                // "50.0".
                PlayFloatVideo.playFloatWindow(FullScreenActivity.this, videoID, tracker.getCurrentSecond() + "");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        youTubePlayerView.release();
    }
}
