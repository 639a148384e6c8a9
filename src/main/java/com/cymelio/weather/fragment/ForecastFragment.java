/*
 * Shows a multi-day weather forecast as a scrolling list of per-day tables, and tapping a day
 * slides a row of morning, day, evening and night temperatures open or shut. The forecast strings
 * live in static parallel arrays: onCreateView fills them from the saved Bundle, or on a fresh
 * start from default SharedPreferences, and onResume copies them into the day views. If a
 * GetForecastAsyncTask has been started and its static exception field equals "NULL",
 * onSaveInstanceState and onDestroy first copy that task's static results into the arrays, then
 * write them to the Bundle or to preferences under the same keys. Views and arrays are static, so
 * getForecast and outside code reach the current layout without a fragment reference.
 */
package com.cymelio.weather.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cymelio.weather.R;
import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.util.asynctask.GetForecastAsyncTask;
import com.cymelio.weather.view.widget.MySwipeRefreshLayoutBuilder;

public class ForecastFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Capacity of every per-day array and the number of day views inflated; days_count, the number
     * actually shown, is the loop bound everywhere, so it must stay at or below 16 or the loops
     * index past the arrays.
     */
    private static final int DAYS_COUNT = 16;

    /**
     * Public static view references are reassigned on each onCreateView, so they point at the
     * layout of the most recently created instance and are reachable by other classes without a
     * fragment reference.
     */
    public static RelativeLayout forecastRelativeLayout;
    public static ProgressBar loadForecasProgressBar;
    public static TextView cityTextView;
    public static ImageView flagImageView;
    public static TableRow headerTableRow;

    public static LinearLayout forecastLinearLayout;
    public static ScrollView forecastScrollView;

    /**
     * Most recent task started by getForecast; onSaveInstanceState and onDestroy take its results
     * only when this is non-null and the task's exception field equals "NULL".
     */
    public static GetForecastAsyncTask getForecastAT;
    /**
     * Built at the end of onCreateView with this fragment as the refresh listener, so a swipe
     * gesture ends up in onRefresh.
     */
    public static MySwipeRefreshLayoutBuilder mSwipeRefreshLayout;

    /**
     * Drawable resource name shown as the flag; onResume turns it into an android.resource URI
     * rather than looking up a resource id.
     */
    private static String flag;
    public static String city;
    /**
     * Parallel arrays where index i of each holds one field of day i; they are filled from the
     * Bundle, from preferences or from the async task, and only read for display in onResume.
     */
    private static String[] day, temperature, temperature_morn,
            temperature_day, temperature_eve, temperature_night, wind, cloudiness, pressure, humidity, icon;
    /**
     * Count of days shown and saved; taken from MainActivity.days_count in onCreate, and reset
     * from the task or MainActivity before each save.
     */
    public static int days_count;

    /**
     * dayTableLayout[i] is the inflated day_forecast root added to the list, while
     * oneDayForecastView[i] is the tappable table nested inside it.
     */
    public static TableLayout[] dayTableLayout;
    public static TableLayout[] oneDayForecastView;

    public static TextView[] dayTextView;
    public static TextView[] temperatureTextView;
    public static TextView[] temperatureMornTextView;
    public static TextView[] temperatureDayTextView;
    public static TextView[] temperatureEveTextView;
    public static TextView[] temperatureNightTextView;
    public static TextView[] windTextView;
    public static TextView[] cloudinessTextView;
    public static TextView[] pressureTextView;
    public static TextView[] humidityTextView;
    public static ImageView[] weatherImageView;
    /**
     * Per-day container of the four part-of-day temperature views, starting collapsed; unlike the
     * other arrays it is an instance field, read by the click listeners and animators of this
     * fragment.
     */
    public LinearLayout[] extendedTemperatureLinearLayout;

    /**
     * Creates the fragment with its position stored in the arguments Bundle under "position".
     */
    public static ForecastFragment init(int val) {
        ForecastFragment forecastFragment = new ForecastFragment();

        Bundle args = new Bundle();
        args.putInt("position", val);
        forecastFragment.setArguments(args);

        return forecastFragment;
    }

    public SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default preferences are the store onDestroy writes and onCreateView reads on a fresh
        // start, so both sides share one file and key set.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());

        // Must be set here, before onCreateView, because both restore loops there are bounded by
        // it.
        days_count = MainActivity.days_count;

        // Arrays are sized to DAYS_COUNT rather than days_count, so a later, larger count up to 16
        // fits without reallocating.
        day = new String[DAYS_COUNT];
        temperature = new String[DAYS_COUNT];
        temperature_morn = new String[DAYS_COUNT];
        temperature_day = new String[DAYS_COUNT];
        temperature_eve = new String[DAYS_COUNT];
        temperature_night = new String[DAYS_COUNT];
        wind = new String[DAYS_COUNT];
        cloudiness = new String[DAYS_COUNT];
        pressure = new String[DAYS_COUNT];
        humidity = new String[DAYS_COUNT];
        icon = new String[DAYS_COUNT];

        dayTableLayout = new TableLayout[DAYS_COUNT];
        oneDayForecastView = new TableLayout[DAYS_COUNT];

        dayTextView = new TextView[DAYS_COUNT];
        temperatureTextView = new TextView[DAYS_COUNT];
        temperatureMornTextView = new TextView[DAYS_COUNT];
        temperatureDayTextView = new TextView[DAYS_COUNT];
        temperatureEveTextView = new TextView[DAYS_COUNT];
        temperatureNightTextView = new TextView[DAYS_COUNT];
        windTextView = new TextView[DAYS_COUNT];
        cloudinessTextView = new TextView[DAYS_COUNT];
        pressureTextView = new TextView[DAYS_COUNT];
        humidityTextView = new TextView[DAYS_COUNT];
        weatherImageView = new ImageView[DAYS_COUNT];

        extendedTemperatureLinearLayout = new LinearLayout[DAYS_COUNT];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // A non-null Bundle means the fragment is being recreated; its keys are the ones written
        // by onSaveInstanceState, so the key strings on both sides must match exactly.
        if (savedInstanceState != null) {
            flag = savedInstanceState.getString("flagForecastFragment");
            city = savedInstanceState.getString("cityForecastFragment");
            for (int i = 0; i < days_count; i++) {
                day[i] = savedInstanceState.getString("dayForecastFragment_" + i);
                temperature[i] = savedInstanceState.getString("temperatureForecastFragment_" + i);
                temperature_morn[i] = savedInstanceState.getString("temperatureMornForecastFragment_" + i);
                temperature_day[i] = savedInstanceState.getString("temperatureDayForecastFragment_" + i);
                temperature_eve[i] = savedInstanceState.getString("temperatureEveForecastFragment_" + i);
                temperature_night[i] = savedInstanceState.getString("temperatureNightForecastFragment_" + i);
                wind[i] = savedInstanceState.getString("windForecastFragment_" + i);
                cloudiness[i] = savedInstanceState.getString("cloudinessForecastFragment_" + i);
                pressure[i] = savedInstanceState.getString("pressureForecastFragment_" + i);
                humidity[i] = savedInstanceState.getString("humidityForecastFragment_" + i);
                icon[i] = savedInstanceState.getString("iconForecastFragment_" + i);
            }
        } else {
            // Fresh start: read the values persisted by onDestroy, falling back to the given
            // default for keys never written.
            flag = mSharedPreferences.getString("flagForecastFragment", "");
            city = mSharedPreferences.getString("cityForecastFragment", "");
            for (int i = 0; i < days_count; i++) {
                day[i] = mSharedPreferences.getString("dayForecastFragment_" + i, "");
                temperature[i] = mSharedPreferences.getString("temperatureForecastFragment_" + i, "");
                temperature_morn[i] = mSharedPreferences.getString("temperatureMornForecastFragment_" + i, "");
                temperature_day[i] = mSharedPreferences.getString("temperatureDayForecastFragment_" + i, "");
                temperature_eve[i] = mSharedPreferences.getString("temperatureEveForecastFragment_" + i, "");
                temperature_night[i] = mSharedPreferences.getString("temperatureNightForecastFragment_" + i, "");
                wind[i] = mSharedPreferences.getString("windForecastFragment_" + i, "");
                cloudiness[i] = mSharedPreferences.getString("cloudinessForecastFragment_" + i, "");
                pressure[i] = mSharedPreferences.getString("pressureForecastFragment_" + i, "");
                humidity[i] = mSharedPreferences.getString("humidityForecastFragment_" + i, "");
                icon[i] = mSharedPreferences.getString("iconForecastFragment_" + i, "");
            }
        }

        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_forecast, null, false);

        forecastRelativeLayout = (RelativeLayout) view.findViewById(R.id.forecastRelativeLayout);

        loadForecasProgressBar = (ProgressBar) view.findViewById(R.id.loadForecasProgressBar);

        cityTextView = (TextView) view.findViewById(R.id.cityTextView);
        flagImageView = (ImageView) view.findViewById(R.id.flagImageView);
        headerTableRow = (TableRow) view.findViewById(R.id.headerTableRow);

        forecastLinearLayout = (LinearLayout) view.findViewById(R.id.forecastLinearLayout);
        forecastScrollView = (ScrollView) view.findViewById(R.id.forecastScrollView);

        LayoutInflater layoutInflater = getLayoutInflater(savedInstanceState);

        // All 16 day views are inflated and wired, but only the first days_count are added to the
        // list in the next loop; the rest stay detached.
        for (int i = 0; i < DAYS_COUNT; i++) {
            dayTableLayout[i] = (TableLayout) layoutInflater.inflate(R.layout.day_forecast, null, false);

            dayTextView[i] = (TextView) dayTableLayout[i].findViewById(R.id.dayTextView);
            temperatureTextView[i] = (TextView) dayTableLayout[i].findViewById(R.id.temperatureTextView);
            windTextView[i] = (TextView) dayTableLayout[i].findViewById(R.id.windTextView);
            cloudinessTextView[i] = (TextView) dayTableLayout[i].findViewById(R.id.cloudinessTextView);
            weatherImageView[i] = (ImageView) dayTableLayout[i].findViewById(R.id.weatherImageView);
            pressureTextView[i] = (TextView) dayTableLayout[i].findViewById(R.id.pressureTextView);
            humidityTextView[i] = (TextView) dayTableLayout[i].findViewById(R.id.humidityTextView);

            // The four temperature views are found through oneDayTableLayout and then
            // extendedTemperatureLinearLayout, so day_forecast must nest them under those ids or
            // the lookups return null.
            oneDayForecastView[i] = (TableLayout) dayTableLayout[i].findViewById(R.id.oneDayTableLayout);
            extendedTemperatureLinearLayout[i] = (LinearLayout) oneDayForecastView[i]
                    .findViewById(R.id.extendedTemperatureLinearLayout);
            temperatureMornTextView[i] = (TextView) extendedTemperatureLinearLayout[i]
                    .findViewById(R.id.temperatureMornTextView);
            temperatureDayTextView[i] = (TextView) extendedTemperatureLinearLayout[i]
                    .findViewById(R.id.temperatureDayTextView);
            temperatureEveTextView[i] = (TextView) extendedTemperatureLinearLayout[i]
                    .findViewById(R.id.temperatureEveTextView);
            temperatureNightTextView[i] = (TextView) extendedTemperatureLinearLayout[i]
                    .findViewById(R.id.temperatureNightTextView);
        }

        // Adds the first days_count day tables to the list in order, so day 0 is at the top.
        for (int i = 0; i < days_count; i++) {
            forecastLinearLayout.addView(dayTableLayout[i]);

            // Final copy of i captured by the listener, so each day's click toggles its own row.
            final int index = i;

            oneDayForecastView[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // GONE is the collapsed state; Honeycomb and later animate the row's height,
                    // while earlier versions play the alpha view animation and switch visibility
                    // at once.
                    if (extendedTemperatureLinearLayout[index].getVisibility() == View.GONE) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            expand(index);
                        } else {
                            Animation a = AnimationUtils.loadAnimation(getActivity()
                                    .getBaseContext(), R.anim.alpha);
                            extendedTemperatureLinearLayout[index].startAnimation(a);
                            extendedTemperatureLinearLayout[index].setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            collapse(index);
                        } else {
                            Animation a = AnimationUtils.loadAnimation(getActivity()
                                    .getBaseContext(), R.anim.alpha);
                            extendedTemperatureLinearLayout[index].startAnimation(a);
                            extendedTemperatureLinearLayout[index].setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        // Only on fresh creation with autoRefresh set: hide the content and show the spinner while
        // the task loads; recreation keeps the restored data without a network call.
        if (savedInstanceState == null) {
            if (MainActivity.autoRefresh) {
                loadForecasProgressBar.setVisibility(View.VISIBLE);
                forecastRelativeLayout.setVisibility(View.INVISIBLE);
                getForecast();
            }
        }

        // Created after the view is inflated because it is built from that view, with this
        // fragment as its listener.
        mSwipeRefreshLayout = new MySwipeRefreshLayoutBuilder(view, this);
        return view;
    }

    /**
     * Makes the row visible, measures it with UNSPECIFIED specs to get its natural height, then
     * animates the layout height from 0 up to that value; for example, a measured height of 120 px
     * gives frames of 0, then intermediate values, ending at 120. The height stays fixed at the
     * measured value after the animation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void expand(int index) {
        extendedTemperatureLinearLayout[index].setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        extendedTemperatureLinearLayout[index].measure(widthSpec, heightSpec);
        ValueAnimator mAnimator = slideAnimator(0, extendedTemperatureLinearLayout[index]
                .getMeasuredHeight(), index);

        mAnimator.start();
    }

    /**
     * Animates from the row's current on-screen height down to 0, then sets GONE when the
     * animation ends. Setting GONE is what makes the next tap take the expand branch; without it
     * the row would be 0 px tall but still VISIBLE, so every later tap would collapse again.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void collapse(final int index) {
        int finalHeight = extendedTemperatureLinearLayout[index].getHeight();

        ValueAnimator mAnimator = slideAnimator(finalHeight, 0, index);

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                extendedTemperatureLinearLayout[index].setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private ValueAnimator slideAnimator(int start, int end, final int index) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = extendedTemperatureLinearLayout[index]
                        .getLayoutParams();
                layoutParams.height = value;
                extendedTemperatureLinearLayout[index].setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Takes fresh results from the task when it reported success, otherwise keeps the current
     * arrays and only resets days_count from MainActivity, then writes every field to the Bundle
     * for onCreateView to restore.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // "NULL" in the task's exception field is treated as success; a missing task or a null
        // field leaves the arrays as they are.
        if (getForecastAT != null && GetForecastAsyncTask.exception != null
                && GetForecastAsyncTask.exception.equals("NULL")) {
            days_count = GetForecastAsyncTask.days_count;
            flag = GetForecastAsyncTask.flag;
            city = GetForecastAsyncTask.city;
            for (int i = 0; i < days_count; i++) {
                day[i] = GetForecastAsyncTask.day[i];
                temperature[i] = GetForecastAsyncTask.temperature[i];
                temperature_morn[i] = GetForecastAsyncTask.temperature_morn[i];
                temperature_day[i] = GetForecastAsyncTask.temperature_day[i];
                temperature_eve[i] = GetForecastAsyncTask.temperature_eve[i];
                temperature_night[i] = GetForecastAsyncTask.temperature_night[i];
                wind[i] = GetForecastAsyncTask.wind[i];
                cloudiness[i] = GetForecastAsyncTask.cloudiness[i];
                pressure[i] = GetForecastAsyncTask.pressure[i];
                humidity[i] = GetForecastAsyncTask.humidity[i];
                icon[i] = GetForecastAsyncTask.icon[i];
            }
        } else {
            days_count = MainActivity.days_count;
        }

        savedInstanceState.putString("flagForecastFragment", flag);
        savedInstanceState.putString("cityForecastFragment", city);
        // Count stored under ForecastFragment_size alongside the per-day keys; onCreateView bounds
        // its restore loop with days_count instead of this value.
        savedInstanceState.putInt("ForecastFragment_size", days_count);
        for (int i = 0; i < days_count; i++) {
            savedInstanceState.putString("dayForecastFragment_" + i, day[i]);
            savedInstanceState.putString("temperatureForecastFragment_" + i, temperature[i]);
            savedInstanceState.putString("temperatureMornForecastFragment_" + i, temperature_morn[i]);
            savedInstanceState.putString("temperatureDayForecastFragment_" + i, temperature_day[i]);
            savedInstanceState.putString("temperatureEveForecastFragment_" + i, temperature_eve[i]);
            savedInstanceState.putString("temperatureNightForecastFragment_" + i, temperature_night[i]);
            savedInstanceState.putString("windForecastFragment_" + i, wind[i]);
            savedInstanceState.putString("cloudinessForecastFragment_" + i, cloudiness[i]);
            savedInstanceState.putString("pressureForecastFragment_" + i, pressure[i]);
            savedInstanceState.putString("humidityForecastFragment_" + i, humidity[i]);
            savedInstanceState.putString("iconForecastFragment_" + i, icon[i]);
        }
    }

    /**
     * Pushes the arrays into the views each time the fragment resumes, so data copied in by save
     * or destroy shows on the next display. Flag and icon values are drawable names resolved
     * through android.resource URIs under the com.cymelio.weather package.
     */
    @Override
    public void onResume() {
        super.onResume();

        Uri uri = Uri.parse("android.resource://com.cymelio.weather/drawable/" + flag);
        flagImageView.setImageURI(uri);
        cityTextView.setText(city);

        for (int i = 0; i < days_count; i++) {
            dayTextView[i].setText(day[i]);
            temperatureTextView[i].setText(temperature[i]);
            temperatureMornTextView[i].setText(temperature_morn[i]);
            temperatureDayTextView[i].setText(temperature_day[i]);
            temperatureEveTextView[i].setText(temperature_eve[i]);
            temperatureNightTextView[i].setText(temperature_night[i]);
            windTextView[i].setText(wind[i]);
            cloudinessTextView[i].setText(cloudiness[i]);
            pressureTextView[i].setText(pressure[i]);
            humidityTextView[i].setText(humidity[i]);

            Uri tempImage = Uri.parse("android.resource://com.cymelio.weather/drawable/" + icon[i]);
            weatherImageView[i].setImageURI(tempImage);
        }
    }

    /**
     * Same copy-from-task step as onSaveInstanceState, then the arrays are persisted to default
     * preferences so the next fresh onCreateView reads them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getForecastAT != null && GetForecastAsyncTask.exception != null
                && GetForecastAsyncTask.exception.equals("NULL")) {
            days_count = GetForecastAsyncTask.days_count;
            flag = GetForecastAsyncTask.flag;
            city = GetForecastAsyncTask.city;
            for (int i = 0; i < days_count; i++) {
                day[i] = GetForecastAsyncTask.day[i];
                temperature[i] = GetForecastAsyncTask.temperature[i];
                temperature_morn[i] = GetForecastAsyncTask.temperature_morn[i];
                temperature_day[i] = GetForecastAsyncTask.temperature_day[i];
                temperature_eve[i] = GetForecastAsyncTask.temperature_eve[i];
                temperature_night[i] = GetForecastAsyncTask.temperature_night[i];
                wind[i] = GetForecastAsyncTask.wind[i];
                cloudiness[i] = GetForecastAsyncTask.cloudiness[i];
                pressure[i] = GetForecastAsyncTask.pressure[i];
                humidity[i] = GetForecastAsyncTask.humidity[i];
                icon[i] = GetForecastAsyncTask.icon[i];
            }
        } else {
            days_count = MainActivity.days_count;
        }

        // The editor batches every remove and put until commit, so preference readers see the
        // whole set of keys change at once.
        SharedPreferences.Editor ed = mSharedPreferences.edit();

        ed.putInt("ForecastFragment_size", days_count);
        ed.putString("flagForecastFragment", flag);
        ed.putString("cityForecastFragment", city);
        for (int i = 0; i < days_count; i++) {
            ed.remove("dayForecastFragment_" + i);
            ed.putString("dayForecastFragment_" + i, day[i]);
            ed.remove("temperatureForecastFragment_" + i);
            ed.putString("temperatureForecastFragment_" + i, temperature[i]);
            ed.remove("temperatureMornForecastFragment_" + i);
            ed.putString("temperatureMornForecastFragment_" + i, temperature_morn[i]);
            ed.remove("temperatureDayForecastFragment_" + i);
            ed.putString("temperatureDayForecastFragment_" + i, temperature_day[i]);
            ed.remove("temperaturEveForecastFragment_" + i);
            ed.putString("temperatureEveForecastFragment_" + i, temperature_eve[i]);
            ed.remove("temperatureNightForecastFragment_" + i);
            ed.putString("temperatureNightForecastFragment_" + i, temperature_night[i]);
            ed.remove("windForecastFragment_" + i);
            ed.putString("windForecastFragment_" + i, wind[i]);
            ed.remove("cloudinessForecastFragment_" + i);
            ed.putString("cloudinessForecastFragment_" + i, cloudiness[i]);
            ed.remove("pressureForecastFragment_" + i);
            ed.putString("pressureForecastFragment_" + i, pressure[i]);
            ed.remove("humidityForecastFragment_" + i);
            ed.putString("humidityForecastFragment_" + i, humidity[i]);
            ed.remove("iconForecastFragment_" + i);
            ed.putString("iconForecastFragment_" + i, icon[i]);
        }

        // commit writes synchronously on this thread before onDestroy returns, so the values are
        // stored before a new instance reads them.
        ed.commit();
    }

    /**
     * A swipe delegates to MainActivity.getFromFragments rather than calling getForecast directly.
     */
    @Override
    public void onRefresh() {
        MainActivity.getFromFragments();
    }

    /**
     * Static so it can run without an instance, but it needs onCreate and onCreateView to have run
     * first, because it reads dayTableLayout and the shared days_count. It clears any view
     * animations on the shown day tables, then replaces getForecastAT with a new task. That way
     * save and destroy check the latest request.
     */
    public static void getForecast() {
        for (int i = 0; i < days_count; i++) {
            dayTableLayout[i].clearAnimation();
        }
        getForecastAT = new GetForecastAsyncTask();
        // Parameters are passed as strings in this order: city, the "metric" units value,
        // language, and MainActivity's day count.
        getForecastAT.execute(MainActivity.cityPref, "metric", MainActivity.langPref,
                String.valueOf(MainActivity.days_count));
    }
}
