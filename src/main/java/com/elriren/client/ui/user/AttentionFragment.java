/*
 * Shows the user's followed list on top of CommonListFragment: getData loads one page through
 * UserData.getMyAttentionList, getAdapter wraps the base class's data in an AttentionAdapter, and
 * onResume reloads the list each time the fragment comes back to the front.
 */
package com.elriren.client.ui.user;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.flynn.async.Result;

import com.elriren.client.R;
import com.elriren.client.adapter.AttentionAdapter;
import com.elriren.client.data.UserData;
import com.elriren.client.ui.CommonListFragment;

import java.util.List;

public class AttentionFragment <Attention> extends CommonListFragment {
    private View ztlview;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView)view.findViewById(R.id.comm_txt_title)).setText(R.string.my_attention);
        ztlview=view.findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Result<List<com.elriren.client.bean.Attention>> getData(int page) {
        return UserData.getMyAttentionList(page);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new AttentionAdapter(act, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after every resume, including the first, so the list is refreshed each time the
        // fragment is shown again.
        onRefresh();
    }
}
