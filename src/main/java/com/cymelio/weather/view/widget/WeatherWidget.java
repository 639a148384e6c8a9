/*
 * Refreshes weather widgets on each update broadcast by starting one RefreshWeatherWidgetAsyncTask
 * per widget id. Each task is given the saved city in request form, metric units and a language
 * code derived from the language preference.
 */
package com.cymelio.weather.view.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cymelio.weather.util.Converters;
import com.cymelio.weather.util.asynctask.RefreshWeatherWidgetAsyncTask;

import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class WeatherWidget extends AppWidgetProvider {

    /**
     * Always passed as the units argument; no preference changes it.
     */
    static final String UNITS = "metric";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Reads preferences on each call, so a changed city or language applies at the next update.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        RefreshWeatherWidgetAsyncTask updateTask = new RefreshWeatherWidgetAsyncTask();
        updateTask.setContext(context, appWidgetManager, appWidgetId);
        updateTask.execute(getCity(sharedPreferences), UNITS, getLang(sharedPreferences));
    }

    /**
     * With "default", the device locale's part before "_" is returned, e.g. "en_US" gives "en". A
     * bare device locale "es" becomes "sp". A stored "sp" returns "sp" and "zh_tw" returns
     * "zh_tw". Any other stored value, including an empty one, is returned unchanged.
     */
    private static String getLang(SharedPreferences sharedPreferences) {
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

        if (tempAppLang.equals("es")) {
            tempAppLang = "sp";
            appLang = tempAppLang;
            deviceLang = null;
        } else if (tempAppLang.equals("cn")) {
            tempAppLang = "zh_tw";
            appLang = tempAppLang;
            deviceLang = null;
        }

        return deviceLang != null ? deviceLang : appLang;
    }

    /**
     * The stored city, empty if unset, goes through Converters.cityRequestConverter before it is
     * used in a request.
     */
    static String getCity(SharedPreferences sharedPreferences) {
        String city = sharedPreferences.getString("city", "");
        return Converters.cityRequestConverter(city);
    }
}
