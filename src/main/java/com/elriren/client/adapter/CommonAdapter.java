/*
 * Shows Reply records in a ListView with avatar, name, time and content. When a reply targets
 * someone, it also shows a reply-to label with that member's name. Tapping a row opens the
 * author's profile. Tapping the content prepares the shared EditText for a reply to that author
 * and records the author's id in commonid, which the caller reads through getCommonid. A one-shot
 * layout listener on the window clears the reply hint once the soft keyboard is gone.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.elriren.client.ui.user.UserInfoOtherActivity;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.StringUtil;

import java.util.List;

public class CommonAdapter extends BaseAdapter {

    Activity act;
    /**
     * Id of the last reply author whose content was tapped; it stays null until the first such tap
     * and is never reset here.
     */
    private String commonid;
    private LayoutInflater inflater;
    List<Reply> data;
    private EditText mEdittext;
    private LinearLayout input_type;


    public String getCommonid() {
        return commonid;
    }

    public CommonAdapter(Activity act, List<Reply> data, EditText editText, LinearLayout input_type) {
        this.act=act;
        this.data = data;
        this.inflater = LayoutInflater.from(act);
        this.mEdittext = editText;
        this.input_type = input_type;

    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag, so recycled rows skip
        // findViewById.
        if(convertView ==null){
            convertView = inflater.inflate(R.layout.item_my_common, null);
            holder = new ViewHolder();
            holder.mSimpleDraweeView = (SimpleDraweeView) convertView.findViewById(R.id.comm_photo);
            holder.comm_name = (TextView) convertView.findViewById(R.id.comm_name);
            holder.comm_content = (TextView) convertView.findViewById(R.id.comm_content);
            holder.common_time = (TextView) convertView.findViewById(R.id.common_time);
            holder.reply_title = (TextView) convertView.findViewById(R.id.reply_title);
            holder.reply_name = (TextView) convertView.findViewById(R.id.reply_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Reply item = data.get(position);
        User user = item.member;
        // The avatar loads as a 40dp square only when a photo path exists; otherwise the bundled
        // sd drawable is used.
        if (user.photo != null && !StringUtil.isNull(user.photo.relativePath)) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(user.photo.relativePath))
                    .setResizeOptions(new ResizeOptions(DensityUtils.dp2px(App.self, 40), DensityUtils.dp2px(App.self, 40)))
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request).setOldController(holder.mSimpleDraweeView.getController()).build();
            holder.mSimpleDraweeView.setController(controller);
        } else {
            holder.mSimpleDraweeView.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
        }
        holder.comm_name.setText(item.member.nickname);
        holder.common_time.setText(item.createTime);
        holder.comm_content.setText(item.content);
        // Listeners are replaced on every bind and read data by the captured position at tap time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoOtherActivity.toUserInfoOtherActivity(act,data.get(position).member.id);

            }
        });


        holder.comm_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the hint is set, so getCommonid already returns this author's id
                // once the field has focus.
                commonid = data.get(position).member.id;
                // Each tap adds a new listener on the decor view, which lays out again when the
                // keyboard opens or closes.
                act.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        Rect r = new Rect();
                        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        // Both bottoms must be non-zero, which skips layout passes with no size
                        // yet. The hint is cleared only when the decor bottom is at or above the
                        // visible frame bottom. For example, 1920 against a visible 1920 after the
                        // keyboard closes clears it, while an open keyboard leaving a visible
                        // bottom of 1100 gives 820 and keeps the hint.
                        if (bottom != 0 && oldBottom != 0 && bottom - r.bottom <= 0) {
                            mEdittext.setHint("");
                            // Done; the next tap adds its own listener.
                            v.removeOnLayoutChangeListener(this);

                            return;
                        }
                    }
                });
                // The focus flags are set before requestFocus, because requestFocus fails on a
                // view that is not focusable in touch mode.
                mEdittext.setFocusable(true);
                mEdittext.setFocusableInTouchMode(true);
                mEdittext.requestFocus();
                if (commonid != null) {
                    // The hint reads as the string_hufu text, a colon, then the author's nickname.
                    mEdittext.setHint(act.getResources().getString(R.string.string_hufu)+":"+data.get(position).member.nickname);

                }
                InputMethodManager inputMethodManager = (InputMethodManager) mEdittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputMethodManager.showSoftInput(mEdittext, 0);
            }
        });
        // Both reply labels are set visible or gone on every bind, since a recycled row may still
        // show them from another item.
        if(item.beRmember!=null){
            holder.reply_title.setVisibility(View.VISIBLE);
            holder.reply_name.setVisibility(View.VISIBLE);

            holder.reply_name.setText(item.beRmember.nickname+":");
        }
        else {
            holder.reply_title.setVisibility(View.GONE);
            holder.reply_name.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView mSimpleDraweeView;
        TextView comm_name;
        TextView comm_content;
        TextView common_time;
        TextView reply_title;
        TextView reply_name;
    }
}
