/*
 * Entry screen that offers login and registration and closes itself once a
 * "com.fish.login.succeed" local broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it listens only while this activity exists.
 */
package com.elriren.client.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.ui.user.LoginActivity;
import com.elriren.client.ui.user.RegistActivity;

/**
 * 主要登录界面
 */

public class MainLoginActivity extends BaseActivity implements View.OnClickListener {

    private View ztlview;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
        ztlview = findViewById(R.id.ztlview);
        // From KitKat on, the spacer view is given the status bar's height so the content below it
        // starts under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            ztlview.setLayoutParams(mParams);
        }
        setImmerseLayout();
        findViewById(R.id.action_login).setOnClickListener(this);
        findViewById(R.id.action_regist).setOnClickListener(this);
        //注册广播接收者
        IntentFilter filter = new IntentFilter("com.fish.login.succeed");
        LocalBroadcastManager.getInstance(act).registerReceiver(loginReceiver, filter);
    }

    /**
     * Any matching broadcast finishes this screen; the intent's contents are not read.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so the receiver is not kept
        // after the activity is gone.
        LocalBroadcastManager.getInstance(act).unregisterReceiver(loginReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_login:
                turnToActivity(LoginActivity.class, false);
                break;
            case R.id.action_regist:
                turnToActivity(RegistActivity.class, false);
                break;
            case R.id.comm_btn_left:
                finish();
                break;
        }
    }
}
