package com.cymelio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymelio.weather.activity.MainActivity;
import com.cymelio.weather.fragment.WeatherMapFragment;
import com.cymelio.weather.util.TransparencyUrlTileProvider;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.sun.net.httpserver.HttpServer;

import openweathermap.WeatherApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;

/** The weather map on the Google Maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends AppTest {

    /**
     * The map preference must be saved before start(), because start() runs the whole setup and
     * the pager is built once, here with the map as its third page and mGoogleMap set on return.
     */
    private static ActivityController<MainActivity> startWithMapPage(String city) {
        saveCities(city);
        prefs().edit().putBoolean("weatherMapIsShowCheckBoxPreference", true).commit();
        return start();
    }

    /**
     * The listener gets a null view and the position reused as the row id, so this helper suits
     * only listeners that read just the position; it runs at once, with no looper pass.
     */
    private static void select(MainActivity activity, int spinnerId, int position) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    /**
     * Reads the static map, so it means something only after a map page or the full-screen map
     * exists in the current test.
     */
    private static List<TileOverlay> overlays() {
        return WeatherMapFragment.mGoogleMap.getTileOverlays();
    }

    @Test
    public void mapPageMarksTheFetchedCityAndItsInfoWindowFollowsTaps() {
        ActivityController<MainActivity> controller = startWithMapPage("London");
        GoogleMap map = WeatherMapFragment.mGoogleMap;
        // Before any fetch the marker sits at latitude 55.75222, so the later check at 51.51
        // proves the fetch moved it.
        assertEquals(55.75222, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        MainActivity.getFromFragments();
        fetch();

        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(51.51, marker.getPosition().latitude, 1e-9);
        assertEquals(-0.13, marker.getPosition().longitude, 1e-9);
        // The fetch leaves exactly one marker, at the served coordinates and with its info window
        // already open; the window shows the city as title and the description with the rounded
        // temperature as snippet.
        assertTrue(marker.isInfoWindowShown());
        View contents = map.getInfoWindowAdapter().getInfoContents(marker);
        assertEquals("London", ((TextView) contents.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Broken clouds 6 °C", ((TextView) contents.findViewById(R.id.snippetTextView)).getText().toString());

        // A marker tap returns true, consuming the event, and toggles the info window: shown
        // becomes hidden, and a second tap shows it again.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(marker));
        assertFalse(marker.isInfoWindowShown());
        map.getOnMarkerClickListener().onMarkerClick(marker);
        assertTrue(marker.isInfoWindowShown());
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        assertEquals(14, map.getCameraPosition().zoom, 0);
        assertEquals(51.51, map.getCameraPosition().target.latitude, 1e-9);

        // Teardown saves the coordinates as strings in the preferences; the relaunch runs no
        // fetch, so its marker can only come from that saved latitude.
        controller.pause().stop().destroy();
        assertEquals("51.51", prefs().getString("latitude", null));
        launch();
        assertEquals(51.51, WeatherMapFragment.mGoogleMap.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void mapButtonShowsTheMapFullScreenAndBackReturnsToThePager() {
        saveCities("London");
        MainActivity activity = launch();
        assertNull(activity.findViewById(R.id.mapTypeSpinner));
        ViewGroup current = (ViewGroup) activity.findViewById(R.id.currentWeatherTableLayout);
        // The map button is the last child of the current-weather table; the looper pass runs the
        // fragment transaction that shows the full-screen map.
        current.getChildAt(current.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.mapTypeSpinner));
        assertNotNull(WeatherMapFragment.mGoogleMap);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.mapTypeSpinner));
        assertNotNull(activity.findViewById(R.id.mainViewPager));
    }

    @Test
    public void mapButtonTurnsToTheMapPageWhenTheMapIsAPage() {
        // With the map as a page, the same button turns the pager to index 2 instead of opening a
        // full-screen map.
        MainActivity activity = startWithMapPage("London").get();
        ViewGroup current = (ViewGroup) activity.findViewById(R.id.currentWeatherTableLayout);
        current.getChildAt(current.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.mainViewPager)).getCurrentItem());
    }

    @Test
    public void spinnersSetTheMapTypeAndAddOrRemoveOverlays() {
        MainActivity activity = startWithMapPage("London").get();
        GoogleMap map = WeatherMapFragment.mGoogleMap;
        // Spinner positions 0 to 3 follow this array; position 4 sets MAP_TYPE_NONE and adds one
        // overlay from osmTileProvider, and moving to position 2 removes it again.
        int[] types = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID,
                GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN};
        for (int position = 0; position < types.length; position++) {
            select(activity, R.id.mapTypeSpinner, position);
            assertEquals(types[position], map.getMapType());
        }
        select(activity, R.id.mapTypeSpinner, 4);
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        assertEquals(1, overlays().size());
        assertSame(WeatherMapFragment.osmTileProvider, overlays().get(0).getTileProvider());
        select(activity, R.id.mapTypeSpinner, 2);
        assertEquals(0, overlays().size());

        // Layer position i + 1 selects layers[i] and leaves exactly one overlay: index 2,
        // pressure_cntr, uses the shared pressureTileProvider, every other layer a
        // TransparencyUrlTileProvider whose alpha is transparency[i], for example 160 for pressure
        // at position 2. Position 0 removes the overlay.
        String[] layers = {"temp", "pressure", "pressure_cntr", "wind", "clouds", "precipitation", "rain", "snow"};
        int[] transparency = {150, 160, 160, 150, 160, 140, 140, 140};
        for (int i = 0; i < layers.length; i++) {
            select(activity, R.id.layerSpinner, i + 1);
            assertEquals(layers[i], WeatherMapFragment.typeOfLayer);
            assertEquals(1, overlays().size());
            if (i == 2) {
                assertSame(WeatherMapFragment.pressureTileProvider, overlays().get(0).getTileProvider());
            } else {
                assertTrue(overlays().get(0).getTileProvider() instanceof TransparencyUrlTileProvider);
                assertEquals(layers[i], transparency[i], WeatherMapFragment.transparency);
            }
        }
        select(activity, R.id.layerSpinner, 0);
        assertEquals(0, overlays().size());
    }

    @Test
    public void pressureAndOsmProvidersGiveUrlsOnlyInTheirZoomBounds() {
        // The activity is started only so the static providers exist; typeOfLayer is set by hand
        // because the pressure URL reads it.
        startWithMapPage("London");
        WeatherMapFragment.typeOfLayer = "pressure_cntr";
        UrlTileProvider pressure = (UrlTileProvider) WeatherMapFragment.pressureTileProvider;
        // getTileUrl takes x, y, zoom but the path is zoom/x/y: x 4, y 2, zoom 3 gives 3/4/2.png.
        assertEquals("http://tile.openweathermap.org/map/pressure_cntr/3/4/2.png",
                pressure.getTileUrl(4, 2, 3).toString());
        // Pressure tiles have URLs up to zoom 19 and none at 20 or -21; OSM tiles have one at zoom
        // 21 and none at 22.
        assertNotNull(pressure.getTileUrl(0, 0, 19));
        assertNull(pressure.getTileUrl(0, 0, 20));
        assertNull(pressure.getTileUrl(0, 0, -21));
        UrlTileProvider osm = (UrlTileProvider) WeatherMapFragment.osmTileProvider;
        assertEquals("http://tile.openstreetmap.org/21/1/2.png", osm.getTileUrl(1, 2, 21).toString());
        assertNull(osm.getTileUrl(1, 2, 22));
    }

    /**
     * Native graphics mode is needed so PNG compression and decoding keep real pixel values; the
     * source is one opaque pixel beside one fully transparent pixel.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void transparencyProviderGivesEveryDrawnPixelItsAlpha() throws Exception {
        Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.argb(255, 200, 40, 10));
        source.setPixel(1, 0, Color.TRANSPARENT);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);

        // The default server is stopped first; this server then answers one path with a real PNG
        // and one with bytes that decode to no image.
        WeatherApiServer.stop();
        HttpServer tiles = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        serve(tiles, "/map/temp/3/4/2.png", png.toByteArray(), true);
        serve(tiles, "/map/temp/3/5/2.png", "no image".getBytes(), true);
        tiles.start();
        try {
            WeatherMapFragment.typeOfLayer = "temp";
            // 256 by 256 is the reported tile size and 150 the alpha given to drawn pixels; with
            // typeOfLayer temp, getTile(4, 2, 3) fetches /map/temp/3/4/2.png.
            TransparencyUrlTileProvider provider = new TransparencyUrlTileProvider(256, 256, 150);
            Tile tile = provider.getTile(4, 2, 3);
            Bitmap result = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
            // The colour is kept, give or take the rounding of premultiplied alpha.
            int drawn = result.getPixel(0, 0);
            assertEquals(150, Color.alpha(drawn));
            assertEquals(200, Color.red(drawn), 2);
            assertEquals(40, Color.green(drawn), 2);
            assertEquals(10, Color.blue(drawn), 2);
            // A fully transparent pixel keeps alpha 0, so only drawn pixels are faded.
            assertEquals(0, Color.alpha(result.getPixel(1, 0)));
            assertEquals(256, tile.width);
            // Data that is no image gives no tile, and a failed download (3/6/2 is not served)
            // is passed on.
            assertSame(TileProvider.NO_TILE, provider.getTile(5, 2, 3));
            assertNull(provider.getTile(6, 2, 3));
        } finally {
            // The finally releases the port even when an assertion fails; stop(0) does not wait
            // for open exchanges.
            tiles.stop(0);
        }
    }
}
