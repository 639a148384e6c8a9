/*
 * Covers the favourite-city dropdown in MainActivity's action bar, the favourite-cities screen
 * reached from PrefsActivity, and the list preferences. The screen is opened as a user reaches it:
 * a tap on the settings row fires an intent, the manifest must resolve it to CustomPrefsActivity,
 * and that activity is built from the same intent. Favourites live in the default preferences as
 * citiesPref_size plus citiesPref_0, citiesPref_1 and so on, so tests check rows on screen and
 * saved keys side by side. A change made in one activity reaches MainActivity only through those
 * preferences on its next launch.
 */
package com.cymelio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.widget.ListPopupWindow;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymelio.weather.activity.CustomPrefsActivity;
import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.activity.PrefsActivity;
import com.cymelio.weather.util.asynctask.GetWeatherAsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The city dropdown, the favourite-cities screen and the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTest {

    /**
     * The preference fragment is found by its container id once setup() has committed it.
     */
    private static PrefsActivity.MyPreferenceFragment settings(PrefsActivity activity) {
        return (PrefsActivity.MyPreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activityPreference);
    }

    /** Taps a preference in the settings list, as a finger on its row does. */
    private static void tap(PrefsActivity.MyPreferenceFragment fragment, String key) {
        // Clicks by list position, so the row index must equal the root adapter index; a null view
        // is passed, and every item with a matching key is clicked. The looper pass runs what the
        // click posts, such as a started activity or a dialog.
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListView list = fragment.getListView();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (key.equals(((Preference) screen.getRootAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call builds a fresh PrefsActivity, so two calls give two independent screens that each
     * read the saved list.
     */
    private static CustomPrefsActivity openFavouriteCities() {
        PrefsActivity settings = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        tap(settings(settings), "favoritesCityPreference");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.cymelio.weather.FAV_CITIES", intent.getAction());
        ResolveInfo target = app().getPackageManager().resolveActivity(intent, 0);
        assertEquals(CustomPrefsActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(CustomPrefsActivity.class, intent).setup().get();
    }

    private static ViewGroup cityRows(CustomPrefsActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.containerLinearLayout);
    }

    private static String rowCity(CustomPrefsActivity activity, int row) {
        return ((TextView) cityRows(activity).getChildAt(row).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void dropdownListsTheFavouritesAndPickingOneFetchesIt() throws Exception {
        saveCities("London", "Rio de Janeiro");
        MainActivity activity = launch();
        View dropdown = activity.findViewById(R.id.favoriteCitiesDropdownSpinner);
        assertEquals(View.VISIBLE, dropdown.getVisibility());
        assertEquals("London", text(activity, R.id.currentCityTextView));

        dropdown.performClick();
        // listPopup is private, so reflection reads it to check the popup opened and lists both
        // favourites.
        Field field = MainActivity.class.getDeclaredField("listPopup");
        field.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) field.get(activity);
        assertTrue(popup.isShowing());
        assertEquals(2, popup.getListView().getAdapter().getCount());
        popup.performItemClick(1);
        assertEquals("Rio de Janeiro", text(activity, R.id.currentCityTextView));
        // cityPref takes the lower-case, hyphenated form while the title keeps the spaces; the
        // shown weather changes only after fetch().
        assertEquals("rio-de-janeiro", MainActivity.cityPref);
        fetch();
        assertEquals("Rio de Janeiro", text(activity, R.id.cityTextView));
        assertEquals("30 °C", text(activity, R.id.temperatureTextView));
    }

    @Test
    public void oneFavouriteHidesTheDropdown() {
        saveCities("London");
        MainActivity activity = launch();
        // One favourite leaves the dropdown INVISIBLE rather than GONE, so it still takes its
        // space in the action bar.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.favoriteCitiesDropdownSpinner).getVisibility());
    }

    @Test
    public void favouriteCitiesAreAddedValidatedDeletedAndKept() {
        CustomPrefsActivity activity = openFavouriteCities();
        EditText name = (EditText) activity.findViewById(R.id.addCityEditText);
        // The add button is taken as the second child of the field's parent, so a change in that
        // layout's order breaks this lookup.
        View addButton = ((ViewGroup) name.getParent()).getChildAt(1);

        // Names are saved with each word capitalised, "rio de janeiro" becoming "Rio De Janeiro";
        // Enter, sent as down then up, adds "paris" like the button, while the empty string and
        // "42" are refused with a toast and add nothing.
        name.setText("rio de janeiro");
        addButton.performClick();
        assertEquals("Rio De Janeiro added", ShadowToast.getTextOfLatestToast());
        name.setText("paris");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        for (String invalid : new String[]{"", "42"}) {
            name.setText(invalid);
            addButton.performClick();
            assertEquals("Enter a valid city name", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, cityRows(activity).getChildCount());
        assertEquals(2, prefs().getInt("citiesPref_size", 0));
        assertEquals("Rio De Janeiro", prefs().getString("citiesPref_0", null));
        assertEquals("Paris", prefs().getString("citiesPref_1", null));

        // Deleting row 0 moves Paris to citiesPref_0 and lowers the size to 1, so the saved
        // indexes stay contiguous.
        cityRows(activity).getChildAt(0).findViewById(R.id.delete_button).performClick();
        assertEquals("Rio De Janeiro removed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cityRows(activity).getChildCount());
        assertEquals(1, prefs().getInt("citiesPref_size", 0));
        assertEquals("Paris", prefs().getString("citiesPref_0", null));

        CustomPrefsActivity reopened = openFavouriteCities();
        assertEquals(1, cityRows(reopened).getChildCount());
        assertEquals("Paris", rowCity(reopened, 0));
        // MainActivity picks up the remaining favourite; cityPref holds its lower-case form.
        launch();
        assertEquals("paris", MainActivity.cityPref);
    }

    @Test
    public void deletingAMiddleCityKeepsRowsAndSavedListInStep() {
        saveCities("London", "Paris", "Tokyo");
        CustomPrefsActivity activity = openFavouriteCities();
        assertEquals("Paris", rowCity(activity, 1));
        // Deleting index 1 of three must move Tokyo into both row 1 and citiesPref_1; a second
        // delete of row 1 leaves only London, which a freshly opened screen shows.
        cityRows(activity).getChildAt(1).findViewById(R.id.delete_button).performClick();
        assertEquals("Tokyo", rowCity(activity, 1));
        assertEquals(2, prefs().getInt("citiesPref_size", 0));
        assertEquals("Tokyo", prefs().getString("citiesPref_1", null));
        cityRows(activity).getChildAt(1).findViewById(R.id.delete_button).performClick();
        assertEquals("London", rowCity(openFavouriteCities(), 0));
        assertEquals(1, cityRows(openFavouriteCities()).getChildCount());
    }

    @Test
    public void settingsShowChosenEntriesAndTheirChangesReachTheFetch() {
        PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        PrefsActivity.MyPreferenceFragment fragment = settings(activity);
        ListPreference units = (ListPreference) fragment.findPreference("unitsListPreference");
        ListPreference icons = (ListPreference) fragment.findPreference("iconsListPreference");
        // Summaries show the chosen entry's label, not its stored value: "fahrenheit" shows
        // "Fahrenheit" and "ic_weezle_" shows "Weezle"; the count of days starts at 16.
        assertEquals("Celsius", units.getSummary());
        assertEquals("16", fragment.findPreference("countOfDaysListPreference").getSummary());
        assertEquals("Default", icons.getSummary());
        units.setValue("fahrenheit");
        icons.setValue("ic_weezle_");
        assertEquals("Fahrenheit", units.getSummary());
        assertEquals("Weezle", icons.getSummary());

        saveCities("London");
        MainActivity main = launch();
        MainActivity.getFromFragments();
        fetch();
        // The London reading shown elsewhere as 6 °C appears here as 44 °F, and the icon name is
        // the icon set value followed by the served icon code, "ic_weezle_" plus "04d".
        assertEquals("44 °F", text(main, R.id.temperatureTextView));
        assertEquals("ic_weezle_04d", GetWeatherAsyncTask.icon);
    }

    @Test
    public void aboutShowsTheVersionAndDeveloper() {
        PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        // The about row opens an AlertDialog, whose version and developer lines are then read.
        tap(settings(activity), "aboutDialogPreference");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.aboutVersionTextView)).getText().toString());
        assertEquals("Developer: Cymelio",
                ((TextView) dialog.findViewById(R.id.aboutDeveloperNameTextView)).getText().toString());
    }
}
