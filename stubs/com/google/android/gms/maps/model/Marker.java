// Stand-in for Google Maps' Marker (the served play-services-maps needs androidx).
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/**
 * Made by GoogleMap.addMarker: lives in the map's marker list and redraws the map when it changes.
 */
public final class Marker {
    private final List<Marker> owner;
    private final View mapView;
    private final String title;
    private LatLng position;
    private Object tag;
    private boolean infoWindowShown;

    /**
     * The options' icon is not kept, so every marker looks the same whatever icon was set.
     */
    public Marker(MarkerOptions options, List<Marker> owner, View mapView) {
        this.owner = owner;
        this.mapView = mapView;
        title = options.title;
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
        mapView.invalidate();
    }

    public String getTitle() {
        return title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        mapView.invalidate();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        mapView.invalidate();
    }

    public void remove() {
        owner.remove(this);
        mapView.invalidate();
    }
}
