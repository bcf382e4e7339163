/*
 * Binds Reply comments to rows of item_comment, each showing the author's avatar, nickname and
 * text. onBindViewHolder uses the views that ViewHolder looks up once per inflated row. A missing
 * author or a missing avatar falls back to a placeholder image and an empty name.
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
import com.elriren.client.bean.Reply;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.StringUtil;

import java.util.ArrayList;

/**
 * 评论
 */
public class FindCommentAdapter extends RecyclerView.Adapter<FindCommentAdapter.ViewHolder> {

    /**
     * Held but not read by any method shown here.
     */
    Activity act;

    /**
     * Rows map one-to-one to this list, which the adapter reads without copying.
     */
    ArrayList<Reply> data;

    public FindCommentAdapter(Activity act, ArrayList<Reply> data) {
        this.act = act;
        this.data = data;
    }

    @Override
    public FindCommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Reply reply = data.get(position);

        // The avatar is loaded only when the member, the photo and a non-empty relativePath (as
        // judged by StringUtil.isNull) are all present. If any of them is missing, the row shows
        // the bundled placeholder.
        if (reply.member != null && reply.member.photo != null && !StringUtil.isNull(reply.member.photo.relativePath)) {
            // Decodes the avatar at DensityUtils.dp2px of 42 per side and reuses the holder's old
            // controller on rebind.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(reply.member.photo.relativePath))
                    .setResizeOptions(new ResizeOptions(DensityUtils.dp2px(App.self, 42), DensityUtils.dp2px(App.self, 42))).build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request).setOldController(holder.mSimpleDraweeView.getController()).build();
            holder.mSimpleDraweeView.setController(controller);
        } else {
            holder.mSimpleDraweeView.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
        }

        // A null member shows an empty name rather than failing.
        holder.mUser.setText(reply.member != null ? reply.member.nickname : "");
        holder.mContent.setText(reply.content);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the three child views so that findViewById runs once per inflated row, not once per
     * bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mSimpleDraweeView;
        public TextView mUser;
        public TextView mContent;

        public ViewHolder(View v) {
            super(v);
            mSimpleDraweeView = (SimpleDraweeView) v.findViewById(R.id.user_head);
            mUser = (TextView) v.findViewById(R.id.uname);
            mContent = (TextView) v.findViewById(R.id.content);
        }

    }
}
