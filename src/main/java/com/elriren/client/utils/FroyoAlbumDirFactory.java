/*
 * Puts the album in the shared public Pictures directory instead of the base class's dcim folder
 * under the storage root.
 */
package com.elriren.client.utils;

import android.os.Environment;

import java.io.File;

public class FroyoAlbumDirFactory extends BaseAlbumDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
