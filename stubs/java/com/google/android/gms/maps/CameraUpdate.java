/*
 * Stand-in for Google Maps (Play services, a renderer that cannot run here): it keeps what the
 * app gives it and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Moves the camera to a point at a zoom. */
public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(LatLng target, float zoom) {
        position = new CameraPosition(target, zoom);
    }
}
