/*
 * Refreshes one home-screen clock widget. It shows an updating message, fetches the current
 * weather in the background, and then writes city, flag, temperature, cloudiness, icon and update
 * time into the widget's RemoteViews. Language and unit settings come from the default
 * SharedPreferences instead of MainActivity's static fields, and the results are instance fields.
 * A successful result is saved under the ClockWidget keys; on failure those saved values are
 * shown, or else the app's own saved keys. setContext has to run before execute, because
 * onPreExecute already uses the context, the manager and the widget ID.
 */
package com.cymelio.weather.util.asynctask;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.cymelio.weather.R;
import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.util.Converters;
import com.cymelio.weather.util.Translators;
import com.cymelio.weather.util.XMLParser;
import com.cymelio.weather.view.widget.ClockWidget;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

public class RefreshClockWidgetAsyncTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Static, so all instances share it, and only the first context ever passed is kept; the
     * widget-specific values are instance fields.
     */
    static Context context;
    static final String URL = "http://api.openweathermap.org/data/2.5/weather?APPID=YOUR_API_KEY&q=";
    int widgetID;
    AppWidgetManager appWidgetManager;
    RemoteViews widgetView;
    String temperature, cloudiness, city, flag, icon, lastupdate, lastupdateExtended;
    String exception;

    /**
     * The context is stored only the first time, while the widget ID and manager are replaced on
     * every call, so each instance targets the widget it was given.
     */
    public void setContext(Context context, AppWidgetManager appWidgetManager, int widgetID) {
        if (RefreshClockWidgetAsyncTask.context == null) {
            RefreshClockWidgetAsyncTask.context = context;
        }
        this.widgetID = widgetID;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A fresh RemoteViews for the clock layout; onPostExecute fills this same object and
        // pushes it again.
        widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_clock);
        widgetView.setTextViewText(R.id.lastupdateTextView, context.getResources().getString(R.string.widget_update));
        // updateAppWidget replaces the widget's views with this new object, so only the updating
        // text is set until onPostExecute pushes the full content.
        appWidgetManager.updateAppWidget(widgetID, widgetView);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String query = "";
        String units = "";
        String lang = "";
        if (params.length > 0) {
            query = params[0];
            units = params[1];
            lang = params[2];
        }
        // Same request as the current-weather task: query, units and lang, with no day count.
        String url = URL + query + "&mode=xml&units=" + units + "&lang=" + lang;
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);

            HttpResponse responseGet = client.execute(get);
            HttpEntity resEntityGet = responseGet.getEntity();
            InputStream in = resEntityGet.getContent();

            XMLParser xmlParser = new XMLParser(context);
            HashMap<String, String> hashMap = xmlParser.currentWeatherXMLParser(in);
            in.close();

            city = hashMap.get("city");
            flag = hashMap.get("flag");
            temperature = hashMap.get("temperature");
            cloudiness = hashMap.get("cloudiness");
            icon = hashMap.get("icon");

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            // For non-English languages the stored "city" preference replaces the name from the
            // reply, and it is empty when that preference was never saved.
            if (sharedPreferences.getString("langListPreference", "").equals("en") == false) {
                city = sharedPreferences.getString("city", "");
            }

            // Stamps the device's current time using the same quoted-resource pattern as the
            // current-weather task.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMMM '" + context.getResources().getString(R.string.lastupdate_on) + "' H:mm", Locale.getDefault());
            Date date = Calendar.getInstance(Locale.getDefault()).getTime();
            lastupdate = sdf.format(date);

            // Falls back to "celsius" when the unit preference has never been set.
            String unitOfTemperature = sharedPreferences.getString("unitsListPreference", "celsius");
            if (temperature != null) {
                temperature = Converters.temperatureConverter(temperature, unitOfTemperature);
            }

            if (cloudiness != null && city != null) {
                cloudiness = cloudiness.substring(0, 1).toUpperCase(Locale.getDefault()) + cloudiness.substring(1);
                city = city.substring(0, 1).toUpperCase(Locale.getDefault()) + city.substring(1);
            }
            // Only cloudiness is translated here; the widget shows no wind.
            if (cloudiness != null) {
                cloudiness = Translators.cloudinessTranslator(cloudiness, context);
            }

            exception = "NULL";
            return true;
        } catch (HttpHostConnectException hhce) {
            exception = hhce.toString();
            return false;
        } catch (UnknownHostException uhe) {
            exception = uhe.toString();
            return false;
        } catch (IOException e) {
            exception = e.toString();
            return false;
        } catch (IllegalStateException ise) {
            exception = ise.toString();
            return false;
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            exception = aioobe.toString();
            return false;
        } catch (Exception e) {
            exception = e.toString();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if(aBoolean) {
            // Saving on success gives a later failed refresh something to show. commit writes
            // synchronously, on the main thread.
            defaultSharedPreferences
                    .edit()
                    .putString("flagClockWidget", flag)
                    .putString("cityClockWidget", city)
                    .putString("lastupdateClockWidget", lastupdate)
                    .putString("temperatureClockWidget", temperature)
                    .putString("cloudinessClockWidget", cloudiness)
                    .putString("iconClockWidget", icon)
                    .commit();
        }
        else {
            // fall back to the last widget data, or else to the app's last data
            if(defaultSharedPreferences.contains("flagClockWidget")) {
                // Only the flag key is checked; any other widget key that is missing reads as an
                // empty string.
                flag = defaultSharedPreferences.getString("flagClockWidget", "");
                city = defaultSharedPreferences.getString("cityClockWidget", "");
                lastupdate = defaultSharedPreferences.getString("lastupdateClockWidget", "");
                temperature = defaultSharedPreferences.getString("temperatureClockWidget", "");
                cloudiness = defaultSharedPreferences.getString("cloudinessClockWidget", "");
                icon = defaultSharedPreferences.getString("iconClockWidget", "");
            }
            else {
                flag = defaultSharedPreferences.getString("flag", "");
                city = defaultSharedPreferences.getString("city", "");
                lastupdate = defaultSharedPreferences.getString("lastupdate", "");
                temperature = defaultSharedPreferences.getString("temperature", "");
                cloudiness = defaultSharedPreferences.getString("cloudiness", "");
                icon = defaultSharedPreferences.getString("icon", "");
            }
        }

        // Both branches arrive here. If there is no saved data at all, every text is empty and the
        // image URIs end at "drawable/".
        widgetView.setTextViewText(R.id.cityTextView, city);
        widgetView.setImageViewUri(R.id.flagImageView, Uri.parse("android.resource://com.cymelio.weather/drawable/" + flag));
        widgetView.setTextViewText(R.id.temperatureTextView, temperature);
        widgetView.setTextViewText(R.id.cloudinessTextView, cloudiness);
        widgetView.setImageViewUri(R.id.weatherImageView, Uri.parse("android.resource://com.cymelio.weather/drawable/" + icon));
        widgetView.setTextViewText(R.id.lastupdateTextView, lastupdate);

        //on click to ClockWidget
        Intent clockWidgetIntent = new Intent(context, ClockWidget.class);
        // The refresh button broadcasts an update to ClockWidget for this widget ID only.
        clockWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        clockWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetID});
        // Using the widget ID as the request code keeps the PendingIntents of different widgets
        // apart.
        PendingIntent clockWidgetPendingIntent = PendingIntent.getBroadcast(context, widgetID, clockWidgetIntent, 0);
        widgetView.setOnClickPendingIntent(R.id.refreshImageButton, clockWidgetPendingIntent);

        //on click to App
        Intent weatherIntent = new Intent(context, MainActivity.class);
        weatherIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetID});
        // Tapping the weather icon opens MainActivity, with this widget's ID as an extra.
        PendingIntent weatherPendingIntent = PendingIntent.getActivity(context, widgetID, weatherIntent, 0);
        widgetView.setOnClickPendingIntent(R.id.weatherImageView, weatherPendingIntent);
        // Tapping the time fires this app's main launcher intent carrying this widget's ID. It
        // shares the request code above, but differs in action, category and target, so it stays
        // a separate PendingIntent.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.setPackage(context.getPackageName());
        launcherIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetID});
        PendingIntent launcherPendingIntent = PendingIntent.getActivity(context, widgetID, launcherIntent, 0);
        widgetView.setOnClickPendingIntent(R.id.timeTextView, launcherPendingIntent);

        // This final push replaces the interim updating layout set in onPreExecute with the filled
        // one.
        appWidgetManager.updateAppWidget(widgetID, widgetView);
    }
}
