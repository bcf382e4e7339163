/*
 * Holds static dialog helpers. wait shows a non-cancelable ProgressDialog with a message and
 * returns it so the caller can dismiss it later. makeNotFullScreen narrows a dialog's window to a
 * share of the display width based on orientation. wait calls it only after show.
 */
package com.elriren.client.widget;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public final class Windows {
    public static ProgressDialog wait(Context ctx, String msg) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        // A dialog started from an Application or Service context has no activity window token, so
        // it is raised as a system alert window. That requires the system-alert-window permission.
        if (ctx instanceof Application || ctx instanceof Service) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
        // Applied after show, on the window of the dialog that is already showing.
        makeNotFullScreen(dialog);
        return dialog;
    }


    /**
     * 将dialog设置为非全屏宽度
     *
     * @param dialog
     */
    public static void makeNotFullScreen(Dialog dialog) {
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();//获取对话框当前的参数值
        WindowManager m = (WindowManager) dialog.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        // Portrait uses 92% of the display width and landscape uses 60%. On a 1080-pixel-wide
        // display that gives 993 or 648 pixels.
        if (dialog.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            dialogParams.width = (int) (d.getWidth() * 0.92); // 宽度为屏幕的92%
        else
            dialogParams.width = (int) (d.getWidth() * 0.6); // 宽度为屏幕的60%
        // Only the width is changed. Height and the other attributes keep their current values.
        dialogWindow.setAttributes(dialogParams);
    }

}
