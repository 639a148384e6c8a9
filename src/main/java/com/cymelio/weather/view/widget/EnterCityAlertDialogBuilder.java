/*
 * Builds and shows a city-entry dialog as soon as it is constructed. The dialog can't be
 * cancelled, and Cancel finishes the hosting activity. OK with acceptable text converts the city,
 * appends it to the shared list and saves it through the prefs activity. It then sets the static
 * city fields on MainActivity, calls MainActivity.getFromFragments, closes the dialog and removes
 * the empty fragment.
 */
package com.cymelio.weather.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cymelio.weather.R;
import com.cymelio.weather.activity.CustomPrefsActivity;
import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.fragment.EmptyFragment;
import com.cymelio.weather.util.Converters;

import java.util.ArrayList;

/**
 * Builds the dialog that asks the user to enter a city
 */
public class EnterCityAlertDialogBuilder {

    private AlertDialog mAlertDialog;

    public EnterCityAlertDialogBuilder(final Context context, final FragmentManager mFragmentManager, final EmptyFragment mEmptyFragment, final ArrayList<String> citiesArrayList, final CustomPrefsActivity customPrefsActivity) {

        final Resources res = context.getResources();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(res.getString(R.string.dialog_title));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_enter_city, null, false);
        alertDialogBuilder.setView(view);

        // The dialog can't be dismissed by back or outside touch, so the user must leave through
        // one of the two buttons.
        alertDialogBuilder.setCancelable(false);

        // Cancel casts the context to MainActivity, so the context passed in must be a
        // MainActivity or the click throws ClassCastException.
        alertDialogBuilder.setNegativeButton(res.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) context).finish();
            }
        });

        // The positive button gets no listener here, because an AlertDialog button listener always
        // dismisses the dialog. A View listener is attached after show() instead, which keeps the
        // dialog open when input is rejected.
        alertDialogBuilder.setPositiveButton(res.getString(R.string.dialog_ok), null);

        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();

        // getButton only returns the button once the dialog has been shown, so this must come
        // after show().
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText cityEditText = (EditText) view.findViewById(R.id.enterCityEditText);
                String currentCity = cityEditText.getText().toString();

                // The whole text must match a pattern to be rejected; since \w includes digits,
                // "Rome2" and "12" are rejected while "New York" passes.
                if (currentCity.equals("") || currentCity.matches("\\s+") || currentCity.matches("\\W+") ||
                        currentCity.matches("\\d+") || currentCity.matches("\\w+\\d+") || currentCity.matches("\\d+\\w+"))
                {
                    Toast.makeText(context, res.getString(R.string.enter_new_city), Toast.LENGTH_SHORT).show();
                } else {
                    MainActivity.cityPref = Converters.newCityConverter(currentCity);
                    citiesArrayList.add(MainActivity.cityPref);

                    customPrefsActivity.saveArrayToSharedPreferences();

                    // currentCity is taken before cityPref is overwritten, so it keeps the
                    // converted display form while cityPref becomes the request form.
                    MainActivity.currentCity = MainActivity.cityPref;
                    MainActivity.cityPref = Converters.cityRequestConverter(MainActivity.cityPref);

                    // Runs only after both static city fields hold the new value.
                    MainActivity.getFromFragments();

                    mAlertDialog.dismiss();
                    mFragmentManager.beginTransaction().remove(mEmptyFragment).commit();
                }
            }
        });
    }

    /**
     * Returns the dialog already shown by the constructor.
     */
    public AlertDialog getCityDialog() {
        return mAlertDialog;
    }
}
