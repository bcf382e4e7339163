/*
 * Measures the straight-line distance between two latitude/longitude points with the AMap SDK and
 * formats it as metres or kilometres.
 */
package com.elriren.client.utils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class AmapUtil {

    /** Distance in metres. */
    public static double calcDis(double lat1, double lon1, double lat2, double lon2) {
        return AMapUtils.calculateLineDistance(new LatLng(lat1, lon1), new LatLng(lat2, lon2));
    }

    public static String calcDis2(double lat1, double lon1, double lat2, double lon2) {
        return mOrKm(calcDis(lat1, lon1, lat2, lon2));
    }

    /** "850m" under 1000 m, else km rounded half-up to two places, e.g. "1.23km". */
    public static String mOrKm(double metres) {
        if (metres < 1000) {
            // The cast truncates, so 999.9 gives "999m".
            return (int) metres + "m";
        }
        // Example: 1236 m becomes 1.236, is rounded half-up to 1.24, and is printed as "1.24km".
        BigDecimal b = new BigDecimal(metres / 1000.0);
        return new DecimalFormat("0.00").format(b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + "km";
    }
}
