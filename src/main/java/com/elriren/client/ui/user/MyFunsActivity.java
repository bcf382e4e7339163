/*
 * Hosts a FunsFragment in the shared fragment-container layout, with BaseActivity's immersive
 * status-bar setup.
 */
package com.elriren.client.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;

/**
 * My fans
 */
public class MyFunsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        setImmerseLayout();
        FunsFragment mFragment = new FunsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is placed into the container view that the common layout supplies.
        transaction.add(R.id.common_fragment_container, mFragment);
        transaction.commit();
    }
}
