/*
 * Wraps a private SharedPreferences file that holds a compatibility flag, the player transparency
 * slider value and a date string. The constructor writes today's date in dd-MMM-yyyy format, in
 * the default locale, whenever the stored date is missing or differs. Every write uses apply(), so
 * the value is visible in memory at once and reaches disk in the background. Readers get false and
 * 100 when nothing has been saved.
 */
package com.pritaza.floattube.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SharePrefHelper {

    private SharedPreferences mSharedPreferences;
    private String sharedPrefFile = "foattube.settings";

    private String COMPATIBILITY = "compatibility";
    private String TRANS_PLAYER = "trans_player";
    private String CURRENT_DATE = "current_date";

    public SharePrefHelper(Context context) {
        mSharedPreferences = context.getSharedPreferences(
                sharedPrefFile, Context.MODE_PRIVATE);

        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        String formattedDate = df.format(c);

        // The null test comes first, since the stored date is null before the first save and
        // equals would throw on it.
        if (getCurrentDateSharePref() == null || !getCurrentDateSharePref().equals(formattedDate)) {
            saveCurrentDateSharePref(formattedDate);
        }
    }


    public String getCurrentDateSharePref() {
        return mSharedPreferences.getString(CURRENT_DATE, null);
    }


    public void saveCurrentDateSharePref(String currentDate) {
        mSharedPreferences.edit().putString(CURRENT_DATE, currentDate).apply();
    }

    public void saveCompatibility(boolean b) {
        mSharedPreferences.edit().putBoolean(COMPATIBILITY, b).apply();
    }

    /**
     * Stores the raw slider progress. The alpha mapping is done by the settings screen.
     */
    public void saveTransPlayer(int progress) {
        mSharedPreferences.edit().putInt(TRANS_PLAYER,progress).apply();
    }

    public boolean getCompatibility() {
        return mSharedPreferences.getBoolean(COMPATIBILITY, false);
    }

    /**
     * The default of 100 matches the fully opaque end of the settings slider mapping.
     */
    public int getTransPlayer() {return mSharedPreferences.getInt(TRANS_PLAYER,100);}



}
