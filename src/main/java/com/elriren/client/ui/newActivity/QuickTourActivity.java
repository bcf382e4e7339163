/*
 * Static quick-tour screen. It binds the title bar, sizes and colours the status-bar spacer for
 * the immersive layout, and sets the title. Its only interaction is the back button, which
 * finishes the activity.
 */
package com.elriren.client.ui.newActivity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;

public class QuickTourActivity extends BaseActivity implements View.OnClickListener {

    TextView commBtnLeft;
    TextView commTxtTitle;
    ImageView commBtnLeftArrow;
    ImageButton commBtnRight;
    TextView commTxtBtnRight;
    private View ztlview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_tour);
        commTxtTitle = (TextView) findViewById(R.id.comm_txt_title);
        commBtnLeftArrow = (ImageView) findViewById(R.id.comm_btn_left_arrow);
        commBtnLeft = (TextView) findViewById(R.id.comm_btn_left);
        commBtnLeft.setOnClickListener(this);
        commBtnRight = (ImageButton) findViewById(R.id.comm_btn_right);
        commTxtBtnRight = (TextView) findViewById(R.id.comm_txt_btn_right);
        ztlview=findViewById(R.id.ztlview);
        setImmerseLayout();
        // The spacer takes the status-bar height only on KitKat and later. Its parent must be a
        // LinearLayout to accept these params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));//这里需要重新绑定控件类型
        }
        ztlview.setBackgroundColor(Color.parseColor("#333943"));
        commTxtTitle.setText(R.string.quick_tour);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener, so every other id falls through without
        // effect.
        switch (v.getId()) {
            case R.id.comm_btn_left:
                finish();
                break;
        }
    }
}
