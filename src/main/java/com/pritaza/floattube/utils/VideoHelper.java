/*
 * Holds static state about the floating player's video and records plays in the history.
 * VideoTitleProvider reads its static videoID when addTitleVideo is called, so callers must set
 * videoID first. The work then runs on a new thread: it fetches the oEmbed JSON, reads its title
 * and inserts or refreshes the history row through DataHelper. Any failure there is logged and
 * leaves the history unchanged.
 */
package com.pritaza.floattube.utils;

import android.content.Context;
import android.util.Log;

import com.pritaza.floattube.Model.VideoInfo;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class VideoHelper {
    /**
     * Keeps the id of the video that the floating player plays now.
     */
    public static class VideoIDsProvider {
        private static String curVideoID;

        public static void setCurVideoID(String videoID) {
            curVideoID = videoID;
        }
    }

    /**
     * Records the video in the play history under the title that YouTube's oEmbed answer gives.
     */
    public static class VideoTitleProvider {
        public static String videoID;
        /**
         * Where the title is looked up; a test or a run points it at a server on this machine.
         */
        public static String oEmbedUrl = "https://www.youtube.com/oembed";

        public static void addTitleVideo(final Context context) {
            // Copied before the thread starts, so a later change to videoID does not change this
            // lookup.
            final String id = videoID;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String watchUrl = "https://www.youtube.com/watch?v=" + id;
                        // The watch link is URL-encoded as a query value, so "watch?v=abc123" is
                        // sent as "watch%3Fv%3Dabc123".
                        URL url = new URL(oEmbedUrl + "?format=json&url=" + URLEncoder.encode(watchUrl, "UTF-8"));
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        StringBuilder body = new StringBuilder();
                        // A status of 400 or more makes getInputStream throw, so nothing is recorded.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String line;
                        while ((line = reader.readLine()) != null) body.append(line);
                        reader.close();
                        // A body without a title throws here and lands in the catch, so nothing is
                        // recorded.
                        String title = new JSONObject(body.toString()).getString("title");

                        DataHelper dataHelper = new DataHelper(context);
                        String uid = dataHelper.findData(id);
                        // findData gives back the uid of the row for this id, if there is one;
                        // with no uid, a new row is inserted.
                        if (uid.isEmpty()) {
                            dataHelper.insertData(new VideoInfo(title, id));
                        } else {
                            // A fresh VideoInfo carries the current date; the row keeps its title.
                            VideoInfo videoInfo = new VideoInfo(title, id);
                            // The uid picks the row that updateData rewrites, so a repeat play
                            // keeps one row per video.
                            videoInfo.setUID(Integer.parseInt(uid));
                            dataHelper.updateData(videoInfo);
                        }
                    } catch (Exception e) {
                        Log.w("VideoTitleProvider", "title lookup failed for " + id, e);
                    }
                }
            }).start();
        }
    }
}
