/*
 * Stand-in for Google Maps (Play services, a renderer that cannot run here): it keeps what the
 * app gives it and draws nothing.
 */
package com.google.android.gms.maps.model;

/** An image given by its drawable resource id. */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
