/*
 * Runs the sonar screens in Robolectric against a local sonar on a loopback socket: either the
 * SonarDevice program or the scripted Sonar below, whose address goes into the SimUtils.ADDRESS
 * preference before a screen opens. A Screen replaces the surface holder, so every frame the
 * render thread posts is counted, and its texts, picture and fish icons are recorded. Tests wait
 * on these records from the test thread. Settings pages, popups and started intents are driven
 * through Robolectric shadows, and the activities and surfaces opened through the helpers are shut
 * down after each test.
 */
package com.elriren.client.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.SimUtils;
import com.elriren.client.WebActivity;
import com.elriren.client.ui.newActivity.ExplainActivity;
import com.elriren.client.ui.newActivity.FoundActivity;
import com.elriren.client.ui.newActivity.PhotoShareActivity;
import com.elriren.client.ui.newActivity.QuickTourActivity;
import com.elriren.client.ui.newActivity.SonarSettingActivity;
import com.elriren.client.ui.newActivity.SonarVideoActivity;
import com.elriren.client.ui.newActivity.SonarVideoListActivity;
import com.elriren.client.ui.screenrecord.ScreenRecordService;
import com.elriren.client.ui.setting.LanguageSettingActivity;
import com.elriren.client.ui.setting.ParameterSettingActivity;
import com.elriren.client.ui.setting.SettingsItemActivity;
import com.elriren.client.ui.workmodle.PlaySonaActivity;
import com.elriren.client.ui.workmodle.WorkModleActivity;
import com.elriren.client.utils.SharePreferenceUtil;
import com.elriren.client.utils.SimParamUtils;
import com.elriren.client.utils.TimeRender;
import com.elriren.client.widget.SonarSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import sonar.SonarDevice;

/** The sonar screens as the app joins them, on the device stand-in or a sonar the test drives. */
@RunWith(RobolectricTestRunner.class)
public class SonarTest {

    /** The surface: its canvas keeps what the render thread draws (texts, picture, fish icons). */
    static class Screen extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Written by the render thread and read by the test thread, hence the copy-on-write lists.
         */
        final List<String> texts = new CopyOnWriteArrayList<>();
        /**
         * For example "2:24@1076" is an icon 24 pixels wide drawn at x 1076 in the third posted
         * frame, since frame numbers start at 0.
         */
        final List<String> fish = new CopyOnWriteArrayList<>(); // frame:icon width@x
        /**
         * The last bitmap drawn with a matrix; the colour test reads its pixels.
         */
        volatile Bitmap picture;
        /**
         * Only the render thread increments it; volatile lets the polling test thread see each new
         * value.
         */
        volatile int frames;

        /**
         * Every lock hands out a fresh canvas with no bitmap behind it; only the three overridden
         * calls are recorded.
         */
        @Override
        public Canvas lockCanvas(Rect dirty) {
            return new Canvas() {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    texts.add(text);
                }

                @Override
                public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                    picture = bitmap;
                }

                @Override
                public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                    // The prefix is the number of frames posted before this one, so all icons of
                    // one frame share it.
                    fish.add(frames + ":" + bitmap.getWidth() + "@" + (int) left);
                }
            };
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Called once per finished frame, after its drawing.
            frames++;
        }
    }

    /** A sonar that sends the pings the test gives it and reads the settings the app sends. */
    static class Sonar extends Thread {
        /**
         * Port 0 picks a free port; the backlog of 1 and the loopback address limit it to one
         * local client.
         */
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        /**
         * Filled by send and written to the app in order by the server thread once the app
         * connects.
         */
        final LinkedBlockingQueue<SimUtils.Ping> pings = new LinkedBlockingQueue<>();
        /**
         * Set by the server thread after accept and read by settingChanging on the test thread.
         */
        volatile DataInputStream in;
        /**
         * Copied into each ping when send builds it, so a change affects only later pings.
         */
        volatile int battery = 10;

        Sonar() throws IOException {
            // As a daemon, the thread does not keep the JVM alive when a test ends while run is
            // still blocked.
            setDaemon(true);
            start();
            // The socket is already bound when the field is set, so it accepts as soon as the app
            // reads this address and connects.
            SharePreferenceUtil.setValue(App.self, SimUtils.ADDRESS, "127.0.0.1:" + server.getLocalPort());
        }

        @Override
        public void run() {
            // Serves exactly one connection; when the link closes from either side, the thread
            // ends through the catch.
            try (Socket s = server.accept()) {
                // Reads on this socket, including those in settingChanging, fail after 5 seconds
                // without data instead of blocking forever.
                s.setSoTimeout(5000);
                in = new DataInputStream(s.getInputStream());
                // From here run writes queued pings for as long as the link lasts, blocking on
                // take while the queue is empty.
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                while (true) pings.take().write(out);
            } catch (Exception e) {
                // link closed
            }
        }

        /** A ping at deep tenths of a metre, with fish as type, sc pairs. */
        void send(int deep, int... fish) {
            // For example, send(100, 1, 102, 2, 102) builds a ping at 10.0 m with two fish, of
            // type 1 and type 2, both at sc 102.
            SimUtils.Ping p = new SimUtils.Ping();
            p.deep = deep;
            p.temperature = 200;
            p.battery = battery;
            // The varargs are read in (type, sc) pairs; an odd count throws
            // ArrayIndexOutOfBoundsException on the last type.
            for (int k = 0; k < fish.length; k += 2) {
                p.fishType[p.fishCount] = fish[k];
                p.fishSc[p.fishCount++] = fish[k + 1];
            }
            pings.add(p);
        }

        /** The next settings the app sent whose value at index differs from the one sent at start. */
        byte[] settingChanging(int index) throws IOException {
            // Each settings message the app sends is read as 9 bytes; the first byte is skipped,
            // and bytes 1 to 8 are compared and returned.
            byte[] frame = new byte[9];
            // The inline array holds the eight values sent at start, so messages that still carry
            // the start value at index are skipped. For example, settingChanging(2) passes over
            // every message whose third value is 20 and returns the first with another value, such
            // as 15.
            do in.readFully(frame); while (frame[1 + index] == new byte[]{5, 0, 20, 3, 0, 1, 0, 1}[index]);
            return Arrays.copyOfRange(frame, 1, 9);
        }
    }

    /**
     * Controllers built through open, torn down after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Surfaces started through show, stopped first in tearDown.
     */
    private final List<SonarSurfaceView> running = new ArrayList<>();
    /**
     * Set only by startDevice; tests that use Sonar leave it null.
     */
    private SonarDevice device;

    @After
    public void tearDown() throws Exception {
        // Render threads are stopped before the activities they draw for are destroyed.
        for (SonarSurfaceView view : running) view.surfaceDestroyed(view.getHolder());
        // Activities built directly with Robolectric.buildActivity, as in the rebuilt-screen photo
        // test, are not in this list.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        if (device != null) device.stop();
        // SimUtils is used through static calls, so it is closed after every test.
        SimUtils.close();
    }

    /**
     * With a null intent, Robolectric builds a default intent for the class.
     */
    private <T extends Activity> T open(Class<T> cls) {
        return open(cls, null).get();
    }

    private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup moves the activity through create, start, postCreate, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c;
    }

    /** Starts the screen's render thread on a 1080 x 1600 surface, as the system does. */
    private Screen show(Activity act) {
        // The activity's surfaceview must be a SonarSurfaceView, or the cast throws
        // ClassCastException.
        SonarSurfaceView view = (SonarSurfaceView) act.findViewById(R.id.surfaceview);
        Screen screen = new Screen();
        view.surfaceChanged(screen, 0, 1080, 1600);
        // Registered so tearDown calls surfaceDestroyed on it.
        running.add(view);
        return screen;
    }

    private static void waitFor(String what, BooleanSupplier met) throws InterruptedException {
        // Polls every 10 ms, at most 500 times, about 5 seconds; the final assert checks once more
        // and fails with what as its message.
        for (int i = 0; i < 500 && !met.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(what, met.getAsBoolean());
    }

    private static void frame(Screen screen, int n) throws InterruptedException {
        // Returns once at least n frames have been posted in total, not n more.
        waitFor("frame " + n, () -> screen.frames >= n);
    }

    private static String text(Object in, int id) {
        // Takes an activity or a view as the root to search from; the view found must be a
        // TextView.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static PopupWindow popup() {
        // The last popup shown anywhere in the app, or null when none has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The list inside a RecyclerViewLayout, once its rows are there. */
    private static RecyclerView rows(View layout) throws InterruptedException {
        ViewGroup g = (ViewGroup) layout;
        // The list is taken to be the layout's last child.
        RecyclerView list = (RecyclerView) g.getChildAt(g.getChildCount() - 1);
        waitFor("rows", () -> {
            // Idling the main looper on each poll lets posted adapter updates bind the rows.
            ShadowLooper.idleMainLooper();
            // More than one child means rows 0 and 1, which the tests read, are laid out.
            return list.getChildCount() > 1;
        });
        return list;
    }

    private static String started(Activity act) {
        // Each call consumes the next recorded start; when none is left the shadow returns null
        // and getComponent throws.
        return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
    }

    private void startDevice() throws IOException {
        // The device takes a free port; it is kept so tearDown can stop it.
        device = SonarDevice.start(0);
        SharePreferenceUtil.setValue(App.self, SimUtils.ADDRESS, "127.0.0.1:" + device.getPort());
    }

    /**
     * The SonarDevice program's readings are only checked to fall within ranges, and its battery
     * value to show as a percentage.
     */
    @Test
    public void liveScreenShowsTheDevicesDepthTemperatureAndBattery() throws Exception {
        startDevice();
        WorkModleActivity work = open(WorkModleActivity.class);
        Screen screen = show(work);
        frame(screen, 2);
        String depth = null, temperature = null;
        for (String t : screen.texts) {
            // Texts such as "12.3m" count as the depth and "21.5℃" as the temperature; when
            // several match, the last one drawn wins.
            if (t.matches("\\d+\\.\\dm")) depth = t;
            if (t.matches("\\d+\\.\\d℃")) temperature = t;
        }
        // If either text was never drawn, the variable is still null and this line throws
        // NullPointerException.
        double d = Double.parseDouble(depth.replace("m", "")), t = Double.parseDouble(temperature.replace("℃", ""));
        assertTrue(depth, d >= 3 && d <= 18); // the stand-in's bottom
        assertTrue(temperature, t >= 18 && t <= 26);
        // Advances the main looper's clock by 5 seconds, so the battery redraw scheduled on it
        // runs.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // A battery value of 10 shows as 100%, as 7 shows as 70% in the battery test.
        assertEquals(10, SimUtils.getBattery());
        assertEquals("100%", text(work, R.id.battery_value));
        // Turned: the loop of the old size stops, one loop draws.
        ((SonarSurfaceView) work.findViewById(R.id.surfaceview)).surfaceChanged(new Screen(), 0, 1600, 1080);
        // Counted right after surfaceChanged returns, so the old loop must already have ended by
        // then; loop threads are matched by class name.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream()
                .filter(th -> th.isAlive() && th.getClass().getName().endsWith("SonarSurfaceView$SonarThread")).count());
    }

    @Test
    public void wifiConnectMakesTheLiveScreenTryTheSonarAgain() throws Exception {
        WorkModleActivity work = open(WorkModleActivity.class); // no sonar yet
        Screen screen = show(work);
        // One second of main looper time lets the failed connection show the Wi-Fi tip popup.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shows(popup().getContentView(), work.getString(R.string.wifi_fish_tip)));
        startDevice();
        // Reports a connected Wi-Fi network, which the app can read when the broadcast below
        // arrives.
        shadowOf((ConnectivityManager) work.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // The connectivity broadcast is sent again on every poll, and the wait ends once any frame
        // has been posted.
        waitFor("sonar found on Wi-Fi", () -> {
            App.self.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            return screen.frames > 0;
        });
    }

    @Test
    public void demoDrawsItsPingsInTheSonarColourPickedInSettings() throws Exception {
        ParameterSettingActivity settings = open(ParameterSettingActivity.class);
        settings.findViewById(R.id.sonar_color_rl).performClick();
        // The option page is built from the intent the settings page recorded.
        SettingsItemActivity item = open(SettingsItemActivity.class, shadowOf(settings).getNextStartedActivity()).get();
        RecyclerView list = (RecyclerView) item.findViewById(R.id.recycler_view);
        // Tapping the tick of row 1 picks the colour and closes the page.
        list.getChildAt(1).findViewById(R.id.op_choose).performClick(); // blue
        assertTrue(item.isFinishing());
        assertEquals(1, SimParamUtils.load(item).sonarColor); // what a reopened app loads

        Screen screen = show(open(SimActivity.class));
        // Half a second of main looper time, then 20 posted frames, give the demo pings time to
        // reach the picture.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        frame(screen, 20);
        int blue = 0, red = 0;
        // Scans the top 320 rows of the rightmost pixel column of the last picture: at least one
        // pixel must have blue in it, and any pixel with red fails the test.
        for (int y = 0; y < 320; y++) {
            int pixel = screen.picture.getPixel(screen.picture.getWidth() - 1, y);
            if (Color.blue(pixel) > 0) blue++;
            if (Color.red(pixel) > 0) red++;
        }
        assertTrue(blue > 0);
        assertEquals(0, red);
    }

    @Test
    public void captureSavesTheNextFrameAsAPicture() throws Exception {
        SimActivity sim = open(SimActivity.class);
        show(sim);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The saved toast is awaited, with the main looper idled on each poll.
        sim.findViewById(R.id.work_modle_capture).performClick();
        waitFor("capture saved", () -> {
            ShadowLooper.idleMainLooper();
            return sim.getString(R.string.capture_save_succeed).equals(ShadowToast.getTextOfLatestToast());
        });
        // The album is the app-named folder in the public Pictures directory; exactly one
        // non-empty file means one capture wrote one picture.
        File[] pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                sim.getString(R.string.app_name)).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
    }

    @Test
    public void pauseStopsNewColumnsUntilResumed() throws Exception {
        startDevice();
        WorkModleActivity work = open(WorkModleActivity.class);
        Screen screen = show(work);
        frame(screen, 2);
        work.findViewById(R.id.work_modle_pause).performClick();
        // While paused, the label shows the begain string.
        assertEquals(work.getString(R.string.begain), text(work, R.id.work_modle_pause_tv));
        Thread.sleep(600); // a frame under way ends
        // The frame count taken after the grace period must not change during the next 600 ms.
        int paused = screen.frames;
        Thread.sleep(600);
        assertEquals(paused, screen.frames);
        // Resumed through the label, not the button.
        work.findViewById(R.id.work_modle_pause_tv).performClick();
        assertEquals(work.getString(R.string.pause), text(work, R.id.work_modle_pause_tv));
        // Three frames beyond the paused count show that drawing has gone on.
        frame(screen, paused + 3);
    }

    @Test
    public void sensitivityPickedInSettingsIsSavedAndReachesTheDevice() throws Exception {
        Sonar sonar = new Sonar();
        // One ping at 10.0 m, enough for the first frame.
        sonar.send(100);
        // Kept as a controller so the live screen can be paused and resumed later.
        ActivityController<WorkModleActivity> live = open(WorkModleActivity.class, null);
        frame(show(live.get()), 1);
        live.get().findViewById(R.id.work_modle_setting).performClick();
        // The settings page is built from the intent the live screen started.
        ParameterSettingActivity settings = open(ParameterSettingActivity.class, shadowOf(live.get()).getNextStartedActivity()).get();
        settings.findViewById(R.id.sensitivity_rl).performClick();
        ((SeekBar) popup().getContentView().findViewById(R.id.seekbar)).setProgress(80);
        popup().getContentView().findViewById(R.id.submit).performClick();
        assertEquals("80%", text(settings, R.id.sensitivity_tv));
        // Pausing and resuming the live screen, as leaving the settings page would, makes it show
        // the new value.
        live.pause().resume();
        assertEquals("80%", text(live.get(), R.id.sensitivity_value));
        // The first settings message whose first value left the start value 5 carries 8 for 80%.
        assertEquals(8, sonar.settingChanging(0)[0]);
        // The value is also kept in the saved parameters.
        assertEquals(80, SimParamUtils.load(settings).sensitivity);
    }

    @Test
    public void everyOptionPageIsTitledLikeItsRowAndTicksTheCurrentValue() {
        ParameterSettingActivity settings = open(ParameterSettingActivity.class);
        // Each row id is paired with the title string its option page must show.
        int[][] rows = {{R.id.work_frequency_rl, R.string.work_frequency}, {R.id.relayout_user_info_item_lebel, R.string.fish_icon_label},
                {R.id.fish_alarm_rl, R.string.fish_alarm}, {R.id.clutter_suppression_rl, R.string.clutter_suppression},
                {R.id.unit_rl, R.string.unit}, {R.id.background_color_rl, R.string.background_color},
                {R.id.sonar_color_rl, R.string.sonar_color}, {R.id.show_model_rl, R.string.show_model}};
        for (int[] row : rows) {
            settings.findViewById(row[0]).performClick();
            SettingsItemActivity item = open(SettingsItemActivity.class, shadowOf(settings).getNextStartedActivity()).get();
            assertEquals(settings.getString(row[1]), text(item, R.id.comm_txt_title));
            RecyclerView list = (RecyclerView) item.findViewById(R.id.recycler_view);
            int ticked = 0;
            // Counts ticked rows among those laid out; exactly one must be selected.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.op_choose).isSelected()) ticked++;
            }
            // On a wrong count, the message names the row's title.
            assertEquals(settings.getString(row[1]), 1, ticked);
        }
    }

    @Test
    public void shallowWaterAlarmShowsOnceTheBottomIsAboveTheWarningDepth() throws Exception {
        // Set on App.self's parameters in memory before the screen opens.
        App.self.mSimParam.warndeep = 10;
        Sonar sonar = new Sonar();
        // 12.3 m is deeper than the 10 m warning depth, so no popup is expected after the first
        // frame.
        sonar.send(123);
        WorkModleActivity work = open(WorkModleActivity.class);
        Screen screen = show(work);
        frame(screen, 1);
        // Runs the UI work posted by the render thread before the popup is checked.
        ShadowLooper.idleMainLooper();
        assertNull(popup());
        // 9.5 m is shallower than 10 m, so the next frame must raise the alarm popup.
        sonar.send(95);
        frame(screen, 2);
        ShadowLooper.idleMainLooper();
        assertTrue(popup().isShowing());
        assertTrue(shows(popup().getContentView(), work.getString(R.string.shallow_water_alarm)));
    }

    @Test
    public void fishAreDrawnUntilOneOverlapsAnEarlierOneAndSoundByTheAlarmSetting() throws Exception {
        // Auto range off and a fixed 10 m range, so the range stays 10 m while the four pings are
        // drawn.
        App.self.mSimParam.exploreauto = false;
        App.self.mSimParam.mdeep = 10;
        App.self.mSimParam.fishtype = 2; // big and mid fish sound
        Sonar sonar = new Sonar();
        sonar.send(100, 3, 51); // small fish at 2.0 m
        sonar.send(100, 1, 179); // big fish at 7.0 m
        sonar.send(100, 1, 102, 2, 102); // big and mid at 4.0 m: the mid one is drawn first, the big one overlaps it
        sonar.send(100); // all four are drawn, one column each
        WorkModleActivity work = open(WorkModleActivity.class);
        Screen screen = show(work);
        frame(screen, 4);
        // Each frame moves earlier icons 4 pixels left and puts the new column's icons at 1076;
        // small icons are 16 wide, big 32 and mid 24. Frame 2 adds only the mid fish of the third
        // ping, and frame 3 adds nothing, since the fourth ping has no fish.
        assertEquals(Arrays.asList("0:16@1076", "1:16@1072", "1:32@1076", "2:16@1068", "2:32@1072", "2:24@1076",
                "3:16@1064", "3:32@1068", "3:24@1072"), screen.fish);
        // In the order big, mid, small: with fishtype 2, big and mid sound and small does not.
        assertArrayEquals(new boolean[]{true, true, false}, ((SonarSurfaceView) work.findViewById(R.id.surfaceview)).fishSound);
    }

    @Test
    public void batteryIsRedrawnEveryFiveSeconds() throws Exception {
        Sonar sonar = new Sonar();
        // Level 7 must show as 70%.
        sonar.battery = 7;
        sonar.send(100);
        WorkModleActivity work = open(WorkModleActivity.class);
        frame(show(work), 1);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("70%", text(work, R.id.battery_value));
        sonar.battery = 3;
        sonar.send(100);
        // Waits until the app has read a ping with the new level before moving the clock on, so
        // the redraw sees 3.
        waitFor("battery reported", () -> SimUtils.getBattery() == 3);
        // Another 5 seconds of main looper time trigger the next redraw.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("30%", text(work, R.id.battery_value));
    }

    @Test
    public void autoRangePicksTheFirstStepAtOrBelowTheBottomAndSendsIt() throws Exception {
        Sonar sonar = new Sonar();
        // A bottom at 12.3 m.
        sonar.send(123);
        Screen screen = show(open(WorkModleActivity.class));
        frame(screen, 1);
        // The first message whose range value left the start value 20 carries 15, the first step
        // at or below 12.3 m; the other seven values equal their start values.
        assertArrayEquals(new byte[]{5, 0, 15, 3, 0, 1, 0, 1}, sonar.settingChanging(2));
        sonar.send(500); // deeper than the last step: the range stays
        frame(screen, 2);
        // After the 50.0 m ping the range is still 15.
        assertEquals(15, App.self.mSimParam.mdeep);
    }

    @Test
    public void recordingAsksForTheScreenThenRecordsForTheChosenTime() {
        // Storage is granted up front; the screen's permission request must still include
        // RECORD_AUDIO.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WorkModleActivity work = open(WorkModleActivity.class);
        assertTrue(Arrays.asList(shadowOf(work).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // A real service instance; binding to its component returns this instance's binder.
        ScreenRecordService service = Robolectric.setupService(ScreenRecordService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(work, ScreenRecordService.class), service.onBind(null));
        work.findViewById(R.id.img_video).performClick();
        ShadowLooper.idleMainLooper();
        IntentForResult capture = shadowOf(work).getNextStartedActivityForResult();
        // 101 is the request code the screen uses when asking to capture the screen.
        assertEquals(101, capture.requestCode);
        // The system's answer carries the projection; this one answers every call with a default.
        Binder token = new Binder();
        // Attached as the IMediaProjection interface, so asking the binder for that interface
        // locally returns the proxy itself.
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? true
                        : method.getReturnType() == int.class ? 0 : null), IMediaProjection.Stub.DESCRIPTOR);
        Bundle answer = new Bundle();
        // MediaProjectionManager.getMediaProjection reads the projection binder from this extra of
        // the result intent.
        answer.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        shadowOf(work).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtras(answer));
        // The five-second timer is picked in the popup that appears after the result.
        popup().getContentView().findViewById(R.id.five_second_timer).performClick();
        assertEquals(View.VISIBLE, work.findViewById(R.id.is_video).getVisibility());
        assertTrue(service.isRunning());
        // The recording folder, named after the app, must exist on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), work.getString(R.string.app_name)).isDirectory());
        // Six seconds of main looper time pass the five-second timer, so recording must have
        // stopped.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, work.findViewById(R.id.is_video).getVisibility());
        assertFalse(service.isRunning());
    }

    @Test
    public void videoListShowsPlaysAndDeletesRecordings() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = new File(Environment.getExternalStorageDirectory(), App.self.getString(R.string.app_name) + "/1700000000000.mp4");
        video.getParentFile().mkdirs();
        // An empty file whose name is a time in milliseconds.
        new FileOutputStream(video).close();
        // The media player shadow reports 12000 ms for this file, which the row shows as 12s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));
        LocalVideoListActivity videos = open(LocalVideoListActivity.class);
        ListView list = (ListView) videos.findViewById(R.id.forum_list_fragment_listView);
        waitFor("list loaded", () -> {
            ShadowLooper.idleMainLooper();
            return list.getCount() == 1;
        });
        // Lays out the list's rows so the first can be read and clicked.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        // The expected name is built with TimeRender as well, so the check holds in any time zone.
        assertEquals(TimeRender.getStrTime("1700000000000") + ".mp4", text(row, R.id.unit_manage_list_item_name));
        assertEquals("12s", text(row, R.id.unit_manage_list_item_content));
        row.findViewById(R.id.linear).performClick();
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        // The video opens through ACTION_VIEW with the file's path and video/mp4.
        assertEquals(video.getPath(), play.getData().getPath());
        row.findViewById(R.id.unit_manage_list_item_del).performClick();
        // Delete removes both the file and the row.
        assertFalse(video.exists());
        assertEquals(0, list.getCount());
    }

    @Test
    public void playerPlaysTheFileItIsGivenAndClosesAtTheEnd() {
        // The player takes the video from the "uri" extra.
        Intent intent = new Intent(App.self, PlaySonaActivity.class).putExtra("uri", "file:///sdcard/a.mp4");
        PlaySonaActivity player = open(PlaySonaActivity.class, intent).get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoplayer));
        assertEquals("file:///sdcard/a.mp4", video.getVideoURIString());
        // START means playback has been started.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The end of playback must finish the screen.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void languagePickedFromHomeShowsTheHomeScreenInThatLanguage() throws Exception {
        // Kept as a controller so the home screen can receive the language page's result.
        ActivityController<MainActivity> home = open(MainActivity.class, null);
        home.get().findViewById(R.id.lunguage_choose).performClick();
        IntentForResult request = shadowOf(home.get()).getNextStartedActivityForResult();
        LanguageSettingActivity languages = open(LanguageSettingActivity.class, request.intent).get();
        RecyclerView list = rows(languages.findViewById(R.id.listview));
        // English is the first row and is ticked before any choice is made.
        assertEquals("English", text(list.getChildAt(0), R.id.choose_name));
        assertTrue(list.getChildAt(0).findViewById(R.id.op_choose).isSelected());
        list.getChildAt(1).findViewById(R.id.op_choose).performClick(); // 中文
        assertTrue(languages.isFinishing());
        // Hands the language page's result code and intent back to home, as the system would.
        shadowOf(home.get()).receiveResult(request.intent, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The choice is saved as "zh" under language_set.
        assertEquals("zh", SharePreferenceUtil.getString(App.self, "language_set"));
        // Afterwards the home screen must show Chinese labels.
        assertTrue(shows(home.get().getWindow().getDecorView(), "声呐"));
        assertTrue(shows(home.get().getWindow().getDecorView(), "语言"));
    }

    @Test
    public void hubsOpenTheirScreensAndTheManualListOpensTheChineseManual() throws Exception {
        SonarSettingActivity hub = open(SonarSettingActivity.class);
        // Parallel arrays: tapping hubRows[i] must start screens[i].
        int[] hubRows = {R.id.rl_parameter_setting, R.id.rl_manual_action_tv, R.id.rl_show_modle};
        Class<?>[] screens = {ParameterSettingActivity.class, ExplainActivity.class, SimActivity.class};
        for (int i = 0; i < hubRows.length; i++) {
            hub.findViewById(hubRows[i]).performClick();
            assertEquals(screens[i].getName(), started(hub));
        }
        ExplainActivity explain = open(ExplainActivity.class);
        explain.findViewById(R.id.rl_quick_tour).performClick();
        assertEquals(SimActivity.class.getName(), started(explain));
        explain.findViewById(R.id.rl_explain_national_language).performClick();
        LanguageSettingActivity manuals = open(LanguageSettingActivity.class, shadowOf(explain).getNextStartedActivity()).get();
        // Tapping the name of the second row, not its tick, opens the manual.
        rows(manuals.findViewById(R.id.listview)).getChildAt(1).findViewById(R.id.choose_name).performClick(); // 中文
        WebActivity web = open(WebActivity.class, shadowOf(manuals).getNextStartedActivity()).get();
        // The WebView is taken to be the first child of the content frame.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The Chinese manual is loaded from the app's assets.
        assertEquals("file:///android_asset/manual_zh.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pagesNobodyOpensShowWhatTheirCodeSets() throws Exception {
        ManualActivity manual = open(ManualActivity.class);
        // The splash layout's background must come from the en_pro drawable.
        assertEquals(R.drawable.en_pro, shadowOf(manual.findViewById(R.id.app_splash_layout).getBackground()).getCreatedFromResId());
        assertEquals(App.self.getString(R.string.quick_tour), text(open(QuickTourActivity.class), R.id.comm_txt_title));
        RecyclerView videos = rows(open(SonarVideoListActivity.class).findViewById(R.id.listview));
        // The video list has 20 entries; tapping the first must show a non-empty toast.
        assertEquals(20, videos.getAdapter().getItemCount());
        videos.getChildAt(0).findViewById(R.id.relayout_item).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // These two screens only need to open without throwing.
        open(SonarVideoActivity.class);
        open(FoundActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPickedFromTheAlbumIsSharedAndTheOutcomeShown() throws Exception {
        File photo = new File(App.self.getFilesDir(), "catch.jpg");
        // A 40 x 40 orange picture, saved as a JPEG in the app's files folder.
        Bitmap orange = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        orange.eraseColor(Color.rgb(255, 128, 0));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            orange.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Sets a Wechat user through ShareSDK.setUser for this test; the finally sets it back to
        // nulls so later tests do not inherit it.
        ShareSDK.setUser(Wechat.NAME, "u1", "Angler", "m", null);
        try {
            PhotoShareActivity share = open(PhotoShareActivity.class);
            share.findViewById(R.id.img_btn_phoots).performClick();
            popup().getContentView().findViewById(R.id.choose_album).performClick();
            IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // The album answers with a file Uri for the photo.
            shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            ImageView preview = (ImageView) share.findViewById(R.id.img_photos_share);
            waitFor("the preview shows the picked photo", () -> {
                ShadowLooper.idleMainLooper();
                Drawable shown = preview.getDrawable();
                if (!(shown instanceof BitmapDrawable)) return false;
                Bitmap b = ((BitmapDrawable) shown).getBitmap();
                int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
                // JPEG shifts colours slightly, so the centre pixel is accepted within a margin:
                // red above 230, green within 25 of 128, blue below 25.
                return Color.red(c) > 230 && Math.abs(Color.green(c) - 128) < 25 && Color.blue(c) < 25;
            });
            // Submit opens the share chooser, where row 0 is picked.
            share.findViewById(R.id.txt_submit).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Wechat
            ShadowLooper.idleMainLooper();
            // The outcome must reach the screen as the share_success toast.
            assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        } finally {
            ShareSDK.setUser(Wechat.NAME, null, null, null, null);
        }
    }

    /** The phone's media store: scans the camera's file and keeps an inserted picture in a file of its own. */
    public static class Media extends ContentProvider {
        /**
         * Shared between the test and the provider instance that Robolectric creates.
         */
        static File stored;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers any method by treating arg as a file path and returning it as a file Uri
            // under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every Uri opens the one stored file, in the requested mode.
            return ParcelFileDescriptor.open(stored, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row holding the stored path whatever is asked; the projection must have
            // exactly one column, or addRow throws.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{stored.getPath()});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given Uri with "1" appended as a path segment.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoTakenWhileTheScreenWasRebuiltIsShared() throws Exception {
        // Built with Robolectric.buildActivity instead of open, so tearDown does not destroy this
        // screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(App.self).grantPermissions(Manifest.permission.CAMERA);
        Media.stored = new File(App.self.getFilesDir(), "stored.jpg");
        // Registered under the media store authority, so the app's media store calls reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ShareSDK.setUser(Wechat.NAME, "u1", "Angler", "m", null);
        try {
            ActivityController<PhotoShareActivity> screen = Robolectric.buildActivity(PhotoShareActivity.class).setup();
            screen.get().findViewById(R.id.img_btn_phoots).performClick();
            popup().getContentView().findViewById(R.id.take_pic).performClick();
            Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
            // Writes a picture to the path of the Uri the screen handed the camera, as a camera
            // would.
            try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            screen.recreate(); // the system rebuilt the screen while the camera was open
            // The rebuilt instance gets the result with no data, so it must have kept the output
            // Uri across recreate.
            shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
            screen.get().findViewById(R.id.txt_submit).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Wechat
            ShadowLooper.idleMainLooper();
            assertEquals(screen.get().getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        } finally {
            ShareSDK.setUser(Wechat.NAME, null, null, null, null);
        }
    }

    @Test
    public void depthPopsSaveTheDepthsTheyShow() {
        ParameterSettingActivity settings = open(ParameterSettingActivity.class);
        settings.findViewById(R.id.shallow_water_alarm_rl).performClick();
        ((SeekBar) popup().getContentView().findViewById(R.id.seekbar)).setProgress(5);
        popup().getContentView().findViewById(R.id.submit).performClick();
        // The popup's value 5 must show as 5m and be saved as warndeep.
        assertEquals("5m", text(settings, R.id.shallow_water_alarm_tv));
        assertEquals(5, SimParamUtils.load(settings).warndeep);

        settings.findViewById(R.id.exploration_layer_rl).performClick();
        View pop = popup().getContentView();
        // Manual mode is picked first; the idle lets the range bar appear.
        pop.findViewById(R.id.explor_hands).performClick();
        ShadowLooper.idleMainLooper();
        // The low thumb moves from 0 to 5, then the high thumb from 45 to 30.
        drag(pop.findViewById(R.id.seekBar_tg2), 0, 5);
        drag(pop.findViewById(R.id.seekBar_tg2), 45, 30);
        pop.findViewById(R.id.submit).performClick();
        assertEquals("5 - 30m", text(settings, R.id.exploration_layer_tv));
        App.self.mSimParam.unit = 2; // feet: the bar shows feet, and an untouched one keeps the range
        settings.findViewById(R.id.exploration_layer_rl).performClick();
        // Submitted untouched while in feet; the saved range must stay 5 to 30 with auto range
        // off.
        popup().getContentView().findViewById(R.id.submit).performClick();
        assertEquals(5, SimParamUtils.load(settings).ldeep);
        assertEquals(30, SimParamUtils.load(settings).mdeep);
        assertFalse(SimParamUtils.load(settings).exploreauto);
    }

    /** Drags a thumb of the 0..45 range bar from one value to another. */
    private static void drag(View bar, int from, int to) {
        // Treats the track as inset 12 dp at each end, so a value maps to x = r + w * value / 45;
        // for example, density 1 and width 474 give r 12, w 450, and value 5 at x 62.
        float r = 12 * bar.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r, y = bar.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at the from value, then move and up at the to value, all at mid-height with time 0.
        for (int i = 0; i < 3; i++) bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], r + w * (i == 0 ? from : to) / 45, y, 0));
    }
}
