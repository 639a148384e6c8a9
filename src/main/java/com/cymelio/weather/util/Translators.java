package com.cymelio.weather.util;

import android.content.Context;

import com.cymelio.weather.R;

public class Translators {

    /**
     * Translates the Wind conditions from the description message of
     * OpenWeatherMap
     *
     * @param in the description message eg. "Strong breeze"
     * @param context is needed so we can load Strings.xml strings
     * @return the translated description, eg. "Ισχυρή Αύρα" (Greek)
     */
    public static String windTranslator(String in, Context context) {
            // Only the first matching phrase is replaced. Matching is case-sensitive and follows
            // each phrase's capitalization exactly, e.g. "Gentle Breeze" but "Light breeze". Text
            // with no known phrase is returned unchanged.
            String res;
            res = in;

            // Longer phrases must stay ahead of the shorter ones they contain ("Severe Gale"
            // before "Gale", "Violent Storm" before "Storm"). Otherwise only the shorter word
            // would be swapped, leaving the rest in English.
            if (res.contains("Calm"))
                res = res.replace("Calm", context.getResources().getString(R.string.calm));
            else if(res.contains("Light breeze"))
                res = res.replace("Light breeze", context.getResources().getString(R.string.light_breeze));
            else if(res.contains("Gentle Breeze"))
                res = res.replace("Gentle Breeze", context.getResources().getString(R.string.gentle_breeze));
            else if(res.contains("Moderate breeze"))
                res = res.replace("Moderate breeze", context.getResources().getString(R.string.moderate_breeze));
            else if(res.contains("Fresh Breeze"))
                res = res.replace("Fresh Breeze", context.getResources().getString(R.string.fresh_breeze));
            else if(res.contains("Strong breeze"))
                res = res.replace("Strong breeze", context.getResources().getString(R.string.strong_breeze));
            else if(res.contains("High wind, near gale"))
                res = res.replace("High wind, near gale", context.getResources().getString(R.string.high_wind));
            else if(res.contains("Severe Gale"))
                res = res.replace("Severe Gale", context.getResources().getString(R.string.severe_gale));
            else if(res.contains("Gale"))
                res = res.replace("Gale", context.getResources().getString(R.string.gale));
            else if(res.contains("Violent Storm"))
                res = res.replace("Violent Storm", context.getResources().getString(R.string.violent_storm));
            else if(res.contains("Storm"))
                res = res.replace("Storm", context.getResources().getString(R.string.storm));
            else if(res.contains("Hurricane"))
                res = res.replace("Hurricane", context.getResources().getString(R.string.hurricane));

            return res;
        }

    /**
     * Translates weather conditions from the description message of
     * OpenWeatherMap.
     *
     * NOTE: By now, only 'Light shower snow' and 'Light rain and snow' conditions are translated.
     *
     * @param in the description message eg. "Light shower snow"
     * @param context is needed so we can load Strings.xml strings
     * @return the translated description, eg. "Ελαφριά χιονοπτώση" (Greek)
     */
    public static String cloudinessTranslator(String in, Context context) {
        String res;
        res = in;

        // Both checks run independently, so text holding both phrases gets both replaced. Any
        // other text is returned unchanged.
        if (res.contains("Light shower snow"))
            res = res.replace("Light shower snow", context.getResources().getString(R.string.light_shower_snow));

        if (res.contains("Light rain and snow"))
            res = res.replace("Light rain and snow", context.getResources().getString(R.string.light_rain_and_snow));

        return res;
    }
}
