/*
 * Shared base for the app's fragments: keeps the host activity in act from onAttach on, reports
 * the system status bar height in pixels, and starts other activities from act, logging any
 * failure instead of throwing.
 */
package com.elriren.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Fragment counterpart of BaseActivity. act is set in onAttach, before onCreateView.
 */
public class BaseFragment extends Fragment {
    public static final String TAG = BaseFragment.class.getSimpleName();
    protected Activity act;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        act = getActivity();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, so the method then returns
        // a height of 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected void turnToActivity(Class<?> target) {
        // A failed start is only logged, as in BaseActivity.
        try {
            startActivity(new Intent(act, target));
        } catch (Exception e) {
            Log.e(TAG, " " + e.getMessage());
        }
    }
}
