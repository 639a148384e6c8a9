/*
 * Fills the inner contents of a map marker's info window with weather values read from other
 * classes' static fields. getInfoWindow returns null, so the map keeps its default frame and asks
 * getInfoContents for the inside. The inner view is inflated once in the constructor and refilled
 * on every call. Values come from GetWeatherAsyncTask when its exception field holds "NULL", and
 * from CurrentWeatherFragment otherwise. WeatherMapFragment.mActivity must be set before
 * construction.
 */
package com.cymelio.weather.view.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymelio.weather.R;
import com.cymelio.weather.fragment.CurrentWeatherFragment;
import com.cymelio.weather.fragment.WeatherMapFragment;
import com.cymelio.weather.util.asynctask.GetWeatherAsyncTask;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

// CustomInfoWindowAdapter showing the weather data that is already loaded
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
   private final View mContents;
   private final Activity mActivity;
   private final ImageView weatherImageView;
   private final TextView titleTextView;
   private final TextView snippetTextView;

   public CustomInfoWindowAdapter() {
      mActivity = WeatherMapFragment.mActivity;
      // Inflated without a parent; the same view object is returned for every marker.
      mContents = mActivity.getLayoutInflater().inflate(R.layout.map_custom_info_contents, null);
      weatherImageView = ((ImageView) mContents.findViewById(R.id.weatherImageView));
      titleTextView = ((TextView) mContents.findViewById(R.id.titleTextView));
      snippetTextView = ((TextView) mContents.findViewById(R.id.snippetTextView));
   }

   @Override
   public View getInfoWindow(Marker marker) {
      // Returning null makes the map draw its default frame and then call getInfoContents.
      return null;
   }

   @Override
   public View getInfoContents(Marker marker) {
      // Compares by reference to the "NULL" literal; when it matches, the map task's results are
      // shown, otherwise the current-weather screen's values are.
      if (GetWeatherAsyncTask.exception != null && GetWeatherAsyncTask.exception == "NULL") {
         // getIdentifier looks up the drawable by its name string and returns 0 if none exists.
         weatherImageView.setImageResource(mActivity.getResources().getIdentifier(GetWeatherAsyncTask.icon, "drawable", mActivity.getPackageName()));
         titleTextView.setText(GetWeatherAsyncTask.city);
         // Places the flag as the left compound drawable; the zeros mean no top, right or bottom
         // drawable.
         titleTextView.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getIdentifier(GetWeatherAsyncTask.flag, "drawable", mActivity.getPackageName()), 0, 0, 0);
         // For example, cloudiness "Light rain" and temperature "12" give "Light rain 12".
         snippetTextView.setText(GetWeatherAsyncTask.cloudiness + " " + GetWeatherAsyncTask.temperature);
      } else {
         weatherImageView.setImageResource(mActivity.getResources().getIdentifier(CurrentWeatherFragment.icon, "drawable", mActivity.getPackageName()));
         titleTextView.setText(CurrentWeatherFragment.city);
         titleTextView.setCompoundDrawablesWithIntrinsicBounds(mActivity.getResources().getIdentifier(CurrentWeatherFragment.flag, "drawable", mActivity.getPackageName()), 0, 0, 0);
         snippetTextView.setText(CurrentWeatherFragment.cloudiness + " " + CurrentWeatherFragment.temperature);
      }
      return mContents;
   }
}
