/*
 * Base FragmentActivity for most screens. onCreate re-applies the saved language and registers the
 * activity with ActivityUtils and ExitApplication, and resume/pause are reported to StatService.
 * The rest are helpers: navigation, hiding the keyboard, status-bar layout and a connectivity
 * check. There is also a one-shot AMap location whose results go to a MyLocationListener, and a
 * repeating alarm broadcast.
 */
package com.elriren.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elriren.client.impl.MyLocationListener;
import com.elriren.client.utils.ActivityUtils;
import com.elriren.client.utils.SharePreferenceUtil;
import com.tencent.stat.StatService;

import java.util.Locale;

public class BaseActivity extends FragmentActivity {
    /**
     * Set to this in onCreate.
     */
    protected BaseActivity act;
    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Together with mlocationClient, stays null until initLocation first runs.
     */
    public AMapLocationClientOption mLocationOption;
    public AMapLocationClient mlocationClient;
    /**
     * Set through setMyLocationListener. Both result paths check it for null, so results are
     * dropped while it is unset.
     */
    private MyLocationListener myLocationListener;

    /**
     * 声明定位回调监听器
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Error code 0 counts as success. Any other outcome, including a null location, goes
            // to getLocationFail, which can therefore receive null. The error is logged only when
            // the location is non-null.
            if (location != null && location.getErrorCode() == 0) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                Log.d("定位成功", "" + latitude + "," + longitude);
                if (myLocationListener != null) {
                    myLocationListener.getLocationSuccess(location);
                }
            } else {
                if (myLocationListener != null) {
                    myLocationListener.getLocationFail(location);
                }
                // 显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                if (location != null) {
                    Log.e("AmapErr", "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        // Read before a subclass calls setContentView after super.onCreate, so its layout inflates
        // in the saved locale. With nothing saved, the system locale stays. switchLanguage writes
        // the same value back.
        String language = SharePreferenceUtil.getString(this,
                "language_set");
        if(!TextUtils.isEmpty(language)) {
            switchLanguage(language);
        }
        // Registered in both registries. onDestroy detaches the activity from ActivityUtils only.
        ActivityUtils.getDefault().attach(this);
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityUtils.getDefault().detach(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so StatService can time each visible session.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * On API 19 and later the status bar turns translucent and content draws beneath it; on older
     * versions nothing changes. getStatusBarHeight gives the offset.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setImmerseLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the framework's own dimension by name. It returns pixels, or 0 when the
        // identifier is not found.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 跳转到其他Activity
     *
     * @param target
     * @param isClose 是否关闭当前Activity
     */
    protected void turnToActivity(Class<?> target, boolean isClose) {
        // Start failures, such as an unknown target, are logged rather than thrown. When isClose
        // is true, finish still runs even if the start failed.
        try {
            startActivity(new Intent(this, target));
        } catch (Exception e) {
            Log.e(TAG, " "+e.getMessage());
        }
        if (isClose)
            finish();
    }

    protected void turnToActivity(Class<?> target, boolean isClose, int requestCode) {
        // Same as above, but the target is started for a result under requestCode.
        try {
            startActivityForResult(new Intent(this, target), requestCode);
        } catch (Exception e) {
            Log.e(TAG, " "+e.getMessage());
        }
        if (isClose)
            finish();
    }

    /**
     * Static so any Activity can use it. It does nothing when no view has focus.
     */
    public static void hideKeyBoard(Activity act) {
        if (act.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 修改语言
    protected void switchLanguage(String language) {
        // Same mapping as App.switchLanguage, but it writes App.self.language. Unknown codes
        // become English while the raw code is still stored under language_set.
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (language) {
            case "en":
            default:
                config.locale = Locale.ENGLISH;
                App.self.language = "en";
                break;
            case "zh":
                config.locale = Locale.SIMPLIFIED_CHINESE;
                App.self.language = language;
                break;
            case "ru":
                config.locale = new Locale("ru", "");
                App.self.language = language;
                break;
            case "pt":
                config.locale = new Locale("pt", "");
                App.self.language = language;
                break;
            case "de":
                config.locale = Locale.GERMAN;
                App.self.language = language;
                break;
            case "nl":
                config.locale = new Locale("nl", "");
                App.self.language = language;
                break;
            case "hu":
                config.locale = new Locale("hu", "");
                App.self.language = language;
                break;
            case "fr":
                config.locale = Locale.FRENCH;
                App.self.language = language;
                break;
            case "pl":
                config.locale = new Locale("pl", "");
                App.self.language = language;
                break;
            case "ko":
                config.locale = Locale.KOREAN;
                App.self.language = language;
                break;
            case "ja":
                config.locale = Locale.JAPANESE;
                App.self.language = language;
                break;
            case "es":
                config.locale = new Locale("es", "");
                App.self.language = language;
                break;
        }
        resources.updateConfiguration(config, dm);

        SharePreferenceUtil.setValue(this,
                "language_set", language);
    }

    /**
     * <li> 方法名: checkNetworkState</li>
     * <li> 功能: 检查网络是否打开</li>
     * @return boolean
     */
    public boolean checkNetworkState() {
        // Returns false when there is no active network. Otherwise it reports whether that network
        // is available.
        boolean flag = false;
        // 得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 去进行判断网络是否连接
        if (manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
        return flag;
    }

    /**
     * The first call builds a single-shot, high-accuracy client that requests an address. Later
     * calls restart the same client with the same options. Each call yields one callback through
     * locationListener.
     */
    public void initLocation() {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(locationListener);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置为单次定位
            mLocationOption.setOnceLocation(true);
            //设置需要地址信息
            mLocationOption.setNeedAddress(true);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 启动定位
            mlocationClient.startLocation();
        } else {
            mlocationClient.startLocation();
        }
    }

    public void setMyLocationListener(MyLocationListener myLocationListener) {
        this.myLocationListener = myLocationListener;
    }

    /**
     * Sends an implicit broadcast with only the LOCATION_CLOCK action. Request code 0 and flags 0
     * give an equal PendingIntent on every call, so AlarmManager replaces the earlier alarm rather
     * than adding one. The first alarm fires now, waking the device.
     */
    public void startAlarm() {
        String ALARM_ACTION = "LOCATION_CLOCK";
        Intent intent = new Intent(ALARM_ACTION);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // 5秒一个周期，不停的发送广播
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5000, sender);
    }

}
