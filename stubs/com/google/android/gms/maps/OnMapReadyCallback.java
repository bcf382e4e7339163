// Stand-in for Google Maps' OnMapReadyCallback (the served play-services-maps needs androidx).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
