// Stand-in for Google Maps' LatLngBounds (the served play-services-maps needs androidx): the app only creates a Builder.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public static final class Builder {
    }
}
