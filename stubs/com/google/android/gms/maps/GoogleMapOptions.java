// Stand-in for Google Maps' GoogleMapOptions (the served play-services-maps needs androidx).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMapOptions {
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }
}
