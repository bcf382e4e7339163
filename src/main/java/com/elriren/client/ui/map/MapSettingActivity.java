/*
 * Shows the map types from the map_type string array as a single-choice list and returns the
 * user's pick to the caller. The caller starts it through toMapSettingActivity with a 1-based
 * position, and onCreate marks the matching row as selected. Tapping a row sends back a 1-based
 * value under DATA_TAG with RESULT_OK and closes the screen. The back button closes it without
 * setting a result.
 */
package com.elriren.client.ui.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elriren.client.BaseActivity;
import com.elriren.client.OnItemClickListener;
import com.elriren.client.R;
import com.elriren.client.adapter.OptionAdapter;
import com.elriren.client.bean.Option;

import java.util.ArrayList;

public class MapSettingActivity extends BaseActivity implements OnItemClickListener, View.OnClickListener {

    public final static String DATA_TAG = "data";

    public static final String POSITION = "position";

    /**
     * Spacer view that fills the status-bar area while the layout is immersive.
     */
    private View ztlview;

    private static final int RQ = 0x1A7;

    RecyclerView mRecyclerView;
    OptionAdapter mOptionAdapter;
    ArrayList<Option> data = new ArrayList<Option>();
    int position;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_setting);
        setImmerseLayout();
        ztlview=findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The layout params are LinearLayout ones, so the spacer's parent in the layout must
            // be a LinearLayout. The height becomes the status-bar height only on KitKat and
            // later.
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));//这里需要重新绑定控件类型
        }
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.setting);
        // The position is 1-based and defaults to 1 when the extra is absent, which selects the
        // first entry.
        position = getIntent().getIntExtra(POSITION, 1);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
        String[] value = getResources().getStringArray(R.array.map_type);
        System.out.println("设置地图模式   " + value.length);
        for (int i = 0; i < value.length; i++) {
            Option option = new Option(value[i]);
            System.out.println("当前地图模式:" + i + "  position:" + position);
            // The array index is 0-based and position is 1-based, so position 3 marks index 2, the
            // third map type. A position of 0 or beyond the array length selects nothing.
            if (i == position - 1) {
                option.select = true;
            }
            data.add(option);
        }
        mOptionAdapter = new OptionAdapter(act, data, "");
        mRecyclerView.setAdapter(mOptionAdapter);
        mOptionAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view, String title) {
        Intent intent = new Intent();
        Bundle mbundle = new Bundle();
        // The view's tag is cast to int and raised by one, so a tag of 0 returns 1. This mirrors
        // the position - 1 offset used in onCreate.
        mbundle.putInt(DATA_TAG, (int) view.getTag() + 1);
        intent.putExtras(mbundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Launches the screen for a result under the caller's requestCode. The caller reads DATA_TAG
     * from the returned extras when resultCode is RESULT_OK; leaving through the back button gives
     * RESULT_CANCELED.
     */
    public static void toMapSettingActivity(Activity activity, int requestCode, int position) {
        Intent intent = new Intent(activity, MapSettingActivity.class);
        intent.putExtra(MapSettingActivity.POSITION, position);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        if(R.id.comm_btn_left == view.getId()){
            finish();
        }
    }
}
