/*
 * Shows a full-screen single-choice list: the title comes from a string resource, the options
 * appear in a vertical RecyclerView through OptionAdapter, and item clicks go to the caller's
 * OnItemClickListener. Before the adapter is built, the constructor rewrites the select flag on
 * every Option so that at most the one at index select is marked. The Option objects are the
 * caller's own, so the caller also sees this reset after construction.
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

import com.elriren.client.OnItemClickListener;
import com.elriren.client.R;
import com.elriren.client.adapter.OptionAdapter;
import com.elriren.client.bean.Option;

import java.util.ArrayList;

public class ListPop extends PopupWindow {

    //选项指示
    Activity act;
    RecyclerView mRecyclerView;
    OptionAdapter mOptionAdapter;

    public ListPop(Activity activity, ArrayList<Option> options, OnItemClickListener onItemClickListener, String type, int select, int titleResId) {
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
        tv_title.setText(titleResId);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        //清除所有选中状态，再选中指定项(有效范围 0 ~ size-1)
        for (Option option : options) {
            option.select = false;
        }

        // An out-of-range select, such as -1 or options.size(), leaves every option unselected
        // instead of throwing. With 3 options, select 2 marks the last one.
        if (select >= 0 && select < options.size()) {
            options.get(select).select = true;
        }
        // The flags must be set before the adapter is created, so that the first bind shows the
        // right selection.
        mOptionAdapter = new OptionAdapter(activity, options, type);
        mRecyclerView.setAdapter(mOptionAdapter);
        // The listener goes on the adapter, not on the RecyclerView, so row clicks reach the
        // caller only through OptionAdapter.
        mOptionAdapter.setOnItemClickListener(onItemClickListener);
    }

}
