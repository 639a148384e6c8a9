/*
 * Stand-in for Google Maps (Play services, a renderer that cannot run here): it keeps what the
 * app gives it and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/** An overlay on the map's list of overlays; remove() takes it off that list. */
public class TileOverlay {
    private final List<TileOverlay> mapOverlays;
    private final TileProvider tileProvider;

    public TileOverlay(List<TileOverlay> mapOverlays, TileProvider tileProvider) {
        this.mapOverlays = mapOverlays;
        this.tileProvider = tileProvider;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    /** Nothing is drawn, so no tile is cached. */
    public void clearTileCache() {
    }

    public void remove() {
        mapOverlays.remove(this);
    }
}
