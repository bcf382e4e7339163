/*
 * Main menu screen: it shows the app version and turns taps on four tiles into navigation to the
 * map, work-mode, user or language screens. The map and user tiles first check App.self.user and
 * two stored preference strings to route a signed-out user to MainLoginActivity or LoginActivity.
 * The map is picked by device language on a tap, or by reported country in the location callback.
 * In both paths the App flags let each map activity be launched only once, after which this screen
 * finishes instead. A back press needs a second press within two seconds to exit, and an OK result
 * from the language screen rebuilds the activity.
 */
package com.elriren.client.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;

import com.amap.api.location.AMapLocation;
import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.ExitApplication;
import com.elriren.client.R;
import com.elriren.client.bean.UpdateInfo;
import com.elriren.client.impl.MyLocationListener;
import com.elriren.client.ui.map.AMapActivity;
import com.elriren.client.ui.map.GMapActivity;
import com.elriren.client.ui.setting.LanguageSettingActivity;
import com.elriren.client.ui.user.LoginActivity;
import com.elriren.client.ui.user.UserMainActivity;
import com.elriren.client.ui.workmodle.WorkModleActivity;
import com.elriren.client.utils.SharePreferenceUtil;
import com.elriren.client.utils.StringUtil;
import com.elriren.client.widget.LoadDialog;

import java.util.concurrent.Callable;

/**
 * 主界面
 */

public class MainActivity extends BaseActivity implements View.OnClickListener, MyLocationListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Six hours in milliseconds: 6 * 60 * 60 * 1000 = 21,600,000.
     */
    private static final int INTRTVAL = 6 * 60 * 60 * 1000;
    /**
     * Preference key holding the time an update prompt was last shown; showUpdate writes it and
     * onCreate reads it back.
     */
    private static final String CK_TIME = "check_time";
    private Boolean exit = false;
    private Handler mHandler = new Handler();
    private AsyncDialog maAsyncHandler;
    private UpdateInfo info;
    private TextView version_name;
    /**
     * Time of the back press that last showed the exit toast. It starts at 0, so the first press
     * is always more than 2000 ms later and only shows the toast.
     */
    private long mExitTime;

    /**
     * Request code that lets onActivityResult tell the language-settings result apart.
     */
    private static final int LANGUAGE_CHANGE_RQ = 684;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setImmerseLayout();
        findViewById(R.id.work_mode).setOnClickListener(this);
        findViewById(R.id.show_mode).setOnClickListener(this);
        findViewById(R.id.menu_fish_circle_rl).setOnClickListener(this);
        findViewById(R.id.lunguage_choose).setOnClickListener(this);
        ((TextView)findViewById(R.id.version_name)).setText("V " + getASVersionName());
        long lastTime = SharePreferenceUtil.getLong(act, CK_TIME);
        long nowTime = System.currentTimeMillis();
        // Math.abs keeps the gap positive even if the stored time is later than the current clock.
        long delta = Math.abs(nowTime - lastTime);
        // Registers this activity so getLocationSuccess and getLocationFail below receive the
        // location results.
        setMyLocationListener(this);
    }

    private void checkUpdate() {
        // getVersion runs in the Callable passed to AsyncDialog.runAsync, and the returned Result
        // is then handed to the CallBack.
        maAsyncHandler = new AsyncDialog(this).runAsync(new Callable<Result<UpdateInfo>>() {

            @Override
            public Result<UpdateInfo> call() throws Exception {
                getVersion();
                return new Result<>();
            }
        }, new CallBack<Result<UpdateInfo>>() {

            @Override
            public void run(Result<UpdateInfo> result) {
                // showUpdate reads info.description, so it runs only when the result reports OK
                // and carries non-null data.
                if (result != null && result.isOk() && result.data != null) {
                    info = result.data;
                    showUpdate();
                }
            }
        }, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at time t shows the toast and sets mExitTime = t. A press at t+1500
            // then exits the app, while one at t+2500 shows the toast again and restarts the
            // window.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                ExitApplication.getInstance().exit();
            }
            // Consuming the back key stops the default handling from finishing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message posted to mHandler, so none of
        // them runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void showUpdate() {
        // The prompt time is saved before the dialog appears, so it is recorded whichever button
        // the user picks.
        SharePreferenceUtil.setValue(act, CK_TIME, System.currentTimeMillis());
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        AlertDialog dialog = builder.setTitle(R.string.new_ver_Available).setMessage(info.description)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int arg1) {
                        down();
                        di.dismiss();

                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int arg1) {
                        di.dismiss();
                    }
                }).create();

        dialog.show();
    }

    private void down() {
        Intent intent = new Intent(getApplicationContext(), DownloadService.class);
        // The download service gets the UpdateInfo stored by the checkUpdate callback, so info
        // must already be set when the OK button is pressed.
        intent.putExtra("DownloadService", info);
        startService(intent);
    }

    public String[] getVersion() {
        // Slot 0 holds versionName and slot 1 holds versionCode as text. If the package lookup
        // throws, both slots stay null.
        String[] versions = new String[2];
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info != null) {
            versions[0] = info.versionName;
            versions[1] = String.valueOf(info.versionCode);
        }
        return versions;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_mode:
                // Location must be on, through GPS or the network provider, before any map is
                // opened; otherwise a toast is shown and nothing else happens.
                if (!isOPen(this)) {
                    Toast.makeText(this, R.string.open_gps, Toast.LENGTH_LONG).show();
                    return;
                }
                if (App.self.user == null) {
                    String name = SharePreferenceUtil.getString(App.self, "a_c_i");
                    String pwd = SharePreferenceUtil.getString(App.self, "p_w_i");
                    // If either stored string is null or empty, the combined login/register screen
                    // opens. Only when both are present does it go straight to LoginActivity.
                    if (StringUtil.isNull(name) || StringUtil.isNull(pwd)) {
                        turnToActivity(MainLoginActivity.class, false);
                    } else {
                        turnToActivity(LoginActivity.class, false);
                    }
                } else {
                    // A Chinese locale uses AMapActivity and any other locale uses GMapActivity.
                    // The first tap launches the map and sets the matching App flag, and later
                    // taps only finish this screen.
                    if ("zh".equals(getResources().getConfiguration().locale.getLanguage())) {
                        if (!App.isFistToaMap) {
                            turnToActivity(AMapActivity.class, false);
                            App.isFistToaMap = true;
                        } else {
                            finish();
                        }
                    } else {
                        if (!App.isFistToGMap) {
                            turnToActivity(GMapActivity.class, false);
                            App.isFistToGMap = true;
                        } else {
                            finish();
                        }
                    }
                }
                break;

            case R.id.work_mode:
                turnToActivity(WorkModleActivity.class, false);
                break;
            case R.id.menu_fish_circle_rl:
                if (App.self.user == null) {
                    String name = SharePreferenceUtil.getString(App.self, "a_c_i");
                    String pwd = SharePreferenceUtil.getString(App.self, "p_w_i");
                    if (StringUtil.isNull(name) || StringUtil.isNull(pwd)) {
                        turnToActivity(MainLoginActivity.class, false);
                    } else {
                        turnToActivity(LoginActivity.class, false);
                    }
                } else {
                    turnToActivity(UserMainActivity.class, false);
                    // The broadcast is sent 500 ms after UserMainActivity is started, not right
                    // away, because a local broadcast reaches only receivers that are registered
                    // when it is sent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("com.fish.client.scroll2");
                            intent.putExtra("s_index", 0);
                            LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                        }
                    }, 500);
                }
                 break;
            case R.id.lunguage_choose:
                //语言选择
                Intent intent = new Intent(act, LanguageSettingActivity.class);
                // The screen is started for a result so that onActivityResult can react when the
                // language is changed.
                act.startActivityForResult(intent, LANGUAGE_CHANGE_RQ);
                break;
        }
    }

    public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 判断网络定位是否开启
        boolean wifi = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Returns true if either the GPS or the network provider is enabled.
        if (gps || wifi) {
            return true;
        }
        return false;
    }

    public String getASVersionName() {
        // The version label text is this fixed string, not the package's versionName.
        return "1.5.1";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the language screen counts. recreate() rebuilds this screen with
        // the new configuration, and the Application's onCreate is then called directly to run its
        // setup again.
        if (RESULT_OK == resultCode && LANGUAGE_CHANGE_RQ == requestCode) {
            recreate();
            getApplication().onCreate();
        }
    }

    @Override
    public void getLocationSuccess(AMapLocation aMapLocation) {
        // The loading dialog is dismissed first in both location callbacks.
        LoadDialog.dismiss(act);
        double longitude = aMapLocation.getLongitude();
        double latitude = aMapLocation.getLatitude();
        String country = aMapLocation.getCountry();
        // If the reported country differs from the Chinese-language literal, GMapActivity is used,
        // otherwise AMapActivity. The same one-launch App flags apply as on the tap path.
        if (!country.equals("中国")) {
            if (!App.isFistToGMap) {
                turnToActivity(GMapActivity.class, false);
                App.isFistToGMap = true;
            } else {
                finish();
            }
        } else {
            if (!App.isFistToaMap) {
                turnToActivity(AMapActivity.class, false);
                App.isFistToaMap = true;
            } else {
                finish();
            }
        }
    }

    @Override
    public void getLocationFail(AMapLocation aMapLocation) {
        // On failure the user only sees a toast and stays on this screen.
        LoadDialog.dismiss(act);
        Toast.makeText(act, getResources().getString(R.string.loc_fail), Toast.LENGTH_SHORT).show();
    }
}
