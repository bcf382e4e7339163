// Stand-in for cn.flynn's AsyncDialog (not served by any registry): runs a task off the UI thread behind an optional progress dialog.
package cn.flynn.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class AsyncDialog<T> {

    private static final String TAG = "AsyncDialog";
    /** The progress dialog appears only for tasks that take longer than this. */
    private static final long DIALOG_DELAY = 500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean dialogPending = new AtomicBoolean();
    private volatile boolean cancelled;
    private ProgressDialog dialog;
    private Runnable showDialog;

    public AsyncDialog(Context context) {
        this.context = context;
    }

    public <V> AsyncDialog<T> runAsync(final Callable<V> task, final CallBack<V> cb, final int msgResId) {
        if (msgResId != 0) {
            dialogPending.set(true);
            showDialog = new Runnable() {
                @Override
                public void run() {
                    if (!dialogPending.getAndSet(false) || cancelled
                            || (context instanceof Activity && ((Activity) context).isFinishing())) {
                        return;
                    }
                    dialog = new ProgressDialog(context);
                    dialog.setMessage(context.getString(msgResId));
                    dialog.show();
                }
            };
            handler.postDelayed(showDialog, DIALOG_DELAY);
        }
        // Started from the looper, so the caller has stored the returned reference before call() runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        V result = null;
                        try {
                            result = task.call();
                        } catch (Exception e) {
                            Log.e(TAG, "task failed", e);
                        }
                        final V r = result;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cancelled) {
                                    return;
                                }
                                dismissDialog();
                                cb.run(r);
                            }
                        });
                    }
                }).start();
            }
        });
        return this;
    }

    /** Keeps a progress dialog that has not appeared yet from showing; safe from any thread. */
    public void clearPendingProgressDialog() {
        dialogPending.set(false);
    }

    /** Dismisses the dialog and drops the callback. */
    public void cancle() {
        cancelled = true;
        dismissDialog();
    }

    private void dismissDialog() {
        dialogPending.set(false);
        if (showDialog != null) {
            handler.removeCallbacks(showDialog);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
