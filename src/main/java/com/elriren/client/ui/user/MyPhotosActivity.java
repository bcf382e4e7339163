/*
 * Shows photos from NotesData.getPhotoList in a grid with pull-to-refresh and load-more. loadData
 * fetches the current page in the background: page 1 replaces the list and later pages are
 * appended. mAsyncDialog is non-null while a request runs, and onRefresh and onLoaderMore start a
 * new one only when it is null. page is changed before a request and stepped back when a later
 * page fails.
 */
package com.elriren.client.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.recyclerview.RecyclerViewGridLayout;
import cn.flynn.recyclerview.RecyclerViewLayout;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.adapter.PhotoAdapter;
import com.elriren.client.bean.Pic;
import com.elriren.client.data.NotesData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MyPhotosActivity extends BaseActivity implements View.OnClickListener, RecyclerViewLayout.OnRefreshLoadMoreListener {
    RecyclerViewGridLayout mRecyclerViewLayout;
    ArrayList<Pic> data = new ArrayList<>();
    PhotoAdapter mPhotoAdapter;
    /**
     * Set while a load runs and cleared in its callback. It serves both as the busy flag for
     * refresh and load-more and as the handle cancelled in onDestroy.
     */
    public AsyncDialog mAsyncDialog;
    public int page = 1;
    /**
     * Last successful result; its totalPage limits load-more.
     */
    public Result<List<Pic>> resultData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.my_photos);
        mRecyclerViewLayout = (RecyclerViewGridLayout) findViewById(R.id.list);
        mPhotoAdapter = new PhotoAdapter(act, data);
        mRecyclerViewLayout.setAdapter(mPhotoAdapter);
        mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);
        loadData();
    }

    private void loadData() {
        mAsyncDialog = new AsyncDialog<Result<java.util.List<Pic>>>(act)
                .runAsync(new Callable<Result<java.util.List<Pic>>>() {
                              @Override
                              public Result<java.util.List<Pic>> call() throws Exception {
                                  return NotesData.getPhotoList(page);
                              }
                          },
                        new CallBack<Result<java.util.List<Pic>>>() {
                            @Override
                            public void run(Result<java.util.List<Pic>> result) {
                                // The refresh indicator is stopped on every outcome.
                                mRecyclerViewLayout.onRefreshComplete();
                                if (null != result&&result.isOk()) {
                                    resultData = result;
                                    // A first page replaces the list, so a refresh does not
                                    // duplicate items.
                                    if (page <= 1) {
                                        data.clear();
                                    }
                                    data.addAll(result.data);
                                    mPhotoAdapter.notifyDataSetChanged();
                                }else if (page!=1){
                                    page--;
                                }
                                mAsyncDialog = null;
                            }
                        }
                        , 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAsyncDialog != null) {
            mAsyncDialog.cancle();
        }
    }

    @Override
    public void onRefresh() {
        if (mAsyncDialog==null){
            page=1;
            loadData();
        }
    }

    @Override
    public void onLoaderMore() {
        // Load-more needs a known result that reports more pages than are loaded. For example,
        // totalPage 3 with page 3 stops here.
        if (null!=resultData&&resultData.totalPage>page){
            if (mAsyncDialog==null){
                page++;
                loadData();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_btn_left:
                finish();
                break;
        }
    }
}
