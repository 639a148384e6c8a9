package com.cymelio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.fragment.ForecastFragment;
import com.sun.net.httpserver.HttpServer;

import openweathermap.WeatherApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The first-run dialog, current weather, forecast, refresh and auto refresh. */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest extends AppTest {

    private static String rowText(ViewGroup row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each child of forecastLinearLayout is one day's row.
     */
    private static ViewGroup forecastRows(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.forecastLinearLayout);
    }

    @Test
    public void firstRunDialogRejectsInvalidNamesThenSavesAndFetchesTheCity() {
        // With no favourites saved, the launch opens the first-run dialog.
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        EditText name = (EditText) dialog.findViewById(R.id.enterCityEditText);
        // Each name is blank, punctuation, digits or a word with a digit at either end; the toast
        // is reset so every check sees a toast from this press, and the dialog stays open while
        // nothing is saved.
        for (String invalid : new String[]{"", "   ", "!!", "123", "Paris2", "2Paris"}) {
            ShadowToast.reset();
            name.setText(invalid);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(invalid, "Enter a valid city name", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        assertEquals(0, prefs().getInt("citiesPref_size", 0));

        // A valid name is saved title-cased at citiesPref_0 and closes the dialog; fetch() then
        // fills the page and a forecast of 16 rows, the default count of days.
        name.setText("new york");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, prefs().getInt("citiesPref_size", 0));
        assertEquals("New York", prefs().getString("citiesPref_0", null));
        fetch();
        assertEquals("New York", text(activity, R.id.cityTextView));
        assertEquals(16, forecastRows(activity).getChildCount());
    }

    @Test
    public void cancelInTheFirstRunDialogClosesTheApp() {
        MainActivity activity = launch();
        // Cancel finishes the activity once the looper runs the dismissal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void currentWeatherIsConvertedShownAndKeptAcrossRestart() {
        saveCities("London");
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        MainActivity.getFromFragments();
        fetch();
        // London serves 6.4 C, 1012 hPa, sunrise 08:03 and sunset 15:53 UTC; the zone is GMT+3.
        String[] expected = {"London", "6 °C", "Gentle breeze 4.1 m/s", "Broken clouds",
                "759.06 mmHg", "81 %", "11:03", "18:53"};
        // expected[i] is checked against ids[i]; the pressure line is 1012 hPa at about 0.75006
        // mmHg per hPa, which gives 759.06 mmHg.
        int[] ids = {R.id.cityTextView, R.id.temperatureTextView, R.id.windTextView,
                R.id.cloudinessTextView, R.id.pressureTextView, R.id.humidityTextView,
                R.id.sunriseTextView, R.id.sunsetTextView};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(activity, ids[i]));
        }
        // The last-update line is matched by shape only: an hour of one or two digits, then two
        // minute digits.
        assertTrue(text(activity, R.id.lastupdateTextView).matches("Today at \\d{1,2}:\\d\\d"));
        assertNotNull(((ImageView) activity.findViewById(R.id.flagImageView)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.weatherImageView)).getDrawable());
        controller.pause().stop().destroy();

        // The relaunch runs no fetch, yet the same eight texts appear, and the saved icon name is
        // ic_04d.
        MainActivity again = launch();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(again, ids[i]));
        }
        assertEquals("ic_04d", prefs().getString("icon", null));
    }

    @Test
    public void forecastShowsTheSetDaysExpandsOnTapAndIsKeptAcrossRestart() {
        saveCities("Paris");
        // The count of days is stored as the string "5", and the list then has exactly 5 rows
        // instead of 16.
        prefs().edit().putString("countOfDaysListPreference", "5").commit();
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        MainActivity.getFromFragments();
        fetch();
        ViewGroup rows = forecastRows(activity);
        assertEquals(5, rows.getChildCount());
        ViewGroup first = (ViewGroup) rows.getChildAt(0);
        String day = rowText(first, R.id.dayTextView);
        // A day heading is a word, a comma, the day of month, a month word and a four-digit year.
        assertTrue(day, day.matches("\\w+, \\d{1,2} \\w+ \\d{4}"));
        // Paris serves 8.1 C; the stand-in's first day is 2 degrees lower, its morning 3 more.
        assertEquals("6 °C", rowText(first, R.id.temperatureTextView));
        assertEquals("3 °C", rowText(first, R.id.temperatureMornTextView));
        assertEquals("Fresh breeze 9.3 m/s (S)", rowText(first, R.id.windTextView));
        assertEquals("Light rain", rowText(first, R.id.cloudinessTextView));

        View extended = first.findViewById(R.id.extendedTemperatureLinearLayout);
        assertEquals(View.GONE, extended.getVisibility());
        // A tap on the day table toggles the extended temperatures between GONE and VISIBLE; a
        // second of looper time lets the posted change finish before the check.
        first.findViewById(R.id.oneDayTableLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, extended.getVisibility());
        first.findViewById(R.id.oneDayTableLayout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, extended.getVisibility());
        controller.pause().stop().destroy();

        // The relaunch runs no fetch, so the 5 rows and the first day come back from what was
        // saved.
        MainActivity again = launch();
        ViewGroup keptFirst = (ViewGroup) forecastRows(again).getChildAt(0);
        assertEquals(5, forecastRows(again).getChildCount());
        assertEquals(day, rowText(keptFirst, R.id.dayTextView));
        assertEquals("6 °C", rowText(keptFirst, R.id.temperatureTextView));
        assertEquals("Paris", text(again, R.id.cityTextView));
    }

    @Test
    public void refreshFromMenuAndSwipeAndAFailedFetchKeepsTheRows() {
        saveCities("Tokyo");
        MainActivity activity = launch();
        // The refresh item starts both fetches; clickMenuItem returns true only when the item was
        // found and handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_refresh));
        fetch();
        assertEquals("Tokyo", text(activity, R.id.cityTextView));
        assertEquals(16, forecastRows(activity).getChildCount());
        String firstDay = rowText((ViewGroup) forecastRows(activity).getChildAt(0), R.id.dayTextView);

        // With the default server stopped, the forecast fragment is picked out of the attached
        // fragments and its swipe callback onRefresh is called; the fetch fails, a toast says so,
        // and the 16 rows and the city stay as they were.
        WeatherApiServer.stop();
        ForecastFragment forecast = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ForecastFragment) {
                forecast = (ForecastFragment) fragment;
            }
        }
        forecast.onRefresh();
        fetch();
        assertEquals("No connection to the weather service", ShadowToast.getTextOfLatestToast());
        assertEquals(16, forecastRows(activity).getChildCount());
        assertEquals(firstDay, rowText((ViewGroup) forecastRows(activity).getChildAt(0), R.id.dayTextView));
        assertEquals("Tokyo", text(activity, R.id.cityTextView));

        // The exit item finishes the activity.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWeatherWithoutWindDirectionAndAForecastLostMidwayKeepTheShownWeather() throws Exception {
        saveCities("London");
        MainActivity activity = launch();
        MainActivity.getFromFragments();
        fetch();
        String firstDay = rowText((ViewGroup) forecastRows(activity).getChildAt(0), R.id.dayTextView);

        WeatherApiServer.stop();
        // This server answers with a whole current-weather reply of 9 degrees and no wind
        // direction, and with a forecast cut short.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        String weather = "<current><city name=\"London\"><coord lon=\"-0.13\" lat=\"51.51\"/>"
                + "<country>GB</country><sun rise=\"2026-12-17T08:03:00\" set=\"2026-12-17T15:53:00\"/></city>"
                + "<temperature value=\"9\"/><humidity value=\"70\"/><pressure value=\"1000\"/>"
                + "<wind><speed value=\"0.2\" name=\"Calm\"/></wind><weather value=\"mist\" icon=\"50d\"/></current>";
        serve(server, "/data/2.5/weather", weather.getBytes(StandardCharsets.UTF_8), true);
        // The connection is lost after the first day.
        String forecast = "<weatherdata><location><name>London</name><country>GB"
                + "</country></location><forecast><time day=\"2026-12-17\"><symbol name=\"mist\" var=\"50d\"/>"
                + "<windDirection code=\"S\"/><windSpeed mps=\"2\" name=\"Light breeze\"/><temperature "
                + "day=\"9\" morn=\"8\" eve=\"8\" night=\"7\"/><pressure value=\"1000\"/><humidity value=\"70\"/></time>";
        // With whole false the promised length is one byte longer than the body, so reading the
        // forecast fails after its first day, whose XML is never closed.
        serve(server, "/data/2.5/forecast/daily", forecast.getBytes(StandardCharsets.UTF_8), false);
        server.start();
        try {
            MainActivity.getFromFragments();
            fetch();
        } finally {
            server.stop(0);
        }
        // Neither reply changes the page: the temperature stays 6 °C from the first fetch, the 16
        // rows and first day are unchanged, and the failure toast shows.
        assertEquals("6 °C", text(activity, R.id.temperatureTextView));
        assertEquals(16, forecastRows(activity).getChildCount());
        assertEquals(firstDay, rowText((ViewGroup) forecastRows(activity).getChildAt(0), R.id.dayTextView));
        assertEquals("No connection to the weather service", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoRefreshShowsProgressWhileFetchingThenTheContent() {
        saveCities("Moscow");
        // With auto refresh on, launch itself starts the fetches: before fetch() both progress
        // bars are VISIBLE and both contents INVISIBLE; afterwards the bars are GONE and the
        // contents VISIBLE.
        prefs().edit().putBoolean("autoRefreshCheckBoxPreference", true).commit();
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadWeatherProgressBar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.currentWeatherRoot).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadForecasProgressBar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.forecastRelativeLayout).getVisibility());

        fetch();
        assertEquals(View.GONE, activity.findViewById(R.id.loadWeatherProgressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.currentWeatherRoot).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadForecasProgressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forecastRelativeLayout).getVisibility());
        assertEquals("Moscow", text(activity, R.id.cityTextView));
        assertEquals("-7 °C", text(activity, R.id.temperatureTextView));
    }
}
