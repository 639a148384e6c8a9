/*
 * Turns weather-service XML read from an InputStream into flat string maps that the rest of the
 * app looks up by key. Both parsers walk the document once with an XmlPullParser and copy
 * attributes from known tags into local variables. They build a display icon name by putting the
 * icon set prefix from the shared MainActivity.iconsPref in front of the first three characters of
 * the service's icon code. The constructor fills that shared preference when it is still null, and
 * both parsing methods read it without a null check, so they depend on that step. The
 * current-weather parser returns whatever it collected even when parsing fails, while the forecast
 * parser rethrows failures.
 */
package com.cymelio.weather.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cymelio.weather.R;
import com.cymelio.weather.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {
	private Context context;
	/**
	 * The five set prefixes below all start with this one; for example, GOOGLE_NOW_ICON_PREFIX is
	 * "ic_gn_". It is also the fallback when MainActivity.iconsPref equals none of them.
	 */
	private String DEFAULT_ICON_PREFIX = "ic_";
	private String PLAIN_ICON_PREFIX = DEFAULT_ICON_PREFIX + "plain_";
	private String PLAIN_FLAT_ICON_PREFIX = DEFAULT_ICON_PREFIX + "plain_flat_";
	private String GOOGLE_NOW_ICON_PREFIX = DEFAULT_ICON_PREFIX + "gn_";
	private String REALISTIC_ICON_PREFIX = DEFAULT_ICON_PREFIX + "realistic_";
	private String WEEZLE_ICON_PREFIX = DEFAULT_ICON_PREFIX + "weezle_";
	
	/**
	 * Keeps the context for string-resource lookups during parsing. When no icon set has been
	 * chosen yet in this process, it loads the stored one, falling back to DEFAULT_ICON_PREFIX.
	 */
	public XMLParser(Context context){
		super();
		this.context = context;
		// A widget can refresh in a process where MainActivity never ran to set the icon set.
		if (MainActivity.iconsPref == null) MainActivity.iconsPref = PreferenceManager
				.getDefaultSharedPreferences(context).getString("iconsListPreference", DEFAULT_ICON_PREFIX);
	}
	
	//парсер для текущей погоды
	public HashMap <String, String> currentWeatherXMLParser (InputStream is){ 
		
		// переменные, которые служат для хранения данных полученных из xml
		String city = "", latitude = "", longitude = "", temperature = "", wind = "", windDirection = "",
			cloudiness = "", pressure = "", humidity = "", sunrise = "", sunset = "", iconName = "";
		// Ends up holding the last text node in the document made only of word characters and
		// whitespace, lowercased with spaces replaced by underscores, so "GB" becomes "gb". It
		// stays empty if no such text appears.
		String flag = "";
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			
			// The reader decodes the stream with the platform default charset.
			xmlPullParser.setInput(new InputStreamReader(is));
			int eventType = xmlPullParser.getEventType();	
			
			// next() at the bottom of the loop advances one event at a time until the end of the
			// document; the branches only read the current event and never advance on their own.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
						
					case XmlPullParser.END_DOCUMENT:
						break;
						
					// Each known tag overwrites its variables, so if a tag appears more than once,
					// the last occurrence wins.
					case XmlPullParser.START_TAG:
						// получение имени города
						if ((xmlPullParser.getName() != null) && (xmlPullParser.getName().equals("city")))
							city = xmlPullParser.getAttributeValue(null, "name");
						// получение широты и долготы
						if ((xmlPullParser.getName() != null) && (xmlPullParser.getName().equals("coord"))){
							// Attributes are kept as text with no number parsing, so values keep
							// the service's own format.
							longitude = xmlPullParser.getAttributeValue(null, "lon");
							latitude = xmlPullParser.getAttributeValue(null, "lat");
						}
						// получение времени восхода и заката
						if ((xmlPullParser.getName() != null) && (xmlPullParser.getName().equals("sun"))){
							sunrise = xmlPullParser.getAttributeValue(null, "rise");
							sunset = xmlPullParser.getAttributeValue(null, "set");
						}
						// получение температуры 
						if ((xmlPullParser.getName() != null) && (xmlPullParser.getName().equals("temperature"))){
							// считываем значение температуры
							temperature = xmlPullParser.getAttributeValue(null, "value");
						}
						// получение влажности воздуха
						if ((xmlPullParser.getName() != null) && (xmlPullParser.getName().equals("humidity"))){
							// считываем значение влажности
							humidity = xmlPullParser.getAttributeValue(null, "value") + " %";
						}
						// получение атмосферного давления
						if ((xmlPullParser.getName() != null) && (xmlPullParser.getName().equals("pressure"))){
							// считываем значение давления
							pressure = xmlPullParser.getAttributeValue(null, "value");
						}
						// получение скорости ветра
						if ((xmlPullParser.getName() != null) && (xmlPullParser.getName().equals("speed"))){
							// считываем значение скорости и описание силы
							wind = new StringBuilder().append(xmlPullParser.getAttributeValue(null, "name")).append(" ").append(xmlPullParser.getAttributeValue(null, "value")).append(" ").append(context.getResources().getString(R.string.value_speed)).toString();
						}
						// получение направления ветра
						if ((xmlPullParser.getName() != null) && (xmlPullParser.getName().equals("direction"))){
							// Only the part before the first dot is kept, so a direction value of
							// "247.5" becomes "247".
							windDirection = xmlPullParser.getAttributeValue(null, "value").split("\\.")[0];
						}
						// получение облачности и имени иконки для выбранного набора
						if ((xmlPullParser.getName() != null) && (xmlPullParser.getName().equals("weather"))){
							cloudiness = xmlPullParser.getAttributeValue(null, "value");
							// The icon attribute is cut to its first three characters and put
							// after the chosen set prefix: set "ic_gn_" and icon "10d" give
							// "ic_gn_10d". A preference matching no set, including "ic_" itself,
							// takes the last branch with DEFAULT_ICON_PREFIX.
							if (MainActivity.iconsPref.equals(PLAIN_ICON_PREFIX)) iconName = new StringBuilder().append(PLAIN_ICON_PREFIX).append(xmlPullParser.getAttributeValue(null, "icon").substring(0, 3)).toString();
							else if (MainActivity.iconsPref.equals(PLAIN_FLAT_ICON_PREFIX)) iconName = new StringBuilder().append(PLAIN_FLAT_ICON_PREFIX).append(xmlPullParser.getAttributeValue(null, "icon").substring(0, 3)).toString();
							else if (MainActivity.iconsPref.equals(GOOGLE_NOW_ICON_PREFIX)) iconName = new StringBuilder().append(GOOGLE_NOW_ICON_PREFIX).append(xmlPullParser.getAttributeValue(null, "icon").substring(0, 3)).toString();
							else if (MainActivity.iconsPref.equals(REALISTIC_ICON_PREFIX)) iconName = new StringBuilder().append(REALISTIC_ICON_PREFIX).append(xmlPullParser.getAttributeValue(null, "icon").substring(0, 3)).toString();
							else if (MainActivity.iconsPref.equals(WEEZLE_ICON_PREFIX)) iconName = new StringBuilder().append(WEEZLE_ICON_PREFIX).append(xmlPullParser.getAttributeValue(null, "icon").substring(0, 3)).toString();
							else iconName = new StringBuilder().append(DEFAULT_ICON_PREFIX).append(xmlPullParser.getAttributeValue(null, "icon").substring(0, 3)).toString();
						}
						break;
					
					case XmlPullParser.TEXT:
						// Whitespace-only text between tags is skipped, because after trim() the
						// pattern needs at least one character. Text with punctuation such as
						// hyphens fails the pattern and is skipped too.
						if ((xmlPullParser.getText() != null) && (xmlPullParser.getText().trim().matches("[\\w\\s]+"))) {
							String newFlag = xmlPullParser.getText().toLowerCase(Locale.ROOT).replace(" ", "_");
							if (!flag.equals(newFlag)) flag = newFlag;
						}
						break;
						
					case XmlPullParser.END_TAG:
						break;
						
					default:
						break;

				}
				eventType = xmlPullParser.next();
			}
				
		}	catch (XmlPullParserException e) {
			// Errors are only logged. The map below is still built from whatever was read before
			// the failure, and fields not reached stay as empty strings.
			e.printStackTrace();
			Log.i("=XmlPullParserException=", "EXCEPTION: "+e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("=IOException=", "EXCEPTION");
		}
		
		// The caller gets the same thirteen keys every time, whatever the document held.
		HashMap<String, String> results = new HashMap<String, String>(); 
		
		results.put("city", city);
		results.put("flag", flag);
		results.put("temperature", temperature);
		results.put("cloudiness", cloudiness);
		results.put("icon", iconName);
		results.put("wind", wind);
		results.put("windDirection", windDirection);
		results.put("pressure", pressure);
		results.put("humidity", humidity);
		results.put("sunrise", sunrise);
		results.put("sunset", sunset);
		results.put("latitude", latitude);
		results.put("longitude", longitude);
		return results;
	}
	
	//парсер для прогноза на сегодня и на несколько дней
	public HashMap <String, String> forecastXMLParser (InputStream is, int forecastDays){ 
		
		// переменные, которые служат для хранения данных полученных из xml
		ArrayList<String> days = new ArrayList<String>(forecastDays),
			temperature = new ArrayList<String>(forecastDays),
			temperature_night = new ArrayList<String>(forecastDays),
			temperature_day = new ArrayList<String>(forecastDays),
			temperature_morn = new ArrayList<String>(forecastDays),
			temperature_eve = new ArrayList<String>(forecastDays),
			wind = new ArrayList<String>(forecastDays),
			windDirection = new ArrayList<String>(forecastDays),
			cloudiness = new ArrayList<String>(forecastDays),
			pressure = new ArrayList<String>(forecastDays),
			humidity = new ArrayList<String>(forecastDays),
			iconName = new ArrayList<String>(forecastDays);
			
		// пока переменная хранит имя тега, следующий текст записывается как её значение
		String city = "";
		
		// Empty until a country tag sets the marker "country"; the TEXT branch then swaps in the
		// real value.
		String country = "";
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			
			xmlPullParser.setInput(new InputStreamReader(is));
			int eventType = xmlPullParser.getEventType();		
			
			// Apart from the inner loop for <time>, only this loop advances the parser, through
			// the next() call at its end.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				// A start tag for name or country only arms a marker; the value arrives as the
				// following TEXT event, handled in the else branch.
				if (eventType == XmlPullParser.START_TAG) {
					// получение имени города
					if ((xmlPullParser.getName() != null) && (xmlPullParser.getName().equals("name")))
						city = "name";
					// получение имени страны
					if ((xmlPullParser.getName() != null) && (xmlPullParser.getName().equals("country")))
						country = "country";

					// получение дней: читаем вложенные теги до закрывающего </time>
					if ((xmlPullParser.getName() != null) && (xmlPullParser.getName().equals("time"))){
						// Starting on the <time> start tag itself, this inner loop walks the day's
						// children with nextTag() until it stands on the matching </time>. Child
						// end tags pass through, because every branch below also checks for
						// START_TAG.
						while ((eventType != XmlPullParser.END_TAG) || (!xmlPullParser.getName().equals("time"))) {
						// The first pass sees the <time> start tag and records its day attribute.
						// The size of days later sets how many days are returned.
						if ((xmlPullParser.getName().equals("time")) && 
								(xmlPullParser.getEventType() == XmlPullParser.START_TAG)){						
							// считываем день
							days.add(xmlPullParser.getAttributeValue(null, "day"));
						}	
						// считываем облачность и иконку
						else if ((xmlPullParser.getName().equals("symbol")) && 
									(xmlPullParser.getEventType() == XmlPullParser.START_TAG)){	
							cloudiness.add(xmlPullParser.getAttributeValue(null, "name"));
							// This uses the same prefix rule as the current-weather parser but
							// with the var attribute; for example, prefix "ic_" and var "04n" give
							// "ic_04n".
							if (MainActivity.iconsPref.equals(PLAIN_ICON_PREFIX)) iconName.add(new StringBuilder().append(PLAIN_ICON_PREFIX).append(xmlPullParser.getAttributeValue(null, "var").substring(0, 3)).toString());
							else if (MainActivity.iconsPref.equals(PLAIN_FLAT_ICON_PREFIX)) iconName.add(new StringBuilder().append(PLAIN_FLAT_ICON_PREFIX).append(xmlPullParser.getAttributeValue(null, "var").substring(0, 3)).toString());
							else if (MainActivity.iconsPref.equals(GOOGLE_NOW_ICON_PREFIX)) iconName.add(new StringBuilder().append(GOOGLE_NOW_ICON_PREFIX).append(xmlPullParser.getAttributeValue(null, "var").substring(0, 3)).toString());
							else if (MainActivity.iconsPref.equals(REALISTIC_ICON_PREFIX)) iconName.add(new StringBuilder().append(REALISTIC_ICON_PREFIX).append(xmlPullParser.getAttributeValue(null, "var").substring(0, 3)).toString());
							else if (MainActivity.iconsPref.equals(WEEZLE_ICON_PREFIX)) iconName.add(new StringBuilder().append(WEEZLE_ICON_PREFIX).append(xmlPullParser.getAttributeValue(null, "var").substring(0, 3)).toString());
							else iconName.add(new StringBuilder().append(DEFAULT_ICON_PREFIX).append(xmlPullParser.getAttributeValue(null, "var").substring(0, 3)).toString());
						}	
						// считываем направл. ветра
						else if ((xmlPullParser.getName().equals("windDirection")) && 
								(xmlPullParser.getEventType() == XmlPullParser.START_TAG)){	
							windDirection.add(xmlPullParser.getAttributeValue(null, "code"));
						}	
						// считываем скорость ветра
						else if ((xmlPullParser.getName().equals("windSpeed")) && 
									(xmlPullParser.getEventType() == XmlPullParser.START_TAG)){						
							// Joins the speed name, the mps value and the localized speed unit
							// with spaces. The direction is appended later, when the map is built.
							wind.add(new StringBuilder().append(xmlPullParser.getAttributeValue(null, "name")).append(" ").append(xmlPullParser.getAttributeValue(null, "mps")).append(" ").append(context.getResources().getString(R.string.value_speed)).toString());
						}						
						// считываем температуру
						else if ((xmlPullParser.getName().equals("temperature")) && 
									(xmlPullParser.getEventType() == XmlPullParser.START_TAG)){							
							// temperature and temperature_day both take the day attribute, so the
							// temperature_i and temperature_day_i keys carry the same value.
							temperature.add(xmlPullParser.getAttributeValue(null, "day"));						
							temperature_day.add(xmlPullParser.getAttributeValue(null, "day"));							
							temperature_eve.add(xmlPullParser.getAttributeValue(null, "eve"));
							temperature_morn.add(xmlPullParser.getAttributeValue(null, "morn"));							
							temperature_night.add(xmlPullParser.getAttributeValue(null, "night"));		
						}							
						// считываем давление
						else if ((xmlPullParser.getName().equals("pressure")) && 
									(xmlPullParser.getEventType() == XmlPullParser.START_TAG)){							
							pressure.add(xmlPullParser.getAttributeValue(null, "value"));
						}
						// считываем влажность
						else if ((xmlPullParser.getName().equals("humidity")) && 
									(xmlPullParser.getEventType() == XmlPullParser.START_TAG)){							
							humidity.add(xmlPullParser.getAttributeValue(null, "value") + " %");
						}																						 
							// nextTag() skips whitespace between elements. It throws
							// XmlPullParserException on any other text inside <time>, and that
							// exception reaches the catch below.
							eventType = xmlPullParser.nextTag();
						}
			        }
			    }
				else if ((xmlPullParser.getText() != null) && (!xmlPullParser.getText().trim().isEmpty()) && 
					(eventType == XmlPullParser.TEXT)) {
					// Any text that is not blank qualifies, so a name such as "Stratford-upon-Avon"
					// is kept whole. Once the city text is stored, city no longer equals "name", so
					// later text nodes cannot overwrite it.
					if (city.equals("name")) city = xmlPullParser.getText();					
					// Unlike city, the value is lowercased with spaces turned to underscores, so
					// "GB" becomes "gb". If no country tag appears, the empty string is kept.
					if (country.equals("country")) {
						String newCountry = xmlPullParser.getText().toLowerCase(Locale.ROOT).replace(" ", "_");
						if (!country.equals(newCountry)) country = newCountry;
					}
				}

				// This also steps past the </time> that the inner loop stopped on.
				eventType = xmlPullParser.next();
			}
				
		}	catch (XmlPullParserException e) {
			// Unlike the current-weather parser, a failure here is rethrown as an unchecked
			// IllegalStateException, so no partial map is returned.
			e.printStackTrace();
			Log.i("=XmlPullParserException=", "EXCEPTION: "+e);
			// A forecast cut short would give fewer days, or lists out of step: the caller fails.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("=IOException=", "EXCEPTION");
			throw new IllegalStateException(e);
		}

		// forecastDays only set the initial list sizes. The day count comes from the number of
		// <time> elements read and is stored under newDaysCount. Entries use a zero-based index
		// suffix, such as day_0 to day_6 for seven days.
		HashMap <String, String> results = new HashMap<String, String>(days.size());
		
		results.put("newDaysCount", "" + days.size());
		results.put("city", city);
		results.put("flag", country);	
		// Every list is read at the same index as days, so each <time> must yield exactly one of
		// each child value. A <time> missing a child leaves that list shorter than days, and
		// get(i) throws IndexOutOfBoundsException.
		for (int i = 0; i < days.size(); i++) {
			results.put("day_" + i, days.get(i));
			results.put("temperature_" + i, temperature.get(i));
			results.put("temperature_day_" + i, temperature_day.get(i));
			results.put("temperature_morn_" + i, temperature_morn.get(i));
			results.put("temperature_eve_" + i, temperature_eve.get(i));
			results.put("temperature_night_" + i, temperature_night.get(i));
			results.put("cloudiness_" + i, cloudiness.get(i));
			results.put("icon_" + i, iconName.get(i));
			
			// The direction code is appended in brackets when present: wind text W and code "NW"
			// give "W (NW)". An empty code leaves the speed text as it is.
			if (!windDirection.get(i).equals(""))								
				results.put("wind_" + i, wind.get(i) + " (" + windDirection.get(i)+")");
			else 
				results.put("wind_" + i, wind.get(i));	
			results.put("pressure_" + i, pressure.get(i));
			results.put("humidity_" + i, humidity.get(i)); 
		}
		return results;
	}
}
