/*
 * Base for paged list screens. A subclass supplies getData(page) and getAdapter, and this class
 * handles the layout, loading and paging. onViewCreated binds the adapter and starts loadData,
 * which calls getData on a background thread through AsyncDialog and merges the result into data
 * in the callback. mAsyncDialog stays non-null while a load runs and acts as the guard that stops
 * refresh and load-more from starting overlapping loads. page is shared between those triggers and
 * the callback.
 */
package com.elriren.client.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.recyclerview.RecyclerViewLayout;

import com.elriren.client.BaseFragment;
import com.elriren.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class CommonListFragment<T> extends BaseFragment
        implements RecyclerViewLayout.OnRefreshLoadMoreListener, View.OnCreateContextMenuListener {
    public RecyclerView.Adapter mAdapter;
    public RecyclerViewLayout mRecyclerViewLayout;
    public ArrayList<T> data = new ArrayList<T>();
    /**
     * One-based page number passed to getData. It is raised by load-more and rolled back when that
     * load fails.
     */
    public int page = 1;
    public Result<List<T>> resultData;
    public AsyncDialog mAsyncDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_recycleview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View comm_btn_left = view.findViewById(R.id.comm_btn_left);
        if (comm_btn_left != null) {
            comm_btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (act != null) {
                        act.finish();
                    }
                }
            });
        }
        mRecyclerViewLayout = (RecyclerViewLayout) view.findViewById(R.id.listview);
        mAdapter = getAdapter();
        mRecyclerViewLayout.setAdapter(mAdapter);
        mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);
        loadData();
    }

    /**
     * 获取数据
     */
    public abstract Result<List<T>> getData(int page);

    /**
     * 获取一个adapter
     */
    public abstract RecyclerView.Adapter getAdapter();

    private void loadData() {
        mAsyncDialog = new AsyncDialog<>(act).runAsync(new Callable<Result<List<T>>>() {
            @Override
            public Result<List<T>> call() throws Exception {
                // Reads page when the task runs, so the value set just before loadData is the one
                // requested.
                return getData(page);
            }
        }, new CallBack<Result<List<T>>>() {
            @Override
            public void run(Result<List<T>> result) {
                mRecyclerViewLayout.onRefreshComplete();
                if (result != null && result.isOk()) {
                    resultData = result;
                    // Page 1 replaces the list and later pages append to it. result.data must be
                    // non-null here, or addAll throws.
                    if (page <= 1) data.clear();
                    data.addAll(result.data);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Undoes the increment made by onLoaderMore so the same page is requested
                    // again on the next scroll.
                    if (page != 1) page--;
                }
                // Clearing the task reopens the guard in onRefresh and onLoaderMore.
                mAsyncDialog = null;
            }
        }, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished load so its callback doesn't touch views after the fragment is
        // gone.
        if (mAsyncDialog != null)
            mAsyncDialog.cancle();
    }

    @Override
    public void onResume() {
        // Reloads page 1 on every resume. On the first resume the load started in onViewCreated is
        // still running, so the guard skips a second load.
        onRefresh();
        super.onResume();
    }

    @Override
    public void onRefresh() {
        if (mAsyncDialog == null) {
            page = 1;
            loadData();
        }

    }

    @Override
    public void onLoaderMore() {
        // Example: with totalPage 3 and page 2 idle, page becomes 3 and loads; at page 3 the
        // condition fails and nothing more loads.
        if (resultData != null && resultData.totalPage > page && mAsyncDialog == null) {
            page++;
            loadData();
        }
    }
}
