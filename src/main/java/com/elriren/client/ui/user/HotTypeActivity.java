/*
 * Lets the user pick hot-spot types from a checklist and returns the choice as a semicolon-joined
 * string of type values. With no findHotType extra, loadData takes the list from the static
 * mineHot cache of AMapActivity or GMapActivity, or fetches it if neither exists. With findHotType
 * "hotType", the list comes from SharedPreferences or from the intent's Find list. Each source
 * marks the items whose value appears in the string stored for the current mode. Confirming stores
 * the new string under that mode's key, broadcasts it locally and returns it as the activity
 * result.
 */
package com.elriren.client.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.adapter.HotTypeAdapter;
import com.elriren.client.bean.Find;
import com.elriren.client.bean.HotType;
import com.elriren.client.bean.HotTypeResult;
import com.elriren.client.data.FindData;
import com.elriren.client.ui.map.AMapActivity;
import com.elriren.client.ui.map.GMapActivity;
import com.elriren.client.utils.GsonUtils;
import com.elriren.client.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class HotTypeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Action of the local broadcast sent on confirm. Its extras are "data", the joined values, and
	 * "data_one", the last selected item.
	 */
	public static final String HOT_TYPE_CHANGE_ACTION = "com.fish.hot_type.change";
	public static final String HOT_TYPE = "hot_type";

	/**
	 * Backing list handed to the adapter at creation. It is filled afterwards, so every fill ends
	 * with notifyDataSetChanged.
	 */
	ArrayList<HotType> data = new ArrayList<>();
	/**
	 * Used both as the intent extra key and as the value compared with it. When the extra equals
	 * this string, the first item is preselected.
	 */
	public static final String HOT_TYPE_CHOOSE = "hot_type_choose";
	public static final String HOT_TYPE_CLOSE = "hot_type_close";
	String action;

	HotTypeAdapter mHotTypeAdapter;

	RecyclerView mRecyclerView;
	View mSwitch;

	/**
	 * In loadData only the exact value addHot selects the addHot_china key. On confirm, any
	 * non-empty value writes to that key.
	 */
	private String addHot;

	/**
	 * The value find_hot_type selects the find_hot_type_china key, both when loading and on
	 * confirm.
	 */
	private String type;

	/**
	 * From the findHotType extra. Empty means loadData, and "hotType" means the saved or intent
	 * list with the china_fHType key. Any other value leaves the list empty.
	 */
	private String hotType;

	/**
	 * Filled from the "hoteType" extra, and read only when no hotTypeData is saved yet.
	 */
	private List<Find> dataFind;

	private View ztlview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_type);
		setImmerseLayout();
		ztlview = this.findViewById(R.id.ztlview);
		//应用顶部留出statubar高度的空间
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
			ztlview.setLayoutParams(layoutParams);
		}
		ztlview.setBackgroundColor(Color.parseColor("#353b47"));
		addHot = getIntent().getStringExtra("addHot");
		type = getIntent().getStringExtra("type");

		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.hot_type);

		TextView rightTitle = (TextView) findViewById(R.id.comm_txt_btn_right);
		rightTitle.setText(R.string.sure);
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setOnClickListener(this);

		mSwitch = findViewById(R.id.hot_type_switch);
		// Starts selected, which matches the list being visible. Each click flips the switch and
		// the list's visibility together.
		mSwitch.setSelected(true);
		mSwitch.setOnClickListener(this);

		mRecyclerView = (RecyclerView) findViewById(R.id.list);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));

		action = getIntent().getStringExtra(HOT_TYPE_CHOOSE);

		mHotTypeAdapter = new HotTypeAdapter(act, data, action);
		mRecyclerView.setAdapter(mHotTypeAdapter);
		hotType = getIntent().getStringExtra("findHotType");
		System.out.println("热点类型："+hotType);

		if (TextUtils.isEmpty(hotType)){
			System.out.println("热点类型111："+hotType);
			loadData();
		}else{
			if (hotType.equals("hotType")) {
				String hotTypeData = SharePreferenceUtil.getString(HotTypeActivity.this, "hotTypeData");
				// No saved list yet: the list is built from the intent's Find items and saved. On
				// this path, selections stored under china_fHType are not applied.
				if (TextUtils.isEmpty(hotTypeData)){
					dataFind = (List<Find>) getIntent().getSerializableExtra("hoteType");
					boolean isContain =false;
					for (int i =0;i<dataFind.size();i++){
						HotType sysDictionary = dataFind.get(i).sysDictionary;
						//判断热点类型是否已经存在，避免重复保存
						if (data.size()>0){
							for (HotType hotType : data) {
								// An item counts as already present when some stored value
								// equals its value.
								if (hotType.value.equals(sysDictionary.value)){
									isContain=true;
									break;
								}else {
									isContain = false;
								}
							}
							if (!isContain){
								data.add(sysDictionary);
							}

						}else{
							data.add(sysDictionary);
						}
					}
					// Saved as JSON under hotTypeData, so later visits in this mode take the else
					// branch and read the list from there.
					SharePreferenceUtil.setValue(this,"hotTypeData", GsonUtils.listToJson(data));

				}else {
					System.out.println("类型数据：" + hotTypeData);
					String chinaData = SharePreferenceUtil.getString(act, "china_fHType");
					// The stored selection is values joined by ';'. For example, "A;C" flags the
					// parsed items whose values are A and C.
					String[] chinaHType = chinaData.split(";");
					List<HotType> hotTypeList = GsonUtils.fromJsonList(hotTypeData, HotType.class);
					for (String value : chinaHType) {
						for (HotType hotType : hotTypeList) {
							if (value.equals(hotType.value)) {
								hotType.select = true;
								break;
							}
						}
					}
					data.addAll(hotTypeList);
				}

				mHotTypeAdapter.notifyDataSetChanged();

			}
		}

	}

	private void loadData() {

		// Static caches held by the map screens. AMapActivity's cache is used first when both are
		// set.
		if (AMapActivity.mineHot != null) {
			if (AMapActivity.mineHot.data != null) {
				if (AMapActivity.mineHot.data.OTHER != null) {
					String[] china ;
					// Same key choice as on confirm, so reopening in the same mode shows the last
					// confirmed choice. The order is addHot, then find_hot_type, then hot_type.
					if (!TextUtils.isEmpty(addHot) && "addHot".equals(addHot)) {
						china = SharePreferenceUtil.getString(act, "addHot_china").split(";");
					} else if(!TextUtils.isEmpty(type) && "find_hot_type".equals(type)){
						china = SharePreferenceUtil.getString(act, "find_hot_type_china").split(";");
						System.out.println("XXXX:"+china.toString());
					}else {
						china = SharePreferenceUtil.getString(act, HOT_TYPE).split(";");
					}
					// HOTSPOT items go in before OTHER items. This fixes the list order and
					// decides which item counts as first for preselection.
					for (HotType hotType : AMapActivity.mineHot.data.HOTSPOT) {
						hotType.select = false;
						if (china != null) {
							for (String value : china) {
								if (value.equals(hotType.value)) {
									// The shared cached objects are cleared above, so only the stored
									// selection of this screen is shown.
									hotType.select = true;
									break;
								}
							}
						}
						data.add(hotType);
					}
					for (HotType hotType : AMapActivity.mineHot.data.OTHER) {
						hotType.select = false;
						if (china != null) {
							for (String value : china) {
								if (value.equals(hotType.value)) {
									hotType.select = true;
									break;
								}
							}
						}
						data.add(hotType);
					}

				}
			}
			// In choose mode item 0 is marked selected whatever the stored values say, so a
			// non-empty list always has a selection.
			if (HOT_TYPE_CHOOSE.equals(action) && data.size() > 0) {
				data.get(0).select = true;
			}
			if (!TextUtils.isEmpty(addHot) && "addHot".equals(addHot)) {
				mHotTypeAdapter.setType(addHot);
			}
			mHotTypeAdapter.notifyDataSetChanged();
		} else if (GMapActivity.mineHot != null) {
			if (GMapActivity.mineHot.data.OTHER != null) {
				String[] china ;
				if (!TextUtils.isEmpty(addHot) && "addHot".equals(addHot)) {
					china = SharePreferenceUtil.getString(act, "addHot_china").split(";");
				} else if(!TextUtils.isEmpty(type) && "find_hot_type".equals(type)){
					china = SharePreferenceUtil.getString(act, "find_hot_type_china").split(";");
					System.out.println("XXXX:"+china.toString());
				}else {
					china = SharePreferenceUtil.getString(act, HOT_TYPE).split(";");
				}
				for (HotType hotType : GMapActivity.mineHot.data.HOTSPOT) {
					hotType.select = false;
					if (china != null) {
						for (String value : china) {
							if (value.equals(hotType.value)) {
								hotType.select = true;
								break;
							}
						}
					}
					data.add(hotType);
				}
				for (HotType hotType : GMapActivity.mineHot.data.OTHER) {
					hotType.select = false;
					if (china != null) {
						for (String value : china) {
							if (value.equals(hotType.value)) {
								hotType.select = true;
								break;
							}
						}
					}
					data.add(hotType);
				}
			}
			if (HOT_TYPE_CHOOSE.equals(action) && data.size() > 0) {
				data.get(0).select = true;
			}

			if (!TextUtils.isEmpty(addHot) && "addHot".equals(addHot)) {
				mHotTypeAdapter.setType(addHot);
			}
			mHotTypeAdapter.notifyDataSetChanged();
		} else {
			// With neither cache available, FindData.getHotspotType runs through
			// AsyncDialog.runAsync, and the callback fills the list from its result.
			new AsyncDialog<Result<HotTypeResult>>(act).runAsync(new Callable<Result<HotTypeResult>>() {
				@Override
				public Result<HotTypeResult> call() throws Exception {
					return FindData.getHotspotType();
				}
			}, new CallBack<Result<HotTypeResult>>() {
				@Override
				public void run(Result<HotTypeResult> result) {
					if (result != null && result.isOk()) {
						if (result.data.OTHER != null) {
							String[] china ;
							if (!TextUtils.isEmpty(HotTypeActivity.this.addHot) && "addHot".equals(HotTypeActivity.this.addHot)) {
								china = SharePreferenceUtil.getString(act, "addHot_china").split(";");
							} else if(!TextUtils.isEmpty(HotTypeActivity.this.type) && "find_hot_type".equals(HotTypeActivity.this.type)){
								china = SharePreferenceUtil.getString(act, "find_hot_type_china").split(";");
								System.out.println("XXXX:"+china.toString());
							}else {
								china = SharePreferenceUtil.getString(act, HOT_TYPE).split(";");
							}
							// Unlike the cached branches, select flags are not cleared before
							// matching. Any flag already true on a returned item stays true.
							for (HotType hotType : result.data.HOTSPOT) {
								if (china != null) {
									for (String value : china) {
										if (value.equals(hotType.value)) {
											hotType.select = true;
											break;
										}
									}
								}
								data.add(hotType);
							}

							for (HotType hotType : result.data.OTHER) {
								if (china != null) {
									for (String value : china) {
										if (value.equals(hotType.value)) {
											hotType.select = true;
											break;
										}
									}
								}
								data.add(hotType);
							}


						}
						if (HOT_TYPE_CHOOSE.equals(action) && data.size() > 0) {
							data.get(0).select = true;
						}
						if (!TextUtils.isEmpty(HotTypeActivity.this.addHot) && "addHot".equals(HotTypeActivity.this.addHot)) {
							mHotTypeAdapter.setType(HotTypeActivity.this.addHot);
						}
						mHotTypeAdapter.notifyDataSetChanged();
					} else {
						// A null result shows the generic http_err text. A failed result shows its
						// own message.
						Toast.makeText(act, result != null ? result.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
					}
				}
			}, R.string.http_connection);


		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_btn_left:
			finish();
			break;
		case R.id.comm_txt_btn_right:
			// Joins the selected values in list order with ';' and then drops the trailing ';'.
			// For example, selecting A and C gives "A;C". one ends as the last selected item; with
			// no selection it is null and the string is empty.
			StringBuffer sb = new StringBuffer();
			HotType one = null;
            for (HotType hotType : data) {
                if (hotType.select) {
                    sb.append(hotType.value);
					sb.append(";");
					one = hotType;
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            // From here the local data shadows the field.
            String data = sb.toString();
			// Store key by mode: findHotType "hotType" writes china_fHType; otherwise a non-empty
			// addHot writes addHot_china; otherwise type find_hot_type writes find_hot_type_china;
			// otherwise hot_type is used. onCreate and loadData read these same keys.
			if (!TextUtils.isEmpty(hotType)){
				if (hotType.equals("hotType")) {
					SharePreferenceUtil.setValue(act, "china_fHType", data);
				}else if (TextUtils.isEmpty(hotType)) {
					SharePreferenceUtil.setValue(act, HotTypeActivity.HOT_TYPE, data);
				}
			}else if (!TextUtils.isEmpty(addHot)) {
				SharePreferenceUtil.setValue(act, "addHot_china", data);
			} else if("find_hot_type".equals(type)){
				SharePreferenceUtil.setValue(act, "find_hot_type_china", data);
			}  else if (TextUtils.isEmpty(hotType)) {
				SharePreferenceUtil.setValue(act, HotTypeActivity.HOT_TYPE, data);
			}


			// The same intent is broadcast within the app process and set as the result, so both
			// local receivers and a startActivityForResult caller get it.
			Intent intent = new Intent(HotTypeActivity.HOT_TYPE_CHANGE_ACTION);
            intent.putExtra("data", data);
			intent.putExtra("data_one", one);
			LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
            setResult(RESULT_OK, intent);
            act.finish();
            break;
		case R.id.hot_type_switch:
			// Only hides or shows the list. The select flags in data are left unchanged.
			mSwitch.setSelected(!mSwitch.isSelected());
			mRecyclerView.setVisibility(mSwitch.isSelected() ? View.VISIBLE : View.GONE);
			break;
		default:
			break;
		}
	}

}
