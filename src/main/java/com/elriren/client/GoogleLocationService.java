package com.elriren.client;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Continuous system location while MapActivity records a track (the caller holds
 * ACCESS_FINE_LOCATION). Each fix goes out as the app-only broadcast MapActivity.RECEIVER_ACTION.
 */
public class GoogleLocationService extends Service {
    private static final String TAG = GoogleLocationService.class.getSimpleName();
    private LocationManager locMgr;
    private HandlerThread thread;
    private String city = "";
    private String country = "";

    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Runs on the worker thread, so the blocking geocoder call is allowed here.
            if (TextUtils.isEmpty(country)) {
                reverse(location);
            }
            Intent intent = new Intent(MapActivity.RECEIVER_ACTION).setPackage(getPackageName());
            intent.putExtra("Lat", location.getLatitude());
            intent.putExtra("Lon", location.getLongitude());
            intent.putExtra("city", city);
            intent.putExtra("Country", country);
            sendBroadcast(intent);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}
        public void onProviderEnabled(String provider) {}
        public void onProviderDisabled(String provider) {}
    };

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread(TAG);
        thread.start();
        locMgr = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria crit = new Criteria();
        crit.setAccuracy(Criteria.ACCURACY_FINE);
        locMgr.requestLocationUpdates(1000, 5, crit, listener, thread.getLooper());
    }

    /**
     * City and country are looked up once, until a lookup succeeds. MapActivity picks AMap only for
     * the country "中国", the name AMap gives, so China is reported by that name.
     */
    private void reverse(Location location) {
        try {
            List<Address> list = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                Address address = list.get(0);
                city = address.getLocality() == null ? "" : address.getLocality();
                country = "CN".equals(address.getCountryCode()) ? "中国" : address.getCountryName();
            }
        } catch (IOException e) {
            Log.e(TAG, " " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        locMgr.removeUpdates(listener);
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
