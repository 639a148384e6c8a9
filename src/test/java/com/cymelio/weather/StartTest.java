/*
 * Checks what a plain launch builds: the application class from the manifest, the action bar's
 * custom view, the pager's pages and how the device locale is applied. Each test only sets
 * preferences or the default locale before launch() and then inspects the views.
 */
package com.cymelio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cymelio.weather.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The app starts as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void startShowsCustomActionBarAndTitledPages() {
        MainActivity activity = launch();
        assertTrue(activity.getApplication() instanceof MyApp);
        View customView = activity.getSupportActionBar().getCustomView();
        assertNotNull(customView.findViewById(R.id.favoriteCitiesDropdownSpinner));
        assertNotNull(customView.findViewById(R.id.currentCityTextView));

        PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.mainViewPager)).getAdapter();
        // Without the map preference the pager has two pages, and both fragments' root views are
        // attached once setup ends.
        assertEquals(2, adapter.getCount());
        assertEquals("Current", adapter.getPageTitle(0));
        assertEquals("Forecast", adapter.getPageTitle(1));
        assertNotNull(activity.findViewById(R.id.currentWeatherRoot));
        assertNotNull(activity.findViewById(R.id.forecastRelativeLayout));
    }

    @Test
    public void aDeviceLocaleWithARegionSetsItsLanguage() {
        // A locale with a region, de_DE, is cut to its language: the resource configuration and
        // the JVM default both become plain "de".
        Locale.setDefault(Locale.GERMANY);
        MainActivity activity = launch();
        assertEquals(new Locale("de"), activity.getResources().getConfiguration().locale);
        assertEquals(new Locale("de"), Locale.getDefault());
    }

    @Test
    public void showMapAddsTheMapPage() {
        // Saving the map preference before launch adds a third page titled Map, built during
        // setup, as its spinner is already found.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("weatherMapIsShowCheckBoxPreference", true).commit();
        MainActivity activity = launch();
        PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.mainViewPager)).getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("Map", adapter.getPageTitle(2));
        assertNotNull(activity.findViewById(R.id.mapTypeSpinner));
    }
}
