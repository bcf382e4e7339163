/*
 * Shows a Google map with hotspot markers, a marker that follows the user's corrected position,
 * and a trail recorder. Each fix from App goes to onLocation, is corrected by
 * HistoryData.amendment on a background task, then passes to onLocNew. onLocNew moves the camera
 * at most once every 20 seconds and, while recording, appends the point to a cache file, redraws
 * the polyline and adds to totalDis. A camera move farther than 8000 (by AmapUtil.calcDis) from
 * dataGps calls loadData, which replaces the markers kept in ops. Stopping a recording zips and
 * uploads the point file and saves a history entry, or, when offline, queues the trail in the
 * "path" preference for onResume to offer later.
 */
package com.elriren.client.ui.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Criteria;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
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

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.elriren.client.App;
import com.elriren.client.BaseActivity;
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
import com.elriren.client.ui.user.AddHotPointActivity;
import com.elriren.client.ui.user.FindInfoActivity;
import com.elriren.client.ui.user.HotTypeActivity;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

public class GMapActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
        App.OnLocationListener, GoogleMap.OnCameraChangeListener {

    /**
     * Set by the hotspot-type request started in onCreate, with no check on the result. Being
     * static, it is shared by every instance of this activity.
     */
    public static Result<HotTypeResult> mineHot;
    /**
     * Latest position handled here, null until the first fix. onLocation first stores the raw fix,
     * and onLocNew then overwrites it with the corrected one.
     */
    GpsLoction loc;

    /**
     * 地图类型
     */
    private static final String MAP_TYPE = "map_type";
    /**
     * Request code for MapSettingActivity. onActivityResult reads the chosen map type when a
     * result with this code comes back.
     */
    private static final int RQ = 23;
    /**
     * Request code for AddHotPointActivity. A successful result reloads the hotspots around loc.
     */
    private static final int RQ_ADD_HOT = 24;

    // 状态栏占位视图
    private View ztlview;
    /**
     * Preference key for the last camera zoom. onCameraChange writes it on every change, and
     * onCreate reads it back with 10 as the default.
     */
    private static final String G_ZOOM = "G_ZOOM";
    /**
     * Map type code used by setMapType: 1 satellite, 2 normal, 3 hybrid. onCreate replaces any
     * stored value outside 1..3 with 2.
     */
    int m_type = 2;
    /**
     * Cleared inside the correction task and set again in its callback. onLocation drops fixes
     * that arrive while this is false rather than queueing them.
     */
    private boolean flag = true;
    /**
     * Network state checked when a recording is stopped. When it is false, the trail goes to the
     * "path" preference instead of being uploaded.
     */
    private boolean flag1 = false;
    private Criteria crit = new Criteria();
    /**
     * True only when the activity starts with no saved state. onMapReady then moves the camera to
     * its fixed starting point at zoom 13.
     */
    private boolean needsInit = false;// 是否需要初始化地图
    private GoogleMap mMap = null;
    /**
     * Hotspots gathered by loadData. It is emptied when page is at most 1 before the new results
     * are added.
     */
    public ArrayList<Find> data = new ArrayList<Find>();
    /**
     * loadData reads this field to decide whether to clear data. After a failed load it is stepped
     * back, unless it is already 1.
     */
    public int page = 1;
    /**
     * Hotspot type filter sent with every hotspot request, read from the "hot_type" preference.
     */
    String hottype;
    /**
     * Handle of the running correction task. Its own call() uses it to clear the pending progress
     * dialog, so fixes are corrected without a visible spinner.
     */
    private AsyncDialog asyncDialog;
    /**
     * Tag set on mAction while a trail is being recorded. onLocNew, onSaveInstanceState,
     * onMapReady and the start/stop click all test it as the recording state.
     */
    private static final String TAG_B = "begain";
    private static final String LINE_START = "line_start";
    /**
     * Bundle key for the point file path. A restored bundle holding it is what makes
     * onRestoreInstanceState resume a recording.
     */
    private static final String LINE_FILE = "line_file_name";
    /**
     * Absolute path of the point file in the cache directory, named by the start time in
     * milliseconds.
     */
    private String fname;
    private Gson gson;

    /**
     * Start/stop button. Its tag holds the recording state and its text switches between begain
     * and end.
     */
    TextView mAction;
    /**
     * Open stream on the point file while recording. Start opens it fresh, restore reopens it for
     * appending, and stop closes it and sets it to null.
     */
    FileOutputStream setsFile;
    /**
     * Start-of-trail marker. It is replaced when a new recording starts and removed after a
     * successful stop.
     */
    Marker mSMarker;

    /**
     * Start time as "yyyy-MM-dd HH:mm:ss", sent with the history record or stored in the
     * pending-trail line.
     */
    String activityTime;
    /**
     * Start time in milliseconds. calcPastTime measures elapsed time from it, and it is saved
     * across recreation so the timer keeps running.
     */
    long mStartSysTime;

    // 工具栏
    View toools;
    /**
     * Toggle for the tool panel. While it is selected, the next click shows the tools and the
     * bottom bar and then clears the selection.
     */
    View slid;
    /**
     * Bottom tab bar. It is shown only while the tool panel is visible and is hidden again when a
     * tab is pressed.
     */
    View mBottom;

    // 轨迹起点
    GpsLoction mstart = new GpsLoction();
    /**
     * Last point written to the point file. A new fix is recorded only when calcDis from here is
     * greater than 0.
     */
    GpsLoction last = new GpsLoction();
    /**
     * Previous point used for the distance sum. It is advanced right after each step is added to
     * totalDis.
     */
    GpsLoction last2 = new GpsLoction();
    View mMapBottom;
    /**
     * Shows the coordinates when idle and the elapsed time plus distance while recording. It also
     * anchors the pending-trail dialog.
     */
    TextView mMapLoc;
    boolean mload = false;
    /**
     * Hotspot markers now on the map, each tagged with its Find. loadData removes and rebuilds
     * them, and onMarkerClick only acts on markers in this list.
     */
    ArrayList<Marker> ops = new ArrayList<Marker>();
    /**
     * Marker for the current position. It is created on the first camera move or by updateLine,
     * then moved in place.
     */
    private Marker mGoogleLocMarker;
    /**
     * Trail polyline. updateLine removes it and draws a new one for every recorded point.
     */
    Polyline mLineMarker;
    /**
     * Starts 50 seconds in the past, so the first fix already passes the 20-second check in
     * onLocNew and centres the camera at once.
     */
    long lastT = System.currentTimeMillis() - 50 * 1000;
    public Result<List<Find>> resultData;
    /**
     * Centre of the last successful hotspot load. onCameraChange measures from it to decide
     * whether to load again.
     */
    GpsLoction dataGps = new GpsLoction();
    /**
     * Zoom used for camera moves. It comes from the preference, then from onCameraChange, and
     * loadData and the first map setup reset it to 13.
     */
    float g_zoom = 13;

    /**
     * Non-null while a hotspot load is running. loadData returns at once in that case, so
     * overlapping requests are dropped.
     */
    public AsyncDialog mAsyncDialog;
    /**
     * True until the first camera move in onLocNew adds the location marker and snaps the zoom.
     */
    private boolean isOne = true;

    Random rd = new Random();
    private Handler mHa = new Handler();
    /**
     * While loc is non-null, each run shifts loc by 0 to 4 thousandths of a degree in latitude and
     * in longitude, passes the result to onLocNew, and reschedules itself 500 ms later. A null loc
     * ends the loop.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            if (loc != null) {
                int x = rd.nextInt(5);
                int y = rd.nextInt(5);
                rd.nextBoolean();
                rd.nextBoolean();

                GpsLoction loc1 = new GpsLoction(loc.lat + 0.001 * x * 1, loc.lon + 0.001 * y * 1);

                onLocNew(loc1);
                mHa.postDelayed(mRunnable, 500);
            }
        }

    };

    /**
     * Points of the trail polyline. Start seeds it with the start point, each recorded fix adds
     * one, and a successful stop clears it.
     */
    List<LatLng> points = new ArrayList<LatLng>();
    /**
     * Main-thread handler, so each polyline update runs after the current onLocNew call returns.
     */
    private Handler mMapHandler = new Handler();
    /**
     * Trail length in the units calcDis returns, shown by calcPastDis as metres. The += with a
     * double narrows to long, so the fraction of each step is dropped.
     */
    long totalDis;
    /**
     * Prompt offering to upload the first pending offline trail. A showing prompt is dismissed
     * before a new one is made and again in onDestroy.
     */
    AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmap);
        setImmerseLayout();

        // Loads the hotspot types in the background with the http_connection progress text. The
        // callback stores whatever comes back in mineHot.
        new AsyncDialog<Result<HotTypeResult>>(this).runAsync(new Callable<Result<HotTypeResult>>() {
            @Override
            public Result<HotTypeResult> call() throws Exception {
                return FindData.getHotspotType();
            }
        }, new CallBack<Result<HotTypeResult>>() {
            @Override
            public void run(Result<HotTypeResult> data) {
                mineHot = data;
            }
        }, R.string.http_connection);

        ztlview = this.findViewById(R.id.ztlview);
        // From API 19 the placeholder view takes the status bar's height, then gets the bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        setImmerseLayout();
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.map);
        TextView right = (TextView) findViewById(R.id.comm_txt_btn_right);
        right.setText(R.string.screen);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);

        // A recreated activity leaves needsInit false, so onMapReady skips the fixed starting
        // camera.
        if (savedInstanceState == null) {
            needsInit = true;
        }
        g_zoom = SharePreferenceUtil.getFloat(act, G_ZOOM, 10);
        // The map arrives later through onMapReady, so mMap is null until then; setMapType and
        // onRestoreInstanceState check for that.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Any stored value outside 1..3 is replaced by 2 (normal map) below.
        m_type = SharePreferenceUtil.getInt(act, MAP_TYPE);
        if (m_type < 1 || m_type > 3)
            m_type = 2;

        hottype = SharePreferenceUtil.getString(act, "hot_type");
        findViewById(R.id.map_his).setOnClickListener(this);
        findViewById(R.id.map_setting).setOnClickListener(this);
        findViewById(R.id.map_add).setOnClickListener(this);
        mAction = (TextView) findViewById(R.id.action_begain);
        mAction.setOnClickListener(this);
        findViewById(R.id.map_weather).setOnClickListener(this);
        mMapLoc = (TextView) findViewById(R.id.map_begain_loc);
        hottype = SharePreferenceUtil.getString(act, "hot_type");
        // Both receivers are unregistered in onDestroy.
        registReceiver();
        // From here, location fixes reach onLocation.
        App.self.regOnLocationListener(this);
        initTools();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        // Applies the stored type now, because setMapType returns without doing anything while
        // mMap is null.
        setMapType();
        if (needsInit) {
            System.out.println("初始化Gmap");
            // Fixed starting point for a fresh start, moved to first and then zoomed to 13 with
            // animation.
            LatLng cp = new LatLng(40.76793169992044, -73.98180484771729);
            CameraUpdate update = CameraUpdateFactory.newLatLng(cp);
            g_zoom = 13;
            CameraUpdate up = CameraUpdateFactory.zoomTo(this.g_zoom);
            mMap.moveCamera(update);
            mMap.animateCamera(up);

        }
        // A position App already knows overrides the starting point but keeps the zoom.
        if (App.self.location != null) {
            LatLng cp = new LatLng(App.self.location.lat, App.self.location.lon);
            mMap.moveCamera(CameraUpdateFactory.newLatLng(cp));
        }
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setOnMarkerClickListener(this);
        // Zoom changes are saved and distant pans reload hotspots through onCameraChange from now
        // on.
        mMap.setOnCameraChangeListener(this);
        // A recording restored before the map arrived gets its start marker now.
        if (TAG_B.equals(mAction.getTag()) && mSMarker == null)
            mSMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(mstart.lat, mstart.lon))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_starty)));

    }


    /**
     * Fetches hotspots of type hottype around gl in the background and replaces the markers with
     * the results. It does nothing while another load is running.
     */
    private void loadData(final GpsLoction gl) {
        if (mAsyncDialog != null)
            return;
        mAsyncDialog = new AsyncDialog<Result<List<Find>>>(act).runAsync(new Callable<Result<List<Find>>>() {
            @Override
            public Result<List<Find>> call() throws Exception {
                // The fixed arguments 1 and 200 are sent as given; the page field is not passed.
                Result<List<Find>> result = FindData.getCircleHotspotList(hottype, 1, gl.lat, gl.lon, 200);
                return result;
            }
        }, new CallBack<Result<List<Find>>>() {
            @Override
            public void run(Result<List<Find>> result) {
                if (result != null && result.isOk()) {
                    resultData = result;
                    // dataGps records the requested centre gl. onCameraChange measures from it, so
                    // the zoom below does not load the same place again.
                    if (gl != null) {
                        dataGps.lat = gl.lat;
                        dataGps.lon = gl.lon;
                    }
                    // Old markers are removed from the map first, and ops is emptied below so it
                    // holds only the markers for this result.
                    for (Marker m : ops) {
                        m.remove();
                    }
                    if (page <= 1) {
                        data.clear();
                        ops.clear();
                    }
                    // data grows across pages unless page is at most 1, while the markers show
                    // only this result.
                    data.addAll(result.data);
                    ops.clear();
                    for (Find find : result.data) {
                        View view = View.inflate(act, R.layout.item_marker_number, null);
                        ((TextView) view.findViewById(R.id.mk_type)).setText(find.subject);
                        ImageView typeImg = (ImageView) view.findViewById(R.id.mk_type_ico);
                        // A hotspot without a type stays in data but gets no marker.
                        if (find.hotspotType == null)
                            continue;
                        // Picks the icon from the type code. Codes 1 to 6 share one icon, 7 and 9
                        // share another, and any unlisted code gets map_other.
                        switch (find.hotspotType) {
                            case "11":
                                typeImg.setImageResource(R.drawable.map_gas);
                                break;
                            case "1":
                            case "2":
                            case "3":
                            case "4":
                            case "5":
                            case "6":
                                typeImg.setImageResource(R.drawable.map_onesix_mark);
                                break;

                            case "9":
                                typeImg.setImageResource(R.drawable.map_fish_market);
                                break;

                            case "12":
                                typeImg.setImageResource(R.drawable.map_park);
                                break;
                            case "10":
                                typeImg.setImageResource(R.drawable.map_danger);
                                break;
                            case "7":
                                typeImg.setImageResource(R.drawable.map_fish_market);
                                break;
                            case "8":
                                typeImg.setImageResource(R.drawable.map_ship);
                                break;

                            default:
                                typeImg.setImageResource(R.drawable.map_other);
                                break;
                        }
                        LatLng latLng = new LatLng(find.lat, find.lng);
                        try {
                            MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(find.subject)
                                    .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(view)));
                            Marker marker = mMap.addMarker(markerOptions);
                            marker.setTag(find);
                            ops.add(marker);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Every successful load resets the zoom to 13, which also fires
                    // onCameraChange.
                    g_zoom = 13;
                    CameraUpdate update = CameraUpdateFactory.zoomTo(g_zoom);
                    mMap.animateCamera(update);
                    System.out.println("初始化Gmap11");
                } else if (page != 1)
                    page--;
                // Cleared after both success and failure, so the next loadData call can run.
                mAsyncDialog = null;
            }
        }, 0);
    }

    /**
     * Renders a view that is not on screen into a bitmap of its measured size. The raw screen
     * sizes passed to measure carry mode UNSPECIFIED in their top bits, so the view takes its
     * natural size. A view that measures to zero width or height makes createBitmap throw.
     */
    public Bitmap createDrawableFromView(View v) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.measure(dm.widthPixels, dm.heightPixels);
        v.layout(0, 0, dm.widthPixels, dm.heightPixels);
        v.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A delete broadcast only sets nloadData; the reload happens here, once per broadcast, at
        // the current position.
        if (nloadData) {
            loadData(loc);
            nloadData = false;
        }

        // Offers upload only when the network is up and at least one trail is queued in "path".
        if (checkNetworkState() && SharePreferenceUtil.getString(this, "path") != null && !SharePreferenceUtil.getString(this, "path").equals("")) {
            if (mAlertDialog != null && mAlertDialog.isShowing())
                mAlertDialog.dismiss();
            // The prompt is built and shown 1000 ms after resume, anchored at the centre of
            // mMapLoc.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mAlertDialog = new AlertDialog(act, 0,
                            GMapActivity.this.getResources().getString(R.string.tip_save_trail), R.string.cancel, R.string.save,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                                        @Override
                                        public Result<Integer> call() throws Exception {
                                            try {
                                                // Fields of the first pending trail come back in the
                                                // order written when it was stopped offline: zip
                                                // path, start time, start lat/lon, end lat/lon,
                                                // distance.
                                                String[] entity = SharePreferenceUtil.getString(GMapActivity.this, "path").split("\n")[0].split("!");
                                                // Uploads the zip whose path is the first field. A
                                                // failed upload with no data throws, and the catch
                                                // below returns null.
                                                Result<UploadResult> result = UserData.upload(entity[0], "");
                                                // 解压保存的轨迹文件
                                                String folder = new File(getCacheDir(), MD5Util.getMD5String(result.data.relativePath))
                                                        .getAbsolutePath();
                                                try {
                                                    ZipUtil.unzip(entity[0], folder);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                return HistoryData.saveOrUpdateHistory("", entity[1], entity[2], entity[3], entity[4],
                                                        entity[5], "1", result.data.relativePath, entity[6]);
                                            } catch (Exception e) {
                                                // Any failure yields null; the callback shows the
                                                // network error and leaves the dialog open.
                                                return null;
                                            }
                                        }
                                    }, new CallBack<Result<Integer>>() {
                                        @Override
                                        public void run(Result<Integer> data) {
                                            if (data != null && data.isOk()) {
                                                // The first pending trail is dropped only after a
                                                // successful save, so any failure prompts again on
                                                // the next resume, as does any other trail. Cancel
                                                // drops it and the trail is not uploaded.
                                                SharePreferenceUtil.setValue(GMapActivity.this, "path", SharePreferenceUtil.getString(GMapActivity.this, "path").replaceFirst("[^\n]*\n?", ""));
                                                Toast.makeText(GMapActivity.this, GMapActivity.this.getResources().getString(R.string.save_ok),
                                                        Toast.LENGTH_SHORT).show();
                                                mAlertDialog.dismiss();
                                            } else {
                                                // A null result, from any exception in the task,
                                                // shows the generic http_err text instead of a
                                                // server message.
                                                Toast.makeText(GMapActivity.this, data != null ? data.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, R.string.http_connection);
                                }
                            });

                    // Cancel drops the first queued trail and closes the prompt.
                    mAlertDialog.setLeftClick(new View.OnClickListener() {
                        public void onClick(View v) {
                            SharePreferenceUtil.setValue(GMapActivity.this, "path", SharePreferenceUtil.getString(GMapActivity.this, "path").replaceFirst("[^\n]*\n?", ""));
                            mAlertDialog.dismiss();
                        }
                    });
                    mAlertDialog.showAtLocation(mMapLoc, Gravity.CENTER, 0, 0);
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the WhiteService that starting a recording launched.
        Intent mIntent = new Intent(getApplicationContext(), WhiteService.class);
        stopService(mIntent);
        LocalBroadcastManager.getInstance(act).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(act).unregisterReceiver(receiver2);
        if (mAlertDialog != null && mAlertDialog.isShowing())
            mAlertDialog.dismiss();
    }

    /**
     * Formats the time since mStartSysTime. For example, 90061000 ms gives 1 day, 1 h, 1 min, 1 s,
     * shown as 【1 01:01:01】, and 3725000 ms gives 【01:02:05】 with no day part.
     */
    private String calcPastTime() {
        long diff = System.currentTimeMillis() - mStartSysTime;

        long days = diff / (1000 * 60 * 60 * 24);

        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        long second = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;

        String tstr;
        if (days > 0) {
            tstr = String.format("【%d %02d:%02d:%02d】", days, hours, minutes, second);
        } else {
            tstr = String.format("【%02d:%02d:%02d】", hours, minutes, second);
        }
        return tstr;
    }

    /**
     * Formats totalDis as metres below 1000 and as kilometres with two decimals from 1000 up. For
     * example, 999 gives "  （999m)", 1234 gives 1.234, rounded half up to "  （1.23km)", and 2500
     * gives "  （2.50km)".
     */
    private String calcPastDis() {

        String distance = "";
        if (totalDis < 1000)
            distance = (int) totalDis + "m";
        else {
            BigDecimal d = new BigDecimal(totalDis / 1000d);
            DecimalFormat df = new DecimalFormat("0.00");
            float f = d.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            distance = df.format(f) + "km";
        }
        return "  （" + distance + ")";
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs only when a recording was saved, i.e. the bundle holds LINE_FILE.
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

            MarkerOptions startMarker = new MarkerOptions().position(new LatLng(mstart.lat, mstart.lon))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_starty));

            // Removes any start marker left from before so only one is shown.
            if (mSMarker != null)
                mSMarker.remove();
            // The map arrives after the state is restored; onMapReady then adds the start marker.
            if (mMap != null)
                mSMarker = mMap.addMarker(startMarker);
            // Recording resumes with the saved distance, start time and last points, so new steps
            // add to the old total.
            totalDis = savedInstanceState.getLong("totalDis");
            mAction.setTag(TAG_B);
            mAction.setText(R.string.end);
            // Elapsed time is computed from the saved start millis, so it includes the time before
            // recreation.
            mMapLoc.setText(calcPastTime() + calcPastDis());

            try {
                // 读取保存的轨迹点
                BufferedReader br = new BufferedReader(new FileReader(new File(fname)));
                String line;
                List<LatLng> lines = new ArrayList<LatLng>();
                // Each file line is "lon,lat;". For example, "120.5,30.2;" splits into "120.5" and
                // "30.2;", and the second part, cut at ';', gives LatLng(30.2, 120.5). Lines that
                // do not split into exactly two parts are skipped.
                while ((line = br.readLine()) != null) {
                    String[] ls = line.split(",");
                    if (ls != null && ls.length == 2) {
                        String[] as = ls[1].split(";");
                        lines.add(new LatLng(Double.valueOf(as[0]), Double.valueOf(ls[0])));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 重新打开保存轨迹的文件
            try {
                // Reopened in append mode, so new points follow those written before recreation.
                setsFile = new FileOutputStream(new File(fname), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves state only while recording. The keys must match those read in
        // onRestoreInstanceState, where LINE_FILE's presence triggers the resume.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_btn_left:
                // The title bar's back button opens MainActivity without finishing this activity.
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.weather_rl:
                turnToActivity(WeatherActivity.class, false);
                break;
            case R.id.map_add:
                Intent add = new Intent(act, AddHotPointActivity.class);
                // The new hot point starts at my position, as MapActivity passes it.
                if (loc != null) {
                    add.putExtra("lat", loc.lat);
                    add.putExtra("lon", loc.lon);
                }
                add.putExtra("city", App.self.city);
                // The result comes back to onActivityResult, which reloads the hotspots.
                startActivityForResult(add, RQ_ADD_HOT);
                break;
            case R.id.map_weather:
                turnToActivity(WeatherActivity.class, false);
                break;
            case R.id.camera_rl:
                turnToActivity(TakePhotoActivity.class, false);
                break;
            case R.id.note_rl:
                turnToActivity(NoteCalenderActivity.class, false);
                break;
            case R.id.slid_rl:
                // Shows the tools when slid was selected and hides them otherwise, then flips
                // slid; the bottom bar follows the tools' visibility.
                toools.setVisibility(slid.isSelected() ? View.VISIBLE : View.GONE);
                slid.setSelected(!slid.isSelected());
                if (toools.getVisibility() == View.VISIBLE)
                    mBottom.setVisibility(View.VISIBLE);
                else
                    mBottom.setVisibility(View.GONE);
                break;
            case R.id.comm_txt_btn_right:
                turnToActivity(HotTypeActivity.class, false);
                break;
            case R.id.map_rl:
                // Closes the tool panel and bottom bar, and leaves slid unselected so the next
                // toggle shows them again.
                mBottom.setVisibility(View.GONE);
                toools.setVisibility(View.GONE);
                slid.setSelected(false);
                break;
            case R.id.map_his:
                UserHistoryActivity.toUserHistoryActivity(act, App.self.user.id, App.self.user.accessToken, false);
                break;

            case R.id.map_setting:
                // Passes the current type; the new one comes back to onActivityResult under RQ.
                MapSettingActivity.toMapSettingActivity(act, RQ, m_type);
                break;
            case R.id.action_begain:
                // Stop branch: writes the final point, archives the trail, then uploads it or
                // queues it, and resets the screen on success.
                if (TAG_B.equals(mAction.getTag())) {

                    /**
                     * 完成
                     */
                    final GpsLoction mEnd = new GpsLoction();
                    // The end point is copied now, before the background task runs, so later fixes
                    // do not change it.
                    mEnd.lat = loc.lat;
                    mEnd.lon = loc.lon;
                    // 保存并停止采集
                    new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                        @Override
                        public Result<Integer> call() throws Exception {
                            // Preset result with the http_err message and code "666". It is
                            // returned when the upload is rejected or any step throws.
                            Result result = new Result();
                            result.message = getResources().getString(R.string.http_err);
                            result.code = "666";
                            try {
                                try {
                                    // Writes the end point, closes the file and drops the stream.
                                    // A write failure here is ignored and archiving goes on.
                                    setsFile.write(String.format(mEnd.lon + "," + mEnd.lat + ";\n").getBytes());
                                    setsFile.close();
                                    setsFile = null;
                                } catch (Exception e1) {
                                }
                                // Zip named by the current millis in the cache directory. It is
                                // kept for the later upload when offline.
                                String zipName = getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".zip";
                                // Any earlier copy named zipfilepoint.txt is deleted, the point
                                // file is copied to that name, and the copy is zipped.
                                File tf = new File(getCacheDir(), "zipfilepoint.txt");
                                tf.delete();
                                FileUtils.copyFile(fname, tf.getPath());
                                ZipUtil.zip(tf.getAbsolutePath(), zipName);
                                flag1 = checkNetworkState();
                                // Offline, the trail is added to the "path" preference, one a
                                // line, as seven '!'-separated fields (zip path, start time, start
                                // lat, start lon, end lat, end lon, distance). onResume splits the
                                // first line on '!' and reads entity[0]..entity[6] in this order,
                                // so the two must change together. A success result is returned
                                // so the UI resets as if the trail were saved.
                                if (!flag1) {
                                    String pending = SharePreferenceUtil.getString(GMapActivity.this, "path");
                                    SharePreferenceUtil.setValue(
                                            GMapActivity.this,
                                            "path",
                                            (pending.isEmpty() ? "" : pending + "\n") + zipName + "!" + activityTime + "!" + mstart.lat + "!" + mstart.lon + "!" + mEnd.lat + "!"
                                                    + mEnd.lon + "!" + totalDis);
                                    result = new Result();
                                    result.message = getResources().getString(R.string.save_ok);
                                    result.code = "200";
                                    return result;
                                }
                                // Online: uploads the zip, unpacks it into the MD5-named cache
                                // folder, then saves the history entry with the returned relative
                                // path.
                                Result<UploadResult> uresult = UserData.upload(zipName, "");
                                if (uresult.isOk()) {
                                    String folder = new File(getCacheDir(), MD5Util.getMD5String(uresult.data.relativePath))
                                            .getAbsolutePath();
                                    try {
                                        ZipUtil.unzip(zipName, folder);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return HistoryData.saveOrUpdateHistory("", activityTime, mstart.lat, mstart.lon,
                                            mEnd.lat, mEnd.lon, "1", uresult.data.relativePath, totalDis);
                                } else {
                                    // A rejected upload returns the preset result, and its message
                                    // is shown as a toast.
                                    return result;
                                }
                            } catch (Exception e) {
                                return result;
                            }
                        }
                    }, new CallBack<Result<Integer>>() {
                        @Override
                        public void run(Result<Integer> data) {
                            // Success, including an offline save, turns the button back to begin,
                            // shows the coordinates, removes the line and start marker, and
                            // empties points.
                            if (data != null && data.isOk()) {
                                mAction.setTag("");
                                mAction.setText(R.string.begain);
                                mMapLoc.setText(loc.lat + "," + loc.lon);
                                try {
                                    if (mLineMarker != null)
                                        mLineMarker.remove();
                                    if (mSMarker != null)
                                        mSMarker.remove();
                                } catch (Exception e) {
                                }
                                points.clear();
                                // When bk is true, the activity also closes after a successful
                                // stop.
                                if (bk)
                                    finish();
                            } else {
                                Toast.makeText(GMapActivity.this, data.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, R.string.http_connection);
                } else {

                    /**
                     * 开始
                     */
                    if (loc == null) {
                        return;
                    }
                    // New point file named by the current millis; any file already at that path is
                    // deleted before it is opened.
                    fname = new File(getCacheDir(), System.currentTimeMillis() + "").getAbsolutePath();
                    File file = new File(fname);
                    file.delete();
                    mstart.lat = loc.lat;
                    mstart.lon = loc.lon;
                    try {
                        // Opened without append, and the first line written is the start point as
                        // "lon,lat;".
                        setsFile = new FileOutputStream(new File(fname));
                        setsFile.write(String.format(mstart.lon + "," + mstart.lat + ";\n").getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MarkerOptions startMarker = new MarkerOptions().position(new LatLng(mstart.lat, mstart.lon))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_starty));

                    if (mSMarker != null)
                        mSMarker.remove();
                    mSMarker = mMap.addMarker(startMarker);
                    // Distance, start time and both previous points are reset to the start, so the
                    // first step is measured from here.
                    totalDis = 0;
                    activityTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    mStartSysTime = System.currentTimeMillis();
                    last.lat = loc.lat;
                    last.lon = loc.lon;
                    last2.lat = loc.lat;
                    last2.lon = loc.lon;
                    mAction.setTag(TAG_B);
                    mAction.setText(R.string.end);
                    mMapLoc.setText(calcPastTime() + calcPastDis());
                    // Seeds the polyline with the start point, so the first recorded fix draws a
                    // segment.
                    points.add(new LatLng(loc.lat, loc.lon));
                    Intent mIntent = new Intent(getApplicationContext(), WhiteService.class);
                    // Started with the recording and stopped in onDestroy.
                    startService(mIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == RQ) {
                // A missing extra gives 0. setMapType leaves the map as it is for 0, the 0 is
                // saved, and the next onCreate turns it into 2.
                m_type = data.getIntExtra("data", 0);
                setMapType();
                SharePreferenceUtil.setValue(act, MAP_TYPE, m_type);
            } else if (RQ_ADD_HOT == requestCode) {
                loadData(loc);
            }
        }

    }

    /**
     * Maps m_type to a GoogleMap type. It does nothing before the map is ready, or for a code
     * outside 1..3.
     */
    private void setMapType() {
        if (mMap == null)
            return;
        switch (m_type) {
            case 1:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 2:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 3:
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;

            default:
                break;
        }
    }


    @Override
    public void onLocation(GpsLoction aLocation) {
        if (mload == false) {
            mload = true;
        }
        // Keeps the raw fix until the corrected one replaces it in onLocNew.
        loc = aLocation;
        // A fix is corrected only when no correction is in flight; otherwise it is dropped, though
        // it still updates loc.
        if (flag) {
            final GpsLoction l = aLocation;
            asyncDialog = new AsyncDialog<GpsLoction>(act).runAsync(new Callable<GpsLoction>() {
                @Override
                public GpsLoction call() throws Exception {
                    asyncDialog.clearPendingProgressDialog();
                    flag = false;
                    // Runs on the background thread; the corrected point is handled on the
                    // callback.
                    return HistoryData.amendment(l);
                }
            }, new CallBack<GpsLoction>() {
                @Override
                public void run(GpsLoction data) {
                    onLocNew(data);
                    flag = true;
                }
            }, R.string.http_connection);

        }
    }

    /**
     * Handles a corrected fix: follows it with the camera now and then and, while recording,
     * records it. The label is refreshed on every fix.
     */
    private void onLocNew(GpsLoction loc) {
        this.loc = loc;
        try {
            long cl = System.currentTimeMillis();
            // Moves the camera at most once every 20 seconds. For example, fixes at 0, 5 and 21
            // seconds move it at 0 and 21, since lastT is set only when it moves.
            if (Math.abs(cl - lastT) > 20 * 1000) {
                LatLng cp = new LatLng(loc.lat, loc.lon);
                CameraUpdate update = CameraUpdateFactory.newLatLng(cp);
                CameraUpdate up = CameraUpdateFactory.zoomTo(g_zoom);
                // Before the map is ready mMap is null; the exception is caught here, and the
                // recording steps below still run.
                mMap.moveCamera(update);
                mMap.animateCamera(up);
                // The first camera move also adds the location marker and snaps straight to
                // g_zoom.
                if (isOne) {
                    MarkerOptions markerOptions = new MarkerOptions().position(cp)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loc));
                    mGoogleLocMarker = mMap.addMarker(markerOptions);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cp, g_zoom));
                    isOne = false;
                }
                mMap.setOnCameraChangeListener(this);
                lastT = cl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TAG_B.equals(mAction.getTag())) {
            // A fix is written, drawn and counted only when calcDis from last is greater than 0,
            // so repeated identical fixes add nothing.
            if (last == null || AmapUtil.calcDis(last.lat, last.lon, this.loc.lat, this.loc.lon) > 0) {
                try {
                    setsFile.write(String.format(loc.lon + "," + loc.lat + ";\n").getBytes());
                } catch (Exception e) {
                }
                last.lat = this.loc.lat;
                last.lon = this.loc.lon;
                mMapLoc.setText(calcPastTime() + calcPastDis());
                updateLine(loc);
                // Adds the step from last2 to the new point, then advances last2.
                totalDis += AmapUtil.calcDis(last2.lat, last2.lon, this.loc.lat, this.loc.lon);
                last2.lat = this.loc.lat;
                last2.lon = this.loc.lon;
            }
            // Runs even when the point is skipped, so the elapsed time keeps advancing on every
            // fix.
            mMapLoc.setText(calcPastTime() + calcPastDis());
        } else {
            mMapLoc.setText(this.loc.lat + "," + this.loc.lon);
        }
    }

    private void updateLine(final GpsLoction loc) {

        // Posted to the main handler, so it runs after onLocNew returns, with the point captured
        // in loc.
        mMapHandler.post(new Runnable() {
            @Override
            public void run() {
            	List<Integer> colorsValues = new ArrayList<>();
            	colorsValues.add(Color.YELLOW);
                
                LatLng ot = new LatLng(loc.lat, loc.lon);
                
                // Moves the existing location marker, or creates one if the first camera move has
                // not happened yet.
                if (mGoogleLocMarker != null) {
                	System.out.println("发生一次漂移3");
                    mGoogleLocMarker.setPosition(ot);
                } else {
                	System.out.println("发生一次漂移4");
                    MarkerOptions markerOptions = new MarkerOptions().position(ot).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loc));
                    mGoogleLocMarker = mMap.addMarker(markerOptions);
                }
                points.add(ot);
                // Draws a new width-8 polyline from all points and removes the old one, so only
                // one line is shown; each redraw costs more as the trail grows.
                PolylineOptions poly = new PolylineOptions().addAll(points).width(8);

                if (mLineMarker != null)
                    mLineMarker.remove();
                mLineMarker = mMap.addPolyline(poly);
            }
        });

    }

    /**
     * 注册广播监听
     */
    private void registReceiver() {
        // Change of the hotspot type filter; handled by receiver.
        IntentFilter filter = new IntentFilter("com.fish.hot_type.change");
        LocalBroadcastManager.getInstance(act).registerReceiver(receiver, filter);
        // A hotspot deletion succeeded; receiver2 marks the markers for reload on the next resume.
        IntentFilter filter2 = new IntentFilter("com.fish.hots.del_succeed");
        LocalBroadcastManager.getInstance(act).registerReceiver(receiver2, filter2);
    }


    private BroadcastReceiver receiver2 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only sets the flag; onResume reloads and clears it.
            nloadData = true;
        }
    };
    boolean nloadData = false;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("data");
            // Reacts only when the broadcast type is non-null and differs from the current filter.
            if (type != null && !type.equals(hottype)) {
                // The filter is the one HotTypeActivity stored; a type picked for a new hot point
                // comes with the same broadcast and must not replace it.
                hottype = SharePreferenceUtil.getString(act, "hot_type");
                // Reloads at the current position, not at the camera centre.
                if (loc != null)
                    loadData(loc);
            }
        }
    };

    /**
     * Opens the hotspot kept in the tapped marker's tag. Markers not in ops, such as the location
     * and start markers, return false so the map's default handling runs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        int i = 0;

        try {
            for (; i < ops.size(); i++) {
                // A matching marker opens its Find. A tag that is not a Find throws, the exception
                // is swallowed, and false is returned.
                if (ops.get(i).equals(marker)) {
                    FindInfoActivity.toFindInfoActivity(act, (Find) marker.getTag());
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Hooks the tool panel and bottom tab bar to the click handlers and hides the bar at first.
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
        // Selected at first, so the first toggle shows the tools.
        slid.setSelected(true);
        initBottom();
    }

    // 底部菜单点击监听器
    private TabButton.OnClickListener mTabClick = new TabButton.OnClickListener() {
        @Override
        public void onClick(final int index) {
            // Hides the bar, opens UserMainActivity, and 500 ms later broadcasts
            // "com.fish.client.scroll2" with the tab index 0 to 3 as s_index.
            mBottom.setVisibility(View.GONE);
            turnToActivity(UserMainActivity.class, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.fish.client.scroll2");
                    intent.putExtra("s_index", index);
                    LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                }
            }, 500);
        }
    };

    /**
     * Sets up four tabs with indexes 0 to 3 and the same click listener, which sends the index on.
     */
    private void initBottom() {

        TabButton mTabFishcircleButton = (TabButton) mBottom.findViewById(R.id.tab_fish_circle);
        TabButton mTabFindButton = (TabButton) mBottom.findViewById(R.id.tab_find);
        TabButton mTabNoticeButton = (TabButton) mBottom.findViewById(R.id.tab_notice);
        TabButton mTabMyButton = (TabButton) mBottom.findViewById(R.id.tab_my);

        mTabFishcircleButton.setTitle(R.string.tab_fish_circle);
        mTabFishcircleButton.setDrawable(R.drawable.tab_fish_circle_selector);
        mTabFishcircleButton.setIndex(0);
        mTabFishcircleButton.setClickListener(mTabClick);

        mTabFindButton.setTitle(R.string.tab_find);
        mTabFindButton.setDrawable(R.drawable.tab_find_selector);
        mTabFindButton.setIndex(1);
        mTabFindButton.setClickListener(mTabClick);

        mTabNoticeButton.setTitle(R.string.tab_notice);
        mTabNoticeButton.setDrawable(R.drawable.tab_notice_selector);
        mTabNoticeButton.setIndex(2);
        mTabNoticeButton.setClickListener(mTabClick);

        mTabMyButton.setTitle(R.string.tab_my);
        mTabMyButton.setDrawable(R.drawable.tab_my_selector);
        mTabMyButton.setIndex(3);
        mTabMyButton.setClickListener(mTabClick);
    }

    @Override
    public void onCameraChange(final CameraPosition position) {
        // The zoom is stored on every camera change, so the next onCreate starts from it and later
        // camera moves keep it.
        SharePreferenceUtil.setValue(act, G_ZOOM, position.zoom);
        g_zoom = position.zoom;
        // Reloads around the new camera centre once it is more than 8000 from the last load's
        // centre. For example, after a load at point A, a pan to 5000 from A keeps the markers,
        // while 9000 loads again; a load already running drops the call.
        double dis = AmapUtil.calcDis(dataGps.lat, dataGps.lon, position.target.latitude, position.target.longitude);
        if (dis > 8000) {
            GpsLoction gl = new GpsLoction();
            gl.lat = position.target.latitude;
            gl.lon = position.target.longitude;
            loadData(gl);
        }

    }

    /**
     * When true, a successful stop also finishes the activity.
     */
    boolean bk = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Opens MainActivity and consumes the key, so the map stays alive below it (MainActivity
        // opens the map only once and then returns to it by finishing).
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
