package com.elriren.client.utils;

import android.content.Context;

import com.elriren.client.bean.SimParam;

public class SimParamUtils {

    private static final String FILE = "sim_param";

    /** The saved sonar parameters, or null when none were saved. */
    public static SimParam load(Context context) {
        return (SimParam) FileUtils.readObject(FILE, context);
    }

    public static void save(Context context, SimParam param) {
        FileUtils.saveObject(param, FILE, context);
    }
}
