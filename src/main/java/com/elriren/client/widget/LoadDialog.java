/*
 * Keeps at most one dialog per activity in a static map. show closes any earlier dialog for that
 * activity first; dismiss drops the entry even if its dialog is no longer showing. The activity
 * stays referenced until dismissed.
 */
package com.elriren.client.widget;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * One loading dialog per activity, shown through Windows.wait.
 */
public class LoadDialog {
    private static final Map<Activity, ProgressDialog> dialogs = new HashMap<>();

    public static void show(Activity act, String msg) {
        dismiss(act);
        dialogs.put(act, Windows.wait(act, msg));
    }

    public static void dismiss(Activity act) {
        ProgressDialog dialog = dialogs.remove(act);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
