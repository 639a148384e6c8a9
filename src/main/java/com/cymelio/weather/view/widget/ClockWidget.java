package com.cymelio.weather.view.widget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.cymelio.weather.R;
import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.util.Converters;
import com.cymelio.weather.util.asynctask.RefreshClockWidgetAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class ClockWidget extends AppWidgetProvider {

    static final String UNITS = "metric";
    /* ClockWidget update action */
    public static String CLOCK_WIDGET_UPDATE = "com.cymelio.weather.widget.CLOCK_WIDGET_UPDATE";


    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        /* Make an alarm to send CLOCK_WIDGET_UPDATE intent */
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 1);
        // RTC does not wake the device. The first tick is one second from now, then one every 1000
        // ms, each arriving in onReceive as CLOCK_WIDGET_UPDATE.
        am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 1000, createClockTickIntent(context));

    }

    /*
    This is what is called to update the app widget
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        /* There may be multiple widgets active, so update all of them */
        for (int appWidgetId : appWidgetIds) {
            // Each widget id starts its own weather refresh task.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts (update, enabled, disabled) to the
        // callbacks above; only the custom clock action is handled here.
        super.onReceive(context, intent);
        /* Check if intent received is for the Clock update */
        if (CLOCK_WIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            /* The component name is for the widgetprovider */
            ComponentName componentName = new ComponentName(context.getPackageName(), getClass().getName());
            // Returns every placed instance of this provider; with none placed the loop does
            // nothing.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            for (int appWidgetId : appWidgetIds) {
                updateClock(context, appWidgetManager, appWidgetId);
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        /* When the widget is disabled, cancel the alarm */
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling only matches if createClockTickIntent builds an equal PendingIntent: same
        // request code 0 and same action. Changing either would leave the alarm running.
        am.cancel(createClockTickIntent(context));
    }

    /* Intent to broadcast */
    private PendingIntent createClockTickIntent(Context context) {
        /* The action is why it is being broadcast and or where it is directed to
           In this case it is doing a CLOCK_WIDGET_UPDATE */
        return PendingIntent.getBroadcast(context, 0, new Intent(CLOCK_WIDGET_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static void updateClock(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        /* Code to get the current time and date in order to update*/
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // For example, "Monday, 5 March" in an English locale.
        SimpleDateFormat dateLongFormat = new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault());
        String dateLongNow = dateLongFormat.format(calendar.getTime());
        // 24-hour time, for example "09:05" or "21:30".
        SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String timeNow = hourMinuteFormat.format(calendar.getTime());
        /* Update the app widget with the time and date */
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_clock);
        views.setTextViewText(R.id.timeTextView, timeNow);
        views.setTextViewText(R.id.dateTextView, dateLongNow);

        /* Attach a refresh button to initiate a refresh and update */
        Intent widgetUpdateIntent = new Intent(context, ClockWidget.class);
        widgetUpdateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        // The widget id is the request code because Intent equality ignores extras. With a shared
        // code and no flags, every widget would reuse one PendingIntent and its first id.
        views.setOnClickPendingIntent(R.id.refreshImageButton, PendingIntent.getBroadcast(context, appWidgetId, widgetUpdateIntent, 0));

        /* Code to send intent to open main activity when the icon is clicked */
        Intent intentOpenMainActivity = new Intent(context, MainActivity.class);
        intentOpenMainActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        // Per-widget request code for the same reason as the refresh button.
        views.setOnClickPendingIntent(R.id.weatherImageView, PendingIntent.getActivity(context, appWidgetId, intentOpenMainActivity, 0));
        /* Code to open the app from the Launcher when the time is clicked */
        Intent launchApp = new Intent(Intent.ACTION_MAIN);
        launchApp.addCategory(Intent.CATEGORY_LAUNCHER);
        launchApp.setPackage(context.getPackageName());
        launchApp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        views.setOnClickPendingIntent(R.id.timeTextView, PendingIntent.getActivity(context, appWidgetId, launchApp, 0));

        /* If the api version for the build is 11 or higher then a partial update can occur
        * Otherwise a full update of the widget is needed */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
        } else {
            // Values saved under the ...ClockWidget keys take priority. Otherwise the main
            // screen's keys are used. Missing keys give empty text.
            if (sharedPreferences.contains("temperatureClockWidget")) {
                views.setTextViewText(R.id.cityTextView, sharedPreferences.getString("cityClockWidget", ""));

                Uri encodedUrisFlag = Uri.parse("android.resource://com.cymelio.weather/drawable/"
                        + sharedPreferences.getString("flagClockWidget", ""));
                views.setImageViewUri(R.id.flagImageView, encodedUrisFlag);

                views.setTextViewText(R.id.temperatureTextView, sharedPreferences.getString("temperatureClockWidget", ""));
                views.setTextViewText(R.id.cloudinessTextView, sharedPreferences.getString("cloudinessClockWidget", ""));

                Uri encodedUrisWeather = Uri.parse("android.resource://com.cymelio.weather/drawable/"
                        + sharedPreferences.getString("iconClockWidget", ""));
                views.setImageViewUri(R.id.weatherImageView, encodedUrisWeather);
                views.setTextViewText(R.id.lastupdateTextView, sharedPreferences.getString("lastupdateClockWidget", ""));
            } else {
                views.setTextViewText(R.id.cityTextView, sharedPreferences.getString("city", ""));

                Uri encodedUrisFlag = Uri.parse("android.resource://com.cymelio.weather/drawable/"
                        + sharedPreferences.getString("flag", ""));
                views.setImageViewUri(R.id.flagImageView, encodedUrisFlag);

                views.setTextViewText(R.id.temperatureTextView, sharedPreferences.getString("temperature", ""));
                views.setTextViewText(R.id.cloudinessTextView, sharedPreferences.getString("cloudiness", ""));

                Uri encodedUrisWeather = Uri.parse("android.resource://com.cymelio.weather/drawable/"
                        + sharedPreferences.getString("icon", ""));
                views.setImageViewUri(R.id.weatherImageView, encodedUrisWeather);
                views.setTextViewText(R.id.lastupdateTextView, sharedPreferences.getString("lastupdate", ""));

            }
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }
    /* Run an update of the weather and the clock */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A new task is needed per call because an AsyncTask can execute only once.
        RefreshClockWidgetAsyncTask updateTask = new RefreshClockWidgetAsyncTask();
        updateTask.setContext(context, appWidgetManager, appWidgetId);
        // Parameters are passed in the order city, units, language.
        updateTask.execute(getCity(sharedPreferences), UNITS, getLang(sharedPreferences));
    }
    /* Maps the language preference (or the device language) to the request language code */
    static String getLang(SharedPreferences sharedPreferences) {
        // Examples: "default" with device locale en_US gives "en". "default" with a bare "es"
        // locale gives "sp". "sp" gives "sp", "zh_tw" gives "zh_tw", and a stored "es" or "cn"
        // gives "sp" or "zh_tw". An unset preference gives "".
        String appLang = sharedPreferences.getString("langListPreference", "");
        String deviceLang = null;
        String tempAppLang = appLang;

        if (appLang.equals("default")) {
            tempAppLang = Locale.getDefault().toString();
            if (tempAppLang.contains("_"))
                deviceLang = tempAppLang.split("_")[0];
            else
                deviceLang = tempAppLang;

        } else if (appLang.equals("sp")) {
            appLang = "sp";
            tempAppLang = "es";
        } else if (appLang.equals("zh_tw")) {
            appLang = "zh_tw";
            tempAppLang = "cn";
        }

        // "es" and "cn" are turned into the codes sent with the request, and any device language
        // found above is discarded.
        if (tempAppLang.equals("es")) {
            tempAppLang = "sp";
            appLang = tempAppLang;
            deviceLang = null;
        } else if (tempAppLang.equals("cn")) {
            tempAppLang = "zh_tw";
            appLang = tempAppLang;
            deviceLang = null;
        }

        // The device language wins whenever it is still set.
        return deviceLang != null ? deviceLang : appLang;
    }

    static String getCity(SharedPreferences sharedPreferences) {
        // An unset city is passed on as an empty string.
        String city = sharedPreferences.getString("city", "");
        return Converters.cityRequestConverter(city);
    }
}
