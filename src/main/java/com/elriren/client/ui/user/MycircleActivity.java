/*
 * Hosts FishCircleMyFragment when the intent extra "ismy" is "yes", and FishCircleFragment
 * otherwise. It sets the static FishCircleAdapter.isMy to match, once in onCreate and again on
 * every onResume. The extra must be present, since equals is called on it directly.
 */
package com.elriren.client.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.adapter.FishCircleAdapter;

public class MycircleActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        setImmerseLayout();
        // Any value other than "yes" selects the general circle fragment.
        if (getIntent().getStringExtra("ismy").equals("yes")) {
            FishCircleAdapter.isMy = true;
            android.support.v4.app.Fragment fragment = new FishCircleMyFragment();
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A recreated screen gets its fragment back from the fragment manager.
            if (savedInstanceState == null) {
                transaction.add(R.id.common_fragment_container, fragment);
            }
            // On recreation the transaction is committed with nothing added.
            transaction.commit();
        } else {
            FishCircleAdapter.isMy = false;
            android.support.v4.app.Fragment fragment = new FishCircleFragment();
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (savedInstanceState == null) {
                transaction.add(R.id.common_fragment_container, fragment);
            }
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another circle screen opened on top may have changed the static flag; this one sets it
        // back when it is shown again.
        FishCircleAdapter.isMy = getIntent().getStringExtra("ismy").equals("yes");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_btn_left:
                finish();
                break;
        }
    }
}
