/*
 * Shows a full-screen popup that lists the given cities in a vertical RecyclerView under a title
 * taken from a string resource. The city array goes straight to CityAdapter. The popup sets no
 * item listener of its own and keeps no selection, so it reports nothing back to the caller.
 */
package com.elriren.client.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elriren.client.R;
import com.elriren.client.adapter.CityAdapter;
import com.elriren.client.bean.City;

public class CityPop extends PopupWindow {

    //支持的城市列表
    Activity act;
    RecyclerView mRecyclerView;
    CityAdapter mOptionAdapter;

    public CityPop(Activity activity, City[] citys, int titleResId) {
        super(activity);
        this.act = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);

        View view = LayoutInflater.from(activity).inflate(R.layout.pop_list_layout, null);
        setContentView(view);
        //title 赋值
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        // The int overload of setText treats titleResId as a string resource id, so it must be a
        // valid resource, not a number to display.
        tv_title.setText(titleResId);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Vertical and not reversed, so the first city is at the top.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        mOptionAdapter = new CityAdapter(activity, citys);
        mRecyclerView.setAdapter(mOptionAdapter);

    }

}
