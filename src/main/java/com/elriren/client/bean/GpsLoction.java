/*
 * Serializable coordinate holder with a second pair latb/lonb and a city name.
 */
package com.elriren.client.bean;

import java.io.Serializable;

/**
 * 位置信息
 */

public class GpsLoction implements Serializable {
    public double lat;
    public double lon;
    public double latb;
    public double lonb;
    public String city;

    /**
     * The text form leaves out city.
     */
    @Override
    public String toString() {
        return "GpsLoction{" +
                "lat=" + lat +
                ", lon=" + lon +
                ", latb=" + latb +
                ", lonb=" + lonb +
                '}';
    }

    /**
     * Sets only lat and lon; latb and lonb stay 0.0 and city stays null.
     */
    public GpsLoction(double la, double lo) {
        lat = la;
        lon = lo;
    }

    public GpsLoction() {
    }
}
