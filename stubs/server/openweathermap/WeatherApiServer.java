/*
 * Stand-in for the OpenWeatherMap API (a server that cannot be had here): a small HTTP server on
 * this machine that answers /data/2.5/weather and /data/2.5/forecast/daily in XML, worked out
 * from the query (q, units, cnt) and the cities in cities.csv. An unknown city gets 404.
 * The app's URLs stay as written: the hosts file beside it, given to the JVM as
 * -Djdk.net.hosts.file, sends api.openweathermap.org to 127.0.0.1.
 */
package openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Answers weather requests made up from a table of cities. start loads that table into a static
 * map, and both paths then call answer, which parses the query, finds the city and builds the XML
 * with current or forecast. Those two paste CSV columns into elements and use the helpers to
 * convert temperatures and to name wind force and direction. The server and the table are static,
 * so there is one of each per JVM.
 */
public class WeatherApiServer {
    /**
     * Sixteen compass points clockwise from north, 22.5 degrees apart, which direction() indexes.
     */
    private static final String[] DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    /** Beaufort names, spelled as the service spells them, with each one's lowest speed in m/s. */
    private static final String[] WIND_NAMES = {"Calm", "Light air", "Light breeze", "Gentle Breeze",
            "Moderate breeze", "Fresh Breeze", "Strong breeze", "High wind, near gale", "Gale",
            "Severe Gale", "Storm", "Violent Storm", "Hurricane"};
    /**
     * Lower bounds that match WIND_NAMES by index, so windName needs both arrays to have the same
     * length and these values to rise.
     */
    private static final double[] WIND_FROM = {0, 0.3, 1.6, 3.4, 5.5, 8, 10.8, 13.9, 17.2, 20.8,
            24.5, 28.5, 32.7};

    /**
     * Null whenever the server is not running, and start and stop are synchronized so that only
     * one is created.
     */
    private static HttpServer server;
    /**
     * Rows keyed by their lower-cased first column, where a later row with the same name replaces
     * an earlier one; the map is filled before requests are taken.
     */
    private static final Map<String, String[]> cities = new HashMap<>();

    /** Starts the server on port 80 of 127.0.0.1, unless it runs already. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        // Loading first means that a table which cannot be read leaves server null, so start can
        // be called again.
        loadCities();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/data/2.5/weather", exchange -> answer(exchange, false));
        server.createContext("/data/2.5/forecast/daily", exchange -> answer(exchange, true));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void loadCities() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                WeatherApiServer.class.getResourceAsStream("/cities.csv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Skips # comment lines and blank lines; split drops trailing empty fields, and
                // current reads index 12, so all thirteen columns must be filled.
                if (!line.startsWith("#") && !line.isEmpty()) {
                    String[] city = line.split(";");
                    cities.put(city[0].toLowerCase(Locale.ROOT), city);
                }
            }
        }
    }

    private static void answer(HttpExchange exchange, boolean forecast) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        // Splitting the raw query before decoding keeps an encoded & or = inside a value; pairs
        // with no key or no = are skipped, and a repeated key keeps its last value.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        // The app sends "new-york" for "New York".
        String name = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).replace('-', ' ').trim();
        // For example q=New-York becomes new york, and a missing q becomes the empty name, which
        // gives 404.
        String[] city = cities.get(name);
        int status = 200;
        String body;
        if (city == null) {
            status = 404;
            body = "<ClientError><cod>404</cod><message>city not found</message></ClientError>";
        } else if (forecast) {
            body = forecast(city, query.get("units"), parseCount(query.get("cnt")));
        } else {
            body = current(city, query.get("units"));
        }
        // The length sent is that of the UTF-8 bytes, so names outside ASCII are counted right.
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The service's default is 7 days, and it gives 16 at most. */
    private static int parseCount(String cnt) {
        try {
            // Clamps to the range 1 to 16: cnt=30 gives 16 and cnt=0 gives 1, while a missing or
            // non-numeric value gives 7.
            return Math.max(1, Math.min(16, Integer.parseInt(cnt)));
        } catch (NumberFormatException | NullPointerException e) {
            return 7;
        }
    }

    private static String current(String[] c, String units) {
        // Sun times are today's UTC date plus columns 11 and 12 with :00 added, so those columns
        // hold hours and minutes.
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        double wind = Double.parseDouble(c[7]);
        int degrees = Integer.parseInt(c[8]);
        // Column 2 is the latitude and column 3 the longitude; CSV values go in unescaped, so they
        // must not hold quotes, < or &.
        return "<current><city name=\"" + c[0] + "\">"
                + "<coord lon=\"" + c[3] + "\" lat=\"" + c[2] + "\"/>"
                + "<country>" + c[1] + "</country>"
                + "<sun rise=\"" + today + "T" + c[11] + ":00\" set=\"" + today + "T" + c[12] + ":00\"/>"
                + "</city>"
                + "<temperature value=\"" + temperature(Double.parseDouble(c[4]), units) + "\" unit=\""
                + unitName(units) + "\"/>"
                + "<humidity value=\"" + c[5] + "\" unit=\"%\"/>"
                + "<pressure value=\"" + c[6] + "\" unit=\"hPa\"/>"
                + "<wind><speed value=\"" + c[7] + "\" name=\"" + windName(wind) + "\"/>"
                + "<direction value=\"" + degrees + "\" code=\"" + direction(degrees) + "\"/></wind>"
                + "<weather value=\"" + c[9] + "\" icon=\"" + c[10] + "\"/>"
                + "</current>";
    }

    private static String forecast(String[] c, String units, int days) {
        StringBuilder xml = new StringBuilder("<weatherdata><location><name>" + c[0] + "</name><country>"
                + c[1] + "</country></location><forecast>");
        LocalDate day = LocalDate.now(ZoneOffset.UTC);
        for (int i = 0; i < days; i++, day = day.plusDays(1)) {
            // Each day drifts from the city's values in a small fixed pattern.
            double dayTemperature = Double.parseDouble(c[4]) + (i * 7 % 5) - 2;
            // Wind adds 0, 0.5 or 1 m/s over a three-day cycle.
            double wind = Double.parseDouble(c[7]) + (i % 3) * 0.5;
            // Direction turns 20 degrees a day, wrapped by % 360, so 350 becomes 10 the next day.
            int degrees = (Integer.parseInt(c[8]) + i * 20) % 360;
            xml.append("<time day=\"").append(day).append("\">")
                    .append("<symbol name=\"").append(c[9]).append("\" var=\"").append(c[10]).append("\"/>")
                    .append("<windDirection deg=\"").append(degrees).append("\" code=\"")
                    .append(direction(degrees)).append("\"/>")
                    .append("<windSpeed mps=\"").append(wind).append("\" name=\"").append(windName(wind))
                    .append("\"/>")
                    .append("<temperature day=\"").append(temperature(dayTemperature, units))
                    .append("\" morn=\"").append(temperature(dayTemperature - 3, units))
                    .append("\" eve=\"").append(temperature(dayTemperature - 1, units))
                    .append("\" night=\"").append(temperature(dayTemperature - 5, units)).append("\"/>")
                    .append("<pressure value=\"").append(Integer.parseInt(c[6]) + i % 3 - 1)
                    .append("\" unit=\"hPa\"/>")
                    .append("<humidity value=\"").append(c[5]).append("\" unit=\"%\"/>")
                    .append("</time>");
        }
        return xml.append("</forecast></weatherdata>").toString();
    }

    /** Celsius for metric, Fahrenheit for imperial, otherwise Kelvin. */
    private static String temperature(double celsius, String units) {
        double value = "metric".equals(units) ? celsius
                : "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius + 273.15;
        // Locale.ROOT keeps the point as the separator whatever the default locale; 20 °C gives
        // 68.00 for imperial or 293.15 for the default, Kelvin.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String unitName(String units) {
        // Must pick the same case as temperature(); the match is case-sensitive, so Metric also
        // means kelvin.
        return "metric".equals(units) ? "celsius" : "imperial".equals(units) ? "fahrenheit" : "kelvin";
    }

    private static String windName(double speed) {
        int force = 0;
        // Stops at the highest force whose lower bound is at most the speed: 9.0 m/s passes 8 but
        // not 10.8, which gives Fresh Breeze, and a negative speed stays Calm.
        while (force + 1 < WIND_FROM.length && speed >= WIND_FROM[force + 1]) {
            force++;
        }
        return WIND_NAMES[force];
    }

    private static String direction(int degrees) {
        // Rounds to the nearest point: 100 degrees gives 4.44, rounded to 4, which is E; 350 gives
        // 15.56, rounded to 16, which % 16 wraps to N.
        return DIRECTIONS[(int) Math.round(degrees / 22.5) % 16];
    }
}
