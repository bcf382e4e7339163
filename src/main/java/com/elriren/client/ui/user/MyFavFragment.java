/*
 * Lists the current user's favorites page by page: CommonListFragment calls getData with a page
 * number, which fetches from FindData.getMyHotspotEnshrineList, and builds its RecyclerView
 * adapter from getAdapter over the inherited data list. onViewCreated sets the title and sizes
 * ztlview before handing over to the superclass.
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
import com.elriren.client.adapter.FavFindAdapter;
import com.elriren.client.data.FindData;
import com.elriren.client.ui.CommonListFragment;

import java.util.List;

/**
 * 我的收藏
 */
public class MyFavFragment<FavFind> extends CommonListFragment {
    private View ztlview ;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.comm_txt_title)).setText(R.string.my_fav);
        ztlview = view.findViewById(R.id.ztlview) ;
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight()));
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        // Called after the header is set up, so the superclass's own view work starts from a
        // titled, sized header.
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * The bean type is written fully qualified because the class's type parameter FavFind hides
     * the bean's simple name inside this class.
     */
    @Override
    public Result<List<com.elriren.client.bean.FavFind>> getData(int page) {
        return FindData.getMyHotspotEnshrineList(page);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Wraps the inherited data list, so pages loaded by the superclass feed this adapter.
        return new FavFindAdapter(act,data);
    }
}
