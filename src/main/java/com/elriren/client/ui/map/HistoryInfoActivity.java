/*
 * Shows one recorded track taken from a History in the intent: its time, distance, start and end
 * addresses, and the route drawn on a map, with controls to share, delete, switch between public
 * and private, and pick a map type. The UI language decides the map stack in onCreate. Chinese
 * uses AMap with its reverse geocoder, and any other language uses a Google map fragment with the
 * platform Geocoder. loadGpsSets fetches the track's zipped point file into the cache off the UI
 * thread, and showPoint draws it; on the Google side drawing waits for onMapReady through
 * needsInit and pendingPath. Delete and save call the server, announce the change with a local
 * broadcast and then close the screen.
 */
package com.elriren.client.ui.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.bean.History;
import com.elriren.client.bean.UploadResult;
import com.elriren.client.data.HistoryData;
import com.elriren.client.data.NotesData;
import com.elriren.client.data.UserData;
import com.elriren.client.impl.MyLocationListener;
import com.elriren.client.utils.MD5Util;
import com.elriren.client.utils.SharePreferenceUtil;
import com.elriren.client.utils.ShareUtil;
import com.elriren.client.utils.ViewUtils;
import com.elriren.client.utils.ZipUtil;
import com.elriren.client.utils.httpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Acts as its own click listener for every button, as the Google map's ready callback, and as a
 * location listener whose success result sets isChina.
 */
public class HistoryInfoActivity extends BaseActivity implements View.OnClickListener ,OnMapReadyCallback,MyLocationListener
{
	/**
	 * Intent extra key for the serialized History passed in, and for the history id in the change
	 * broadcast sent after saving.
	 */
	public static final String DATA_TAG = "data";
	/**
	 * Extra key carrying the saved privilege flag in the change broadcast.
	 */
	public static final String PRIVATE = "data_private";
	/**
	 * Local broadcast action sent after a delete, with no extras, or after a save, with id and
	 * privilege extras.
	 */
	public static final String ACTION_HIS_CHANGED = "com.fish.his.chg";
	ImageView mPublic, mPrivate;

	/**
	 * Name of the points file expected inside the folder the track zip unpacks into; if it is
	 * there, the cached copy is used.
	 */
	public static final String DEFAULT_ZIP_FILE="zipfilepoint.txt";
	
	/**
	 * Preference key under which the chosen map type is kept between visits.
	 */
	private static final String MAP_TYPE = "map_type";
	/**
	 * Request code that onActivityResult matches to know the result came from the map-setting
	 * screen.
	 */
	private static final int RQ =423;
	
	private ImageView mapSet;
	/**
	 * Map type value read from preferences in onCreate and replaced by the map-setting result;
	 * setMapType interprets it.
	 */
	private int m_type;
	
	History history;

	/**
	 * Set only by getLocationSuccess.
	 */
	private boolean isChina;

	/**
	 * Stays null until onMapReady runs; only the non-Chinese path uses it.
	 */
	private GoogleMap mMap = null;

	/**
	 * True until onMapReady has placed the camera once; loadGpsSets reads it to learn whether the
	 * Google map can draw yet.
	 */
	boolean needsInit = true;
	
	/**
	 * Points file path held back when the download finishes before the Google map is ready, so
	 * that onMapReady can draw it.
	 */
	String pendingPath;
	
	/**
	 * Spacer view sized to the status bar height so that content sits below the bar in the
	 * immersive layout.
	 */
	private View ztlview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		usBd=true;
		
		setContentView(R.layout.activity_history);
		
		// Only a language code of zh selects the AMap layout; every other locale gets the Google
		// map layout, whose map is a SupportMapFragment.
		if("zh".equals(getResources().getConfiguration().locale.getLanguage())){
			usBd = true;
		}else{
			usBd = false;
		}
		if (usBd) {
			setContentView(R.layout.activity_history);
		} else {
			setContentView(R.layout.activity_history_gmap);
		}
		
		
		ztlview = this.findViewById(R.id.ztlview);
		// Before KitKat the spacer keeps its layout size; from KitKat on it takes the status bar
		// height so it sits under the translucent bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}
		ztlview.setBackgroundColor(Color.parseColor("#353b47"));
		setImmerseLayout();
		
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fish.share");
		LocalBroadcastManager.getInstance(act).registerReceiver(myReceiver, filter);
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		// The History must be present in the intent, because its memberId is read right below.
		history = (History) this.getIntent().getSerializableExtra(DATA_TAG);
		
		View isOther = this.findViewById(R.id.isother);
		// Comparing the owner with the signed-in user picks the title and decides whether the
		// isother view shows; the same test hides the bottom bar further down.
		if (history.memberId.equals(App.self.user.id)) {
			((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.my_track);
			isOther.setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.other_track);
			isOther.setVisibility(View.GONE);
		}
		
		mapSet = (ImageView) findViewById(R.id.map_setting);
		
		TextView tv = (TextView) findViewById(R.id.comm_txt_btn_right);
		tv.setText(R.string.share);
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(this);
		((TextView) findViewById(R.id.activity_time)).setText(String.format(this.getResources().getString(R.string.activity_time), history.activityTime));
		String dis;
		// Values under 1000 are shown with an m suffix; larger ones are converted to km, rounded
		// half-up to two places and formatted with 0.00, so 1500 becomes 1.50km.
		if (history.clientDistance < 1000)
		{
			dis = history.clientDistance + "m";
		}
		else
		{
			DecimalFormat df = new DecimalFormat("0.00");
			BigDecimal b = new BigDecimal(history.clientDistance / 1000.);
			dis = df.format(b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + "km";
		}
		((TextView) findViewById(R.id.his_distance)).setText(String.format(this.getResources().getString(R.string.distance_str), dis));
		mPublic = (ImageView) findViewById(R.id.checkbox_public_his);
		mPrivate = (ImageView) findViewById(R.id.checkbox_private_his);
		if (!history.privilege)
		{
			mPublic.setSelected(true);
			mPrivate.setSelected(false);
		}
		else
		{
			mPublic.setSelected(false);
			mPrivate.setSelected(true);
		}

		
		
		findViewById(R.id.his_del).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		
		mapSet.setOnClickListener(this);
		
		mPublic.setOnClickListener(this);
		mPrivate.setOnClickListener(this);
		
		if (!history.memberId.equals(App.self.user.id)) {
			findViewById(R.id.bottom).setVisibility(View.GONE);
		}
		if (history.privilege)
		{
			mPublic.setSelected(true);
			mPrivate.setSelected(false);
		}
		else
		{
			mPublic.setSelected(false);
			mPrivate.setSelected(true);
		}
		
		// Read before the map exists; setMapType applies it once the map object is available.
		m_type = SharePreferenceUtil.getInt(act, MAP_TYPE);
		
		
		// On the AMap path the map view is created here, and it needs the lifecycle forwarding
		// done in onResume, onPause and onDestroy.
		if (usBd) {
			mapView = (MapView) findViewById(R.id.map);
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
			setMapType();
			UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setLogoPosition(0);
			uiSettings.setScaleControlsEnabled(false);
			uiSettings.setZoomControlsEnabled(false);

			try {
				// The camera goes to the midpoint of the start and end coordinates, at the zoom
				// getBestZoom picks for their distance, and then both markers are added; any
				// failure here is ignored and leaves the map as it was.
				final LatLng start = new LatLng(history.startLat, history.startLon);
				final LatLng end = new LatLng(history.endLat, history.endLon);
				double midLat = (history.startLat + history.endLat) / 2;
				double midLon = (history.startLon + history.endLon) / 2;
				double zoom = getBestZoom(start, end);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(midLat, midLon), (float) zoom));
				MarkerOptions marker = new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start));
				aMap.addMarker(marker);
				MarkerOptions marker1 = new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_end));
				aMap.addMarker(marker1);
			} catch (Exception e) {
				
			}
			// Reverse geocoding blocks, so it runs on a worker thread, and each result is posted
			// through mHandler because only the UI thread may set the TextViews. The end lookup
			// runs only after the start lookup returns, and an exception skips whatever is left.
			new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					try
					{
						// 200 is the search radius given to the query.
						RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(history.startLat, history.startLon), 200, GeocodeSearch.AMAP);
							GeocodeSearch g = new GeocodeSearch(HistoryInfoActivity.this);
							try
							{
								final RegeocodeAddress addr = g.getFromLocation(query);
								mHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										((TextView) HistoryInfoActivity.this.findViewById(R.id.activity_start)).setText(String.format(HistoryInfoActivity.this.getResources().getString(R.string.start_position), addr.getFormatAddress()));
									}
								});
								final RegeocodeAddress addr2 = g.getFromLocation(new RegeocodeQuery(new LatLonPoint(history.endLat, history.endLon), 200, GeocodeSearch.AMAP));
								
								mHandler.post(new Runnable()
								{
									
									@Override
									public void run()
									{
										((TextView) HistoryInfoActivity.this.findViewById(R.id.activity_end)).setText(String.format(HistoryInfoActivity.this.getResources().getString(R.string.end_position), addr2.getFormatAddress()));
									}
								});
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						
					}
					catch (Exception e)
					{
					}
				}
			}).start();
		} else {
			// On the Google path the map arrives later through onMapReady, which handles the
			// camera and the address lookup.
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
		}

		// Starts the point download last, after the map objects above exist or have been
		// requested.
		loadGpsSets();

	}

	/**
	 * Runs the download off the UI thread through AsyncDialog; the callback then either draws the
	 * points or parks the path until the Google map is ready.
	 */
	private void loadGpsSets()
	{
		new AsyncDialog<String>(act).runAsync(new Callable<Result<String>>()
		{
			@Override
			public Result<String> call() throws Exception
			{
                // The cache folder is named by the MD5 of the track URL, so each URL gets its own
                // folder and a repeat visit reuses it.
                String fileUrl = new File(getCacheDir(),MD5Util.getMD5String(history.pathUrl)).getAbsolutePath();
				File dir = new File(fileUrl);
				File pts = new File(fileUrl+"/"+ DEFAULT_ZIP_FILE);
				// The cache is used only when both the folder and the points file inside it exist;
				// then the path to that file is returned with no network work.
				if (dir.exists()&&pts.exists())
				{
					Result<String> re = new Result<String>();
					re.data = fileUrl+"/"+DEFAULT_ZIP_FILE;
					return re;
				}
				try
				{
					// The zip is downloaded beside the folder as a .tmp file; a failed download is
					// only logged, and unzipping is still attempted.
					httpUtil.downFile(history.pathUrl, fileUrl+".tmp");
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
				String result="";
				try
				{
					// re.data becomes whatever ZipUtil.unzip returns, or stays empty if unzip
					// throws; reading an empty path then fails inside showPoint, where the error
					// is caught.
					result= ZipUtil.unzip(fileUrl+".tmp", fileUrl);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				Result<String> re = new Result<String>();
				re.data = result;
				return re;
			}
		}, new CallBack<Result<String>>()
		{
			@Override
			public void run(Result<String> re)
			{
				// On the AMap path the map was built in onCreate, so the points can be drawn as
				// soon as they arrive.
				if (usBd)
				{
					showPoint(re.data);
				}
				else
				{
					// needsInit is cleared only in onMapReady, so here it means the Google map
					// isn't ready yet. The path is parked in pendingPath and drawn from onMapReady instead.
					if (!needsInit)
					{
						showPoint(re.data);
					}
					else
					{
						pendingPath = re.data;
					}
				}
			}
		}, 0);
	}
	
	/**
	 * Reads the points file line by line and draws one polyline from the track's start coordinate,
	 * through every parsed point, to its end coordinate. A line is used only when splitting on
	 * commas gives exactly two parts: the first is longitude, and the second, cut at its first
	 * semicolon, is latitude, so 120.1,30.2;x becomes lat 30.2, lon 120.1. Any exception,
	 * including a bad number, stops before the line is added and deletes the file at fileUrl; when
	 * that is the cached points file, the next load downloads it again.
	 */
	private void showPoint(String fileUrl) {
		BufferedReader redBu = null;
		try {
			redBu = new BufferedReader(new FileReader(new File(fileUrl)));
			String line = null;
			if (usBd) {
				List<LatLng> llList = new ArrayList<LatLng>();
				llList.add(new LatLng(history. startLat, history. startLon));
				while ((line = redBu.readLine()) != null) {
					String[] ll = line.split(",");
					if (ll != null && ll.length == 2) {
						LatLng ll1 = new LatLng(Double.valueOf(ll[1].split(";")[0]), Double.valueOf(ll[0]));
						llList.add(ll1);
					}
				}
				llList.add(new LatLng(history.endLat, history.endLon));
				// Width 8 in green; the Google branch below uses width 8 with the default colour.
				PolylineOptions options = new PolylineOptions().width(8).color(Color.GREEN).addAll(llList);
				aMap.addPolyline(options);
			} else {
				// On the Google path the start and end markers are added here, because onMapReady
				// only sets the camera.
				com.google.android.gms.maps.model.MarkerOptions markero = new com.google.android.gms.maps.model.MarkerOptions() .position(new com.google.android.gms.maps.model.LatLng(history. startLat, history. startLon)) .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_start));
				mMap.addMarker(markero);
				com.google.android.gms.maps.model.MarkerOptions markers = new com.google.android.gms.maps.model.MarkerOptions() .position(new com.google.android.gms.maps.model.LatLng(history.endLat, history.endLon)) .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.map_end));
				mMap.addMarker(markers);

				com.google.android.gms.maps.model.PolylineOptions options = new com.google.android.gms.maps.model.PolylineOptions().width(8);
				options.add(new com.google.android.gms.maps.model.LatLng(history.startLat, history.startLon));
				while ((line = redBu.readLine()) != null) {
					String[] ll = line.split(",");
					if (ll != null && ll.length == 2) {
						com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(Double.valueOf(ll[1].split(";")[0]), Double.valueOf(ll[0]));
						options.add(latLng);
					}
				}
				options.add(new com.google.android.gms.maps.model.LatLng(history.endLat, history.endLon));
				mMap.addPolyline(options);
			}
			redBu.close();

		} catch (Exception e) {
			e.printStackTrace();
			new File(fileUrl).delete();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The two checkboxes act as a radio pair and only change the view; nothing is stored
			// until submit.
			case R.id.checkbox_public_his:
				mPublic.setSelected(true);
				mPrivate.setSelected(false);
				break;
			case R.id.checkbox_private_his:
				mPublic.setSelected(false);
				mPrivate.setSelected(true);
				break;
			case R.id.comm_btn_left:
				finish();
				break;
			case R.id.comm_txt_btn_right:

				// Sharing starts with a screenshot from whichever map is active; ViewUtils merges
				// the bitmap with the his_root view into an image file, and that file goes to
				// ShareUtil.
				if (usBd) {
					AMap.OnMapScreenShotListener listener = new AMap.OnMapScreenShotListener() {

						@Override
						public void onMapScreenShot(Bitmap bitmap, int status) {

						}

						@Override
						public void onMapScreenShot(Bitmap bitmap) {
							// The click listener handed to ShareUtil posts the image to the app's
							// own journal: it uploads the image first, then creates a journal
							// entry with the returned upload id and the current time as yyyy-MM-dd
							// HH:mm:ss.
							final String path = ViewUtils.toBitmapWithMapHis(findViewById(R.id.his_root), bitmap, findViewById(R.id.his_distance), R.dimen.his_dis_m_top);
							ShareUtil.doShareWithFishCircle(act, path, history.id, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									new AsyncDialog<Integer>(act).runAsync(new Callable<Result<Integer>>() {
										@Override
										public Result<Integer> call() throws Exception {
											Result<UploadResult> rs = UserData.upload(path, "");
											if (rs.isOk()) {
												return NotesData.createJournal("", getResources().getString(R.string.history_record), "", rs.data.id, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
											}
											// A failed upload becomes a failed result carrying the
											// http error text, so the callback shows that message.
											Result<Integer> rx = new Result<Integer>();
											rx.message = getResources().getString(R.string.http_err);
											rx.code = "666";
											return rx;
										}
									}, new CallBack<Result<Integer>>() {
										@Override
										public void run(Result<Integer> rs) {
											if (rs != null && rs.isOk()) {
												Toast.makeText(act, R.string.action_ok, Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(act, rs != null ? rs.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
											}

										}
									}, R.string.http_connection);
								}
							}, getResources().getString(R.string.app_name));
						}
					};
					aMap.getMapScreenShot(listener);
				} else {
					// Same flow as the AMap branch, fed by the Google map snapshot; it needs mMap,
					// which onMapReady sets.
					GoogleMap.SnapshotReadyCallback l = new GoogleMap.SnapshotReadyCallback() {
						@Override
						public void onSnapshotReady(Bitmap bitmap) {
							final String path = ViewUtils.toBitmapWithMapHis(findViewById(R.id.his_root), bitmap, findViewById(R.id.his_distance), R.dimen.his_dis_m_top);
							ShareUtil.doShareWithFishCircle(act, path, history.id, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									new AsyncDialog<Integer>(act).runAsync(new Callable<Result<Integer>>() {
										@Override
										public Result<Integer> call() throws Exception {
											Result<UploadResult> rs = UserData.upload(path, "");
											if (rs.isOk()) {
												return NotesData.createJournal("", getResources().getString(R.string.history_record), "", rs.data.id, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
											}
											Result<Integer> rx = new Result<Integer>();
											rx.message = getResources().getString(R.string.http_err);
											rx.code = "666";
											return rx;
										}
									}, new CallBack<Result<Integer>>() {
										@Override
										public void run(Result<Integer> rs) {
											if (rs != null && rs.isOk()) {
												Toast.makeText(act, R.string.action_ok, Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(act, rs != null ? rs.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
											}

										}
									}, R.string.http_connection);
								}
							}, getResources().getString(R.string.app_name));
						}
					};
					mMap.snapshot(l);
				}
				break;
			case R.id.his_del:
				// Deletion runs off the UI thread. On success the change broadcast goes out
				// without extras and the screen closes; on failure a toast shows the server
				// message, or the http error text when rs is null.
				new AsyncDialog<Integer>(act).runAsync(new Callable<Result<Integer>>()
				{
					@Override
					public Result<Integer> call() throws Exception
					{
						return HistoryData.deleteHistory(history.id);
					}
				}, new CallBack<Result<Integer>>()
				{
					@Override
					public void run(Result<Integer> rs)
					{
						if (rs != null && rs.isOk())
						{
							Toast.makeText(HistoryInfoActivity.this, R.string.delete_ok, Toast.LENGTH_SHORT).show();
							LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(ACTION_HIS_CHANGED));
							finish();
						}
						else
						{
							Toast.makeText(HistoryInfoActivity.this, rs != null ? rs.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
						}

					}
				}, R.string.http_connection);
				break;
			case R.id.submit:
				// Stores the chosen visibility as 1 for public or 0 for private; on success the
				// broadcast carries the id and the new privilege.
				new AsyncDialog<Integer>(act).runAsync(new Callable<Result<Integer>>()
				{
					@Override
					public Result<Integer> call() throws Exception
					{
						// Privilege is taken from the public box's state, the same mapping
						// onCreate last used when it selected the boxes.
						history.privilege = mPublic.isSelected();
						return HistoryData.saveOrUpdateHistory(history, mPublic.isSelected() ? "1" : "0");
					}
				}, new CallBack<Result<Integer>>()
				{
					@Override
					public void run(Result<Integer> rs)
					{
						if (rs != null && rs.isOk())
						{
							Toast.makeText(HistoryInfoActivity.this, R.string.save_ok, Toast.LENGTH_SHORT).show();
							Intent i=new Intent(ACTION_HIS_CHANGED);
							i.putExtra(DATA_TAG, history.id);
							i.putExtra(PRIVATE, history.privilege);
							LocalBroadcastManager.getInstance(act).sendBroadcast(i);
							finish();
						}
						else
						{
							Toast.makeText(HistoryInfoActivity.this, rs != null ? rs.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
						}
					}
				}, R.string.http_connection);
				break;
			case R.id.map_setting:
				System.out.println("当前地图类型：" + m_type);
				// Opens the map-setting screen with the current type; its result comes back in
				// onActivityResult under RQ.
				MapSettingActivity.toMapSettingActivity(act, RQ, m_type);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs once the Google map object exists. On the first call the camera centres on the start
	 * point and animates to zoom 10, and needsInit is cleared so that later download results are
	 * drawn at once.
	 */
	@Override
	public void onMapReady(GoogleMap m)
	{
		mMap = m;
		setMapType();
		if (needsInit)
		{
			CameraUpdate zoom = com.google.android.gms.maps.CameraUpdateFactory.zoomTo(10);
			mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new com.google.android.gms.maps.model.LatLng(history. startLat,history. startLon)));
			mMap.animateCamera(zoom);
			needsInit = false;
		}
		// Turns on the my-location layer but hides its button.
		mMap.setMyLocationEnabled(true);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		// Platform Geocoder lookups block, so they run on a worker thread. Chinese addresses are
		// joined from country down to street, and others from street up to country. An empty
		// result list makes get(0) throw; the error is caught, the labels are left unset, and the
		// end lookup runs only if the start lookup got through.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				List<Address> addresses = null;
				Geocoder ge = new Geocoder(App.self, Locale.getDefault());
				try
				{
					addresses = ge.getFromLocation(history.startLat, history.startLon,1);
					Log.e("Addresses", "-->" + addresses);
					final Address address = addresses.get(0);
					String tmpAddr;
					if ("CN".equals(address.getCountryCode()))
						tmpAddr = getAddr(new String[] { address.getCountryName(), address.getAdminArea(), address.getLocality(), address.getSubLocality(), address.getThoroughfare() });
					else
						tmpAddr = getAddr(new String[] { address.getThoroughfare(), address.getSubLocality(), address.getLocality(), address.getCountryName() });
					final String addtxt=tmpAddr;
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							((TextView) HistoryInfoActivity.this.findViewById(R.id.activity_start)).setText(String.format(HistoryInfoActivity.this.getResources().getString(R.string.start_position), addtxt));
						}
					});
					
					addresses = ge.getFromLocation(history.endLat, history.endLon,1);
					Log.e("Addresses", "-->" + addresses);
					final Address address1 = addresses.get(0);
					String tmpAddr1;
					if ("CN".equals(address1.getCountryCode()))
						tmpAddr1 = getAddr(new String[] { address1.getCountryName(), address1.getAdminArea(), address1.getLocality(), address1.getSubLocality(), address1.getThoroughfare() });
					else
						tmpAddr1 = getAddr(new String[] { address1.getThoroughfare(), address1.getSubLocality(), address1.getLocality(), address1.getCountryName() });
					final String addtxt1=tmpAddr1;
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							((TextView) HistoryInfoActivity.this.findViewById(R.id.activity_end)).setText(String.format(HistoryInfoActivity.this.getResources().getString(R.string.end_position), addtxt1));
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	
		// A path parked by loadGpsSets is drawn in a later main-thread message, after this method
		// returns.
		if (!TextUtils.isEmpty(pendingPath)) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					showPoint(pendingPath);
				}
			});

		}
	}
	
	/**
	 * Joins the non-empty parts in order with no separator and skips null or empty entries, so {A,
	 * null, B} gives AB, and input that is all empty gives an empty string.
	 */
	private String getAddr(String[] ss)
	{
		StringBuffer sb=new StringBuffer();
		for (String s : ss)
		{
			if(!TextUtils.isEmpty(s))sb.append(s);
		}
		return sb.toString();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// mapView exists only on the AMap path, so these calls do nothing for the Google fragment,
		// which follows the fragment lifecycle on its own.
		if (mapView != null)
			mapView.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mapView != null)
			mapView.onPause();
	}

	@Override
	public void onDestroy()
	{

		super.onDestroy();
		if (mapView != null)
			mapView.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(act).unregisterReceiver(myReceiver);
	}

	/**
	 * Created during construction on the main thread, so work posted from the geocoding threads
	 * runs on the UI thread.
	 */
	private Handler mHandler = new Handler();

	int recoIdx = 0;
	/**
	 * Handles the local com.fish.share broadcast registered in onCreate: a ZT extra of success or
	 * cancel shows the matching toast, and any other value shows the share error.
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			if (i.getStringExtra("ZT").equals("success")) {
				Toast.makeText(HistoryInfoActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
			} else if (i.getStringExtra("ZT").equals("cancel")) {
				Toast.makeText(HistoryInfoActivity.this, R.string.share_cancel, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(HistoryInfoActivity.this, R.string.share_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Set only on the AMap path in onCreate.
	 */
	private AMap aMap;
	private MapView mapView;
	// zoom level paired with metres per pixel at that level
	double[][] zooms = new double[][] { { 9.0, 263.01398 },
		{ 9.1, 245.40065 },
		{ 9.200001, 228.96684 },
		{ 9.300001, 213.63356 },
		{ 9.400002, 199.32712 },
		{ 9.500002, 185.97873 },
		{ 9.600002, 173.52423 },
		{ 9.700003, 161.9038 },
		{ 9.800003, 151.06154 },
		{ 9.900003, 140.94537 },
		{ 10.000004, 131.50664 },
		{ 10.100004, 122.700005 },
		{ 10.200005, 114.48312 },
		{ 10.300005, 106.8165 },
		{ 10.400005, 99.66329 },
		{ 10.500006, 92.98911 },
		{ 10.600006, 86.76189 },
		{ 10.7000065, 80.95168 },
		{ 10.800007, 75.53057 },
		{ 10.900007, 70.472496 },
		{ 11.000008, 65.75314 },
		{ 11.100008, 61.34984 },
		{ 11.200008, 57.24141 },
		{ 11.300009, 53.408108 },
		{ 11.400009, 49.831516 },
		{ 11.50001, 46.494434 },
		{ 11.60001, 43.38083 },
		{ 11.70001, 40.475735 },
		{ 11.800011, 37.765186 },
		{ 11.900011, 35.236156 },
		{ 12.000011, 32.876488 },
		{ 12.100012, 30.674839 },
		{ 12.200012, 28.620628 },
		{ 12.300013, 26.703983 },
		{ 12.400013, 24.915691 },
		{ 12.500013, 23.247156 },
		{ 12.600014, 21.690357 },
		{ 12.700014, 20.237814 },
		{ 12.8000145, 18.882544 },
		{ 12.900015, 17.61803 },
		{ 13.000015, 16.4382 },
		{ 13.100016, 15.3373785 },
		{ 13.200016, 14.310277 },
		{ 13.300016, 13.351956 },
		{ 13.400017, 12.457812 },
		{ 13.500017, 11.623548 },
		{ 13.600018, 10.84515 },
		{ 13.700018, 10.11888 },
		{ 13.800018, 9.441247 },
		{ 13.900019, 8.808992 },
		{ 14.000019, 8.219078 },
		{ 14.100019, 7.668669 },
		{ 14.20002, 7.1551194 },
		{ 14.30002, 6.6759605 },
		{ 14.400021, 6.22889 },
		{ 14.500021, 5.811758 },
		{ 14.600021, 5.4225607 },
		{ 14.700022, 5.059427 },
		{ 14.800022, 4.7206106 },
		{ 14.9000225, 4.4044843 },
		{ 15.000023, 4.109528 },
		{ 15.100023, 3.8343244 },
		{ 15.200024, 3.5775502 },
		{ 15.300024, 3.3379714 },
		{ 15.400024, 3.1144366 },
		{ 15.500025, 2.9058714 },
		{ 15.600025, 2.7112732 },
		{ 15.700026, 2.5297067 },
		{ 15.800026, 2.360299 },
		{ 15.900026, 2.2022364 },
		{ 16.000027, 2.0547588 },
		{ 16.100027, 1.9171572 },
		{ 16.200027, 1.7887704 },
		{ 16.300028, 1.6689813 },
		{ 16.400028, 1.5572143 },
		{ 16.500029, 1.4529319 },
		{ 16.600029, 1.355633 },
		{ 16.700006, 1.26487 },
		{ 16.800007, 1.1801652 },
		{ 16.900007, 1.1011328 },
		{ 17.000008, 1.0273929 },
		{ 17.100008, 0.9585912 },
		{ 17.200008, 0.894397 },
		{ 17.300009, 0.8345017 },
		{ 17.40001, 0.77861744 },
		{ 17.50001, 0.72647554 },
		{ 17.60001, 0.67782545 },
		{ 17.70001, 0.63243335 },
		{ 17.80001, 0.59008104 },
		{ 17.900011, 0.55056494 },
		{ 18.000011, 0.5136951 },
		{ 18.100012, 0.47929436 },
		{ 18.200012, 0.44719732 },
		{ 18.300013, 0.41724974 },
		{ 18.400013, 0.38930768 },
		{ 18.500013, 0.3632368 },
		{ 18.600014, 0.33891183 },
		{ 18.700014, 0.31621584 },
		{ 18.800014, 0.29503974 },
		{ 18.900015, 0.27528173 },
		{ 19.000015, 0.25684687 } };
	/**
	 * True when the UI language is zh; it chooses between AMap and the Google map for layout, map
	 * calls, geocoding and screenshots.
	 */
	boolean usBd;

	/**
	 * Starts the screen with the History serialized under DATA_TAG, which onCreate requires.
	 */
	public static void toHistoryInfoActivity(Activity act, History h, boolean usBd) {
		Intent i = new Intent(act, HistoryInfoActivity.class);
		i.putExtra(DATA_TAG, h);
		i.putExtra("usBd", usBd);
		act.startActivity(i);
	}

	/**
	 * Picks the table zoom whose metres-per-pixel, multiplied by half the map height in pixels
	 * (halved with integer division), comes closest to the straight-line distance between the
	 * points in metres. The two points then span about half the map height. With hy 300 and a
	 * distance of 30000 m, 99.66329 × 300 ≈ 29899 is the closest, so zoom 10.400005 is returned.
	 * On a tie the earlier, wider row is kept, and distances beyond either end of the table clamp
	 * to zoom 9 or 19.
	 */
	private double getBestZoom(LatLng p1, LatLng p2)
	{
		double dis = AMapUtils.calculateLineDistance(p1, p2);
		double hy = getResources().getDimensionPixelOffset(R.dimen.his_map_hight) / 2;
		int idx = 0;
		double df = Math.abs(dis - zooms[0][1] * hy);
		for (int i = 0; i < zooms.length; i++)
		{
			double zm = zooms[i][1];
			double tmp = Math.abs(dis - zm * hy);
			if (tmp < df)
			{
				idx = i;
				df = tmp;
			}
		}
		return zooms[idx][0];
	}

	/**
	 * The stored value isn't applied one-to-one: NORMAL shows satellite, SATELLITE shows normal,
	 * and NIGHT shows satellite with traffic. Any other value leaves the map unchanged. The Google
	 * map takes them as GMapActivity does.
	 */
	private void setMapType() {
		if (!usBd) {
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
			}
			return;
		}
		switch (m_type) {
			case AMap.MAP_TYPE_NORMAL:
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				aMap.setTrafficEnabled(false);
				break;
			case AMap.MAP_TYPE_SATELLITE:
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				aMap.setTrafficEnabled(false);
				break;
			case AMap.MAP_TYPE_NIGHT:
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				aMap.setTrafficEnabled(true);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK && requestCode == RQ)
		{
			m_type = data.getIntExtra("data", 0);
			setMapType();
			SharePreferenceUtil.setValue(act, MAP_TYPE, m_type);
		}
	}
	
	@Override
	public void getLocationFail(AMapLocation location) {
		
	}

	/**
	 * isChina becomes true only when the country text exactly equals the fixed Chinese-language
	 * name.
	 */
	@Override
	public void getLocationSuccess(AMapLocation location) {
		if (!"中国".equals(location.getCountry()))
			isChina = false;
		else
			isChina = true;
	}

	
}
