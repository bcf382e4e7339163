package com.elriren.client.guide;

import java.io.Serializable;

/**
 * One guide slide: image, colour and text resource ids.
 */
public class GuideInfo implements Serializable {
    public int image;
    public int color;
    public int text;

    public GuideInfo(int image, int color, int text) {
        this.image = image;
        this.color = color;
        this.text = text;
    }
}
