/*
 * Launches MainActivity from the package's launcher intent with the local weather server running,
 * then prints the title, application class, page titles and the city shown in the action bar. If
 * the first-run dialog is open it prints it, and either stops there or, given a city property,
 * types the city and presses OK. It then pumps the main looper until both fetch tasks are done and
 * prints the visible text of the Current page, the forecast header and each forecast row, one line
 * per view. The server is stopped in finally, including on the early return.
 */
package com.cymelio.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.fragment.CurrentWeatherFragment;
import com.cymelio.weather.fragment.ForecastFragment;

import openweathermap.WeatherApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on Robolectric (the phone here) with the weather service stand-in, and prints
 * what the screen shows. With -Dcity=NAME it types NAME into the first-run dialog, presses OK,
 * waits for both fetches and prints the Current and Forecast pages. Not part of the test run:
 * see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // Started before the activity is built, because fetches can begin during its setup.
        WeatherApiServer.start();
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.cymelio.weather");
            // setup() drives the activity through create, start and resume, so the first-run
            // dialog and any fetches start here.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            System.out.println("== " + activity.getTitle() + " (" + activity.getApplication().getClass().getSimpleName() + ")");
            ViewPager pager = (ViewPager) activity.findViewById(R.id.mainViewPager);
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                titles.append(i == 0 ? "" : " | ").append(pager.getAdapter().getPageTitle(i));
            }
            System.out.println("Pages: " + titles);
            System.out.println("City in the action bar: "
                    + ((TextView) activity.findViewById(R.id.currentCityTextView)).getText());

            // The most recent dialog Robolectric saw, or null if none was shown.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                // [____] stands for the empty city field between the title and the two buttons.
                System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " [____] ["
                        + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                        + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
                String city = System.getProperty("city");
                if (city == null || city.isEmpty()) {
                    // Without a city the run ends at the dialog; finally still stops the server.
                    return;
                }
                System.out.println("Typed: " + city + ", pressed OK");
                ((EditText) dialog.findViewById(R.id.enterCityEditText)).setText(city);
                // The click runs the dialog's OK handler, which starts the fetches for the typed
                // city.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            awaitFetches();
            // A toast here is printed before the pages, such as the message raised when a fetch
            // fails.
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            System.out.println("-- Current");
            print(activity.findViewById(R.id.currentWeatherRoot), "  ");
            System.out.println("-- Forecast");
            print(activity.findViewById(R.id.headerTableRow), "  ");
            // Each child of the forecast layout is one day's row, printed on its own line.
            ViewGroup rows = (ViewGroup) activity.findViewById(R.id.forecastLinearLayout);
            for (int i = 0; i < rows.getChildCount(); i++) {
                print(rows.getChildAt(i), "  ");
            }
        } finally {
            WeatherApiServer.stop();
        }
    }

    /** Runs the main looper until both fetches have ended (30 s at most). */
    private static void awaitFetches() throws InterruptedException {
        // 300 rounds of 100 ms give the 30 s limit; after that the method returns quietly and the
        // pages are printed as they stand.
        for (int i = 0; i < 300; i++) {
            // Idling runs queued main-thread work, such as a task's posted result, before the
            // tasks' status is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done(CurrentWeatherFragment.getWeatherAT) && done(ForecastFragment.getForecastAT)) {
                return;
            }
            Thread.sleep(100);
        }
    }

    private static boolean done(AsyncTask<?, ?, ?> task) {
        // A null task counts as done, covering a fetch that was never started.
        return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
    }

    /** Prints the non-empty texts of a view's visible TextViews on one line. */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder();
        collect(view, line);
        System.out.println(indent + line.toString().trim());
    }

    private static void collect(View view, StringBuilder line) {
        // A view that is not visible is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text adds it followed by a separator; an empty one adds nothing, and
        // only ViewGroups are descended.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
