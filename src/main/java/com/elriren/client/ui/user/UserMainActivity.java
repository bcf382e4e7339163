package com.elriren.client.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;

/**
 * Fishing circle, find, notices and me, in tabs.
 */
public class UserMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        setImmerseLayout();
        // A recreated screen gets its tab host back from the fragment manager.
        if (savedInstanceState == null) {
            TabsFragment mFragment = new TabsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.common_fragment_container, mFragment);
            transaction.commit();
        }
    }
}
