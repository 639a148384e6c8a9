/*
 * Preference entry whose dialog is inflated from the about layout and shows two strings: a version
 * line built from the package manager's version name, and a developer string resource. When the
 * dialog closes, the preference stores whether it was confirmed.
 */
package com.cymelio.weather.view.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cymelio.weather.R;

/**
 * Creates 'About' dialog
 */
public class AboutDialogPreference extends DialogPreference {

    private TextView versionTextView;
    private TextView developerTextView;

    public AboutDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null negative button text makes the dialog show no negative button, so only the
        // positive one remains.
        setNegativeButtonText(null);

        setDialogLayoutResource(R.layout.dialog_about);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        versionTextView = (TextView) view.findViewById(R.id.aboutVersionTextView);
        developerTextView = (TextView) view.findViewById(R.id.aboutDeveloperNameTextView);

        String version;

        try {
            version = getContext().getResources().getString(R.string.version) + " "
                    + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the label falls back to a fixed "0.0" version so the
            // text view is never left empty.
            version = getContext().getResources().getString(R.string.version) + " 0.0";
        }

        versionTextView.setText(version);
        developerTextView.setText(getContext().getResources().getString(R.string.developer));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Saves true under this preference's key only when the dialog was closed with the positive
        // button.
        persistBoolean(positiveResult);
    }
}
