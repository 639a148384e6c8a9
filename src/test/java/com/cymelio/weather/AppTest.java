package com.cymelio.weather;

import android.app.Application;
import android.content.Intent;

import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.activity.PrefsActivity;
import com.cymelio.weather.util.asynctask.GetForecastAsyncTask;
import com.cymelio.weather.util.asynctask.GetWeatherAsyncTask;
import com.cymelio.weather.util.asynctask.RefreshClockWidgetAsyncTask;
import com.cymelio.weather.util.asynctask.RefreshWeatherWidgetAsyncTask;
import com.cymelio.weather.view.adapter.MyFragmentPagerAdapter;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Base of the tests. On a phone the classes below keep the first application context for the
 * life of the process; Robolectric makes a new application for every test in one class loader,
 * so each test clears those static contexts first.
 */
public abstract class AppTest {

    @Before
    public void clearStaticContexts() throws Exception {
        for (Class<?> c : new Class<?>[]{GetWeatherAsyncTask.class, GetForecastAsyncTask.class,
                MyFragmentPagerAdapter.class, PrefsActivity.class,
                RefreshWeatherWidgetAsyncTask.class, RefreshClockWidgetAsyncTask.class}) {
            Field field = c.getDeclaredField("context");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity through the manifest's launcher intent, as the home screen does. */
    protected static MainActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
