/*
 * Holds one history entry for a watched video: its title, video ID, database row id and the time
 * it was opened, in the shape that DataHelper writes to and reads from its table.
 */
package com.pritaza.floattube.Model;

import java.util.Date;

public class VideoInfo {
    private String videoTitle;
    private int id;
    private String videoID;
    private String dateOpened;
    /**
     * Builds a new entry and stamps dateOpened with the current time as a locale-formatted string.
     * The id stays 0 until setUID is called, since the database assigns the real row id on insert.
     */
    public VideoInfo(String videoTitle,String videoID) {
        this.videoTitle = videoTitle;
        this.videoID = videoID;
        this.dateOpened = new Date().toLocaleString();
    }

    /**
     * Rebuilds an entry from stored columns, including the row id that DataHelper.updateData
     * matches on.
     */
    public VideoInfo(int _id, String videoTitle,String videoID ,String dateOpened) {
        this.videoTitle = videoTitle;
        this.id = _id;
        this.videoID = videoID;
        this.dateOpened = dateOpened;
    }




    public int getUID() {
        return id;
    }

    public void setUID(int UID) {
        this.id = UID;
    }


    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getDateOpened() {
        return dateOpened;
    }

    public void setDateOpened(String dateOpened) {
        this.dateOpened = dateOpened;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }
}
