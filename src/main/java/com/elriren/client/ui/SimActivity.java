/*
 * Runs the sonar simulation screen. It pushes the shared settings in App.self.mSimParam to
 * SimUtils.setParamSim on both create and resume, and starts the SonarSurfaceView after 500 ms.
 * Two self-rescheduling tasks run on mHandler: one redraws the battery every 5 s and one plays
 * fish sounds every 2 s from flags the view sets. The view calls back into onCapture for
 * screenshots and onWarn for depth readings, and onWarn raises a shallow-water popup at most once
 * per 20 s after the previous one is dismissed. onDestroy stops the view, clears every pending
 * task and releases the sounds.
 */
package com.elriren.client.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.widget.AlertDialog;

import com.bumptech.glide.Glide;
import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.SimUtils;
import com.elriren.client.ui.newActivity.ExplainActivity;
import com.elriren.client.ui.newActivity.PhotoShareActivity;
import com.elriren.client.ui.setting.ParameterSettingActivity;
import com.elriren.client.ui.workmodle.WorkModleActivity;
import com.elriren.client.utils.ViewUtils;
import com.elriren.client.widget.SonarSurfaceView;

import java.text.DecimalFormat;
import java.util.HashMap;

public class SimActivity extends BaseActivity implements View.OnClickListener, SonarSurfaceView.OnSurfaceCapture,
		SonarSurfaceView.OnWaterWarnDeep {

	/**
	 * Handler created with the activity on the main thread. Every delayed task and every callback
	 * from the view is posted here, so onDestroy can cancel them all at once.
	 */
	Handler mHandler = new Handler();
	SonarSurfaceView plasmaView;
	View mAction;
	AlertDialog mAlertDeepDialog;
	TextView mBattery;
	ImageView mBatteryImg;
	private View ztlview;
	private DecimalFormat df = new DecimalFormat("0.0");

	private TextView jiepin, zanting, fenxiang, shezhi, shuomin,workmode;
	private ImageView jiepin_back, pause_back, share_back, manual_back, setting_back,work_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_sim);
		setImmerseLayout();
		ztlview = findViewById(R.id.ztlview);
		// From API 19 upward the spacer view is given the status bar height; on older versions it
		// keeps its inflated height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}
		ztlview.setBackgroundColor(Color.parseColor("#353b47"));
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.show_modle);
		plasmaView = (SonarSurfaceView) findViewById(R.id.surfaceview);
		plasmaView.setmOnWaterWarnDeep(this);
		// Auto explore forces mdeep to 15 before the values are sent. The write goes to the shared
		// App object, so the value stays changed after this screen closes.
		if (App.self.mSimParam.exploreauto) {
			App.self.mSimParam.mdeep = 15;
		}
		// Sensitivity is divided by 10 and cast to byte, which drops any fraction; for example 75
		// becomes 7.
		SimUtils.setParamSim((byte) (App.self.mSimParam.sensitivity / 10), App.self.mSimParam.ldeep, App.self.mSimParam.mdeep, App.self.mSimParam.frequency,
				App.self.mSimParam.clutter, App.self.mSimParam.modle, App.self.mSimParam.sonarColor, App.self.mSimParam.bgcolor);
		mBattery = (TextView) findViewById(R.id.battery_value);
		mBatteryImg = (ImageView) findViewById(R.id.battery_ico);
		((TextView) findViewById(R.id.sensitivity_value)).setText((int) App.self.mSimParam.sensitivity + "%");
		// The first battery draw runs after 100 ms. The scan starts after 500 ms, and sound
		// polling after 2 s.
		mHandler.postDelayed(mDrawBattery, 100);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				plasmaView.setStart(1);
			}
		}, 500);
		initAction();
		// A pool with one stream can play only one sound at a time. Keys 1 to 3 match fishSound
		// indices 0 to 2 in mPlay, and key 4 is the shallow-water alarm used by onWarn.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		musicId.put(1, soundPool.load(act, R.raw.big_fish, 1));
		musicId.put(2, soundPool.load(act, R.raw.medium_fish, 1));
		musicId.put(3, soundPool.load(act, R.raw.small_fish, 1));
		musicId.put(4, soundPool.load(act, R.raw.shallow_water, 1));
		mHandler.postDelayed(mPlay, 2000);
		findViewById(R.id.manual_action).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Colors and parameters are applied again on every resume, so changes made to the shared
		// settings while this screen was hidden take effect.
		changeBackGround();
		((TextView) findViewById(R.id.sensitivity_value)).setText((int) App.self.mSimParam.sensitivity + "%");
		if (App.self.mSimParam.exploreauto) {
			App.self.mSimParam.mdeep = 15;
		}
		SimUtils.setParamSim((byte) (App.self.mSimParam.sensitivity / 10), App.self.mSimParam.ldeep, App.self.mSimParam.mdeep, App.self.mSimParam.frequency,
				App.self.mSimParam.clutter, App.self.mSimParam.modle, App.self.mSimParam.sonarColor, App.self.mSimParam.bgcolor);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The handler is cleared before the pool is released, so neither mDrawBattery nor mPlay
		// can reschedule itself or play on a released pool. The popup is dismissed so it does not
		// outlive the activity.
		plasmaView.setPause();
		mHandler.removeCallbacksAndMessages(null);
		soundPool.release();
		if (mAlertDeepDialog != null && mAlertDeepDialog.isShowing()) {
			mAlertDeepDialog.dismiss();
		}
	}

	/**
	 * 依据背景颜色执行相关样式改变
	 */
	private void changeBackGround() {

		// Views are looked up again on each call. A bgcolor of 0 gives black labels with the
		// backing images shown; any other value gives white labels with the images hidden.
		jiepin = (TextView) findViewById(R.id.work_modle_capture_tv);
		jiepin_back = (ImageView) findViewById(R.id.jiepin_back);
		pause_back = (ImageView) findViewById(R.id.pause_back);
		share_back = (ImageView) findViewById(R.id.share_back);
		manual_back = (ImageView) findViewById(R.id.manual_back);
		setting_back = (ImageView) findViewById(R.id.setting_back);
		work_back = (ImageView) findViewById(R.id.work_back);
		zanting = (TextView) findViewById(R.id.work_modle_pause_tv);
		fenxiang = (TextView) findViewById(R.id.txt_photos_share);
		shezhi = (TextView) findViewById(R.id.work_modle_setting_tv);
		shuomin = (TextView) findViewById(R.id.manual_action_tv);
		workmode = (TextView) findViewById(R.id.tv_work_pattern);
		if (App.self.mSimParam.bgcolor == 0) {
			jiepin.setTextColor(Color.BLACK);
			zanting.setTextColor(Color.BLACK);
			fenxiang.setTextColor(Color.BLACK);
			shezhi.setTextColor(Color.BLACK);
			shuomin.setTextColor(Color.BLACK);
			workmode.setTextColor(Color.BLACK);
			jiepin_back.setVisibility(View.VISIBLE);
			pause_back.setVisibility(View.VISIBLE);
			share_back.setVisibility(View.VISIBLE);
			manual_back.setVisibility(View.VISIBLE);
			setting_back.setVisibility(View.VISIBLE);
			work_back.setVisibility(View.VISIBLE);

		} else {
			jiepin.setTextColor(Color.WHITE);
			zanting.setTextColor(Color.WHITE);
			fenxiang.setTextColor(Color.WHITE);
			shezhi.setTextColor(Color.WHITE);
			shuomin.setTextColor(Color.WHITE);
			workmode.setTextColor(Color.WHITE);
			jiepin_back.setVisibility(View.GONE);
			pause_back.setVisibility(View.GONE);
			share_back.setVisibility(View.GONE);
			manual_back.setVisibility(View.GONE);
			setting_back.setVisibility(View.GONE);
			work_back.setVisibility(View.GONE);
		}

	}

	/**
	 * Each icon and its label get the same listener, so tapping either one reaches the same case
	 * in onClick. The manual button is wired in onCreate instead.
	 */
	private void initAction() {
		findViewById(R.id.work_modle_action).setOnClickListener(this);
		mAction = findViewById(R.id.work_modle_action_rl);
		mAction.findViewById(R.id.work_modle_capture).setOnClickListener(this);
		mAction.findViewById(R.id.work_modle_capture_tv).setOnClickListener(this);

		mAction.findViewById(R.id.work_modle_pause).setOnClickListener(this);
		mAction.findViewById(R.id.work_modle_pause_tv).setOnClickListener(this);

		mAction.findViewById(R.id.work_modle_setting).setOnClickListener(this);
		mAction.findViewById(R.id.work_modle_setting_tv).setOnClickListener(this);

		mAction.findViewById(R.id.tv_work_pattern).setOnClickListener(this);
		
		mAction.findViewById(R.id.img_work_pattern).setOnClickListener(this);

		mAction.findViewById(R.id.img_photos_share).setOnClickListener(this);
		mAction.findViewById(R.id.txt_photos_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_btn_left:
			finish();
			break;

		case R.id.work_modle_action:
			// The action panel button only toggles the panel between shown and gone.
			if (mAction.getVisibility() == View.VISIBLE) {
				mAction.setVisibility(View.GONE);
			} else {
				mAction.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.work_modle_capture:
		case R.id.work_modle_capture_tv:
			mAction.setVisibility(View.GONE);
			// Capture is requested by registering this activity as the view's capture listener;
			// the result later arrives in onCapture.
			plasmaView.setOnSurfaceCapture(this);
			break;

		case R.id.work_modle_pause:
		case R.id.work_modle_pause_tv:
			// The label and icon show the action the next tap will perform: after pausing, the
			// label reads begin, and after resuming, it reads pause.
			if (plasmaView.isResume()) {
				plasmaView.setPause();
				((TextView) (mAction.findViewById(R.id.work_modle_pause_tv))).setText(R.string.begain);
				Glide.with(this).load(R.drawable.mode_pause).into((ImageView) findViewById(R.id.work_modle_pause1));
			} else {
				plasmaView.setResume();
				((TextView) (mAction.findViewById(R.id.work_modle_pause_tv))).setText(R.string.pause);
				Glide.with(this).load(R.mipmap.pause).into((ImageView) findViewById(R.id.work_modle_pause1));
			}
			break;

		case R.id.work_modle_setting:
		case R.id.work_modle_setting_tv:
			mAction.setVisibility(View.GONE);
			turnToActivity(ParameterSettingActivity.class, false);
			break;

		case R.id.tv_work_pattern:
		case R.id.img_work_pattern:
			// Finishing here means going back from the work mode screen does not return to this
			// one.
			turnToActivity(WorkModleActivity.class, false);
			SimActivity.this.finish();
			break;

		case R.id.txt_photos_share:
		case R.id.img_photos_share:
			// 相册分享
			turnToActivity(PhotoShareActivity.class, false);
			break;

		case R.id.manual_action:
			turnToActivity(ExplainActivity.class, false);
			break;
		}
	}

	@Override
	public void onCapture(Bitmap bitmap) {
		// The bitmap is saved on whatever thread calls this method, and only the toast is posted
		// to the main thread. A null or empty path counts as a failed save.
		final String path = ViewUtils.toBitmap(act, bitmap);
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

	private Runnable mDrawBattery = new Runnable() {
		@Override
		public void run() {
			// getBattery returns tenths of a full charge; for example, 7 shows "70%" with the 70
			// icon. A value outside 0 to 10, such as 12, first writes "120%" and then the default
			// case overwrites it with "100%", leaving the icon as it was.
			int battery = SimUtils.getBattery();
			mBattery.setText((battery * 10) + "%");
			switch (battery) {
			case 0:
				mBatteryImg.setImageResource(R.drawable.battery_0);
				break;
			case 1:
				mBatteryImg.setImageResource(R.drawable.battery_10);
				break;
			case 2:
				mBatteryImg.setImageResource(R.drawable.battery_20);
				break;
			case 3:
				mBatteryImg.setImageResource(R.drawable.battery_30);
				break;
			case 4:
				mBatteryImg.setImageResource(R.drawable.battery_40);
				break;
			case 5:
				mBatteryImg.setImageResource(R.drawable.battery_50);
				break;
			case 6:
				mBatteryImg.setImageResource(R.drawable.battery_60);
				break;
			case 7:
				mBatteryImg.setImageResource(R.drawable.battery_70);
				break;
			case 8:
				mBatteryImg.setImageResource(R.drawable.battery_80);
				break;
			case 9:
				mBatteryImg.setImageResource(R.drawable.battery_90);
				break;
			case 10:
				mBatteryImg.setImageResource(R.drawable.battery_100);
				break;
			default:
				mBattery.setText("100%");
			}
			// The task reschedules itself every 5 s until onDestroy removes it from the handler.
			mHandler.postDelayed(mDrawBattery, 5000);
		}
	};

	private SoundPool soundPool;
	private HashMap<Integer, Integer> musicId = new HashMap<Integer, Integer>();
	private Runnable mPlay = new Runnable() {
		@Override
		public void run() {
			// The view sets these flags and this task clears them, so any number of detections
			// within one 2 s tick play a sound once. When several flags are set together, the
			// single-stream pool lets a later sound cut off an earlier one.
			if (plasmaView.fishSound[0]) {
				plasmaView.fishSound[0] = false;
				try {
					// Errors from play are printed and swallowed, so the reschedule at the end of
					// the task always runs.
					soundPool.play(musicId.get(1), 1.0f, 1.0f, 0, 0, 1.0f);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (plasmaView.fishSound[1]) {
				plasmaView.fishSound[1] = false;
				try {
					soundPool.play(musicId.get(2), 1.0f, 1.0f, 0, 0, 1.0f);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (plasmaView.fishSound[2]) {
				plasmaView.fishSound[2] = false;
				try {
					soundPool.play(musicId.get(3), 1.0f, 1.0f, 0, 0, 1.0f);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			mHandler.postDelayed(mPlay, 2000);
		}
	};

	/**
	 * Time the last warning popup was dismissed. It starts at 0, so the first warning always
	 * passes the 20 s check.
	 */
	long lastDeepWarn;
	@Override
	public void onWarn(final int deep) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A warndeep of 0 or less turns the alarm off. The reading is divided by 10 before
				// the comparison; for example, deep 25 becomes 2.5 and warns when warndeep is 2.5
				// or more.
				if (App.self.mSimParam.warndeep > 0) {
					if (deep / 10f <= App.self.mSimParam.warndeep) {
						// A new popup is built only when none exists and more than 20 s have
						// passed since the last dismissal, so readings that keep arriving while it
						// is shown add nothing.
						if (mAlertDeepDialog == null && Math.abs(lastDeepWarn - System.currentTimeMillis()) > 20 * 1000) {
							if (mAlertDeepDialog != null && mAlertDeepDialog.isShowing()) {
								mAlertDeepDialog.dismiss();
							}
							mAlertDeepDialog = new AlertDialog(act, 0, getResources().getString(R.string.shallow_water_alarm), R.string.cancel, R.string.sure,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											mAlertDeepDialog.dismiss();
											mAlertDeepDialog = null;
										}
									});
							// Dismissal from any path clears the reference and stamps
							// lastDeepWarn, so the 20 s gap counts from when the user closes the
							// popup.
							mAlertDeepDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									mAlertDeepDialog = null;
									lastDeepWarn = System.currentTimeMillis();
								}
							});
							// mBatteryImg serves only as the anchor view that supplies a window;
							// the popup is centered on the screen. The alarm sound plays once per
							// popup.
							mAlertDeepDialog.showAtLocation(mBatteryImg, Gravity.CENTER, 0, 0);
							try {
								soundPool.play(musicId.get(4), 1.0f, 1.0f, 0, 0, 1.0f);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
	}
}
