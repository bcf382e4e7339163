/*
 * Shows the detail screen for one spot whose Find object arrives in the launching intent: name,
 * rating, address, contact, distance, a photo grid, a map with one marker, and local weather.
 * onCreate fills the views from the intent copy, sets up the map and starts a reverse geocode
 * whose city feeds loadData and then setInfo. In parallel, loadInfo fetches the server copy,
 * replaces the shared find field and refreshes the like, favourite and contact views. The flag
 * usBd picks the AMap path or the Google Maps path for map setup, navigation and sharing. The AMap
 * MapView needs the activity's lifecycle calls passed on to it.
 */
package com.elriren.client.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.FlowLayout;
import cn.flynn.widget.RatingBar;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.bean.Find;
import com.elriren.client.bean.Pic;
import com.elriren.client.bean.UploadResult;
import com.elriren.client.bean.Weather;
import com.elriren.client.data.FindData;
import com.elriren.client.data.NotesData;
import com.elriren.client.data.UserData;
import com.elriren.client.impl.MyLocationListener;
import com.elriren.client.ui.map.navi.GPSNaviActivity;
import com.elriren.client.ui.photo.ViewPagerActivity;
import com.elriren.client.utils.AmapUtil;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.FontTypeUtils;
import com.elriren.client.utils.ScreenUtils;
import com.elriren.client.utils.SharePreferenceUtil;
import com.elriren.client.utils.ShareUtil;
import com.elriren.client.utils.StringUtil;
import com.elriren.client.utils.ViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Acts as the click listener for the header and bottom buttons, as the Google Maps ready callback,
 * and as the location listener that sets isChina.
 */
public class FindInfoActivity extends BaseActivity implements View.OnClickListener,
        OnMapReadyCallback, MyLocationListener {

    private static final String FIND_TAG = "find";
    public static boolean isfound = true;
    private static final String MAP_TYPE = "map_type";
    private MapView mapView;
    private AMap aMap;
    /**
     * Holds the intent copy at first; loadInfo swaps in the server copy, and every later click
     * handler reads whichever one is current.
     */
    Find find;
    FlowLayout mFlowLayout;
    RatingBar mRatingBar;
    /**
     * Keeps the relativePath of the first non-null photo laid out by showPhotos; later calls do
     * not overwrite it.
     */
    String sphoto;
    private TextView adrr_adap;
    private View ztlview;
    private final static String APP_FOLDER_NAME = "BNSDK_FISH";
    private String mSDCardPath = null;
    GeocodeSearch mSearch = null;
    private GoogleMap mMap = null;
    /**
     * Set only when onCreate runs without saved state, so onMapReady centers the camera and
     * geocodes only on a fresh start.
     */
    boolean needsInit = false;
    /**
     * Built while the activity is constructed, so runnables posted to it from the geocode thread
     * run on the main thread and may touch views.
     */
    private Handler mHandler = new Handler();
    private View.OnClickListener mOnPhotoClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The tag is the 1-based tile number; the viewer starts at its 0-based index. Any
                // failure to open the viewer is swallowed, and the tap does nothing.
                ViewPagerActivity.toViewPagerActivity(act, find.photos, (Integer) v.getTag() - 1);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Registered for local broadcasts in registReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String fid = intent.getStringExtra("id");
            // find.id is the receiver of equals, so a broadcast without an "id" extra passes null
            // and simply does not match.
            if (find.id.equals(fid)) {

            }
        }
    };
    /**
     * Map style index read from preferences in onCreate and turned into an AMap layer by
     * setMapType.
     */
    private int m_type;
    private boolean isChina;
    /**
     * Chooses between the AMap branch and the Google Maps branch in onCreate, onClick and
     * onDestroy.
     */
    boolean usBd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // usBd is fixed here, before any map work, because the map setup, the directory setup and
        // later clicks all branch on it.
        usBd = true;
        setContentView(R.layout.activity_find_detail);
        adrr_adap = (TextView) findViewById(R.id.point_addr);
        adrr_adap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full address shows in a long toast only when it is over 18 characters;
                // shorter text triggers nothing.
                if (adrr_adap.length() > 18) {
                    Toast.makeText(act, adrr_adap.getText().toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        setImmerseLayout();
        ztlview = findViewById(R.id.ztlview);
        // On KitKat and later the placeholder view is sized to the status bar height, so the page
        // content starts below the bar left by setImmerseLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight());
            ztlview.setLayoutParams(layoutParams);
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));

        // Without a Find extra there is nothing to show, so the activity closes before any
        // listener, receiver or map is set up.
        find = (Find) getIntent().getSerializableExtra(FIND_TAG);
        if (find == null) {
            finish();
            return;
        }
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.detail);

        ((TextView) findViewById(R.id.point_name)).setText(find.subject);
        mRatingBar = (RatingBar) findViewById(R.id.rating);
        mRatingBar.setStar(find.suggestLevel);
        mRatingBar.setmClickable(false);
        ((TextView) findViewById(R.id.point_addr)).setText(find.hotspotAddress);
        // A null nickname leaves just the label; loadInfo redoes this check later with isEmpty,
        // which also treats an empty nickname as absent.
        if (find.member.nickname != null) {
            ((TextView) findViewById(R.id.point_link_man)).setText(getResources().getString(R.string.link_men) + find.member.nickname);
        } else {
            ((TextView) findViewById(R.id.point_link_man)).setText("" + getResources().getString(R.string.link_men));
        }
        // Distance runs from the app's last known location to the spot; any exception in that call
        // shows "-" in the same format string.
        try {
            ((TextView) findViewById(R.id.his_distance)).setText(
                    String.format(getResources().getString(R.string.distance_str), AmapUtil.calcDis2(App.self.location.lat, App.self.location.lon, find.lat, find.lng)));
        } catch (Exception e) {
            ((TextView) findViewById(R.id.his_distance)).setText(
                    String.format(getResources().getString(R.string.distance_str), "-"));
        }
        ((TextView) findViewById(R.id.point_type)).setText(act.getResources().getString(R.string.hot_type) + ": " + FontTypeUtils.getText(act, find));

        findViewById(R.id.find_share).setOnClickListener(this);
        findViewById(R.id.find_comment).setOnClickListener(this);
        findViewById(R.id.find_fav).setOnClickListener(this);
        findViewById(R.id.find_like).setOnClickListener(this);
        findViewById(R.id.point_addr_navigation).setOnClickListener(this);

        // Registered here, after the early finish check, so onDestroy has a matching registration
        // to remove.
        registReceiver();
        // The type must be read before setMapType runs on the new AMap instance just below.
        m_type = SharePreferenceUtil.getInt(act, MAP_TYPE);
        if (usBd) {
            mapView = (MapView) findViewById(R.id.map);
            // The MapView must get onCreate with the saved bundle before getMap is used; onResume,
            // onPause and onDestroy are passed on in the same way.
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            setMapType();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
            uiSettings.setScaleControlsEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            try {
                // The camera centers on the spot at zoom 14 before the marker is built, so a
                // failure while building the marker still leaves the view centered.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(find.lat, find.lng), 14));
                View mkView = View.inflate(act, R.layout.item_marker_number, null);
                ImageView imgView = (ImageView) mkView.findViewById(R.id.mk_type_ico);

                // The marker icon comes from hotspotType: types "1" to "6" share one image, "7"
                // and "9" share another, and any unlisted value gets the generic icon. A null type
                // makes the switch throw, the catch swallows it, and no marker is added.
                switch (find.hotspotType) {
                    case "1":
                    case "2":
                    case "3":
                    case "4":
                    case "5":
                    case "6":
                        imgView.setImageResource(R.drawable.map_onesix_mark);
                        break;
                    case "7":
                        imgView.setImageResource(R.drawable.map_fish_market);
                        break;
                    case "9":
                        imgView.setImageResource(R.drawable.map_fish_market);
                        break;
                    case "8":
                        imgView.setImageResource(R.drawable.map_ship);
                        break;
                    case "10":
                        imgView.setImageResource(R.drawable.map_danger);
                        break;
                    case "11":
                        imgView.setImageResource(R.drawable.map_gas);
                        break;
                    case "12":
                        imgView.setImageResource(R.drawable.map_park);
                        break;
                    default:
                        imgView.setImageResource(R.drawable.map_other);
                        break;
                }
                // The marker icon is the inflated layout drawn to a bitmap by
                // BitmapDescriptorFactory.fromView, placed at the spot's coordinates.
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(find.lat, find.lng)).icon(BitmapDescriptorFactory.fromView(mkView));
                aMap.addMarker(markerOptions);
                aMap.addMarker(markerOptions);
            } catch (Exception e) {
            }
            // Reverse geocoding is a blocking network call, so it runs on its own thread; any
            // failure leaves the city and address from the intent and skips the weather lookup.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        LatLonPoint currentLocation = new LatLonPoint(find.lat, find.lng);
                        // Asks for the address within 200 metres of the spot, with coordinates
                        // given in AMap's own system.
                        RegeocodeQuery query = new RegeocodeQuery(currentLocation, 200f,
                                GeocodeSearch.AMAP);
                        final GeocodeSearch geocoderSearch = new GeocodeSearch(FindInfoActivity.this);
                        final RegeocodeAddress addr = geocoderSearch.getFromLocation(query);
                        // The view updates go back through mHandler; the weather lookup starts
                        // only after a city name is known.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                ((TextView) findViewById(R.id.point_city)).setText(addr.getCity());
                                adrr_adap.setText(addr.getFormatAddress());
                                loadData(addr.getCity());
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }).start();
        } else {
            // A restored activity keeps needsInit false, so onMapReady skips the initial centering
            // and geocoding.
            if (savedInstanceState == null) {
                needsInit = true;
            }
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
        mFlowLayout = (FlowLayout) findViewById(R.id.point_photo);
        // Lays out the photos carried in the intent right away; loadInfo calls this again only if
        // no tile got added.
        showPhotos();
        if (usBd) {
            initDirs();
        }
        // Started after the intent copy is on screen, so the server copy refreshes views that
        // already show data.
        loadInfo(find.id);

        // The tab bar and weather rows become visible before weather data arrives; setInfo fills
        // their text later, and fit_fish may be hidden again there.
        findViewById(R.id.bottom_tabs).setVisibility(View.VISIBLE);
        findViewById(R.id.point_date).setVisibility(View.VISIBLE);
        findViewById(R.id.weather_type).setVisibility(View.VISIBLE);
        findViewById(R.id.humidity).setVisibility(View.VISIBLE);
        findViewById(R.id.degree).setVisibility(View.VISIBLE);
        findViewById(R.id.press).setVisibility(View.VISIBLE);
        findViewById(R.id.sun_up_time).setVisibility(View.VISIBLE);
        findViewById(R.id.sun_down_time).setVisibility(View.VISIBLE);
        findViewById(R.id.wind_direction).setVisibility(View.VISIBLE);
        findViewById(R.id.fit_fish).setVisibility(View.VISIBLE);
        // Registers this activity for the getLocationSuccess and getLocationFail callbacks.
        setMyLocationListener(this);
    }

    /**
     * Adds one square tile per non-null photo to the flow layout, three per row. The counter i
     * counts only shown tiles, so null entries leave no gap in either the grid or the tap
     * numbering.
     */
    private void showPhotos() {
        int dp16 = DensityUtils.dp2px(act, 16);
        int dp10 = DensityUtils.dp2px(act, 10);
        if (find.photos != null) {
            int i = 0;
            for (Pic photo : find.photos) {
                if(photo == null){
                    Log.e("ddd","ddddd");
                }else{
                    View view = LayoutInflater.from(act).inflate(R.layout.item_pic, mFlowLayout, false);
                    FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) view.getLayoutParams();
                    // Three tiles fit one row of the screen width minus 16dp of padding on each
                    // side and two 10dp gaps. For a 1080px screen at density 3: (1080 - 96 - 60) /
                    // 3 = 308px per tile.
                    params.width = (ScreenUtils.getScreenWidth(act) - dp16 * 2 - dp10 * 2) / 3;
                    params.height = params.width;
                    // Columns 1 and 2 of each row (i % 3 equal to 1 or 2) get the 10dp left gap,
                    // and column 0 starts flush. This matches the two gaps used in the width math.
                    int yu = i % 3;
                    if (yu == 1 || yu == 2) {
                        params.leftMargin = dp10;
                    }
                    i++;
                    SimpleDraweeView photo_view = (SimpleDraweeView) view.findViewById(R.id.item_pic);
                    if (StringUtil.isNull(photo.relativePath)) {
                        photo_view.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
                    } else {
                        // The decode is resized to the tile size, so large source images are not
                        // held in memory at full resolution.
                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(photo.relativePath))
                                .setResizeOptions(new ResizeOptions(params.width, params.height))
                                .build();
                        // Passing the old controller lets Fresco reuse the view's existing
                        // controller instead of building it from scratch.
                        PipelineDraweeController controller = (PipelineDraweeController) Fresco
                                .newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setOldController(photo_view.getController())
                                .build();
                        photo_view.setController(controller);
                    }
                    // The tag is set after the counter is incremented, so the first shown photo
                    // carries 1, the second 2, and so on. mOnPhotoClick turns it into the 0-based
                    // start position.
                    view.setTag(i);
                    view.setOnClickListener(mOnPhotoClick);
                    mFlowLayout.addView(view);
                    // Records only the first path seen, even if that path is empty.
                    if (sphoto == null) {
                        sphoto = photo.relativePath;
                    }
                }
            }
        }
    }

    //加载详情
    private void loadInfo(String id) {
        // Fetches the spot by id behind a progress dialog; the callback acts only on a non-null,
        // ok result, and any other result leaves the screen as it is with no message.
        new AsyncDialog<Find>(act).runAsync(new Callable<Result<Find>>() {
            @Override
            public Result<Find> call() throws Exception {
                return FindData.getHotspotInfo(id);
            }
        }, new CallBack<Result<Find>>() {
            @Override
            public void run(Result<Find> ret) {
                if (ret != null && ret.isOk()) {
                    // From here on find is the server copy; the like handler's count, share data
                    // and comment id all come from it.
                    find = ret.data;
                    if (find.isThumbUp) {
                        findViewById(R.id.like_ico).setSelected(true);
                    }
                    if (find.isEnshrine) {
                        findViewById(R.id.fav_ico).setSelected(true);
                    }
                    mRatingBar.setStar(find.suggestLevel);
                    ((TextView) findViewById(R.id.like_tv)).setText(getString(R.string.tab_like) + find.thumbCount);

                    // Missing contact fields fall back to the bare label; a missing phone number
                    // gets a fixed placeholder text after the label.
                    if (!TextUtils.isEmpty(find.member.nickname)) {
                        ((TextView) findViewById(R.id.point_link_man)).setText(getResources().getString(R.string.link_men) + find.member.nickname);
                    } else {
                        ((TextView) findViewById(R.id.point_link_man)).setText("" + getResources().getString(R.string.link_men));
                    }
                    if (!TextUtils.isEmpty(find.member.mobile)) {
                        ((TextView) findViewById(R.id.point_link_man_phone)).setText(getResources().getString(R.string.point_link_man_phone) + find.member.mobile);
                    } else {
                        ((TextView) findViewById(R.id.point_link_man_phone)).setText(getResources().getString(R.string.point_link_man_phone) + "暂无");
                    }

                    // Photos are redrawn from the server copy only when the intent copy produced
                    // no tiles, so the grid is never doubled.
                    if (mFlowLayout.getChildCount() <= 0) {
                        showPhotos();
                    }
                }
            }
        }, R.string.http_connection);
    }
    /**
     * Returns the external storage root only while it is mounted; otherwise null, which makes
     * initDirs stop early.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * 初始化目录
     */
    private boolean initDirs() {
        // Returns false when storage is not mounted or mkdir throws, and true when the folder
        // already exists or mkdir returned without throwing. onCreate ignores the result.
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Builds an indeterminate spinner that neither a touch outside nor the back key can dismiss.
     */
    private ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(act);

        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    private void registReceiver() {
        // Only broadcasts with this action that are sent through LocalBroadcastManager within the
        // app reach shareReceiver.
        IntentFilter intentFilter = new IntentFilter("com.fish.share");
        LocalBroadcastManager.getInstance(act).registerReceiver(shareReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is null when the Google branch ran or onCreate finished early, hence the check
        // before passing on the call.
        if (usBd) {
            if (mapView != null) {
                mapView.onDestroy();
            }
        }
        LocalBroadcastManager.getInstance(act).unregisterReceiver(shareReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the resume on to the AMap view, which needs it to restart rendering; null on the
        // Google path.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The header's left button closes the screen.
            case R.id.comm_btn_left:
                finish();
                break;
            case R.id.point_addr_navigation:
                if (usBd) {
                    // The AMap path opens the in-app navigation screen aimed at the spot's
                    // coordinates.
                    GPSNaviActivity.toGPSNaviActivity(act, find.lat, find.lng);
                } else {
                    try {
                        // The Google path builds a google.navigation intent for the Maps app; if
                        // nothing handles it, the exception is swallowed and the tap does nothing.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + find.lat + "," + find.lng);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.find_share:
                if (usBd) {

                    // Only the single-argument screenshot callback does any work: it composes the
                    // page with the map image into a file and shares that file.
                    AMap.OnMapScreenShotListener screenShotListener = new AMap.OnMapScreenShotListener() {

                        @Override
                        public void onMapScreenShot(Bitmap bitmap) {
                            // toBitmapWithMap receives the page root, the map bitmap, the distance
                            // view and a top offset dimension, and returns the path of the
                            // combined image passed to doShare.
                            String filePath = ViewUtils.toBitmapWithMap(findViewById(R.id.detail_main), bitmap, findViewById(R.id.his_distance), R.dimen.dis_m_top);
                            doShare(filePath);
                        }

                        @Override
                        public void onMapScreenShot(Bitmap bitmap, int status) {
                        }
                    };
                    // The screenshot arrives asynchronously through the listener, so sharing
                    // starts only after the map image is ready.
                    aMap.getMapScreenShot(screenShotListener);
                } else {
                    GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            String filePath = ViewUtils.toBitmapWithMap(findViewById(R.id.detail_main), bitmap, findViewById(R.id.his_distance), R.dimen.dis_m_top);
                            doShare(filePath);
                        }
                    };
                    // The Google path needs mMap, which onMapReady sets; a tap before the map is
                    // ready would find it still null.
                    mMap.snapshot(callback);
                }
                break;
            case R.id.find_comment:
                FindCommentActivity.toFindCommentActivity(act, find.id);
                break;
            case R.id.find_fav:
                // Favouriting posts to the server; only an ok result selects the icon, and a
                // failure toasts the server message or the generic error when there is no result.
                new AsyncDialog<Integer>(act).runAsync(new Callable<Result<Integer>>() {
                    @Override
                    public Result<Integer> call() throws Exception {
                        return FindData.createHotspotEnshrine(find.id);
                    }
                }, new CallBack<Result<Integer>>() {
                    @Override
                    public void run(Result<Integer> ret) {
                        if (ret != null && ret.isOk()) {
                            findViewById(R.id.fav_ico).setSelected(true);
                            Toast.makeText(act, R.string.action_ok, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(act, ret != null ? ret.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, R.string.http_connection);
                break;
            case R.id.find_like:
                // Liking works like favouriting but also bumps the shown count.
                new AsyncDialog<Integer>(act).runAsync(new Callable<Result<Integer>>() {
                    @Override
                    public Result<Integer> call() throws Exception {
                        return FindData.createHotspotThumbUp(find.id);
                    }
                }, new CallBack<Result<Integer>>() {
                    @Override
                    public void run(Result<Integer> ret) {
                        if (ret != null && ret.isOk()) {
                            // The label shows the loaded thumbCount plus one; find.thumbCount
                            // itself is not changed, so a repeat success shows the same number.
                            findViewById(R.id.like_ico).setSelected(true);
                            ((TextView) findViewById(R.id.like_tv)).setText(getString(R.string.tab_like) + (find.thumbCount + 1));
                            Toast.makeText(act, R.string.action_ok, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(act, ret != null ? ret.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, R.string.http_connection);
                break;
        }
    }

    /**
     * Hands the image path to the share sheet; the listener passed in runs only for the in-app
     * option, which uploads the image and then posts a journal entry.
     */
    private void doShare(final String path) {
        ShareUtil.doShareWithFishCircle(act, path, find.id, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncDialog<Integer>(act).runAsync(new Callable<Result<Integer>>() {
                    @Override
                    public Result<Integer> call() throws Exception {
                        // The upload runs first because the journal needs the uploaded file's id;
                        // both calls share one worker job and one progress dialog.
                        Result<UploadResult> uploadResult = UserData.upload(path, find.subject);
                        if (uploadResult.isOk()) {
                            // Empty or null spot fields are sent as empty strings, and the entry
                            // is stamped with the current local time as "yyyy-MM-dd HH:mm:ss".
                            return NotesData.createJournal(
                                    TextUtils.isEmpty(find.hotspotAddress) ? "" : find.hotspotAddress,
                                    TextUtils.isEmpty(find.myGain) ? "" : find.myGain,
                                    TextUtils.isEmpty(find.subject) ? "" : find.subject,
                                    uploadResult.data.id,
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        } else {
                            // A failed upload does not throw; a locally built Result carrying the
                            // http_err text is returned, so the callback shows that text.
                            Result<Integer> r = new Result<Integer>();
                            r.message = getResources().getString(R.string.http_err);
                            r.code = "666";
                            return r;
                        }
                    }
                }, new CallBack<Result<Integer>>() {
                    @Override
                    public void run(Result<Integer> ret) {
                        if (ret != null && ret.isOk()) {
                            Toast.makeText(act, R.string.action_ok, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(act, ret != null ? ret.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, R.string.http_connection);

            }
        }, find.subject);
    }


    /**
     * Strips the text from the last "市" onward before the weather lookup: "ABC市" gives lastIndexOf
     * 3 and becomes "ABC". A name that is only "市" (index 0) or has none is sent unchanged, and a
     * null city throws here.
     */
    private void loadData(String city) {
        final String finalCity;
        if (city.lastIndexOf("市") > 0)
            finalCity = city.substring(0, city.lastIndexOf("市"));
        else
            finalCity = city;

        new AsyncDialog<List<Weather>>(act).runAsync(new Callable<Result<List<Weather>>>() {

            @Override
            public Result<List<Weather>> call() throws Exception {
                return UserData.getWeather(finalCity);
            }
        }, new CallBack<Result<List<Weather>>>() {

            @Override
            public void run(Result<List<Weather>> ret) {
                if (ret != null && ret.isOk()) {
                    try {
                        Weather we = null;
                        // Prefers the entry whose city equals the trimmed name; with no match the
                        // first entry is used.
                        for (Weather w : ret.data) {
                            if (finalCity.equals(w.basic.city)) {
                                we = w;
                                break;
                            }
                        }
                        // An empty or null list makes this throw; the exception is printed and the
                        // weather views keep their current text.
                        if (we == null) we = ret.data.get(0);
                        setInfo(we);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(act, ret != null ? ret.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                }
            }
        }, R.string.http_connection);
    }

    /**
     * Fills the weather rows from today's forecast entry and the current readings. Any missing
     * piece throws, and the catch stops the fill, so rows before the failing one are updated and
     * the rest are not.
     */
    @SuppressLint("StringFormatInvalid")
    private void setInfo(Weather dt) {
        try {
            ((TextView) findViewById(R.id.weather_type)).setText(getResources().getString(R.string.weather) + ": " + dt.daily_forecast[0].cond.txt_d);
            ((TextView) findViewById(R.id.humidity)).setText(String.format(getResources().getString(R.string.humidity), dt.now.hum));
            ((TextView) findViewById(R.id.degree)).setText(String.format(getResources().getString(R.string.temperature), dt.now.tmp));
            ((TextView) findViewById(R.id.press)).setText(String.format(getResources().getString(R.string.air_pressure), dt.now.pres));
            ((TextView) findViewById(R.id.sun_up_time))
                    .setText(String.format(getResources().getString(R.string.sun_up), dt.daily_forecast[0].astro.sr));
            ((TextView) findViewById(R.id.sun_down_time))
                    .setText(String.format(getResources().getString(R.string.sun_down), dt.daily_forecast[0].astro.ss));
            ((TextView) findViewById(R.id.wind_direction)).setText(dt.now.wind.dir + " " + dt.now.wind.sc + getResources().getString(R.string.level));
            // The travel brief picks the fishing hint: empty or null hides the view, the exact
            // string "适宜" shows the suitable text, and any other value shows the not-suitable
            // text.
            if (TextUtils.isEmpty(dt.suggestion.trav.brf)) {
                findViewById(R.id.fit_fish).setVisibility(View.INVISIBLE);
            } else if ("适宜".equals(dt.suggestion.trav.brf)) {
                ((TextView) findViewById(R.id.fit_fish)).setText(R.string.suitable_fish);
            } else {
                if (dt.suggestion.trav.brf == null) {
                    ((TextView) findViewById(R.id.fit_fish)).setText("");
                } else {
                    ((TextView) findViewById(R.id.fit_fish)).setText(R.string.not_suitable_fish);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Runs only when the Google branch requested the map; it stores the map for snapshots, sets
     * the camera and enables the my-location layer.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(find.lat, find.lng);
        // On a fresh start the camera centers on the spot, animates to zoom 12, and a background
        // geocode looks up the city.
        if (needsInit) {
            CameraUpdate center = com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng);
            CameraUpdate zoom = com.google.android.gms.maps.CameraUpdateFactory.zoomTo(12);

            mMap.moveCamera(center);
            mMap.animateCamera(zoom);
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Uses the platform Geocoder in the default locale and takes only the first
                    // result; its locality fills the city, its sub-locality fills the address, and
                    // the locality is then passed to loadData.
                    Geocoder ge = new Geocoder(App.self, Locale.getDefault());
                    try {
                        final List<Address> addresses = ge.getFromLocation(find.lat, find.lng, 1);
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                String city = addresses.get(0).getLocality();
                                Log.e("Addresses", "-->" + city);
                                ((TextView) findViewById(R.id.point_city)).setText(city);
                                ((TextView) findViewById(R.id.point_addr)).setText(addresses.get(0).getSubLocality());
                                loadData(city);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }
        // Runs on every call, restored or not, so the camera always ends centered on the spot even
        // when needsInit is false.
        mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng));
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

    }

    /**
     * Entry point for other screens: the Find must be Serializable to travel as the FIND_TAG extra
     * that onCreate reads back.
     */
    public static void toFindInfoActivity(Activity act, Find find) {
        Intent intent = new Intent(act, FindInfoActivity.class);
        intent.putExtra(FIND_TAG, find);
        intent.putExtra("isfound", "yes");
        act.startActivity(intent);
    }
    /**
     * Preference value 1 gives satellite, 2 normal, 3 satellite with the live traffic layer; any
     * other value leaves the map's current type and traffic setting.
     */
    private void setMapType() {
        switch (m_type) {
            case 1:
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);//设置卫星地图模式
                aMap.setTrafficEnabled(false);
                break;
            case 2:
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);//默认常规图层
                aMap.setTrafficEnabled(false);
                break;
            case 3://实时交通模式
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);//设置卫星地图模式
                aMap.setTrafficEnabled(true);//显示实时路况图层，aMap是地图控制器对象。
                break;
        }
    }

    /**
     * isChina becomes true only when the reported country equals "中国" exactly; a null or other
     * country sets it false.
     */
    @Override
    public void getLocationSuccess(AMapLocation amapLocation) {
        if (!"中国".equals(amapLocation.getCountry())) {
            isChina = false;
        } else {
            isChina = true;
        }
    }

    /**
     * A failed fix leaves isChina at its last value, which is false if no fix has ever arrived.
     */
    @Override
    public void getLocationFail(AMapLocation amapLocation) {

    }

}
