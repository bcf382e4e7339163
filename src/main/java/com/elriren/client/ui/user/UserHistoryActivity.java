/*
 * Shows a member's history by hosting UserHistoryFragment in the common container, for the member
 * id passed in the intent or, without one, the logged-in user; the token and usBd flag are passed
 * on unchanged.
 */
package com.elriren.client.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;

public class UserHistoryActivity extends BaseActivity {

    private static final String ID_TAG = "mid";
    String mid;
    String token;
    private boolean usBd; // 区分  跳转的标记
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);
        setImmerseLayout();
        if(getIntent() != null){
            mid = getIntent().getStringExtra(ID_TAG);
            token = getIntent().getStringExtra("token");
            // usBd is true unless the caller passes false.
            usBd = getIntent().getBooleanExtra("usBd", true);
        }
        // A missing mid falls back to the current user's id.
        UserHistoryFragment f = UserHistoryFragment.newInstance(mid == null ? App.self.user.id : mid, token,usBd);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.common_fragment_container, f);
        ft.commit();
    }

    /**
     * usBd is passed on to the fragment.
     */
    public static void toUserHistoryActivity(Activity act, String mid, String token, boolean usBd) {
        Intent i = new Intent(act, UserHistoryActivity.class);
        i.putExtra(ID_TAG, mid);
        i.putExtra("token", token);
        i.putExtra("usBd", usBd);
        act.startActivity(i);
    }
}
