/*
 * Tests HistoryActivity against the real DataHelper store, opening it the way the settings screen
 * does. One test fills the store, checks the rows, plays one entry and clears them all. The other
 * opens the screen over an empty store.
 */
package com.pritaza.floattube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pritaza.floattube.Model.VideoInfo;
import com.pritaza.floattube.utils.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * The same store the activity reads, so rows inserted here show up once the activity is
     * created.
     */
    private final DataHelper history = new DataHelper(RuntimeEnvironment.getApplication());

    /** Opened from the settings screen's play history card. */
    private HistoryActivity openHistory() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.playHistory).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    }

    @Test
    public void listsPlaysAndClearsTheHistory() {
        history.insertData(new VideoInfo(0, "First video", "id1", "1 Jan 2026"));
        history.insertData(new VideoInfo(0, "Second video", "id2", "2 Jan 2026"));
        HistoryActivity activity = openHistory();
        ListView list = activity.findViewById(R.id.historyList);
        // Robolectric lays out no list rows by itself; populateItems creates them so getChildAt
        // works.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals("First video", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("2 Jan 2026", ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getText().toString());

        ShadowSettings.setCanDrawOverlays(true);
        // Position 1 is the second row inserted, so id2 is sent as a watch link.
        shadowOf(list).performItemClick(1);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("https://www.youtube.com/watch?v=id2", service.getStringExtra("URL"));

        activity.findViewById(R.id.clearHistoryBtn).performClick();
        // After clearing, both the adapter and the store must be empty.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("", history.getData());
    }

    @Test
    public void emptyHistoryShowsAnEmptyList() {
        // Nothing is inserted first, so getData yields no lines and the list has no rows.
        assertEquals(0, ((ListView) openHistory().findViewById(R.id.historyList)).getAdapter().getCount());
    }
}
