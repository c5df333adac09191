/*
 * Drives SettingsActivity through Robolectric by clicking its cards and buttons, then checks the
 * toasts, dialogs, started intents and saved settings that result. Small helpers fill and submit
 * the URL field, open a dialog from a card, unwrap a chooser intent, and register fake handlers
 * for a URI scheme so the package manager can resolve links. Saved values are checked by building
 * a second activity, which must read back what the first one stored.
 */
package com.pritaza.floattube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so every test starts with its own
     * freshly created activity.
     */
    private final SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

    private void playUrl(String url) {
        ((EditText) activity.findViewById(R.id.edtYoutubeUrl)).setText(url);
        activity.findViewById(R.id.redirectUrlBtn).performClick();
    }

    /**
     * Returns the newest dialog Robolectric has seen, and fails the test at once if the click did
     * not leave it showing, so callers can use it without a null or visibility check.
     */
    private Dialog openDialog(int card) {
        activity.findViewById(card).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Pops the next started activity from the shadow queue, so each call consumes one start; the
     * outer intent must be a chooser, and the intent it wraps is returned.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Registers a fake activity that answers default VIEW intents for the given scheme, so
     * resolution for that scheme succeeds once activity checking is on; for "https" the component
     * is app.https/app.https.View.
     */
    private void handle(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ComponentName app = new ComponentName("app." + scheme, "app." + scheme + ".View");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void urlFieldPlaysAValidLinkInTheFloatingWindow() {
        playUrl("");
        assertEquals("Not a valid Youtube url!", ShadowToast.getTextOfLatestToast());
        // An invalid URL must stop before any service is started.
        assertNull(shadowOf(activity).getNextStartedService());

        playUrl("https://www.youtube.com/watch?v=abc123");
        assertEquals("You need System Alert Window Permission to do this", ShadowToast.getTextOfLatestToast());
        // Without overlay permission, the activity asks for it with request code 2084 and still
        // starts no service.
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2084, forResult.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, forResult.intent.getAction());
        assertNull(shadowOf(activity).getNextStartedService());

        // Only once overlay drawing is allowed does the same URL reach PlayerYoutubeService,
        // carried in the "URL" extra.
        ShadowSettings.setCanDrawOverlays(true);
        playUrl("https://www.youtube.com/watch?v=abc123");
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerYoutubeService.class.getName(), service.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=abc123", service.getStringExtra("URL"));
    }

    @Test
    public void compatibilitySwitchIsSavedAndShownAgain() {
        SwitchCompat compatibility = activity.findViewById(R.id.switchWidget);
        assertFalse(compatibility.isChecked());
        compatibility.performClick();
        // A second activity reads the switch state fresh, so this proves the click was saved and
        // not just shown.
        SettingsActivity next = Robolectric.setupActivity(SettingsActivity.class);
        assertTrue(((SwitchCompat) next.findViewById(R.id.switchWidget)).isChecked());
    }

    @Test
    public void transparencyDialogPreviewsAndSavesOnlyOnOk() {
        TextView label = activity.findViewById(R.id.text_pref_percent_trans);
        assertEquals("100 of 100", label.getText().toString());

        Dialog dialog = openDialog(R.id.playerTransparent);
        SeekBar seekBar = dialog.findViewById(R.id.seekBarPlayerTransparent);
        assertEquals(100, seekBar.getProgress());
        // setProgress does not fire the touch callbacks, so they are called by hand around it to
        // imitate a drag.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(60);
        // The preview alpha at progress 60 is 0.8, not 0.6, so the preview does not use progress
        // divided by 100.
        assertEquals(0.8f, ((ImageView) dialog.findViewById(R.id.playerTransparentImg)).getAlpha(), 0.001f);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The label already shows 60 once the drag ends, even though nothing has been saved yet.
        assertEquals("60 of 100", label.getText().toString());
        dialog.findViewById(R.id.btnCancelPlayerTrans).performClick();
        assertFalse(dialog.isShowing());
        // A new activity still reads 100, so Cancel threw away the previewed value.
        assertEquals("100 of 100", ((TextView) Robolectric.setupActivity(SettingsActivity.class)
                .findViewById(R.id.text_pref_percent_trans)).getText().toString());

        dialog = openDialog(R.id.playerTransparent);
        ((SeekBar) dialog.findViewById(R.id.seekBarPlayerTransparent)).setProgress(20);
        dialog.findViewById(R.id.btnOkPlayerTrans).performClick();
        assertFalse(dialog.isShowing());
        // OK stores 20 here even without the touch callbacks, and a new activity reads it back.
        assertEquals("20 of 100", ((TextView) Robolectric.setupActivity(SettingsActivity.class)
                .findViewById(R.id.text_pref_percent_trans)).getText().toString());
    }

    @Test
    public void readOnlyDialogsCloseByTheirButton() {
        // Each row pairs the card that opens a dialog with the button that must close it.
        int[][] cardAndButton = {{R.id.howToUse, R.id.closeHowToUseBtn}, {R.id.disclaimer, R.id.btnOkDisclaimer},
                {R.id.about, R.id.btnCloseAbout}};
        for (int[] pair : cardAndButton) {
            Dialog dialog = openDialog(pair[0]);
            dialog.findViewById(pair[1]).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void rateDialogMailsOpensTheStoreAndHides() {
        Dialog dialog = openDialog(R.id.ratingAndReview);
        dialog.findViewById(R.id.emailUsBtn).performClick();
        assertEquals("mailto:feedback@mail.example", chosen().getDataString());

        // With no app for market: links, the web listing opens instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        handle("https");
        dialog.findViewById(R.id.ratingBtn).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.pritaza.floattube",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Once a market handler exists, the rate button opens the store link instead of the web
        // listing.
        handle("market");
        dialog.findViewById(R.id.ratingBtn).performClick();
        assertEquals("market://details?id=com.pritaza.floattube", shadowOf(activity).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.hideBtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareAndFeedbackOpenChoosers() {
        activity.findViewById(R.id.share).performClick();
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.pritaza.floattube"));
        activity.findViewById(R.id.feedback).performClick();
        assertEquals("mailto:feedback@mail.example", chosen().getDataString());
    }

    @Test
    public void backButtonClosesTheScreen() {
        activity.findViewById(R.id.backBtn).performClick();
        assertTrue(activity.isFinishing());
    }
}
