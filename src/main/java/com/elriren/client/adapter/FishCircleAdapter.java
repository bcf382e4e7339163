/*
 * Binds FishCircle posts to rows of item_fishcirle: avatar, nickname, follow label, text, time,
 * address, like and reply counts, and a grid of photos three to a row. Each row stores its
 * FishCircle in the tags of clickable views, and every row shares the same listener fields, which
 * read those tags back. Like, follow, service request and hide actions call FishCircleData or
 * UserData through AsyncDialog. On success they change the tagged FishCircle or the data list in
 * place and call notifyDataSetChanged, with no reload from the server. The static isMy flag is
 * shared by every instance. It hides the service and hide buttons and is forwarded to the detail
 * screen.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.FlowLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.bean.FishCircle;
import com.elriren.client.bean.Pic;
import com.elriren.client.data.FishCircleData;
import com.elriren.client.data.UserData;
import com.elriren.client.ui.photo.ViewPagerActivity;
import com.elriren.client.ui.user.FishCircleActivity;
import com.elriren.client.ui.user.UserInfoOtherActivity;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.ScreenUtils;
import com.elriren.client.utils.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 钓友圈
 */
public class FishCircleAdapter extends RecyclerView.Adapter<FishCircleAdapter.ViewHolder> {

    Activity act;

    /**
     * Static, so it applies to every FishCircleAdapter at once. It must be set before rows are
     * bound, because it is read during binding and on detail clicks.
     */
    public static boolean isMy = false;

    ArrayList<FishCircle> data;

    public FishCircleAdapter(Activity act, ArrayList<FishCircle> data) {
        this.act = act;
        this.data = data;
    }

    @Override
    public FishCircleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fishcirle, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        FishCircle fishCircle = data.get(position);

        // The avatar is loaded only when member, photo and a non-empty relativePath all exist,
        // decoded at DensityUtils.dp2px of 40 per side. Otherwise the placeholder is shown.
        if (fishCircle.member != null && fishCircle.member.photo != null && !StringUtil.isNull(fishCircle.member.photo.relativePath)) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(fishCircle.member.photo.relativePath))
                    .setResizeOptions(new ResizeOptions(DensityUtils.dp2px(App.self, 40), DensityUtils.dp2px(App.self, 40))).build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request).setOldController(holder.mSimpleDraweeView.getController()).build();
            holder.mSimpleDraweeView.setController(controller);
        } else {
            holder.mSimpleDraweeView.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
        }
        // The avatar click opens the poster's profile, so the post travels in the avatar's tag.
        holder.mSimpleDraweeView.setTag(fishCircle);
        holder.mSimpleDraweeView.setOnClickListener(onPicClick);

        holder.mName.setText(fishCircle.member.nickname);
        // The label reflects the locally cached isAttention, which onAttenClick flips after a
        // successful request.
        holder.mAttention.setText(fishCircle.isAttention ? R.string.has_attention : R.string.attention);
        holder.mAttention.setTag(fishCircle);
        holder.mAttention.setOnClickListener(onAttenClick);
        holder.mContent.setText(fishCircle.subject);
        holder.create_time.setText(fishCircle.createTime);
        holder.mAddr.setText(fishCircle.address);

        holder.mLikeCount.setText(String.valueOf(fishCircle.thumbUpCount));
        holder.mCommentCount.setText(String.valueOf(fishCircle.replyCount));

        // The 5dp gap between photo cells. It is also subtracted twice in the width calculation
        // below.
        int itemMargin = DensityUtils.dp2px(act, 5);

        // Recycled holders still hold the previous post's photo views, so the grid is cleared
        // before each bind to stop them piling up.
        holder.mPhotos.removeAllViews();
        int i = 0;
        if (fishCircle.photos != null) {
            // Null entries are logged and skipped, and i counts only the photos actually added.
            for (final Pic photo : fishCircle.photos) {

                if (photo == null) {
                    Log.e("ddd", "ddddd");
                    continue;
                }
                View v = LayoutInflater.from(act).inflate(R.layout.item_pic, holder.mPhotos, false);
                FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) v.getLayoutParams();
                // Fits three cells and two gaps into the screen width minus 84dp. For example,
                // with a 1080px screen, 84dp at 252px and 5dp at 15px: (1080 - 252 - 30) / 3 =
                // 266px. Height matches width, so the cells are square.
                params.width = (ScreenUtils.getScreenWidth(act) - DensityUtils.dp2px(act, 84) - itemMargin * 2) / 3;
                params.height = params.width;
                // three photos per row; only the first of a row has no left margin
                int mod = i % 3;
                if (mod == 1 || mod == 2) {
                    params.leftMargin = itemMargin;
                }
                // Because i is incremented before the tag is set, the tag holds a 1-based index.
                // mOnPhotoClick subtracts 1 to get back to 0-based.
                i++;

                SimpleDraweeView img = (SimpleDraweeView) v.findViewById(R.id.item_pic);
                // A photo with an empty path shows the placeholder. Other photos are decoded at
                // the cell's pixel size.
                if (StringUtil.isNull(photo.relativePath)) {
                    img.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
                } else {
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photo.relativePath))
                            .setResizeOptions(new ResizeOptions(params.width, params.height)).build();
                    PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request).setOldController(img.getController()).build();
                    img.setController(controller);
                }
                // Encodes the adapter position and the 1-based photo index, e.g. the second photo
                // of position 4 becomes "4__2". mOnPhotoClick parses this.
                v.setTag(position + "__" + i);
                v.setOnClickListener(mOnPhotoClick);
                holder.mPhotos.addView(v);
            }
        }

        // The like, service and hide buttons each carry the post in their tag for their shared
        // listeners.
        holder.mLikeLl.setTag(fishCircle);
        holder.mLikeLl.setOnClickListener(mLike);

        holder.up_service.setTag(fishCircle);
        holder.up_service.setOnClickListener(up_service);
        holder.no_see.setTag(fishCircle);
        holder.no_see.setOnClickListener(no_see);
        // On the user's own list the service request and hide actions are hidden. Both are set on
        // every bind because holders are recycled.
        if (FishCircleAdapter.isMy) {
            holder.up_service.setVisibility(View.GONE);
            holder.no_see.setVisibility(View.GONE);

        } else {
            holder.up_service.setVisibility(View.VISIBLE);
            holder.no_see.setVisibility(View.VISIBLE);
        }
        
        // The tap on the detail area goes to onItemClick with this post.
        holder.goto_detail.setTag(fishCircle);
        holder.goto_detail.setOnClickListener(onItemClick);

    }

    /**
     * Splits the "position__index" tag and opens the photo pager at index - 1 over that post's
     * photos array. Any parse or lookup exception is swallowed, so the tap does nothing.
     */
    private View.OnClickListener mOnPhotoClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                String[] tmp = ((String) v.getTag()).split("__");
                int position = Integer.valueOf(tmp[0]);
                int i = Integer.valueOf(tmp[1]);
                ViewPagerActivity.toViewPagerActivity(act, data.get(position).photos, i-1);
            } catch (Exception e) {
            }

        }
    };

    private View.OnClickListener onPicClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FishCircle fishCircle = (FishCircle) v.getTag();
            // Opens the profile by memberId, not by the member object.
            UserInfoOtherActivity.toUserInfoOtherActivity(act, fishCircle.memberId);
        }
    };

    private View.OnClickListener onItemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The static isMy is passed on as the string "yes" or "no".
            FishCircleActivity.toFishCircleActivity(act, (FishCircle) v.getTag(), isMy ? "yes" : "no");
        }
    };

    /**
     * Toggles the like on the post in the tag: it cancels when isThumbUp is true and creates a
     * like otherwise. The request runs in AsyncDialog's Callable with the http_connection message.
     * Only a successful result changes the local count and flag.
     */
    private View.OnClickListener mLike = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final FishCircle f = (FishCircle) v.getTag();
            if (f.isThumbUp) {
                new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                    @Override
                    public Result<Integer> call() throws Exception {
                        return FishCircleData.cancelCircleJournalThumbUp(f.id);
                    }
                }, new CallBack<Result<Integer>>() {
                    @Override
                    public void run(Result<Integer> result) {

                        // A null result shows the generic http_err text. A non-OK result shows the
                        // server's message.
                        if (result != null && result.isOk()) {

                            // Adjusts the count locally by one. For example, 12 likes becomes 11,
                            // and isThumbUp becomes false, so the next tap creates a like again.
                            f.thumbUpCount -= 1;
                            f.isThumbUp = false;
                            notifyDataSetChanged();
                            Toast.makeText(act, R.string.cancel_dianzan, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(act, result != null ? result.message : act.getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, R.string.http_connection);
            } else {
                new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                    @Override
                    public Result<Integer> call() throws Exception {
                        return FishCircleData.createCircleJournalThumbUp(f.id);
                    }
                }, new CallBack<Result<Integer>>() {
                    @Override
                    public void run(Result<Integer> result) {

                        if (result != null && result.isOk()) {
                            // Mirrors the cancel branch: the count goes up by one and the flag is
                            // set, so the next tap cancels.
                            f.thumbUpCount += 1;
                            f.isThumbUp = true;
                            notifyDataSetChanged();
                            Toast.makeText(act, R.string.dianzan_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(act, result != null ? result.message : act.getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, R.string.http_connection);
            }
        }
    };

    /**
     * Sends a service request for the post. Success only shows a toast and changes no local state.
     */
    private View.OnClickListener up_service = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final FishCircle f = (FishCircle) v.getTag();
            new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                @Override
                public Result<Integer> call() throws Exception {
                    return FishCircleData.createCircleJournalUpService(f.id);
                }
            }, new CallBack<Result<Integer>>() {
                @Override
                public void run(Result<Integer> result) {

                    if (result != null && result.isOk()) {
                        Toast.makeText(act, R.string.ask_service_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(act, result != null ? result.message : act.getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                    }
                }
            }, R.string.http_connection);
        }
    };

    /**
     * Asks the server to hide the post for this user. On success it removes the post locally with
     * ArrayList.remove(Object), which matches by equals, then redraws the whole list.
     */
    private View.OnClickListener no_see = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final FishCircle f = (FishCircle) v.getTag();
            new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                @Override
                public Result<Integer> call() throws Exception {
                    return FishCircleData.createCircleJournalNoSee(f.id);
                }
            }, new CallBack<Result<Integer>>() {
                @Override
                public void run(Result<Integer> result) {

                    if (result != null && result.isOk()) {
                        Toast.makeText(act, R.string.no_see_success, Toast.LENGTH_SHORT).show();
                        data.remove(f);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(act, result != null ? result.message : act.getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                    }
                }
            }, R.string.http_connection);
        }
    };

    /**
     * Follows or unfollows the post's author. Following oneself is blocked first by comparing
     * memberId to the logged-in user's id, which needs memberId to be non-null.
     */
    private View.OnClickListener onAttenClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final FishCircle f = (FishCircle) v.getTag();
            if (f.memberId.equals(App.self.user.id)) {
                Toast.makeText(act, R.string.dont_attention, Toast.LENGTH_SHORT).show();
                return;
            }

            new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                @Override
                public Result<Integer> call() throws Exception {
                    // Chooses unfollow or follow from isAttention as it stands when the background
                    // call runs.
                    if (f.isAttention) {
                        return UserData.unAttention(f.memberId);
                    } else {
                        return UserData.attention(f.memberId);
                    }
                }
            }, new CallBack<Result<Integer>>() {
                @Override
                public void run(Result<Integer> result) {
                    if (result != null && result.isOk()) {
                        // The flag flips only after the server confirms, and the toast then
                        // reports the new state.
                        f.isAttention = !f.isAttention;
                        if (f.isAttention) {
                            Toast.makeText(act, R.string.attention_ok, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(act, R.string.unattention_ok, Toast.LENGTH_SHORT).show();
                        }
                        // Rebinds every row, so other posts by the same author keep their own
                        // separately cached isAttention.
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(act, result != null ? result.message : act.getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                    }
                }
            }, R.string.http_connection);
        }

    };

    /**
     * Looks up all row views once per inflated item. Fields without a public modifier are
     * package-private, and the outer adapter uses them directly.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mSimpleDraweeView;
        public TextView mName;
        public TextView mAttention;
        public TextView mContent;
        public FlowLayout mPhotos;
        public TextView mAddr;

        public TextView mLikeCount;
        public View mLikeLl;

        public View mShareLl;
        public TextView mCommentCount;
        TextView create_time;
        LinearLayout up_service, no_see, comment_ll;
        RelativeLayout goto_detail;

        public ViewHolder(View v) {
            super(v);
            goto_detail = (RelativeLayout) v.findViewById(R.id.goto_detail);
            mSimpleDraweeView = (SimpleDraweeView) v.findViewById(R.id.head);
            mName = (TextView) v.findViewById(R.id.user_name);
            mAttention = (TextView) v.findViewById(R.id.attention);
            mContent = (TextView) v.findViewById(R.id.content);
            mPhotos = (FlowLayout) v.findViewById(R.id.photos);
            mAddr = (TextView) v.findViewById(R.id.addr);
            mLikeCount = (TextView) v.findViewById(R.id.like_count);
            mCommentCount = (TextView) v.findViewById(R.id.comment_count);
            mLikeLl = v.findViewById(R.id.like_ll);
            create_time = (TextView) v.findViewById(R.id.create_time);

            up_service = (LinearLayout) v.findViewById(R.id.up_service);
            no_see = (LinearLayout) v.findViewById(R.id.no_see);
            comment_ll = (LinearLayout) v.findViewById(R.id.comment_ll);
        }

    }

    @Override
    public int getItemCount() {
        // One row per FishCircle in the shared list, including after no_see removes an entry.
        return data.size();
    }
}
