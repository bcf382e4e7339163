/*
 * Lists favourited hotspots as cards with the owner's avatar, subject, star rating, type and
 * distance from the device. A tap opens the hotspot details. A long press opens a confirm dialog
 * whose delete button cancels the favourite in the background and, on success, removes the card.
 * The single mAlertDialog field tracks the open dialog, so a new long press or detaching from the
 * RecyclerView dismisses it.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.AlertDialog;
import cn.flynn.widget.RatingBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.bean.FavFind;
import com.elriren.client.data.FindData;
import com.elriren.client.ui.user.FindInfoActivity;
import com.elriren.client.utils.AmapUtil;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.FontTypeUtils;
import com.elriren.client.utils.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class FavFindAdapter extends RecyclerView.Adapter<FavFindAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    Activity act;
    ArrayList<FavFind> data;
    /**
     * The only confirm dialog this adapter keeps; it is replaced on each long press.
     */
    AlertDialog mAlertDialog;

    public FavFindAdapter(Activity act, ArrayList<FavFind> data) {
        this.act = act;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_find, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FavFind fav = data.get(position);
        // member and its photo may both be missing; only a non-empty path triggers a 90dp square
        // load, and otherwise the sd drawable shows.
        if(fav.member != null && fav.member.photo != null && !StringUtil.isNull(fav.member.photo.relativePath)){
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(fav.member.photo.relativePath))
                    .setResizeOptions(new ResizeOptions(DensityUtils.dp2px(App.self, 90), DensityUtils.dp2px(App.self, 90)))
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController)Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request).setOldController(holder.mSimpleDraweeView.getController()).build();
            holder.mSimpleDraweeView.setController(controller);
        } else {
            holder.mSimpleDraweeView.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
        }
        holder.mName.setText(fav.hotspot.subject);
        holder.mRatingBar.setStar(fav.hotspot.suggestLevel);
        // The stars are display-only here; setStar takes the hotspot's suggestLevel.
        holder.mRatingBar.setmClickable(false);
        holder.mHotType.setText(act.getResources().getString(R.string.hot_type) + ": " + FontTypeUtils.getText(act, fav.hotspot));
        // Any exception while reading the app location or computing the distance shows "-" in the
        // same format string instead.
        try {
            holder.mDistance.setText(String.format(act.getResources().getString(R.string.distance_str), AmapUtil.calcDis2(App.self.location.lat, App.self.location.lon, fav.hotspot.lat, fav.hotspot.lng)));
        } catch(Exception e) {
            holder.mDistance.setText(String.format(act.getResources().getString(R.string.distance_str), "-"));
        }
        // The whole FavFind is the tag, so both click handlers get the hotspot and can remove the
        // exact list entry.
        holder.itemView.setTag(fav);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        // Opens details for the hotspot carried by the tapped card's tag.
        FindInfoActivity.toFindInfoActivity(act, ((FavFind)v.getTag()).hotspot);
    }

    @Override
    public boolean onLongClick(View v) {
        // Closes any dialog still open from an earlier long press before the field is replaced.
        if(mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        // A final copy lets the async callback below remove this item even if positions have
        // shifted since the long press.
        final FavFind f = (FavFind)v.getTag();
        mAlertDialog = new AlertDialog(act, R.string.tab_fav, act.getResources().getString(R.string.delete_tip), R.string.dialog_cancel, R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                // Runs the cancel request through AsyncDialog with the http_connection string, and
                // its callback receives the Result.
                new AsyncDialog<Result<Integer>>(act).runAsync(new Callable< Result<Integer> >() {
                    @Override
                    public Result<Integer> call() throws Exception {
                        return FindData.cancelHotspotEnshrine(f.hotspotId);
                    }
                }, new CallBack<Result<Integer>>() {

                    @Override
                    public void run(Result<Integer> result) {
                        // Only an OK result removes the item and refreshes. A failed result toasts
                        // its message, and a null result shows nothing.
                        if(result != null && result.isOk()) {
                            // notifyDataSetChanged rebinds all rows after the removal, so no
                            // position bookkeeping is needed.
                            data.remove(f);
                            notifyDataSetChanged();
                            Toast.makeText(act, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                        } else if(result != null) {
                            Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, R.string.http_connection);
            }
        });
        mAlertDialog.showAtLocation(v, Gravity.CENTER, 0, 0);
        // Returning true consumes the long press, so the row's click handler does not also fire.
        return true;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if(mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView mSimpleDraweeView;
        TextView mName;
        RatingBar mRatingBar;
        TextView mHotType;
        TextView mDistance;

        public ViewHolder(View itemView) {
            super(itemView);
            mSimpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.photo);
            mName = (TextView) itemView.findViewById(R.id.title);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.rating);
            mHotType = (TextView) itemView.findViewById(R.id.hot_point_type);
            mDistance = (TextView) itemView.findViewById(R.id.hot_point_distance);
        }
    }
}
