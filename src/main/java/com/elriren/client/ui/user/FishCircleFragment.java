/*
 * Shows a paged list of circle posts in a CommonListFragment. getData fetches each page from
 * FishCircleData.getCircleJournal, and getAdapter wraps the inherited list in a FishCircleAdapter.
 * onViewCreated sets up the shared header before handing over to the base class.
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
import com.elriren.client.bean.FishCircle;
import com.elriren.client.data.FishCircleData;
import com.elriren.client.ui.CommonListFragment;

import java.util.List;

/**
 * Everyone's circle posts; the twin of FishCircleMyFragment.
 */
public class FishCircleFragment extends CommonListFragment<FishCircle> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.comm_txt_title)).setText(R.string.tab_fish_circle);
        TextView rightButton = (TextView) view.findViewById(R.id.comm_txt_btn_right);
        // The right header button is made visible here, and each tap opens AddNoteActivity.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.delivery);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddNoteActivity.class));
            }
        });
        View ztlview = view.findViewById(R.id.ztlview);
        // From KitKat on, the spacer view gets the status bar's height; on older versions it keeps
        // its layout size but still takes the colour below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        // The base setup runs last, after the title, button and spacer are configured.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Result<List<FishCircle>> getData(int pageNo) {
        return FishCircleData.getCircleJournal(pageNo);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new FishCircleAdapter(act, data);
    }
}
