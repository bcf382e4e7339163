/*
 * Shows the user's favorites screen by adding one MyFavFragment to the common fragment container
 * in onCreate, after applying the layout and immerse setup from BaseActivity.
 */
package com.elriren.client.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;

/**
 * 我的收藏
 */
public class MyFavActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        setImmerseLayout();
        MyFavFragment mFragment = new MyFavFragment();

        //获取FragmentManager
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        //开始一个事务 START TRANSACTION
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.common_fragment_container, mFragment);
        transaction.commit();
    }
}
