package com.cymelio.weather.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.cymelio.weather.fragment.WeatherMapFragment;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Wraps a UrlTileProvider and re-encodes each downloaded tile with one fixed alpha level.
 */
public class TransparencyUrlTileProvider implements TileProvider {

    private UrlTileProvider _osmTileProv;
    private int _transparency;

    public TransparencyUrlTileProvider(int x, int y, int transparency) {

        _transparency = transparency; // map transparency

        // x and y are passed on as the tile width and height.
        _osmTileProv = new UrlTileProvider(x, y) {

            // Return the URL required for loading the tiles
            @Override
            public URL getTileUrl(int x, int y, int z) {
                // typeOfLayer is read on every request, so changing it affects tiles fetched
                // afterwards. Locale.US keeps the %d numbers in ASCII digits.
                String s = String.format(Locale.US, "http://" + WeatherMapFragment.typeOfLayer + ".tile.openweathermap.org/map/"
                        + WeatherMapFragment.typeOfLayer + "/%d/%d/%d.png", z, x, y);
                try {
                    return new URL(s); // The tile layer
                } catch (MalformedURLException e) {
                    // The URL comes from a fixed pattern, so a malformed one is treated as
                    // impossible.
                    throw new AssertionError(e);
                }
            }
        };
    }

    @Override
    public Tile getTile(int x, int y, int z) {
        Tile tile = _osmTileProv.getTile(x, y, z);

        // A failed download gives no tile, or the no-tile marker with no data: either is passed on.
        if (tile == null || tile.data == null) {
            return tile;
        }

        Bitmap bMap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);

        // Data that is no image gives no tile.
        if (bMap == null) {
            return NO_TILE;
        }

        bMap = makeTransparentBmp(bMap, _transparency);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // PNG keeps the alpha channel. The quality argument has no effect for this lossless
        // format.
        bMap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        tile = new Tile(tile.width, tile.height, stream.toByteArray());

        return tile;
    }

    /**
     * Change the transparency level of tile layer
     *
     * @param image a Bitmap
     * @param alpha int 0-255
     * @return the Bitmap with more or less transparency
     */
    private static Bitmap makeTransparentBmp(Bitmap image, int alpha) {

        int w = image.getWidth();
        int h = image.getHeight();

        int[] pixels = new int[w * h];
        Bitmap bm2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        image.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int y = 0; y < h; y++) {

            for (int x = 0; x < w; x++) {

                // Pixels are row-major: in a 256-wide tile, (x=3, y=2) is at index 515.
                int index = y * w + x;
                int pixel = pixels[index];

                // Fully transparent pixels stay transparent, so empty areas of the layer stay
                // clear. Every other pixel gets the same alpha, even if that raises its original
                // one.
                if (Color.alpha(pixel) != 0) {
                    pixels[index] = Color.argb(alpha, Color.red(pixel), Color.green(pixel), Color.blue(pixel));
                } else {
                    pixels[index] = pixel;
                }
            }
        }

        int transparent = Color.argb(0, 0, 0, 0);

        bm2.eraseColor(transparent);
        bm2.setPixels(pixels, 0, w, 0, 0, w, h);
        return bm2;
    }
}
