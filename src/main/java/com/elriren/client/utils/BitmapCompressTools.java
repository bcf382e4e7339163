/*
 * Loads a drawable resource at an exact pixel size: a bounds-only pass picks a power-of-two
 * subsample, and the decoded bitmap is then stretched to reqW x reqH.
 */
package com.elriren.client.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapCompressTools {

    /** Decodes the resource subsampled close to reqW x reqH, then scales it to exactly that size. */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqW, int reqH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sample = 1;
        // The sample doubles only while the halved size still covers both targets. Example:
        // 1000x800 to 200x200 gives sample 4 (about 250x200), and scaling then distorts the aspect
        // ratio.
        while (options.outWidth / (sample * 2) >= reqW && options.outHeight / (sample * 2) >= reqH) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeResource(res, resId, options);
        Bitmap dst = Bitmap.createScaledBitmap(src, reqW, reqH, true);
        // createScaledBitmap can return src itself, and recycling it then would break the returned
        // bitmap.
        if (dst != src) {
            src.recycle();
        }
        return dst;
    }
}
