/*
 * Lists sonar videos in a pull-to-refresh RecyclerViewLayout backed by SonarVideoAdapter and the
 * shared data list. initView binds the adapter and listeners, then loadData fills the list with
 * twenty locally built entries. Refresh and load-more only end the loading indicator. A change
 * reported by the adapter shows the item's toString as a toast.
 */
package com.elriren.client.ui.newActivity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.recyclerview.RecyclerViewLayout;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.adapter.SonarVideoAdapter;
import com.elriren.client.bean.newBean.SonarVideoInfo;

import java.util.ArrayList;

public class SonarVideoListActivity extends BaseActivity implements View.OnClickListener, SonarVideoAdapter.OnSonarVideoInfoChange, RecyclerViewLayout.OnRefreshLoadMoreListener {

    RecyclerViewLayout mRecyclerViewLayout;
    SonarVideoAdapter mAdapter;
    /**
     * Backing list shared with the adapter: items appended here appear only after
     * notifyDataSetChanged.
     */
    ArrayList<SonarVideoInfo> data = new ArrayList<SonarVideoInfo>();
    private View ztlview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sonar_video_list);
        setImmerseLayout();
        ztlview=findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));//这里需要重新绑定控件类型
        }
        ztlview.setBackgroundColor(Color.parseColor("#333943"));
        initView();
    }


    /**
     * The adapter and listeners are attached before loadData, so the first notifyDataSetChanged
     * reaches a bound adapter.
     */
    private void initView() {
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.txt_video_list);
        mRecyclerViewLayout = (RecyclerViewLayout) findViewById(R.id.listview);
        mAdapter = new SonarVideoAdapter(this, data);
        mRecyclerViewLayout.setAdapter(mAdapter);
        mAdapter.setOnSonarVideoInfoChange(this);
        mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);
        loadData();
    }

    private void loadData() {
        // Builds exactly twenty entries with ids "0" to "19", an empty image and a fixed time
        // string.
        for (int i = 0; i < 20; i++) {
            SonarVideoInfo mInfo = new SonarVideoInfo();
            mInfo.setId("" + i);
            mInfo.setImage("");
            mInfo.setName("视频" + i);
            // Integer division makes i / 2 zero only for i = 0 and 1, so those two entries get
            // "10S" and the other eighteen get "5S".
            if (i / 2 == 0) {
                mInfo.setVodeoTime("10S");
            } else {
                mInfo.setVodeoTime("5S");
            }

            mInfo.setTime("2018-07-27");
            data.add(mInfo);
        }
        // One notification after the loop redraws the whole list, rather than once per added item.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (R.id.comm_btn_left == view.getId()) {
            finish();
        }
    }


    @Override
    public void onRefresh() {
        // Ends the refresh indicator without reloading, so the list keeps its twenty entries.
        mRecyclerViewLayout.onRefreshComplete();
    }

    @Override
    public void onLoaderMore() {
        // Load-more also just ends the indicator, and no entries are appended.
        mRecyclerViewLayout.onRefreshComplete();
    }

    @Override
    public void onChange(SonarVideoInfo info) {
        // Shows the changed item's toString as a short toast.
        Toast.makeText(act, "" + info.toString(), Toast.LENGTH_SHORT).show();
    }
}
