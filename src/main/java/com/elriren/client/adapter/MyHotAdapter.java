/*
 * Binds a list of Find hotspots into rows showing a photo, title, type, address, distance and a
 * read-only star rating. Each bind also starts a background thread that reverse-geocodes the
 * hotspot's lat/lng and posts the address back to the UI thread. Every row carries its Find as the
 * view tag. The click handler uses that tag to open the hotspot's detail screen, and the
 * long-press handler uses it to confirm and run a server-side delete. A successful delete removes
 * the item from the shared list, refreshes the whole adapter and sends a local broadcast.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.AlertDialog;
import cn.flynn.widget.RatingBar;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.bumptech.glide.Glide;
import com.elriren.client.R;
import com.elriren.client.bean.Find;
import com.elriren.client.data.FindData;
import com.elriren.client.ui.user.FindInfoActivity;
import com.elriren.client.utils.AmapUtil;
import com.elriren.client.utils.FontTypeUtils;
import com.elriren.client.utils.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class MyHotAdapter extends RecyclerView.Adapter<MyHotAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Used for resources, image loading, the geocoder, UI-thread posting and dialogs, and held for
     * the adapter's whole life.
     */
    Activity act;
    /**
     * Stored by reference, not copied, so a successful delete shrinks the caller's list too.
     */
    ArrayList<Find> data;

    public MyHotAdapter(Activity act, ArrayList<Find> data) {
        this.act = act;
        this.data = data;
    }

    @Override
    public MyHotAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_hot, parent, false);
        MyHotAdapter.ViewHolder vh = new MyHotAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Find find = data.get(position);

        if (find.member == null || find.member.photo == null || StringUtil.isNull(find.member.photo.relativePath))
            holder.mPhoto.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
        else {
            String img_path = "";
            if (find.photos != null && find.photos.length > 0)
                img_path = find.photos[0].relativePath;

            Glide.with(act).load(Uri.parse(img_path))
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.sd)
                    .into(holder.mPhoto);
        }

        // A null or empty subject shows the title_not_set string instead.
        holder.mName.setText(TextUtils.isEmpty(find.subject) ? act.getResources().getString(R.string.title_not_set) : find.subject);
        holder.mHotType.setText(act.getResources().getString(R.string.hot_type) + ": " + FontTypeUtils.getText(act, find));
        // Copied into finals so the anonymous thread below can capture them.
        final double lat = find.lat;
        final double lng = find.lng;
        // Reverse geocoding is a blocking network call, so each bind starts its own thread. Any
        // exception is swallowed and leaves the address text empty. A recycled row drops the
        // earlier hotspot's address, and a late answer for that hotspot is not shown.
        holder.mAddr.setText("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lng), 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                    GeocodeSearch geocoderSearch = new GeocodeSearch(act);
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    final String myaddress = geocoderSearch.getFromLocation(query).getFormatAddress();
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Compares by reference with the Find stored as the row tag at the end
                            // of this bind.
                            if (holder.itemView.getTag() == find) {
                                holder.mAddr.setText(myaddress);
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();

        // If formatting the distance throws, the row still shows the distance string, with "-" in
        // place of the value.
        try {
            holder.mDistance.setText(String.format(act.getResources().getString(R.string.distance_str), AmapUtil.mOrKm(find.distance)));
        } catch (Exception e) {
            holder.mDistance.setText(String.format(act.getResources().getString(R.string.distance_str), "-"));
        }

        holder.mRatingBar.setStar(find.suggestLevel);
        // Display only: tapping the stars does nothing.
        holder.mRatingBar.setmClickable(false);

        // The tag is the Find itself, read by onClick, onLongClick and the address check above.
        // The adapter is the click and long-click listener for every row.
        holder.itemView.setTag(find);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        // Opens the detail screen for the Find stored in the tapped row's tag.
        FindInfoActivity.toFindInfoActivity(act, (Find) v.getTag());
    }

    /**
     * Holds at most one confirm dialog. The delete button reads it to close itself, and
     * onDetachedFromRecyclerView closes it if it is still showing.
     */
    AlertDialog mAlertDialog;

    @Override
    public boolean onLongClick(View v) {
        // A dialog still open from an earlier long press is closed before a new one replaces the
        // reference.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        // Captured as final so the delete task and callback act on the pressed hotspot even if the
        // row is rebound in the meantime.
        final Find find = (Find) v.getTag();

        mAlertDialog = new AlertDialog(act, R.string.tab_fav, act.getResources().getString(R.string.delete_tip), R.string.dialog_cancel, R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();

                // The Callable wraps the server delete by hotspot id, and the CallBack below
                // handles its Result, which may be null.
                new AsyncDialog<Result<Integer>>(act)
                        .runAsync(new Callable<Result<Integer>>() {
                                      @Override
                                      public Result<Integer> call() throws Exception {
                                          return FindData.deleteHotspot(find.id);
                                      }
                                  },
                                new CallBack<Result<Integer>>() {
                                    @Override
                                    public void run(Result<Integer> result) {
                                        if (result != null && result.isOk()) {
                                            // ArrayList.remove(Object) drops the first element
                                            // equal to this Find. The full refresh rebinds every
                                            // row so tags match the shorter list.
                                            data.remove(find);
                                            notifyDataSetChanged();

                                            // Other screens listening for this local action can
                                            // refresh after the delete.
                                            LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent("com.fish.hots.del_succeed"));
                                            Toast.makeText(act, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A null result shows the generic http_err text, and a
                                            // failed result shows the server's message.
                                            Toast.makeText(act, result != null ? result.message : act.getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                },
                                R.string.http_connection);
            }
        });
        mAlertDialog.showAtLocation(v, Gravity.CENTER, 0, 0);

        // Returning true consumes the long press, so the row's click listener does not also open
        // the detail screen.
        return true;
    }

    /**
     * Looks up the row's views once per inflated item so later binds reuse them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mPhoto;
        TextView mName, mDistance, mAddr, mHotType;
        RatingBar mRatingBar;

        public ViewHolder(View v) {
            super(v);
            mPhoto = (ImageView) v.findViewById(R.id.photo);
            mName = (TextView) v.findViewById(R.id.title);
            mRatingBar = (RatingBar) v.findViewById(R.id.rating);
            mDistance = (TextView) v.findViewById(R.id.hot_distance);
            mHotType = (TextView) v.findViewById(R.id.hot_point_type);
            mAddr = (TextView) v.findViewById(R.id.hot_loc);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Closes a pending confirm dialog when the adapter leaves its RecyclerView, so it does not
        // stay on screen without its list.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }
}
