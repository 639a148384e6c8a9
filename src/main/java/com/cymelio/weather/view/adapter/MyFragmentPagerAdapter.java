/*
 * Supplies the main screen's pager tabs: two pages (current weather and forecast), or three when
 * the map is shown. The static MainActivity.weatherMapIsShow decides this on every call to getItem
 * and getCount. The three fragments are passed into the constructor and returned in that fixed
 * order. Titles come from string resources through a static context, which setContext must provide
 * before getPageTitle runs.
 */
package com.cymelio.weather.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cymelio.weather.R;
import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.fragment.CurrentWeatherFragment;
import com.cymelio.weather.fragment.ForecastFragment;
import com.cymelio.weather.fragment.WeatherMapFragment;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
   private final Fragment mCurrentWeatherFragment;
   private final Fragment mForecastFragment;
   private final Fragment mWeatherMapFragment;
   /**
    * Shared by all instances; set through setContext.
    */
   private static Context context;

   public static void setContext(Context context) {
      // Keeps only the first context given; later calls change nothing.
      if (MyFragmentPagerAdapter.context == null) MyFragmentPagerAdapter.context = context;
   }

   public MyFragmentPagerAdapter(FragmentManager fm, CurrentWeatherFragment currentWeatherFragment, ForecastFragment forecastFragment, WeatherMapFragment weatherMapFragment) {
      super(fm);
      mCurrentWeatherFragment = currentWeatherFragment;
      mForecastFragment = forecastFragment;
      mWeatherMapFragment = weatherMapFragment;
   }

   @Override
   public Fragment getItem(int index) {
      // An index outside the page count for the current mode returns null, for example index 2
      // while the map is hidden.
      if (MainActivity.weatherMapIsShow) {
         switch (index) {
            case 0:
               return mCurrentWeatherFragment;
            case 1:
               return mForecastFragment;
            case 2:
               return mWeatherMapFragment;
         }
      } else {
         switch (index) {
            case 0:
               return mCurrentWeatherFragment;
            case 1:
               return mForecastFragment;
         }
      }
      return null;
   }

   @Override
   public int getCount() {
      // Must agree with getItem: 3 pages with the map, 2 without.
      if (MainActivity.weatherMapIsShow) return 3;
      else return 2;
   }

   @Override
   public CharSequence getPageTitle(int position) {
      // Ignores the map flag; position 2 always gets the map title, and any other position returns
      // null.
      switch (position) {
         case 0:
            return context.getResources().getString(R.string.current_weather);
         case 1:
            return context.getResources().getString(R.string.forecast_weather);
         case 2:
            return context.getResources().getString(R.string.map_weather);
      }
      return null;
   }
}
