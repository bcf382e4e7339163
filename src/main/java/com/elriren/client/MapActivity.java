/*
 * Shows the home map in one shared container, using AMap when the reported country string equals
 * the fixed Chinese name and Google Maps otherwise, and swaps the two views when a fix calls for
 * the other engine. Position arrives two ways: the MyLocationListener callback re-picks the engine
 * on every fix, while the RECEIVER_ACTION broadcast does so only during a recording and only after
 * the point has moved. The action button starts and stops a track recording; while its tag reads
 * "begain", points go to a cache file and a polyline. On stop the file is zipped and either
 * uploaded with a history record or queued in the "path" preference, which onResume later offers
 * to upload. After a first fix, hotspots near the position are fetched and drawn as markers whose
 * info windows open their details.
 */
package com.elriren.client;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.elriren.client.bean.Find;
import com.elriren.client.bean.HotTypeResult;
import com.elriren.client.bean.UploadResult;
import com.elriren.client.data.FindData;
import com.elriren.client.data.HistoryData;
import com.elriren.client.data.UserData;
import com.elriren.client.impl.MyLocationListener;
import com.elriren.client.ui.MainActivity;
import com.elriren.client.ui.map.MapSettingActivity;
import com.elriren.client.ui.newActivity.FoundActivity;
import com.elriren.client.ui.user.AddHotPointActivity;
import com.elriren.client.ui.user.FindInfoActivity;
import com.elriren.client.ui.user.NoteCalenderActivity;
import com.elriren.client.ui.user.UserHistoryActivity;
import com.elriren.client.ui.weather.WeatherActivity;
import com.elriren.client.ui.workmodle.TakePhotoActivity;
import com.elriren.client.utils.FileUtils;
import com.elriren.client.utils.MD5Util;
import com.elriren.client.utils.SharePreferenceUtil;
import com.elriren.client.utils.ZipUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 首页-地图
 *
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class MapActivity extends BaseActivity implements
        AMap.OnCameraChangeListener,
        GoogleMap.OnCameraMoveListener,
        MyLocationListener, View.OnClickListener, NetworkReceiver.OnWifiConnected, OnMapReadyCallback, AMap.OnMarkerClickListener, GoogleMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowClickListener {
    /**
     * 地图类型配置
     */
    private static final String MAP_TYPE = "map_type";
    /**
     * 接收地位更改的广播Action
     */
    public static final String RECEIVER_ACTION = "location_in_background";
    /**
     * Preference key for the last camera zoom. The camera listeners of both engines write it, and
     * the switch methods read it back (default 16), so the zoom carries over when the engine
     * changes.
     */
    private static final String ZOOM = "ZOOM";
    private static final String TAG_B = "begain";

    /**
     * 风险数据更改后地图数据刷新
     */
    private static final int RQ_ADD_HOT = 101;

    /**
     * 地图选择类型
     */
    private static final int RQ = 0x1A7;
    /**
     * Holds whichever map view is live. During a switch both views can be attached for a moment,
     * until the delayed handler or the fade-out removes the old one.
     */
    private LinearLayout mContainerLayout;
    private TextureMapView mAmapView;
    private MapView mGoogleMapView;
    /**
     * Assigned only in onMapReady after getMapAsync, so it stays null from the moment the Google
     * view is created until that callback runs; every Google-side call below goes through it.
     */
    public GoogleMap gMap;
    private AMap aMap;
    /**
     * Read from the "wifiIsConnect" preference in initView, where true schedules the Wi-Fi
     * settings prompt; onConnected writes false to that preference.
     */
    private boolean isWifiConnect;
    private AlertDialog mAlertDialog;
    private LinearLayout.LayoutParams mParams;
    // 是否显示高德地图（中国境内），否则显示谷歌地图
    private boolean mIsAmapDisplay = true;
    /**
     * Zoom shared by both engines. The camera listeners update it, the switch to Google reloads it
     * from the preference, and loadData animates back to it after placing markers.
     */
    private float zoom = 16;
    private double longitude, latitude;//当前

    private TextView mMapLoc;

    /**
     * Its tag doubles as the recording flag: "begain" while a track is being recorded, and "" or
     * unset otherwise. onClick, onKeyDown and the location receiver all branch on it.
     */
    private TextView mAction;//开始或结束
    /**
     * Copied from the current latitude and longitude when recording starts and stops; they travel
     * with the upload or with the queued offline record.
     */
    private double startLat, startLon, endLat, endLon;//开始和结束时的位置

    /**
     * Absolute path of the current track file in the cache dir, named after the start time in
     * milliseconds; at stop it is copied to a fixed name before zipping.
     */
    private String fname = "";
    /**
     * Start time formatted as yyyy-MM-dd HH:mm:ss and sent as a field of the history record,
     * online or from the offline queue.
     */
    private String activityTime;
    /**
     * Metres recorded in the current track. The receiver adds each step with a compound
     * assignment, which narrows the double distance to int, so each step drops its fraction: 10
     * plus a step of 3.7 gives 13.
     */
    private int totalDis;

    private int tempGoogleType, tempAmapType;//切换地图时的定位类型

    private boolean isAmapMarker;//是否是高德标记
    private Marker aMapLastMarker;//高德最后一次标记
    private PolylineOptions ooGooglePolyline;
    private Polyline mAmapLineMarker;
    private Marker mAmapStartMarker, mAmapLocMarker, mAmapMarker;//高德标记：开始点，当前位置，普通点
    /**
     * Moved forward only after a movement with a non-zero latitude; each distance step is measured
     * from here.
     */
    private double lastLat, lastLon;//最后一次点
    List<LatLng> aMapPoints = new ArrayList<>();//高德轨迹坐标点
    List<com.google.android.gms.maps.model.LatLng> googlePoints = new ArrayList<>();

    private com.amap.api.maps.model.PolylineOptions ooaMapPolyline;
    private com.google.android.gms.maps.model.Polyline mGoogleLineMarker;
    private com.google.android.gms.maps.model.Marker mGoogleStartMarker, mGoogleLocMarker, mGoogleMarker;//google标记：开始点，当前位置，普通点
    private boolean isGoogleMarker;//是否是google标记
    private com.google.android.gms.maps.model.Marker googleLastMarker;//google最后一次标记
    long lastT = System.currentTimeMillis() - 50000;
    /**
     * Main-thread handler; updateLine posts its marker and polyline changes through it.
     */
    private Handler mMapHandler = new Handler();

    /**
     * Open stream on the track file between start and stop. Each line is "lon,lat;". The stop task
     * writes the end point, then closes the stream and sets it to null.
     */
    private FileOutputStream setsFile;
    /**
     * Map style chosen in the settings screen, handled by setMapType as 1 to 3. It is also passed
     * to that screen as the current choice.
     */
    private int m_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map2_activity);
        initView(savedInstanceState);
    }

    private ImageView mLocation;

    /**
     * Google markers from the last hotspot load; loadData removes all of them before adding the
     * next batch.
     */
    ArrayList<com.google.android.gms.maps.model.Marker> ops = new ArrayList<>();
    /**
     * AMap counterpart of ops, cleared the same way on each successful load.
     */
    ArrayList<Marker> aOps = new ArrayList<>();

    /**
     * 风险点页码
     */
    public int page = 1;
    /**
     * 风险类型
     */
    private String hottype = "";
    /**
     * City name from the latest fix; it is passed to the add-hotspot and weather screens.
     */
    private String city = "";
    private View ztlview;
    private LatLngBounds.Builder aMapBounds = new LatLngBounds.Builder();
    private com.google.android.gms.maps.model.LatLngBounds.Builder aGoogleBounds = new com.google.android.gms.maps.model.LatLngBounds.Builder();

    /**
     * Runs once from onCreate. It sizes the status-bar spacer, fetches the hotspot type list into
     * mineHot in the background, and wires the title buttons. It also registers the two receivers,
     * which onDestroy releases. An AMap view goes into the container as the default engine before
     * any fix decides the country; this first view alone gets the real saved-state bundle, while
     * views made by later switches are created with null.
     */
    private void initView(Bundle savedInstanceState) {
        setImmerseLayout();
        ztlview = findViewById(R.id.ztlview);
        // From KitKat on, the spacer view is sized to the status bar height so the content starts
        // below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        // The hotspot type list is stored in mineHot as it arrives, whether the request succeeded
        // or not.
        new AsyncDialog<Result<HotTypeResult>>(this).runAsync(new Callable<Result<HotTypeResult>>() {
            @Override
            public Result<HotTypeResult> call() throws Exception {
                return FindData.getHotspotType();
            }
        }, new CallBack<Result<HotTypeResult>>() {
            @Override
            public void run(Result<HotTypeResult> result) {
                mineHot = result;
            }
        }, R.string.http_connection);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.map);
        TextView bnt = (TextView) findViewById(R.id.comm_txt_btn_right);
        bnt.setText(R.string.tab_find);
        bnt.setVisibility(View.VISIBLE);
        bnt.setOnClickListener(this);

        // Hotspot type filter from the "hot_type" preference. loadData sends it with each request,
        // and the "com.fish.hot_type.change" broadcast replaces it.
        hottype = SharePreferenceUtil.getString(act, "hot_type");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RECEIVER_ACTION); //只有持有相同的action的接受者才能接收此广播
        registerAppReceiver(locationChangeBroadcastReceiver, intentFilter);

        IntentFilter filter = new IntentFilter("com.fish.hot_type.change");
        registerAppReceiver(receiver, filter);
        mContainerLayout = (LinearLayout) findViewById(R.id.map_container);
        mMapLoc = (TextView) findViewById(R.id.map_begain_loc);
        findViewById(R.id.map_his).setOnClickListener(this);
        findViewById(R.id.map_setting).setOnClickListener(this);

        findViewById(R.id.map_add).setOnClickListener(this);
        findViewById(R.id.map_weather).setOnClickListener(this);

        mLocation = (ImageView) findViewById(R.id.map_location);
        mLocation.setOnClickListener(this);
        mAmapView = new TextureMapView(this);
        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContainerLayout.addView(mAmapView, mParams);
        mAmapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mAmapView.getMap();// 初始化地图控制器对象
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        mAction = (TextView) findViewById(R.id.action_begain);
        mAction.setOnClickListener(this);
        initLocation();
        setMyLocationListener(this);
        isWifiConnect = com.elriren.client.utils.SharePreferenceUtil.getBoolean(this, "wifiIsConnect");
        // When the stored flag is set, a prompt leading to the system Wi-Fi settings appears after
        // one second. Any dialog already showing is dismissed first because mAlertDialog is about
        // to be overwritten; exceptions while building or showing the prompt are printed and
        // ignored.
        if (isWifiConnect) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mAlertDialog != null) {
                            if (mAlertDialog.isShowing()) {
                                mAlertDialog.dismiss();
                            }
                        }
                        mAlertDialog = new AlertDialog(act, 0, getResources().getString(R.string.wifi_fish_tip2), R.string.cancel, R.string.setting, new View.OnClickListener() {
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
            }, 1000);
        }
        // Paired with unregOnWifiConnected in onDestroy; the callback onConnected clears the
        // stored Wi-Fi flag.
        NetworkReceiver.regOnWifiConnected(this);
    }

    /**
     * From Android 13 on, receivers registered at run time must declare whether they are exported.
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and older versions use
     * the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver r, IntentFilter f) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(r, f);
        }
    }

    @Override
    public void onClick(View v) {
        // One click handler for every view wired to this activity. The camera, map, slide, weather
        // and note ids come from the tool panel that initTools wires.
        switch (v.getId()) {
            case R.id.map_add:
                // Sends the current position and city to the add-hotspot screen; a RESULT_OK
                // return under RQ_ADD_HOT makes onActivityResult reload the hotspots around the
                // same point.
                Intent intent = new Intent(act, AddHotPointActivity.class);
                intent.putExtra("lat", latitude);
                intent.putExtra("lon", longitude);
                intent.putExtra("city", city);
                startActivityForResult(intent, RQ_ADD_HOT);
                break;
            case R.id.map_weather:
                Intent intent1 = new Intent(act, WeatherActivity.class);
                intent1.putExtra("city", city);
                startActivity(intent1);
                break;
            case R.id.action_begain:
                // Stop branch: the tag still reads "begain", so a recording is in progress.
                if ("begain".equals(mAction.getTag())) {
                    // Both are stopped: the map may have switched since the recording started one.
                    this.stopService(new Intent(MapActivity.this, LocationService.class));
                    this.stopService(new Intent(MapActivity.this, GoogleLocationService.class));
                    // The end point is the last fix this activity received, not a fresh reading.
                    endLat = latitude;
                    endLon = longitude;
                    // The file work and the network work run in the background behind a progress
                    // dialog; the callback below updates the UI only once a success has been
                    // reported.
                    new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                        @Override
                        public Result<Integer> call() throws Exception {
                            // The result starts out as the HTTP error message and is replaced only
                            // by the offline save or by the history save. Any exception caught
                            // below therefore returns this error, and the recording stays active
                            // so stop can be tried again.
                            Result<Integer> result = new Result<>();
                            result.message = getResources().getString(R.string.http_err);
                            result.code = "666";
                            try {
                                // The end point is written in the same "lon,lat;" format as the
                                // start. If the stream is already null, the exception is caught
                                // and the file is zipped as it stands.
                                setsFile.write((endLon + "," + endLat + ";\n").getBytes());
                                setsFile.close();
                                setsFile = null;
                            } catch (Exception e) {
                            }
                            try {
                                // The zip gets a millisecond name in the cache dir. The track is
                                // first copied to the fixed file zipfilepoint.txt, after any
                                // previous copy is deleted, and that copy is what gets zipped.
                                String path = getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".zip";
                                File zip = new File(getCacheDir(), "zipfilepoint.txt");
                                zip.delete();
                                FileUtils.copyFile(fname, zip.getPath());
                                ZipUtil.zip(zip.getAbsolutePath(), path);
                                // With no network the zip is kept locally and listed in the "path"
                                // preference, and the save counts as a success, so the UI resets
                                // as after an upload.
                                if (!checkNetworkState()) {
                                    //无网络时先保存到本地
                                    // One track a line; onResume offers the first.
                                    String pending = SharePreferenceUtil.getString(MapActivity.this, "path");
                                    // Appends one record per line, with seven fields joined by
                                    // "!": zip path, start time, start lat, start lon, end lat,
                                    // end lon and distance. With nothing pending, "path" becomes
                                    // just this record; a second offline stop adds "\n" and its
                                    // own record after it.
                                    SharePreferenceUtil.setValue(MapActivity.this, "path", (pending.isEmpty() ? "" : pending + "\n") + path + "!" + activityTime + "!" + startLat + "!" + startLon + "!" + endLat + "!" + endLon + "!" + totalDis);
                                    result = new Result<>();
                                    result.message = getResources().getString(R.string.save_ok);
                                    result.code = "200";
                                } else {
                                    // After an upload succeeds, the zip is unpacked into a cache
                                    // folder named by the MD5 of the server's relative path. An
                                    // unzip failure is only printed, and the history record is
                                    // still saved with that relative path.
                                    Result<UploadResult> result2 = UserData.upload(path, "");
                                    if (result2.isOk()) {
                                        File file = new File(getCacheDir(), MD5Util.getMD5String(result2.data.relativePath));
                                        String savePath = file.getAbsolutePath();
                                        try {
                                            ZipUtil.unzip(path, savePath);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        result = HistoryData.saveOrUpdateHistory("", activityTime, startLat, startLon, endLat, endLon, "1", result2.data.relativePath, totalDis);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            return result;
                        }
                    }, new CallBack<Result<Integer>>() {
                        @Override
                        public void run(Result<Integer> obj) {
                            // A null or failed result shows its message, or the HTTP error, and
                            // leaves the tag at "begain".
                            if (obj == null || !obj.isOk()) {
                                Toast.makeText(MapActivity.this, obj != null ? obj.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //本次结束
                                        mAction.setTag("");
                                        mAction.setText(R.string.begain);
                                        // Replaces the elapsed-time and distance text with the
                                        // plain coordinates again.
                                        mMapLoc.setText(latitude + "," + longitude);
                                        try {
                                            if (mAmapLineMarker != null) {
                                                mAmapLineMarker.remove();
                                            }
                                            if (mGoogleLineMarker != null) {
                                                mGoogleLineMarker.remove();
                                            }
                                            if (mGoogleStartMarker != null) {
                                                mGoogleStartMarker.remove();
                                            }
                                            if (mAmapStartMarker != null) {
                                                mAmapStartMarker.remove();
                                            }
                                            if (ooaMapPolyline != null) {
                                                ooaMapPolyline = null;
                                            }
                                            if (ooGooglePolyline != null) {
                                                ooGooglePolyline = null;
                                            }
                                        } catch (Exception e) {
                                        }
                                        // The list only ever holds the start point added when
                                        // recording begins, so clearing it resets it for the next
                                        // track.
                                        aMapPoints.clear();
                                    }
                                });
                            }
                        }
                    }, R.string.http_connection);

                } else {
                    //开始本次记录
                    fname = new File(getCacheDir(), System.currentTimeMillis() + "").getAbsolutePath();
                    // Deleting any file of that name lets the stream start empty; its first line
                    // is the start point.
                    new File(fname).delete();
                    // Start and last point both take the current fix, so the first distance step
                    // is measured from the start.
                    startLat = latitude;
                    startLon = longitude;
                    lastLat = latitude;
                    lastLon = longitude;
                    try {
                        setsFile = new FileOutputStream(new File(fname));
                        setsFile.write((startLon + "," + startLat + ";\n").getBytes());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Start markers left from a previous track are removed on both engines before
                    // a new one is placed.
                    if (mAmapStartMarker != null) {
                        mAmapStartMarker.remove();
                    }
                    if (mGoogleStartMarker != null) {
                        mGoogleStartMarker.remove();
                    }
                    // Only the active engine gets polyline options and a start marker; updateLine
                    // keeps adding segments to those options.
                    if (mIsAmapDisplay) {
                        ooaMapPolyline = new com.amap.api.maps.model.PolylineOptions().width(18).color(Color.rgb(81, 191, 179));
                        com.amap.api.maps.model.MarkerOptions options = new com.amap.api.maps.model.MarkerOptions();
                        options.position(new LatLng(startLat, startLon));
                        BitmapDescriptor bitmapDescriptor = com.amap.api.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_start);
                        options.icon(bitmapDescriptor);
                        mAmapStartMarker = aMap.addMarker(options);
                    } else {
                        ooGooglePolyline = new PolylineOptions().width(8).color(Color.rgb(81, 191, 179));
                        MarkerOptions options = new MarkerOptions();
                        options.position(new com.google.android.gms.maps.model.LatLng(startLat, startLon));
                        com.google.android.gms.maps.model.BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_start);
                        options.icon(bitmapDescriptor);
                        mGoogleStartMarker = gMap.addMarker(options);
                    }

                    // Resets the distance, stamps the start time used by the history record, and
                    // sets the clock that calcPastTime counts from.
                    totalDis = 0;
                    activityTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());//活动开始时间
                    mStartSysTime = System.currentTimeMillis();
                    // From here on the location receiver records points and the back key no longer
                    // finishes the activity.
                    mAction.setTag("begain");
                    mAction.setText(R.string.end);
                    mMapLoc.setText(calcPastTime() + calcPastDis());
                    aMapPoints.add(new LatLng(latitude, longitude));
                    // AMap recording starts LocationService at once. The Google path first asks
                    // for fine location through RxPermissions and starts GoogleLocationService
                    // only if permission is granted; a failure to start is printed.
                    if (mIsAmapDisplay) {
                        getApplicationContext().startService(new Intent(this, LocationService.class));
                    } else {
                        //申请定位权限后启动谷歌定位服务
                        new RxPermissions(this)
                                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if (granted) {
                                            try {
                                                getApplicationContext().startService(new Intent(MapActivity.this, GoogleLocationService.class));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                    }
                }
                break;
            case R.id.map_his:
                // Opens the history list for the signed-in user, passing the user id and access
                // token held by App.self.user.
                UserHistoryActivity.toUserHistoryActivity(act, App.self.user.id, App.self.user.accessToken, true);
                break;
            case R.id.map_setting:
                System.out.println("当前地图类型：" + m_type);
                // The current style goes along so the settings screen can show it; the choice
                // comes back under RQ in onActivityResult.
                MapSettingActivity.toMapSettingActivity(act, RQ, m_type);
                break;
            case R.id.map_location:
                initLocation();
                break;
            case R.id.comm_btn_left:
                // While recording, the title back button opens MainActivity without finishing this
                // activity, so the recording screen stays in the task; otherwise it simply
                // finishes.
                if ("begain".equals(mAction.getTag())) {
                    //记录中，返回主界面
                    startActivity(new Intent(act, MainActivity.class));
                } else {
                    finish();
                }
                break;
            case R.id.comm_txt_btn_right:
                //启动发现界面
                turnToActivity(FoundActivity.class, false);
                break;
            case R.id.camera_rl:
                //启动拍照界面
                turnToActivity(TakePhotoActivity.class, false);
                break;
            case R.id.map_rl:
                // Tapping the map entry hides the tool panel and the bottom bar and clears the
                // toggle's selection.
                mBottom.setVisibility(View.GONE);
                toools.setVisibility(View.GONE);
                slid.setSelected(false);
                break;
            case R.id.slid_rl:
                // The panel shows when the toggle was selected before the tap, and then the
                // selection flips. Starting from selected, a tap shows the panel and bottom bar
                // and clears the selection; the next tap hides both.
                toools.setVisibility(slid.isSelected() ? View.VISIBLE : View.GONE);
                slid.setSelected(!slid.isSelected());
                if (toools.getVisibility() == View.VISIBLE) {
                    mBottom.setVisibility(View.VISIBLE);
                } else {
                    mBottom.setVisibility(View.GONE);
                }
                break;
            case R.id.weather_rl:
                //调整到天气详情
                Intent intent2 = new Intent(act, WeatherActivity.class);
                intent2.putExtra("city", city);
                startActivity(intent2);
                break;
            case R.id.note_rl:
                //进入笔记详情
                turnToActivity(NoteCalenderActivity.class, false);
                break;
        }
    }

    View mBottom;
    View toools;
    View slid;

    /**
     * Hides the bottom bar, wires the tool panel's entries and the slide toggle to onClick, and
     * marks the toggle selected so its first tap opens the panel.
     */
    private void initTools() {
        mBottom = findViewById(R.id.bottom);
        mBottom.setVisibility(View.GONE);
        toools = findViewById(R.id.toos_rl);
        toools.findViewById(R.id.camera_rl).setOnClickListener(this);
        toools.findViewById(R.id.weather_rl).setOnClickListener(this);
        toools.findViewById(R.id.note_rl).setOnClickListener(this);
        toools.findViewById(R.id.map_rl).setOnClickListener(this);
        slid = findViewById(R.id.slid_rl);
        slid.setOnClickListener(this);
        slid.setSelected(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns are handled. For RQ, the "data" extra defaults to 0, which
        // setMapType leaves alone but which is still saved under MAP_TYPE.
        if (resultCode == RESULT_OK) {
            if (requestCode == RQ) {
                m_type = data.getIntExtra("data", 0);
                setMapType();
                SharePreferenceUtil.setValue(act, MAP_TYPE, m_type);
            } else if (RQ_ADD_HOT == requestCode) {
                loadData(latitude, longitude);
            }
        }
    }

    /**
     * Applies m_type to whichever engine is live: 1 gives satellite, 2 standard, and 3 satellite
     * with AMap traffic turned on. Google gets no traffic setting here, so 3 shows plain satellite
     * there, and any other value leaves the map unchanged.
     */
    private void setMapType() {
        switch (m_type) {
            case 1:
                if (mIsAmapDisplay) {
                    //卫星图
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    aMap.setTrafficEnabled(false);
                } else {
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            case 2:
                if (mIsAmapDisplay) {
                    //标准图
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    aMap.setTrafficEnabled(false);
                } else {
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case 3:
                if (mIsAmapDisplay) {
                    //卫星图加交通
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    aMap.setTrafficEnabled(true);
                } else {
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Non-null while a hotspot load runs; loadData returns at once while it is set, and the load's
     * callback sets it back to null.
     */
    public AsyncDialog mAsyncDialog;
    /**
     * Result of the hotspot type request started in initView.
     */
    private Result<HotTypeResult> mineHot;

    /**
     * 加载指定点附近的热点列表
     */
    private void loadData(double lat, double lon) {
        // A call that comes while a load is running is dropped, not queued. A hot-type change that
        // arrives mid-load therefore shows only on the next call.
        if (mAsyncDialog != null) {
            return;
        }
        mAsyncDialog = new AsyncDialog<Result<List<Find>>>(act).runAsync(new Callable<Result<List<Find>>>() {
            @Override
            public Result<List<Find>> call() throws Exception {
                return FindData.getCircleHotspotList(hottype, 1, lat, lon, 200);
            }
        }, new CallBack<Result<List<Find>>>() {
            @Override
            public void run(Result<List<Find>> result) {
                if (result == null || !result.isOk()) {
                    // On failure, page steps back by one unless it is already 1, and the markers
                    // of the last load stay in place.
                    if (page != 1) {
                        page--;
                    }
                } else {
                    // Clears the markers of the last load on both engines before adding the new
                    // ones.
                    resultData = result;
                    // The markers of the last load go before the new ones are added.
                    for (Marker m : aOps)
                        m.remove();
                    for (com.google.android.gms.maps.model.Marker m : ops)
                        m.remove();
                    aOps.clear();
                    ops.clear();
                    // Each Find gets its own inflated marker layout with its subject as the label;
                    // an entry whose type is null is skipped and gets no marker at all.
                    for (Find temp : result.data) {
                        View view = View.inflate(act, R.layout.item_marker_number, null);
                        final TextView tv = (TextView) view.findViewById(R.id.mk_type);
                        final ImageView number = (ImageView) view.findViewById(R.id.mk_type_ico);
                        tv.setText(temp.subject);
                        if (temp.hotspotType == null) {
                            continue;
                        }
//    1                    \"刺网\",
//    2                    \"拉网\",
//    3                    \"地笼/虾笼\",
//    4                    \"扎网\",
//    5                    \"鱼排/洞/窝\",
//    6                    \"一排六箱\",
//    7                    \"海钓\",
//    8                    \"船\",
//    9                    \"鱼市\",
//    10                    \"安全需知\",
//    11                    \"油品\",
//    12                    \"码头/公园\",
//    13                    \"其他\",
                        switch (temp.hotspotType) {
                            // Types 1 to 6 share one icon, 7 and 9 share the market icon, and 8,
                            // 10, 11 and 12 each have their own. Any other string, 13 included,
                            // falls to the default icon.
                            case "1":
                            case "2":
                            case "3":
                            case "4":
                            case "5":
                            case "6":
                                number.setImageResource(R.drawable.map_onesix_mark);
                                break;
                            case "7":
                                number.setImageResource(R.drawable.map_fish_market);
                                break;
                            case "8":
                                number.setImageResource(R.drawable.map_ship);
                                break;
                            case "9":
                                number.setImageResource(R.drawable.map_fish_market);
                                break;
                            case "10":
                                number.setImageResource(R.drawable.map_danger);
                                break;
                            case "11":
                                number.setImageResource(R.drawable.map_gas);
                                break;
                            case "12":
                                number.setImageResource(R.drawable.map_park);
                                break;
                            default:
                                number.setImageResource(R.drawable.map_other);
                                break;
                        }
                        System.out.println("当前区域" + mIsAmapDisplay);
                        // The marker carries its Find via setObject on AMap or setTag on Google,
                        // which is how onInfoWindowClick gets the item back.
                        if (mIsAmapDisplay) {
                            com.amap.api.maps.model.MarkerOptions options = new com.amap.api.maps.model.MarkerOptions();
                            LatLng latLng = new LatLng(temp.lat, temp.lng);
                            options.position(latLng)
                                    .title(temp.subject);
                            BitmapDescriptor bitmapDescriptor = com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(createDrawableFromView(view));
                            options.icon(bitmapDescriptor);
                            mAmapMarker = aMap.addMarker(options);
                            mAmapMarker.setObject(temp);
                            aOps.add(mAmapMarker);
                        } else {
                            MarkerOptions options = new MarkerOptions();
                            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(temp.lat, temp.lng);
                            options.position(latLng)
                                    .title(temp.subject);
                            com.google.android.gms.maps.model.BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(createDrawableFromView(view));
                            options.icon(bitmapDescriptor);
                            mGoogleMarker = gMap.addMarker(options);
                            mGoogleMarker.setTag(temp);
                            ops.add(mGoogleMarker);
                        }
                    }
                    // After the markers are placed the camera animates to the stored zoom and
                    // keeps its current centre.
                    if (mIsAmapDisplay) {
                        CameraUpdate update = com.amap.api.maps.CameraUpdateFactory.zoomTo(zoom);
                        aMap.animateCamera(update);
                    } else {
                        com.google.android.gms.maps.CameraUpdate update = CameraUpdateFactory.zoomTo(zoom);
                        gMap.animateCamera(update);
                    }
                }
                // Cleared on success and failure alike, so the next loadData call can run.
                mAsyncDialog = null;
            }
        }, 0);
    }

    /**
     * Last successful hotspot list; a failed load leaves the previous one here.
     */
    public Result<List<Find>> resultData;

    @Override
    public void getLocationSuccess(AMapLocation aMapLocation) {
        longitude = aMapLocation.getLongitude();
        latitude = aMapLocation.getLatitude();
        city = aMapLocation.getCity();
        mMapLoc.setText(latitude + "," + longitude);
        setMap(aMapLocation.getCountry(), 1);//首次获取定位
    }

    @Override
    public void getLocationFail(AMapLocation aMaplocation) {

    }

    /**
     * @param type 1：首次获取定位；2：移动
     */
    private void setMap(String country, int type) {
        System.out.println("国家为" + country);
        // A null or empty country picks Google, just as any foreign country does; AMap is used
        // only on an exact match of the Chinese name.
        if (country == null || country.equals("")) {
            changeToGoogleMapView(type);
        } else {
            if (!country.equals("中国")) {
                changeToGoogleMapView(type);
            } else {
                changeToAmapView(type);
            }
        }
    }

    /**
     * 更新当前位置和轨迹线
     */
    private void updateLine(final double latitude, final double longitude) {
        // Posted to the main thread in both branches. The location marker is moved if it exists,
        // or created otherwise. lastLat/lastLon and the new point are appended to the accumulated
        // options, and a polyline drawn from them replaces the reference in mAmapLineMarker or
        // mGoogleLineMarker, which the stop callback removes. The AMap branch ignores any
        // exception.
        if (mIsAmapDisplay) {
            mMapHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        com.amap.api.maps.model.MarkerOptions options;
                        LatLng latLng = new LatLng(latitude, longitude);
                        if (mAmapLocMarker != null) {
                            mAmapLocMarker.setPosition(latLng);
                        } else {
                            //当前位置
                            options = new com.amap.api.maps.model.MarkerOptions();
                            options.position(latLng);
                            BitmapDescriptor bitmapDescriptor = com.amap.api.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_loc);
                            options.icon(bitmapDescriptor);
                            mAmapLocMarker = aMap.addMarker(options);
                        }
                        //起点
                        ooaMapPolyline.add(new LatLng(lastLat, lastLon));
                        //终点
                        ooaMapPolyline.add(latLng);
                        mAmapLineMarker = aMap.addPolyline(ooaMapPolyline);
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            mMapHandler.post(new Runnable() {
                @Override
                public void run() {
                    com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
                    if (mGoogleLocMarker != null) {
                        System.out.println("发生一次漂移3");
                        mGoogleLocMarker.setPosition(latLng);
                    } else {
                        System.out.println("发生一次漂移4");
                        //当前位置
                        MarkerOptions options = new MarkerOptions().position(latLng);
                        com.google.android.gms.maps.model.BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_loc);
                        options.icon(bitmapDescriptor);
                        mGoogleLocMarker = gMap.addMarker(options);

                    }
                    //起点
                    ooGooglePolyline.add(new com.google.android.gms.maps.model.LatLng(lastLat, lastLon));
                    //终点
                    ooGooglePolyline.add(latLng);
                    mGoogleLineMarker = gMap.addPolyline(ooGooglePolyline);
                }
            });
        }
    }

    /**
     * Renders an inflated marker layout to a bitmap so it can serve as a marker icon; the bitmap
     * is exactly the view's measured size.
     */
    public Bitmap createDrawableFromView(View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //把传入的view转换为Bitmap
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The raw pixel counts are passed as measure specs. Their mode bits are zero, which means
        // UNSPECIFIED, so the view measures to its own wrap-content size rather than the screen
        // size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // AMap camera listener: every change stores the zoom in the field and in the preference,
        // so a switch to Google starts at the same zoom.
        zoom = cameraPosition.zoom;
        SharePreferenceUtil.setValue(act, ZOOM, cameraPosition.zoom);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }

    /**
     * @param type 1：首次获取定位；2：移动
     */
    private void changeToGoogleMapView(int type) {
        // Kept for onMapReady, which moves the camera only for type 1.
        tempGoogleType = type;
        System.out.println("切换地图=1");
        zoom = SharePreferenceUtil.getFloat(act, ZOOM, 16f);
        mIsAmapDisplay = false;
        // The Google view is built only when the field is null; later calls with it present only
        // send the delayed message. It is created with the camera already at the current fix and
        // driven through onCreate and onResume here, so it catches up with an activity that is
        // already resumed.
        if (mGoogleMapView == null) {
            System.out.println("切换地图=2");
            GoogleMapOptions op = new GoogleMapOptions();
            op.camera(new com.google.android.gms.maps.model.CameraPosition(new com.google.android.gms.maps.model.LatLng(latitude, longitude), zoom, 0f, 0f));

            mGoogleMapView = new MapView(this, op);
            mGoogleMapView.onCreate(null);
            mGoogleMapView.onResume();
            if (gMap != null) {
                gMap = null;
            }
            mContainerLayout.addView(mGoogleMapView, mParams);
            mGoogleMapView.getMapAsync(this);
        }
        // After 500 ms googleHandler detaches the AMap view and, for type 1, positions the map.
        googleHandler.sendEmptyMessageDelayed(type, 500);
    }

    /**
     * Finishes a switch to Google on the main thread. For either type it removes and destroys the
     * AMap view if one exists and sets the field to null. For type 1 it also places or moves the
     * location marker, centres on the fix at the zoom field and loads hotspots.
     */
    private Handler googleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            System.out.println("发生一次漂移" + type);
            if (mAmapView != null) {
                mAmapView.setVisibility(View.GONE);
                mContainerLayout.removeView(mAmapView);
                mAmapView.onDestroy();
                mAmapView = null;
            }
            if (type == 1) {
                // 添加当前位置
                if (mGoogleLocMarker != null) {
                    System.out.println("发生一次漂移3");
                    mGoogleLocMarker.setPosition(new com.google.android.gms.maps.model.LatLng(latitude, longitude));
                } else {
                    System.out.println("发生一次漂移4");
                    //当前位置
                    MarkerOptions options = new MarkerOptions()
                            .position(new com.google.android.gms.maps.model.LatLng(latitude, longitude))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loc));
                    mGoogleLocMarker = gMap.addMarker(options);
                }

                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitude, longitude), zoom));
                loadData(latitude, longitude);//加载热点
            }
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Receives the map once getMapAsync completes, registers the camera-move, marker and
        // info-window listeners, and turns off rotation. It re-centres only when the pending
        // switch came from a first fix.
        this.gMap = googleMap;
        if (gMap != null) {
            gMap.setOnCameraMoveListener(this);
            gMap.setOnMarkerClickListener(this);
            gMap.setOnInfoWindowClickListener(this);

            // 关闭旋转手势
            gMap.getUiSettings().setRotateGesturesEnabled(false);
        }

        if (tempGoogleType == 1) {
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitude, longitude), zoom));
        }
    }

    @Override
    public void onCameraMove() {
        // Google camera listener: it stores the zoom in the field and the preference, as
        // onCameraChange does for AMap.
        if (gMap != null) {
            com.google.android.gms.maps.model.CameraPosition cameraPosition = gMap.getCameraPosition();
            zoom = cameraPosition.zoom;
            SharePreferenceUtil.setValue(act, ZOOM, zoom);
        }
    }

    /**
     * @param type 1：首次获取定位；2：移动
     */
    private void changeToAmapView(int type) {
        // A new AMap view is built only if a switch to Google destroyed the old one. The Google
        // view then fades out over 500 ms and is detached and destroyed when the fade ends. The
        // listeners are set again because they belong to the new map object.
        tempAmapType = type;
        mIsAmapDisplay = true;
        if (mAmapView == null) {
            mAmapView = new TextureMapView(this);
            mAmapView.onCreate(null);
            mAmapView.onResume();
            mContainerLayout.addView(mAmapView, mParams);
            if (mGoogleMapView != null) {
                mGoogleMapView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mGoogleMapView != null) {
                            mGoogleMapView.setVisibility(View.GONE);
                            mContainerLayout.removeView(mGoogleMapView);
                            mGoogleMapView.onDestroy();
                        }
                    }
                });
            }
            aMap = mAmapView.getMap();
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(this);
        }
        // After 500 ms amapHandler positions the map for a first fix.
        amapHandler.sendEmptyMessageDelayed(type, 500);
    }

    /**
     * Completes a switch to AMap. For type 1 it moves or creates the location marker, centres on
     * the fix at the zoom read from the preference rather than the field, and loads hotspots; type
     * 2 does nothing here.
     */
    private Handler amapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            float savedZoom = SharePreferenceUtil.getFloat(act, ZOOM, 16f);
            if (type == 1) {
                //已有（切换回高德时）、没有（首次定位时）
                com.amap.api.maps.model.MarkerOptions options;
                if (mAmapLocMarker != null) {
                    mAmapLocMarker.setPosition(new LatLng(latitude, longitude));
                } else {//首次定位时
                    //当前位置
                    options = new com.amap.api.maps.model.MarkerOptions();
                    options.position(new LatLng(latitude, longitude));
                    BitmapDescriptor bitmapDescriptor = com.amap.api.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_loc);
                    options.icon(bitmapDescriptor);
                    mAmapLocMarker = aMap.addMarker(options);
                }

                aMap.moveCamera(com.amap.api.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), savedZoom));
                loadData(latitude, longitude);//加载热点
            }
        }
    };

    // 有网络时提示上传上次未保存的轨迹
    @Override
    public void onResume() {
        // Forwards resume to whichever map views exist. The Google call is wrapped in a try, so a
        // failure there does not stop the upload prompt below.
        super.onResume();
        if (mAmapView != null) {
            mAmapView.onResume();
        }
        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onResume();
            } catch (Exception e) {
            }
        }
        if (checkNetworkState()) {
            // A non-empty "path" means a track was saved while offline. The user is offered an
            // upload of the first one once the network is available.
            if (SharePreferenceUtil.getString(this, "path") != null && !SharePreferenceUtil.getString(this, "path").equals("")) {
                if (mAlertDialog != null) {
                    if (mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                }
                // The prompt appears one second later. Save uploads the first queued track, and
                // Cancel drops it without uploading.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAlertDialog = new AlertDialog(act, 0, getResources().getString(R.string.savelastpath), R.string.cancel, R.string.save, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //保存历史记录
                                new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                                    @Override
                                    public Result<Integer> call() throws Exception {
                                        Result<Integer> result = null;
                                        try {
                                            // Only the first line is used. fields[0] is the zip
                                            // path, fields[1] the start time, fields[2] to
                                            // fields[5] the start and end coordinates and
                                            // fields[6] the distance, in the order the stop branch
                                            // wrote them. A short record or a failed upload throws
                                            // inside this try and leaves result null.
                                            String path = SharePreferenceUtil.getString(MapActivity.this, "path");
                                            String[] fields = path.split("\n")[0].split("!");
                                            Result<UploadResult> result2 = UserData.upload(fields[0], "");
                                            // As in the stop branch, the zip is unpacked into a
                                            // cache folder named by the MD5 of the uploaded
                                            // relative path; an unzip failure is printed only.
                                            File file = new File(getCacheDir(), MD5Util.getMD5String(result2.data.relativePath));
                                            String savePath = file.getAbsolutePath();
                                            try {
                                                ZipUtil.unzip(fields[0], savePath);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            result = HistoryData.saveOrUpdateHistory("", fields[1], fields[2], fields[3], fields[4], fields[5], "1", result2.data.relativePath, fields[6]);
                                        } catch (Exception e) {

                                        }
                                        return result;
                                    }
                                }, new CallBack<Result<Integer>>() {
                                    @Override
                                    public void run(Result<Integer> result) {
                                        if (result != null && result.isOk()) {
                                            // The track is dropped from "path" only after a
                                            // successful save. A failure leaves it in place, so the
                                            // prompt comes back on the next resume, as it does for
                                            // any other track.
                                            SharePreferenceUtil.setValue(MapActivity.this, "path", SharePreferenceUtil.getString(MapActivity.this, "path").replaceFirst("[^\n]*\n?", ""));
                                            Toast.makeText(MapActivity.this, getResources().getString(R.string.save_ok), Toast.LENGTH_SHORT).show();
                                            mAlertDialog.dismiss();
                                        } else {
                                            Toast.makeText(MapActivity.this, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, R.string.http_connection);
                            }
                        });
                        mAlertDialog.setLeftClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel drops the track from "path", so it is no longer
                                // offered.
                                SharePreferenceUtil.setValue(MapActivity.this, "path", SharePreferenceUtil.getString(MapActivity.this, "path").replaceFirst("[^\n]*\n?", ""));
                                mAlertDialog.dismiss();
                            }
                        });
                        // The prompt is anchored at the centre of the location text view.
                        mAlertDialog.showAtLocation(mMapLoc, Gravity.CENTER, 0, 0);
                    }
                }, 1000);
            }
        }
    }


    @Override
    protected void onPause() {
        // Forwards pause to both map views when present, with the Google call wrapped as in
        // onResume.
        super.onPause();
        if (mAmapView != null) {
            mAmapView.onPause();
        }
        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onPause();
            } catch (Exception e) {
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each live map view writes its own state into the same bundle the activity saves.
        super.onSaveInstanceState(outState);
        if (mAmapView != null) {
            mAmapView.onSaveInstanceState(outState);
        }
        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onSaveInstanceState(outState);
            } catch (Exception e) {
            }
        }
    }

    private long mStartSysTime;

    /**
     * Splits the milliseconds since mStartSysTime into days, hours, minutes and seconds by
     * subtracting the larger units. For example, 90061000 ms gives day 1, hours 25-24=1, minutes
     * 1501-1440-60=1 and seconds 90061-86400-3600-60=1, shown as 【1 01:01:01】. Under a day the day
     * part is left out.
     */
    private String calcPastTime() {
        long localTime = System.currentTimeMillis();

        long time = (localTime - mStartSysTime);//毫秒
        long day = time / (1000 * 60 * 60 * 24);
        long hours = time / (1000 * 60 * 60) - 24 * day;
        long min = time / (1000 * 60) - 24 * day * 60 - hours * 60;
        long s = time / 1000 - 24 * day * 60 * 60 - hours * 60 * 60 - min * 60;
        String str = "";
        if (day > 0) {
            str = String.format("【%d %02d:%02d:%02d】", day, hours, min, s);
        } else {
            str = String.format("【%02d:%02d:%02d】", hours, min, s);
        }
        return str;
    }

    /**
     * Below 1000 the distance is shown in whole metres, so 999 gives "999m". From 1000 it is
     * divided by 1000, rounded half-up to two places and shown in km: 1234 gives 1.234, then 1.23,
     * then "1.23km". The result is wrapped as "  （…)".
     */
    private String calcPastDis() {
        String s;

        if (totalDis < 1000) {
            s = totalDis + "m";
        } else {
            BigDecimal ss = new BigDecimal(totalDis / 1000.0);
            s = new DecimalFormat("0.00").format(ss.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + "km";
        }
        return "  （" + s + ")";
    }

    @Override
    public void onDestroy() {
        // Releases the location client, both map views, the two receivers registered in initView
        // and the Wi-Fi callback. The receiver fields are set when the object is built, so the
        // null checks pass.
        super.onDestroy();
        destroyLocation();
        if (mAmapView != null) {
            mAmapView.onDestroy();
        }
        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onDestroy();
            } catch (Exception e) {
            }
        }

        if (locationChangeBroadcastReceiver != null) {
            unregisterReceiver(locationChangeBroadcastReceiver);
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        NetworkReceiver.unregOnWifiConnected(this);
    }

    private void destroyLocation() {
        // The client field is set to null after destroy, so a second call does nothing.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }

    /**
     * Handles RECEIVER_ACTION broadcasts carrying "Lat", "Lon", "city" and "Country". Outside a
     * recording it only shows the coordinates. While recording, a latitude of 0 counts as no fix,
     * and so does a point identical to the last one, since both leave dis at 0; then nothing is
     * written or drawn and only the timer text refreshes.
     */
    private BroadcastReceiver locationChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RECEIVER_ACTION)) {
                // 读取定位数据
                latitude = intent.getDoubleExtra("Lat", 0);
                longitude = intent.getDoubleExtra("Lon", 0);
                city = intent.getStringExtra("city");
                String country = intent.getStringExtra("Country");
                System.out.println("当前位置=》" + latitude + "-" + longitude + "    " + lastLat + "-" + lastLon);
                if ("begain".equals(mAction.getTag())) {
                    double dis = 0;
                    if (latitude != 0) {
                        dis = AMapUtils.calculateLineDistance(new LatLng(lastLat, lastLon), new LatLng(latitude, longitude));
                    }
                    System.out.println("获取到的距离为" + dis);
                    if (dis != 0) {
                        try {
                            if (latitude != 0) {
                                setsFile.write((longitude + "," + latitude + ";\n").getBytes());
                            }
                        } catch (Exception e) {

                        }
                        mMapLoc.setText(calcPastTime() + calcPastDis());
                        // Type 2 lets the engine switch without re-centring or reloading hotspots;
                        // a switch to Google still removes the AMap view.
                        setMap(country, 2);//动态改变，这里要判断是否要切换地图
                        if (latitude != 0) {
                            updateLine(latitude, longitude);
                        }
                        // Narrowing compound assignment: the fractional metres of this step are
                        // dropped, as noted on totalDis.
                        totalDis += dis;

                        if (latitude != 0) {
                            // Updated only after the step has been counted, so the next distance
                            // is measured from this point.
                            lastLat = latitude;
                            lastLon = longitude;
                        }
                    }
                    mMapLoc.setText(calcPastTime() + calcPastDis());
                } else {
                    mMapLoc.setText(latitude + "," + longitude);
                }
            }
        }
    };

    @Override
    public void onConnected() {
        SharePreferenceUtil.setValue(act, "wifiIsConnect", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the title back button. While recording it opens MainActivity and leaves this
        // activity alive; otherwise it finishes. Returning true consumes the key either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("begain".equals(mAction.getTag())) {
                //记录中，返回主界面
                startActivity(new Intent(act, MainActivity.class));
            } else {
                finish();
            }
            return true;//拦截事件传递,从而屏蔽back键。
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 高德标记点点击
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        System.out.println("onMarkerClick1");
        // Toggles the info window. Tapping marker A shows it and remembers A; tapping A again
        // hides it and forgets it; tapping B shows B and remembers B. Returning false lets the map
        // run its own marker-click handling as well.
        if (!marker.equals(aMapLastMarker)) {
            aMapLastMarker = marker;
            marker.showInfoWindow();
        } else {
            if (marker.equals(aMapLastMarker)) {
                marker.hideInfoWindow();
                aMapLastMarker = null;
            }
        }
        isAmapMarker = true;
        return false;
    }

    /**
     * 谷歌标记点点击
     */
    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        System.out.println("onMarkerClick2");
        // Same toggle as the AMap handler, tracked separately in googleLastMarker.
        if (!marker.equals(googleLastMarker)) {
            googleLastMarker = marker;
            marker.showInfoWindow();
        } else {
            if (marker.equals(googleLastMarker)) {
                marker.hideInfoWindow();
                googleLastMarker = null;
            }
        }
        isGoogleMarker = true;
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The Find stored by loadData is read back and its detail screen opened. A
        // ClassCastException from a marker holding something else, or any error from the launch,
        // is caught and ignored.
        try {
            Find find = (Find) marker.getObject();
            FindInfoActivity.toFindInfoActivity(act, find);
        } catch (Exception e) {

        }
    }

    @Override
    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
        // Google counterpart, reading the Find from the marker tag rather than setObject.
        try {
            Find find = (Find) marker.getTag();
            FindInfoActivity.toFindInfoActivity(act, find);
        } catch (Exception e) {

        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Listens for "com.fish.hot_type.change". A missing "data" extra or an unchanged type
            // is ignored; a new type replaces hottype and reloads hotspots around the current fix,
            // unless a load is already running.
            String type = intent.getStringExtra("data");
            if (type == null) {
                return;
            } else if (type.equals(hottype)) {
                return;
            } else {
                hottype = type;
                loadData(latitude, longitude);
            }
        }
    };
}
