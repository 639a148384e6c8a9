/*
 * Shows the settings screen: the activity hosts one PreferenceFragment built from
 * R.xml.preference_screen, the file whose defaults MainActivity applies. The fragment sets the
 * summaries of the day-count, units and icons lists to their selected entries on resume, and again
 * whenever one of them changes; it listens only between onResume and onPause. Tapping the
 * favourites item starts an activity through an implicit intent.
 */
package com.cymelio.weather.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.app.ActionBarActivity;

import com.cymelio.weather.R;

public class PrefsActivity extends ActionBarActivity {
    /**
     * startActivity throws ActivityNotFoundException if no activity declares this action.
     */
    static final String ACTION_FAV_CITIES = "com.cymelio.weather.FAV_CITIES";
    static PreferenceScreen favoritesCityPreferenceScreen;
    private static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        PrefsActivity.setContext(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uses replace rather than add, so a recreated activity ends with a single fragment in the
        // container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activityPreference, new MyPreferenceFragment())
                .commit();
    }

    /**
     * Keeps only the first context passed; later calls change nothing.
     */
    public static void setContext(Context mcontext) {
        if (context == null)
            context = mcontext;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public static class MyPreferenceFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        private static final String KEY_PREF_COUNT_OF_DAYS = "countOfDaysListPreference";
        private static final String KEY_PREF_UNITS = "unitsListPreference";
        private static final String KEY_PREF_ICONS = "iconsListPreference";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preference_screen);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Summaries are set here because changes made while paused were not heard; getEntry
            // gives the label of the selected value.
            findPreference(KEY_PREF_COUNT_OF_DAYS).setSummary(
                    ((ListPreference) findPreference(KEY_PREF_COUNT_OF_DAYS)).getEntry());
            findPreference(KEY_PREF_UNITS).setSummary(
                    ((ListPreference) findPreference(KEY_PREF_UNITS)).getEntry());
            findPreference(KEY_PREF_ICONS).setSummary(
                    ((ListPreference) findPreference(KEY_PREF_ICONS)).getEntry());
            findPreference("favoritesCityPreference")
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            startActivity(new Intent(ACTION_FAV_CITIES));
                            return true;
                        }
                    });
            // Registered here and removed in onPause, so the listener runs only while the fragment
            // is resumed.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        /**
         * Only the three list keys update a summary; other keys are ignored.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            if (key.equals(KEY_PREF_COUNT_OF_DAYS)) {
                Preference countOfDaysPreference = findPreference(key);
                countOfDaysPreference.setSummary(
                        ((ListPreference) countOfDaysPreference).getEntry());
            } else if (key.equals(KEY_PREF_UNITS)) {
                Preference unitsPreference = findPreference(key);
                unitsPreference.setSummary(
                        ((ListPreference) unitsPreference).getEntry());
            } else if (key.equals(KEY_PREF_ICONS)) {
                Preference iconsPreference = findPreference(key);
                iconsPreference.setSummary(
                        ((ListPreference) iconsPreference).getEntry());
            }
        }
    }
}
