/*
 * Runs under Robolectric so the helpers can read the app's string resources and raise toasts. Two
 * fixed XML documents, one current report and one two-day forecast, are fed as UTF-8 streams to
 * XMLParser, and the flat string maps it returns are checked key by key. MainActivity.iconsPref is
 * static state that the parser reads to prefix icon names, so each parser test sets it before
 * parsing. The toast test reads whichever toast was raised last, so the order of its calls and the
 * reset between them matter.
 */
package com.cymelio.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cymelio.weather.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/** XMLParser, Translators, ExceptionsCatcher and lastupdateConverter, with the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class ParsingRulesTest {
    /**
     * Current report: city with coordinates, country and sun times, then temperature, humidity,
     * pressure, wind name, speed and direction, and the weather text with its icon code.
     */
    private static final String CURRENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><current>"
            + "<city name=\"Oslo\"><coord lon=\"10.75\" lat=\"59.91\"/><country>NO</country>"
            + "<sun rise=\"2026-12-17T08:18:00\" set=\"2026-12-17T14:12:00\"/></city>"
            + "<temperature value=\"-3.5\"/><humidity value=\"90\"/><pressure value=\"1001\"/>"
            + "<wind><speed value=\"5.1\" name=\"Gentle Breeze\"/><direction value=\"225.5\"/></wind>"
            + "<weather value=\"light snow\" icon=\"13n\"/></current>";
    /**
     * The first day has a newline and indent before its first child, so the parser has to step
     * over whitespace text; the second day has an empty wind direction code, which the forecast
     * test expects to leave out of the wind text.
     */
    private static final String FORECAST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><weatherdata>"
            + "<location><name>Oslo</name><country>NO</country></location><forecast>"
            + "<time day=\"2026-12-17\">\n  <symbol name=\"light snow\" var=\"13d\"/>"
            + "<windDirection code=\"SW\"/><windSpeed mps=\"5.1\" name=\"Gentle Breeze\"/>"
            + "<temperature day=\"-3\" morn=\"-5\" eve=\"-4\" night=\"-8\"/>"
            + "<pressure value=\"1001\"/><humidity value=\"90\"/></time>"
            + "<time day=\"2026-12-18\"><symbol name=\"snow\" var=\"13d\"/><windDirection code=\"\"/>"
            + "<windSpeed mps=\"2\" name=\"Light breeze\"/>"
            + "<temperature day=\"-1\" morn=\"-2\" eve=\"-2\" night=\"-6\"/>"
            + "<pressure value=\"1003\"/><humidity value=\"85\"/></time></forecast></weatherdata>";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Encoded as UTF-8 to match the encoding the XML prolog declares.
     */
    private static ByteArrayInputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void currentWeatherParserReadsEveryValueAndTheChosenIconSet() {
        // Expected shaping: the country is lowered to "no" for the flag, humidity gains " %", the
        // wind joins name, speed and " m/s", the direction 225.5 loses its fraction, and the icon
        // is the prefix plus the code.
        MainActivity.iconsPref = "ic_gn_";
        HashMap<String, String> current = new XMLParser(app()).currentWeatherXMLParser(stream(CURRENT));
        assertEquals("Oslo", current.get("city"));
        assertEquals("no", current.get("flag"));
        assertEquals("59.91", current.get("latitude"));
        assertEquals("10.75", current.get("longitude"));
        assertEquals("2026-12-17T08:18:00", current.get("sunrise"));
        assertEquals("-3.5", current.get("temperature"));
        assertEquals("90 %", current.get("humidity"));
        assertEquals("1001", current.get("pressure"));
        assertEquals("Gentle Breeze 5.1 m/s", current.get("wind"));
        assertEquals("225", current.get("windDirection"));
        assertEquals("light snow", current.get("cloudiness"));
        assertEquals("ic_gn_13n", current.get("icon"));

        // A prefix the parser does not know falls back to plain "ic_", giving ic_13n.
        MainActivity.iconsPref = "unknown_";
        assertEquals("ic_13n", new XMLParser(app()).currentWeatherXMLParser(stream(CURRENT)).get("icon"));
    }

    @Test
    public void forecastParserReadsEachDayAndAddsOnlyAKnownWindDirection() {
        MainActivity.iconsPref = "ic_plain_";
        // The 2 is the day count, echoed back as newDaysCount; per-day keys end in the day index
        // from 0, and temperature_0 repeats the day temperature.
        HashMap<String, String> forecast = new XMLParser(app()).forecastXMLParser(stream(FORECAST), 2);
        assertEquals("2", forecast.get("newDaysCount"));
        assertEquals("Oslo", forecast.get("city"));
        assertEquals("no", forecast.get("flag"));
        assertEquals("2026-12-18", forecast.get("day_1"));
        assertEquals("-3", forecast.get("temperature_0"));
        assertEquals("-3", forecast.get("temperature_day_0"));
        assertEquals("-5", forecast.get("temperature_morn_0"));
        assertEquals("-4", forecast.get("temperature_eve_0"));
        assertEquals("-8", forecast.get("temperature_night_0"));
        assertEquals("Gentle Breeze 5.1 m/s (SW)", forecast.get("wind_0"));
        assertEquals("Light breeze 2 m/s", forecast.get("wind_1"));
        assertEquals("snow", forecast.get("cloudiness_1"));
        assertEquals("ic_plain_13d", forecast.get("icon_0"));
        assertEquals("1003", forecast.get("pressure_1"));
        assertEquals("85 %", forecast.get("humidity_1"));
        // A hyphenated city name comes back exactly as the XML spells it.
        assertEquals("Stratford-upon-Avon", new XMLParser(app())
                .forecastXMLParser(stream(FORECAST.replace("Oslo", "Stratford-upon-Avon")), 2).get("city"));
    }

    @Test
    public void windTranslatorReplacesTheLongestKnownPhraseOnly() {
        // The known phrase is matched without regard to case and replaced by the resource wording,
        // keeping the number and unit; for "High wind, near gale" the whole longer phrase is
        // replaced, where matching "High wind" alone would leave ", near gale" behind.
        assertEquals("Severe gale 22 m/s", Translators.windTranslator("Severe Gale 22 m/s", app()));
        assertEquals("Violent storm 30 m/s", Translators.windTranslator("Violent Storm 30 m/s", app()));
        assertEquals("Gentle breeze 4 m/s", Translators.windTranslator("Gentle Breeze 4 m/s", app()));
        assertEquals("High wind 15 m/s", Translators.windTranslator("High wind, near gale 15 m/s", app()));
        assertEquals("Light air 1 m/s", Translators.windTranslator("Light air 1 m/s", app()));
    }

    @Test
    public void exceptionsCatcherPicksTheToastByTheExceptionText() {
        // The toast is chosen by the exception text: an index error reports unreadable data and an
        // unknown host reports no connection.
        ExceptionsCatcher.addExceptionsCatcher(app(), "java.lang.ArrayIndexOutOfBoundsException: 5");
        assertEquals("The weather data could not be read", ShadowToast.getTextOfLatestToast());
        ExceptionsCatcher.addExceptionsCatcher(app(), "java.net.UnknownHostException: nowhere");
        assertEquals("No connection to the weather service", ShadowToast.getTextOfLatestToast());
        // Without this reset the previous toast would still be the latest and the null check below
        // could not pass.
        ShadowToast.reset();
        ExceptionsCatcher.addExceptionsCatcher(app(), "java.lang.NumberFormatException");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void lastupdateConverterSaysTodayOnlyForTodaysDate() {
        // The string is built in the same pattern the converter reads, so token 3 of "17 December
        // at 9:05" is the time 9:05.
        Calendar now = Calendar.getInstance();
        String today = new SimpleDateFormat("d MMMM 'at' H:mm", Locale.getDefault()).format(now.getTime());
        assertEquals("Today at " + today.split(" ")[3], Converters.lastupdateConverter(today, app()));
        // Six months ahead always falls in another month, so the date is not today's and comes
        // back unchanged.
        now.add(Calendar.MONTH, 6);
        String other = new SimpleDateFormat("d MMMM 'at' H:mm", Locale.getDefault()).format(now.getTime());
        assertEquals(other, Converters.lastupdateConverter(other, app()));
    }
}
