/*
 * Shows another user's profile, loaded by the user id passed in the launching Intent, and lets the
 * viewer follow or unfollow that user. onCreate binds the views and listeners, then loadData
 * fetches the user on a background task behind a progress dialog. On success the result is kept in
 * u and setUserInfo fills the avatar, nickname, address, sex, signature and follow label. The
 * follow button and the history link do nothing until u is set. Tapping a text row shows its full
 * text as a long toast when that text exceeds 19 characters. toUserInfoOtherActivity is the entry
 * point that puts the uid extra.
 */
package com.elriren.client.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.bean.User;
import com.elriren.client.data.UserData;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.StringUtil;

import java.util.concurrent.Callable;

/**
 * 用户详细信息
 *
 */
public class UserInfoOtherActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Intent extra name for the id of the user to display.
     */
    private static final String UID = "uid";
    SimpleDraweeView mSimpleDraweeView;
    TextView mAttention, mNike, mDirection, mSex, mSign;
    /**
     * Profile from the last successful load; it is null until then, which is why the follow and
     * history handlers check it.
     */
    User u;
    /**
     * Id taken from the Intent; it is used for the profile load and for the follow and unfollow
     * requests.
     */
    String uid;
    private View ztlview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_other);

        setImmerseLayout();
        ztlview = findViewById(R.id.ztlview);
        // On API 19 and up the spacer takes the status bar's height; otherwise it keeps its size
        // from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19向上
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            ztlview.setLayoutParams(layoutParams);
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        uid = getIntent().getStringExtra(UID);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.other_information);
        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.head);
        mAttention = (TextView) findViewById(R.id.attention);
        mNike = (TextView) findViewById(R.id.user_nike);
        mDirection = (TextView) findViewById(R.id.user_direction);
        mSex = (TextView) findViewById(R.id.user_sex);
        mSign = (TextView) findViewById(R.id.user_sign);
        mAttention.setOnClickListener(this);
        findViewById(R.id.to_see_nick).setOnClickListener(this);
        findViewById(R.id.to_see_erae).setOnClickListener(this);
        findViewById(R.id.to_see_sex).setOnClickListener(this);
        findViewById(R.id.to_see_sign).setOnClickListener(this);
        findViewById(R.id.user_history).setOnClickListener(this);
        // Loading runs last, after every view is bound, because its callback writes into those
        // views through setUserInfo.
        loadData();
    }

    /**
     * Copies u into the views, so u must be set before this is called. A null or empty text field
     * shows blank text rather than whatever the view held before.
     */
    private void setUserInfo() {

        if (u.photo != null && !StringUtil.isNull(u.photo.relativePath)) {
            final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(u.photo.relativePath))
                    .setResizeOptions(new ResizeOptions(DensityUtils.dp2px(App.self, 82), DensityUtils.dp2px(App.self, 82))).build();
            final PipelineDraweeController controller = (PipelineDraweeController)
                    Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(mSimpleDraweeView
                            .getController()).build();
            mSimpleDraweeView.setController(controller);
        } else {
            // 默认头像资源
            mSimpleDraweeView.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));

        }
        if (!StringUtil.isNull(u.nickname))
            mNike.setText(u.nickname);
        else
            mNike.setText("");

        // sex is a boolean: true shows the man string, false the woman string.
        mSex.setText(u.sex ? R.string.man : R.string.woman);
        if (!StringUtil.isNull(u.address))
            mDirection.setText(u.address);
        else
            mDirection.setText("");

        if (!StringUtil.isNull(u.signature))
            mSign.setText(u.signature);
        else
            mSign.setText("");

        // The label shows whether the viewer already follows this user.
        if (u.isAttention)
            mAttention.setText(R.string.has_attention);
        else
            mAttention.setText(R.string.attention);


    }

    private void loadData() {

        new AsyncDialog<Result<User>>(act).runAsync(new Callable<Result<User>>() {
                                                        @Override
                                                        public Result<User> call() throws Exception {

                                                            return UserData.getUserInfo(uid);
                                                        }
                                                    }
                , new CallBack<Result<User>>() {

                    @Override
                    public void run(Result<User> t) {
                        // On failure u keeps its earlier value, which is null on the first load,
                        // so the follow and history actions stay inert.
                        if (t != null && t.isOk()) {
                            u = t.data;
                            setUserInfo();
                        } else
                            Toast.makeText(UserInfoOtherActivity.this, R.string.http_err, Toast.LENGTH_SHORT).show();
                    }
                }, R.string.http_connection);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_btn_right:
                break;
            case R.id.comm_btn_left:
                finish();
                break;
            case R.id.attention:
                if (u != null) {
                    // Following oneself is refused locally, before any request is made.
                    if (u.id.equals(App.self.user.id)) {
                        Toast.makeText(act, R.string.dont_attention, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
                                                                       @Override
                                                                       public Result<Integer> call() throws Exception {
                                                                           // The request is chosen from the current state: a
                                                                           // followed user is unfollowed, any other user is
                                                                           // followed.
                                                                           if (u.isAttention)
                                                                               return UserData.unAttention(uid);
                                                                           else
                                                                               return UserData.attention(uid);
                                                                       }
                                                                   }
                            , new CallBack<Result<Integer>>() {

                                @Override
                                public void run(Result<Integer> t) {
                                    if (t != null && t.isOk()) {
                                        // The local flag flips only after the request reports
                                        // success; the toast and label then follow the new state.
                                        // For example, isAttention false leads to a follow
                                        // request, which on success sets it true and shows the
                                        // has_attention label.
                                        u.isAttention=!u.isAttention;
                                        if (u.isAttention)
                                            Toast.makeText(act, R.string.attention_ok, Toast.LENGTH_SHORT).show();
                                        else
                                            Toast.makeText(act, R.string.unattention_ok, Toast.LENGTH_SHORT).show();
                                        mAttention.setText(u.isAttention ? R.string.has_attention : R.string.attention);
                                    } else
                                        Toast.makeText(UserInfoOtherActivity.this, R.string.http_err, Toast.LENGTH_SHORT).show();
                                }
                            }, R.string.http_connection);
                }

                break;
            case R.id.to_see_nick:
                // Only text longer than 19 characters is shown as a toast. A 20-character nickname
                // appears, but a 19-character one does nothing; the same rule holds for the
                // address, sex and signature rows below.
                if (mNike.getText().toString().length() > 19) {
                    Toast.makeText(this, mNike.getText().toString(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.to_see_erae:
                if (mDirection.getText().toString().length() > 19) {

                    Toast.makeText(this, mDirection.getText().toString(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.to_see_sex:
                if (mSex.getText().toString().length() > 19) {

                    Toast.makeText(this, mSex.getText().toString(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.to_see_sign:
                if (mSign.getText().toString().length() > 19) {

                    Toast.makeText(this, mSign.getText().toString(), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.user_history:
                if (u != null) {
                    // Passes the loaded user's own id and accessToken, not the uid extra, together
                    // with true.
                    UserHistoryActivity.toUserHistoryActivity(act, u.id, u.accessToken, true);
                }
                break;
        }
    }

    /**
     * uid 用户id
     */
    public static void toUserInfoOtherActivity(Activity act,String uid) {
        // Starts the profile screen for the given user id, which the screen reads back under the
        // uid extra.
        Intent it = new Intent(act, UserInfoOtherActivity.class);
        it.putExtra(UID, uid);
        act.startActivity(it);
    }

}
