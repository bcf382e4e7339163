/*
 * Opened through toGPSNaviActivity with the destination in two double extras. It puts an end
 * marker on the AMap view and, when App.self.location holds a fix, also adds a start marker, a
 * straight polyline, the distance text and a camera fit to both points. Without a fix it centres
 * on the destination at zoom 14 and shows "-" as the distance. The activity forwards its resume,
 * pause and destroy steps to the MapView.
 */
package com.elriren.client.ui.map.navi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.bean.GpsLoction;
import com.elriren.client.utils.AmapUtil;

/**
 * Shows the way from the user's position to a spot: both markers, a straight line and the
 * distance (no turn-by-turn guidance).
 */
public class GPSNaviActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys shared by toGPSNaviActivity, which writes them, and onCreate, which reads them.
     */
    private static final String LAT = "lat";
    private static final String LNG = "lng";

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_navi);
        setImmerseLayout();
        View ztlview = findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.social_navigation);

        // Missing extras fall back to 0, so the destination then sits at latitude 0, longitude 0.
        LatLng end = new LatLng(getIntent().getDoubleExtra(LAT, 0), getIntent().getDoubleExtra(LNG, 0));
        mapView = (MapView) findViewById(R.id.map);
        // The MapView receives onCreate with the saved state before its map is used; the later
        // lifecycle overrides forward the rest.
        mapView.onCreate(savedInstanceState);
        final AMap aMap = mapView.getMap();
        aMap.addMarker(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_end)));

        TextView distance = (TextView) findViewById(R.id.navi_distance);
        // The position is read once; later fixes don't move the start marker or change the
        // distance.
        GpsLoction me = App.self.location;
        if (me == null) {
            // no fix yet: only the destination can be shown
            distance.setText(String.format(getString(R.string.distance_str), "-"));
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(end, 14));
            return;
        }
        LatLng start = new LatLng(me.lat, me.lon);
        aMap.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start)));
        aMap.addPolyline(new PolylineOptions().add(start, end).width(10).color(Color.parseColor("#3a8ee6")));
        // calcDis2 fills the same placeholder of distance_str that the no-fix branch fills with
        // "-".
        distance.setText(String.format(getString(R.string.distance_str), AmapUtil.calcDis2(me.lat, me.lon, end.latitude, end.longitude)));
        // The bounds span exactly the start and end points, so both markers fit in the camera move
        // below.
        final LatLngBounds bounds = new LatLngBounds.Builder().include(start).include(end).build();
        // bounds need the map's size, known once it has loaded
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // Fits both points with 120 px of padding, so the markers don't sit on the screen
                // edges.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
            }
        });
    }

    /**
     * Starts this screen with the destination written under the same extra keys onCreate reads.
     */
    public static void toGPSNaviActivity(Activity act, double lat, double lng) {
        Intent i = new Intent(act, GPSNaviActivity.class);
        i.putExtra(LAT, lat);
        i.putExtra(LNG, lng);
        act.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.comm_btn_left) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
