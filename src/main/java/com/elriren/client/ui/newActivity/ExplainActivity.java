/*
 * Renders the help screen, which has a back button, a row that opens SimActivity and a row that
 * opens the language settings. The language settings are started for a result under
 * LANGUAGE_CHANGE_RQ. When they return RESULT_OK, the activity recreates itself so that its views
 * and strings reload for the new language.
 */
package com.elriren.client.ui.newActivity;

import android.content.Intent;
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
import com.elriren.client.ui.setting.LanguageSettingActivity;

public class ExplainActivity extends BaseActivity implements View.OnClickListener {

    TextView commBtnLeft;
    TextView commTxtTitle;
    ImageView commBtnLeftArrow;
    ImageButton commBtnRight;
    TextView commTxtBtnRight;
    RelativeLayout rlExplainNationalLanguage;
    private View ztlview;
    /**
     * Request code that ties the language-settings result back to this screen in onActivityResult.
     */
    private static final int LANGUAGE_CHANGE_RQ = 0x2AC;
    RelativeLayout rlQuickTour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        ztlview=findViewById(R.id.ztlview);
        setImmerseLayout();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));//这里需要重新绑定控件类型
        }
        // The status-bar spacer gets a fixed dark colour, drawn behind the immersive status bar.
        ztlview.setBackgroundColor(Color.parseColor("#333943"));
        initView();

    }


    /**
     * Binds the title bar and the two option rows and routes their clicks to onClick. The title is
     * set last, once the view is bound.
     */
    private void initView() {
        commTxtTitle = (TextView) findViewById(R.id.comm_txt_title);
        commBtnLeftArrow = (ImageView) findViewById(R.id.comm_btn_left_arrow);
        commBtnLeft = (TextView) findViewById(R.id.comm_btn_left);
        commBtnLeft.setOnClickListener(this);
        commBtnRight = (ImageButton) findViewById(R.id.comm_btn_right);
        commTxtBtnRight = (TextView) findViewById(R.id.comm_txt_btn_right);

        rlQuickTour = (RelativeLayout) findViewById(R.id.rl_quick_tour);
        rlQuickTour.setOnClickListener(this);

        rlExplainNationalLanguage = (RelativeLayout) findViewById(R.id.rl_explain_national_language);
        rlExplainNationalLanguage.setOnClickListener(this);

        commTxtTitle.setText(R.string.explain_book);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks must pass: a cancelled language change, or any other request code, leaves
        // the screen as it is.
        if (RESULT_OK == resultCode) {
            if (LANGUAGE_CHANGE_RQ == requestCode) {
                // recreate() rebuilds the activity from scratch, so text inflated from resources
                // picks up the language that was just chosen.
                recreate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_btn_left:
                finish();
                break;
            case R.id.rl_quick_tour:
                turnToActivity(SimActivity.class,false);
                break;
            case R.id.rl_explain_national_language:
                // The language screen is started with flag = 1 through act, and its result comes
                // back under LANGUAGE_CHANGE_RQ.
                Intent intent = new Intent(act, LanguageSettingActivity.class);
                intent.putExtra("flag",1);
                act.startActivityForResult(intent, LANGUAGE_CHANGE_RQ);
                break;
        }
    }
}
