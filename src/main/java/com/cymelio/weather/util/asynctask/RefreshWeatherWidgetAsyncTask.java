/*
 * Refreshes one home-screen weather widget in three phases. onPreExecute shows an "updating"
 * message. doInBackground fetches the current weather as XML for a city, unit and language, then
 * parses and formats it into the task's fields. onPostExecute either caches those fields in
 * default shared preferences or, on failure, reloads cached values, then pushes them to the widget
 * together with its click actions. setContext must be called before execute, because every phase
 * reads the static context and the manager and widget ID it stores.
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
import com.cymelio.weather.view.widget.WeatherWidget;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

// All the background stuff for the Refresh button in the Weather Widget
public class RefreshWeatherWidgetAsyncTask extends AsyncTask<String, Void, Boolean> {
   RemoteViews widgetView;
   AppWidgetManager appWidgetManager;
   int widgetID;
   /**
    * Static, so it is shared by every instance of this task.
    */
   static Context context;

   public void setContext(Context context, AppWidgetManager appWidgetManager, int widgetID) {
      // Only the first context is kept; later calls leave it unchanged but still replace the
      // widget ID and manager for this instance.
      if (RefreshWeatherWidgetAsyncTask.context == null) RefreshWeatherWidgetAsyncTask.context = context;
      this.widgetID = widgetID;
      this.appWidgetManager = appWidgetManager;
   }

   @Override
   protected void onPreExecute() {
      super.onPreExecute();
      // AsyncTask runs this before doInBackground, and onPostExecute reuses this same RemoteViews
      // object.
      widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
      widgetView.setTextViewText(R.id.lastupdateTextView, context.getResources().getString(R.string.widget_update));
      // Pushes only the "updating" text, so the user sees feedback before the network work starts.
      appWidgetManager.updateAppWidget(widgetID, widgetView);
   }

   static final String URL = "http://api.openweathermap.org/data/2.5/weather?APPID=YOUR_API_KEY&q=";
   /**
    * Holds the "NULL" text after success, or the toString of the caught exception; the fields
    * below carry the formatted values on to onPostExecute.
    */
   String exception;
   String city;
   String flag;
   String lastupdate;
   String lastupdateExtended;
   String temperature;
   String cloudiness;
   String icon;

   @Override
   protected Boolean doInBackground(String... params) {
      String sCity = "";
      String sTempUnit = "";
      String sLanguage = "";
      // The expected order is city, temperature unit, language; with no params, all three stay
      // empty and go into the URL as empty values.
      if (params.length > 0) {
         sCity = params[0];
         sTempUnit = params[1];
         sLanguage = params[2];
      }
      HttpEntity httpEntity = null;
      InputStream xml = null;
      // For example, city "Paris", unit "metric" and language "fr" give a query ending in
      // q=Paris&mode=xml&units=metric&lang=fr.
      String urlstr = URL + sCity + "&mode=xml" + "&units=" + sTempUnit + "&lang=" + sLanguage;
      try {
         HttpClient client = new DefaultHttpClient();
         HttpUriRequest request = new HttpGet(urlstr);
         HttpResponse response = client.execute(request);
         httpEntity = response.getEntity();
         xml = httpEntity.getContent();
         XMLParser xmlParser = new XMLParser(context);
         // The parser returns values keyed city, flag, temperature, cloudiness and icon; an absent
         // key reads as null, which the null checks below allow for.
         HashMap<String, String> map = xmlParser.currentWeatherXMLParser(xml);
         xml.close();
         city = map.get("city");
         flag = map.get("flag");
         temperature = map.get("temperature");
         cloudiness = map.get("cloudiness");
         icon = map.get("icon");
         SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
         // Unless the language preference is "en", the stored "city" preference replaces the name
         // from the response; this also happens when the preference is unset, because "" is not
         // "en".
         if (!pref.getString("langListPreference", "").equals("en")) {
            city = pref.getString("city", "");
         }
         // Formats the current time in the default locale, for example "5 March <lastupdate_on
         // text> 14:07".
         lastupdate = new SimpleDateFormat("d MMMM '" + context.getResources().getString(R.string.lastupdate_on) + "' H:mm", Locale.getDefault()).format(Calendar.getInstance(Locale.getDefault()).getTime());
         String units = pref.getString("unitsListPreference", "celsius");
         // Converts the raw temperature for the units preference, which defaults to "celsius".
         if (null != temperature) temperature = Converters.temperatureConverter(temperature, units);
         if (null != cloudiness && null != city) {
            // Capitalizes only when both values are non-null, for example "few clouds" becomes
            // "Few clouds"; an empty string would throw here and end in the catch-all below.
            cloudiness = cloudiness.substring(0, 1).toUpperCase(Locale.getDefault()) + cloudiness.substring(1);
            city = city.substring(0, 1).toUpperCase(Locale.getDefault()) + city.substring(1);
         }
         if (null != cloudiness) cloudiness = Translators.cloudinessTranslator(cloudiness, context);
         exception = "NULL";
         return true;

      } catch (HttpHostConnectException e) {
         exception = e.toString();
      } catch (UnknownHostException e) {
         exception = e.toString();
      } catch (IOException e) {
         exception = e.toString();
      } catch (IllegalStateException e) {
         exception = e.toString();
      } catch (ArrayIndexOutOfBoundsException e) {
         exception = e.toString();
      } catch (Exception e) {
         exception = e.toString();
      }
      return false;
   }

   @Override
   protected void onPostExecute(Boolean connexionHttpIsOk) {
      super.onPostExecute(connexionHttpIsOk);
      //Get preferences for preload Weather Widget
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
      // Success: the six values are saved under the *WeatherWidget keys, so a later failed refresh
      // can show them; commit writes synchronously.
      if (connexionHttpIsOk) {
         //If the weather API returned a result, cache it
         pref.edit().putString("flagWeatherWidget", flag)
            .putString("cityWeatherWidget", city)
            .putString("lastupdateWeatherWidget", lastupdate)
            .putString("temperatureWeatherWidget", temperature)
            .putString("cloudinessWeatherWidget", cloudiness)
            .putString("iconWeatherWidget", icon)
            .commit();
      } else {
         // Failure: the widget's own cache is preferred; otherwise it falls back to the plain
         // keys, and each missing value becomes "".
         if (pref.contains("flagWeatherWidget")) {
            // Use the weather cached data if no Internet connexion
            flag = pref.getString("flagWeatherWidget", "");
            city = pref.getString("cityWeatherWidget", "");
            lastupdate = pref.getString("lastupdateWeatherWidget", "");
            temperature = pref.getString("temperatureWeatherWidget", "");
            cloudiness = pref.getString("cloudinessWeatherWidget", "");
            icon = pref.getString("iconWeatherWidget", "");
         } else {
            // Use the weather cached data if no Internet connexion
            flag = pref.getString("flag", "");
            city = pref.getString("city", "");
            lastupdate = pref.getString("lastupdate", "");
            temperature = pref.getString("temperature", "");
            cloudiness = pref.getString("cloudiness", "");
            icon = pref.getString("icon", "");
         }
      }
      widgetView.setTextViewText(R.id.cityTextView, city);
      // The flag and icon values are drawable names inside the app package, resolved through an
      // android.resource URI.
      widgetView.setImageViewUri(R.id.flagImageView, Uri.parse("android.resource://com.cymelio.weather/drawable/" + flag));
      widgetView.setTextViewText(R.id.temperatureTextView, temperature);
      widgetView.setTextViewText(R.id.cloudinessTextView, cloudiness);
      widgetView.setImageViewUri(R.id.weatherImageView, Uri.parse("android.resource://com.cymelio.weather/drawable/" + icon));
      widgetView.setTextViewText(R.id.lastupdateTextView, lastupdate);

      // Update for the refresh button in the Weather Widget
      Intent intent = new Intent(context, WeatherWidget.class);
      // The refresh button re-broadcasts an update for this widget ID only to WeatherWidget, which
      // restarts the refresh cycle.
      intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetID});
      // Using widgetID as the request code keeps the pending intents of different widget instances
      // apart; flags 0 reuse an existing matching PendingIntent as it is.
      final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetID, intent, 0);
      widgetView.setOnClickPendingIntent(R.id.refreshImageButton, pendingIntent);

      // Open the Application by clicking the weatherImageView of the Weather Widget
      Intent intentSetting = new Intent(context, MainActivity.class);
      intentSetting.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetID});
      // Shares the request code with the broadcast, but activity and broadcast PendingIntents are
      // separate kinds, so they do not collide.
      final PendingIntent pendingIntentSetting = PendingIntent.getActivity(context, widgetID, intentSetting, 0);
      widgetView.setOnClickPendingIntent(R.id.weatherImageView, pendingIntentSetting);

      // Replaces the whole widget view, overwriting the "updating" text set in onPreExecute.
      appWidgetManager.updateAppWidget(widgetID, widgetView);
   }
}
