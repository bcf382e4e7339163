/*
 * Runs the sonar work screen: it connects to the sonar device through SimUtils on a background
 * thread and sends it the saved parameters in App.self.mSimParam, then shows the SonarSurfaceView
 * picture with a battery reading, fish sounds, shallow-water alarms and a timed screen recording.
 * onCreate builds the views, loads the sounds, starts the once-a-second sound poll, asks for
 * storage and audio permissions, registers for WiFi callbacks and starts the connect thread.
 * onResume sends the parameters again when connected, and otherwise offers the WiFi settings after
 * one second. Recording goes from the video button to binding ScreenRecordService, then to the
 * system capture consent, onActivityResult and the timer popup, whose choice starts a recording
 * that stops itself later. The main-thread mHandler, the con flag and the popups are state shared
 * by all of these steps.
 */
package com.elriren.client.ui.workmodle;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.widget.AlertDialog;

import com.bumptech.glide.Glide;
import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.NetworkReceiver;
import com.elriren.client.R;
import com.elriren.client.SimUtils;
import com.elriren.client.ui.LocalVideoListActivity;
import com.elriren.client.ui.newActivity.ExplainActivity;
import com.elriren.client.ui.screenrecord.ScreenRecordService;
import com.elriren.client.ui.setting.ParameterSettingActivity;
import com.elriren.client.utils.SharePreferenceUtil;
import com.elriren.client.utils.ViewUtils;
import com.elriren.client.widget.SonarSurfaceView;

import java.util.HashMap;

/**
 * Listens for taps on every control, for bitmaps and depth warnings from the sonar view, and for
 * WiFi connections reported by NetworkReceiver.
 */
public class WorkModleActivity extends BaseActivity implements View.OnClickListener,
        SonarSurfaceView.OnSurfaceCapture, NetworkReceiver.OnWifiConnected, SonarSurfaceView.OnWaterWarnDeep {

    private static final String TAG = "WorkModleActivity";
    private static final int RECORD_REQUEST_CODE = 101;//录屏服务启动请求码
    /**
     * Labels of the action bar whose text color changeBackgroud switches with the background color
     * setting.
     */
    private TextView jiepin, zanting, fenxiang, shezhi, sona;
    /**
     * Backing images of the same actions, shown only on the black-text background.
     */
    private ImageView jiepin_back, pause_back, share_back, setting_back, sona_back;
    /**
     * Created with the activity on the main thread, so every runnable posted here runs on the main
     * thread; onDestroy removes them all at once.
     */
    Handler mHandler = new Handler();
    private SoundPool soundPool;
    /**
     * Keys 1 to 3 are the fish sounds played for fishSound slots 0 to 2, and key 4 is the
     * shallow-water alarm; values are SoundPool sample ids.
     */
    private HashMap<Integer, Integer> musicId = new HashMap<>();
    /**
     * Written by the connect thread and read on the main thread; true only after connect returned
     * 1 and the parameters were sent.
     */
    boolean con = false;
    private ScreenRecordService screenRecordService;
    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;
    /**
     * Every timer choice overwrites this before startRecord reads it, so the initial 5000 is never
     * used as a recording length by the code here.
     */
    private int record_time = 5000;
    private PopupWindow popTimer, popTitle;
    private Button sb;
    private DisplayMetrics metrics;
    SonarSurfaceView plasmaView;
    TextView mBattery;
    ImageView mBatteryImg;
    private ImageView is_video, action_up;
    private View ztlview;
    /**
     * Set as soon as bindService is called, so onDestroy knows it must unbind.
     */
    private boolean isBund = false;
    /**
     * Request code that onActivityResult routes to PlaySonaActivity with the returned video Uri.
     */
    private int video_back = 555;

    /**
     * Handles the timer popup built in initSelectTime; each duration option hides the popup, shows
     * the is_video recording mark and starts recording, e.g. ten_second_timer stops the recording
     * 11000 ms later.
     */
    private OnClickListener timer_picker = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.five_second_timer:
                    record_time = 6000;
                    popTimer.dismiss();
                    is_video.setVisibility(View.VISIBLE);
                    startRecord(record_time);
                    break;
                case R.id.ten_second_timer:
                    record_time = 11000;
                    popTimer.dismiss();
                    is_video.setVisibility(View.VISIBLE);
                    startRecord(record_time);
                    break;
                case R.id.fif_second_timer:
                    record_time = 16000;
                    popTimer.dismiss();
                    is_video.setVisibility(View.VISIBLE);
                    startRecord(record_time);
                    break;
                case R.id.timer_cancel:
                    // Cancel checks that the popup is showing before dismissing it.
                    if (popTimer != null && popTimer.isShowing()) {
                        popTimer.dismiss();
                    }
                    break;
                case R.id.video_list:
                    // Opens the saved video list and then closes the popup.
                    startActivity(new Intent(act, LocalVideoListActivity.class));
                    popTimer.dismiss();
                    break;
            }
        }
    };

    /**
     * Sound poll that runs once a second for the life of the activity; each flag set by the view
     * is cleared before playing, so one detection sounds once even if it is seen again before the
     * next poll.
     */
    private Runnable mPlay = new Runnable() {

        @Override
        public void run() {
            if (plasmaView.fishSound[0]) {
                plasmaView.fishSound[0] = false;
                try {
                    // Plays at full left and right volume, priority 0, no loop, normal rate; the
                    // catch keeps a failed play from stopping the poll from reposting.
                    soundPool.play(musicId.get(1), 1, 1, 0, 0, 1);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (plasmaView.fishSound[1]) {
                plasmaView.fishSound[1] = false;
                try {
                    soundPool.play(musicId.get(2), 1, 1, 0, 0, 1);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (plasmaView.fishSound[2]) {
                plasmaView.fishSound[2] = false;
                try {
                    soundPool.play(musicId.get(3), 1, 1, 0, 0, 1);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Reposting here keeps the poll alive until onDestroy removes all callbacks.
            mHandler.postDelayed(mPlay, 1000);
        }
    };

    /**
     * Runs on the main thread through mHandler even though initSim posts it from the connect
     * thread. It reposts itself, so the reading is redrawn every 5 seconds from 5 seconds after a
     * successful connect.
     */
    private Runnable mDrawBattery = new Runnable() {

        @Override
        public void run() {
            // The reading is used as a level from 0 to 10; a negative reading is shown as full, so
            // -1 becomes 10 and "100%".
            int bat = SimUtils.getBattery();
            if (bat < 0) {
                bat = 10;
            }
            System.out.println(SimUtils.getBattery());

            // Level times ten gives the percent text, e.g. 7 shows "70%"; a level above 10 matches
            // no case below and leaves the icon unchanged.
            mBattery.setText(bat * 10 + "%");
            switch (bat) {
                case 10:
                    mBatteryImg.setImageResource(R.drawable.battery_100);
                    break;
                case 9:
                    mBatteryImg.setImageResource(R.drawable.battery_90);
                    break;
                case 8:
                    mBatteryImg.setImageResource(R.drawable.battery_80);
                    break;
                case 7:
                    mBatteryImg.setImageResource(R.drawable.battery_70);
                    break;
                case 6:
                    mBatteryImg.setImageResource(R.drawable.battery_60);
                    break;
                case 5:
                    mBatteryImg.setImageResource(R.drawable.battery_50);
                    break;
                case 4:
                    mBatteryImg.setImageResource(R.drawable.battery_40);
                    break;
                case 3:
                    mBatteryImg.setImageResource(R.drawable.battery_30);
                    break;
                case 2:
                    mBatteryImg.setImageResource(R.drawable.battery_20);
                    break;
                case 1:
                    mBatteryImg.setImageResource(R.drawable.battery_10);
                    break;
                case 0:
                    mBatteryImg.setImageResource(R.drawable.battery_0);
                    break;
            }
            mHandler.postDelayed(mDrawBattery, 5000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_workmode);
        setImmerseLayout();

        ztlview = findViewById(R.id.ztlview);
        // From KitKat on the strip is given the status bar height so it fills that area; older
        // versions keep the layout's own size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        is_video = (ImageView) findViewById(R.id.is_video);

        ztlview.setBackgroundColor(Color.parseColor("#333943"));

        plasmaView = ((SonarSurfaceView) findViewById(R.id.surfaceview));
        mBattery = (TextView) findViewById(R.id.battery_value);
        mBatteryImg = (ImageView) findViewById(R.id.battery_ico);
        ((TextView) findViewById(R.id.sensitivity_value)).setText((int) App.self.mSimParam.sensitivity + "%");
        plasmaView.setOnClickListener(this);
        plasmaView.setmOnWaterWarnDeep(this);
        initAction();
        // Only one stream can play at a time; SoundPool loads samples asynchronously, so a play
        // before loading ends may make no sound.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        musicId.put(1, soundPool.load(act, R.raw.big_fish, 1));
        musicId.put(2, soundPool.load(act, R.raw.medium_fish, 1));
        musicId.put(3, soundPool.load(act, R.raw.small_fish, 1));
        musicId.put(4, soundPool.load(act, R.raw.shallow_water, 1));

        // First sound poll one second after creation.
        mHandler.postDelayed(mPlay, 1000);
        // The timer popup is built once here and reused by the video button and onActivityResult.
        initSelectTime();
        // These metrics are read once and reused by onActivityResult to configure recording.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        checkMyPermission();

        // Registered before the first connect attempt so a later WiFi connection can retry through
        // onConnected.
        NetworkReceiver.regOnWifiConnected(WorkModleActivity.this);
        startSim();
    }

    Thread mThread;

    /**
     * Runs one connect attempt at a time: a non-null mThread means an attempt is in progress and
     * further calls return at once.
     */
    private void startSim() {

        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Any earlier device connection is closed before connecting again.
                SimUtils.close();
                if (initSim()) {
                    con = true;
                    // The view is started only after a successful connect.
                    plasmaView.setStart(2);
                } else {
                    con = false;
                }
                Log.i(TAG, "是否初始化成功：" + con);
                // Cleared at the end so the next onConnected or startSim call can start a new
                // attempt.
                mThread = null;

            }
        });
        mThread.start();
    }


    /**
     * Builds the top title popup whose back button ends the activity through onClick; it points
     * ztlview at the popup's strip, so the action toggle later shows that strip instead of the
     * activity's.
     */
    protected void initPopuptTitle() {
        View contentView = getLayoutInflater().inflate(R.layout.sona_title_layout, null, false);

        contentView.findViewById(R.id.comm_btn_left).setOnClickListener(this);

        ztlview = contentView.findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }

        ztlview.setBackgroundColor(Color.parseColor("#333943"));

        popTitle = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popTitle.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Any touch on the popup content dismisses it and clears popTitle so the next surface tap
        // builds a new one; returning false lets the touch still reach the back button.
        contentView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popTitle != null && popTitle.isShowing()) {
                    popTitle.dismiss();
                    popTitle = null;
                }
                return false;
            }
        });
    }

    /**
     * Called from every onResume so a background color changed in settings takes effect; bgcolor 0
     * gives black labels with backing images, any other value white labels without them.
     */
    private void changeBackgroud() {
        jiepin = (TextView) findViewById(R.id.work_modle_capture_tv);
        zanting = (TextView) findViewById(R.id.work_modle_pause_tv);
        fenxiang = (TextView) findViewById(R.id.txt_photos_share);
        shezhi = (TextView) findViewById(R.id.work_modle_setting_tv);
        sona = (TextView) findViewById(R.id.txt_video);

        jiepin_back = (ImageView) findViewById(R.id.jiepin_back);
        pause_back = (ImageView) findViewById(R.id.pause_back);
        share_back = (ImageView) findViewById(R.id.share_back);
        setting_back = (ImageView) findViewById(R.id.setting_back);
        sona_back = (ImageView) findViewById(R.id.sona_back);

        if (App.self.mSimParam.bgcolor == 0) {
            jiepin.setTextColor(Color.BLACK);
            zanting.setTextColor(Color.BLACK);
            fenxiang.setTextColor(Color.BLACK);
            shezhi.setTextColor(Color.BLACK);
            sona.setTextColor(Color.BLACK);

            jiepin_back.setVisibility(View.VISIBLE);
            pause_back.setVisibility(View.VISIBLE);
            share_back.setVisibility(View.VISIBLE);
            setting_back.setVisibility(View.VISIBLE);
            sona_back.setVisibility(View.VISIBLE);
        } else {
            jiepin.setTextColor(Color.WHITE);
            zanting.setTextColor(Color.WHITE);
            fenxiang.setTextColor(Color.WHITE);
            shezhi.setTextColor(Color.WHITE);
            sona.setTextColor(Color.WHITE);

            jiepin_back.setVisibility(View.GONE);
            pause_back.setVisibility(View.GONE);
            share_back.setVisibility(View.GONE);
            setting_back.setVisibility(View.GONE);
            sona_back.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the focusable timer popup once; all five entries share the timer_picker listener.
     */
    private void initSelectTime() {
        View contentView = getLayoutInflater().inflate(R.layout.time_spicker, null, false);
        TextView fiveSecondTimer = (TextView) contentView.findViewById(R.id.five_second_timer);
        TextView tenSecondTimer = (TextView) contentView.findViewById(R.id.ten_second_timer);
        TextView fifSecondTimer = (TextView) contentView.findViewById(R.id.fif_second_timer);
        TextView timerCancel = (TextView) contentView.findViewById(R.id.timer_cancel);
        TextView videoList = (TextView) contentView.findViewById(R.id.video_list);

        fiveSecondTimer.setOnClickListener(timer_picker);
        tenSecondTimer.setOnClickListener(timer_picker);
        fifSecondTimer.setOnClickListener(timer_picker);
        videoList.setOnClickListener(timer_picker);
        timerCancel.setOnClickListener(timer_picker);

        popTimer = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * onClick shows popTitle right after this returns, so an existing popup is dismissed and shown
     * again instead of being rebuilt.
     */
    private void getPopupTitle() {
        //判断popwindow是否显示
        if (popTitle != null) {
            //如果已经显示，则取消
            popTitle.dismiss();
            return;
        }
        //实例化PopuptTitle标题
        initPopuptTitle();
    }

    View mAction;

    /**
     * Icon and label of each action are wired to the same onClick case so either one can be
     * tapped.
     */
    private void initAction() {
        action_up = (ImageView) findViewById(R.id.work_modle_action);
        action_up.setOnClickListener(this);
        mAction = findViewById(R.id.work_modle_action_rl);
        mAction.findViewById(R.id.work_modle_capture).setOnClickListener(this);
        mAction.findViewById(R.id.work_modle_capture_tv).setOnClickListener(this);
        mAction.findViewById(R.id.work_modle_pause).setOnClickListener(this);
        mAction.findViewById(R.id.work_modle_pause_tv).setOnClickListener(this);
        mAction.findViewById(R.id.work_modle_setting).setOnClickListener(this);
        mAction.findViewById(R.id.work_modle_setting_tv).setOnClickListener(this);
        mAction.findViewById(R.id.txt_photos_share).setOnClickListener(this);
        mAction.findViewById(R.id.img_photos_share).setOnClickListener(this);
        mAction.findViewById(R.id.txt_video).setOnClickListener(this);
        mAction.findViewById(R.id.img_video).setOnClickListener(this);
    }


    /**
     * Runs on the connect thread; only a connect result of 1 counts as success, and any exception
     * is logged and reported as failure.
     */
    private boolean initSim() {
        try {
            int i = SimUtils.connect();
            Log.i(TAG, "XXXXi：" + i);
            if (i != 1) {
                return false;
            }
            // Sensitivity is sent in tenths as a byte, e.g. a stored 70 is sent as 7.
            SimUtils.setParam((byte) (App.self.mSimParam.sensitivity / 10), App.self.mSimParam.ldeep, App.self.mSimParam.mdeep, App.self.mSimParam.frequency,
                    App.self.mSimParam.clutter, App.self.mSimParam.modle, App.self.mSimParam.sonarColor, App.self.mSimParam.bgcolor);
            // The battery redraw loop starts only after a successful connect, five seconds later.
            mHandler.postDelayed(mDrawBattery, 5 * 1000);
            return true;
        } catch (Exception e) {
            Log.e("sss", "" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the parameters again because the settings screen may have changed them, and stores the
     * connect state under "wifiIsConnect".
     */
    @Override
    public void onResume() {
        super.onResume();
        changeBackgroud();
        ((TextView) findViewById(R.id.sensitivity_value)).setText((int) App.self.mSimParam.sensitivity + "%");
        SharePreferenceUtil.setValue(this, "wifiIsConnect", con);
        Log.i(TAG, "当前WiFi是否连接成功：" + con);
        Log.i(TAG, "exploreauto:" + App.self.mSimParam.exploreauto);
        if (con)
            SimUtils.setParam((byte) (App.self.mSimParam.sensitivity / 10), App.self.mSimParam.ldeep, App.self.mSimParam.mdeep, App.self.mSimParam.frequency,
                    App.self.mSimParam.clutter, App.self.mSimParam.modle, App.self.mSimParam.sonarColor, App.self.mSimParam.bgcolor);

        // Skip the WiFi prompt once after returning from the WiFi settings screen
        if (fromNetSet) {
            fromNetSet = false;
            return;
        }
        // A connected device needs no WiFi prompt.
        if (con) {
            return;
        }
        // No prompt while the timer popup is open.
        if (popTimer != null && popTimer.isShowing()) {
            return;
        }
        // The prompt waits one second and checks con again, before and after building the dialog,
        // because the connect thread may finish in the meantime.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (con) {
                        return;
                    }
                    // An earlier prompt still on screen is closed so dialogs do not stack.
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }

                    mAlertDialog = new AlertDialog(act, 0, getResources().getString(
                            R.string.wifi_fish_tip), R.string.good_sena, R.string.setting, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                            //打开WiFi设置
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            // Marks the return from WiFi settings so the next onResume skips one
                            // prompt.
                            fromNetSet = true;
                        }
                    });
                    if (con) {
                        return;
                    }
                    mAlertDialog.showAtLocation(mBatteryImg, Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    boolean fromNetSet = false;
    AlertDialog mAlertDialog;

    @Override
    public void onClick(View v) {
        // Routes taps from the action bar, the title popup and the sonar view.
        switch (v.getId()) {
            case R.id.comm_btn_left:
                finish();
                break;
            case R.id.surfaceview:
                getPopupTitle();
                // popTitle is non-null here, either the existing popup or the one just built.
                popTitle.showAtLocation(v, Gravity.TOP, 0, 0);
                break;
            case R.id.work_modle_capture:
            case R.id.work_modle_capture_tv:
                // Registers this activity for the view's capture; the bitmap arrives later in
                // onCapture.
                plasmaView.setOnSurfaceCapture(this);
                break;
            case R.id.work_modle_pause:
            case R.id.work_modle_pause_tv:
                // Toggles the view between paused and running and swaps the label and icon to
                // match.
                if (plasmaView.isResume()) {
                    plasmaView.setPause();
                    ((TextView) mAction.findViewById(R.id.work_modle_pause_tv)).setText(R.string.begain);
                    Glide.with(this).load(R.drawable.mode_pause).into((ImageView) findViewById(R.id.work_modle_pause1));
                } else {
                    plasmaView.setResume();
                    ((TextView) mAction.findViewById(R.id.work_modle_pause_tv)).setText(R.string.pause);
                    Glide.with(this).load(R.mipmap.pause).into((ImageView) findViewById(R.id.work_modle_pause1));
                }

                break;
            case R.id.work_modle_setting:
            case R.id.work_modle_setting_tv:
                turnToActivity(ParameterSettingActivity.class, false);
                break;
            case R.id.work_modle_action:
                // Hiding the action bar also shows the status strip; showing it leaves the strip
                // as it is.
                if (mAction.getVisibility() == View.VISIBLE) {
                    mAction.setVisibility(View.GONE);
                    ztlview.setVisibility(View.VISIBLE);
                } else {
                    mAction.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.txt_photos_share:
            case R.id.img_photos_share:
                turnToActivity(ExplainActivity.class, false);
                break;
            case R.id.txt_video:
            case R.id.img_video:
                // With a bound service that is not recording, the timer popup is offered; every
                // other case, including the first tap, goes through connectService and the consent
                // flow.
                if (screenRecordService != null && !screenRecordService.isRunning()) {
                    if (popTimer != null) {
                        popTimer.showAtLocation(v, Gravity.CENTER, 0, 0);
                    }
                } else {
                    connectService();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The stop is posted on mHandler, so onDestroy's callback removal also cancels a stop that is
     * still pending.
     */
    private void startRecord(int time) {
        screenRecordService.startRecord();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                screenRecordService.stopRecord();
                is_video.setVisibility(View.GONE);
            }
        }, time);
    }

    /**
     * Tears down in order: pause the view, drop all posted work, stop WiFi callbacks, close the
     * device, free the sounds, close the alarm dialog and unbind the recording service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        plasmaView.setPause();
        //removeCallbacks 方法中，传入 null，表示移除所有消息。
        mHandler.removeCallbacksAndMessages(null);
        NetworkReceiver.unregOnWifiConnected(this);
        SimUtils.close();
        try {
            // Any failure from releasing the sound pool is ignored so teardown goes on.
            soundPool.release();
        } catch (Exception e) {
        }
        if (mAlertDeepDialog != null && mAlertDeepDialog.isShowing()) {
            mAlertDeepDialog.dismiss();
        }

        if (isBund) {
            unbindService(serviceConnection);
            isBund = false;
        }

    }

    private void checkMyPermission() {
        // Both are asked for when either one is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO},
                    1101);
        }
    }

    /**
     * Only request 1101 from checkMyPermission is handled; an empty result array, as when the
     * request is cut short, shows no toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (1101 != requestCode) {
            return;
        }
        if (grantResults.length != 0) {
            // Results follow the order requested: index 0 is storage and index 1 is audio; a
            // denial of either shows the warning.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请设置必须的应用权限，否则将会导致运行异常！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On connect, sets the recorder's size from fresh metrics and opens the system capture consent
     * screen; the projection arrives in onActivityResult with RECORD_REQUEST_CODE.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            DisplayMetrics metrics = new DisplayMetrics();
            WorkModleActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ScreenRecordService.ScreenRecordBinder screenRecordBinder = (ScreenRecordService.ScreenRecordBinder) arg1;
            screenRecordService = screenRecordBinder.getScreenRecordService();
            screenRecordService.setConfig(metrics.widthPixels, metrics.heightPixels,
                    metrics.densityDpi);

            mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
            startActivityForResult(captureIntent, RECORD_REQUEST_CODE);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Toast.makeText(WorkModleActivity.this, "录屏服务断开！", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * isBund is set whether or not bindService succeeds.
     */
    private void connectService() {
        Intent intent = new Intent(this, ScreenRecordService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        isBund = true;
    }

    /**
     * After consent, the projection is handed to the service with the onCreate metrics, and the
     * timer popup opens over the sonar view unless a recording is running; a refused consent
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECORD_REQUEST_CODE && resultCode == RESULT_OK) {
            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
            if (screenRecordService != null) {
                screenRecordService.setMediaProject(mediaProjection);
                screenRecordService.setConfig(metrics.widthPixels, metrics.heightPixels,
                        metrics.densityDpi);
                if (!screenRecordService.isRunning()) {
                    if (popTimer != null) {
                        popTimer.showAtLocation(plasmaView, Gravity.CENTER, 0, 0);
                    }
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == video_back) {
            // Result for video_back: the chosen video's Uri is passed as a string to
            // PlaySonaActivity.
            Uri uri = data.getData();
            Intent intent = new Intent(this, PlaySonaActivity.class);
            intent.putExtra("uri", uri.toString());
            startActivity(intent);
        }
    }

    /**
     * ViewUtils.toBitmap returns the saved path; a null or empty path is treated as a failed save,
     * and posting to mHandler shows the toast on the main thread whatever thread delivers the
     * bitmap.
     */
    @Override
    public void onCapture(Bitmap bm) {
        final String path = ViewUtils.toBitmap(act, bm);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(act, R.string.capture_save_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(act, R.string.capture_save_succeed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Time of the last alarm dismissal; it starts at 0, so the first warning is not held back.
     */
    long lastDeepWarn;
    AlertDialog mAlertDeepDialog;

    /**
     * Retries only while not connected; startSim itself ignores the call while an attempt is
     * running.
     */
    @Override
    public void onConnected() {
        if (!con) {
            startSim();
        }
    }

    /**
     * Depth arrives in tenths: 25 becomes 2.5 and warns when warndeep is 3, since 2.5 <= 3; a
     * warndeep of 0 or less turns the alarm off.
     */
    @Override
    public void onWarn(final int deep) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // A new alarm also needs no open dialog and more than 20000 ms since the last
                // dismissal.
                if (App.self.mSimParam.warndeep > 0 && (deep / 10f) <= App.self.mSimParam.warndeep
                        && mAlertDeepDialog == null
                        && Math.abs(lastDeepWarn - System.currentTimeMillis()) > 20000) {
                    if (mAlertDeepDialog != null && mAlertDeepDialog.isShowing()) {
                        mAlertDeepDialog.dismiss();
                    }
                    mAlertDeepDialog = new AlertDialog(act, 0,
                            getResources().getString(
                                    R.string.shallow_water_alarm), R.string.cancel, R.string.sure,
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mAlertDeepDialog.dismiss();
                                    mAlertDeepDialog = null;
                                }
                            });

                    // Any dismissal clears the dialog and starts the 20-second pause, whichever
                    // way it was closed.
                    mAlertDeepDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mAlertDeepDialog = null;
                            lastDeepWarn = System.currentTimeMillis();
                        }
                    });
                    mAlertDeepDialog.showAtLocation(mBatteryImg, Gravity.CENTER, 0, 0);
                    try {
                        // The shallow-water sound plays together with the dialog.
                        soundPool.play(musicId.get(4), 1, 1, 0, 0, 1);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
