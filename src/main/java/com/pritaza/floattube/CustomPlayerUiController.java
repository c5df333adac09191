/*
 * Wires the floating player's buttons and panel both to the player and to the overlay window that
 * holds them. The object must be added to the player as a listener, because its play/pause toggle
 * depends on onStateChange to keep the playing flag and the icon current. The panel's touch
 * listener moves the window by writing x and y into the given LayoutParams and passing them to the
 * WindowManager. A touch that never passed the touch slop counts as a tap, and a tap sends a
 * show/hide message through the ButtonNotifier singleton.
 */
package com.pritaza.floattube;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.pritaza.floattube.utils.ObserverPattern.ButtonNotifier;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * Drives the floating player's own UI: play/pause, a tap that hides or shows the window's buttons
 * and seek bar, and dragging the player to move the window.
 */
public class CustomPlayerUiController extends AbstractYouTubePlayerListener implements YouTubePlayerFullScreenListener {
    private final ImageView playPauseButton;
    /**
     * Mirrors the last state the player reported; before any report arrives, a click asks the
     * player to play.
     */
    private boolean playing = false;
    /**
     * Starts true, matching the controls being shown at first; each tap flips it.
     */
    private boolean controlsVisible = true;

    public CustomPlayerUiController(Context context, View customPlayerUi, final YouTubePlayer youTubePlayer,
                                    YouTubePlayerView youTubePlayerView, final View floatingView,
                                    final WindowManager windowManager, final WindowManager.LayoutParams params) {
        // Dragging starts once the finger moves further than a tap would.
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        playPauseButton = customPlayerUi.findViewById(R.id.play_pause_button);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by the reported state, not by the icon, so the command always opposes
                // what the player last said it was doing.
                if (playing) youTubePlayer.pause();
                else youTubePlayer.play();
            }
        });
        customPlayerUi.findViewById(R.id.panel).setOnTouchListener(new View.OnTouchListener() {
            // Window corner and finger position captured at ACTION_DOWN; each move is measured
            // from these, not from the previous event.
            private int initialX, initialY;
            private float initialTouchX, initialTouchY;
            private boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        // Raw coordinates are screen coordinates, so they stay steady while the
                        // window moves under the finger; view-relative ones would shift with every
                        // window update.
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        dragged = false;
                        // Consuming ACTION_DOWN is what makes the later MOVE and UP events arrive
                        // here.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - initialTouchX, dy = event.getRawY() - initialTouchY;
                        // Until either axis passes the slop the gesture still counts as a tap;
                        // once dragged, it stays a drag even if the finger comes back.
                        if (!dragged && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) return true;
                        dragged = true;
                        // Example: a window at (50, 99), a finger down at (100, 100) and then
                        // moved to (180, 160) give dx 80 and dy 60, which puts the window at (130,
                        // 159).
                        params.x = initialX + (int) dx;
                        params.y = initialY + (int) dy;
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragged) {
                            controlsVisible = !controlsVisible;
                            // 1 asks for the controls to be shown and 0 asks for them to be
                            // hidden.
                            ButtonNotifier.getInstance().changeViewState(controlsVisible ? 1 : 0);
                        }
                        return true;
                }
                // Other actions, such as a cancel, are not consumed.
                return false;
            }
        });
    }

    @Override
    public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
        playing = state == PlayerConstants.PlayerState.PLAYING;
        playPauseButton.setImageResource(playing ? R.drawable.ayp_ic_pause_36dp : R.drawable.ayp_ic_play_36dp);
    }

    @Override
    public void onYouTubePlayerEnterFullScreen() {
    }

    @Override
    public void onYouTubePlayerExitFullScreen() {
    }
}
