/*
 * Checks the static Converters helpers against fixed inputs: time of day shifted by the default
 * zone, hectopascal to millimetres of mercury, named dates, rounded temperatures and two forms of
 * a city name. The default TimeZone and Locale are JVM-wide, so the fields capture them when each
 * test instance is built and the @After method puts them back after every test, keeping one test's
 * zone or locale from leaking into the next.
 */
package com.cymelio.weather.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

/** The conversions the weather pages rest on. */
public class ConvertersTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void timeZoneConverterAddsTheOffsetAndWrapsTheDay() {
        // At +3 h, 22:15 becomes 25:15 and wraps to 1:15; the hour has no leading zero, and a full
        // timestamp is read as well as a bare time.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        assertEquals("1:15", Converters.timeZoneConverter("2026-12-17T22:15:00"));
        assertEquals("0:05", Converters.timeZoneConverter("21:05"));
        assertEquals("11:03", Converters.timeZoneConverter("08:03"));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        // At −5 h, 3:10 becomes −1:50 and wraps back to 22:10; half-hour zones follow, 8:45 plus
        // 5:30 giving 14:15.
        assertEquals("22:10", Converters.timeZoneConverter("03:10"));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        assertEquals("14:15", Converters.timeZoneConverter("08:45"));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
        assertEquals("22:40", Converters.timeZoneConverter("02:10"));
    }

    @Test
    public void pressureIsConvertedFromHectopascalToMillimetresOfMercury() {
        // 1013.25 hPa is one standard atmosphere, 760 mmHg; results keep two decimals.
        assertEquals("760.00", Converters.pressureConverter("1013.25"));
        assertEquals("759.06", Converters.pressureConverter("1012"));
    }

    @Test
    public void dateConverterNamesTheDayAndMonth() {
        Locale.setDefault(Locale.UK);
        assertEquals("Monday, 23 May 2016", Converters.dateConverter("2016-05-23"));
        assertEquals("Tuesday, 3 May 2016", Converters.dateConverter("2016-05-03"));
    }

    @Test
    public void temperatureConverterRoundsCelsiusAndFahrenheitAndPassesUnknownUnits() {
        // −7.2 rounds to −7; 25 °C is 77 °F and 21.5 °C is 70.7, shown as 71; the unit matches in
        // any case, and an unknown unit returns the value unchanged with no sign.
        assertEquals("-7 °C", Converters.temperatureConverter("-7.2", "celsius"));
        assertEquals("77 °F", Converters.temperatureConverter("25", "fahrenheit"));
        assertEquals("71 °F", Converters.temperatureConverter("21.5", "Fahrenheit"));
        assertEquals("280.5", Converters.temperatureConverter("280.5", "kelvin"));
    }

    @Test
    public void cityNamesAreCapitalizedForTheListAndLoweredForRequests() {
        // In these cases leading blanks go and inner double spaces stay; when a hyphen is present
        // only the hyphen-split parts are capitalized, so york stays lower, and a trailing hyphen
        // is dropped.
        assertEquals("New York", Converters.newCityConverter("  new york"));
        assertEquals("Rio-De-Janeiro", Converters.newCityConverter("rio-de-janeiro"));
        assertEquals("New york-City", Converters.newCityConverter("new york-city"));
        assertEquals("Oslo", Converters.newCityConverter("oslo-"));
        assertEquals("New  York", Converters.newCityConverter("new  york"));
        assertEquals("new-york", Converters.cityRequestConverter("New York"));
        assertEquals("london", Converters.cityRequestConverter("London"));
    }
}
