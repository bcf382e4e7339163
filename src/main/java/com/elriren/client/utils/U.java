/*
 * Keeps one boolean flag under the preference key open_tag through SharePreferenceUtil; until
 * rememberOpenTag stores a value, getOpenTag returns false.
 */
package com.elriren.client.utils;

import android.content.Context;

public class U {

    private static final String OPEN_TAG = "open_tag";

    /** Whether the app has been opened before. */
    public static boolean getOpenTag(Context context) {
        return SharePreferenceUtil.getBoolean(context, OPEN_TAG);
    }

    public static void rememberOpenTag(Context context, boolean opened) {
        SharePreferenceUtil.setValue(context, OPEN_TAG, opened);
    }
}
