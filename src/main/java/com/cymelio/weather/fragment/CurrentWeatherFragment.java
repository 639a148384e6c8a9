/*
 * Shows the current weather in a fragment. onCreateView loads string values from the saved
 * instance state after a recreation, or from default shared preferences on a fresh start. It then
 * binds them to views held in public static fields, so code outside the instance can reach them.
 * When MainActivity.autoRefresh is set on a fresh start, it also launches a GetWeatherAsyncTask.
 * On save and on destroy, the values held by GetWeatherAsyncTask replace the fields if a task
 * exists and reported "NULL", and are then written to the Bundle or to preferences. onCreate must
 * run before onCreateView, because the preferences are fetched there.
 */
package com.cymelio.weather.fragment;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cymelio.weather.R;
import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.util.Converters;
import com.cymelio.weather.util.asynctask.GetWeatherAsyncTask;
import com.cymelio.weather.view.widget.MySwipeRefreshLayoutBuilder;

/**
 * Implements OnRefreshListener so the swipe layout built in onCreateView can call onRefresh on
 * this instance.
 */
public class CurrentWeatherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Static, so each new instance's onCreate overwrites the value left by the previous one.
	 */
	public static FragmentManager mFragmentManager;
	public SharedPreferences mSharedPreferences;
	public static MySwipeRefreshLayoutBuilder mSwipeRefreshLayout;
	/**
	 * Most recent task started by getWeather; it stays null until the first call, and the save and
	 * destroy paths only read task data when it is non-null.
	 */
	public static GetWeatherAsyncTask getWeatherAT;
	public static RelativeLayout currentWeatherRoot;
	public static TableLayout currentWeatherTableLayout;
	public static ProgressBar loadWeatherProgressBar;
	public static ImageView flagImageView, compassImageView, weatherImageView;
	public static TextView cityTextView, lastupdateTextView, temperatureTextView, windTextView, cloudinessTextView, pressureTextView, humidityTextView, sunriseTextView, sunsetTextView;
	/**
	 * Values last shown. windDirection must parse as an int for animateCompass, and
	 * lastupdateExtended is the converted form of lastupdate that is actually displayed.
	 */
	public static String flag, city, lastupdateExtended, lastupdate, temperature, wind, windDirection, cloudiness, pressure, humidity, sunrise, sunset, icon;
	
	/**
	 * Stores val under "position" in the arguments; nothing in this class reads it back.
	 */
	public static CurrentWeatherFragment init(int val) {
		CurrentWeatherFragment currentWeatherFragment = new CurrentWeatherFragment();
        // Supply val input as an argument.
        Bundle args = new Bundle();
        args.putInt("position", val);
        currentWeatherFragment.setArguments(args);
        return currentWeatherFragment;
    }

	@Override 
	public void onCreate(Bundle savedInstanceState) {
         // After this, mSharedPreferences is set, and onCreateView relies on it when there is no
         // saved state.
         super.onCreate(savedInstanceState);

         //keep the fragment manager
        	mFragmentManager = getFragmentManager();
        	
        //get Shared Preferences
        	mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//receive and display data
		if (savedInstanceState != null) {
			flag = savedInstanceState.getString("flag");
			city = savedInstanceState.getString("city");
			lastupdate = savedInstanceState.getString("lastupdate");
			temperature = savedInstanceState.getString("temperature");
			wind = savedInstanceState.getString("wind");
			windDirection = savedInstanceState.getString("windDirection");
			cloudiness = savedInstanceState.getString("cloudiness");
			pressure = savedInstanceState.getString("pressure");
			humidity = savedInstanceState.getString("humidity");
			sunrise = savedInstanceState.getString("sunrise");
			sunset = savedInstanceState.getString("sunset");
			icon = savedInstanceState.getString("icon");
		} else {
			flag = mSharedPreferences.getString("flag", "");
			city = mSharedPreferences.getString("city", "");
			lastupdate = mSharedPreferences.getString("lastupdate", "");
			temperature = mSharedPreferences.getString("temperature", "");
			wind = mSharedPreferences.getString("wind", "");
			// Defaults to "0" rather than "" so Integer.parseInt below gets a number on first
			// launch, giving a 0 degree rotation lasting 0 ms.
			windDirection = mSharedPreferences.getString("windDirection", "0");
			cloudiness = mSharedPreferences.getString("cloudiness", "");
			pressure = mSharedPreferences.getString("pressure", "");
			humidity = mSharedPreferences.getString("humidity", "");
			sunrise = mSharedPreferences.getString("sunrise", "");
			sunset = mSharedPreferences.getString("sunset", "");
			icon = mSharedPreferences.getString("icon", "");
		}
		
	    //Converters
    		if (lastupdate != null && ! lastupdate.equals("")) lastupdateExtended = Converters.lastupdateConverter(lastupdate, getActivity().getBaseContext()); else lastupdateExtended = "";
		
		//Inflate layout
		View rootView = inflater.inflate(R.layout.fragment_current_weather, null, false);
	     //find views
			currentWeatherRoot = (RelativeLayout) rootView.findViewById(R.id.currentWeatherRoot);
	    	// The progress bar and the root are swapped below while a download is running.
	    	loadWeatherProgressBar = (ProgressBar) rootView.findViewById(R.id.loadWeatherProgressBar);
	    	currentWeatherTableLayout = (TableLayout) rootView.findViewById(R.id.currentWeatherTableLayout);
	    	flagImageView = (ImageView) rootView.findViewById(R.id.flagImageView);
	    	cityTextView = (TextView) rootView.findViewById(R.id.cityTextView);
	    	lastupdateTextView = (TextView) rootView.findViewById(R.id.lastupdateTextView);
	    	temperatureTextView = (TextView) rootView.findViewById(R.id.temperatureTextView);
	    	windTextView = (TextView) rootView.findViewById(R.id.windTextView);
	    	cloudinessTextView = (TextView) rootView.findViewById(R.id.cloudinessTextView);
	    	pressureTextView = (TextView) rootView.findViewById(R.id.pressureTextView);
	    	humidityTextView = (TextView) rootView.findViewById(R.id.humidityTextView);
	    	sunriseTextView = (TextView) rootView.findViewById(R.id.sunriseTextView);
	    	sunsetTextView = (TextView) rootView.findViewById(R.id.sunsetTextView);
	    	weatherImageView = (ImageView) rootView.findViewById(R.id.weatherImageView);
	    	compassImageView = (ImageView) rootView.findViewById(R.id.compassImageView);
	    	
	    //SwipeRefresh Layout
	    		mSwipeRefreshLayout = new MySwipeRefreshLayoutBuilder(rootView, this);
	    
		//Initialize fragment
			if ( savedInstanceState == null && (MainActivity.autoRefresh) ) { 
				// Only on a fresh create with autoRefresh on: the spinner shows, the content
				// hides, and a download starts, while the views are still filled from the stored
				// values below.
				loadWeatherProgressBar.setVisibility(View.VISIBLE);
				currentWeatherRoot.setVisibility(View.INVISIBLE);
				getWeather();
			}

		//Display data from variables to views
			Uri flagUri = Uri.parse("android.resource://com.cymelio.weather/drawable/" + flag);
			// flag and icon are drawable resource names inside the com.cymelio.weather package.
			flagImageView.setImageURI(flagUri);
			// Empty strings from the preference defaults simply leave the views blank.
			cityTextView.setText(city);
			lastupdateTextView.setText(lastupdateExtended);
			temperatureTextView.setText(temperature);
			windTextView.setText(wind);
			// For example, "90" rotates the compass 90 degrees over 900 ms.
			animateCompass(Integer.parseInt(windDirection));
			cloudinessTextView.setText(cloudiness);
			pressureTextView.setText(pressure);
			humidityTextView.setText(humidity);
			sunriseTextView.setText(sunrise);
			sunsetTextView.setText(sunset);
			Uri iconUri = Uri.parse("android.resource://com.cymelio.weather/drawable/" + icon);
			weatherImageView.setImageURI(iconUri);
		return rootView;
	}
	
	@Override 
	public void onSaveInstanceState(Bundle outState) {
	     super.onSaveInstanceState(outState);
	    //take the latest downloaded data, if any
	   	 	if (getWeatherAT != null && GetWeatherAsyncTask.exception != null && GetWeatherAsyncTask.exception.equals("NULL")) {
	   	 		// Copied only when a task exists and its static exception field equals "NULL";
	   	 		// otherwise the fields keep whatever onCreateView loaded.
	   	 		flag = GetWeatherAsyncTask.flag;
	   	 		city = GetWeatherAsyncTask.city;
	   	 		lastupdate = GetWeatherAsyncTask.lastupdate;
	   	 		temperature = GetWeatherAsyncTask.temperature;
	   	 		wind = GetWeatherAsyncTask.wind;
	   	 		windDirection = GetWeatherAsyncTask.windDirection;
	   	 		cloudiness = GetWeatherAsyncTask.cloudiness;
	   	 		pressure = GetWeatherAsyncTask.pressure;
	   	 		humidity = GetWeatherAsyncTask.humidity;
	   	 		sunrise = GetWeatherAsyncTask.sunrise;
	   	 		sunset = GetWeatherAsyncTask.sunset;
	   	 		icon = GetWeatherAsyncTask.icon;
	   	 	}
	   	 	//Save received data in outState
			outState.putString("flag", flag);
			// The keys must match those read in onCreateView, or the restore yields null values.
			outState.putString("city", city);
			outState.putString("lastupdate", lastupdate);
			outState.putString("temperature", temperature);
		    outState.putString("wind", wind);
		    outState.putString("windDirection", windDirection);
		    outState.putString("cloudiness", cloudiness);
		    outState.putString("pressure", pressure);
		    outState.putString("humidity", humidity);
		    outState.putString("sunrise", sunrise);
		    outState.putString("sunset", sunset);
		    outState.putString("icon", icon);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// save data to Shared Preferences
	    	if (getWeatherAT != null && GetWeatherAsyncTask.exception != null && GetWeatherAsyncTask.exception.equals("NULL")) {
		 		// Same rule as in onSaveInstanceState, so fresh task data is persisted instead of
		 		// the values loaded at start.
		 		flag = GetWeatherAsyncTask.flag;
		 		city = GetWeatherAsyncTask.city;
		 		lastupdate = GetWeatherAsyncTask.lastupdate;
		 		temperature = GetWeatherAsyncTask.temperature;
		 		wind = GetWeatherAsyncTask.wind;
		 		windDirection = GetWeatherAsyncTask.windDirection;
		 		cloudiness = GetWeatherAsyncTask.cloudiness;
		 		pressure = GetWeatherAsyncTask.pressure;
		 		humidity = GetWeatherAsyncTask.humidity;
		 		sunrise = GetWeatherAsyncTask.sunrise;
		 		sunset = GetWeatherAsyncTask.sunset;
		 		icon = GetWeatherAsyncTask.icon;
		 	}
		 	
    		// commit writes synchronously before returning, and these keys must match the
    		// getString calls in onCreateView.
    		mSharedPreferences.edit().putString("flag", flag).putString("city", city).putString("lastupdate", lastupdate).putString("temperature", temperature).putString("wind", wind).putString("windDirection", windDirection).putString("cloudiness", cloudiness).putString("pressure", pressure).putString("humidity", humidity).putString("sunrise", sunrise).putString("sunset", sunset).putString("icon", icon).commit();
	}
	
	@Override
	public void onRefresh() {
		// The refresh is handed to MainActivity; this fragment does not start a task itself here.
		MainActivity.getFromFragments();
	}
	
	public static void getWeather() {
		// A new task is created on each call because an AsyncTask instance can be executed only
		// once.
		getWeatherAT = new GetWeatherAsyncTask();
		
		// The parameters are passed in the order city preference, unit system "metric", language
		// preference.
		getWeatherAT.execute(new String[] { MainActivity.cityPref, "metric", MainActivity.langPref });
	}
	
	public static void animateCompass(int winddirection) {
		//compass animation
			RotateAnimation ra = new RotateAnimation(0, winddirection, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			// 10 ms per degree, so 270 degrees takes 2.7 s.
			ra.setDuration(winddirection * 10);
			// Keeps the image at the final angle after the animation ends instead of snapping back
			// to 0.
			ra.setFillAfter(true);
		 //animate compass image
			compassImageView.clearAnimation();
			compassImageView.startAnimation(ra);
	}
}
