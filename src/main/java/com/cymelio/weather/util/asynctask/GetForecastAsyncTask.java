/*
 * Fetches a multi-day forecast in the background, turns each day's raw values into display
 * strings, and then fills the forecast screen's day views on the main thread. onPreExecute clears
 * the day list and sizes the per-day arrays from MainActivity.days_count. doInBackground builds
 * the request URL, parses the XML reply into a flat key map and copies it into those arrays.
 * onPostExecute reads the arrays back into ForecastFragment's static views. All results are static
 * fields, so the fragment and the task share them, and they stay readable after the task ends; a
 * failure is reduced to the text in exception and reported once the loading state has ended.
 */
package com.cymelio.weather.util.asynctask;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.cymelio.weather.R;
import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.fragment.ForecastFragment;
import com.cymelio.weather.util.Converters;
import com.cymelio.weather.util.ExceptionsCatcher;
import com.cymelio.weather.util.Translators;
import com.cymelio.weather.util.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Expects params in the order query, units, lang, count; the Boolean result is true only when the
 * reply was parsed and every day slot was filled without an exception.
 */
public class GetForecastAsyncTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Static and written only by the first setContext call; it supplies the parser, string
     * resources, animations and the error toast.
     */
    private static Context context;
    /**
     * doInBackground appends the city query directly after q=, followed by the remaining
     * parameters.
     */
    private static final String URL = "http://api.openweathermap.org/data/2.5/forecast/daily?APPID=YOUR_API_KEY&q=";
    public static String city, flag;
    /**
     * Parallel arrays indexed by day: index i in every array describes the same day, and all of
     * them are allocated with length days_count in onPreExecute.
     */
    public static String[] day, temperature, wind, cloudiness, pressure, humidity, icon, temperature_morn, temperature_day, temperature_eve, temperature_night;
    /**
     * Starts as the requested day count and is then replaced by the parser's newDaysCount, which
     * bounds the loops in both doInBackground and onPostExecute.
     */
    public static int days_count;
    /**
     * Holds "NULL" after a successful run, otherwise the toString of the caught exception, which
     * onPostExecute passes on to ExceptionsCatcher.
     */
    public static String exception;

    /**
     * Only the first non-null context is kept; later calls are ignored, so every later run uses
     * that same context.
     */
    public static void setContext(Context context) {
        if (GetForecastAsyncTask.context == null) {
            GetForecastAsyncTask.context = context;
        }
    }


    @Override
    protected void onPreExecute() {
        // Clears the old day views before loading, so that stale days are not left on screen
        // during the refresh.
        if (ForecastFragment.forecastLinearLayout != null) {
            ForecastFragment.forecastLinearLayout.removeAllViews();
        }
        // The arrays are sized from the requested count. If the parser reports more days than
        // this, the fill loop throws ArrayIndexOutOfBoundsException, which is caught below and
        // makes the run return false.
        days_count = MainActivity.days_count;
        day = new String[days_count];
        temperature = new String[days_count];
        wind = new String[days_count];
        cloudiness = new String[days_count];
        pressure = new String[days_count];
        humidity = new String[days_count];
        icon = new String[days_count];
        temperature_morn = new String[days_count];
        temperature_day = new String[days_count];
        temperature_eve = new String[days_count];
        temperature_night = new String[days_count];
    }


    @Override
    protected Boolean doInBackground(String... params) {
        // Without params these empty defaults still produce a request, just with empty values
        // after each parameter name.
        String query = "";
        String units = "";
        String lang = "";
        String cnt = "";
        if(params.length > 0)
        {
            query = params[0];
            units = params[1];
            lang = params[2];
            cnt = params[3];
        }
        // Example: params "London", "metric", "en", "7" give URL +
        // "London&mode=xml&units=metric&cnt=7&lang=en".
        String url = URL + query + "&mode=xml&units=" + units + "&cnt=" + cnt + "&lang=" + lang;
        try {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            HttpResponse responseGet = client.execute(get);
            HttpEntity resEntityGet = responseGet.getEntity();
            InputStream in = resEntityGet.getContent();
            XMLParser xmlParser = new XMLParser(context);
            // The parser returns one flat map: shared keys such as "city", "flag" and
            // "newDaysCount", plus per-day keys suffixed with the day index, such as
            // "temperature_0" and "wind_2".
            HashMap<String, String> hashMap = xmlParser.forecastXMLParser(in, days_count);
            in.close();
            // If "newDaysCount" is missing, parseInt(null) throws NumberFormatException, which the
            // final catch turns into a false result.
            days_count = Integer.parseInt(hashMap.get("newDaysCount"));
            city = hashMap.get("city");
            // For any language other than English, the displayed city becomes
            // MainActivity.currentCity in place of the name from the reply.
            if (!MainActivity.langPref.equals("en")) {
                city = MainActivity.currentCity;
            }
            flag = hashMap.get("flag");
            for (int i = 0; i < days_count; i++) {
                day[i] = hashMap.get("day_" + i);
                temperature[i] = hashMap.get("temperature_" + i);
                temperature_day[i] = hashMap.get("temperature_day_" + i);
                temperature_morn[i] = hashMap.get("temperature_morn_" + i);
                temperature_eve[i] = hashMap.get("temperature_eve_" + i);
                temperature_night[i] = hashMap.get("temperature_night_" + i);
                cloudiness[i] = hashMap.get("cloudiness_" + i);
                icon[i] = hashMap.get("icon_" + i);
                wind[i] = hashMap.get("wind_" + i);
                pressure[i] = hashMap.get("pressure_" + i);
                humidity[i] = hashMap.get("humidity_" + i);

                // Each conversion is guarded by a null check, so a key missing from the reply
                // leaves null in that day's slot instead of failing the run.
                if (pressure[i] != null) {
                    pressure[i] = Converters.pressureConverter(pressure[i]) + " " + context.getResources().getString(R.string.value_pressure);
                }
                if (day[i] != null) {
                    day[i] = Converters.dateConverter(day[i]);
                }
                // The five temperatures are converted only as a group. If any one of them is
                // missing, all five keep their raw values.
                if (temperature[i] != null && temperature_morn[i] != null && temperature_day[i] != null && temperature_eve[i] != null && temperature_night[i] != null) {
                    temperature[i] = Converters.temperatureConverter(temperature[i], MainActivity.unitOfTemperature);
                    temperature_morn[i] = Converters.temperatureConverter(temperature_morn[i], MainActivity.unitOfTemperature);
                    temperature_day[i] = Converters.temperatureConverter(temperature_day[i], MainActivity.unitOfTemperature);
                    temperature_eve[i] = Converters.temperatureConverter(temperature_eve[i], MainActivity.unitOfTemperature);
                    temperature_night[i] = Converters.temperatureConverter(temperature_night[i], MainActivity.unitOfTemperature);
                }
                // Upper-cases the first character, so "light rain" becomes "Light rain". The city
                // is re-capitalised on every day, which leaves it unchanged after the first pass.
                // An empty string makes substring throw, and the run then returns false.
                if (cloudiness[i] != null && city != null) {
                    cloudiness[i] = cloudiness[i].substring(0, 1).toUpperCase(Locale.getDefault()) + cloudiness[i].substring(1);
                    city = city.substring(0, 1).toUpperCase(Locale.getDefault()) + city.substring(1);
                }
                // Translation runs after capitalisation, so the translators receive the
                // capitalised cloudiness, and both values are translated only when both are
                // present.
                if (cloudiness[i] != null && wind[i] != null) {
                    wind[i] = Translators.windTranslator(wind[i], context);
                    cloudiness[i] = Translators.cloudinessTranslator(cloudiness[i], context);
                }
                if(wind[i] != null) {
                    // Trims whatever the translator produced, or the raw value if no translation
                    // ran.
                    wind[i] = wind[i].trim();
                }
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
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }


    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Runs on both outcomes, so the pull-to-refresh spinner always stops.
        ForecastFragment.mSwipeRefreshLayout.getSwipeRefreshLayout().setRefreshing(false);
        // Ends the auto-refresh loading state: the progress bar goes and the content shows again.
        ForecastFragment.loadForecasProgressBar.setVisibility(View.GONE);
        ForecastFragment.forecastRelativeLayout.setVisibility(View.VISIBLE);
        // The day tables are re-added below on both branches. Removing them first means no table
        // is added while it still has this layout as its parent, which addView does not allow.
        if (ForecastFragment.forecastLinearLayout != null) {
            ForecastFragment.forecastLinearLayout.removeAllViews();
        }
        if (aBoolean) {
            // The hit rect of the container in its parent's coordinates; each day's rect is tested
            // against it to decide which days get the slide animation.
            Rect rect = new Rect();
            ForecastFragment.forecastRelativeLayout.getHitRect(rect);
            Rect rect2 = new Rect();
            ForecastFragment.headerTableRow.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha);
            ForecastFragment.headerTableRow.startAnimation(animation);
            // flag, and icon below, are used as drawable resource names inside this package and
            // are resolved through an android.resource URI.
            Uri uri = Uri.parse("android.resource://com.cymelio.weather/drawable/" + flag);
            ForecastFragment.cityTextView.setText(city);
            ForecastFragment.flagImageView.setImageURI(uri);
            for (int i = 0; i < days_count; i++) {
                ForecastFragment.dayTextView[i].setText(day[i]);
                ForecastFragment.temperatureTextView[i].setText(temperature[i]);
                ForecastFragment.temperatureMornTextView[i].setText(temperature_morn[i]);
                ForecastFragment.temperatureDayTextView[i].setText(temperature_day[i]);
                ForecastFragment.temperatureEveTextView[i].setText(temperature_eve[i]);
                ForecastFragment.temperatureNightTextView[i].setText(temperature_night[i]);
                ForecastFragment.windTextView[i].setText(wind[i]);
                ForecastFragment.cloudinessTextView[i].setText(cloudiness[i]);
                ForecastFragment.pressureTextView[i].setText(pressure[i]);
                ForecastFragment.humidityTextView[i].setText(humidity[i]);
                Uri uri2 = Uri.parse("android.resource://com.cymelio.weather/drawable/" + icon[i]);
                ForecastFragment.weatherImageView[i].setImageURI(uri2);
                ForecastFragment.forecastLinearLayout.addView(ForecastFragment.dayTableLayout[i]);
                ForecastFragment.dayTableLayout[i].getHitRect(rect2);
                // only animate the days that are visible on screen
                if (rect2.intersect(rect) == true) {
                    Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.slide);
                    // Staggers the slides: day 0 starts at once, day 1 after 150 ms, day 2 after
                    // 300 ms.
                    animation2.setStartOffset(i * 150);
                    ForecastFragment.dayTableLayout[i].startAnimation(animation2);
                }
            }
        } else {
            // On failure the day tables are re-added with the texts they already hold, so the last
            // successful forecast stays visible.
            for (int i = 0; i < days_count; i++) {
                ForecastFragment.forecastLinearLayout.addView(ForecastFragment.dayTableLayout[i]);
            }
            // The toast appears only when ExceptionsCatcher returns false for this exception text.
            if (ExceptionsCatcher.addExceptionsCatcher(context, exception) == false) {
                Toast.makeText(context, "Forecast - " + exception, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
