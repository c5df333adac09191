package com.pritaza.floattube.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pritaza.floattube.PlayerYoutubeService;

/**
 * Starts PlayerYoutubeService with the video URL, gated on the draw-over-other-apps permission.
 */
public class PlayFloatVideo {
    /**
     * Request code for the overlay settings screen. The result comes back to the calling
     * activity's onActivityResult.
     */
    public static final int SYSTEM_ALERT_WINDOW_PERMISSION = 2084;


    public static void playFloatWindow(Context context ,String url){
        Intent grabVideoSrc = new Intent(context, PlayerYoutubeService.class);
        grabVideoSrc.putExtra("URL", url);
        // On API levels below 23 this method starts nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Check if the application has draw over other apps permission or not?
            //This permission is by default available for API<23. But for API >= 23
            //you have to ask for the permission in runtime.
            if (Settings.canDrawOverlays(context)) {
                //Pass the url to the service which plays the video in the floating window.
                context.startService(grabVideoSrc);
            } else {
                //If permission is not given, it shows the dialog to ask for permission
                askPermission(context);
                // Shown while the overlay settings screen opens.
                Toast.makeText(context, "You need System Alert Window Permission to do this", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void playFloatWindow(Context context,String videoID, String curSec){
        Intent grabVideoSrc = new Intent(context, PlayerYoutubeService.class);
        grabVideoSrc.putExtra("URL", "https://m.youtube.com/watch?v=" + videoID);
        grabVideoSrc.putExtra("CUR_SEC", curSec);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Check if the application has draw over other apps permission or not?
            //This permission is by default available for API<23. But for API >= 23
            //you have to ask for the permission in runtime.
            if (Settings.canDrawOverlays(context)) {
                // From API 26, background service starts are restricted, so it starts as a
                // foreground service. After starting, the calling activity is closed via
                // onBackPressed, which needs an Activity context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, grabVideoSrc);
                } else {
                    context.startService(grabVideoSrc);
                }
                ((Activity)context).onBackPressed();
            } else {
                //If permission is not given, it shows the dialog to ask for permission
                askPermission(context);
                // Shown while the overlay settings screen opens.
                Toast.makeText(context, "You need System Alert Window Permission to do this", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * context must be an Activity; any other Context makes the cast throw ClassCastException.
     */
    public static void askPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        ((Activity)context).startActivityForResult(intent, SYSTEM_ALERT_WINDOW_PERMISSION);
    }


}
