/*
 * Lists the members behind ThumbUp records with an avatar and a nickname, and opens a profile on
 * tap. Avatars load through Fresco, downsampled to 42dp square, or fall back to a bundled drawable
 * when there is no member, photo or path. A tap opens the user's own profile screen when the
 * member id equals the signed-in user's id in App.self, and another user's profile otherwise.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.content.Intent;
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
import com.elriren.client.bean.ThumbUp;
import com.elriren.client.ui.user.UserInfoActivity;
import com.elriren.client.ui.user.UserInfoOtherActivity;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.StringUtil;

import java.util.ArrayList;

public class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.ViewHolder> implements View.OnClickListener {

	Activity act;
	ArrayList<ThumbUp> data;

	public LikeAdapter(Activity a, ArrayList<ThumbUp> d) {
		act = a;
		data = d;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater lif = LayoutInflater.from(parent.getContext());
		return new ViewHolder(lif.inflate(R.layout.item_like, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		ThumbUp thumbUp = data.get(position);

		if(thumbUp.member!=null&&thumbUp.member.photo!=null&&!StringUtil.isNull(thumbUp.member.photo.relativePath)){

			// ResizeOptions makes Fresco decode at about the shown size instead of the full image.
			ImageRequest imageRequest = ImageRequestBuilder
					.newBuilderWithSource(Uri.parse(thumbUp.member.photo.relativePath))
					.setResizeOptions(new ResizeOptions(DensityUtils.dp2px(App.self,42), DensityUtils.dp2px(App.self,42)))
					.build();

			final PipelineDraweeController controller = (PipelineDraweeController)Fresco.newDraweeControllerBuilder()
					.setImageRequest(imageRequest)
					.setOldController(holder.mSimpleDraweeView.getController())
					.build();

			holder.mSimpleDraweeView.setController(controller);
		}else{
			holder.mSimpleDraweeView.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
		}
		// Without a member the name is cleared, so a recycled row shows no old name.
		holder.mName.setText(thumbUp.member != null ? thumbUp.member.nickname : null);
		holder.itemView.setTag(thumbUp);
		holder.itemView.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onClick(View v) {
		ThumbUp thumbUp = (ThumbUp) v.getTag();
		// Rows without a member ignore taps; the comparison needs App.self.user and member.id to
		// be non-null.
		if(thumbUp.member != null){
			if(thumbUp.member.id.equals(App.self.user.id)){
				act.startActivity(new Intent(act,UserInfoActivity.class));
			}else{
				UserInfoOtherActivity.toUserInfoOtherActivity(act, thumbUp.member.id);
			}
		}

	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		SimpleDraweeView mSimpleDraweeView;
		TextView mName;

		public ViewHolder(View itemView) {
			super(itemView);
			mSimpleDraweeView = (SimpleDraweeView)
					itemView.findViewById(R.id.photo);
			mName = (TextView)itemView.findViewById(R.id.uname);
		}
	}
}
