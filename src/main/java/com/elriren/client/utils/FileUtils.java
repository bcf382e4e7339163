/*
 * Saves and loads Java-serialised objects in app-private files, and copies files byte for byte
 * through an 8 KB buffer.
 */
package com.elriren.client.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /** Serialises the object into the app-private file {@code name}. */
    public static void saveObject(Object obj, String name, Context context) {
        // MODE_PRIVATE replaces any existing file of that name. Failures are only logged, so the
        // caller gets no signal that the save failed.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(obj);
        } catch (IOException e) {
            Log.e(TAG, "saveObject " + name, e);
        }
    }

    /** Returns the object saved under {@code name}, or null when there is none or it cannot be read. */
    public static Object readObject(String name, Context context) {
        // A missing file, unreadable data or an unknown class all give null, which cannot be told
        // apart from a saved null.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void copyFile(String src, String dst) throws IOException {
        // The destination is created or truncated, and both streams close even when the copy
        // throws.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // The loop ends only when read returns -1, and each write copies just the n bytes actually
        // read.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
