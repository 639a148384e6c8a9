/*
 * Lets the user keep an ordered list of favourite city names, stored in the default
 * SharedPreferences as a count under "citiesPref_size" plus one string per index under
 * "citiesPref_0", "citiesPref_1" and so on. onCreate reloads the list and builds one row per city.
 * A typed city, entered with the Enter key or the button, is checked, converted, appended, saved
 * and shown as a new last row. Each row's delete button removes the list entry at that row's
 * position in the container, so list order and row order must stay the same.
 */
package com.cymelio.weather.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymelio.weather.R;
import com.cymelio.weather.util.Converters;

import java.util.ArrayList;

public class CustomPrefsActivity extends ActionBarActivity {
    LinearLayout favoriteCitiesLinearLayout;
    TableLayout favoriteCityTableLayout;
    private EditText addCityEditText;
    private SharedPreferences mSharedPreferences;
    private ArrayList<String> citiesArrayList;
    private ViewGroup mContainerView;

    public CustomPrefsActivity() {
    }

    /**
     * Sets only the preferences and the list, with no views, so an instance made this way can only
     * load and save; loading clears and refills the caller's own list object.
     */
    public CustomPrefsActivity(SharedPreferences mSharedPreferences, ArrayList<String> citiesArrayList) {
        this.mSharedPreferences = mSharedPreferences;
        this.citiesArrayList = citiesArrayList;
    }

    public ArrayList<String> getCitiesArrayList() {
        return citiesArrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_cities);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LayoutInflater inflater = getLayoutInflater();

        favoriteCitiesLinearLayout = (LinearLayout) findViewById(R.id.favoriteCitiesLinearLayout);
        favoriteCityTableLayout = (TableLayout) inflater.inflate(R.layout.day_forecast, null, false);
        addCityEditText = (EditText) findViewById(R.id.addCityEditText);
        mContainerView=(ViewGroup) findViewById(R.id.containerLinearLayout);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        citiesArrayList = new ArrayList<>();
        if (loadArrayFromSharedPreferences())
            loadCityView();

        addCityEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN adds a city, so one press of Enter adds it once; returning true
                // consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    addCity();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void onClickAddCityButton(View view) {
        addCity();
    }

    public void addCity() {
        String city = addCityEditText.getText().toString();
        // matches() tests the whole string, and \w also covers digits, so input is refused if it
        // is empty, only whitespace, only symbols, only digits, or word characters that start or
        // end with a digit: "Rome1" and "1Rome" are refused, while "New York" passes because the
        // space breaks every pattern.
        if ((!city.equals("")) &&
                !city.matches("\\s+") &&
                !city.matches("\\W+") &&
                !city.matches("\\d+") &&
                !city.matches("\\w+\\d+") &&
                !city.matches("\\d+\\w+")) {
            // The city is added to the list before addCityView runs, which returns false on an
            // empty list.
            city = Converters.newCityConverter(city);
            citiesArrayList.add(city);
            saveArrayToSharedPreferences();
            addCityView(city);
            addCityEditText.setText("");
        } else {
            Toast.makeText(getBaseContext(),
                    getBaseContext().getResources().getString(R.string.enter_new_city),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the count and indexes 0 to size-1 in one commit and returns its success flag. Keys
     * above the new count stay stored but are never read: with 3 cities saved and one removed, the
     * count becomes 2 and citiesPref_2 is ignored.
     */
    public boolean saveArrayToSharedPreferences() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putInt("citiesPref_size", citiesArrayList.size());
        for (int i = 0; i < citiesArrayList.size(); i++) {
            editor.remove("citiesPref_" + i);
            editor.putString("citiesPref_" + i, citiesArrayList.get(i));
        }

        return editor.commit();
    }

    /**
     * Clears the list first, so repeated calls do not duplicate entries; returns false when no
     * count is stored or the count is 0, and a missing index key below the count adds a null.
     */
    public Boolean loadArrayFromSharedPreferences() {
        citiesArrayList.clear();
        int sizeArray = mSharedPreferences.getInt("citiesPref_size", 0);

        if (sizeArray > 0) {

            for (int i = 0; i < sizeArray; i++) {
                citiesArrayList.add(mSharedPreferences.getString("citiesPref_" + i, null));
            }
            return true;
        } else
            return false;
    }

    /**
     * Row i goes to container index i, so row positions equal list indexes, which removeCity
     * relies on; each delete listener captures its own row.
     */
    public Boolean loadCityView() {
        if (citiesArrayList.isEmpty())
            return false;
        for (int i = 0; i < citiesArrayList.size(); i++){
            final ViewGroup newView = (ViewGroup) LayoutInflater.from(this).inflate(
                    R.layout.item_favorite_city, mContainerView, false);
            ((TextView)newView.findViewById(android.R.id.text1)).
                    setText(citiesArrayList.get(i));
            mContainerView.addView(newView, i);
            newView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeCity(newView);
                }
            });
        }
        return true;
    }

    /**
     * The row's container index selects the list entry, so the name is read for the toast before
     * the entry and the row are removed; the shorter list is then saved.
     */
    public Boolean removeCity(View view) {
        if (citiesArrayList.isEmpty())
            return false;
        Toast.makeText(getBaseContext(),
                citiesArrayList.get( mContainerView.indexOfChild(view)) + " " +getBaseContext().getResources().getString(R.string.city_removed),
                Toast.LENGTH_SHORT).show();
        citiesArrayList.remove(mContainerView.indexOfChild(view));
        mContainerView.removeView(view);
        saveArrayToSharedPreferences();
        return true;
    }

    /**
     * Appends the row last, matching the city just appended to the list.
     */
    public Boolean addCityView(String city){
        if (citiesArrayList.isEmpty())
            return false;
        final ViewGroup newView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.item_favorite_city, mContainerView, false);
        ((TextView)newView.findViewById(android.R.id.text1)).
                setText(city);
        newView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCity(newView);
            }
        });
        mContainerView.addView(newView, mContainerView.getChildCount());
        Toast.makeText(getBaseContext(),
                city + " " + getBaseContext().getResources().getString(R.string.city_added),
                Toast.LENGTH_SHORT).show();
        return true;
    }
}
