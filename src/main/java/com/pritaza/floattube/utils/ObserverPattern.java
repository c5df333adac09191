/*
 * Lets one call show or hide a group of player controls together. ButtonNotifier is a lazily
 * created static singleton holding ImageView wrappers and, optionally, a player seek bar.
 * changeViewState hides everything for state 0 and shows everything for any other value. Items
 * must be registered before the call in order to be affected.
 */
package com.pritaza.floattube.utils;

import android.view.View;
import android.widget.ImageView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views.YouTubePlayerSeekBar;

import java.util.ArrayList;

public class ObserverPattern {
    public static class ButtonNotifier {
        private static ButtonNotifier singleton;
        ArrayList<ButtonItem> buttons;
        YouTubePlayerSeekBar seekBar;

        private ButtonNotifier() {
            buttons = new ArrayList<>();
        }

        public static ButtonNotifier getInstance() {
            if (singleton == null) {
                singleton = new ButtonNotifier();
            }
            return singleton;
        }

        /**
         * The list keeps every registered item, duplicates included, because the shown code has no
         * way to remove one.
         */
        public void register(ButtonItem bi) {
            buttons.add(bi);
        }

        public void registerYoutubeSeekBar(YouTubePlayerSeekBar ypsb) {
            this.seekBar = ypsb;
        }

        /**
         * Buttons are updated first. The seek bar follows only if one has been registered, and a
         * later registerYoutubeSeekBar call replaces the earlier bar.
         */
        public void changeViewState(int state){
            for (ButtonItem bi : buttons){
                bi.announce(state);
            }

            if (seekBar == null) return;
            if (state == 0){
                seekBar.setVisibility(View.INVISIBLE);
            } else {
                seekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public static class ButtonItem {
        private ImageView btn;

        public ButtonItem(ImageView btn){
            this.btn = btn;
        }

        void announce(int state){
            if (state == 0){
                btn.setVisibility(View.INVISIBLE);
            } else {
                btn.setVisibility(View.VISIBLE);
            }
        }

    }


}
