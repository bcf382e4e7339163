/*
 * Shows the current user's own circle journal entries as a paged list. Its header button opens
 * AddNoteActivity to post a new entry. onViewCreated sets up the title, the button and a
 * status-bar spacer, then hands over to the base class. getData asks FishCircleData for one page
 * at a time, and the rows are drawn by FishCircleAdapter.
 */
package com.elriren.client.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.flynn.async.Result;

import com.elriren.client.R;
import com.elriren.client.adapter.FishCircleAdapter;
import com.elriren.client.data.FishCircleData;
import com.elriren.client.ui.CommonListFragment;

import java.util.List;

public class FishCircleMyFragment<FishCircle> extends CommonListFragment {

    /**
     * Spacer at the top of the layout. It is painted in the header colour and, on KitKat and
     * later, given the status bar height.
     */
    private View ztlview;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView titleView = (TextView) view.findViewById(R.id.comm_txt_title);
        titleView.setText(R.string.tab_fish_circle);
        TextView rightButton = (TextView) view.findViewById(R.id.comm_txt_btn_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getResources().getString(R.string.delivery));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddNoteActivity.class));
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddNoteActivity.class));
            }
        });

        ztlview = view.findViewById(R.id.ztlview);
        //应用顶部留出statubar高度的空间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            ztlview.setLayoutParams(layoutParams);
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));

        // Called last, so the title, button and spacer are all configured before the base class's
        // own setup runs.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Result<List<com.elriren.client.bean.FishCircle>> getData(int pageNo) {
        return FishCircleData.getMyCircleJournal(pageNo);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // act and data belong to CommonListFragment. The adapter is built over that data list.
        return new FishCircleAdapter(act, data);
    }

}
