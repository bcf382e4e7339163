/*
 * Lets the user pick one value for a single device setting. onCreate sizes the status-bar spacer,
 * then initData reads the "titleItemType" extra, maps it to a case 0–7, fills bgData with that
 * setting's choices, and marks the row matching the value held in App.self.mSimParam.
 * setListViewData hands the rows and the same tag string to OptionAdapter and registers this
 * activity for item clicks. onClick(View, String) switches on that tag string, writes the tapped
 * row's index back into mSimParam, saves the whole object with SimParamUtils.save and closes the
 * screen, so each visit changes at most one setting.
 */
package com.elriren.client.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.OnItemClickListener;
import com.elriren.client.R;
import com.elriren.client.adapter.OptionAdapter;
import com.elriren.client.bean.Option;
import com.elriren.client.utils.SimParamUtils;

import java.util.ArrayList;

public class SettingsItemActivity extends BaseActivity implements OnItemClickListener, View.OnClickListener{
	public static final String TAG = "SettingsItemActivity";
	/**
	 * Accepted values of the "titleItemType" extra; the matched string picks the rows built in
	 * initData and the field that onClick writes.
	 */
	private final String PL_TAG = "frequency";
	private final String DEEP_WARN_TAG = "deep_warn";
	private final String FISH_ALARM_TAG = "fish_alarm_rl";
	private final String CUTTER_TAG = "cutter_rl";
	private final String UNIT_TAG = "unit_rl";
	private final String BG_TAG = "BG_TAG";
	private final String SONAR_TAG = "SONAR_TAG";
	private final String FRESH_TAG = "FRESH_TAG";
	private final String MODLE_TAG = "MODLE_TAG";
	private final String ICON_TAG = "ICON_TAG";
	// 列表
	RecyclerView mRecyclerView;
	/**
	 * Rows for the current setting; setListViewData sets each Option's select flag to mark the
	 * stored choice.
	 */
	ArrayList<Option> bgData = new ArrayList<Option>();
	OptionAdapter mOptionAdapter;
	Activity act;
	private View ztlview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_item);
		act = this;
		ztlview=findViewById(R.id.ztlview);
		setImmerseLayout();
		// On KitKat and later the spacer takes exactly the status-bar height so the title bar
		// starts below it; on older versions the layout's own size is kept.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}
		ztlview.setBackgroundColor(Color.parseColor("#333943"));
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);

		// 点击左边返回
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// -1 means no known tag matched; then neither switch below adds a row, the title keeps its
		// layout text, and an empty list is shown.
		int type = -1;
		Intent intent = getIntent();
		String item_type = intent.getStringExtra("titleItemType");
		Log.e(TAG, "得到的值："+item_type);
		// The extra must be present: a switch on a null String throws NullPointerException.
		switch (item_type) {
			case PL_TAG:
				type = 0;
				break;
			case FISH_ALARM_TAG:
				type = 1;
				break;
			case CUTTER_TAG:
				type = 2;
				break;
			case UNIT_TAG:
				type = 3;
				break;
			case BG_TAG:
				type = 4;
				break;
			case SONAR_TAG:
				type = 5;
				break;
			case MODLE_TAG:
				type = 6;
				break;
			case ICON_TAG:
				type = 7;
				break;
		}
		// Index of the row to mark; the stored setting fields below are used directly as row
		// indices, so their values must line up with the order in which rows are added.
		int checkPos = 0;
		switch (type) {
			case 0:
				((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.work_frequency);
				bgData.add(new Option("125K"));
				// The only row, 125K, is code 3.
				checkPos = App.self.mSimParam.frequency == 3 ? 0 : -1;
				break;
			case 1:
				((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.fish_alarm);
				bgData.add(new Option(getResources().getString(R.string.off)));
				bgData.add(new Option(getResources().getString(R.string.big_fish)));
				bgData.add(new Option(getResources().getString(R.string.big_mid_fish)));
				bgData.add(new Option(getResources().getString(R.string.all_fish)));
				// Fish alarm codes 0–3 follow the row order off, big, big and mid, all fish; e.g.
				// fishtype 2 marks the third row.
				checkPos = App.self.mSimParam.fishtype;
				break;
			case 2:
				((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.clutter_suppression);
				bgData.add(new Option(getResources().getString(R.string.off)));
				bgData.add(new Option(getResources().getString(R.string.low)));
				bgData.add(new Option(getResources().getString(R.string.mid)));
				bgData.add(new Option(getResources().getString(R.string.high)));
				checkPos = App.self.mSimParam.clutter;
				break;
			case 3:
				((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.unit);
				bgData.add(new Option("m/℃"));
				bgData.add(new Option("m/℉"));
				bgData.add(new Option("ft/℃"));
				bgData.add(new Option("ft/℉"));
				checkPos = App.self.mSimParam.unit;
				break;
			case 4:
				((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.background_color);
				bgData.add(new Option(getResources().getString(R.string.white)));
				bgData.add(new Option(getResources().getString(R.string.black)));
				checkPos = App.self.mSimParam.bgcolor;
				break;
			case 5:
				((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.sonar_color);
				bgData.add(new Option(getResources().getString(R.string.red)));
				bgData.add(new Option(getResources().getString(R.string.blue)));
				bgData.add(new Option(getResources().getString(R.string.gry)));
				checkPos = App.self.mSimParam.sonarColor;
				break;
			case 6:
				((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.show_model);
				bgData.add(new Option(getResources().getString(R.string.modle_simple)));
				bgData.add(new Option(getResources().getString(R.string.professinal_modle)));
				checkPos = App.self.mSimParam.modle;
				break;
			case 7:
				((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.fish_icon_label);
				bgData.add(new Option(getResources().getString(R.string.txt_open)));
				bgData.add(new Option(getResources().getString(R.string.off)));
				// Row 0 means the icon is shown, so true marks row 0 and false marks row 1.
				if(App.self.mSimParam.fishIco)
					checkPos = 0;
				else
					checkPos = 1;
				break;
		}
		setListViewData(bgData,item_type,checkPos);
	}
	/**
	 * 设置适配器
	 * @param data
	 * @param mType
	 * @param checkPos
	 */
	private void setListViewData(ArrayList<Option> data,String mType ,int checkPos) {
		mRecyclerView.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
		// 全部数据先设置为没有选中，然后设置当前选中的
		for (Option sd : data) {
			sd.select = false;
		}
		// Out-of-range positions leave every row unselected, e.g. -1 from the frequency case, or a
		// stored clutter of 5 against four rows.
		if (checkPos >= 0 && checkPos < data.size())
			data.get(checkPos).select = true;

		// The adapter receives the same tag string that onClick(View, String) switches on.
		mOptionAdapter = new OptionAdapter(act, data,mType);
		mRecyclerView.setAdapter(mOptionAdapter);
		mOptionAdapter.setOnItemClickListener(this);
	}
	/**
	 * 适配器子项点击事件
	 * @param mView
	 * @param mType
	 */
	@Override
	public void onClick(View mView,String mType) {
		// The clicked view's tag is unboxed as an Integer row index and narrowed to byte; indices
		// 0–3 fit, so the stored value equals the row number.
		switch (mType){
			case PL_TAG:
				// Frequency has only one row, so any click stores code 3 without reading the tag.
				App.self.mSimParam.frequency = 3;
				break;
			case FISH_ALARM_TAG:
				App.self.mSimParam.fishtype = (byte)(int)mView.getTag();
				break;
			case CUTTER_TAG:
				App.self.mSimParam.clutter = (byte)(int)mView.getTag();
				break;
			case UNIT_TAG:
				App.self.mSimParam.unit = (byte)(int)mView.getTag();
				break;
			case BG_TAG:
				App.self.mSimParam.bgcolor = (byte)(int)mView.getTag();
				break;
			case SONAR_TAG:
				App.self.mSimParam.sonarColor = (byte)(int)mView.getTag();
				break;
			case MODLE_TAG:
				App.self.mSimParam.modle = (byte)(int)mView.getTag();
				break;
			case ICON_TAG:
				// Inverse of the mapping in initData: row 0 turns the icon on, any other row turns
				// it off.
				if((int)mView.getTag() == 0)
					App.self.mSimParam.fishIco = true;
				else
					App.self.mSimParam.fishIco = false;
				break;
		}
		// Saved even when the tag matched no case, then the screen closes; other screens read the
		// new value from the shared App.self.mSimParam.
		SimParamUtils.save(act,App.self.mSimParam);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the left title button is registered here; it closes without saving.
		switch (v.getId()) {
			case R.id.comm_btn_left:
				finish();
				break;
		}
	}
}
