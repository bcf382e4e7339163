/*
 * Manual screen that sizes and colours a status-bar spacer, then picks one of four full-screen
 * background images. The image depends on whether the locale language is Chinese and whether
 * App.self.mSimParam.modle equals 1.
 */
package com.elriren.client.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;

/**
 * 说明书界面
 */

public class ManualActivity extends BaseActivity {

    private View ztlview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_new);
        ztlview = findViewById(R.id.ztlview);
        // From KitKat on, the spacer takes the status bar's height so the layout starts under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            ztlview.setLayoutParams(mParams);
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        setImmerseLayout();
        View parent = (View) findViewById(R.id.app_splash_layout);
        if ("zh".equals(getResources().getConfiguration().locale.getLanguage())) {
            // Example: an English locale with modle 2 falls to the else branches and shows
            // en_normal, while a Chinese locale with modle 1 shows zh_pro.
            if (App.self.mSimParam.modle == 1) {
                parent.setBackgroundResource(R.drawable.zh_pro);
            } else {
                parent.setBackgroundResource(R.drawable.zh_normal);
            }
        } else {
            if (App.self.mSimParam.modle == 1) {
                parent.setBackgroundResource(R.drawable.en_pro);
            } else {
                parent.setBackgroundResource(R.drawable.en_normal);
            }
        }
    }
}
