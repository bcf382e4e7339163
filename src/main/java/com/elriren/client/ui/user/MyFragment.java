/*
 * Shows the "my" tab: the signed-in user's avatar, nickname and follow, fan and favorite counts,
 * plus links to the user's sub-screens. Each onResume calls setInfo, which sends the user to
 * LoginActivity when App.self.user is null; otherwise it draws avatar and name from App.self.user,
 * then loadData fetches fresh counts with UserData.getUserInfo. onClick routes each row to its
 * screen, some of them passing the current user's id and token.
 */
package com.elriren.client.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elriren.client.BaseFragment;
import com.elriren.client.R;
import com.elriren.client.bean.User;
import com.elriren.client.data.UserData;
import com.elriren.client.utils.DensityUtils;
import com.elriren.client.utils.StringUtil;

import java.util.concurrent.Callable;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    TextView txtAttention;
    TextView txtFans;
    TextView txtCollect;

    TextView mName;
    SimpleDraweeView mSimpleDraweeView;
    private View ztlview ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.comm_btn_left).setOnClickListener(this);
        // Clears the static isfound flag on FindInfoActivity whenever this view is created.
        FindInfoActivity.isfound=false;
        ((TextView)view.findViewById(R.id.comm_txt_title)).setText(R.string.tab_my);
        ztlview = view.findViewById(R.id.ztlview) ;
        // On KitKat and later ztlview takes the status bar height from getStatusBarHeight.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight()));
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));

        mSimpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.head);
        mName = (TextView) view.findViewById(R.id.name);
        mSimpleDraweeView.setOnClickListener(this);
        mName.setOnClickListener(this);

        view.findViewById(R.id.my_hots_ll).setOnClickListener(this);
        view.findViewById(R.id.my_history_ll).setOnClickListener(this);
        view.findViewById(R.id.my_funs_ll).setOnClickListener(this);
        view.findViewById(R.id.my_notes_ll).setOnClickListener(this);
        view.findViewById(R.id.my_fav_ll).setOnClickListener(this);
        view.findViewById(R.id.my_attention_ll).setOnClickListener(this);
        view.findViewById(R.id.feed_back_ll).setOnClickListener(this);
        view.findViewById(R.id.my_circle).setOnClickListener(this);

        // These three labels are only filled in by loadData, so they keep their layout text until
        // a request succeeds.
        txtAttention = (TextView)view.findViewById(R.id.txt_my_attention);
        txtFans = (TextView) view.findViewById(R.id.txt_my_fans);
        txtCollect = (TextView) view.findViewById(R.id.txt_my_collect);


    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshing on every resume picks up changes made on the screens opened from here, such
        // as a new avatar or nickname.
        setInfo();
    }

    private void setInfo(){
        // Without a signed-in user nothing is drawn and no request is made; the login screen is
        // opened instead.
        if(App.self.user==null ){
            turnToActivity(LoginActivity.class);
            return;
        }

        if( App.self.user==null || App.self.user.photo==null || StringUtil.isNull(App.self.user.photo.relativePath)){//默认照片
            mSimpleDraweeView.setImageURI(Uri.parse("res://com.elriren.client/" + R.drawable.sd));
        }else{
            // Decodes the avatar at 82dp square converted to pixels, and reuses the view's current
            // controller so the old request is replaced rather than stacked.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(App.self.user.photo.relativePath))
                    .setResizeOptions(new ResizeOptions(DensityUtils.dp2px(App.self, 82), DensityUtils.dp2px(App.self, 82)))
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(mSimpleDraweeView.getController())
                    .build();
            mSimpleDraweeView.setController(controller);
        }
        // A null nickname shows as an empty name.
        mName.setText(App.self.user.nickname==null?"":App.self.user.nickname);

        loadData();
    }

    /**
     * Fetches the user's record by App.self.user.id on a background thread and writes the three
     * counts as label plus count in brackets; for example concernsTotal 5 gives the attention
     * label followed by "(5)".
     */
    private void loadData(){
        new AsyncDialog<Result<User>>(act).runAsync(new Callable<Result<User>>() {
            @Override
            public Result<User> call() throws Exception {

                return UserData.getUserInfo(App.self.user.id);
            }
        },new CallBack<Result<User>>(){
            @Override
            public void run(Result<User> result) {
                // The request can finish after the fragment is detached, when getActivity and the
                // views are no longer usable, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                if (result != null && result.isOk()) {
                    User user = result.data;
                    String txtA = getActivity().getResources().getString(R.string.txt_attention)+""+"("+user.concernsTotal+")";
                    String txtF = getActivity().getResources().getString(R.string.txt_fans)+""+"("+user.fansTotal+")";
                    String txtC = getActivity().getResources().getString(R.string.tab_fav)+""+"("+user.collectionTotal+")";
                    txtAttention.setText(txtA);
                    txtFans.setText(txtF);
                    txtCollect.setText(txtC);
                }else {
                    // Unlike LoginActivity, failures show only the generic http_err text, never
                    // the server's message.
                    Toast.makeText(getActivity(), R.string.http_err, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }, R.string.http_connection);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_btn_left:
                act.finish();
                break;
            case R.id.name:
            // Tapping either the name or the avatar opens UserInfoActivity.
            case R.id.head:
                turnToActivity(UserInfoActivity.class);
                break;
            case R.id.my_hots_ll:
                turnToActivity(MyHotsActivity.class);
                break;
            case R.id.my_history_ll:
                // Passes the current user's id and accessToken plus true straight into
                // UserHistoryActivity.
                UserHistoryActivity.toUserHistoryActivity(act,App.self.user.id,App.self.user.accessToken,true);
                break;
            case R.id.my_funs_ll:
                turnToActivity(MyFunsActivity.class);
                break;
            case R.id.my_notes_ll:
                turnToActivity(MyNoteListActivity.class);
                break;
            case R.id.my_fav_ll:
                turnToActivity(MyFavActivity.class);
                break;
            case R.id.my_attention_ll:
                turnToActivity(MyAttentionActivity.class);
                break;
            case R.id.feed_back_ll:
                turnToActivity(FeedBackActivity.class);
                break;
            case R.id.my_circle:
                // MycircleActivity receives the string extra "ismy" set to "yes".
                startActivity(new Intent(act, MycircleActivity.class).putExtra("ismy", "yes"));
                break;
        }
    }
}
