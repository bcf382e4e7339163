/*
 * Robolectric tests that drive the map screens, hot point editing, track history, city list,
 * weather and photo journal through their views, and check the results against a BackendServer
 * that is started fresh for every test. Before each test the client's "server_url" preference is
 * pointed at that server and a newly registered user is signed in; after each test the server is
 * stopped. Helpers simulate GPS fixes through the shadow LocationManager, read private fields by
 * reflection, lay out RecyclerViews so their rows exist, and pass started-activity intents and
 * results between screens. Background work posts its answers back to the main looper, so the tests
 * poll with idleUntil or answered rather than idling once.
 */
package com.elriren.client.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import cn.flynn.async.Result;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.elriren.client.App;
import com.elriren.client.GoogleLocationService;
import com.elriren.client.MapActivity;
import com.elriren.client.R;
import com.elriren.client.WhiteService;
import com.elriren.client.bean.City;
import com.elriren.client.bean.Find;
import com.elriren.client.bean.History;
import com.elriren.client.bean.Note;
import com.elriren.client.bean.User;
import com.elriren.client.data.FindData;
import com.elriren.client.data.HistoryData;
import com.elriren.client.data.NotesData;
import com.elriren.client.data.UserData;
import com.elriren.client.ui.CityListActivity;
import com.elriren.client.ui.CityListActivity2;
import com.elriren.client.ui.MainActivity;
import com.elriren.client.ui.user.AddHotPointActivity;
import com.elriren.client.ui.user.AdressSelectActivity;
import com.elriren.client.ui.user.FindInfoActivity;
import com.elriren.client.ui.user.HotTypeActivity;
import com.elriren.client.ui.user.NoteCalenderActivity;
import com.elriren.client.ui.user.UserHistoryActivity;
import com.elriren.client.ui.user.UserMainActivity;
import com.elriren.client.ui.weather.WeatherActivity;
import com.elriren.client.ui.workmodle.TakePhotoActivity;
import com.elriren.client.utils.SharePreferenceUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The map jobs, run from their screens against the backend stand-in (an English phone: Google map). */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    // Lisbon: outside China, so the Google map's coordinate amendment leaves fixes as they are.
    private static final double LAT = 38.7, LON = -9.14;
    /**
     * Shared by every test in the class: each fix() adds 2000 ms before stamping, so fix times
     * keep rising across tests even when the real pauses between fixes are shorter.
     */
    private static long clock = System.currentTimeMillis();
    /**
     * One server per test, created in signIn and stopped in stopServer, so no hot point, track or
     * journal carries over between tests.
     */
    private BackendServer server;

    @Before
    public void signIn() throws Exception {
        server = BackendServer.start();
        // The data calls below read their base URL from this preference; the journal upload test
        // later swaps it to make uploads fail and then restores it.
        SharePreferenceUtil.setValue(App.self, "server_url", server.getBaseUrl());
        // Screens and data calls read the current account from App.self.user, so this has to be
        // set before any activity is built.
        App.self.user = newUser();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private User newUser() {
        // The nanoTime suffix makes each account unique, which lets a test call newUser a second
        // time to act as a different angler.
        String account = "maps" + System.nanoTime() + "@example.com";
        // Asks the server for a registration code; lastCaptcha then reads back the code the server
        // issued for this account so register can succeed.
        UserData.getCode(account);
        UserData.register(account, "secret1", server.lastCaptcha(account));
        Result<User> r = UserData.login(account, "secret1");
        // The server's message becomes the failure text if login is refused.
        assertTrue(r.message, r.isOk());
        return r.data;
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper; tasks posted later by background
        // threads are not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 15 s. The sleep sits in the update clause, so the first idle
        // and check happen at once, and a condition that becomes true on the last pass still
        // passes before the deadline assert.
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(20)) {
            idle();
            if (done.call()) return;
            // Fails with "timed out" only after a pass where the condition was still false and the
            // deadline had gone by.
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** A fix through the system LocationManager that App listens to (2 s apart, as App asks at least 1 s). */
    private static void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Each fix is stamped 2000 ms after the previous one, so the shadow manager never sees a
        // fix older than the last.
        l.setTime(clock += 2000);
        // Elapsed time comes from the same clock in nanoseconds; a clock near 1.7e12 ms gives
        // about 1.7e18 ns, still inside a long.
        l.setElapsedRealtimeNanos(clock * 1000000);
        // simulateLocation hands the fix to whatever listeners are registered with the shadow
        // LocationManager.
        shadowOf((LocationManager) App.self.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Runs the work those listeners posted, so callers can assert on App.self.location right
        // after fix() returns.
        idle();
    }

    /**
     * Creates a hot spot straight through FindData, not through the UI. The type string is the
     * code the type screen stores: its row i is saved as i + 1, so row 0 gives "1" and row 7 gives
     * "8".
     */
    private static void spot(String subject, String type, double lat, double lon) {
        assertTrue(FindData.saveOrUpdateHotspot(lat, lon, subject, "2026-05-01 08:00:00", "rod", "carp", type,
                "", "1", "", "Lisboa").isOk());
    }

    private static List<String> titles(List<Marker> markers) {
        List<String> t = new ArrayList<>();
        for (Marker m : markers) t.add(m.getTitle());
        return t;
    }

    /**
     * Callers pick T; a wrong choice surfaces as a ClassCastException where the value is used, not
     * here.
     */
    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) throws Exception {
        // getDeclaredField only sees fields declared on that exact class, so the loop climbs
        // superclasses to reach inherited private fields.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // Needed to read private fields.
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // Once Object has been searched without a match, the lookup error is rethrown with
                // the requested name.
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView or a subclass such as EditText, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list of a RecyclerViewLayout. */
    private static RecyclerView list(Activity a) {
        // R.id.listview is a layout that wraps the RecyclerView, so its children are scanned for
        // the first RecyclerView; the layout must contain one, because the loop has no other way
        // out.
        ViewGroup layout = (ViewGroup) a.findViewById(R.id.listview);
        for (int i = 0; ; i++)
            if (layout.getChildAt(i) instanceof RecyclerView) return (RecyclerView) layout.getChildAt(i);
    }

    private static View row(RecyclerView rv, int i) {
        // RecyclerView only creates row views while it lays itself out, so it is measured and laid
        // out at an exact 1000 by 3000 px; without this getChildAt would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        // i is a child index, which matches adapter position only while the list is scrolled to
        // the top, and only rows that fit in 3000 px exist.
        return rv.getChildAt(i);
    }

    private static void tap(RecyclerView rv, int i) {
        // Taps the row's op_choose control instead of the row itself, the control the type and
        // map-type screens select with.
        row(rv, i).findViewById(R.id.op_choose).performClick();
    }

    /** Builds the activity that from started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the next start, or null.
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), open.getComponent().getClassName());
        // Building with the captured intent lets the new screen read the extras the caller put on
        // it; setup runs create, start and resume.
        return Robolectric.buildActivity(type, open).setup().get();
    }

    /** Hands the result of a finished activity back to the one that started it. */
    private static void returnTo(Activity from, Activity done) {
        // A result is only handed back once the screen has called finish.
        assertTrue(done.isFinishing());
        // receiveResult finds the request code that from used when it started this intent, then
        // calls from's onActivityResult with done's result code and data.
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Opens the Google map with the fix App already has, and hands it one more so it knows its position. */
    private static GMapActivity openGMap() throws Exception {
        // This first fix arrives before the activity exists, so App already holds a location when
        // the map starts.
        fix(LAT, LON);
        final GMapActivity map = Robolectric.buildActivity(GMapActivity.class).setup().get();
        // Waits until the map has stored its first answer in resultData.
        idleUntil(() -> map.resultData != null);
        // The 300 ms pause keeps the next 11 m step under the 70 m per second the tests describe
        // for App (11 m / 0.3 s is about 37 m/s).
        Thread.sleep(300);
        fix(LAT + 0.0001, LON);
        // The label text is built with the same double expression as the fix, so it matches
        // however Java prints LAT + 0.0001.
        idleUntil(() -> text(map, R.id.map_begain_loc).equals((LAT + 0.0001) + "," + LON));
        return map;
    }

    /**
     * Four spots: three within a few kilometres and one 2 degrees, about 222 km, north, which is
     * expected to be left off the map.
     */
    @Test
    public void fixShowsMyMarkerAndHotPointsAround() throws Exception {
        spot("Near river", "1", LAT + 0.01, LON);
        spot("Boat hire", "8", LAT, LON + 0.01);
        spot("Boat hire", "2", LAT - 0.01, LON); // another of the same name
        spot("Far lake", "2", LAT + 2, LON);
        final GMapActivity map = openGMap(); // shows the fix
        // The user's own marker follows the second fix of openGMap, not the first.
        assertEquals(LAT + 0.0001, ((Marker) get(map, "mGoogleLocMarker")).getPosition().latitude, 0);
        idleUntil(() -> map.ops.size() == 3);
        assertTrue(titles(map.ops).contains("Near river"));

        // onMarkerClick returns true when it handles the tap; the asserts below check it opened
        // FindInfoActivity with the matching Find.
        assertTrue(map.onMarkerClick(map.ops.get(titles(map.ops).indexOf("Boat hire"))));
        Intent open = shadowOf(map).getNextStartedActivity();
        assertEquals(FindInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Boat hire", ((Find) open.getSerializableExtra("find")).subject);
        // Two markers share the title "Boat hire", so lastIndexOf picks the other one; comparing
        // latitudes shows each marker opens its own Find, not the first one with that name.
        Marker other = map.ops.get(titles(map.ops).lastIndexOf("Boat hire"));
        assertTrue(map.onMarkerClick(other));
        assertEquals(other.getPosition().latitude, ((Find) shadowOf(map).getNextStartedActivity().getSerializableExtra("find")).lat, 0);
    }

    @Test
    public void appDropsJumpsAndTheMapReloadsOnlyBeyond8000Metres() throws Exception {
        spot("Near river", "1", LAT + 0.01, LON);
        // 0.77 degrees of latitude is about 85.6 km, so the first load around the start leaves it
        // out.
        spot("Far lake", "2", LAT + 0.77, LON); // 86 km north: out of the 80 km the server answers
        final GMapActivity map = openGMap();
        // Waits for both the single nearby spot and the end of the loading dialog, so the camera
        // moves below start from a finished load.
        idleUntil(() -> map.ops.size() == 1 && map.mAsyncDialog == null);

        // 0.001 degrees past the kept fix, about 111 m, sent with no pause, so App is expected to
        // drop it and keep the earlier latitude.
        fix(LAT + 0.0011, LON); // 110 m at once: a jump, dropped
        assertEquals(LAT + 0.0001, App.self.location.lat, 0);
        Thread.sleep(2000);
        // Measured from the last kept fix at LAT + 0.0001, not the dropped one: 0.0011 degrees,
        // about 122 m, in 2 s is 61 m/s, under 70.
        fix(LAT + 0.0012, LON); // 122 m after 2 s: 70 m per second allows it
        assertEquals(LAT + 0.0012, App.self.location.lat, 0);

        GoogleMap gm = get(map, "mMap");
        // 0.06 degrees from the start is about 6.7 km, under 8000 m, so no load starts and no
        // dialog appears.
        gm.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(LAT + 0.06, LON))); // 6.7 km
        idle();
        assertNull(map.mAsyncDialog);
        // 0.08 degrees is about 8.9 km, so a load starts; from there the far lake is 0.69 degrees,
        // about 77 km, inside the 80 km the server answers.
        gm.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(LAT + 0.08, LON))); // 8.9 km
        idle();
        assertNotNull(map.mAsyncDialog);
        idleUntil(() -> titles(map.ops).contains("Far lake"));
        // Gives the map time to move its camera after the load, so the final assert shows that
        // move does not start another load.
        Thread.sleep(300);
        idle();
        assertNull(map.mAsyncDialog); // the load's own zoom does not load the place again
    }

    @Test
    public void recordedTripIsListedWithItsDistanceAndDrawnBack() throws Exception {
        final GMapActivity map = openGMap();
        // The first click starts recording, which is expected to start WhiteService.
        map.findViewById(R.id.action_begain).performClick();
        assertEquals(WhiteService.class.getName(), shadowOf(App.self).getNextStartedService().getComponent().getClassName());
        // Fixes two to four, 0.0001 degrees apart; the first recorded point is the one openGMap
        // left, so after fix n the track holds n points.
        for (int i = 2; i <= 4; i++) {
            // Each 11.1 m step over 0.4 s is about 28 m/s, inside App's limit.
            Thread.sleep(400); // App drops a fix farther from the last one than 70 m per second
            final int n = i;
            fix(LAT + 0.0001 * n, LON);
            idleUntil(() -> map.points.size() == n);
        }
        // Read before stopping, while the label still shows the running distance.
        String label = text(map, R.id.map_begain_loc);
        map.findViewById(R.id.action_begain).performClick();
        // Waits for the button to read begain again, which marks the trip as saved.
        idleUntil(() -> text(map, R.id.action_begain).equals(map.getString(R.string.begain)));

        map.findViewById(R.id.map_his).performClick();
        UserHistoryActivity list = next(map, UserHistoryActivity.class);
        final RecyclerView rv = list(list);
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        String dis = ((TextView) row(rv, 0).findViewById(R.id.his_distance)).getText().toString();
        // Fixes from LAT + 0.0001 to LAT + 0.0004 make three steps of 11.1 m, 33.3 m in all, shown
        // as whole metres.
        assertEquals("33m", dis); // three steps of 0.0001 degree of latitude, 11.1 m each
        assertTrue(label, label.endsWith("（33m)"));

        row(rv, 0).performClick();
        final HistoryInfoActivity info = next(list, HistoryInfoActivity.class);
        // Waits until the shadow map of the detail screen has at least one polyline, after the
        // track has been fetched and drawn.
        idleUntil(() -> ((List<?>) get(get(info, "mMap"), "polylines")).size() > 0);
        boolean drawn = false;
        // Looks for the third recorded fix among the drawn points with exact equality, so it
        // passes only if the track comes back with the coordinates it was saved with.
        for (LatLng p : ((List<Polyline>) get(get(info, "mMap"), "polylines")).get(0).getPoints())
            drawn |= p.latitude == LAT + 0.0003 && p.longitude == LON;
        assertTrue(drawn);
    }

    @Test
    public void recordingGoesOnWhenTheMapScreenIsRecreated() throws Exception {
        // App needs a fix before the map opens, and the second fix below gives the map its
        // position, as in openGMap.
        fix(LAT, LON);
        ActivityController<GMapActivity> gc = Robolectric.buildActivity(GMapActivity.class).setup();
        Thread.sleep(300);
        fix(LAT + 0.0001, LON);
        idleUntil(() -> text(gc.get(), R.id.map_begain_loc).equals((LAT + 0.0001) + "," + LON));
        gc.get().findViewById(R.id.action_begain).performClick();
        // recreate rebuilds the activity from its saved state, so the asserts show recording and
        // its start marker survive the rebuild.
        GMapActivity gmap = gc.recreate().get(); // as on rotation: the map arrives after the state
        idle();
        assertEquals(gmap.getString(R.string.end), text(gmap, R.id.action_begain));
        // mSMarker still sits on the fix where recording began, LAT + 0.0001.
        assertEquals(LAT + 0.0001, ((Marker) get(gmap, "mSMarker")).getPosition().latitude, 0);

        ActivityController<AMapActivity> ac = Robolectric.buildActivity(AMapActivity.class).setup();
        ac.get().findViewById(R.id.action_begain).performClick();
        // This screen reads App.phoenSpeed to judge each fix, so the test sets a value within
        // range before sending one.
        App.phoenSpeed = 5; // as the AMap listener sets it
        Thread.sleep(600);
        // 0.0002 degrees past the start, about 22 m, after 600 ms: about 37 m/s, so App keeps it.
        fix(LAT + 0.0003, LON); // 22 m on
        AMapActivity amap = ac.recreate().get();
        assertEquals(amap.getString(R.string.end), text(amap, R.id.action_begain));
        Thread.sleep(600);
        fix(LAT + 0.0005, LON);
        // Two steps of 0.0002 degrees, 22 m each, give 44 m, so the distance counted before the
        // rebuild carried over.
        assertTrue(text(amap, R.id.map_begain_loc).endsWith("（44m)"));
    }

    private static void online(boolean on) {
        // A null active network is how the shadow reports no connection; otherwise a connected
        // Wi-Fi network is reported.
        shadowOf((ConnectivityManager) App.self.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Clicks the view showing exactly this text. */
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // the loop below keeps only an exact match.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        // Reports the missing text when no view shows it exactly.
        throw new AssertionError(text);
    }

    @Test
    public void amapKeepsFixesWithinSpeedAndThreeMetresAndKeepsAnOfflineTripForLater() throws Exception {
        fix(LAT, LON);
        final AMapActivity map = Robolectric.buildActivity(AMapActivity.class).setup().get();
        map.findViewById(R.id.action_begain).performClick();
        // speed, latitude: too slow, 2 m on, too fast, and one kept 22 m on
        double[][] fixes = {{0.5, LAT + 0.0001}, {5, LAT + 0.00002}, {70, LAT + 0.0003}, {5, LAT + 0.0002}};
        for (double[] f : fixes) {
            // 600 ms between fixes keeps the App jump limit out of the way: the largest step,
            // about 31 m to LAT + 0.0003, is about 52 m/s.
            Thread.sleep(600);
            App.phoenSpeed = (float) f[0]; // as the AMap listener sets it
            fix(f[1], LON);
            // The screen's own location follows every fix App keeps, even those the trip leaves
            // out.
            assertEquals(f[1], map.loc.lat, 0);
        }
        idle();
        // The start point plus the single kept fix.
        assertEquals(2, map.points.size());
        assertTrue(text(map, R.id.map_begain_loc).endsWith("（22m)"));

        online(false);
        // Ending the trip offline keeps it on the phone; the "path" preference then holds it as
        // fields split by "!".
        map.findViewById(R.id.action_begain).performClick();
        idleUntil(() -> text(map, R.id.action_begain).equals(map.getString(R.string.begain)));
        String[] path = SharePreferenceUtil.getString(map, "path").split("!");
        assertEquals(7, path.length);
        // The seventh field is the trip's distance in metres, here 22.
        assertEquals("22", path[6]);
        // A second trip with no fixes, started and ended offline, so two trips are waiting.
        map.findViewById(R.id.action_begain).performClick(); // a second trip, ended offline too
        map.findViewById(R.id.action_begain).performClick();
        idleUntil(() -> text(map, R.id.action_begain).equals(map.getString(R.string.begain)));

        online(true);
        final AMapActivity back = Robolectric.buildActivity(AMapActivity.class).setup().get();
        // Lets the delayed offer of the stored trip appear before its save button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(back.mAlertDialog.getContentView(), back.getString(R.string.save));
        idleUntil(() -> !back.mAlertDialog.isShowing());
        List<History> mine = HistoryData.getMyHistory(App.self.user.id, App.self.user.accessToken, 1).data;
        assertEquals(1, mine.size());
        // The first offer is the 22 m trip, the first one ended.
        assertEquals(22, mine.get(0).clientDistance);
        // Each opening offers one stored trip, so a new screen is needed for the second.
        final AMapActivity again = Robolectric.buildActivity(AMapActivity.class).setup().get(); // offers the other
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(again.mAlertDialog.getContentView(), again.getString(R.string.save));
        // An empty "path" shows both stored trips have been sent.
        idleUntil(() -> SharePreferenceUtil.getString(again, "path").isEmpty());
        assertEquals(2, HistoryData.getMyHistory(App.self.user.id, App.self.user.accessToken, 1).data.size());
    }

    /** Picks row i of the map-type screen the activity opened and hands the choice back to it. */
    private static void chooseMapType(Activity from, int i) {
        MapSettingActivity setting = next(from, MapSettingActivity.class);
        tap((RecyclerView) setting.findViewById(R.id.recycler_view), i);
        returnTo(from, setting);
    }

    @Test
    public void mapTypeIsSwitchedAndKeptByTheMapScreens() throws Exception {
        GMapActivity gmap = Robolectric.buildActivity(GMapActivity.class).setup().get();
        idle();
        gmap.findViewById(R.id.map_setting).performClick();
        chooseMapType(gmap, 2); // satellite with traffic
        // Row 2 is expected to set the Google map to hybrid.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, (int) get(get(gmap, "mMap"), "mapType"));
        // The choice is kept for the other screens, so an AMap screen built afterwards starts with
        // m_type 3.
        assertEquals(3, Robolectric.buildActivity(AMapActivity.class).setup().get().m_type);

        History h = new History();
        h.memberId = App.self.user.id;
        // A track file the server serves, so the detail screen has something to load.
        h.pathUrl = server.getBaseUrl() + "/files/0.zip";
        HistoryInfoActivity info = Robolectric.buildActivity(HistoryInfoActivity.class,
                new Intent().putExtra(HistoryInfoActivity.DATA_TAG, h)).setup().get();
        idle();
        // The detail screen opens with the type chosen on the map screen.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, (int) get(get(info, "mMap"), "mapType"));
        info.findViewById(R.id.map_setting).performClick();
        chooseMapType(info, 0);
        // Row 0 is expected to give the satellite type.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, (int) get(get(info, "mMap"), "mapType"));
    }

    private static UserHistoryActivity history(String mid) {
        // The list shows the tracks of member mid, asked for with the current user's token; tests
        // pass another member's id to see what others see.
        return Robolectric.buildActivity(UserHistoryActivity.class, new Intent().putExtra("mid", mid)
                .putExtra("token", App.self.user.accessToken)).setup().get();
    }

    private static String distance(RecyclerView rv, int i) {
        // Reads the distance text of row i, laying the list out first through row().
        return ((TextView) row(rv, i).findViewById(R.id.his_distance)).getText().toString();
    }

    @Test
    public void myTracksAreListedMadePrivateSharedAndDeleted() throws Exception {
        User me = App.self.user;
        // Two tracks of 850 m and 1500 m; the list shows the second one first.
        for (int dis : new int[]{850, 1500}) {
            assertTrue(HistoryData.saveOrUpdateHistory("", "2026-05-01 07:00:00", LAT, LON, LAT, LON + 0.01, "1",
                    server.getBaseUrl() + "/files/0.zip", dis).isOk());
        }
        UserHistoryActivity list = history(me.id);
        final RecyclerView rv = list(list);
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        // 1500 m is shown in kilometres with two decimals, 850 m in whole metres.
        assertEquals("1.50km", distance(rv, 0));
        assertEquals("850m", distance(rv, 1));

        // Row 1 is the 850 m track, made private below.
        row(rv, 1).performClick();
        final HistoryInfoActivity info = next(list, HistoryInfoActivity.class);
        info.findViewById(R.id.checkbox_private_his).performClick();
        info.findViewById(R.id.submit).performClick();
        idleUntil(info::isFinishing);

        // A second account, which sees only the track left public.
        App.self.user = newUser(); // another angler sees only the public track
        UserHistoryActivity others = history(me.id);
        final RecyclerView orv = list(others);
        idleUntil(() -> orv.getAdapter().getItemCount() == 1);
        assertEquals("1.50km", distance(orv, 0));
        // The title says the list belongs to another angler.
        assertEquals(others.getString(R.string.other_track), text(others, R.id.comm_txt_title));

        App.self.user = me;
        // Back as the owner, the original list still holds both tracks; row 0 is the public 1500 m
        // track.
        row(rv, 0).performClick();
        final HistoryInfoActivity mine = next(list, HistoryInfoActivity.class);
        // The map must be laid out to produce the picture shared with the note.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out, so the map has a picture
        mine.findViewById(R.id.comm_txt_btn_right).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // share to the fishing circle
        // The journal is queried with the current time in the pattern the data calls use.
        final String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        idleUntil(() -> NotesData.getMyJournal(me.id, 1, today).data.size() == 1);
        Note note = NotesData.getMyJournal(me.id, 1, today).data.get(0);
        assertEquals(mine.getString(R.string.history_record), note.myGain);
        // The shared note carries one picture.
        assertEquals(1, note.photos.length);

        mine.findViewById(R.id.his_del).performClick();
        idleUntil(mine::isFinishing);
        // Deleting finishes the detail screen and the list reloads, keeping the private 850 m
        // track.
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("850m", distance(rv, 0));
    }

    /**
     * Storage as on the phone, and the media store that lets an app targeting SDK 28 hand the
     * camera a file:// URI (the platform asks it to scan the file).
     */
    private static void phoneCamera() {
        // Mounted storage is needed so the screens can make files for the camera to write into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentProvider media = new ContentProvider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }

            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // attachInfo gives the provider its authority before it is registered.
        media.attachInfo(App.self, info);
        // Calls to the MediaStore authority through the content resolver now reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
    }

    /** Answers the camera the activity opened with a picture in the file it asked for. */
    private static void takePhoto(Activity a) throws Exception {
        // The activity must have started the camera last; this consumes that intent.
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 64 by 48 JPEG to the file given by EXTRA_OUTPUT, where a real camera would save
        // its picture; try-with-resources closes it before the result is delivered.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The picture is in the file, so the result carries RESULT_OK and no data.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void addedHotPointKeepsItsTypePositionPrivacyAndPhotoAndShowsOnTheMap() throws Exception {
        spot("Near river", "1", LAT + 0.01, LON);
        final GMapActivity map = openGMap();
        // Waits for mineHot to be set and the nearby spot to be shown before adding a new one.
        idleUntil(() -> GMapActivity.mineHot != null && map.ops.size() == 1);
        map.findViewById(R.id.map_add).performClick();
        final AddHotPointActivity add = next(map, AddHotPointActivity.class);
        // The new point starts at the map's current fix.
        assertEquals(LAT + 0.0001 + "," + LON, text(add, R.id.loc_text_view)); // the map's fix
        ((EditText) add.findViewById(R.id.title_edite_view)).setText("Boat rental");
        ((EditText) add.findViewById(R.id.tool_edite_view)).setText("rod");
        ((EditText) add.findViewById(R.id.fish_type_edite_view)).setText("bass");

        add.findViewById(R.id.hot_type_edite_view).performClick();
        HotTypeActivity none = next(add, HotTypeActivity.class);
        // Confirming with nothing picked; the submit below is expected to fail with the http_err
        // toast and leave the screen open.
        none.findViewById(R.id.comm_txt_btn_right).performClick(); // nothing picked
        returnTo(add, none);
        add.findViewById(R.id.comm_txt_btn_right).performClick();
        idleUntil(() -> add.getString(R.string.http_err).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        add.findViewById(R.id.hot_type_edite_view).performClick();
        HotTypeActivity types = next(add, HotTypeActivity.class);
        RecyclerView rv = (RecyclerView) types.findViewById(R.id.list);
        tap(rv, 0);
        // The type screen allows one choice for a new point, so tapping row 7 after row 0 clears
        // row 0.
        tap(rv, 7); // one type only for a hot point: the boat hire replaces the river
        assertFalse(row(rv, 0).findViewById(R.id.op_choose).isSelected());
        types.findViewById(R.id.comm_txt_btn_right).performClick();
        returnTo(add, types);
        assertEquals("Boat hire", text(add, R.id.hot_type_edite_view));

        add.findViewById(R.id.is_select_txt).performClick();
        ((PopupWindow) get(add, "mMenuPopPrivate")).getContentView().findViewById(R.id.cancel).performClick();
        // Storage and the MediaStore provider must be ready before the camera is opened.
        phoneCamera();
        ((View) get(add, "addPic")).performClick(); // a photo, after the privacy menu closed unchosen
        ((PopupWindow) get(add, "mMenuPop")).getContentView().findViewById(R.id.take_pic).performClick();
        takePhoto(add);
        add.findViewById(R.id.is_select_txt).performClick();
        ((PopupWindow) get(add, "mMenuPopPrivate")).getContentView().findViewById(R.id.take_pic).performClick();

        add.findViewById(R.id.comm_txt_btn_right).performClick();
        idleUntil(add::isFinishing);
        returnTo(map, add);
        // The map reloads after the result and shows both points; the type filter is unchanged.
        idleUntil(() -> map.ops.size() == 2); // the map's filter stays as it was
        assertTrue(titles(map.ops).contains("Boat rental"));
        Find mine = FindData.getMyHotspotList(1).data.get(0);
        // Row 7 is saved as type "8".
        assertEquals("8", mine.hotspotType);
        // The saved position is the map's fix, compared within 1e-9 degrees.
        assertEquals(LAT + 0.0001, mine.lat, 1e-9);
        assertFalse(mine.privilege);
        assertEquals(1, mine.photos.length);
    }

    @Test
    public void hotPointPositionComesFromTheAddressSearch() throws Exception {
        AddHotPointActivity add = Robolectric.buildActivity(AddHotPointActivity.class).setup().get();
        add.findViewById(R.id.loc_text_view).performClick();
        AdressSelectActivity search = next(add, AdressSelectActivity.class);
        search.findViewById(R.id.comm_txt_btn_right).performClick();
        // Confirming before choosing a place leaves the screen open.
        assertFalse(search.isFinishing()); // nothing chosen yet

        // A tip with no ID or position; the list is expected to leave it out.
        Tip noPoi = new Tip();
        Tip lake = new Tip();
        lake.setID("B0FFF");
        lake.setName("West Lake");
        lake.setPostion(new LatLonPoint(30.25, 120.14));
        search.onGetInputtips(Arrays.asList(noPoi, lake), 1000); // the answer of AMap's input tips
        ListView tips = (ListView) search.findViewById(R.id.poi_adress);
        // Only the tip with a place is listed.
        assertEquals(1, tips.getAdapter().getCount());
        tips.getAdapter().getView(0, null, tips).performClick();
        assertEquals("West Lake", text(search, R.id.adress_select));
        search.findViewById(R.id.comm_txt_btn_right).performClick();
        returnTo(add, search);
        // The chosen place comes back as "lat,lon" on the add screen.
        assertEquals("30.25,120.14", text(add, R.id.loc_text_view));
    }

    @Test
    public void typeFilterReloadsTheHotPoints() throws Exception {
        spot("Near river", "1", LAT + 0.01, LON);
        spot("Boat hire", "8", LAT, LON + 0.01);
        spot("Lake", "2", LAT - 0.01, LON);
        final GMapActivity map = openGMap();
        // Waits for all three spots, so the later drop to two comes from the filter.
        idleUntil(() -> GMapActivity.mineHot != null && map.ops.size() == 3);
        // a type picked for a new hot point first, as AddHotPointActivity asks for it
        HotTypeActivity forNew = Robolectric.buildActivity(HotTypeActivity.class,
                new Intent().putExtra("addHot", "addHot")).setup().get();
        // Row 7 picked for a new point, as in the add flow.
        tap((RecyclerView) forNew.findViewById(R.id.list), 7);
        forNew.findViewById(R.id.comm_txt_btn_right).performClick();
        // Lets any load started by that pick finish before the filter is opened.
        idleUntil(() -> map.mAsyncDialog == null);

        map.findViewById(R.id.comm_txt_btn_right).performClick();
        HotTypeActivity types = next(map, HotTypeActivity.class);
        RecyclerView rv = (RecyclerView) types.findViewById(R.id.list);
        tap(rv, 0);
        // The filter screen keeps several choices: rows 0 and 7 stay selected.
        tap(rv, 7); // several types for a filter
        types.findViewById(R.id.comm_txt_btn_right).performClick();
        // The filter is saved as type codes joined by ";", with only the two rows tapped here.
        assertEquals("1;8", SharePreferenceUtil.getString(map, HotTypeActivity.HOT_TYPE));
        // The map reloads with types 1 and 8 only, dropping the type 2 lake.
        idleUntil(() -> map.ops.size() == 2);
        assertFalse(titles(map.ops).contains("Lake"));
    }

    private static <T> List<T> received(String action, final String extra) {
        // Filled from the receiver, so it stays empty until the main looper runs the delivery.
        final List<T> got = new ArrayList<>();
        // The receiver stays registered for the rest of the run and keeps adding to this list.
        LocalBroadcastManager.getInstance(App.self).registerReceiver(new BroadcastReceiver() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReceive(Context c, Intent i) {
                // Only the named extra of each broadcast is kept, cast to the caller's T.
                got.add((T) i.getExtras().get(extra));
            }
        }, new IntentFilter(action));
        return got;
    }

    @Test
    public void cityIsPickedFromTheProvinceList() throws Exception {
        List<City> picked = received(CityListActivity.ACTION_CITY_CHANGE, "data");
        final CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
        final RecyclerView rv = list(cities);
        // The province list loads in the background and is expected to hold 5 rows.
        idleUntil(() -> rv.getAdapter().getItemCount() == 5);
        TextView hubei = (TextView) row(rv, 2).findViewById(R.id.choose_name);
        assertEquals("湖北省", hubei.getText().toString());
        hubei.performClick();
        // The city pop-up is a private field of the adapter.
        PopupWindow pop = get(cities.mAdapter, "pop");
        tap((RecyclerView) pop.getContentView().findViewById(R.id.recycler_view), 0);
        // Picking a city finishes the screen and broadcasts the City under "data".
        assertTrue(cities.isFinishing());
        idle();
        assertEquals("武汉市", picked.get(0).n);
        // g holds the city's coordinates and a trailing value after "|", as the server sends it.
        assertEquals("114.3162,30.581084|12", picked.get(0).g);

        // a province without cities is the city itself
        final CityListActivity again = Robolectric.buildActivity(CityListActivity.class).setup().get();
        final RecyclerView rv2 = list(again);
        idleUntil(() -> rv2.getAdapter().getItemCount() == 5);
        // Row 0 has no cities, so clicking it picks that province at once.
        row(rv2, 0).findViewById(R.id.choose_name).performClick();
        idle();
        assertEquals("北京市", picked.get(1).n);
    }

    /** The forecast the stand-in serves for the city. */
    private JSONObject forecast(String city) throws Exception {
        // The city name is URL-encoded as UTF-8 for the query.
        URL url = new URL(server.getBaseUrl() + "/x3/weather?city=" + URLEncoder.encode(city, "UTF-8"));
        // The \A delimiter makes the whole response a single token, so next() returns the full
        // body.
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // The forecast is the first element of the array under that key.
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("HeWeather data service 3.0").getJSONObject(0);
        }
    }

    @Test
    public void weatherScreenShowsTheForecastForMyCity() throws Exception {
        // App.self.city keeps the trailing character; the screen is expected to show and look up
        // the name without it.
        App.self.city = "武汉市"; // as the AMap fix names it
        final WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        idleUntil(() -> text(weather, R.id.city).equals("武汉"));
        JSONObject w = forecast("武汉");
        JSONArray days = w.getJSONArray("daily_forecast");
        // The current temperature with the degree sign.
        assertEquals(w.getJSONObject("now").getString("tmp") + "℃", text(weather, R.id.degree));
        assertEquals(days.getJSONObject(0).getJSONObject("cond").getString("txt_d"), text(weather, R.id.weather_tv));
        // Index 6 is the seventh day; the screen shows its high and low as max/min.
        JSONObject sixth = days.getJSONObject(6).getJSONObject("tmp");
        assertEquals(sixth.getString("max") + "/" + sixth.getString("min") + "℃", text(weather, R.id.six_day_tempereture));
    }

    @Test
    public void photoJournalIsCreatedWithTheWeatherOfMyCity() throws Exception {
        App.self.city = "武汉市";
        phoneCamera();
        final TakePhotoActivity journal = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        // Sent after the screen exists, so its own location handling picks the fix up.
        fix(30.58, 114.31);
        final String tmp = forecast("武汉").getJSONObject("now").getString("tmp") + "℃";
        // Waits until the weather for the city has been fetched and shown.
        idleUntil(() -> text(journal, R.id.weather_degree).equals(tmp));

        ((GridView) journal.findViewById(R.id.gridView)).performItemClick(null, 0, 0); // the add tile
        takePhoto(journal);
        ((EditText) journal.findViewById(R.id.desc_edite_view)).setText("Two perch");
        journal.findViewById(R.id.submit).performClick();
        idleUntil(journal::isFinishing);
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Note note = NotesData.getMyJournal(App.self.user.id, 1, today).data.get(0);
        assertEquals("Two perch", note.myGain);
        assertEquals(1, note.photos.length);
    }

    /** Waits, without running it, until a background task has handed its answer to the main looper. */
    private static void answered() throws Exception {
        idle();
        // Waits while the main looper has nothing queued; it returns once a background task posts
        // its answer, without running it, so the next step decides when the answer is handled.
        for (long end = System.currentTimeMillis() + 15000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(20))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures as the phone does
    public void photoJournalSendsThisVisitsPhotosOnceAndCanBeSentAgain() throws Exception {
        // Set so the city lookup of the journal screen has a name.
        App.self.city = "Lisboa"; // as the fix names it
        phoneCamera();
        ActivityController<TakePhotoActivity> left = Robolectric.buildActivity(TakePhotoActivity.class).setup();
        ((GridView) left.get().findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        takePhoto(left.get());
        // That photo belongs to a visit left without sending; the final assert of two photos shows
        // it is not sent with this one.
        left.pause().stop().destroy(); // left without sending

        final TakePhotoActivity journal = Robolectric.buildActivity(TakePhotoActivity.class).setup().get();
        GridView grid = (GridView) journal.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        // The camera returns OK but nothing was written to the file, so no picture is added.
        shadowOf(journal).receiveResult(shadowOf(journal).getNextStartedActivity(), Activity.RESULT_OK, null); // no picture
        assertEquals(0, journal.bmp.size());
        for (int i = 0; i < 2; i++) {
            // The add tile moves one place right after each photo: position 0, then 1.
            grid.performItemClick(null, i, 0);
            takePhoto(journal);
        }
        ((EditText) journal.findViewById(R.id.desc_edite_view)).setText("Three perch");
        String url = server.getBaseUrl();
        // First pass: the first photo's answer is run and the second is answered; with the URL
        // switched, the next request fails and shows a toast. Second pass: the first answer is
        // left pending and the failure follows it.
        for (int uploads : new int[]{2, 1}) { // the network drops after both photos, then after the first
            journal.findViewById(R.id.submit).performClick();
            // Runs uploads - 1 answers: one in the first pass, none in the second.
            for (int i = 1; i < uploads; i++) {
                answered();
                idle();
            }
            answered();
            // The answer posted by answered() runs only after this switch, so whatever it sends
            // next goes to a URL other than the server and fails.
            SharePreferenceUtil.setValue(App.self, "server_url", "http://127.0.0.1:1");
            final int toasts = ShadowToast.shownToastCount() + 1;
            idleUntil(() -> ShadowToast.shownToastCount() == toasts);
            // Restored so the next submit can reach the server.
            SharePreferenceUtil.setValue(App.self, "server_url", url);
        }
        journal.findViewById(R.id.submit).performClick();
        idleUntil(journal::isFinishing);
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Note note = NotesData.getMyJournal(App.self.user.id, 1, today).data.get(0);
        assertEquals("Three perch", note.myGain);
        // Two photos despite three submits, so photos already sent are not sent again.
        assertEquals(2, note.photos.length);
    }

    private static String started(Activity a) {
        // Consumes the next started intent, like next(), but only reads its class name.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void toolbarAndTabsOpenTheirScreensAndTheSonarWifiWarningShows() throws Exception {
        // With this preference set, the map screen shows the Wi-Fi warning about a second after it
        // opens.
        SharePreferenceUtil.setValue(App.self, "wifiIsConnect", true);
        AMapActivity map = Robolectric.buildActivity(AMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(map.mAlertDialog.isShowing());
        map.mAlertDialog.dismiss();

        map.findViewById(R.id.slid_rl).performClick();
        assertTrue(map.findViewById(R.id.toos_rl).isShown());
        map.findViewById(R.id.camera_rl).performClick();
        assertEquals(TakePhotoActivity.class.getName(), started(map));
        map.findViewById(R.id.weather_rl).performClick();
        assertEquals(WeatherActivity.class.getName(), started(map));
        map.findViewById(R.id.note_rl).performClick();
        assertEquals(NoteCalenderActivity.class.getName(), started(map));

        // Registered before the click, so the broadcast sent for the tab is caught.
        List<Integer> tabs = received("com.fish.client.scroll2", "s_index");
        map.findViewById(R.id.tab_notice).performClick();
        assertEquals(UserMainActivity.class.getName(), started(map));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The tab sends exactly one broadcast, with s_index 2, within 500 ms.
        assertEquals(Collections.singletonList(2), tabs);
    }

    @Test
    public void homeOpensTheMapAndBackKeepsItAliveBelowHome() throws Exception {
        // With this flag cleared, the home screen's button opens the map.
        App.isFistToGMap = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.show_mode).performClick();
        GMapActivity map = next(main, GMapActivity.class);
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back does not finish the map; it opens the home screen above it.
        assertFalse(map.isFinishing());
        MainActivity home = next(map, MainActivity.class);
        home.findViewById(R.id.show_mode).performClick();
        // The second click finishes home instead of starting another map.
        assertTrue(home.isFinishing()); // back to the map below
    }

    private static List<String> services(boolean started) {
        List<String> names = new ArrayList<>();
        // Each call removes one intent from the shadow's queue, so the loop drains all starts or
        // stops so far and ends at null.
        for (Intent i; (i = started ? shadowOf(App.self).getNextStartedService() : shadowOf(App.self).getNextStoppedService()) != null; )
            names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void mapActivityKeepsEveryOfflineTripAndStopsTheServiceItStarted() throws Exception {
        // MapActivity checks for the fine location permission before it locates.
        shadowOf(App.self).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        AMapLocation at = new AMapLocation("gps");
        at.setLatitude(LAT);
        at.setLongitude(LON);
        at.setCountry("Portugal");
        // A fix with a country other than China is expected to show the Google map.
        map.getLocationSuccess(at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        online(false);
        // Starting on the Google map is expected to start GoogleLocationService.
        map.findViewById(R.id.action_begain).performClick(); // on the Google map
        assertTrue(services(true).contains(GoogleLocationService.class.getName()));
        at.setCountry("中国");
        // A fix in China turns the screen to AMap while the trip is still running.
        map.getLocationSuccess(at); // the map turns to AMap while recording
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Ending the trip stops the service started on the Google map, even after the switch.
        map.findViewById(R.id.action_begain).performClick();
        assertTrue(services(false).contains(GoogleLocationService.class.getName()));
        idleUntil(() -> text(map, R.id.action_begain).equals(map.getString(R.string.begain)));
        map.findViewById(R.id.action_begain).performClick(); // a second trip, ended offline too
        map.findViewById(R.id.action_begain).performClick();
        idleUntil(() -> text(map, R.id.action_begain).equals(map.getString(R.string.begain)));

        online(true);
        // Each opening offers one stored trip; saving it raises the server's count to n.
        for (int n = 1; n <= 2; n++) { // one trip offered a visit
            MapActivity back = Robolectric.buildActivity(MapActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            click(((PopupWindow) get(back, "mAlertDialog")).getContentView(), back.getString(R.string.save));
            final int saved = n;
            idleUntil(() -> HistoryData.getMyHistory(App.self.user.id, App.self.user.accessToken, 1).data.size() == saved);
        }
    }

    @Test
    public void mapActivityAndCityList2WorkWhenOpened() throws Exception {
        spot("Near river", "1", LAT + 0.01, LON);
        final MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        AMapLocation at = new AMapLocation("gps");
        at.setLatitude(LAT);
        at.setLongitude(LON);
        at.setCountry("Portugal");
        map.getLocationSuccess(at); // as the AMap client reports it
        // The label shows the fix as it was given, so no coordinate change applies here.
        assertEquals(LAT + "," + LON, text(map, R.id.map_begain_loc));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Waits for the hot points loaded around that fix.
        idleUntil(() -> map.resultData != null);
        // The shadow Google map keeps its markers in a private field.
        assertTrue(titles(get(get(map, "gMap"), "markers")).contains("Near river"));
        final Object first = map.resultData;
        map.getLocationSuccess(at); // a later fix loads the hot points again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Compared by reference: a new answer object means the second load has finished.
        idleUntil(() -> map.resultData != first);
        // The old markers are cleared before new ones are drawn, so the spot appears once.
        assertEquals(1, Collections.frequency(titles(get(get(map, "gMap"), "markers")), "Near river"));

        assertFalse(Robolectric.buildActivity(CityListActivity2.class).setup().get().isFinishing());
    }
}
