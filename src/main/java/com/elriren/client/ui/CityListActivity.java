/*
 * Shows the province and city list from a JSON text asset bundled with the app, in a
 * pull-to-refresh RecyclerView. In onCreate the screen sets up the title bar, sizes the status-bar
 * spacer and binds a ProvienceAdapter to the shared data list, then starts loadData. loadData
 * reads and parses the asset off the main thread through AsyncDialog, and its callback fills data
 * and refreshes the adapter. The refresh and load-more gestures only stop the spinner, because the
 * whole list comes from one local file. readAssetResource is public and static so other screens
 * can reuse it.
 */
package com.elriren.client.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.recyclerview.RecyclerViewLayout;

import com.google.gson.reflect.TypeToken;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.adapter.ProvienceAdapter;
import com.elriren.client.bean.Provience;
import com.elriren.client.data.BaseEntry;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CityListActivity extends BaseActivity implements
        RecyclerViewLayout.OnRefreshLoadMoreListener, View.OnClickListener {
    public static final String ACTION_CITY_CHANGE = "com.fish.city.change";
    public RecyclerView.Adapter mAdapter;
    public RecyclerViewLayout mRecyclerViewLayout;
    ArrayList<Provience> data = new ArrayList<Provience>();
    public int page = 1;
    public Result<List<Provience>> resultData;
    public AsyncDialog mAsyncDialog;
    private View ztlview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_recycleview);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        setImmerseLayout();
        ztlview = findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.city_title);
        mRecyclerViewLayout = (RecyclerViewLayout) findViewById(R.id.listview);
        mAdapter = new ProvienceAdapter(act, data);
        mRecyclerViewLayout.setAdapter(mAdapter);
        mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);
        loadData();
    }

    /**
     * Returns the asset's whole text, or the empty string when the asset can't be opened or read,
     * so callers never get null.
     */
    public static String readAssetResource(Context ctx, String assetFileName) {
        AssetManager assetManager = ctx.getAssets();
        String strResponse = "";
        try {
            InputStream ims = assetManager.open(assetFileName);
            strResponse = getStringFromInputStream(ims);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResponse;
    }

    /**
     * Joins the lines read with readLine without any separators, so the line breaks are lost. Read
     * errors are ignored and whatever was read up to that point is returned. The reader, and
     * through it the stream, is closed in finally.
     */
    private static String getStringFromInputStream(InputStream a_is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(a_is));
            while ((line = br.readLine()) != null)
                sb.append(line);
        } catch (Exception e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * The Callable runs on a background thread and builds a Result. The CallBack then runs with
     * that Result, and mAsyncDialog keeps the running task until the callback clears it.
     */
    private void loadData() {
        mAsyncDialog = new AsyncDialog<>(act).runAsync(new Callable<Result<List<Provience>>>() {
            @Override
            public Result<List<Provience>> call() throws Exception {
                Result<List<Provience>> resultT = new Result<List<Provience>>();
                try {
                    String expertJson = readAssetResource(act, "BaiduMap_cityCenter2.txt");
                    resultT.data = BaseEntry.gson.fromJson(expertJson, new TypeToken<List<Provience>>() {
                    }.getType());
                    // The code is set only after parsing succeeds; a parse exception is swallowed
                    // and leaves the Result without a code.
                    resultT.code = "200";
                } catch (Exception e) {
                }

                return resultT;

            }
        }, new CallBack<Result<List<Provience>>>() {
            @Override
            public void run(Result<List<Provience>> result) {
                // Stops the refresh indicator first so it ends whether or not the load succeeded.
                mRecyclerViewLayout.onRefreshComplete();
                if (result != null && result.isOk()) {
                    resultData = result;
                    // Nothing in this class raises page above 1, so each successful load replaces
                    // the list instead of appending to it.
                    if (page <= 1) data.clear();
                    // Parsing can yield null data, and addAll would throw on null, so this check
                    // guards it.
                    if (result.data != null)
                        data.addAll(result.data);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // With page fixed at 1 this branch never changes page; a failed load leaves
                    // the current list as it is.
                    if (page != 1) page--;
                }
                mAsyncDialog = null;
            }
        }, 0);
    }


    @Override
    public void onRefresh() {
        // The data is a fixed local asset, so a refresh has nothing new to fetch and only ends the
        // gesture.
        mRecyclerViewLayout.onRefreshComplete();
    }

    @Override
    public void onLoaderMore() {
        mRecyclerViewLayout.onRefreshComplete();
    }


    @Override
    public void onClick(View v) {
        if (R.id.comm_btn_left == v.getId()) {
            finish();
        }
    }
}
