package com.elriren.client.utils;

import android.content.Context;

import com.elriren.client.adapter.HotTypeAdapter;
import com.elriren.client.bean.Find;

public class FontTypeUtils {

    /** The hot-type label of the find in the app's language. */
    public static String getText(Context context, Find find) {
        return HotTypeAdapter.getHotType(context, find.sysDictionary);
    }
}
