/*
 * Shows a paged list of History records for the user given by mid, switching between an
 * own-history request that sends the token and an other-user request that does not, depending on
 * whether mid equals the logged-in user's id. For the own list it also listens for local
 * broadcasts that either change one loaded entry's privilege flag in place or reload the whole
 * list. newInstance must supply the arguments, because onViewCreated reads them and sets isMyTrack
 * before calling super.onViewCreated, so the fields are ready before the base class builds its
 * view.
 */
package com.elriren.client.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.flynn.async.Result;

import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.adapter.HistoryAdapter;
import com.elriren.client.bean.History;
import com.elriren.client.data.HistoryData;
import com.elriren.client.ui.CommonListFragment;

import java.util.List;

public class UserHistoryFragment extends CommonListFragment<History> {

    private static final String ID_TAG = "mid";

    String token;
    String mid;
    private View ztlview;

    private boolean usBd;

    private boolean isMyTrack = true;
    
    /**
     * Stores the three values in the argument Bundle so they survive fragment recreation;
     * onViewCreated reads them back under the same keys.
     */
    public static UserHistoryFragment newInstance(String mid, String token, boolean usBd) {
        UserHistoryFragment f = new UserHistoryFragment();
        Bundle b = new Bundle();
        b.putString(ID_TAG, mid);
        b.putString("token", token);
        b.putBoolean("usBd", usBd);
        f.setArguments(b);
        return f;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mid = getArguments().getString(ID_TAG);
        token = getArguments().getString("token");
        usBd = getArguments().getBoolean("usBd");
        // Needs App.self.user to be non-null; its id decides the title, the data source in getData
        // and the flag handed to the adapter.
        isMyTrack = App.self.user.id.equals(mid);
        if (isMyTrack) {
            // Only the own list subscribes to the "com.fish.his.chg" action.
            IntentFilter intentFilter = new IntentFilter(
                    "com.fish.his.chg");
            LocalBroadcastManager
                    .getInstance(act)
                    .registerReceiver(freshReceiver , intentFilter);
            ((TextView) view.findViewById(R.id.comm_txt_title)).setText(R.string.my_track);
        }else{
            ((TextView) view.findViewById(R.id.comm_txt_title)).setText(R.string.other_track);
        }
        ztlview = view.findViewById(R.id.ztlview);
        // From KitKat on, the ztlview spacer is resized to the status bar height; on older
        // versions it keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(act)
                .unregisterReceiver(freshReceiver);
    }

    /**
     * A non-empty "data" extra is a History id: the first loaded entry with that id gets privilege
     * set from "data_private" (false when absent), and the loop stops there. For example, data "7"
     * with data_private true sets privilege on entry 7 only. An empty or missing extra reloads
     * through onRefresh.
     */
    private BroadcastReceiver freshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            boolean sul = intent.getBooleanExtra(
                    "data_private", false);
            if (!TextUtils.isEmpty(data)) {
                int size = UserHistoryFragment.this.data.size();
                for (int i = 0; i < size; i++) {
                    History sc = UserHistoryFragment.this.data.get(i);
                    if (sc.id.equals(data)) {
                        sc.privilege = sul;
                        break;
                    }
                }
            } else {
                UserHistoryFragment.this.onRefresh();
            }
        }
    };

    /**
     * Page numbering is passed through unchanged; the own request also needs token, while the
     * other request needs only mid.
     */
    @Override
    public Result<List<History>> getData(int page) {
        if (isMyTrack) {
            return HistoryData.getMyHistory(mid , token , page);
        } else {
            return HistoryData.getOtherHistory(mid , page);
        }
    }

    /**
     * The adapter gets the same data list, so the receiver's in-place privilege changes reach the
     * entries it displays.
     */
    @Override
    public RecyclerView.Adapter getAdapter() {
        return new HistoryAdapter(act, data , isMyTrack , usBd);
    }

}
