/*
 * Sets up process-wide state when the app starts and runs the app-wide position feed. onCreate
 * publishes the instance through self, starts image loading, restores the logged-in user and the
 * SimParam settings, and forces English on first open. It then calls startLoction, which picks the
 * AMap client when the locale language is zh and the system LocationManager otherwise. Both
 * provider callbacks write into the one shared location object, drop fixes that jump too far for
 * the time elapsed, stamp lastGps and pass that same object to every registered
 * OnLocationListener. Other classes read and write language, city and user directly.
 */
package com.elriren.client;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Criteria;
import android.net.ConnectivityManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.elriren.client.bean.GpsLoction;
import com.elriren.client.bean.SimParam;
import com.elriren.client.bean.User;
import com.elriren.client.utils.AmapUtil;
import com.elriren.client.utils.FileUtils;
import com.elriren.client.utils.SharePreferenceUtil;
import com.elriren.client.utils.SimParamUtils;
import com.elriren.client.utils.U;

import java.util.ArrayList;
import java.util.Locale;

public class App extends Application {
    /**
     * Assigned at the start of onCreate. The activity base classes dereference it in
     * switchLanguage, so it is usable only after App.onCreate has run.
     */
    public static App self;
    private static final String USER = "_user_info";
    private static final String TAG = App.class.getSimpleName();
    public SimParam mSimParam;
    private Thread mThread;
    /**
     * Static; the AMap callback overwrites it on every callback, before the error code is checked,
     * so a failed fix also updates it.
     */
    public static float phoenSpeed;
    /**
     * Stays null until the first accepted fix, then one instance is mutated in place. Listeners
     * therefore receive the same object each time and must copy any values they want to keep.
     */
    public GpsLoction location;
    public User user;
    public String language = "en";// 默认英文
    public static boolean isFistToaMap;
    public static boolean isFistToGMap;
    // 1 高德定位, 2 系统 LocationManager 定位
    int loctype = 0 ;
    /**
     * A value of -1 means no fix has been accepted yet, which turns off the jump filter in both
     * callbacks. Only accepted fixes update it.
     */
    long lastGps = -1; //上一次定位时间
    /**
     * Cache filled by AMap fixes or by reverseCity. An empty value makes reverseCity run a geocode
     * query.
     */
    public String city = "";

    static {
        // Runs once, when the class loads, before any instance exists. An UnsatisfiedLinkError is
        // swallowed so the app still starts on devices where the library cannot load.
        try {
            SoLoaderShim.loadLibrary("webp");
        } catch (UnsatisfiedLinkError e) {
            // webp 原生库加载失败时忽略
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so that code reached from the calls below can use App.self.
        self = this;
        Fresco.initialize(this);
        // The user is read back from the file only when the china_isLogin flag is set; otherwise
        // user stays null.
        if (SharePreferenceUtil.getBoolean(this,
                "china_isLogin"))
            user = (User) FileUtils.readObject(USER, this);
        initSimParam();
        // Runs only on first open and then records the flag, so it happens once. The broadcast is
        // local to this process. Because it runs before startLoction, the locale on a first launch
        // is English, so the system provider is chosen.
        if (!U.getOpenTag(this)) {
            switchLanguage("en");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.elriren.client.action.onlanguage.change"));
            U.rememberOpenTag(this, true);
        }
        startLoction();
        // Manifest receivers get no connectivity changes from API 24 on.
        registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Writes user under the same key that onCreate reads, so changes made to user fields survive a
     * restart only after this is called.
     */
    public void saveUser() {
        FileUtils.saveObject(user, USER, this);
    }

    private void initSimParam() {

        // A null result means no settings are stored, so the defaults below are used.
        mSimParam = SimParamUtils.load(this);
        if (mSimParam == null) {
            mSimParam = new SimParam();
            mSimParam.sensitivity = 50;
            mSimParam.ldeep = 0;
            mSimParam.mdeep = 20;
            mSimParam.frequency = 3;
            mSimParam.warndeep = 0;
            mSimParam.fishIco = true;
            mSimParam.fishtype = 3;
            mSimParam.clutter = 0; // 杂波 0 - 5
            mSimParam.unit = 0; //  单位 0 - 1
            mSimParam.bgcolor = 1; //  背景 0 - 1
            mSimParam.sonarColor = 0; //  颜色 0 - 1
            mSimParam.speed = 100; //  波速 -200 - + 200
            mSimParam.modle = 1; //  model 0 -1
            mSimParam.exploreauto = true;
        }
        // Applies to loaded settings as well as defaults: with exploreauto set, ldeep is reset to
        // 0 on every start.
        if (mSimParam.exploreauto) {
            mSimParam.ldeep = 0;
        }
    }


    /**
     * Stops both providers first, so only one delivers fixes. It can be called again after a
     * language change to switch providers. Example: locale zh_CN gives getLanguage "zh", so AMap
     * runs with loctype 1; en_US gives the system provider with loctype 2.
     */
    public void startLoction() {
        if("zh".equals(getResources().getConfiguration().locale.getLanguage())) {
            stopGoogleLoc();
            stoptAmapLoction();
            startAmapLoction();
            loctype = 1;
        } else {
            stopGoogleLoc();
            stoptAmapLoction();
            startGoogleLoc();
            loctype = 2;
        }
    }

    /**
     * Both provider callbacks iterate this list. The contains check in regOnLocationListener keeps
     * each listener, compared with equals, in the list at most once.
     */
    private ArrayList<OnLocationListener> locLostener = new ArrayList<OnLocationListener>();
    public interface OnLocationListener {
        void onLocation(GpsLoction location);
    }
    public void regOnLocationListener(OnLocationListener listener) {
        if(!locLostener.contains(listener)) {
            locLostener.add(listener);
        }
    }
    public void unregOnLocationListener(OnLocationListener listener) {
        locLostener.remove(listener);
    }

    private LocationManager locMgr = null;
    private Criteria crit = new Criteria();
    private LocationListener onLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Jump filter. time is the seconds since the last accepted fix (milliseconds divided
            // by 1000f). Example: 3000 ms ago gives time 3.0 and a limit of 210, so a fix 250 away
            // by calcDis is dropped. lastGps stays unchanged, so the limit keeps growing until a
            // fix passes.
            if(lastGps != -1 && App.this.location != null) {
                double time = (System.currentTimeMillis() - lastGps)/1000f;
                if(AmapUtil.calcDis(App.this.location.lat , App.this.location.lon, location.getLatitude() , location.getLongitude()) > time * 70) {
                    return;
                }
            }
            // Created on the first accepted fix and reused after that.
            if(App.this.location == null) {
                App.this.location = new GpsLoction();
            }
            App.this.location.lat = location.getLatitude();
            App.this.location.lon = location.getLongitude();
            lastGps = System.currentTimeMillis();
            // One try surrounds the whole loop. An exception from one listener is printed and ends
            // delivery to the listeners after it for this fix.
            try {
                for(OnLocationListener listener : locLostener) {
                    listener.onLocation(App.this.location);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        public void onProviderDisabled(String provider) {

        }
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };
    private void startGoogleLoc() {
        try {
            locMgr = (LocationManager) getSystemService(
                    Context.LOCATION_SERVICE);
            crit.setAccuracy(Criteria.ACCURACY_FINE);

            // Asks for updates at most every 1000 ms and after 5 m of movement, with fine
            // accuracy. The null looper makes callbacks use the calling thread's looper. Any
            // exception, such as a missing permission, is printed and no updates start.
            locMgr.requestLocationUpdates(1000, 5, crit, onLocationListener, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Exceptions are printed and ignored, so startLoction always goes on to start the next
     * provider.
     */
    private void stopGoogleLoc() {
        try {
            locMgr.removeUpdates(onLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate loads classes that may sit in secondary
        // dex files.
        MultiDex.install(this);
    }

    private AMapLocationClient locationClient = null;

    private void startAmapLoction() {
        // A new client is built on each start. startLoction destroys the previous one first
        // through stoptAmapLoction.
        locationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位参数
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位监听
        locationClient.setLocationListener( new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                Log.i(TAG , "定位成功" + loc.getCity());
                // Recorded even when the error code below marks the fix as failed.
                phoenSpeed = loc.getSpeed();
                if (loc.getErrorCode() == 0) {
                    // The same filter as the system path, but with 41 per second. Example: 2 s
                    // since the last fix gives a limit of 82.
                    if(lastGps != -1 && location != null) {
                        double time = (System.currentTimeMillis() - lastGps)/1000f;
                        if(AmapUtil.calcDis(location.lat , location.lon, loc.getLatitude() , loc.getLongitude()) > time * 41) {
                            return;
                        }
                    }
                    if(location == null) {
                        location = new GpsLoction();
                    }
                    location.lat = loc.getLatitude();
                    location.lon = loc.getLongitude();
                    // The city comes from the address that this client requests. If it is empty or
                    // null, reverseCity falls back to a geocode query.
                    location.city = loc.getCity();
                    city = loc.getCity();
                    lastGps = System.currentTimeMillis();
                    try {
                        for(OnLocationListener listener : locLostener) {
                            listener.onLocation(location);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        locationOption.setNeedAddress(false);
        locationOption.setGpsFirst(true);
        locationOption.setInterval(1000);
        locationOption.setOnceLocation(false); // 连续定位
        locationOption.setNeedAddress(true); // 地址
        // The options take effect only because they are set before startLocation: GPS first, 1000
        // ms interval, continuous updates, with an address.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * Does nothing when no client exists. Otherwise it releases the client and clears the field so
     * the next start builds a fresh one.
     */
    private void stoptAmapLoction() {
        if(locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }


    /**
     * 获取地点被动查询城市
     *
     */
    public String reverseCity() {
        // Returns the cached city when it is present. Otherwise it reverse-geocodes the current
        // location with a radius of 200 on the calling thread and caches the result. location must
        // be non-null. On failure the exception is printed and the still-empty city is returned.
        if(TextUtils.isEmpty(city)) {
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(location.lat, location.lon), 200,
                    GeocodeSearch.AMAP);
            GeocodeSearch geocoderSearch = new GeocodeSearch(this);
            try {
                 city = geocoderSearch.getFromLocation(query).getCity();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return city;
    }


    /**
     * Maps the code to a Locale, with unknown codes falling to English, and updates this app's
     * resources and language. It stores the raw code under language_set, which the activity base
     * classes re-apply in onCreate. Example: "it" sets English and "en", but "it" is what gets
     * stored.
     */
    protected void switchLanguage(String language) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (language) {
            case "en":
            default:
                config.locale = Locale.ENGLISH;
                self.language = "en";
                break;
            case "zh":
                config.locale = Locale.SIMPLIFIED_CHINESE;
                self.language = language;
                break;
            case "ru":
                config.locale = new Locale("ru", "");
                self.language = language;
                break;
            case "pt":
                config.locale = new Locale("pt", "");
                self.language = language;
                break;
            case "de":
                config.locale = Locale.GERMAN;
                self.language = language;
                break;
            case "nl":
                config.locale = new Locale("nl", "");
                self.language = language;
                break;
            case "hu":
                config.locale = new Locale("hu", "");
                self.language = language;
                break;
            case "fr":
                config.locale = Locale.FRENCH;
                self.language = language;
                break;
            case "pl":
                config.locale = new Locale("pl", "");
                self.language = language;
                break;
            case "ko":
                config.locale = Locale.KOREAN;
                self.language = language;
                break;
            case "ja":
                config.locale = Locale.JAPANESE;
                self.language = language;
                break;
            case "es":
                config.locale = new Locale("es", "");
                self.language = language;
                break;
        }
        resources.updateConfiguration(config, dm);

        SharePreferenceUtil.setValue(this,
                "language_set", language);
    }
}
