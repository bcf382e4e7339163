/*
 * Runs the AMap location client for as long as the service lives and turns each successful fix
 * into a broadcast that stays inside this app's package. onCreate configures and starts the client
 * with the service as its listener, and onDestroy stops and releases it.
 */
package com.elriren.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Continuous AMap location while MapActivity records a track. Each fix goes out as the app-only
 * broadcast MapActivity.RECEIVER_ACTION.
 */
public class LocationService extends Service implements AMapLocationListener {
    private AMapLocationClient mLocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Updates are continuous, every 1000 ms, until stopLocation is called.
        option.setOnceLocation(false);
        option.setInterval(1000);
        // City and country come with the address.
        option.setNeedAddress(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(this);
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A fix that is null or has a nonzero error code is dropped, and no broadcast is sent for
        // it.
        if (location != null && location.getErrorCode() == 0) {
            // The extra keys match the ones GoogleLocationService sends, so one receiver can
            // handle either source.
            Intent intent = new Intent(MapActivity.RECEIVER_ACTION).setPackage(getPackageName());
            intent.putExtra("Lat", location.getLatitude());
            intent.putExtra("Lon", location.getLongitude());
            intent.putExtra("city", location.getCity());
            intent.putExtra("Country", location.getCountry());
            sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Updates stop first, then the client is released; it is not used after this.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
