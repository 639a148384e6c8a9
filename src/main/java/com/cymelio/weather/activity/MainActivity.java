/*
 * Runs the main screen: a ViewPager over the current-weather, forecast and map fragments, under a
 * custom action bar whose dropdown picks among saved favourite cities. Settings and the chosen
 * city live in public static fields, so they can be read without an instance. onCreate sets the
 * language, requests an interstitial ad, builds the action bar and reuses or creates the three
 * fragments. onResume then calls getPrefs, which reloads the cities and settings, and
 * favoriteCitiesIsShow, which updates the dropdown. Picking a city or tapping refresh ends in
 * getFromFragments.
 */
package com.cymelio.weather.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ListPopupWindow;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymelio.weather.R;
import com.cymelio.weather.fragment.CurrentWeatherFragment;
import com.cymelio.weather.fragment.EmptyFragment;
import com.cymelio.weather.fragment.ForecastFragment;
import com.cymelio.weather.fragment.WeatherMapFragment;
import com.cymelio.weather.util.Converters;
import com.cymelio.weather.util.asynctask.GetForecastAsyncTask;
import com.cymelio.weather.util.asynctask.GetWeatherAsyncTask;
import com.cymelio.weather.view.adapter.MyFragmentPagerAdapter;
import com.cymelio.weather.view.widget.EnterCityAlertDialogBuilder;

import io.appstat.sdk.InterstitialAd;
import io.appstat.sdk.listener.InterstitialAdListener;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {
    public static final String unitsPref = "metric";
    /**
     * Set by getPrefs and setLang on each resume, with days_count and weatherMapIsShow also read
     * in onCreate; cityPref holds the converted request form of the chosen city and currentCity
     * its display name.
     */
    public static int days_count;
    public static boolean autoRefresh;
    public static boolean weatherMapIsShow;
    public static String unitOfTemperature;
    public static String iconsPref;
    public static String cityPref;
    public static String currentCity;
    public static String langPref;
    /**
     * Key used both in the instance Bundle and in SharedPreferences, so the chosen position
     * survives recreation and restarts.
     */
    private final String CURRENT_ITEM_POSITION_TAG = "currentItemPosition";
    private final String TAG_WEATHER_FRAGMENT = "mCurrentWeatherFragment";
    private final String TAG_FORECAST_FRAGMENT = "mForecastFragment";
    private final String TAG_MAP_FRAGMENT = "mWeatherMapFragment";
    ArrayList<String> citiesArrayList;
    private ViewPager mainViewPager;
    private FragmentManager mFragmentManager;
    private EmptyFragment mEmptyFragment;
    private CurrentWeatherFragment mCurrentWeatherFragment;
    private ForecastFragment mForecastFragment;
    private WeatherMapFragment mWeatherMapFragment;
    private LinearLayout favoriteCitiesDropdownSpinner;
    private TextView currentCityTextView;
    private ListPopupWindow listPopup;
    private SharedPreferences mSharedPreferences;
    private int currentItemPosition;
    private ActionBar mActionBar;
    private AlertDialog mCityAlertDialog;
    private CustomPrefsActivity customPrefsActivity;
    private String locale;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With readAgain false, the XML defaults are written only if they have not been set
        // before, so later reads find values the user never changed.
        PreferenceManager.setDefaultValues(this, R.xml.preference_screen, false);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Runs before setContentView, so the layout is inflated with resources for the chosen
        // language.
        setLang();


        setContentView(R.layout.activity_main);
        // A new interstitial is requested on every onCreate, including recreation; only the loaded
        // callback acts.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialLoading() {

            }

            /**
             * Shows the ad as soon as it is loaded.
             */
            @Override
            public void onInterstitialLoaded(InterstitialAd interstitialAd) {
                interstitialAd.show();
            }

            @Override
            public void onInterstitialShowed() {

            }

            @Override
            public void onInterstitialError(io.appstat.sdk.model.Error error) {

            }

            @Override
            public void onInterstitialClosed() {

            }

            @Override
            public void onInterstitialClicked() {

            }
        });
        interstitialAd.load();





        createCustomActionBar();




        mFragmentManager = getSupportFragmentManager();
        mEmptyFragment = new EmptyFragment();

        // onRestoreInstanceState runs after onCreate and may overwrite this value with the one
        // from the Bundle.
        currentItemPosition = mSharedPreferences.getInt(CURRENT_ITEM_POSITION_TAG, 0);

        citiesArrayList = new ArrayList<>();
        // Reset here; getPrefs sets it from the saved list in onResume.
        cityPref = "";
        // A stored value that is not a whole number makes parseInt throw NumberFormatException.
        days_count =
                Integer.parseInt(mSharedPreferences.getString("countOfDaysListPreference", "16"));
        weatherMapIsShow =
                mSharedPreferences.getBoolean("weatherMapIsShowCheckBoxPreference", false);

        // These static holders get the application context, which does not refer to this activity
        // once it is destroyed.
        GetWeatherAsyncTask.setContext(getApplicationContext());
        GetForecastAsyncTask.setContext(getApplicationContext());
        MyFragmentPagerAdapter.setContext(getApplicationContext());

        // Fragments the manager still holds after a recreation are found by tag, removed and
        // reused; missing ones are created with init(0), init(1) and init(2).
        mCurrentWeatherFragment = (CurrentWeatherFragment)
                mFragmentManager.findFragmentByTag(TAG_WEATHER_FRAGMENT);
        mForecastFragment = (ForecastFragment) mFragmentManager
                .findFragmentByTag(TAG_FORECAST_FRAGMENT);
        mWeatherMapFragment = (WeatherMapFragment) mFragmentManager
                .findFragmentByTag(TAG_MAP_FRAGMENT);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        if (mCurrentWeatherFragment == null) {
            mCurrentWeatherFragment = CurrentWeatherFragment.init(0);
        } else {
            fragmentTransaction.remove(mCurrentWeatherFragment);
        }
        if (mForecastFragment == null) {
            mForecastFragment = ForecastFragment.init(1);
        } else {
            fragmentTransaction.remove(mForecastFragment);
        }
        if (mWeatherMapFragment == null) {
            mWeatherMapFragment = WeatherMapFragment.init(2);
        } else {
            fragmentTransaction.remove(mWeatherMapFragment);
        }

        // Commits only if a removal was queued; executePendingTransactions finishes the removals
        // now, before the pager adapter receives the same instances.
        if (!fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
            mFragmentManager.executePendingTransactions();
        }

        mainViewPager = (ViewPager) findViewById(R.id.mainViewPager);

        mainViewPager.setAdapter(new MyFragmentPagerAdapter(
                mFragmentManager, mCurrentWeatherFragment, mForecastFragment, mWeatherMapFragment));
        mainViewPager.setCurrentItem(0);

        if (weatherMapIsShow) {
            mainViewPager.setOffscreenPageLimit(3);
        } else {
            mainViewPager.setOffscreenPageLimit(2);
            mCurrentWeatherFragment = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_ITEM_POSITION_TAG, currentItemPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentItemPosition = savedInstanceState.getInt(CURRENT_ITEM_POSITION_TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in the settings or favourites screens apply on
        // return; favoriteCitiesIsShow needs the list that getPrefs has just filled.
        getPrefs();
        favoriteCitiesIsShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the overlay that getPrefs adds when no city is saved, so each resume starts
        // without it; the city dialog is dismissed here as well.
        mFragmentManager.beginTransaction().remove(mEmptyFragment).commit();
        if (mCityAlertDialog != null)
            mCityAlertDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.popup_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(getBaseContext(), PrefsActivity.class));
                return true;

            case R.id.action_refresh:
                // Refresh is ignored while the forecast task is RUNNING, so extra taps during a
                // load start no second request.
                if (ForecastFragment.getForecastAT == null ||
                        ForecastFragment.getForecastAT.getStatus()
                                .equals(AsyncTask.Status.FINISHED) ||
                        ForecastFragment.getForecastAT.getStatus()
                                .equals(AsyncTask.Status.PENDING)) {
                    getFromFragments();
                }
                return true;
            case R.id.action_exit:
                finish();
                return true;
            default:
                // Returning false leaves unknown items to other handlers.
                return false;
        }
    }

    /**
     * The custom view fills the action bar; clicks on its city dropdown reach this activity's
     * onClick.
     */
    public void createCustomActionBar() {
        mActionBar = getSupportActionBar();
        View customActionBar = getLayoutInflater().inflate(R.layout.actionbar, null);
        favoriteCitiesDropdownSpinner =
                (LinearLayout) customActionBar.findViewById(R.id.favoriteCitiesDropdownSpinner);
        currentCityTextView = (TextView) customActionBar.findViewById(R.id.currentCityTextView);
        favoriteCitiesDropdownSpinner.setOnClickListener(this);
        mActionBar.setCustomView(customActionBar);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Shows the dropdown only with two or more cities and titles it with the city at
     * currentItemPosition, which getPrefs has already clamped below the list size. With zero or
     * one city it hides the dropdown (INVISIBLE keeps its space) and saves position 0.
     */
    public boolean favoriteCitiesIsShow() {
        if (citiesArrayList.size() > 1) {
            favoriteCitiesDropdownSpinner.setVisibility(View.VISIBLE);
            currentCity = citiesArrayList.get(currentItemPosition);
            currentCityTextView.setText(currentCity);
            return true;
        } else {
            favoriteCitiesDropdownSpinner.setVisibility(View.INVISIBLE);
            currentItemPosition = 0;
            mSharedPreferences.edit().putInt(CURRENT_ITEM_POSITION_TAG, currentItemPosition)
                    .commit();
            return false;
        }
    }

    /**
     * The popup is built once, over the same list object that getPrefs refills; with fewer than
     * two cities this only resets the saved position to 0.
     */
    public void onDropdownSpinnerMenuClick(View view) {
        if (favoriteCitiesIsShow()) {
            if (listPopup == null) {
                listPopup = new ListPopupWindow(this);
                listPopup.setAdapter(new ArrayAdapter<>(this, R.layout.item_list_navigation, citiesArrayList));
                listPopup.setAnchorView(view);
                // The width is 1.3 times the anchor, rounded: a 200 px anchor gives 260 px.
                listPopup.setWidth(Math.round(view.getWidth() * 1.3f));
                listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        listPopup.dismiss();
                        currentItemPosition = position;
                        // currentCity keeps the name as shown, while cityPref gets the converted
                        // request form; the position is saved so the next getPrefs picks the same
                        // city.
                        cityPref = citiesArrayList.get(currentItemPosition);
                        currentCity = cityPref;
                        cityPref = Converters.cityRequestConverter(cityPref);
                        mSharedPreferences.edit()
                                .putInt(CURRENT_ITEM_POSITION_TAG, currentItemPosition).commit();
                        currentCityTextView.setText(currentCity);
                        getFromFragments();
                    }
                });
            }
            listPopup.show();
        } else {
            currentItemPosition = 0;
            mSharedPreferences.edit().putInt(CURRENT_ITEM_POSITION_TAG, currentItemPosition)
                    .commit();
        }
    }

    /**
     * Static, so it works without an instance, but both fragments' static mSwipeRefreshLayout
     * fields must already be set; it turns on both spinners, then starts both requests.
     */
    public static boolean getFromFragments() {
        CurrentWeatherFragment.mSwipeRefreshLayout.getSwipeRefreshLayout().setRefreshing(true);
        ForecastFragment.mSwipeRefreshLayout.getSwipeRefreshLayout().setRefreshing(true);
        CurrentWeatherFragment.getWeather();
        ForecastFragment.getForecast();
        return true;
    }

    /**
     * Reloads the saved cities into this activity's own list through a CustomPrefsActivity helper
     * and picks the city at currentItemPosition, then rereads days, auto-refresh, units, icons and
     * language.
     */
    public void getPrefs() {
        customPrefsActivity = new CustomPrefsActivity(mSharedPreferences, citiesArrayList);
        if (customPrefsActivity.loadArrayFromSharedPreferences()) {
            // A position left over from a longer list falls back to the first city: position 3
            // with two saved cities becomes 0.
            if (currentItemPosition < citiesArrayList.size()) {
                cityPref = citiesArrayList.get(currentItemPosition);
            } else {
                currentItemPosition = 0;
                cityPref = citiesArrayList.get(0);
            }
        } else {
            // With no saved city, the city dialog is created and the empty fragment is laid over
            // the whole content area; cityPref keeps its previous value.
            mCityAlertDialog = new EnterCityAlertDialogBuilder(this, mFragmentManager,
                    mEmptyFragment, citiesArrayList, customPrefsActivity).getCityDialog();
            mFragmentManager.beginTransaction().add(android.R.id.content, mEmptyFragment).commit();
        }
        // Taken before conversion, so the title shows the name as stored.
        currentCity = cityPref;
        cityPref = Converters.cityRequestConverter(cityPref);
        days_count =
                Integer.parseInt(mSharedPreferences.getString("countOfDaysListPreference", "16"));
        autoRefresh = mSharedPreferences.getBoolean("autoRefreshCheckBoxPreference", false);
        unitOfTemperature =
                mSharedPreferences.getString("unitsListPreference", "celsius");
        iconsPref = mSharedPreferences.getString("iconsListPreference", "ic_");
        setLang();
    }

    /**
     * Turns the stored language choice into a resource locale (locale) and a second code
     * (langPref). For example, "default" on an en_US device gives locale "en_US" and langPref
     * "en"; "sp" gives "es" and "sp"; "zh_tw" gives "cn" and "zh_tw"; "ru_ru" gives "ru" and "ru".
     */
    public void setLang() {
        locale = mSharedPreferences.getString("langListPreference", "default");
        langPref = null;
        if (locale.equals("default")) {
            locale = Locale.getDefault().toString();
            langPref = locale;
            if (locale.contains("_")) {
                langPref = locale.split("_")[0];
            }
        } else if (locale.equals("sp")) {
            langPref = locale;
            locale = "es";
        } else if (locale.equals("zh_tw")) {
            langPref = locale;
            locale = "cn";
        }
        // This also runs after the default branch, so a device locale of plain "es" ends with
        // langPref "sp", while "es_ES" keeps langPref "es".
        if (locale.equals("es")) {
            langPref = "sp";
        } else if (locale.equals("cn")) {
            langPref = "zh_tw";
        }
        if (locale.equalsIgnoreCase("ru_ru")) {
            locale = "ru";
        }
        // Any other stored code, such as "de", is used unchanged for both values.
        if (langPref == null) {
            langPref = locale;
        }

        // Sets both the JVM default and the resource configuration to the language alone (a device
        // locale "de_DE" gives "de"), so formatting and string lookup use the same locale.
        Locale appLocale = new Locale(locale.split("_")[0]);
        Locale.setDefault(appLocale);
        Configuration config = new Configuration();
        config.locale = appLocale;
        getBaseContext().getResources().updateConfiguration(
                config, getBaseContext().getResources().getDisplayMetrics());
    }

    public void openMapOnClick(View view) {
        // With the map page shown, the map fragment already belongs to the pager and cannot be
        // moved to another container, so the button turns to that page instead.
        if (weatherMapIsShow) {
            mainViewPager.setCurrentItem(2);
            return;
        }
        // Otherwise the map fragment replaces the whole content area with animations and goes on
        // the back stack, so Back returns to the pager.
        mFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide, R.anim.alpha)
                .replace(android.R.id.content, mWeatherMapFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onClick(View view) {
        // Only the dropdown id is handled; clicks from other views are ignored.
        switch (view.getId()) {
            case R.id.favoriteCitiesDropdownSpinner:
                onDropdownSpinnerMenuClick(view);
                break;
        }
    }
}
