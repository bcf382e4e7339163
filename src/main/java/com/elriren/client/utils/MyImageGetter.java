/*
 * Supplies images for Html-rendered text. Each call returns a placeholder drawable at once and
 * starts a thread that caches the image file under the MD5 of its source and decodes it. That
 * thread then posts back to the TextView to add the bitmap as a second level, size it to fit, and
 * set the text again.
 */
package com.elriren.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.File;

/**
 * Html image getter: hands back an empty placeholder at once, downloads the image into the cache
 * dir in the background, then swaps it in and lays the text out again.
 */
public class MyImageGetter implements Html.ImageGetter {

    private static final String TAG = "MyImageGetter";

    /**
     * The TextView sets the maximum image width and is refreshed once the image arrives; the
     * context supplies the cache directory and density.
     */
    private final TextView mTextView;
    private final Context mContext;

    public MyImageGetter(TextView textView, Context context) {
        mTextView = textView;
        mContext = context;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        drawable.addLevel(0, 0, new ColorDrawable(Color.TRANSPARENT));
        drawable.setBounds(0, 0, 1, 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Hashing the source yields a valid file name for any URL, and a repeat of the
                // same source reuses the cached file without downloading again.
                File file = new File(mContext.getCacheDir(), MD5Util.getMD5String(source));
                try {
                    if (!file.exists()) {
                        // Downloading to a .tmp name and renaming afterwards keeps a partial
                        // download from being taken as a finished cache file.
                        File tmp = new File(file.getPath() + ".tmp");
                        httpUtil.downFile(source, tmp.getPath());
                        tmp.renameTo(file);
                    }
                } catch (Exception e) {
                    // On failure the placeholder stays in place.
                    Log.w(TAG, "load " + source, e);
                    return;
                }
                // The file is decoded at full size; a null result leaves the placeholder showing.
                final Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                if (bm == null) {
                    return;
                }
                // The drawable and text are changed on the TextView's thread through post.
                mTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        float density = mContext.getResources().getDisplayMetrics().density;
                        int w = (int) (bm.getWidth() * density);
                        int h = (int) (bm.getHeight() * density);
                        int max = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
                        // Example: a 300x200 bitmap at density 2 becomes 600x400; with 500 px of
                        // content width it is scaled to 500x333. Before layout the width is 0, so
                        // no cap applies.
                        if (max > 0 && w > max) {
                            h = h * max / w;
                            w = max;
                        }
                        drawable.addLevel(1, 1, new BitmapDrawable(mContext.getResources(), bm));
                        drawable.setBounds(0, 0, w, h);
                        drawable.setLevel(1);
                        // Setting the same text again makes the TextView lay out with the new
                        // bounds.
                        mTextView.setText(mTextView.getText());
                    }
                });
            }
        }).start();
        return drawable;
    }
}
