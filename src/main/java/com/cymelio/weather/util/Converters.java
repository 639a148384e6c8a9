package com.cymelio.weather.util;

import android.content.Context;

import com.cymelio.weather.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Stateless string helpers. Most methods parse fixed formats by splitting the text and throw when
 * an expected piece is missing.
 */
public class Converters {

    /**
     * Converts a date & time to another time zone format
     *
     * @param timein time to be converted
     * @return converted date & time
     */
    public static String timeZoneConverter(String timein) {
        String hour, minute;

        // Accepts either a "yyyy-MM-ddTHH:mm..." value or a bare "HH:mm". Only the hour and minute
        // are kept, so any seconds are dropped.
        if (timein.contains("T")) {
            hour = timein.split("T")[1].split(":")[0];
            minute = timein.split("T")[1].split(":")[1];
        } else {
            hour = timein.split(":")[0];
            minute = timein.split(":")[1];
        }

        int hourHelp = Integer.parseInt(hour, 10);

        // Adds the device's offset from GMT, so the input is treated as GMT time. The offset's
        // minutes carry into the hour: "08:45" at +05:30 gives "14:15". The 60 added to the
        // minutes, and taken from the hour, keeps the sum positive for a negative offset.
        int offset = getTimeZone();
        int minuteHelp = Integer.parseInt(minute, 10) + offset % 60 + 60;
        hourHelp += offset / 60 + minuteHelp / 60 - 1;
        minute = String.format(Locale.US, "%02d", minuteHelp % 60);

        String res;

        // Sums 24..35 wrap back to 0..11 and -1..-11 wrap to 23..13, and any other sum wraps into
        // 0..23 too. Example: "22:15" at +3 gives 25, shown as "1:15". Hours are not zero-padded.
        switch (hourHelp) {
            case 25:
                res = "1";
                break;

            case 26:
                res = "2";
                break;

            case 27:
                res = "3";
                break;

            case 28:
                res = "4";
                break;

            case 29:
                res = "5";
                break;

            case 30:
                res = "6";
                break;

            case 31:
                res = "7";
                break;

            case 32:
                res = "8";
                break;

            case 33:
                res = "9";
                break;

            case 34:
                res = "10";
                break;

            case 35:
                res = "11";
                break;

            case 24:
                res = "0";
                break;

            case -1:
                res = "23";
                break;

            case -2:
                res = "22";
                break;

            case -3:
                res = "21";
                break;

            case -4:
                res = "20";
                break;

            case -5:
                res = "19";
                break;

            case -6:
                res = "18";
                break;

            case -7:
                res = "17";
                break;

            case -8:
                res = "16";
                break;

            case -9:
                res = "15";
                break;

            case -10:
                res = "14";
                break;

            case -11:
                res = "13";
                break;

            default:
                res = String.valueOf((hourHelp + 24) % 24);
                break;
        }

        res += ":" + minute;

        return res;
    }

    /**
     * Translates the last-update word
     *
     * @param in must be a last-update format string, like 23 May 2016 at 16:45
     * @return String like 'today (or yesterday) at 16:45', otherwise the input unchanged
     */
    public static String lastupdateConverter(String in, Context context) {
        // last-update: "23 May 2016 at 11:23"

        String day = in.split(" ")[0];
        String month = in.split(" ")[1];
        String at = in.split(" ")[3];

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d", Locale.getDefault());

        String todayDay = simpleDateFormat.format(calendar.getTime());

        SimpleDateFormat simpleMonth = new SimpleDateFormat("MMMM", Locale.getDefault());
        String realMonth = simpleMonth.format(calendar.getTime());

        // This is yesterday's day number as text. On the first of a month it is "0", which no date
        // matches.
        String prev = "" + (Integer.parseInt(todayDay) - 1);

        // Compares only the day number (unpadded, as "d" formats it) and the month name in the
        // device language, ignoring case. The year is not read.
        if (month.equalsIgnoreCase(realMonth) && day.equals(todayDay))
            in = context.getResources().getString(R.string.today) + " " + context.getResources().getString(R.string.lastupdate_on) + " " + at;
        else if (month.equalsIgnoreCase(realMonth) && day.equals(prev))
            in = context.getResources().getString(R.string.yesterday) + " " + context.getResources().getString(R.string.lastupdate_on) + " " + at;

        return in;
    }

    /**
     * This method controls the return of the timezone difference from GMT
     * used at timeZoneConverter(String timein)
     *
     * @return the difference in minutes, e.g. 180, -300, 330
     */
    public static int getTimeZone() {
        int res;

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z", Locale.getDefault());
        String temp = simpleDateFormat.format(calendar.getTime());

        // "Z" formats as, say, "+0530", which becomes "+05:30": 5 hours and 30 minutes give 330.
        String timezone = temp.substring(0,3) + ":" + temp.substring(3,5);

        if (timezone.contains("+")) {
            res = Integer.parseInt(timezone.split("\\+")[1].split(":")[0], 10) * 60
                    + Integer.parseInt(timezone.split(":")[1], 10);
        }
        else {
            res = Integer.parseInt(timezone.split("\\-")[1].split(":")[0], 10) * 60
                    + Integer.parseInt(timezone.split(":")[1], 10);
            res = res * -1;
        }

        return res;
    }

    /**
     * Pressure converter from Mbar to mmHg
     *
     * @param in Must be an Double.parseDouble(String) ex. "45.11"
     * @return Return the converted pressure
     */
    public static String pressureConverter(String in) {
        // One mbar is about 0.75006 mmHg. The text is cut to six characters, not rounded:
        // "1013.25" gives 760.0021..., shown as "760.00". A result whose text is shorter than six
        // characters throws.
        return Double.toString(Double.parseDouble(in) * 0.75006375541921).substring(0, 6);
    }

    /**
     * Date converter
     *
     * @param in date in String, must be a date type: "2016-05-23" (yyyy-MM-dd).
     *           If it isn't in the appropriate form it will cause an Exception.
     * @return the in date, translated: "Monday, 23 May 2016"
     */
    public static String dateConverter(String in) {
        String res;
        int year, month, day;

        year = Integer.parseInt(in.split("-")[0]);
        // Calendar months are zero-based, so "05" becomes 4 (May).
        month = Integer.parseInt(in.split("-")[1]) - 1;
        day = Integer.parseInt(in.split("-")[2]);

        GregorianCalendar calendar = new GregorianCalendar(year, month, day);

        SimpleDateFormat simpleDay = new SimpleDateFormat("EEEE", Locale.getDefault());
        SimpleDateFormat simpleMonth = new SimpleDateFormat("MMMM", Locale.getDefault());

        String dayName = simpleDay.format(calendar.getTime());
        String monthName = simpleMonth.format(calendar.getTime());

        // Locale.getDefault() is the device's default locale.
        dayName = dayName.substring(0, 1).toUpperCase(Locale.getDefault()) + dayName.substring(1); // Capitalize first letter

        // day is an int, so "2016-05-03" prints as "Tuesday, 3 May 2016".
        res = dayName + ", " + day + " " + monthName + " " + year;

        return res;
    }

    /**
     * Converts the temperature to the appropriate format
     *
     * @param temp     is the temperature to be converted
     * @param tempunit is the new temperature units, must be celsius or fahrenheit
     * @return the converted temperature, e.g. "25 °F"
     */
    public static String temperatureConverter(String temp, String tempunit) {
        String res;
        // temp is read as Celsius. Both units round half up to a whole number.
        double temprature = Double.parseDouble(temp);

        if (tempunit.equalsIgnoreCase("celsius")) {
            res = Math.round(temprature) + " \u00B0C";
        } else if (tempunit.equalsIgnoreCase("fahrenheit")) {
            // Example: 25 gives 77 °F, and 21.5 gives 70.7, shown as 71 °F.
            temprature = (temprature * 9 / 5) + 32;
            res = Math.round(temprature) + " \u00B0F";
        } else {
            // An unknown unit returns the input text unchanged, with no symbol.
            res = temp;
        }

        return res;
    }

    /**
     * Converts a string to a form that OpenWeatherMap api will understand.
     * "New York" will be "new-york"
     *
     * @param city The city we want to request
     * @return the city in string, adjusted in the OpenWeatherMap request format
     */
    public static String cityRequestConverter(String city) {
        city = city.toLowerCase(Locale.getDefault());

        if (city.contains(" ")) {
            city = city.replace(" ", "-");
        }

        return city;
    }

    /**
     * Capitalizes the first letter of the city and of each word
     * after a blank space or a '-' sign.
     *
     * @param city City we want to convert
     * @return the converted city name
     */
    public static String newCityConverter(String city) {

        // An empty or blank name throws at the first-letter step below.
        city = city.trim(); // Remove any blank space before the city

        // Capitalize the first letter.
        city = city.substring(0, 1).toUpperCase(Locale.getDefault()) + city.substring(1);

        // WE CAPITALIZE THE FIRST LETTER AFTER THE BLANK SPACE OR THE '-' SIGN

        if (city.contains(" ") || city.contains("-")) {
            String search = " "; // The search sign

            // When both separators occur, only '-' is used, so "new york-city" becomes "New
            // york-City".
            if (city.contains("-")) {
                search = "-"; // Change it to '-' if we have it
            }

            // split drops trailing empty pieces, so a trailing separator is lost ("oslo-" gives
            // "Oslo"). Two separators in a row give an empty piece, which is kept as it is.
            int all = city.split(search).length - 1; // All the search signs
            String hold = city.split(search)[0]; // The first word

            for (int i = 1; i <= all; i++) {
                String word = city.split(search)[i];
                hold = hold.concat(search + (word.isEmpty() ? word : word.substring(0, 1).toUpperCase(Locale.getDefault()) + word.substring(1)));
            }

            city = hold;
        }

        return city;
    }
}
