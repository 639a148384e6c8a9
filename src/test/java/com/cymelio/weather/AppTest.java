package com.cymelio.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.activity.PrefsActivity;
import com.cymelio.weather.fragment.CurrentWeatherFragment;
import com.cymelio.weather.fragment.ForecastFragment;
import com.cymelio.weather.fragment.WeatherMapFragment;
import com.cymelio.weather.util.asynctask.GetForecastAsyncTask;
import com.cymelio.weather.util.asynctask.GetWeatherAsyncTask;
import com.cymelio.weather.util.asynctask.RefreshClockWidgetAsyncTask;
import com.cymelio.weather.util.asynctask.RefreshWeatherWidgetAsyncTask;
import com.cymelio.weather.view.adapter.MyFragmentPagerAdapter;
import com.sun.net.httpserver.HttpServer;

import openweathermap.WeatherApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.TimeZone;

/**
 * Base of the tests: the weather service stand-in runs during each test, and AsyncTasks run
 * their background work when fetch() says so.
 */
public abstract class AppTest {
    private final PausedExecutorService executor = new PausedExecutorService();

    /**
     * On a phone the classes below keep the first application context, and the last task's
     * results, for the life of the process; Robolectric makes a new application for every test
     * in one class loader, so each test clears them first.
     */
    @Before
    public void startFresh() throws Exception {
        for (Class<?> c : new Class<?>[]{GetWeatherAsyncTask.class, GetForecastAsyncTask.class,
                MyFragmentPagerAdapter.class, PrefsActivity.class,
                RefreshWeatherWidgetAsyncTask.class, RefreshClockWidgetAsyncTask.class}) {
            Field field = c.getDeclaredField("context");
            field.setAccessible(true);
            field.set(null, null);
        }
        GetWeatherAsyncTask.exception = null;
        GetForecastAsyncTask.exception = null;
        CurrentWeatherFragment.getWeatherAT = null;
        ForecastFragment.getForecastAT = null;
        WeatherMapFragment.mGoogleMap = null;
        MainActivity.iconsPref = null;
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        ShadowPausedAsyncTask.overrideExecutor(executor);
        WeatherApiServer.start();
    }

    @After
    public void stopServer() {
        WeatherApiServer.stop();
        executor.shutdownNow();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Saves the favourite cities as CustomPrefsActivity stores them. */
    protected static void saveCities(String... cities) {
        SharedPreferences.Editor editor = prefs().edit().putInt("citiesPref_size", cities.length);
        for (int i = 0; i < cities.length; i++) {
            editor.putString("citiesPref_" + i, cities[i]);
        }
        editor.commit();
    }

    /** Starts MainActivity through the manifest's launcher intent, as the home screen does. */
    protected static ActivityController<MainActivity> start() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    protected static MainActivity launch() {
        return start().get();
    }

    /**
     * Answers path with the body given, in place of the stand-in servers; unless whole, the
     * connection is lost after the body, a byte before the promised end.
     */
    protected static void serve(HttpServer server, String path, byte[] body, boolean whole) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length + (whole ? 0 : 1));
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** Runs the pending background work, then the main looper, until nothing is left. */
    protected void fetch() {
        do {
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.hasQueuedTasks());
    }
}
