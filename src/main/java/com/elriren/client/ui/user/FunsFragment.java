/*
 * Shows a paged list of users under the my_funs title. Rows come from UserData.getAttentionMyList
 * and are drawn by AttentionAdapter. onViewCreated sets the title and sizes a status-bar spacer
 * before calling the base class.
 */
package com.elriren.client.ui.user;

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
import com.elriren.client.adapter.AttentionAdapter;
import com.elriren.client.data.UserData;
import com.elriren.client.ui.CommonListFragment;

import java.util.List;

/**
 * 粉丝列表
 */
public class FunsFragment<Attention> extends CommonListFragment {
    private View ztlview;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView titleView = (TextView) view.findViewById(R.id.comm_txt_title);
        titleView.setText(R.string.my_funs);
        ztlview = view.findViewById(R.id.ztlview);
        //应用顶部留出statubar高度的空间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            ztlview.setLayoutParams(layoutParams);
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        // Runs after the title and spacer are set, so both are in place before the base class
        // setup.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Result<List<com.elriren.client.bean.Attention>> getData(int pageNo) {
        return UserData.getAttentionMyList(pageNo);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new AttentionAdapter(act, data);
    }
}
