/*
 * Shows an AMap map centred on the device fix, loads nearby hot spots as typed markers, and
 * records a walked track. Fixes arrive from App through onLocation. While the action button's tag
 * equals TAG_B they go to onLocNew, which appends "lon,lat;" lines to a cache file, redraws the
 * polyline and adds to totalDis. Ending a track zips that file and either uploads it and saves a
 * history record, or queues it in the "path" preference when offline. onResume then offers to
 * upload the queued record. The fields mAction's tag, loc, last, last2, setsFile and points carry
 * the recording state between these callbacks, and the wake lock is held from onCreate until
 * onDestroy.
 */
package com.elriren.client.ui.map;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.AlertDialog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.NetworkReceiver;
import com.elriren.client.R;
import com.elriren.client.WhiteService;
import com.elriren.client.bean.Find;
import com.elriren.client.bean.GpsLoction;
import com.elriren.client.bean.HotTypeResult;
import com.elriren.client.bean.UploadResult;
import com.elriren.client.data.FindData;
import com.elriren.client.data.HistoryData;
import com.elriren.client.data.UserData;
import com.elriren.client.ui.MainActivity;
import com.elriren.client.ui.newActivity.FoundActivity;
import com.elriren.client.ui.user.AddHotPointActivity;
import com.elriren.client.ui.user.FindInfoActivity;
import com.elriren.client.ui.user.NoteCalenderActivity;
import com.elriren.client.ui.user.UserHistoryActivity;
import com.elriren.client.ui.user.UserMainActivity;
import com.elriren.client.ui.weather.WeatherActivity;
import com.elriren.client.ui.workmodle.TakePhotoActivity;
import com.elriren.client.utils.AmapUtil;
import com.elriren.client.utils.FileUtils;
import com.elriren.client.utils.MD5Util;
import com.elriren.client.utils.SharePreferenceUtil;
import com.elriren.client.utils.ZipUtil;
import com.elriren.client.widget.TabButton;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * 高德地图
 */
public class AMapActivity extends BaseActivity implements View.OnClickListener, App.OnLocationListener, AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener,NetworkReceiver.OnWifiConnected{
    /**
     * The MapView gets onCreate, onResume, onPause and onDestroy forwarded from this activity's
     * own lifecycle methods.
     */
    private MapView mapView;
    private AMap aMap;
    /**
     * Request code for MapSettingActivity; an OK result's "data" extra becomes m_type.
     */
    private final static int RQ = 423;
    /**
     * Request code for AddHotPointActivity; an OK result reloads the hot spots around loc.
     */
    private final static int RQ_ADD_HOT = 101;
    private static final String TAG = AMapActivity.class.getSimpleName();
    /**
     * Start/end button; a tag equal to TAG_B means a track is being recorded, and onLocation,
     * onLocNew, setMapStatus, onSaveInstanceState and onClick all test it.
     */
    TextView mAction;
    View mBottom;
    /**
     * Start-of-track marker, replaced when a new track starts and removed when one ends.
     */
    Marker mSMarker;
    /**
     * Polyline now on the map; updateLine swaps in a rebuilt one on each recorded point.
     */
    Polyline mLineMarker;
    View slid;
    /**
     * Marker whose info window is open; a second tap on it closes the window, and a map tap also
     * clears it.
     */
    private Marker lastMarker;
    /**
     * 是否点击了图标
     */
    private boolean isMarker;
    /**
     * 1 is satellite, 2 normal, 3 satellite with traffic; setMapType ignores other values.
     */
    int m_type = 1;
    /**
     * Decremented by a failed hot-spot load unless it is already 1.
     */
    public int page = 1;
    private ImageView mLocation;// 定位图片
    /**
     * Last position given to setMapStatus; the locate button centres the camera here rather than
     * on loc.
     */
    private LatLng myPosition;// 当前位置
    /**
     * Bundle key for fname; its presence in a saved state tells onRestoreInstanceState that a
     * track was running.
     */
    private static final String LINE_FILE = "line_file_name";
    private static final String LINE_START = "line_start";
    /**
     * Preference keys for the chosen map type and the last camera zoom.
     */
    private static final String MAP_TYPE = "map_type";
    private static final String A_ZOOM = "a_zoom";
    /**
     * Tag value put on mAction while recording.
     */
    private static final String TAG_B = "begain";
    String activityTime;//开始记录时间,用于显示历史轨迹列表列表展示时间
    AlertDialog mAlertDialog;
    TextView mMapLoc;
    private View ztlview;
    /**
     * Last point written to the track file; the 3 m rule in onLocNew is measured from it.
     */
    GpsLoction last = new GpsLoction();
    //正常绘制的轨迹用这条last
    GpsLoction last2 = new GpsLoction();
    //开始位置
    GpsLoction mstart = new GpsLoction();
    /**
     * Used only by getDistance.
     */
    private static final double EARTH_RADIUS = 6378137;//赤道半径(单位m)
    /**
     * Track length in metres. It is a long, so each += of a double distance drops the fraction:
     * two 3.6 m steps add 3 + 3 = 6.
     */
    long totalDis = 0;
    /**
     * Absolute path of the track file, named by the start time in milliseconds inside the cache
     * directory.
     */
    private String fname;
    /**
     * Open track file stream; opened at start or on restore, closed and set to null at the end.
     */
    FileOutputStream setsFile;
    /**
     * Hot-spot markers now shown; loadData removes them all before it draws a new result.
     */
    ArrayList<Marker> ops = new ArrayList<Marker>();
    /**
     * Milliseconds at which recording started; calcPastTime measures from it.
     */
    long mStartSysTime;
    /**
     * Time of the last camera check in setMapStatus; 0 means no check has run yet.
     */
    long lastT = 0;
    /**
     * Posts polyline redraws to the main thread.
     */
    private Handler mMapHandler = new Handler();
    public Result<List<Find>> resultData;// 热点数据
    /**
     * 最后一次加载热点时的位置
     */
    GpsLoction dataGps = new GpsLoction();
    /**
     * Lets setMapStatus move the camera only once per activity instance.
     */
    private boolean isOne = true;
    /**
     * Static, so the hot-spot type result filled in onCreate outlives this instance.
     */
    public static Result<HotTypeResult> mineHot;//热点类型数据
    /**
     * Latest fix; null until App supplies one, and several handlers return early while it is null.
     */
    public GpsLoction loc;// 当前定位
    Random rd = new Random();
    private Handler mHa = new Handler();
    /**
     * When posted on mHa, it feeds onLocNew a fake fix every 500 ms, offset from loc by 0 to 4
     * steps of 0.0001 degrees on each axis.
     */
    private Runnable mRunnable = new Runnable(){

        @Override
        public void run() {
            // With no fix there is nothing to offset, and the runnable stops rescheduling itself.
            if (loc == null) {
                return;
            }
            int cy = rd.nextInt(5);
            int cx = rd.nextInt(5);
            rd.nextBoolean();
            rd.nextBoolean();
            // Example: cy = 3 and cx = 0 move the point 0.0003 degrees north. Since onLocNew
            // stores the result in loc, each offset builds on the previous fake point, so the
            // points drift step by step.
            GpsLoction g = new GpsLoction(loc.lat + cy * 0.0001 * 1, loc.lon + cx * 0.0001 * 1);
            // what = 1 makes onLocNew skip the location marker and camera update.
            onLocNew(g, 1);
            mHa.postDelayed(this, 500);
        }

    };
    /**
     * Non-null while a hot-spot request is running; loadData returns early while it is set, and
     * the callback clears it.
     */
    public AsyncDialog mAsyncDialog;
    /**
     * Partial wake lock that keeps the CPU running, acquired in onCreate and released in
     * onDestroy.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Asks onResume to reload the hot spots once and then clears itself.
     */
    boolean nloadData = false;
    /**
     * Hot-spot type filter, read from the "hot_type" preference.
     */
    String hottype;

    /**
     * Registered for "com.fish.hots.del_succeed". It only sets a flag, so the reload waits for the
     * next onResume.
     */
    private BroadcastReceiver receiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            nloadData = true;
        }
    };


    /**
     * Registered for "com.fish.hot_type.change".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            // Reloads only when the broadcast type differs from the one last read. loadData then
            // reads the filter again from the preference, not from this extra.
            if ( data != null && !data.equals(hottype)) {//接收到类型切换的广播
                loadData(loc);
            }
        }
    };
    /**
     * Polyline vertices of the current track: the start point is added at start, every recorded
     * point after it, and the list is cleared after a successful end.
     */
    List<LatLng> points = new ArrayList<LatLng>();
    /**
     * When true, a successful track end also finishes the activity.
     */
    boolean bk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //防止手机休眠
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_amap);
        setImmerseLayout();
        ztlview = findViewById(R.id.ztlview);
        // On KitKat and later the spacer view is sized to the status bar height so content sits
        // below the bar drawn by setImmerseLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            ztlview.setLayoutParams(ll);
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));

        // Loads hot-spot types in the background and keeps them in the static mineHot.
        new AsyncDialog<Result<HotTypeResult>>(this).runAsync(new Callable<Result<HotTypeResult>>() {

            @Override
            public Result<HotTypeResult> call() throws Exception {
                return FindData.getHotspotType();
            }
        }, new CallBack<Result<HotTypeResult>>() {

            @Override
            public void run(Result<HotTypeResult> mineHot) {
                AMapActivity.mineHot = mineHot;
            }
        }, R.string.http_connection);

        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.map);
        TextView btnRight = (TextView) findViewById(R.id.comm_txt_btn_right);
        mLocation = (ImageView) findViewById(R.id.map_location);
        mLocation.setOnClickListener(this);
        btnRight.setText(R.string.tab_find);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.map);
        // 这里要把savedInstanceState实例传过去用作就算关闭了当前界面如果回来可以直接恢复地图状态
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnMapClickListener(this);
        setUI();
        findViewById(R.id.map_his).setOnClickListener(this);
        findViewById(R.id.map_setting).setOnClickListener(this);
        findViewById(R.id.map_add).setOnClickListener(this);
        mAction = (TextView) findViewById(R.id.action_begain);
        mAction.setOnClickListener(this);
        findViewById(R.id.map_weather).setOnClickListener(this);

        mMapLoc = (TextView) findViewById(R.id.map_begain_loc);
        // Loaded before the first hot-spot request so the filter is known.
        hottype = SharePreferenceUtil.getString(act,"hot_type");
        // If App already has a fix, loc is seeded and the map moved at once. Failures are only
        // printed so startup goes on.
        if (App.self.location != null) {
            loc = App.self.location;
            try {
                setMapStatus(new LatLng(loc.lat, loc.lon));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // From here App's fixes reach onLocation.
        App.self.regOnLocationListener(this);
        // Besides the two local receivers, this also applies the stored map type.
        registReceiver();
        initTools();
        // onConnected writes false to this preference, so the Wi-Fi prompt below appears only
        // while it is still true.
        isWifiConnect =SharePreferenceUtil.getBoolean(this,"wifiIsConnect");
        if(isWifiConnect) {
            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any open dialog is dismissed first so only one is shown at a time.
                        if (mAlertDialog != null && mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                        mAlertDialog = new AlertDialog(act, 0,getResources().getString(R.string.wifi_fish_tip2),
                                R.string.cancel, R.string.setting, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                            }
                        });
                        mAlertDialog.showAtLocation(mMapLoc, Gravity.CENTER, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The prompt is shown 1 s after onCreate rather than at once.
            handler.postDelayed(runnable,1000);
        }
        // Removed again in onDestroy.
        NetworkReceiver.regOnWifiConnected(this);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Paired with wakeLock.release() in onDestroy; this is the only acquire.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"WakeLock");
        wakeLock.acquire();
    }

    private void loadData(final GpsLoction location) {
        // Calls made while a request is running are dropped, not queued.
        if (mAsyncDialog != null) {
            return;
        }
        // Read again so the request uses the latest filter.
        hottype = SharePreferenceUtil.getString(act,"hot_type");
        mAsyncDialog =  new AsyncDialog<Result<List<Find>>>(act).runAsync(
                new Callable<Result<List<Find>>>() {

                    @Override
                    public Result<List<Find>> call() throws Exception {
                        return FindData.getCircleHotspotList(hottype, 1, location.lat, location.lon,200);
                    }
                }, new CallBack<Result<List<Find>>>() {

                    @Override
                    public void run(Result<List<Find>> data) {

                        // A failed or null result leaves the old markers on the map.
                        if ((data != null && data.isOk())) {
                            if (loc != null) {
                                // Stores the device fix, not the requested location. After a load
                                // around a panned centre, onCameraChangeFinish still measures from
                                // where the device is.
                                dataGps.lat = loc.lat;
                                dataGps.lon = loc.lon;
                            }
                            resultData = data;
                            // Old markers go first, so the map shows only the latest result.
                            for (Marker mk : ops) {
                                mk.remove();
                            }
                            ops.clear();
                            for (Find fd : data.data) {
                                // The marker icon is built from a view holding the subject text
                                // and a type icon.
                                View vk = View.inflate(act, R.layout.item_marker_number, null);
                                ((TextView) vk.findViewById(R.id.mk_type)).setText(fd.subject);
                                ImageView mkIco = (ImageView) vk.findViewById(R.id.mk_type_ico);
                                // Items without a type get no marker at all.
                                if (fd.hotspotType == null) {
                                    continue;
                                }
                                // Types "1" to "6" share one icon, "7" and "9" share another, and
                                // any unlisted string falls to map_other.
                                switch (fd.hotspotType) {
                                    case "1":
                                    case "2":
                                    case "3":
                                    case "4":
                                    case "5":
                                    case "6":
                                        mkIco.setImageResource(R.drawable.map_onesix_mark);
                                        break;
                                    case "7":
                                    case "9":
                                        mkIco.setImageResource(R.drawable.map_fish_market);
                                        break;
                                    case "8":
                                        mkIco.setImageResource(R.drawable.map_ship);
                                        break;
                                    case "10":
                                        mkIco.setImageResource(R.drawable.map_danger);
                                        break;
                                    case "11":
                                        mkIco.setImageResource(R.drawable.map_gas);
                                        break;
                                    case "12":
                                        mkIco.setImageResource(R.drawable.map_park);
                                        break;
                                    default:
                                        mkIco.setImageResource(R.drawable.map_other);
                                        break;
                                }
                                MarkerOptions mo = new MarkerOptions().position(new LatLng(fd.lat, fd.lng)).title(fd.subject)
                                        .icon(BitmapDescriptorFactory.fromView(vk));
                                Marker ma = aMap.addMarker(mo);
                                // The Find is attached so onInfoWindowClick can open its details.
                                ma.setObject(fd);
                                ops.add(ma);
                            }
                        } else {
                            if (page != 1) {
                                page--;
                            }
                        }
                        // Cleared in both branches so the next loadData call can run.
                        mAsyncDialog = null;
                    }
                }, 0);
    }

    /**
     * 设置一些监听
     */
    private void setUI() {
        // Zoom buttons are hidden; camera stops and marker taps come back to this activity.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
    }

    /**
     * 移动设备地址
     *
     * @param myPosition
     */
    private void setMapStatus(LatLng myPosition) {
        this.myPosition = myPosition;
        long nowT =  System.currentTimeMillis();
        // && binds tighter than ||, so this reads lastT == 0 || (recording && more than 20 s since
        // lastT). Example: while recording, a fix 25 s after lastT passes and one 10 s after does
        // not.
        if (lastT == 0 || TAG_B.equals(mAction.getTag()) && Math.abs(nowT - lastT) > 20000) {
            // The zoom saved by onCameraChangeFinish, or 16 if none is saved.
            float zoom = SharePreferenceUtil.getFloat(act, A_ZOOM, 16.0f);
            // Only the first passing call moves the camera, because isOne is never set back; later
            // passes only update lastT.
            if (isOne) {
                isOne = false;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, zoom));
            }
            lastT = nowT;
        }
        MarkerOptions mo = new MarkerOptions().position(myPosition).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loc));
        // The old location marker is removed before a new one is added, so at most one is shown.
        if (mLocMarker != null) {
            mLocMarker.remove();
            Log.i(TAG, "移除Marker成功");
        }
        Log.i(TAG, "添加Marker成功");
        mLocMarker = aMap.addMarker(mo);
    }

    Marker mLocMarker;

    /**
     * 计算开始记录后经过的时间
     * @return
     */
    private String calcPastTime() {
        // Example: spp = 90061000 ms gives day1 = 1, hour1 = 25 - 24 = 1, min1 = 1501 - 1440 - 60
        // = 1 and s1 = 90061 - 86400 - 3600 - 60 = 1, which prints "【1 01:01:01】".
        long spp = System.currentTimeMillis() - mStartSysTime;
        long day1 = spp /(24 * 60 * 60 * 1000);
        long hour1 = spp / (60 * 60 * 1000) - day1 * 24;
        long min1 = ((spp / (60 * 1000)) - day1 * 24 * 60 - hour1 * 60);
        long s1 = (spp / 1000) - day1 * 24 * 60 * 60 - hour1 * 60 * 60 - min1 * 60;
        if (day1 > 0) {
            return String.format("【%d %02d:%02d:%02d】", day1, hour1, min1, s1);
        }
        // Under one day the day field is left out, for example "【00:05:09】".
        return String.format("【%02d:%02d:%02d】", hour1, min1, s1);
    }

    private String calcPastDis() {
        String disstr = null;
        // Example: 999 gives "999m", and 1234 gives 1.234, rounded half up to "1.23km"; either way
        // the text is wrapped as "  （…)".
        if (totalDis < 1000) {
            disstr = (int)totalDis + "m";
        } else {
            BigDecimal   b   =   new   BigDecimal(totalDis / 1000.0);
            double   f1   =   b.setScale(2,   BigDecimal.ROUND_HALF_UP).floatValue();
            DecimalFormat df = new DecimalFormat("0.00");
            disstr = df.format(f1) + "km";
        }
        return "  （" + disstr + ")";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(TAG, "onsaveInstate");
        // State is stored only while recording. The open stream, markers and polyline are not
        // stored and are rebuilt on restore.
        if (TAG_B.equals(mAction.getTag())) {
            outState.putString(LINE_FILE, fname);
            outState.putString("activityTime", activityTime);
            outState.putLong("mStartSysTime", mStartSysTime);
            outState.putDouble("last.lat", last.lat);
            outState.putDouble("last.lon", last.lon);
            outState.putDouble("last2.lat", last2.lat);
            outState.putDouble("last2.lon", last2.lon);
            outState.putDouble("mstart.lat", mstart.lat);
            outState.putDouble("mstart.lon", mstart.lon);
            outState.putLong("totalDis", totalDis);
        }

    }

    /**
     * Runs only when a recording was saved, which onSaveInstanceState signals by storing LINE_FILE.
     * The recording goes on in the same file.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(LINE_FILE) != null) {
            fname = savedInstanceState.getString(LINE_FILE);
            activityTime = savedInstanceState.getString("activityTime");
            mStartSysTime = savedInstanceState.getLong("mStartSysTime");
            last.lat = savedInstanceState.getDouble("last.lat");
            last.lon = savedInstanceState.getDouble("last.lon");
            last2.lat = savedInstanceState.getDouble("last2.lat");
            last2.lon = savedInstanceState.getDouble("last2.lon");
            mstart.lat = savedInstanceState.getDouble("mstart.lat");
            mstart.lon = savedInstanceState.getDouble("mstart.lon");
            totalDis = savedInstanceState.getLong("totalDis");
            try {
                // Opened in append mode so points after a restore extend the same file.
                setsFile = new FileOutputStream(new File(fname), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Map markers are not part of the saved state, so the start marker is drawn again.
            mSMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(mstart.lat, mstart.lon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start)));
            mAction.setTag(TAG_B);
            mAction.setText(R.string.end);
            mMapLoc.setText(calcPastTime() + calcPastDis());
            // The same service that onClick starts for a new track.
            startService(new Intent(getApplicationContext(), WhiteService.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.map_add:// 添加热点
                // lat and lon are added only when a fix exists; the city is always added.
                Intent add = new Intent(act, AddHotPointActivity.class);
                // The new hot point starts at my position, as MapActivity passes it.
                if (loc != null) {
                    add.putExtra("lat", loc.lat);
                    add.putExtra("lon", loc.lon);
                }
                add.putExtra("city", App.self.city);
                startActivityForResult(add, RQ_ADD_HOT);
                break;
            case R.id.map_location:// 设置局中间
                // Without a fix the tap does nothing.
                if (loc == null) {
                    return;
                }
                float zoom = SharePreferenceUtil.getFloat(act, A_ZOOM, 16.0f);
                if (aMap != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, zoom));
                }
                // Also reloads the hot spots around the device.
                loadData(loc);
                break;
            case R.id.action_begain://轨迹开始按钮
                // Ending: recording can only start once loc is set, so loc is read here without a
                // null check.
                if (TAG_B.equals(mAction.getTag())) {//结束按钮
                    final GpsLoction mEnd = new GpsLoction();
                    mEnd.lat = loc.lat;
                    mEnd.lon = loc.lon;
                    // The end point is written and the file closed, zipped, and then either queued
                    // (offline) or uploaded and saved as history, all in the background.
                    new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {

                        @Override
                        public Result<Integer> call() throws Exception {
                            try {
                                // The end point uses the same "lon,lat;" line format as every
                                // other point; the stream is set to null even when the write
                                // fails.
                                setsFile.write((mEnd.lon + "," + mEnd.lat + ";\n").getBytes());
                                setsFile.close();
                                setsFile = null;
                            } catch (Exception e) {
                                setsFile = null;
                            }
                            try {
                                // The zip is named by the current time in milliseconds inside the
                                // cache directory.
                                final String zipPath = getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".zip";
                                // A fixed-name copy, deleted first, is made from the track file,
                                // and the zip is built from that copy.
                                File create = new File(getCacheDir(), "zipfilepoint.txt");
                                create.delete();
                                FileUtils.copyFile(fname, create.getPath());
                                ZipUtil.zip(create.getAbsolutePath(), zipPath);
                                // flag keeps the network state seen at this end.
                                flag = checkNetworkState();
                                if (!flag) {
                                    // Offline, the run is added as a pending record, one a line,
                                    // to "path": zip path, start time, start lat, start lon, end
                                    // lat, end lon and totalDis, joined by '!'. onResume splits the
                                    // first line on '!' and reads indices 0 to 6, so no field may
                                    // contain '!' and the order must match.
                                    String pending = SharePreferenceUtil.getString(AMapActivity.this, "path");
                                    SharePreferenceUtil.setValue(AMapActivity.this, "path", (pending.isEmpty() ? "" : pending + "\n") + zipPath + "!" + activityTime + "!" + mstart.lat + "!" + mstart.lon + "!" + mEnd.lat + "!" + mEnd.lon + "!" + totalDis);
                                    // The run ends locally here, and the callback gets this result
                                    // in place of a server answer.
                                    Result<Integer> result = new Result<Integer>();
                                    result.message = getResources().getString(R.string.save_ok);
                                    result.code = "200"; //返回一个值让其提示保存成功;
                                    return result;
                                }
                                Result<UploadResult> uploaded = UserData.upload(zipPath, "");
                                // A rejected upload yields null, so the callback shows the network
                                // error and recording stays on.
                                if (!uploaded.isOk()) {
                                    return null;
                                }
                                // The zip is unpacked into a cache folder named by the MD5 of the
                                // server's relativePath; an unzip failure is only printed and the
                                // history is still saved.
                                File folder = new File(getCacheDir(), MD5Util.getMD5String(uploaded.data.relativePath));
                                String decompreStr = folder.getAbsolutePath();
                                try {
                                    ZipUtil.unzip(zipPath, decompreStr);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                // Saves start time, start and end coordinates, the type "1", the
                                // uploaded path and totalDis.
                                return HistoryData.saveOrUpdateHistory("", activityTime, mstart.lat, mstart.lon, mEnd.lat, mEnd.lon, "1", uploaded.data.relativePath, totalDis);

                            } catch (Exception e) {
                            }
                            // Any exception ends here. The callback then shows the network error,
                            // and the button keeps its TAG_B tag.
                            return null;
                        }
                    }, new CallBack<Result<Integer>>() {

                        @Override
                        public void run(Result<Integer> data) {
                            // On success the tag is cleared, so onLocNew stops recording, and the
                            // line, start marker and points of the finished track are removed.
                            if (data != null && data.isOk()) {
                                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                nm.cancel(1000);
                                mAction.setTag("");
                                mAction.setText(R.string.begain);
                                mMapLoc.setText(loc.lat + "," + loc.lon);
                                if (mLineMarker != null) {
                                    mLineMarker.remove();
                                }
                                if (mSMarker != null) {
                                    mSMarker.remove();
                                }
                                points.clear();
                                if (bk) {
                                    finish();
                                }
                            } else {
                                // The server message is shown when there is one, otherwise the
                                // generic network error.
                                Toast.makeText(AMapActivity.this, data != null ? data.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, R.string.http_connection);
                    break;
                }
                // Starting a track needs a fix for its first point.
                if (loc == null) {
                    return;
                }
                // A new file named by the current time in milliseconds; any file with that name is
                // deleted first.
                final String name = new File(getCacheDir(), "" + System.currentTimeMillis()).getAbsolutePath();
                fname = name;
                new File(fname).delete();
                mstart.lat = loc.lat;
                mstart.lon = loc.lon;
                try {
                    // Not append mode, so the file starts with the start point as its first
                    // "lon,lat;" line, longitude first.
                    setsFile = new FileOutputStream(new File(name));
                    setsFile.write((mstart.lon + "," + mstart.lat + ";\n").getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MarkerOptions mo = new MarkerOptions().position(new LatLng(mstart.lat, mstart.lon)).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start));
                if (mSMarker != null) {//移除开始Mk
                    mSMarker.remove();
                }
                mSMarker = aMap.addMarker(mo);
                // Totals and both last points are reset to the start, so the first distance step
                // is measured from it.
                totalDis = 0;
                activityTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                mStartSysTime = System.currentTimeMillis();
                last.lat = loc.lat;
                last.lon = loc.lon;
                last2.lat = loc.lat;
                last2.lon = loc.lon;
                // From here onLocation hands every fix to onLocNew's recording branch.
                mAction.setTag(TAG_B);
                mAction.setText(R.string.end);
                mMapLoc.setText(calcPastTime() + calcPastDis());
                // The start point is the first polyline vertex.
                points.add(new LatLng(loc.lat, loc.lon));
                // Stopped in onDestroy.
                startService(new Intent(getApplicationContext(), WhiteService.class));
                break;

            case R.id.map_setting:
                System.out.println("当前地图类型：" + m_type);
                // Opens the settings screen with the current type; the result returns under RQ.
                MapSettingActivity.toMapSettingActivity(act, RQ, m_type);
                break;
            case R.id.map_his://当前活动
                // Reads App.self.user, so a signed-in user is needed here.
                UserHistoryActivity.toUserHistoryActivity(act,App.self.user.id,App.self.user.accessToken,true);
                break;
            case R.id.map_weather:
                turnToActivity(WeatherActivity.class, false);
                break;
            case R.id.slid_rl:
                // 切换工具条与滑动条隐藏或显示
                toools.setVisibility(slid.isSelected() ? View.VISIBLE : View.GONE);
                slid.setSelected(!slid.isSelected());
                if (toools.getVisibility() == View.VISIBLE) {
                    mBottom.setVisibility(View.VISIBLE);
                } else {
                    mBottom.setVisibility(View.GONE);
                }
                break;
            case R.id.map_rl:
                // Hides both bars and leaves the slider unselected.
                mBottom.setVisibility(View.GONE);
                toools.setVisibility(View.GONE);
                slid.setSelected(false);
                break;
            case R.id.camera_rl:
                turnToActivity(TakePhotoActivity.class, false);
                break;
            case R.id.comm_txt_btn_right:
                // Returning from FoundActivity then reloads the hot spots in onResume.
                nloadData = true;
                turnToActivity(FoundActivity.class, false);
                break;
            case R.id.weather_rl:
                turnToActivity(WeatherActivity.class, false);
                break;
            case R.id.note_rl:
                turnToActivity(NoteCalenderActivity.class, false);
                break;
            case R.id.comm_btn_left:
                // Same target as the back key in onKeyDown.
                startActivity(new Intent(this, MainActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == RQ) {
                // A missing extra gives 0, which setMapType ignores but which is still stored; on
                // the next registReceiver, 0 is replaced by 2.
                m_type = data.getIntExtra("data", 0);
                setMapType();
                SharePreferenceUtil.setValue(act, MAP_TYPE, m_type);
            }else if (RQ_ADD_HOT == requestCode) {
                loadData(loc);
            }
        }
    }

    /**
     * Types 1 and 3 both use satellite imagery and differ only in the traffic layer.
     */
    private void setMapType() {
        // 设置地图样式
        switch (m_type) {
            case 1:// 卫星
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
                aMap.setTrafficEnabled(false);
                break;
            case 2:// 普通
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 普通模式
                aMap.setTrafficEnabled(false);
                break;
            case 3:// 路况
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
                aMap.setTrafficEnabled(true);// 显示实时路况图层
                break;
        }
    }

    /**
     * Both receivers are local to the app and are unregistered in onDestroy.
     */
    private void registReceiver() {
        IntentFilter filter = new IntentFilter("com.fish.hot_type.change");
        LocalBroadcastManager.getInstance(act).registerReceiver(receiver, filter);
        IntentFilter filter2 = new IntentFilter("com.fish.hots.del_succeed");
        LocalBroadcastManager.getInstance(act).registerReceiver(receiver2,filter2);
        m_type = SharePreferenceUtil.getInt(act, MAP_TYPE);
        m_type = SharePreferenceUtil.getInt(act, MAP_TYPE);
        // 0 from an unset preference falls back to 2 (normal).
        if (m_type < 1 || m_type > 3) {
            m_type = 2;
        }
        System.out.println("setMapType:"+m_type);
        setMapType();
    }

    /**
     * what is 0 for real fixes from onLocation and 1 for fake ones from mRunnable.
     */
    private void onLocNew(GpsLoction location, int what) {
        // loc is updated even when the point is not recorded.
        loc = location;
        Log.i(TAG, "TAG:" + mAction.getTag());
        if (TAG_B.equals(mAction.getTag())) {
            // 速度在0.9 - 60之间才记录轨迹
            if (App.phoenSpeed <= 0.9f) {
                double dis = 0;
                if (last != null) {
                    dis = AmapUtil.calcDis(last.lat, last.lon, loc.lat, loc.lon);
                }
            } else if (!(App.phoenSpeed > 60.0f)) {
                double dis = 0;
                if (last != null) {
                    dis = AmapUtil.calcDis(last.lat, last.lon, loc.lat, loc.lon);
                }
                // 当前的点与最后一个点距离大于等于3米才记录
                if (last == null || AmapUtil.calcDis(last.lat, last.lon, loc.lat, loc.lon) >= 3) {
                    try {
                        // A failed write is ignored; the point is still drawn and counted.
                        setsFile.write((location.lon + "," + location.lat + ";\n").getBytes());
                    } catch (Exception e) {
                    }
                    last.lat = loc.lat;
                    last.lon = loc.lon;
                    updateLine(location);

                    // Fake fixes leave the location marker and camera alone.
                    if (what != 1) {
                        try {
                            setMapStatus(new LatLng(loc.lat, loc.lon));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //然后是总路程
                    totalDis += AmapUtil.calcDis(last2.lat, last2.lon, loc.lat, loc.lon);
                    last2.lat = loc.lat;
                    last2.lon = loc.lon;
                }
            }
            // While recording, the label shows elapsed time and distance on every fix, including
            // skipped ones.
            mMapLoc.setText(calcPastTime() + calcPastDis());
        } else {
            mMapLoc.setText(loc.lat + "," + loc.lon);
        }
    }

    /**
     * Asks the platform LocationManager for the best enabled provider with fine accuracy, low
     * power and no cost. It requests updates every 1000 ms or 1 m and only shows each fix in a
     * toast.
     */
    private void startGoogleLoc() {
        //创建LocationManager对象
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Criteria  criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = lm.getBestProvider(criteria,true);
        Log.i("provider>>>>>>",provider);
        lm.requestLocationUpdates(provider, 1000, 1, new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(Location location) {
                if (location == null) {
                    Toast.makeText(getApplicationContext(),"为空",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),"速度:"+location.getSpeed()+">>经度："+location.getLongitude()+">>纬度："+location.getLatitude(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onLocation(GpsLoction loc) {
        Log.i(TAG, "高德定位成功" + "   lat:" + loc.lat + "   lon:" + loc.lon);
        if (TAG_B.equals(mAction.getTag())) {
            // onLocNew sets loc and handles the marker itself.
            onLocNew(loc, 0);
        } else {
            this.loc = loc;
            try {
                mMapLoc.setText(this.loc.lat + "," + this.loc.lon);
                // Errors are only printed, so the next fix is still handled.
                setMapStatus(new LatLng(this.loc.lat, this.loc.lon));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (aMap != null && myPosition != null && this.loc != null && mAction != null && !mAction.getText().toString().equals("") && mAction.getText().toString().equals(getResources().getString(R.string.end))) {
            if (myPosition.longitude != this.loc.lon || myPosition.latitude != this.loc.lat) {
                float zoom = SharePreferenceUtil.getFloat(act, A_ZOOM, 16.0f);
            }
        }
    }


    /**
     * Haversine distance in metres on a sphere of EARTH_RADIUS; note that longitude comes before
     * latitude in the arguments.
     */
    public static double getDistance(double longitude1, double latitude1, double longitude2,  double latitude2) {
        double Lat1 = rad(latitude1); // 纬度
        double Lat2 = rad(latitude2);
        double a = Lat1 - Lat2;//两点纬度之差
        double b = rad(longitude1) - rad(longitude2); //两点经度之差
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Math.round gives a long and 10000 is an int, so the division is integer: 123.45678
        // becomes 1234568 / 10000 = 123, which is whole metres.
        s = Math.round(s * 10000) / 10000;
        return s;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }


    // 绘制折线
    private void updateLine(final GpsLoction loc) {
        // Posted to the main thread, which also owns points.
        mMapHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    points.add(new LatLng(loc.lat, loc.lon));
                    // The whole line is rebuilt from every point on each call, so the work grows
                    // with the track length.
                    PolylineOptions po = new PolylineOptions().width(18).color(Color.rgb(81, 191, 179))
                            .addAll(points);
                    // The new polyline is added before the old one is removed, so the track never
                    // vanishes between the two steps.
                    Polyline ilm = mLineMarker;
                    mLineMarker = aMap.addPolyline(po);
                    if (ilm != null) {
                        ilm.remove();
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public void onMapClick(LatLng arg0) {
        System.out.println("地图点击成功");
        // Closing the open window here means a later tap on the same marker opens it again instead
        // of closing it.
        if (lastMarker != null) {
            lastMarker.hideInfoWindow();
            lastMarker = null;
        }

    }

    /**
     * 点击热点监听
     */
    @Override
    public boolean onMarkerClick(Marker marker) {//显示信息窗口
        // The first tap on a marker shows its window; a second tap on the same marker hides it.
        if (!marker.equals(lastMarker)) {
            lastMarker = marker;
            marker.showInfoWindow();
        } else if (marker.equals(lastMarker)) {
            marker.hideInfoWindow();
            lastMarker = null;
        }

        // Makes the next camera stop skip its reload check.
        isMarker = true;
        return false;
    }


    @Override
    public void onCameraChangeFinish(CameraPosition arg0) {
        // The zoom is saved on every camera stop and used as the default zoom in setMapStatus and
        // on the locate button.
        SharePreferenceUtil.setValue(act, A_ZOOM, arg0.zoom);
        if (!isMarker) {
            // Reloads when the new centre is more than 8000 m from dataGps. Example: a 10 km pan
            // loads around the new centre, while a 5 km pan does not.
            if (AMapUtils.calculateLineDistance(new LatLng(dataGps.lat, dataGps.lon), arg0.target) > 8000 ) {
                GpsLoction lo = new GpsLoction();
                lo.lat = arg0.target.latitude;
                lo.lon = arg0.target.longitude;
                loadData(lo);
            }

        } else {
            //不记录中心点,
            isMarker = false;
        }
    }

    @Override
    public void onCameraChange(CameraPosition arg0) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the map resumes drawing.
        if (mapView != null) {
            mapView.onResume();
        }
        // A reload deferred by receiver2 or by the find button.
        if (nloadData) {
            hottype = SharePreferenceUtil.getString(act,"hot_type");
            loadData(loc);
            nloadData = false;
        }
        // When online and a pending "path" record exists, a save prompt appears after 1 s. Save
        // uploads the first record's zip and drops that record only on success; Cancel drops it.
        // Any other record is offered on a later resume.
        if (checkNetworkState() ) {
            // Both null and empty mean nothing is queued.
            if (SharePreferenceUtil.getString(this, "path") != null && !SharePreferenceUtil.getString(this, "path").equals("")) {
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                final Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mAlertDialog = new AlertDialog(act, 0,
                                getResources().getString(R.string.savelastpath), R.string.cancel, R.string.save,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                                            @Override
                                            public Result<Integer> call() throws Exception {
                                                try {
                                                    // Only the first queued line is used; its
                                                    // '!'-separated fields give the zip path at index 0,
                                                    // then time, coordinates and distance.
                                                    String[] body = SharePreferenceUtil.getString(AMapActivity.this, "path").split("\n")[0].split("!");
                                                    // If the upload fails, uploaded.data is read below
                                                    // and throws. The call then returns null, so the
                                                    // error toast shows and the record stays queued.
                                                    Result<UploadResult> uploaded = UserData.upload(body[0], "");
                                                    File folder = new File(getCacheDir(), MD5Util.getMD5String(uploaded.data.relativePath));
                                                    String decompreStr = folder.getAbsolutePath();
                                                    try {
                                                        ZipUtil.unzip(body[0], decompreStr);
                                                    } catch (Exception e2) {
                                                        e2.printStackTrace();
                                                    }
                                                    return HistoryData.saveOrUpdateHistory("", body[1], body[2], body[3], body[4], body[5], "1", uploaded.data.relativePath, body[6]);
                                                } catch (Exception e) {
                                                }
                                                return null;
                                            }
                                        }, new CallBack<Result<Integer>>() {
                                            @Override
                                            public void run(Result<Integer> data) {
                                                if (data != null && data.isOk()) {
                                                    // The pattern removes the first line and its
                                                    // newline: "a!…\nb!…" becomes "b!…", and a single
                                                    // line becomes "".
                                                    SharePreferenceUtil.setValue(AMapActivity.this, "path", SharePreferenceUtil.getString(AMapActivity.this, "path").replaceFirst("[^\n]*\n?", ""));
                                                    Toast.makeText(AMapActivity.this,getResources().getString(R.string.save_ok), Toast.LENGTH_SHORT).show();
                                                    mAlertDialog.dismiss();
                                                } else {
                                                    Toast.makeText(AMapActivity.this, data != null ? data.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, R.string.http_connection);
                                    }

                                });
                        // Cancel drops the first record without uploading it; its zip file is left
                        // in the cache.
                        mAlertDialog.setLeftClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SharePreferenceUtil.setValue(AMapActivity.this, "path", SharePreferenceUtil.getString(AMapActivity.this, "path").replaceFirst("[^\n]*\n?", ""));
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.showAtLocation(mMapLoc, Gravity.CENTER, 0, 0);
                    }
                };
                handler.postDelayed(runnable,1000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded to the map, matching onResume.
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        // Stops the service started when a track begins.
        stopService(new Intent(getApplicationContext(), WhiteService.class));
        LocalBroadcastManager.getInstance(act).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(act).unregisterReceiver(receiver2);
        NetworkReceiver.unregOnWifiConnected(this);
        // Balances the single acquire in onCreate.
        wakeLock.release();
    }

    View toools;

    private void initTools() {
        //初始化工具类
        mBottom = findViewById(R.id.bottom);
        // The tab bar starts hidden and appears only together with the toolbar.
        mBottom.setVisibility(View.GONE);
        toools = findViewById(R.id.toos_rl);
        View vv = toools.findViewById(R.id.camera_rl);
        vv.setOnClickListener(this);
        vv = toools.findViewById(R.id.weather_rl);
        vv.setOnClickListener(this);
        vv = toools.findViewById(R.id.note_rl);
        vv.setOnClickListener(this);
        vv = toools.findViewById(R.id.map_rl);
        vv.setOnClickListener(this);
        slid = findViewById(R.id.slid_rl);
        slid.setOnClickListener(this);
        // Starting selected means the first slider tap shows the toolbar; see the slid_rl case in
        // onClick.
        slid.setSelected(true);
        initBottom();
    }
    /**
     * Shared by all four tabs; index is 0 to 3, as set in initBottom.
     */
    private TabButton.OnClickListener mTabClick = new TabButton.OnClickListener() {

        @Override
        public void onClick(final int index) {
            mBottom.setVisibility(View.GONE);
            turnToActivity(UserMainActivity.class, false);
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // The chosen tab index is broadcast 500 ms after UserMainActivity is started.
                    Intent inP = new Intent("com.fish.client.scroll2");
                    inP.putExtra("s_index", index);
                    LocalBroadcastManager.getInstance(act).sendBroadcast(inP);
                }
            };
            handler.postDelayed(runnable,500);
        }
    };
    private void initBottom() {
        // Each tab gets a title, a selector icon and its index, and all share mTabClick.
        TabButton fishcircle = (TabButton) mBottom.findViewById(R.id.tab_fish_circle);
        TabButton find = (TabButton) mBottom.findViewById(R.id.tab_find);
        TabButton notice = (TabButton) mBottom.findViewById(R.id.tab_notice);
        TabButton my = (TabButton) mBottom.findViewById(R.id.tab_my);
        fishcircle.setTitle(R.string.tab_fish_circle);
        fishcircle.setDrawable(R.drawable.tab_fish_circle_selector);
        fishcircle.setIndex(0);
        fishcircle.setClickListener(mTabClick);
        find.setTitle(R.string.tab_find);
        find.setDrawable(R.drawable.tab_find_selector);
        find.setIndex(1);
        find.setClickListener(mTabClick);
        notice.setTitle(R.string.tab_notice);
        notice.setDrawable(R.drawable.tab_notice_selector);
        notice.setIndex(2);
        notice.setClickListener(mTabClick);
        my.setTitle(R.string.tab_my);
        my.setDrawable(R.drawable.tab_my_selector);
        my.setIndex(3);
        my.setClickListener(mTabClick);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // MainActivity is started and the key is consumed: the map stays alive below it, and
            // MainActivity, which opens the map only once, returns to it by finishing.
            startActivity(new Intent(this, MainActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onInfoWindowClick(Marker arg0) {
        // The marker object is the Find set by loadData; any failure, such as a marker with no
        // Find, is swallowed.
        try {
            FindInfoActivity.toFindInfoActivity(act,(Find)arg0.getObject());
        } catch (Exception e) {

        }
    }
    /**
     * Network state taken when the last track ended.
     */
    private boolean flag = false;
    /**
     * Read in onCreate; true makes the Wi-Fi settings prompt appear.
     */
    private boolean isWifiConnect;
    @Override
    public void onConnected() {
        Log.i(TAG,"网络变化了");
        // Writing false here keeps the Wi-Fi prompt from showing on the next onCreate.
        SharePreferenceUtil.setValue(this,"wifiIsConnect",false);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is only logged; without setIntent, getIntent still returns the old one.
        super.onNewIntent(intent);
        Log.e(TAG, "new intent");
    }
}
