/*
 * Lists the thumb-ups of one circle journal entry, one page at a time, through CommonListFragment.
 * newInstance stores the entry id in the fragment arguments. onViewCreated reads it back into
 * notepadId, and getData sends it with each page number to FishCircleData.
 */
package com.elriren.client.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.flynn.async.Result;

import com.elriren.client.R;
import com.elriren.client.adapter.LikeAdapter;
import com.elriren.client.data.FishCircleData;
import com.elriren.client.ui.CommonListFragment;

import java.util.List;

/**
 * 钓圈点赞列表
 */
public class FishCircleLikeFragment<ThumbUp> extends CommonListFragment {

    private static final String ID_TAG = "notepadId";

    String notepadId;

    /**
     * The id goes into the arguments bundle rather than a constructor parameter because Android
     * restores arguments when it recreates the fragment.
     */
    public static FishCircleLikeFragment newInstance(String notepadId) {
        FishCircleLikeFragment fragment = new FishCircleLikeFragment();
        Bundle args = new Bundle();
        args.putString(ID_TAG, notepadId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.title_layout).setVisibility(View.GONE);
        // Read before super.onViewCreated, so notepadId is already set when any setup in the base
        // class runs.
        notepadId = getArguments().getString(ID_TAG);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Result<List<com.elriren.client.bean.ThumbUp>> getData(int pageNo) {
        return FishCircleData.getCircleJournalThumbUpList(notepadId, pageNo);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new LikeAdapter(act, data);
    }

}
