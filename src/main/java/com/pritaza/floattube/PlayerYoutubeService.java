/*
 * Runs a floating YouTube player as an overlay window drawn over other apps. onCreate adds the
 * overlay, wires the player and the buttons, and waits for the player to become ready. Each
 * onStartCommand turns the incoming "URL" extra into a video ID, starts it at "CUR_SEC" if the
 * player is already ready, and keeps the service in the foreground. The shared
 * WindowManager.LayoutParams object is read and changed by the resize handle, the minimize toggle
 * and the player UI controller, so every size or position change goes through updateViewLayout
 * with that same object.
 */
package com.pritaza.floattube;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleService;

import com.pritaza.floattube.utils.ObserverPattern.ButtonItem;
import com.pritaza.floattube.utils.ObserverPattern.ButtonNotifier;
import com.pritaza.floattube.utils.SharePrefHelper;
import com.pritaza.floattube.utils.VideoHelper.VideoIDsProvider;
import com.pritaza.floattube.utils.VideoHelper.VideoTitleProvider;
import com.bumptech.glide.Glide;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views.YouTubePlayerSeekBar;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.views.YouTubePlayerSeekBarListener;

public class PlayerYoutubeService extends Service implements View.OnClickListener {
    private WindowManager mWindowManager;
    private View mFloatingView;
    /**
     * A LifecycleService created directly rather than started by the system; it serves only as the
     * lifecycle owner that the player view observes and that loadOrCueVideo consults.
     */
    private LifecycleService lifecycleService;
    private YouTubePlayerView youTubePlayerView;
    private YouTubePlayer mYouTubePlayer;
    private YouTubePlayerListener youTubePlayerListener;
    private DisplayMetrics displayMetrics;
    private FrameLayout frameLayout;
    private String videoID;
    /**
     * Filled in once the player is ready; the expand button reads the current video ID and second
     * from it.
     */
    private YouTubePlayerTracker tracker;
    private ImageView imageView, closeBtn, minBtn, expandBtn;
    /**
     * Shared with CustomPlayerUiController, so changes made there and here act on the same window
     * layout.
     */
    private WindowManager.LayoutParams params;
    String curSec;
    String urlWebView;
    Runnable runnable;
    Handler handler = new Handler();
    private BroadcastReceiver mReceiver;
    /**
     * Size saved before minimizing; 0 means nothing was saved, so restoring falls back to the
     * defaults.
     */
    private int preWidth = 0, preHeight = 0;
    private String CHANNEL_ID = "exampleServiceChannel";
    /**
     * Window sizes in pixels: the overlay starts at 500 by 350 and is never resized below 350 by
     * 350.
     */
    private final int NORMAL_WIDTH = 500, MIN_WIDTH = 350, MIN_HEIGHT = 350;
    /**
     * Builds the ongoing notification and promotes the service to the foreground. From Android O
     * on, a channel must exist before a notification can be posted on it.
     */
    private void createNotificationChannel() {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Tapping the notification opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, 0);
            notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Float Tube is playing a Youtube video in foreground")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .build();
        }else {
            // Before Android O there are no channels, so the compat builder is used with big text,
            // maximum priority and a full-screen intent that has no target.
            Intent LaunchIntent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity( this,
                    0, LaunchIntent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(getString(R.string.app_name));
            bigTextStyle.bigText("Float Tube is playing a Youtube video in foreground");
            builder.setStyle(bigTextStyle);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.mipmap.ic_launcher);
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_background);
            builder.setLargeIcon(largeIconBitmap);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setFullScreenIntent(pendingIntent, true);
            notification = builder.build();

        }
        // Uses notification ID 1 on every start, so repeated starts update one notification
        // instead of adding more.
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Shows the loading spinner and hides the player until a video is actually cued; the
        // buttons stay disabled meanwhile.
        frameLayout.setVisibility(View.VISIBLE);
        youTubePlayerView.setVisibility(View.GONE);
        setEnabledButtons(false);
        Bundle extras = intent.getExtras();
        urlWebView = extras.getString("URL");
        if(urlWebView!=null) {
            if(urlWebView.contains("youtu.be"))
                videoID = urlWebView.split("/")[3].split("[?&]")[0];
            else {
                if(urlWebView.contains("i.ytimg.com") || urlWebView.contains("embed"))
                    videoID = urlWebView.split("/")[4];
                else
                    videoID = urlWebView.contains("v=") ? urlWebView.split("v=")[1] : urlWebView.substring(urlWebView.lastIndexOf('/') + 1);
                // Drops any trailing query parameters, such as "&t=5", left by the branches above.
                videoID = videoID.split("[?&]")[0];
            }
            curSec = extras.getString("CUR_SEC");
            // If the player is not ready yet, onReady later loads videoID from 0 seconds instead,
            // and any CUR_SEC is ignored.
            if(mYouTubePlayer!=null) {
                if (curSec != null) {
                    // The start offset arrives as text, for example "42.5", and is parsed into
                    // seconds.
                    float curFloatSec = Float.parseFloat(curSec);
                    mYouTubePlayer.cueVideo(videoID, curFloatSec);
                } else
                    mYouTubePlayer.cueVideo(videoID, 0f);
                mYouTubePlayer.play();
                frameLayout.setVisibility(View.GONE);
                youTubePlayerView.setVisibility(View.VISIBLE);
                setEnabledButtons(true);
            }
            // Records the new video with the title and ID helpers on every start that carries a
            // URL, even before the player is ready.
            VideoTitleProvider.videoID = videoID;
            VideoTitleProvider.addTitleVideo(PlayerYoutubeService.this.getApplicationContext());
            VideoIDsProvider.setCurVideoID(videoID);
        }
        // Runs on every start command, so a start without a URL still keeps the service in the
        // foreground.
        createNotificationChannel();
        Log.v("screenoffReceiver", "regist");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Pauses playback whenever the screen turns off. Screen on is only logged. A later start
        // replaces the receiver, and onDestroy unregisters it.
        if (mReceiver != null) unregisterReceiver(mReceiver);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                    Log.v("screenoffReceiver", "SCREEN OFF");
                    if (mYouTubePlayer != null)
                        mYouTubePlayer.pause();
                }
                else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                    Log.v("screenoffReceiver", "SCREEN ON");
                }
            }
        };
        registerReceiver(mReceiver, filter);
        // If the system kills the service, it is not recreated until another start request
        // arrives.
        return START_NOT_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the WindowManager becomes its container.
        mFloatingView = inflater.inflate(R.layout.float_player, null);
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on, and TYPE_PHONE is used
        // before that. NOT_FOCUSABLE together with NOT_TOUCH_MODAL lets touches outside the window
        // reach the apps underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    NORMAL_WIDTH, MIN_HEIGHT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        }else{
            params = new WindowManager.LayoutParams(
                    NORMAL_WIDTH, MIN_HEIGHT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
        }
        // Anchors x and y to the top-left corner, so the window starts 50 px from the left edge
        // and 99 px from the top.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 50;
        params.y = 99;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);

        displayMetrics = new DisplayMetrics();
        // Real metrics include the system bars; the resize handle uses this width as its upper
        // limit.
        mWindowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        frameLayout = mFloatingView.findViewById(R.id.splashAnimation);
        youTubePlayerView = mFloatingView.findViewById(R.id.youtube_player_view);
        imageView = mFloatingView.findViewById(R.id.imageView);
        Glide.with(this).load(R.drawable.spinner_1s_32_black).into(imageView); // Glide load image spinner
        lifecycleService = new LifecycleService();

        // Ties the player view to the helper lifecycle instead of the service's own lifecycle.
        lifecycleService.getLifecycle().addObserver(youTubePlayerView);

        // Runs after the views are looked up, because both init methods read youTubePlayerView,
        // mFloatingView and params.
        initYoutubePlayer();
        initButtonView(); //button

    }
    /**
     * Attaches this service as the click handler of the three buttons, registers them with the
     * shared ButtonNotifier, and installs the resize handle.
     */
    void initButtonView(){
        closeBtn = mFloatingView.findViewById(R.id.btnClose);
        minBtn = mFloatingView.findViewById(R.id.btnMinimum);
        expandBtn = mFloatingView.findViewById(R.id.btnExpanded);
        closeBtn.setOnClickListener(this);
        minBtn.setOnClickListener(this);
        expandBtn.setOnClickListener(this);
        ButtonNotifier buttonNotifier = ButtonNotifier.getInstance();
        buttonNotifier.register(new ButtonItem(closeBtn));
        buttonNotifier.register(new ButtonItem(minBtn));
        buttonNotifier.register(new ButtonItem(expandBtn));
        setEnabledButtons(false);
        // Dragging the handle resizes the window so that its bottom-right corner follows the
        // finger, while the window's top-left corner stays in place.
        mFloatingView.findViewById(R.id.resizeBtn).setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stores the window origin, not the touch point, so later offsets measure
                        // the distance from the window corner.
                        initialX = params.x;
                        initialY = params.y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int maxW = displayMetrics.widthPixels, maxH = 1200;
                        // The new width is the finger's screen X minus the window's left edge.
                        // With x = 50 and the finger at 600 the width becomes 550; with the finger
                        // at 200 it would be 150, which is raised to 350.
                        int diffX = (int) (event.getRawX() - initialX);
                        int diffY = (int) (event.getRawY() - initialY);
                        // Width is capped at the real screen width and height at 1200 px. Each
                        // dimension changes only while it is already within its range.
                        if(params.width<=maxW && params.width>= MIN_WIDTH)
                            params.width = diffX <=maxW ? Math.max(diffX ,MIN_WIDTH) : maxW;
                        if(params.height<=maxH && params.height>= MIN_HEIGHT)
                            params.height = diffY <= maxH ? Math.max(diffY ,MIN_HEIGHT) : maxH;
                        //Update the layout with the new size
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                return false;
            }
        });
    }
    /**
     * Looks the buttons up again by ID rather than through the fields, so it also works when
     * called from onStartCommand.
     */
    void setEnabledButtons(boolean enabled){
        mFloatingView.findViewById(R.id.btnClose).setEnabled(enabled);
        mFloatingView.findViewById(R.id.btnMinimum).setEnabled(enabled);
        mFloatingView.findViewById(R.id.btnExpanded).setEnabled(enabled);
    }
    /**
     * Installs the custom controls, then waits for the player's onReady callback, which does all
     * the wiring that needs a live player.
     */
    void initYoutubePlayer(){
        View customPlayerUi = youTubePlayerView.inflateCustomPlayerUi(R.layout.custom_video_player_ui);
        youTubePlayerListener = new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                mYouTubePlayer = youTubePlayer;
                CustomPlayerUiController customPlayerUiController = new CustomPlayerUiController(getApplicationContext(),
                        customPlayerUi, mYouTubePlayer, youTubePlayerView, mFloatingView, mWindowManager, params);
                // Seeking on the bar is forwarded to the player; the bar also listens to the
                // player so it can show progress.
                final YouTubePlayerSeekBar youTubePlayerSeekBar = mFloatingView.findViewById(R.id.youtube_player_seekbar);
                ButtonNotifier.getInstance().registerYoutubeSeekBar(youTubePlayerSeekBar);
                youTubePlayerSeekBar.setYoutubePlayerSeekBarListener(new YouTubePlayerSeekBarListener() {
                    @Override
                    public void seekTo(float v) {
                        mYouTubePlayer.seekTo(v);
                    }

                });

                tracker = new YouTubePlayerTracker();
                mYouTubePlayer.addListener(tracker);


                mYouTubePlayer.addListener(customPlayerUiController);
                mYouTubePlayer.addListener(youTubePlayerSeekBar);
                youTubePlayerView.addFullScreenListener(customPlayerUiController);

                // Chooses between loading and cueing from the helper lifecycle's state; the play()
                // call below then starts playback either way.
                YouTubePlayerUtils.loadOrCueVideo(
                        mYouTubePlayer, lifecycleService.getLifecycle(),
                        videoID, 0f
                );
                frameLayout.setVisibility(View.GONE);
                youTubePlayerView.setVisibility(View.VISIBLE);
                mYouTubePlayer.play();
                // The player view fills the floating window, and the full-screen listeners are told.
                youTubePlayerView.enterFullScreen();
                setEnabledButtons(true);
                // Maps the stored transparency setting to an alpha between 0.5 and 1.0: a stored 0
                // gives (0 / 2 + 50) / 100 = 0.5, and 100 gives 1.0.
                float transPlayer = ((new SharePrefHelper(PlayerYoutubeService.this.getApplicationContext())).getTransPlayer() / 2.0f + 50f) / 100f;
                customPlayerUi.setAlpha(transPlayer);

            }

        };
        youTubePlayerView.addYouTubePlayerListener(youTubePlayerListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay and unregisters the screen receiver before the player view is
        // released.
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
        if (mReceiver != null) unregisterReceiver(mReceiver);
        mYouTubePlayer = null;
        youTubePlayerView.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Close stops the service. Expand hands the current video and position to
        // FullScreenActivity and then stops the service. Minimize toggles between the small size
        // and the saved size.
        switch (v.getId()) {
            case R.id.btnClose:
                stopSelf();
                break;
            case R.id.btnExpanded:
                Intent newIntent = new Intent(getApplicationContext(), FullScreenActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If the player never became ready, the activity is started without URL or
                // CUR_SEC.
                if(tracker!=null) {
                    newIntent.putExtra("URL", tracker.getVideoId());
                    // Sends the position as text, for example "42.5", the same form that
                    // onStartCommand parses from CUR_SEC.
                    newIntent.putExtra("CUR_SEC", tracker.getCurrentSecond()+"");
                }
                getApplicationContext().startActivity(newIntent);
                stopSelf();
                break;
            case R.id.btnMinimum:
                int currentWidth = params.width, currentHeight = params.height;
                // A window at exactly 350 by 350 counts as minimized. For example, 700 by 600 is
                // saved and shrunk to 350 by 350, and the next tap restores 700 by 600; if nothing
                // was saved, it returns to 500 by 350.
                if(currentWidth == MIN_WIDTH && currentHeight == MIN_HEIGHT){
                    params.width=preWidth==0?NORMAL_WIDTH:preWidth;
                    params.height=preHeight==0?MIN_HEIGHT:preHeight;
                }else{
                    preWidth = params.width;
                    preHeight = params.height;
                    params.width = MIN_WIDTH;
                    params.height = MIN_HEIGHT;
                }
                // Both directions also move the window back to its starting position at 50, 99.
                params.gravity = Gravity.TOP | Gravity.START;
                params.x = 50;
                params.y = 99;
                mWindowManager.updateViewLayout(mFloatingView, params);
        }
    }
}
