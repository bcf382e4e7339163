/*
 * Binds Reply records to rows showing the author's avatar, nickname and comment text, and opens a
 * profile when a row is tapped. The row's tag holds the author User. The shared click handler
 * reads that User to choose between the current user's own profile screen and another user's
 * profile.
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
import com.elriren.client.bean.Reply;
import com.elriren.client.bean.User;
import com.elriren.client.ui.user.UserInfoActivity;
import com.elriren.client.ui.user.UserInfoOtherActivity;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.StringUtil;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> implements View.OnClickListener{

	Activity act;
	ArrayList<Reply> data;

	public CommentAdapter(Activity act, ArrayList<Reply> data) {
		this.act = act;
		this.data = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_comment, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Reply item = data.get(position);
		// Each Reply must have a non-null member. The avatar loads as a 42dp square when a photo
		// path exists; otherwise the bundled sd drawable is shown.
		if(item.member.photo != null && !StringUtil.isNull(item.member.photo.relativePath))
		{
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.member.photo.relativePath))
					.setResizeOptions(new ResizeOptions(DensityUtils.dp2px(App.self, 42), DensityUtils.dp2px(App.self, 42)))
					.build();
			PipelineDraweeController controller = (PipelineDraweeController)Fresco.newDraweeControllerBuilder()
					.setImageRequest(request).setOldController(holder.mSimpleDraweeView.getController()).build();
			holder.mSimpleDraweeView.setController(controller);
		}
		else{
			holder.mSimpleDraweeView.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
		}
		holder.mName.setText(item.member.nickname);
		holder.mContent.setText(item.content);
		// The whole User is stored, not just its id, so onClick can compare ids without another
		// lookup.
		holder.itemView.setTag(item.member);
		// One listener instance, this adapter, serves all rows.
		holder.itemView.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onClick(View view) {
		User u = (User) view.getTag();

		// A match with the logged-in user's id opens UserInfoActivity, and any other id goes to
		// UserInfoOtherActivity; App.self.user must be set when a row is tapped.
		if(u.id.equals(App.self.user.id)) {
			act.startActivity(new Intent(act, UserInfoActivity.class));
		} else {
			UserInfoOtherActivity.toUserInfoOtherActivity(act, u.id);
		}
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		SimpleDraweeView mSimpleDraweeView;
		TextView mName;
		TextView mContent;

		public ViewHolder(View itemView) {
			super(itemView);
			mSimpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.user_head);
			mName = (TextView) itemView.findViewById(R.id.uname);
			mContent = (TextView) itemView.findViewById(R.id.content);
		}
	}
}
