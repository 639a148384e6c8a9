/*
 * Shows a short toast chosen by substring matches on an exception's text: one message for network
 * or I/O failures and another for array index failures.
 */
package com.cymelio.weather.util;

import android.content.Context;
import android.widget.Toast;

import com.cymelio.weather.R;

public class ExceptionsCatcher {

    public static Boolean addExceptionsCatcher(Context context, String exception) {
        Boolean flag;

        // Matching is by substring of the text, so a text naming several of these types gets the
        // toast of the first check it meets.
        if (exception.contains("HttpHostConnectException") ||
                exception.contains("UnknownHostException") ||
                exception.contains("IOException") ||
                exception.contains("IllegalStateException")) {

            flag = true;
            Toast.makeText(context, context.getResources().getString(R.string.exception_unknown_host), Toast.LENGTH_SHORT).show();

        } else if (exception.contains("ArrayIndexOutOfBoundsException")) {

            flag = true;
            Toast.makeText(context, context.getResources().getString(R.string.exception_out_of_bounds), Toast.LENGTH_SHORT).show();

        } else {
            // Any other exception shows no toast.
            flag = true;
        }

        return flag;
    }
}
