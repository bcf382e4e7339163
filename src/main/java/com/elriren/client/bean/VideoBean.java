/*
 * Serializable holder of a name, a path and a Bitmap.
 */
package com.elriren.client.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class VideoBean implements Serializable {
    public String name, path;
    public Bitmap bitmap;

}
