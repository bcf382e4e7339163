/*
 * Builds the album folder path as a dcim/ subfolder of the external storage root; the folder
 * itself is not created.
 */
package com.elriren.client.utils;

import android.os.Environment;

import java.io.File;

public class BaseAlbumDirFactory {

    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStorageDirectory(), "dcim/" + albumName);
    }
}
