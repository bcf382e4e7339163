// Stand-in for Tencent's analytics StatService (not served by any registry): logs page visits locally, sends nothing.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class StatService {
    private static final String TAG = "StatService";

    public static void onResume(Context context) {
        Log.d(TAG, "page start: " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "page end: " + context.getClass().getSimpleName());
    }
}
