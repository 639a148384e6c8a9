/*
 * Places WeatherWidget and ClockWidget on Robolectric's widget host and drives them through
 * fetches, refresh taps, clock alarms and the disabled broadcast, reading the resulting text
 * straight from the hosted views. The registered shadow lets partial widget updates land on the
 * views already shown, so text set by a fetch can be seen surviving a later clock tick. Shared
 * preferences are the common state: saveAppWeather writes the app's own keys, and the widgets keep
 * their own cache under keys ending in WeatherWidget or ClockWidget. Its values differ from the
 * fetched ones (1 °C against 6 °C), which is how the tests tell a fresh fetch, a widget cache and
 * the app's fallback apart.
 */
package com.cymelio.weather.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymelio.weather.AppTest;
import com.cymelio.weather.R;
import com.cymelio.weather.activity.MainActivity;

import openweathermap.WeatherApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The weather and clock widgets, placed on Robolectric's home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PartialUpdateAppWidgetManager.class)
public class WidgetJobsTest extends AppTest {

    /**
     * createWidgets runs the provider's update, and getViewFor returns the view tree its
     * RemoteViews were applied to.
     */
    private static ShadowAppWidgetManager home() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /**
     * Gives the clock's scheduled alarms, so a test can read the repeat settings and fire a tick
     * by hand.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** Places one widget of the provider on the home screen and returns its view. */
    private static View place(Class<? extends AppWidgetProvider> provider, int layout) {
        // Asking for one widget returns an array of one id.
        return home().getViewFor(home().createWidgets(provider, layout, 1)[0]);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** The app's saved weather, as MainActivity leaves it. */
    private static void saveAppWeather() {
        // commit() writes synchronously, so the values are in place before any widget reads them.
        prefs().edit().putString("langListPreference", "default").putString("city", "London")
                .putString("temperature", "1 °C").putString("cloudiness", "Mist")
                .putString("flag", "gb").putString("icon", "ic_50d")
                .putString("lastupdate", "1 May at 9:00").commit();
    }

    @Test
    public void weatherWidgetShowsFetchedWeatherAndItsCacheWhenTheFetchFails() {
        // Robolectric 4.18.1 hands an explicit broadcast to every receiver whose filter takes its
        // action too; Android gives it to the named component only. So the clock widget's
        // receiver, which would take the weather widget's refresh, is off for this test.
        for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
            if (receiver.getBroadcastReceiver() instanceof ClockWidget) {
                app().unregisterReceiver(receiver.getBroadcastReceiver());
            }
        }
        saveAppWeather();
        View widget = place(WeatherWidget.class, R.layout.widget_weather);
        // Before the fetch has run, the widget shows its updating text.
        assertEquals("Updating…", text(widget, R.id.lastupdateTextView));
        fetch();
        assertEquals("London", text(widget, R.id.cityTextView));
        assertEquals("6 °C", text(widget, R.id.temperatureTextView));
        assertEquals("Broken clouds", text(widget, R.id.cloudinessTextView));
        assertNotNull(((ImageView) widget.findViewById(R.id.flagImageView)).getDrawable());
        assertNotNull(((ImageView) widget.findViewById(R.id.weatherImageView)).getDrawable());
        // Kept to prove that a later failed refresh restores this cached time rather than the
        // app's own last-update text.
        String fetchedAt = text(widget, R.id.lastupdateTextView);
        assertEquals(fetchedAt, prefs().getString("lastupdateWeatherWidget", null));
        assertEquals("ic_04d", prefs().getString("iconWeatherWidget", null));

        // With the server stopped the refresh fetch fails, so what follows shows the widget's
        // cached values.
        WeatherApiServer.stop();
        widget.findViewById(R.id.refreshImageButton).performClick();
        // The refresh tap's broadcast is queued on the main looper; idling delivers it before the
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Updating…", text(widget, R.id.lastupdateTextView));
        fetch();
        assertEquals("6 °C", text(widget, R.id.temperatureTextView));
        assertEquals(fetchedAt, text(widget, R.id.lastupdateTextView));

        widget.findViewById(R.id.weatherImageView).performClick();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void clockWidgetTicksEverySecondFetchesWeatherAndStopsWhenDisabled() throws Exception {
        saveAppWeather();
        // Two clock widgets, so the tick below can be checked on each id.
        int[] ids = home().createWidgets(ClockWidget.class, R.layout.widget_clock, 2);
        ShadowAlarmManager alarms = alarms();
        ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
        // RTC rather than RTC_WAKEUP: the ticks do not wake a sleeping device, and they repeat
        // every 1000 ms.
        assertEquals(AlarmManager.RTC, tick.getType());
        assertEquals(1000, tick.getIntervalMs());
        assertEquals(ClockWidget.CLOCK_WIDGET_UPDATE, shadowOf(tick.operation).getSavedIntent().getAction());

        fetch();
        // The second widget is read, showing the fetch reached more than the first id.
        View widget = home().getViewFor(ids[1]);
        assertEquals("London", text(widget, R.id.cityTextView));
        assertEquals("6 °C", text(widget, R.id.temperatureTextView));
        assertEquals("6 °C", prefs().getString("temperatureClockWidget", null));
        widget.findViewById(R.id.timeTextView).performClick();
        assertEquals(app().getPackageName(), shadowOf(app()).getNextStartedActivity().getPackage());

        // Sending the alarm's pending intent delivers the CLOCK_WIDGET_UPDATE broadcast, which
        // idling then runs.
        tick.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            String time = text(home().getViewFor(id), R.id.timeTextView);
            assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()), time);
            assertEquals(new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(new Date()),
                    text(home().getViewFor(id), R.id.dateTextView));
        }
        // The tick's partial update leaves the fetched city in place, and the time view's click
        // still opens the app.
        assertEquals("London", text(widget, R.id.cityTextView));
        widget.findViewById(R.id.timeTextView).performClick();
        assertEquals(app().getPackageName(), shadowOf(app()).getNextStartedActivity().getPackage());

        // The disabled broadcast is sent straight to a new receiver instance and is expected to
        // cancel the tick alarm.
        new ClockWidget().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void withoutAWidgetCacheAFailedFetchShowsTheAppsSavedWeather() {
        saveAppWeather();
        // Stopped before placing, so the first fetch fails while no widget cache exists yet and
        // both widgets fall back to the app's saved weather, last-update time included.
        WeatherApiServer.stop();
        View weather = place(WeatherWidget.class, R.layout.widget_weather);
        View clock = place(ClockWidget.class, R.layout.widget_clock);
        fetch();
        for (View widget : new View[]{weather, clock}) {
            assertEquals("London", text(widget, R.id.cityTextView));
            assertEquals("1 °C", text(widget, R.id.temperatureTextView));
            assertEquals("Mist", text(widget, R.id.cloudinessTextView));
            assertEquals("1 May at 9:00", text(widget, R.id.lastupdateTextView));
        }
    }

    /** Each widget placed at the size that its provider info declares, laid out with real fonts. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachWidgetShowsEveryFilledViewAtItsDeclaredMinimumSize() throws Exception {
        saveAppWeather();
        // infos, filled and views are paired by index: 0 is the clock widget, 1 the weather
        // widget.
        int[] infos = {R.xml.widget_clock_info, R.xml.widget_weather_info};
        int[][] filled = {{R.id.timeTextView, R.id.dateTextView, R.id.cityTextView, R.id.temperatureTextView,
                R.id.cloudinessTextView, R.id.lastupdateTextView}, {R.id.cityTextView,
                R.id.temperatureTextView, R.id.cloudinessTextView, R.id.lastupdateTextView}};
        View[] views = {place(ClockWidget.class, R.layout.widget_clock),
                place(WeatherWidget.class, R.layout.widget_weather)};
        fetch();
        // One tick fills the clock's time and date views, which the fetch alone does not set.
        alarms().peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        for (int w = 0; w < views.length; w++) {
            XmlResourceParser info = app().getResources().getXml(infos[w]);
            // Skips the document start and any whitespace up to the root element, whose attributes
            // carry the declared minimum size.
            while (info.next() != XmlPullParser.START_TAG) {
            }
            // Resolves minWidth and minHeight to pixels for the test's display density, with 0
            // when an attribute is missing.
            TypedArray size = app().getResources().obtainAttributes(Xml.asAttributeSet(info),
                    new int[]{android.R.attr.minWidth, android.R.attr.minHeight});
            int width = size.getDimensionPixelSize(0, 0);
            int height = size.getDimensionPixelSize(1, 0);
            size.recycle();
            View widget = views[w];
            // EXACTLY specs force the widget to the minimum size, so any overflow shows up in the
            // bounds check below.
            widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, width, height);
            for (int id : filled[w]) {
                TextView view = widget.findViewById(id);
                int top = 0;
                int left = 0;
                // getTop and getLeft are relative to the direct parent, so they are summed up the
                // parent chain to place the view within the widget root.
                for (View v = view; v != widget; v = (View) v.getParent()) {
                    top += v.getTop();
                    left += v.getLeft();
                }
                // Failure message naming the view, the size info, its position and size, and the
                // widget bounds.
                String where = app().getResources().getResourceEntryName(id) + " of "
                        + app().getResources().getResourceEntryName(infos[w]) + " at " + left + ","
                        + top + " " + view.getWidth() + "x" + view.getHeight() + " in " + width + "x" + height;
                assertTrue(where, view.length() > 0 && view.getHeight() > 0 && view.getWidth() > 0);
                // The view must lie wholly inside the widget, not clipped at any edge.
                assertTrue(where, top >= 0 && left >= 0 && top + view.getHeight() <= height
                        && left + view.getWidth() <= width);
            }
        }
    }

    @Test
    public void bothWidgetsMapTheLanguagePreferenceAlike() throws Exception {
        // WeatherWidget's getLang is reached by reflection and invoked with a null target, so it
        // is a static method.
        Method weatherLang = WeatherWidget.class.getDeclaredMethod("getLang", SharedPreferences.class);
        weatherLang.setAccessible(true);
        // Each case is preference value, default locale, expected code: "default" follows the
        // locale's language, so Spanish becomes "sp"; "es" maps to "sp", "cn" to "zh_tw", and a
        // missing preference gives an empty string.
        String[][] cases = {{"default", "en_US", "en"}, {"default", "es", "sp"}, {"sp", "en_US", "sp"},
                {"zh_tw", "en_US", "zh_tw"}, {"es", "en_US", "sp"}, {"cn", "en_US", "zh_tw"},
                {"ru", "en_US", "ru"}, {null, "en_US", ""}};
        Locale before = Locale.getDefault();
        try {
            for (String[] c : cases) {
                prefs().edit().putString("langListPreference", c[0]).commit();
                String[] locale = c[1].split("_");
                // "en_US" splits into language and country; "es" gives a language-only locale.
                Locale.setDefault(locale.length > 1 ? new Locale(locale[0], locale[1]) : new Locale(locale[0]));
                // The preference value is the assertion message, naming the failing case.
                assertEquals(c[0], c[2], ClockWidget.getLang(prefs()));
                assertEquals(c[0], c[2], weatherLang.invoke(null, prefs()));
            }
        } finally {
            // Restored in finally so a failing case does not leave the changed locale for later
            // tests.
            Locale.setDefault(before);
        }
        // Both widgets turn the saved city into its lower-case, hyphen-joined request form.
        prefs().edit().putString("city", "New York").commit();
        assertEquals("new-york", ClockWidget.getCity(prefs()));
        assertEquals("new-york", WeatherWidget.getCity(prefs()));
    }
}
