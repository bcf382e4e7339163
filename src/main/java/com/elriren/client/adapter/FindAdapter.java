/*
 * Binds a list of Find records to rows of item_find, showing each record's first photo, subject,
 * read-only star rating, hot-point type and distance. onBindViewHolder fills the views cached by
 * ViewHolder and stores the row's Find in the item view's tag. The adapter is the single click
 * listener for every row, and onClick reads that tag to open FindInfoActivity.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.flynn.widget.RatingBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.bean.Find;
import com.elriren.client.ui.user.FindInfoActivity;
import com.elriren.client.utils.AmapUtil;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.FontTypeUtils;

import java.util.ArrayList;

/**
 * One listener instance serves every row, so per-row state must travel in the view tag and not in
 * fields.
 */
public class FindAdapter extends RecyclerView.Adapter<FindAdapter.ViewHolder> implements View.OnClickListener {

    Activity act;
    ArrayList<Find> data;

    public FindAdapter(Activity act, ArrayList<Find> data) {
        this.act = act;
        this.data = data;

    }

    @Override
    public FindAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        Find find = data.get(position);
        if (find.photos == null || find.photos.length == 0) {
            holder.mSimpleDraweeView.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
        } else {
            // The image is decoded at DensityUtils.dp2px of 90 on each side, not at full size.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(find.photos[0].relativePath))
                    .setResizeOptions(new ResizeOptions(DensityUtils.dp2px(App.self, 90), DensityUtils.dp2px(App.self, 90))).build();
            // Passing the recycled view's current controller lets Fresco reuse it when the holder
            // is rebound.
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request).setOldController(holder.mSimpleDraweeView.getController()).build();
            holder.mSimpleDraweeView.setController(controller);
        }

        holder.mName.setText(find.subject);
        holder.mRatingBar.setStar(find.suggestLevel);
        // Turns off clicks so the stars only display suggestLevel.
        holder.mRatingBar.setmClickable(false);
        holder.mHotType.setText(act.getResources().getString(R.string.hot_type) + ": " + FontTypeUtils.getText(act, find));

        // Any exception while computing the distance, such as App.self.location being null, falls
        // back to "-" in the same format string.
        try {
            holder.mDistance.setText(String.format(act.getResources().getString(R.string.distance_str), AmapUtil.calcDis2(App.self.location.lat, App.self.location.lon, find.lat, find.lng)));
        } catch (Exception e) {
            holder.mDistance.setText(String.format(act.getResources().getString(R.string.distance_str), "-"));
        }

        // The tagged Find is what onClick passes on, so this tag must be set on every bind.
        holder.itemView.setTag(find);
        holder.itemView.setOnClickListener(this);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public SimpleDraweeView mSimpleDraweeView;
        public TextView mHotType;
        public TextView mDistance;

        RatingBar mRatingBar;

        public ViewHolder(View v) {
            super(v);

            mSimpleDraweeView = (SimpleDraweeView) v.findViewById(R.id.photo);
            mName = (TextView) v.findViewById(R.id.title);

            mRatingBar = (RatingBar) v.findViewById(R.id.rating);
            mHotType = (TextView) v.findViewById(R.id.hot_point_type);
            mDistance = (TextView) v.findViewById(R.id.hot_point_distance);
        }

    }

    @Override
    public int getItemCount() {
        // The list given to the constructor is used directly, so changes to it appear here after
        // the caller notifies the adapter.
        return data.size();
    }

    @Override
    public void onClick(View v) {
        FindInfoActivity.toFindInfoActivity(act, (Find) v.getTag());
    }
}
