/*
 * Settings hub that opens a separate screen from each of its three rows: parameter settings,
 * ExplainActivity and SimActivity. The back button finishes it. onCreate prepares the immersive
 * status-bar spacer before initView binds the title bar and rows to the shared onClick handler.
 */
package com.elriren.client.ui.newActivity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.ui.SimActivity;
import com.elriren.client.ui.setting.ParameterSettingActivity;

public class SonarSettingActivity extends BaseActivity implements View.OnClickListener {

    TextView commBtnLeft;
    TextView commTxtTitle;
    ImageView commBtnLeftArrow;
    ImageButton commBtnRight;
    TextView commTxtBtnRight;
    RelativeLayout rlParameterSetting;
    RelativeLayout rlManualActionTv;
    RelativeLayout rlShowModle;
    private View ztlview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sonar_setting);
        ztlview=findViewById(R.id.ztlview);
        setImmerseLayout();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The spacer is resized to the status-bar height only on KitKat and later, and its
            // parent must be a LinearLayout.
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));//这里需要重新绑定控件类型
        }
        ztlview.setBackgroundColor(Color.parseColor("#333943"));
        initView();

    }

    /**
     * Each row shares this activity's onClick, so adding a row needs both a listener here and a
     * case in the switch.
     */
    private void initView() {
        commTxtTitle = (TextView) findViewById(R.id.comm_txt_title);
        commBtnLeftArrow = (ImageView) findViewById(R.id.comm_btn_left_arrow);
        commBtnLeft = (TextView) findViewById(R.id.comm_btn_left);
        commBtnLeft.setOnClickListener(this);
        commBtnRight = (ImageButton) findViewById(R.id.comm_btn_right);
        commTxtBtnRight = (TextView) findViewById(R.id.comm_txt_btn_right);

        rlParameterSetting = (RelativeLayout) findViewById(R.id.rl_parameter_setting);
        rlParameterSetting.setOnClickListener(this);

        rlManualActionTv = (RelativeLayout) findViewById(R.id.rl_manual_action_tv);
        rlManualActionTv.setOnClickListener(this);

        rlShowModle = (RelativeLayout) findViewById(R.id.rl_show_modle);
        rlShowModle.setOnClickListener(this);

        commTxtTitle.setText(R.string.setting);
    }

    @Override
    public void onClick(View v) {
        // Routes each tapped row to its target screen. Every launch calls turnToActivity with
        // false, and the back button finishes the activity.
        switch (v.getId()) {
            case R.id.comm_btn_left:
                finish();
                break;
            case R.id.rl_parameter_setting:
                turnToActivity(ParameterSettingActivity.class,false);
                break;
            case R.id.rl_manual_action_tv:
                // The manual row opens ExplainActivity, which in turn offers the SimActivity tour
                // and the language settings.
                turnToActivity(ExplainActivity.class,false);
                break;
            case R.id.rl_show_modle:
                turnToActivity(SimActivity.class,false);
                break;
        }
    }
}
