/*
 * Fetches the current weather for one city in the background, formats it, and shows it in
 * CurrentWeatherFragment's static views, and also sets WeatherMapFragment's marker from the
 * reply's coordinates. doInBackground fills the static string fields from the parsed XML map and
 * stamps the device's current time as the last-update text. onPostExecute ends the loading state,
 * turns the wind direction for the compass and copies each field into its view. On failure the
 * views keep their previous values and the error text goes to ExceptionsCatcher, or to a toast.
 */
package com.cymelio.weather.util.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.cymelio.weather.R;
import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.fragment.CurrentWeatherFragment;
import com.cymelio.weather.fragment.WeatherMapFragment;
import com.cymelio.weather.util.Converters;
import com.cymelio.weather.util.ExceptionsCatcher;
import com.cymelio.weather.util.Translators;
import com.cymelio.weather.util.XMLParser;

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

public class GetWeatherAsyncTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Public and static; only the first non-null value given to setContext is kept.
     */
    public static Context context;
    public static final String URL = "http://api.openweathermap.org/data/2.5/weather?APPID=YOUR_API_KEY&q=";
    /**
     * Filled in doInBackground and read in onPostExecute. windDirection is overwritten there with
     * the turned compass value.
     */
    public static String temperature, wind, windDirection, cloudiness, pressure, humidity, sunrise, sunset, city, flag, icon, lastupdate, lastupdateExtended, latitude, longitude;
    public static String exception;

    public static void setContext(Context context) {
        if (GetWeatherAsyncTask.context == null) {
            GetWeatherAsyncTask.context = context;
        }
    }

    @Override
    protected void onPreExecute() {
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
        // Example: params "Paris", "metric", "fr" give URL +
        // "Paris&mode=xml&units=metric&lang=fr". No day count is sent for current weather.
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
            wind = hashMap.get("wind");
            windDirection = hashMap.get("windDirection");
            pressure = hashMap.get("pressure");
            humidity = hashMap.get("humidity");
            sunrise = hashMap.get("sunrise");
            sunset = hashMap.get("sunset");
            latitude = hashMap.get("latitude");
            longitude = hashMap.get("longitude");

            // For non-English languages, MainActivity.currentCity replaces the city name from the
            // reply.
            if (MainActivity.langPref.equals("en") == false) {
                city = MainActivity.currentCity;
            }

            // The resource text is quoted inside the pattern so that it is printed literally, not
            // read as pattern letters. At 14:07 on 5 March this gives "5 March", then the resource
            // text, then "14:07". The time is the device's clock, not a time from the reply.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMMM '" + context.getResources().getString(R.string.lastupdate_on) + "' H:mm", Locale.getDefault());
            Date date = Calendar.getInstance(Locale.getDefault()).getTime();
            lastupdate = sdf.format(date);
            if (lastupdate != null) {
                lastupdateExtended = Converters.lastupdateConverter(lastupdate, context);
            }
            // sunrise and sunset are converted only as a pair; if either one is missing, both keep
            // their raw values.
            if (sunrise != null && sunset != null) {
                sunrise = Converters.timeZoneConverter(sunrise);
                sunset = Converters.timeZoneConverter(sunset);
            }
            if (pressure != null) {
                // Adds the unit suffix from the value_pressure string resource after converting
                // the number.
                pressure = Converters.pressureConverter(pressure) + " " + context.getResources().getString(R.string.value_pressure);
            }
            if (temperature != null) {
                temperature = Converters.temperatureConverter(temperature, MainActivity.unitOfTemperature);
            }
            if (cloudiness != null && city != null) {
                // Upper-cases the first character of both values, so "broken clouds" becomes
                // "Broken clouds". An empty value makes substring throw, and the run then fails.
                cloudiness = cloudiness.substring(0, 1).toUpperCase(Locale.getDefault()) + cloudiness.substring(1);
                city = city.substring(0, 1).toUpperCase(Locale.getDefault()) + city.substring(1);
            }
            // Translation uses the capitalised cloudiness, and runs only when both values are
            // present.
            if (wind != null && cloudiness != null) {
                wind = Translators.windTranslator(wind, context);
                cloudiness = Translators.cloudinessTranslator(cloudiness, context);
            }
            if(wind != null) {
                wind = wind.trim();
            }
            // onPostExecute turns the direction for the compass, so a response without one fails
            // here, as one without a temperature or a pressure fails above.
            Integer.parseInt(windDirection);
            // "NULL" marks success; onPostExecute checks only the Boolean result, and the failure
            // branch reads this field.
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

        // Runs on both outcomes, so the refresh spinner always stops.
        CurrentWeatherFragment.mSwipeRefreshLayout.getSwipeRefreshLayout().setRefreshing(false);
        // Ends the auto-refresh loading state: the progress bar goes and the content shows again.
        CurrentWeatherFragment.loadWeatherProgressBar.setVisibility(View.GONE);
        CurrentWeatherFragment.currentWeatherRoot.setVisibility(View.VISIBLE);

        if (aBoolean) {
            // turn the direction around by 180 degrees for the compass
            int wD = Integer.parseInt(windDirection);
            // Turns the direction around within 0–359: 30 becomes 210, and 200 becomes 20.
            if (wD >= 180) {
                wD -= 180;
            } else {
                wD += 180;
            }
            // Stores the turned value back, so after this point windDirection no longer holds the
            // direction from the reply.
            windDirection = String.valueOf(wD);
            CurrentWeatherFragment.animateCompass(wD);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha);
            CurrentWeatherFragment.currentWeatherTableLayout.clearAnimation();
            CurrentWeatherFragment.currentWeatherTableLayout.startAnimation(animation);
            // The marker is set only when both coordinates are present and non-empty.
            if(latitude != null && longitude != null && !latitude.equals("") && !longitude.equals("")) {
                WeatherMapFragment.setMarker(Double.parseDouble(latitude), Double.parseDouble(longitude));
            }
            Uri uri = Uri.parse("android.resource://com.cymelio.weather/drawable/" + flag);
            CurrentWeatherFragment.flagImageView.setImageURI(uri);

            CurrentWeatherFragment.cityTextView.setText(city);
            CurrentWeatherFragment.lastupdateTextView.setText(lastupdateExtended);
            CurrentWeatherFragment.temperatureTextView.setText(temperature);
            CurrentWeatherFragment.windTextView.setText(wind);
            CurrentWeatherFragment.cloudinessTextView.setText(cloudiness);
            CurrentWeatherFragment.pressureTextView.setText(pressure);
            CurrentWeatherFragment.humidityTextView.setText(humidity);
            CurrentWeatherFragment.sunriseTextView.setText(sunrise);
            CurrentWeatherFragment.sunsetTextView.setText(sunset);
            Uri uri2 = Uri.parse("android.resource://com.cymelio.weather/drawable/" + icon);
            CurrentWeatherFragment.weatherImageView.setImageURI(uri2);

        } else {
            // On failure the views are left untouched and keep the last shown weather; the toast
            // appears only when ExceptionsCatcher returns false.
            if (ExceptionsCatcher.addExceptionsCatcher(context, exception) == false) {
                Toast.makeText(context, "Weather - " + exception, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
