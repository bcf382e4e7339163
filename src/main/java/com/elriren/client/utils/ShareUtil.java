/*
 * Shows a list dialog of share targets, optionally led by an in-app entry. On a pick it either
 * calls the caller's click listener or sends the picture through ShareSDK to the chosen platform.
 * The platform listener and the dialog's cancel listener both end in sendResult, so an
 * ACTION_SHARE receiver learns how a platform share ended, including backing out of the chooser.
 */
package com.elriren.client.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.elriren.client.R;

import java.util.HashMap;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Lets the user pick a platform and shares a picture there. The outcome goes out as the local
 * broadcast ACTION_SHARE with "ZT" = success, cancel or error, and "id" (null from doShare).
 */
public class ShareUtil {
    /**
     * Receivers must register through LocalBroadcastManager, since sendResult sends this action
     * only there.
     */
    public static final String ACTION_SHARE = "com.fish.share";
    /**
     * Sets the order of the platform rows; a tapped row maps back into this array once the
     * optional first entry is taken off.
     */
    private static final String[] PLATFORMS = {Wechat.NAME, QZone.NAME, SinaWeibo.NAME, Facebook.NAME, Twitter.NAME};

    /** type is the share type, "1" = a picture. */
    public static void doShare(Activity act, String imagePath, String type, String title) {
        // type must be a decimal integer string, or parseInt throws NumberFormatException before
        // any dialog appears; with no listener the list starts directly with the platforms.
        showChooser(act, imagePath, Integer.parseInt(type), null, null, title);
    }

    /** Same as doShare for a picture, with a first entry that hands it to onFishCircle instead. */
    public static void doShareWithFishCircle(Activity act, String imagePath, String id, View.OnClickListener onFishCircle, String title) {
        // Always shares as an image; the id given here is echoed in every broadcast this chooser
        // sends.
        showChooser(act, imagePath, Platform.SHARE_IMAGE, id, onFishCircle, title);
    }

    private static void showChooser(final Activity act, final String imagePath, final int type, final String id,
                                    final View.OnClickListener onFishCircle, final String title) {
        // Offset of the first platform row. With the extra entry the list has 6 rows, and a tap on
        // row 3 selects PLATFORMS[3 - 1], SinaWeibo; without it, row 3 selects PLATFORMS[3],
        // Facebook.
        final int first = onFishCircle == null ? 0 : 1;
        String[] items = new String[first + PLATFORMS.length];
        if (onFishCircle != null)
            items[0] = act.getString(R.string.menu_fish_circle);
        System.arraycopy(PLATFORMS, 0, items, first, PLATFORMS.length);
        // The callbacks use only the application context, which stays valid after the activity
        // that owns the dialog is gone.
        final Context app = act.getApplicationContext();
        new AlertDialog.Builder(act).setTitle(R.string.share).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only reachable when a listener was given, since first is 0 otherwise; the
                // listener gets the dialog's list view as its View, and no broadcast is sent for
                // this choice.
                if (which < first) {
                    onFishCircle.onClick(((AlertDialog) dialog).getListView());
                    return;
                }
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(type);
                sp.setTitle(title);
                sp.setImagePath(imagePath);
                Platform plat = ShareSDK.getPlatform(PLATFORMS[which - first]);
                // Each outcome maps to one state string, sent with the id captured by showChooser,
                // which is null when doShare opened the chooser.
                plat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                        sendResult(app, "success", id);
                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable t) {
                        t.printStackTrace();
                        sendResult(app, "error", id);
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        sendResult(app, "cancel", id);
                    }
                });
                // The result arrives later through the listener above, not as a return value.
                plat.share(sp);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sendResult(app, "cancel", id);
            }
        }).show();
    }

    // LocalBroadcastManager hands it to the receivers on the main thread.
    private static void sendResult(Context context, String state, String id) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("ZT", state);
        intent.putExtra("id", id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
