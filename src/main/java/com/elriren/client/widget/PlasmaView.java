/*
 * Draws a pixel buffer into an RGB_565 bitmap that is as wide as the screen and 320 rows tall,
 * then stretches it vertically onto the canvas. setRun supplies a direct ByteBuffer and its size
 * and switches rendering on or off. While rendering is on, each onDraw asks SimUtils.renderPlasma
 * to fill the bitmap from that buffer. onDraw ends by invalidating, so the view keeps redrawing
 * continuously.
 */
package com.elriren.client.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.elriren.client.SimUtils;
import com.elriren.client.utils.ScreenUtils;

import java.nio.ByteBuffer;

/**
 * 等离子视图
 */
public class PlasmaView extends View {
    private ByteBuffer mDirectBuff; // 存放像素数据的byte
    private Bitmap mBitmap;
    private Matrix matrix = new Matrix();
    private byte type = 1; //显示方式
    private boolean run = false;//是否渲染
    /**
     * Passed to renderPlasma together with mDirectBuff on every frame.
     */
    int buffSize;


    public PlasmaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlasmaView(Context context) {
        super(context);
        init(context);
    }

    public PlasmaView(Context context, int width, int height) {
        super(context);
        init(context);
    }

    public void setType(byte type) {
        this.type = type;
    }

    /**
     * The buffer is stored by reference, and all three values are read on the next onDraw, so set
     * them in one call before run becomes true.
     */
    public void setRun(boolean run, ByteBuffer directBuff, int buffSize) {
        this.run = run;
        this.mDirectBuff = directBuff;
        this.buffSize = buffSize;
    }

    private void init(Context context) {
        mBitmap = Bitmap.createBitmap(ScreenUtils.getScreenWidth(context), 320, Bitmap.Config.RGB_565);
        // Only the y axis is scaled. On a 1920-pixel-tall screen the factor is 1920 / 320 = 6, so
        // the 320 bitmap rows fill the full height.
        matrix.setScale(1f, ScreenUtils.getScreenHeight(context) / 320f);// 横不缩放
    }

    public void updateMatrix(int height) {
        // Replaces the screen-height scale. A height of 640 gives a factor of 2.
        matrix.setScale(1f, height / 320f);// 横不缩放
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // When run is false, the bitmap is still drawn with whatever it last held.
        if (run) {
            SimUtils.renderPlasma(mBitmap, mDirectBuff, buffSize, 2);
        }
        canvas.drawBitmap(mBitmap, matrix, null);
        // Invalidating from onDraw schedules the next frame, which makes this a render loop.
        invalidate();
    }
}
