/*
 * Runs the settings screen. onCreate looks up the views, attaches a click or change handler to
 * each control, and ends by filling the switch and the transparency label from SharePrefHelper.
 * The compatibility switch saves every change at once. The transparency value is saved only when
 * its dialog's OK button is pressed, while the on-screen label follows the slider as soon as a
 * drag ends. A URL typed into the field is checked for URL form and handed to PlayFloatVideo,
 * which starts the floating player. The information cards open dialogs that all follow one
 * pattern: inflate a layout, wire its buttons, block closing by outside touches, then show it.
 */
package com.pritaza.floattube;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.pritaza.floattube.utils.PlayFloatVideo;
import com.pritaza.floattube.utils.SharePrefHelper;

public class SettingsActivity extends AppCompatActivity {


    int RC_REQUEST = 10001;

    private ImageButton backBtn;
    SwitchCompat switchCompat;
    private SharePrefHelper mSharedPref;
    TextView percentTransPlayer;
    EditText edtYoutubeUrl;

    CardView nightModeCardView, playerTransparentCardView, playHistory, howToUseCardView,
            ratingAndReviewCardView, adLimitCardView, shareCardView,
            feedBackCardView, disclaimerCardView, aboutCardView;

    ImageView redirectUrlBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Created before any listener or initViewPrefValue uses it. Constructing it also records
        // today's date in preferences.
        mSharedPref = new SharePrefHelper(SettingsActivity.this);
        switchCompat = findViewById(R.id.switchWidget);
        percentTransPlayer = findViewById(R.id.text_pref_percent_trans);
        edtYoutubeUrl = findViewById(R.id.edtYoutubeUrl);
        redirectUrlBtn = findViewById(R.id.redirectUrlBtn);
        playerTransparentCardView = findViewById(R.id.playerTransparent);
        playHistory = findViewById(R.id.playHistory);
        howToUseCardView = findViewById(R.id.howToUse);
        ratingAndReviewCardView = findViewById(R.id.ratingAndReview);
        shareCardView = findViewById(R.id.share);
        feedBackCardView = findViewById(R.id.feedback);
        disclaimerCardView = findViewById(R.id.disclaimer);
        aboutCardView = findViewById(R.id.about);

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        playHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, HistoryActivity.class));
            }
        });


        // This listener is attached before initViewPrefValue calls setChecked. If the stored flag
        // differs from the switch's layout default, that call fires the listener once, which
        // writes the same stored value back.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                mSharedPref.saveCompatibility(isChecked);

            }
        });

        redirectUrlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = edtYoutubeUrl.getText().toString();
                // The check is on URL form only. Any well-formed address passes and is handed on
                // unchanged for the player service to deal with.
                if (!URLUtil.isValidUrl(url)){
                    Toast.makeText(SettingsActivity.this, "Not a valid Youtube url!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // PlayFloatVideo starts the player service when overlay drawing is allowed.
                // Otherwise it opens the system permission screen and shows a toast.
                PlayFloatVideo.playFloatWindow(SettingsActivity.this,url);

            }
        });


        playerTransparentCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopUpPlayerTransparent();
            }
        });

        howToUseCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopUpHowToUse();
            }
        });

        ratingAndReviewCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpRatingReview();
            }
        });


        shareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app
                // each time.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I found a great app that can watch YouTube in Floating Window: [Float Tube] https://play.google.com/store/apps/details?id=com.pritaza.floattube");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        feedBackCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An ACTION_VIEW on a mailto: URI is matched by mail apps, and the chooser lists
                // those apps with the subject and body prefilled.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:feedback@mail.example"));
                intent.putExtra(Intent.EXTRA_EMAIL, "");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject text here");
                intent.putExtra(Intent.EXTRA_TEXT, "Body text here");
                startActivity(Intent.createChooser(intent,"Feedback via"));


            }
        });

        disclaimerCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpDisclaimer();
            }
        });

        aboutCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpAbout();
            }
        });


        // Runs last, after every view is found and every listener is attached, so the stored
        // values land on ready views.
        initViewPrefValue();

    }

    /**
     * Copies stored preferences onto the screen. The label is "<progress> <suffix text>", so the
     * default progress of 100 shows "100" followed by the setting_pref_default_player_trans
     * string.
     */
    private void initViewPrefValue() {

        switchCompat.setChecked(mSharedPref.getCompatibility());

        this.percentTransPlayer.setText(String.format("%d %s", mSharedPref.getTransPlayer(), getString(R.string.setting_pref_default_player_trans)));
    }

    /**
     * Opens the transparency dialog. The slider previews the player's alpha on the sample image
     * while it moves, and updates the settings label when a drag ends. Only OK persists the value,
     * through saveTransPlayer.
     */
    public void showPopUpPlayerTransparent() {
        View view = getLayoutInflater().inflate(R.layout.custom_popup_player_transparent, null);

        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.setContentView(view);

        final ImageView playerTransparentImg = dialog.findViewById(R.id.playerTransparentImg);
        final SeekBar seekBar = dialog.findViewById(R.id.seekBarPlayerTransparent);

        // Registered before setProgress below, so that call also runs onProgressChanged. The
        // preview therefore opens at the stored alpha whenever the stored value differs from the
        // bar's starting position.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to an alpha between 0.5 and 1.0: progress 0 gives (0+50)/100 =
                // 0.5, 40 gives (20+50)/100 = 0.7, and 100 gives 1.0. The float cast keeps halves,
                // so 41 gives 0.705.
                float resultAlpha = ((float)progress/2 + 50) / 100f;
                playerTransparentImg.setAlpha(resultAlpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                 percentTransPlayer.setText(String.format("%d %s", seekBar.getProgress(), getString(R.string.setting_pref_default_player_trans)));
            }
        });

        // Starts the slider at the saved value, which is 100 when nothing has been saved yet.
        seekBar.setProgress(mSharedPref.getTransPlayer());

        dialog.findViewById(R.id.btnOkPlayerTrans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only place the transparency preference is written.
                mSharedPref.saveTransPlayer(seekBar.getProgress());
                dialog.cancel();

            }
        });

        dialog.findViewById(R.id.btnCancelPlayerTrans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Touches outside the dialog do not dismiss it. The dialog's own buttons, or Back, close
        // it instead.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the usage instructions, which close only through their close button (or Back).
     */
    public void showPopUpHowToUse() {
        View view = getLayoutInflater().inflate(R.layout.custom_popup_how_to_use, null);

        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.setContentView(view);

        dialog.findViewById(R.id.closeHowToUseBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }


        });


        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Offers two actions. "Email us" reuses the feedback card's handler through performClick, so
     * both paths build the same mail intent, and the dialog stays open afterwards. "Rating" opens
     * this app's store listing.
     */
    public void showPopUpRatingReview() {
        View view = getLayoutInflater().inflate(R.layout.custom_rate_review, null);

        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.setContentView(view);

        dialog.findViewById(R.id.emailUsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               feedBackCardView.performClick();
            }
        });
        dialog.findViewById(R.id.ratingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name is taken at runtime, so the store link always targets whichever
                // package is installed.
                String packageName = SettingsActivity.this.getPackageName();
                try {

                    Intent i =new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    // No market app installed, fall back to the web store
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +packageName));
                    startActivity(i);
                }
            }
        });

        // Closes the dialog without taking any other action.
        dialog.findViewById(R.id.hideBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();

            }


        });


        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the disclaimer, dismissed only through its OK button (or Back).
     */
    public void showPopUpDisclaimer() {
        View view = getLayoutInflater().inflate(R.layout.custom_popup_disclaimer, null);

        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.setContentView(view);

        dialog.findViewById(R.id.btnOkDisclaimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();

            }


        });


        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the about text, dismissed only through its close button (or Back).
     */
    public void showPopUpAbout() {
        View view = getLayoutInflater().inflate(R.layout.custom_popup_about, null);

        final Dialog dialog = new Dialog(SettingsActivity.this);
        dialog.setContentView(view);

        dialog.findViewById(R.id.btnCloseAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
