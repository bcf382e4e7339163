/*
 * Shows Pic items as square Fresco tiles whose side is computed from the screen width on every
 * bind. Tapping a tile opens a photo pager over the whole list at that position. A long press asks
 * for confirmation and deletes the photo on the server, then removes it from the list and
 * refreshes. Each row's tag is its bind-time position, which both handlers use to index the list.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.AlertDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elriren.client.R;
import com.elriren.client.bean.Pic;
import com.elriren.client.data.NotesData;
import com.elriren.client.ui.photo.ViewPagerActivity;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.ScreenUtils;
import com.elriren.client.utils.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    Activity act;
    /**
     * Stored by reference and passed whole to the pager, so a delete here also shrinks the
     * caller's list.
     */
    ArrayList<Pic> data;

    public PhotoAdapter(Activity act, ArrayList<Pic> data) {
        this.act = act;
        this.data = data;
    }

    @Override
    public PhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
        PhotoAdapter.ViewHolder vh = new PhotoAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // three square tiles per row, with five 16dp gaps
        FrameLayout.LayoutParams pa = (FrameLayout.LayoutParams) holder.mSimpleDraweeView.getLayoutParams();
        // Integer division floors the tile side. For example, on a 1080-pixel-wide screen where
        // 16dp is 48 pixels, the side is (1080 - 240) / 3 = 280 pixels.
        int size = (ScreenUtils.getScreenWidth(act) - DensityUtils.dp2px(act, 16) * 5) / 3;
        pa.width = size;
        pa.height = size;

        Pic pic = data.get(position);

        if (StringUtil.isNull(pic.relativePath)) {
            holder.mSimpleDraweeView.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
        } else {
            // Decoding at the tile size avoids loading large photos at full resolution.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(pic.relativePath))
                    .setResizeOptions(new ResizeOptions(size, size))
                    .build();
            // Passing the old controller lets Fresco reuse it for a recycled view instead of
            // building a new one.
            PipelineDraweeController controller = (PipelineDraweeController)Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request).setOldController(holder.mSimpleDraweeView.getController())
                    .build();
            holder.mSimpleDraweeView.setController(controller);
        }
        // The position tag is rewritten on every bind, and the full refresh after a delete rebinds
        // every row, so the tag stays a valid index into data.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        // Unboxes the tapped row's position and opens the pager on the full list at that index.
        ViewPagerActivity.toViewPagerActivity(act, data, (int) v.getTag());
    }

    AlertDialog mAlertDialog;

    @Override
    public boolean onLongClick(View v) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        // The Pic is read now and captured, so the delete removes this photo even if positions
        // shift before the user confirms.
        final Pic pic = data.get((int) v.getTag());

        mAlertDialog = new AlertDialog(act, R.string.my_photos, act.getResources().getString(R.string.delete_tip), R.string.dialog_cancel, R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();

                // The Callable deletes the photo by id on the server, and the CallBack handles its
                // Result, which may be null.
                new AsyncDialog<Result<Integer>>(act)
                        .runAsync(new Callable<Result<Integer>>() {
                                      @Override
                                      public Result<Integer> call() throws Exception {
                                          return NotesData.deletePhoto(pic.id);
                                      }
                                  },
                                new CallBack<Result<Integer>>() {
                                    @Override
                                    public void run(Result<Integer> result) {
                                        if (result != null && result.isOk()) {
                                            // Removes the first element equal to this Pic, then
                                            // rebinds every row so the position tags match the
                                            // shorter list.
                                            data.remove(pic);
                                            notifyDataSetChanged();

                                            Toast.makeText(act, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A null result shows http_err, and a failed result
                                            // shows the server's message.
                                            Toast.makeText(act, result != null ? result.message : act.getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                },
                                R.string.http_connection);
            }
        });
        mAlertDialog.showAtLocation(v, Gravity.CENTER, 0, 0);

        // Returning true keeps the long press from also opening the pager.
        return true;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mSimpleDraweeView;

        public ViewHolder(View v) {
            super(v);
            mSimpleDraweeView = (SimpleDraweeView) v.findViewById(R.id.item_pic);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Closes a pending confirm dialog when the adapter is detached from its RecyclerView.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }
}
