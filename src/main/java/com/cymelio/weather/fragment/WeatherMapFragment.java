/*
 * Shows a Google map centred on a city marker, and lets the user pick a base map from one spinner
 * and a weather tile layer from another. The map, the overlays, the tile providers, the
 * coordinates and the chosen layer all live in static fields, so the static setMarker can be
 * called without an instance and rebuilds the marker and overlays from that shared state.
 * onCreateView restores the coordinates and spinner positions from the saved bundle or from
 * default preferences, then wires up the spinners and builds two URL tile providers.
 * onSaveInstanceState and onDestroy may first replace the coordinates with those held by
 * GetWeatherAsyncTask, then store them in the bundle or in preferences.
 */
package com.cymelio.weather.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.cymelio.weather.R;
import com.cymelio.weather.util.TransparencyUrlTileProvider;
import com.cymelio.weather.util.asynctask.GetForecastAsyncTask;
import com.cymelio.weather.util.asynctask.GetWeatherAsyncTask;
import com.cymelio.weather.view.adapter.CustomInfoWindowAdapter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Класс для работы с картой
 */
public class WeatherMapFragment extends Fragment {
    /**
     * Layer name inserted into the weather tile URL path; an empty string means no weather layer
     * is shown. The layer spinner sets it, and it is read each time a tile URL is built, so tiles
     * requested later follow the newest choice.
     */
    public static String typeOfLayer;
    /**
     * Default preferences, read in onCreateView for the starting coordinates and written in
     * onDestroy.
     */
    SharedPreferences mSharedPreferences;
    View rootView;
    /**
     * Map and its host fragment; when getMap returns null, no marker, spinner adapter, listener or
     * tile provider is set up.
     */
    public static SupportMapFragment mSupportMapFragment;
    public static GoogleMap mGoogleMap;
    /**
     * True while the OpenStreetMap base layer is chosen, so setMarker adds that overlay again
     * after clearing the map.
     */
    public static Boolean isOpenStreetMap;
    /**
     * Whether the marker's info window is open; the marker click listener toggles it.
     */
    public static Boolean isInfoWindowShown;
    /**
     * Activity captured in onCreate; the spinner prompt strings are read through it.
     */
    public static Activity mActivity;
    /**
     * Coordinates as decimal strings, parsed with Double.parseDouble before the marker is placed;
     * null or empty strings skip the marker.
     */
    public static String latitude;
    public static String longitude;
    /**
     * Value handed to each new TransparencyUrlTileProvider; layer choices set it to 140, 150 or
     * 160, while the pressure contour layer leaves it as it was.
     */
    public static int transparency;
    Spinner mapTypeSpinner, layerSpinner;
    /**
     * Spinner positions to restore; they come from the bundle after recreation and are 0 on first
     * creation.
     */
    int mapTypeSpinnerSelectedItem, layerSpinnerSelectedItem;
    /**
     * Both are built in onCreateView: pressureTileProvider serves OpenWeatherMap tiles for the
     * current typeOfLayer, and osmTileProvider serves OpenStreetMap tiles for the OSM base map.
     */
    public static TileProvider pressureTileProvider, osmTileProvider;
    /**
     * Current overlays; the old weather overlay is removed before a replacement is added, so this
     * field holds only the latest one.
     */
    public static TileOverlay osmTileOverlay, weatherTileOverlay;

    /**
     * Creates the fragment with the given value stored under the "position" argument key; nothing
     * in this class reads that key back.
     */
    public static WeatherMapFragment init(int val) {
        WeatherMapFragment weatherMapFragment = new WeatherMapFragment();
        Bundle args = new Bundle();
        args.putInt("position", val);
        weatherMapFragment.setArguments(args);
        return weatherMapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // After recreation the bundle written by onSaveInstanceState wins; otherwise coordinates
        // come from preferences, with fixed fallbacks when none were stored, and both spinners
        // start at position 0.
        if (savedInstanceState != null) {
            latitude = savedInstanceState.getString("latitude");
            longitude = savedInstanceState.getString("longitude");
            mapTypeSpinnerSelectedItem = savedInstanceState.getInt("mapTypeSpinnerItem");
            layerSpinnerSelectedItem = savedInstanceState.getInt("layerSpinnerItem");
        } else {
            latitude = mSharedPreferences.getString("latitude", "55.75222");
            longitude = mSharedPreferences.getString("longitude", "37.615555");
            mapTypeSpinnerSelectedItem = 0;
            layerSpinnerSelectedItem = 0;
        }

        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mapTypeSpinner = (Spinner) rootView.findViewById(R.id.mapTypeSpinner);
        layerSpinner = (Spinner) rootView.findViewById(R.id.layerSpinner);

        // The map lives in a child fragment declared in the inflated layout, so it is looked up
        // through the child fragment manager only after inflation.
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        Log.v("TAG",""+mSupportMapFragment);
        // getMap may return null; all map setup below sits inside that check.
        mGoogleMap = mSupportMapFragment.getMap();
        // Reset on each view creation: OSM off, no weather layer, and a transparency of 160.
        isOpenStreetMap = false;
        typeOfLayer = "";
        transparency = 160;

        if (mGoogleMap != null) {
            mGoogleMap.setMyLocationEnabled(true);
            if (latitude != null && longitude != null
                    && !latitude.equals("") && !longitude.equals("")) {
                // Runs while OSM is off and typeOfLayer is empty, so setMarker has no overlay to
                // add again at this point.
                setMarker(Double.parseDouble(latitude), Double.parseDouble(longitude));
            }
            //Настройка спинеров
            String[] mapTypes = getActivity().getBaseContext().getResources().getStringArray(R.array.mapTypeArray);
            // Both spinners use one layout for the closed view and another for the drop-down list.
            ArrayAdapter<String> mapTypeAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(),
                    R.layout.item_map_spinner, mapTypes);
            mapTypeAdapter.setDropDownViewResource(R.layout.item_map_spinner_drop_down);
            mapTypeSpinner.setAdapter(mapTypeAdapter);
            mapTypeSpinner.setPrompt(mActivity.getResources().getString(R.string.map_type_prompt));
            // Restores the saved position; positions follow the order of mapTypeArray, and the
            // switch below maps each one to a map type.
            mapTypeSpinner.setSelection(mapTypeSpinnerSelectedItem);
            mapTypeSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Positions 0 to 3 select built-in map types; position 4 hides the
                            // base map and shows OSM tiles as an overlay instead.
                            switch (position) {
                                case 0:
                                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    isOpenStreetMap = false;
                                    break;
                                case 1:
                                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                    isOpenStreetMap = false;
                                    break;
                                case 2:
                                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                    isOpenStreetMap = false;
                                    break;
                                case 3:
                                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                    isOpenStreetMap = false;
                                    break;
                                case 4:
                                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                                    isOpenStreetMap = true;
                                    osmTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(osmTileProvider));
                                    // An active weather overlay is removed and added again after
                                    // the OSM overlay, with the provider chosen by layer name: the
                                    // contour layer uses pressureTileProvider, and any other layer
                                    // gets a new TransparencyUrlTileProvider with the current
                                    // transparency.
                                    if (weatherTileOverlay != null
                                            && typeOfLayer != "") {
                                        weatherTileOverlay.clearTileCache();
                                        weatherTileOverlay.remove();
                                        if (typeOfLayer == "pressure_cntr")
                                            weatherTileOverlay = mGoogleMap.addTileOverlay(new
                                                    TileOverlayOptions().tileProvider(pressureTileProvider));
                                        else
                                            weatherTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                                                    .tileProvider(new TransparencyUrlTileProvider(256, 256, transparency)));
                                    }
                                    break;
                            }
                            // Choosing a built-in type removes the OSM overlay; for position 4
                            // isOpenStreetMap is true, so the overlay just added stays.
                            if (!isOpenStreetMap && osmTileOverlay != null && osmTileProvider != null) {
                                osmTileOverlay.clearTileCache();
                                osmTileOverlay.remove();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
            // Layer positions follow layerArray; the switch below gives each one a layer name.
            String[] layers = getActivity().getBaseContext().getResources().getStringArray(R.array.layerArray);
            ArrayAdapter<String> layerAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(),
                    R.layout.item_map_spinner, layers);
            layerAdapter.setDropDownViewResource(R.layout.item_map_spinner_drop_down);
            layerSpinner.setAdapter(layerAdapter);
            layerSpinner.setPrompt(mActivity.getResources().getString(R.string.layer_prompt));
            layerSpinner.setSelection(layerSpinnerSelectedItem);
            layerSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 turns weather off. Every other case sets typeOfLayer and,
                            // except the contour case, a transparency, then swaps the old overlay
                            // for a new one. For example, position 6 sets "precipitation" and 140,
                            // removes the current overlay and adds a TransparencyUrlTileProvider
                            // built with 140.
                            switch (position) {
                                case 0:
                                    typeOfLayer = "";
                                    if (weatherTileOverlay != null) {
                                        weatherTileOverlay.clearTileCache();
                                        weatherTileOverlay.remove();
                                    }
                                    break;
                                case 1:
                                    typeOfLayer = "temp";
                                    transparency = 150;
                                    if (weatherTileOverlay != null) {
                                        weatherTileOverlay.clearTileCache();
                                        weatherTileOverlay.remove();
                                    }
                                    weatherTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                                            .tileProvider(new TransparencyUrlTileProvider(256, 256, transparency)));
                                    break;
                                case 2:
                                    typeOfLayer = "pressure";
                                    transparency = 160;
                                    if (weatherTileOverlay != null) {
                                        weatherTileOverlay.clearTileCache();
                                        weatherTileOverlay.remove();
                                    }
                                    weatherTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                                            .tileProvider(new TransparencyUrlTileProvider(256, 256, transparency)));
                                    break;
                                case 3:
                                    // pressureTileProvider builds its URLs from typeOfLayer, so
                                    // this assignment must come before the overlay is added;
                                    // transparency is left unchanged.
                                    typeOfLayer = "pressure_cntr";
                                    if (weatherTileOverlay != null) {
                                        weatherTileOverlay.clearTileCache();
                                        weatherTileOverlay.remove();
                                    }
                                    weatherTileOverlay = mGoogleMap.addTileOverlay(new
                                            TileOverlayOptions().tileProvider(pressureTileProvider));
                                    break;
                                case 4:
                                    typeOfLayer = "wind";
                                    transparency = 150;
                                    if (weatherTileOverlay != null) {
                                        weatherTileOverlay.clearTileCache();
                                        weatherTileOverlay.remove();
                                    }
                                    weatherTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                                            .tileProvider(new TransparencyUrlTileProvider(256, 256, transparency)));
                                    break;
                                case 5:
                                    typeOfLayer = "clouds";
                                    transparency = 160;
                                    if (weatherTileOverlay != null) {
                                        weatherTileOverlay.clearTileCache();
                                        weatherTileOverlay.remove();
                                    }
                                    weatherTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                                            .tileProvider(new TransparencyUrlTileProvider(256, 256, transparency)));
                                    break;
                                case 6:
                                    typeOfLayer = "precipitation";
                                    transparency = 140;
                                    if (weatherTileOverlay != null) {
                                        weatherTileOverlay.clearTileCache();
                                        weatherTileOverlay.remove();
                                    }
                                    weatherTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                                            .tileProvider(new TransparencyUrlTileProvider(256, 256, transparency)));
                                    break;
                                case 7:
                                    typeOfLayer = "rain";
                                    transparency = 140;
                                    if (weatherTileOverlay != null) {
                                        weatherTileOverlay.clearTileCache();
                                        weatherTileOverlay.remove();
                                    }
                                    weatherTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                                            .tileProvider(new TransparencyUrlTileProvider(256, 256, transparency)));
                                    break;
                                case 8:
                                    typeOfLayer = "snow";
                                    transparency = 140;
                                    if (weatherTileOverlay != null) {
                                        weatherTileOverlay.clearTileCache();
                                        weatherTileOverlay.remove();
                                    }
                                    weatherTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                                            .tileProvider(new TransparencyUrlTileProvider(256, 256, transparency)));
                                    break;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
            // One provider is shared by every contour overlay, and it reads typeOfLayer when each
            // tile is requested rather than when it is built.
            pressureTileProvider = new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int z) {
                    // typeOfLayer is concatenated into the format string before formatting, so
                    // only the three %d slots take values. With "pressure_cntr" and z=3, x=4, y=2,
                    // the path ends in pressure_cntr/3/4/2.png.
                    String s = String.format(Locale.US, "http://tile.openweathermap.org/map/" + typeOfLayer +
                            "/%d/%d/%d.png", z, x, y);

                    // A null URL from a UrlTileProvider means there is no tile at this position,
                    // so nothing is drawn there.
                    if (!checkTileExists(x, y, z)) {
                        return null;
                    }

                    try {
                        return new URL(s);
                    } catch (MalformedURLException e) {
                        // The URL is built from a fixed http prefix, so a MalformedURLException is
                        // treated as impossible and rethrown as an error.
                        throw new AssertionError(e);
                    }
                }

                /**
                 * Проверяет, существует ли плитка с заданными x, y и z.
                 */
                private boolean checkTileExists(int x, int y, int z) {
                    // Only the zoom is checked, and x and y pass for any value; a zoom above 19
                    // yields no contour tile.
                    int minZoom = -20;
                    int maxZoom = 19;

                    if ((z < minZoom || z > maxZoom)) {
                        return false;
                    }

                    return true;
                }
            };
            // Serves OpenStreetMap tiles at z/x/y.png; it is used only while the OSM map type is
            // chosen.
            osmTileProvider = new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int z) {
                    String s = String.format(Locale.US, "http://tile.openstreetmap.org/%d/%d/%d.png", z, x, y);

                    if (!checkTileExists(x, y, z)) {
                        return null;
                    }

                    try {
                        return new URL(s);
                    } catch (MalformedURLException e) {
                        throw new AssertionError(e);
                    }
                }

                /**
                 * Проверяет, существует ли плитка с заданными x, y и z.
                 */
                private boolean checkTileExists(int x, int y, int z) {
                    // Same zoom-only check as the contour provider, but OSM tiles are allowed up
                    // to zoom 21.
                    int minZoom = -20;
                    int maxZoom = 21;

                    if ((z < minZoom || z > maxZoom)) {
                        return false;
                    }

                    return true;
                }
            };
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Сохранение состояния
        if (GetForecastAsyncTask.exception != null
                && GetForecastAsyncTask.exception == "NULL"
                && latitude != null && longitude != null
                && !latitude.equals("") && !longitude.equals("")) {
            // Reached only when the forecast task's exception field holds "NULL" and the current
            // coordinates are non-empty; the coordinates are then taken over from
            // GetWeatherAsyncTask.
            latitude = GetWeatherAsyncTask.latitude;
            longitude = GetWeatherAsyncTask.longitude;
        }
        outState.putString("latitude", latitude);
        outState.putString("longitude", longitude);
        // Positions are read from the spinners themselves rather than the restored fields, so a
        // change the user made is kept.
        outState.putInt("mapTypeSpinnerItem", mapTypeSpinner.getSelectedItemPosition());
        outState.putInt("layerSpinnerItem", layerSpinner.getSelectedItemPosition());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same takeover of coordinates as in onSaveInstanceState, done before they are persisted.
        if (GetForecastAsyncTask.exception != null
                && GetForecastAsyncTask.exception == "NULL"
                && latitude != null && longitude != null
                && !latitude.equals("") && !longitude.equals("")) {
            latitude = GetWeatherAsyncTask.latitude;
            longitude = GetWeatherAsyncTask.longitude;
        }
        //Сохранение настройки
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("latitude", latitude);
        editor.putString("longitude", longitude);
        // commit writes synchronously; on the next creation without a saved bundle, onCreateView
        // reads these values as its starting coordinates.
        editor.commit();
    }

    /**
     * Метод, для работы с картой
     * @param lat - широта
     * @param lng - долгота
     */
    public static void setMarker(double lat, double lng) {
        // Does nothing until onCreateView has obtained a map. clear removes every marker and
        // overlay from the map, so the OSM overlay and the weather overlay have to be added again
        // afterwards.
        if (mGoogleMap != null) {
            mGoogleMap.clear();
            if (isOpenStreetMap) {
                osmTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                        .tileProvider(osmTileProvider));
            }
            // The weather overlay is removed through its old handle and replaced, with the
            // provider picked by layer name in the same way as the map type spinner does.
            if (weatherTileOverlay != null
                    && typeOfLayer != "") {
                weatherTileOverlay.clearTileCache();
                weatherTileOverlay.remove();

                if (typeOfLayer == "pressure_cntr") {
                    weatherTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                            .tileProvider(pressureTileProvider));
                } else {
                    weatherTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                            .tileProvider(new TransparencyUrlTileProvider(256, 256, transparency)));
                }
            }
            mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
            final LatLng coordinate = new LatLng(lat, lng);
            // Keeps the current zoom and only moves the centre to the new point.
            CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(coordinate,
                    mGoogleMap.getCameraPosition().zoom);
            mGoogleMap.animateCamera(camera);

            BitmapDescriptor icon = BitmapDescriptorFactory
                    .fromResource(R.drawable.marker_city);
            // The info window opens at once, which is why isInfoWindowShown starts as true.
            mGoogleMap.addMarker(new MarkerOptions().position(coordinate).icon(icon)).showInfoWindow();
            isInfoWindowShown = true;

            // Tapping the info window zooms to level 14 on the same point; the listener captures
            // coordinate, and each call to setMarker installs a new listener with the new point.
            mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(coordinate, 14);
                    mGoogleMap.animateCamera(camera);
                }
            });

            // Each tap toggles the info window; returning true consumes the event, so the map
            // skips its default marker handling such as centring the camera.
            mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker m) {
                    if (isInfoWindowShown) {
                        m.hideInfoWindow();
                        isInfoWindowShown = false;
                    } else {
                        m.showInfoWindow();
                        isInfoWindowShown = true;
                    }
                    return true;
                }
            });
        }
    }
}
