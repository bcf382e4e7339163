/*
 * Binds Attention records to avatar-and-nickname rows in a RecyclerView and opens the other user's
 * profile when a row is tapped. Each row shows mainMember when present, otherwise member. The
 * chosen user's id travels through the row's tag to the shared click handler.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.bean.Attention;
import com.elriren.client.bean.User;
import com.elriren.client.ui.user.UserInfoOtherActivity;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.StringUtil;

import java.util.ArrayList;

/**
 * One listener instance serves every row, and the user to open is read from the tapped view's tag.
 */
public class AttentionAdapter extends RecyclerView.Adapter<AttentionAdapter.ViewHolder> implements View.OnClickListener {

    Activity act;
    ArrayList<Attention> data;

    public AttentionAdapter(Activity act, ArrayList<Attention> data) {
        this.act = act;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_attention, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Attention item = data.get(position);
        User user;
        // Prefers mainMember and falls back to member only when mainMember is null, so one of the
        // two must be set for the nickname line below.
        if(item.mainMember == null) {
            user = item.member;
        } else {
            user = item.mainMember;
        }
        holder.mName.setText(user.nickname);
        if(user.photo != null && !StringUtil.isNull(user.photo.relativePath)) {
            // Requests a decode sized to a 40dp square, converted to pixels by DensityUtils, to
            // match the avatar view.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(user.photo.relativePath))
                    .setResizeOptions(new ResizeOptions(DensityUtils.dp2px(App.self, 40), DensityUtils.dp2px(App.self, 40)))
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController)Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request).setOldController(holder.mSimpleDraweeView.getController()).build();
            holder.mSimpleDraweeView.setController(controller);
        } else {
            holder.mSimpleDraweeView.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
        }

        // onClick casts this tag to String, so user.id must be a String.
        holder.itemView.setTag(user.id);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        UserInfoOtherActivity.toUserInfoOtherActivity(act, (String)v.getTag());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView mSimpleDraweeView;
        TextView mName;

        public ViewHolder(View itemView) {
            super(itemView);
            mSimpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.user_head);
            mName = (TextView) itemView.findViewById(R.id.user_name);
        }
    }
}
