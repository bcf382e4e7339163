/*
 * Decodes a downscaled preview of an image file in two passes: the first reads only the
 * dimensions, and the second decodes with a power-of-two sample size.
 */
package com.elriren.client.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Bimp {

    private static final int MAX_SIDE = 400;

    /** Decodes a preview of the image, halved until both sides are at most MAX_SIDE. */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass consumes this stream, so the file is opened again for the real decode.
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // Example: for a 1000x600 image, sample 2 still leaves 500 > 400, so it stops at 4, which
        // gives about 250x150.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
