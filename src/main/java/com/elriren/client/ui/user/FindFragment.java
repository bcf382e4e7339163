/*
 * Lists hotspot finds near a location, filtered by a hot type, inside a CommonListFragment. Its
 * getData passes hottype, lat, lon and page size 20 to FindData.getCircleHotspotList. The location
 * comes from a city saved under the key city when the UI language is Chinese, and otherwise from
 * App.self.location. Two local broadcasts keep the list current: a hot type change and a city
 * change each update the matching field and call onRefresh. The city broadcast also saves the city
 * for later launches. Both receivers are registered in onViewCreated and unregistered in
 * onDestroyView.
 */
package com.elriren.client.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.flynn.async.Result;

import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.adapter.MyHotAdapter;
import com.elriren.client.bean.City;
import com.elriren.client.bean.Find;
import com.elriren.client.data.FindData;
import com.elriren.client.ui.CityListActivity;
import com.elriren.client.ui.CommonListFragment;
import com.elriren.client.utils.FileUtils;
import com.elriren.client.utils.SharePreferenceUtil;

import java.util.List;

public class FindFragment extends CommonListFragment implements View.OnClickListener {
	TextView mTitle;
	double lat;
	double lon; 
	private View ztlview;
	private TextView citychoose,hotchoose;
	
	private static final String SELECT_CITY = "city";
	
	String hottype;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mTitle = (TextView) view.findViewById(R.id.comm_txt_title);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.tab_find);
		ztlview = view.findViewById(R.id.ztlview);
		citychoose = (TextView) view.findViewById(R.id.city_choose);
		hotchoose = (TextView) view.findViewById(R.id.hot_choose);
		
		view.findViewById(R.id.ischooseCity).setVisibility(View.VISIBLE);
		
		FindInfoActivity.isfound=true;
		
		//高度是沉浸式布局栏的高度
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}
		//设置颜色，也就是你提前准备设置的颜色
		ztlview.setBackgroundColor(Color.parseColor("#353b47"));
 		
		// Only a zh locale restores a saved city; other languages use the current location.
		if("zh".equals(getResources().getConfiguration().locale.getLanguage())){
			City city = (City) FileUtils.readObject(SELECT_CITY, act);
			if (city == null) {
				// If App.self.location cannot be read, the exception is ignored and lat and lon
				// keep their previous values, which are 0 on first creation.
				try {
					lat = App.self.location.lat;
					lon = App.self.location.lon;
				} catch (Exception e) {
				}
				mTitle.setText(R.string.tab_find);
			} else {
				onNewCity(city.g);
			}
		}else{
			mTitle.setText(R.string.tab_find);
			try {
				lat = App.self.location.lat;
				lon = App.self.location.lon;
			} catch (Exception e) {
			}
		}
		
		
 		
		TextView mOnlyText = (TextView) view.findViewById(R.id.comm_txt_btn_right);
		mOnlyText.setText(R.string.hot_type);
		mOnlyText.setVisibility(View.GONE);
		
		citychoose.setOnClickListener(this);
		hotchoose.setOnClickListener(this);
		
		hottype=SharePreferenceUtil.getString(act, "find_hot_type_china");
		System.out.println("热点类型:"+hottype);
		
		registReceiver();
		
		// Called after lat, lon and hottype are set, since getData reads those fields.
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public Result<List<Find>> getData(int page) {
		return FindData.getCircleHotspotList(hottype,page,lat,lon,20);
	}
		
	private void registReceiver(){
		IntentFilter mFilter = new IntentFilter("com.fish.hot_type.change");
		LocalBroadcastManager.getInstance(act).registerReceiver(receiver, mFilter); 
		
		IntentFilter mFilter2 = new IntentFilter("com.fish.city.change");
		LocalBroadcastManager.getInstance(act).registerReceiver(receiver2, mFilter2); 
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(act).unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(act).unregisterReceiver(receiver2);
	}
	
	private BroadcastReceiver receiver2 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			City city = (City) intent.getSerializableExtra("data"); 
			if(city!=null){
				onNewCity(city.g);
				// Saved under the same key onViewCreated reads, so the chosen city is restored
				// next time in a zh locale.
				FileUtils.saveObject(city, SELECT_CITY, act);
			}
		}
	};
	
	// location is "lon,lat|..."; only the first pair is used
	private void onNewCity(String location) {
		try {
			// Example: "116.4,39.9|117.2,39.1" gives lon 116.4 and lat 39.9. The fields change
			// only after both numbers parse, so a string that fails to parse leaves the location
			// and the list as they were.
			String[] arr = location.split("\\|")[0].split(",");
			double lon = Double.valueOf(arr[0]);
			double lat = Double.valueOf(arr[1]);
			this.lon = lon;
			this.lat = lat;
			onRefresh();
		} catch (Exception e) {
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String mtype=intent.getStringExtra("data");
			
			// A missing type, or the type already in use, is ignored so the list is not reloaded
			// for nothing.
			if(mtype==null || mtype.equals(hottype)){
				return;
			}else{
				hottype=mtype;
				onRefresh();
			}
		}
	};
	
	@Override
	public RecyclerView.Adapter getAdapter() {
		return new MyHotAdapter(act, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_choose:
			turnToActivity(CityListActivity.class);
			break;
		case R.id.hot_choose:
			Intent intent = new Intent(getActivity(), HotTypeActivity.class);
			intent.putExtra("type", "find_hot_type");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
