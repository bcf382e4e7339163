package com.elriren.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.view.View;

import com.elriren.client.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    /**
     * Saves a sonar capture as a JPEG in the app's album under the public Pictures folder and
     * registers it with the media store. Returns its path, or null when bm is null or saving fails.
     */
    public static String toBitmap(Context context, Bitmap bm) {
        if (bm == null) {
            return null;
        }
        return saveToAlbum(context, bm);
    }

    /** Writes the bitmap as a JPEG, overwriting the file; false on any failure. */
    public static boolean saveImage(Bitmap bm, String path) {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path, false))) {
            return bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "saveImage " + path, e);
            return false;
        }
    }

    /** Composites the hot-point detail screen with the map screenshot and saves it; returns the path. */
    public static String toBitmapWithMap(View root, Bitmap map, View distView, int dimenRes) {
        return saveToAlbum(root.getContext(), compose(root, map, distView, dimenRes));
    }

    /** Same composite for the track history screen. */
    public static String toBitmapWithMapHis(View root, Bitmap map, View distView, int dimenRes) {
        return saveToAlbum(root.getContext(), compose(root, map, distView, dimenRes));
    }

    /**
     * Draws root, then the map screenshot at the top offset given by dimenRes (the map view
     * itself draws nothing into a software canvas), then distView again, since it sits over the map.
     */
    private static Bitmap compose(View root, Bitmap map, View distView, int dimenRes) {
        Bitmap out = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        root.draw(canvas);
        canvas.drawBitmap(map, 0, root.getResources().getDimensionPixelOffset(dimenRes), null);
        int[] rootPos = new int[2];
        int[] distPos = new int[2];
        root.getLocationInWindow(rootPos);
        distView.getLocationInWindow(distPos);
        canvas.save();
        canvas.translate(distPos[0] - rootPos[0], distPos[1] - rootPos[1]);
        distView.draw(canvas);
        canvas.restore();
        return out;
    }

    private static String saveToAlbum(Context context, Bitmap bm) {
        File dir = new FroyoAlbumDirFactory().getAlbumStorageDir(context.getString(R.string.app_name));
        dir.mkdirs();
        String path = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
        if (!saveImage(bm, path)) {
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return path;
    }
}
