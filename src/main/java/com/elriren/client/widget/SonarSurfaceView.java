/*
 * Draws a scrolling sonar picture on a SurfaceView from a background render thread. On each size
 * change the view stops any old thread, builds a bitmap of 320 rows and a quarter of the surface
 * width, sets a stretch matrix, and starts a SonarThread that allocates a direct buffer of 7-byte
 * records, one per column. Each loop pass asks SimUtils.renderPlasma to fill the bitmap and the
 * buffer, may move the lower depth limit to a preset step, and then draws one frame either into an
 * offscreen bitmap for a capture listener or onto the surface. A frame is the stretched bitmap,
 * fish icons decoded from the buffer with overlap rejection, and a left-hand depth scale with
 * depth and water temperature readouts. Settings come from App.self.mSimParam, and setStart,
 * setPause and setResume flip the shared paused flag that the loop polls.
 */
package com.elriren.client.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.SimUtils;
import com.elriren.client.utils.BitUtils;
import com.elriren.client.utils.BitmapCompressTools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

/**
 * 声纳SurfaceView
 */
public class SonarSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = SonarSurfaceView.class.getSimpleName();

    /**
     * Mirrors the thread's run flag through SonarThread.setRunning, so other code can read it
     * without reaching the thread.
     */
    public boolean isRunning = false; /* 是否正在运行 */
    private Context context;
    private SonarThread thread;
    private volatile boolean mPaused = true; // written by the UI thread, read by the render loop
    /**
     * Tracks only the last setResume or setPause call; setStart unpauses without changing it.
     */
    private boolean isResume = true;

    /**
     * Receives one full-size RGB_565 snapshot drawn off-screen. The bitmap is null if it could not
     * be created.
     */
    public interface OnSurfaceCapture {
        void onCapture(Bitmap bitmap);
    }

    /**
     * Called on the render thread after every drawn frame with the raw SimUtils.getDeep value in
     * tenths, which can be negative.
     */
    public interface OnWaterWarnDeep {
        void onWarn(int deep);
    }

    /**
     * Allocated by setSurfaceSize, filled by renderPlasma, then read by doDraw, which also writes
     * back each column's type byte. It holds rwidth records of BUFF_SIZE bytes.
     */
    private ByteBuffer mDirectBuff;
    /**
     * Created in surfaceChanged, rendered into by renderPlasma, and drawn through matrix at the
     * start of every frame.
     */
    private Bitmap mBitmap;
    private static final int SCALE_X = 4;
    /**
     * Maps the bitmap onto the surface. For example, a 1080×640 surface gives a 270×320 bitmap
     * scaled by 4 horizontally and 2.0 vertically.
     */
    private Matrix matrix = new Matrix();

    private OnSurfaceCapture mOnSurfaceCapture;
    private OnWaterWarnDeep mOnWaterWarnDeep;
    /**
     * One-shot request. It is set by setOnSurfaceCapture and cleared by the loop when it serves
     * the capture.
     */
    private boolean capture = false;

    /**
     * Candidate lower limits, in the same unit as mdeep. Auto depth picks the first entry that is
     * not smaller than the measured depth.
     */
    private static final int autoDeep[] = {2, 5, 10, 15, 20, 25, 30, 35, 40, 45};

    /**
     * Arms a single capture. The loop drops the listener after calling it, so each new snapshot
     * needs another call.
     */
    public void setOnSurfaceCapture(OnSurfaceCapture surfaceCapture) {
        this.capture = true;
        this.mOnSurfaceCapture = surfaceCapture;
    }

    public boolean isResume() {
        return isResume;
    }

    /**
     * Index 0 is big, 1 is mid and 2 is small. An entry is set true when a fish of that kind is
     * drawn in the rightmost buffer column and fishtype is high enough.
     */
    public boolean[] fishSound = new boolean[3];

    /**
     * 类型
     */
    private int type;

    /**
     * Type 1 selects simulated mode: a speed-based delay, a random temperature and no auto depth.
     * Other values use device readings.
     */
    public void setStart(int type) {
        this.type = type;
        this.mPaused = false;
    }

    public void setResume() {
        this.mPaused = false;
        isResume = true;
    }

    public void setPause() {
        this.mPaused = true;
        isResume = false;
    }

    public SonarSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public SonarSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // A new render thread is made on every size change, once the previous one has stopped.
        // The bitmap is 320 rows of width/4 columns in RGB_565.
        surfaceDestroyed(holder);
        // The constructor decodes the fish bitmaps and reads dimensions on this thread. The
        // earlier surfaceDestroyed call joins the old thread, so only one thread uses mBitmap and
        // mDirectBuff.
        thread = new SonarThread(holder, context);

        /*** 初始化图片信息 ****/
        int rwidth = width / SCALE_X;
        if (App.self.mSimParam.bgcolor == 0) {
            // 背景色为白色的时候填充白色 否则不做处理
            int[] colors = new int[(rwidth + 1) * 320];
            // The fill writes rwidth*320 opaque white pixels. createBitmap reads with stride
            // rwidth, so the extra row in the array is slack.
            for (int i = 0; i < 320; i++) {
                for (int j = 0; j < rwidth; j++) {
                    // 填充白色
                    colors[i * rwidth + j] = 0xffffffff;
                }
            }
            mBitmap = Bitmap.createBitmap(colors, rwidth, 320,
                    Bitmap.Config.RGB_565);
        } else {
            // In this branch the bitmap starts blank, and its content comes entirely from
            // renderPlasma.
            mBitmap = Bitmap.createBitmap(rwidth, 320, Bitmap.Config.RGB_565);
        }

        /*** 初始化缩放的矩阵参数 ****/
        matrix.setScale(SCALE_X, (float) height / (float) 320);

        // Must run before start, because it creates the buffer and the column count that run uses
        // at once.
        thread.setSurfaceSize(width, height);
        thread.setRunning(true);
        thread.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Lets surfaceChanged call this before any thread exists.
        if (thread == null) return;
        // Clearing the flag first makes the loop return at its next mRun check, so the join below
        // can finish.
        thread.setRunning(false);
        try {
            // 等待线程结束
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        thread = null;
    }

    public void setmOnWaterWarnDeep(OnWaterWarnDeep mOnWaterWarnDeep) {
        this.mOnWaterWarnDeep = mOnWaterWarnDeep;
    }

    /**
     * Owns the paints, fish bitmaps and sizes for one surface size. The view discards it and
     * builds a new one on every size change.
     */
    class SonarThread extends Thread {

        private Bitmap mBigFish, mMidFish, mSmallFish;// 鱼头
        private SurfaceHolder mSurfaceHolder;
        private Context mContext;
        // 是否正在运行
        public volatile boolean mRun = false;

        private int mCanvasWidth;
        private int mCanvasHeight;

        /**
         * Differs from the bitmap width: this is surface width / 4 plus BIG_FISH_WIDTH, one buffer
         * record per column.
         */
        private int rwidth;

        private Paint mPaintFish;// 画鱼的画笔
        private Paint mPaint; // 画画笔
        private Paint mTextPaint; // 画刻度的画笔

        // 深度文字画笔
        private Paint mDeepPaint;
        private int mDeepSize; // 深度文字大小
        private int mLeft; // 边距
        private float mTextWidth; // 刻度文字宽度
        private float mTextHight; // 刻度文字高度
        private static final int BUFF_SIZE = 7;
        /**
         * Pixels per depth unit, recomputed for each column in doDraw. For example, height 640
         * with ldeep 0 and mdeep 20 gives 32 px per unit.
         */
        private float unitH; // 单位高度
        private int buffSize;

        /**
         * Fish placed in the current frame, used for overlap tests. It is emptied before and after
         * each column pass.
         */
        private ArrayList<FPoint> fishPoint = new ArrayList<FPoint>();

        /**
         * One decimal place, so 15.25 is formatted with a single fractional digit.
         */
        private DecimalFormat df = new DecimalFormat("0.0");// 格式化小数

        private int maxX;
        private int BIG_FISH_WIDTH, BIG_FISH_HIGHT, MID_FISH_WIDTH, MID_FISH_HIGHT, SMALL_FISH_WIDTH, SMALL_FISH_HIGHT;

        public SonarThread(SurfaceHolder surfaceHolder, Context context) {

            mSurfaceHolder = surfaceHolder;
            mContext = context;

            Resources res = mContext.getResources();

            BIG_FISH_WIDTH = res.getDimensionPixelOffset(R.dimen.big_fish);
            BIG_FISH_HIGHT = res.getDimensionPixelOffset(R.dimen.big_fish_h);
            MID_FISH_WIDTH = res.getDimensionPixelOffset(R.dimen.mid_fish);
            MID_FISH_HIGHT = res.getDimensionPixelOffset(R.dimen.mid_fish_h);
            SMALL_FISH_WIDTH = res.getDimensionPixelOffset(R.dimen.small_fish);
            SMALL_FISH_HIGHT = res.getDimensionPixelOffset(R.dimen.small_fish_h);

            // 加载图片
            mBigFish = BitmapCompressTools.decodeSampledBitmapFromResource(res, R.drawable.big_fish, BIG_FISH_WIDTH, BIG_FISH_HIGHT);
            mMidFish = BitmapCompressTools.decodeSampledBitmapFromResource(res, R.drawable.mid_fish, MID_FISH_WIDTH, MID_FISH_HIGHT);
            mSmallFish = BitmapCompressTools.decodeSampledBitmapFromResource(res, R.drawable.small_fish, SMALL_FISH_WIDTH, SMALL_FISH_HIGHT);

            // 网格线
            mPaint = new Paint();
            mPaint.setColor(Color.GREEN);
            mPaint.setStrokeWidth(1f);

            // 创建文字画笔
            mTextPaint = new Paint();
            mTextPaint.setColor(Color.GREEN);
            mTextPaint.setTextSize(res.getDimension(R.dimen.text_size));

            // 创建鱼类文字画笔
            mPaintFish = new Paint();
            mPaintFish.setColor(Color.GREEN);
            mPaintFish.setTextSize(SonarSurfaceView.this.getResources().getDimension(R.dimen.text_size));

            // 创建刻度线文字画笔
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(res.getDimension(R.dimen.text_size));
            // The width of a sample four-character label, used to set the left end of the tick
            // lines and the x of the scale labels.
            mTextWidth = textPaint.measureText("20.0");

            mLeft = res.getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            mDeepSize = res.getDimensionPixelSize(R.dimen.deep_size);
            mDeepPaint = new Paint();
            mDeepPaint.setColor(Color.GREEN);
            mDeepPaint.setTextSize(mDeepSize);
        }

        public void setRunning(boolean run) {
            mRun = run;
            isRunning = run;
        }

        /**
         * Writes the outer paused flag directly: true pauses the loop and false resumes it.
         */
        public void setResume(boolean run) {
            mPaused = run;
        }

        /**
         * 设置控件大小
         */
        public void setSurfaceSize(int canvasWidth, int canvasHeight) {
            // Takes the same lock as the surface draw block, so the size fields and buffer are not
            // replaced in the middle of a frame.
            synchronized (mSurfaceHolder) {
                this.mCanvasWidth = canvasWidth;
                this.mCanvasHeight = canvasHeight;

                // Column i is drawn at x = (i - BIG_FISH_WIDTH) * 4, so the first BIG_FISH_WIDTH
                // columns fall left of the screen, where wide icons can still show in part.
                this.rwidth = mCanvasWidth / SCALE_X + BIG_FISH_WIDTH; // 多放点鱼
                // For example, a 1080-pixel surface with BIG_FISH_WIDTH 30 gives 300 columns × 7 =
                // 2100 bytes.
                buffSize = rwidth * BUFF_SIZE;
                // 内存缓存
                mDirectBuff = ByteBuffer.allocateDirect(buffSize).order(
                        ByteOrder.nativeOrder());
            }
        }

        /**
         * 设置声纳参数
         */
        private void setParams() {
            if (type == 1) { // 当为模拟声纳的时候才执行
                // 根据模拟声纳气泡速度赋值
                try {
                    // The delay is 30 ms at speed 10, 15 ms at speed 20 and 60 ms at speed 5.
                    // Speeds of 0 or less add no delay.
                    if (App.self.mSimParam.speed > 0) {
                        // 动画延时是30 根据速度等级换算延时时间
                        Thread.sleep(
                                (int) (30.0 / (App.self.mSimParam.speed / 10.0)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            while (mRun) {
                setParams();
                // When mPaused is true, the loop is paused and looks again every 20 ms. setPause
                // sets it, and setStart and setResume clear it.
                if (mPaused) {
                    try {
                        Thread.sleep(20);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // These repeated checks let the loop return between steps once setRunning(false)
                // is called, so surfaceDestroyed's join does not wait for another render or draw.
                if (!mRun) return;

                Log.e("___", "renderPlasma");
                // Fills mBitmap and mDirectBuff for the current mode. A result of -1 is treated as
                // no frame available.
                int resultG = SimUtils.renderPlasma(mBitmap, mDirectBuff, buffSize, type);
                Log.e("___", "renderPlasma resultG=" + resultG);
                // Waits 500 ms and retries without drawing, so the surface keeps its last frame.
                if (resultG == -1) {
                    try {
                        Thread.sleep(500);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                // Auto depth runs only with exploreauto on and outside simulated mode.
                if (App.self.mSimParam.exploreauto && type != 1) {
                    // getDeep returns tenths, so a reading of 123 becomes 12.3.
                    double deep = (float) SimUtils.getDeep() / 10;
                    Log.i(TAG, "deep:" + deep);
                    if (deep > 0) {
                        byte d = 0;
                        // A depth of 12.3 picks 15. A depth above 45 matches nothing, so d stays 0
                        // and the limit is left unchanged.
                        for (int i = 0; i < autoDeep.length; i++) {
                            if (autoDeep[i] >= deep) {
                                d = (byte) autoDeep[i];
                                break;
                            }
                        }

                        // Sends settings only when the chosen step differs from the current mdeep,
                        // not on every frame.
                        if (d > 0 && d != App.self.mSimParam.mdeep) {
                            App.self.mSimParam.mdeep = d;
                            if (type == 1) {
                                SimUtils.setParamSim(App.self.mSimParam.sensitivity,
                                        App.self.mSimParam.ldeep, App.self.mSimParam.mdeep,
                                        App.self.mSimParam.frequency, App.self.mSimParam.clutter,
                                        App.self.mSimParam.modle, App.self.mSimParam.sonarColor, App.self.mSimParam.bgcolor);
                            } else {
                                // Sensitivity is divided by 10 and narrowed to a byte before it is
                                // sent.
                                SimUtils.setParam((byte) (App.self.mSimParam.sensitivity / 10),
                                        App.self.mSimParam.ldeep, App.self.mSimParam.mdeep,
                                        App.self.mSimParam.frequency, App.self.mSimParam.clutter,
                                        App.self.mSimParam.modle, App.self.mSimParam.sonarColor, App.self.mSimParam.bgcolor);
                            }
                        }
                    }
                }

                if (!mRun) return;

                // A capture pass draws the same frame content as a normal pass, but into an
                // offscreen bitmap of the surface size.
                if(capture && mOnSurfaceCapture != null) {
                    capture = false;
                    Bitmap bitmap = null;
                    try {
                        bitmap = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(bitmap);
                        doDraw(canvas);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // Runs in finally, so the listener is called even if drawing threw. It
                        // gets null if createBitmap itself failed.
                        if(mOnSurfaceCapture != null) {
                            mOnSurfaceCapture.onCapture(bitmap);
                            mOnSurfaceCapture = null;
                        }
                    }
                    // Skips the surface draw for this pass. The surface shows the new frame only
                    // after the next render.
                    continue;
                }


                if (!mRun) return;
                Canvas canvas = null;
                try {

                    // Unlocking happens in finally and only when a canvas was obtained.
                    canvas = mSurfaceHolder.lockCanvas(null);
                    synchronized (mSurfaceHolder) {
                        doDraw(canvas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (canvas != null) {
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

        /**
         * 画图
         */
        private void doDraw(Canvas canvas) {
            // 缩放图形
            canvas.drawBitmap(mBitmap, matrix, null);
            // Lets a stop request end the frame before the fish pass, which can be long.
            if (!mRun) return;

            if (App.self.mSimParam.fishIco) {
                fishPoint.clear();
                maxX = 0;
                // These limits are read once per frame for the range filter, while unitH reads the
                // current settings for each column.
                byte ldeep = App.self.mSimParam.ldeep;
                byte mdeep = App.self.mSimParam.mdeep;

                // Columns run from left to right, and within a column slots run sc4, sc3, sc2 then
                // sc1. A fish placed earlier wins, and later overlapping fish are rejected.
                for (int i = 0; i < rwidth; i++) {
                    // 当前信息
                    int cidx = i * BUFF_SIZE;
                    // The first two bytes are a big-endian depth in tenths. For example, 0x01 and
                    // 0x2C give 300, which is 30.0.
                    double deep = (double) (((mDirectBuff.get(cidx) & 0xFF) << 8) +
                            (mDirectBuff.get(cidx + 1) & 0xFF)) / 10;

                    // Holds four 2-bit type fields: bits 0–1 go with sc4, bits 2–3 with sc3, bits
                    // 4–5 with sc2 and bits 6–7 with sc1. The values are 1 big, 2 mid, 3 small and
                    // 0 none.
                    byte ssi = mDirectBuff.get(cidx + 2);

                    byte sc4 = mDirectBuff.get(cidx + 6);
                    byte sc3 = mDirectBuff.get(cidx + 5);
                    byte sc2 = mDirectBuff.get(cidx + 4);
                    byte sc1 = mDirectBuff.get(cidx + 3);

                    // 单位
                    unitH = (float) mCanvasHeight / ((App.self.mSimParam.mdeep - App.self.mSimParam.ldeep) * 1F);

                    // Zero means the column has no fish, so the type byte is left untouched.
                    if (ssi != 0) {

                        byte ty0 = (byte) (ssi & 0x01), ty4 = (byte) ((ssi >> 4) & 0x01);
                        byte ty1 = (byte) ((ssi >> 1) & 0x01), ty5 = (byte) ((ssi >> 5) & 0x01);
                        byte ty2 = (byte) ((ssi >> 2) & 0x01), ty6 = (byte) ((ssi >> 6) & 0x01);
                        byte ty3 = (byte) ((ssi >> 3) & 0x01), ty7 = (byte) ((ssi >> 7) & 0x01);

                        // 第一条血水 type= ty1 ty0
                        double h1 = (double) (sc4 & 0xFF) * deep / 256;
                        // Each height is a fraction of the column depth out of 256. For example,
                        // 128 at depth 30.0 gives 15.0. Heights outside the displayed range are
                        // skipped without changing ssi.
                        if (h1 >= ldeep && h1 <= mdeep) {
                            if (!drawFish(canvas, i, (byte) (ty0 + ty1 * 2), h1, false)) {
                                // When the fish is not drawn, ssi is replaced by
                                // BitUtils.setBitValue2 applied at bit position 0 with value 0.
                                // Later slots run only while ssi stays non-zero.
                                ssi = BitUtils.setBitValue2(ssi, 0, (byte) 0);
                            }
                        }
                        // 第二条血水  type = ty3 ty2
                        if (ssi != 0) {
                            double h2 = (double) (sc3 & 0xFF) * deep / 256;
                            if (h2 >= ldeep && h2 <= mdeep) {
                                if (!drawFish(canvas, i, (byte) (ty2 + ty3 * 2), h2, false)) {
                                    ssi = BitUtils.setBitValue2(ssi, 2, (byte) 0);
                                }
                            }
                        }

                        // 第三条血水 type = ty5 ty4
                        if (ssi != 0) {
                            double h3 = (double) (sc2 & 0xFF) * deep / 256;
                            if (h3 >= ldeep && h3 <= mdeep) {
                                if (!drawFish(canvas, i, (byte) (ty4 + ty5 * 2), h3, false)) {
                                    ssi = BitUtils.setBitValue2(ssi, 4, (byte) 0);
                                }
                            }
                        }

                        // 第四条血水 type = ty7 ty6
                        if (ssi != 0) {
                            double h4 = (double) (sc1 & 0xFF) * deep / 256;
                            if (h4 >= ldeep && h4 <= mdeep) {
                                if (!drawFish(canvas, i, (byte) (ty6 + ty7 * 2), h4, false)) {
                                    ssi = BitUtils.setBitValue2(ssi, 6, (byte) 0);
                                }
                            }
                        }
                        // Writes the adjusted type byte back, so the buffer keeps the result of
                        // this frame's filtering.
                        mDirectBuff.put(cidx + 2, ssi);
                    }

                    if (!mRun) return;
                }
                fishPoint.clear();
            }
            drawScale(canvas);
        }

        /**
         * 绘制鱼 优先画下面的 鱼头不能重叠
         */
        private boolean drawFish(Canvas canvas, int step, int type, double deep, boolean isAuto) {
            int x;
            float y;
            float txY;
            // True only for the rightmost buffer column, the newest data, which is the only place
            // sound flags are raised.
            boolean endFlag = (rwidth - 1 == step);

            switch (type) {
                case 2: /* 中鱼 */
                    // 显示从屏幕最左侧开始，鱼的头部显示则跳过，图片的一半
                    x = (step - BIG_FISH_WIDTH) * SCALE_X;
                    y = (float) ((deep - App.self.mSimParam.ldeep) * unitH);

                    if (x + BIG_FISH_WIDTH <= 0) {
                        return false;
                    }

                    // A fish is rejected if its x is at or within the earlier fish's width, and
                    // its y falls in, or spans, the earlier fish's stored y range, measured with
                    // the earlier fish's height. The bounds here are inclusive.
                    for (FPoint point : fishPoint) {
                        switch (point.type) {
                            case 1:// 大鱼点
                                // 从左到右判断
                                // 中鱼nx < 上一条鱼的x + 上一条鱼的宽度
                                // 中鱼ny > 上一条鱼的y 并且中鱼ny < 上一条鱼的y + 上一条鱼的高度
                                // 中鱼ny < 上一条鱼的y 并且中鱼ny + 中鱼图片的高度 > 上一条鱼的y
                                if (x <= point.x + BIG_FISH_WIDTH && ((y >= point.y && y <= point.y + BIG_FISH_HIGHT) ||
                                        (y <= point.y && y + BIG_FISH_HIGHT >= point.y))) {
                                    return false;
                                }
                                break;
                            case 2:// 中鱼点
                                // 从左到右判断
                                // 中鱼nx < 上一条鱼的x + 上一条鱼的宽度
                                // 中鱼ny > 上一条鱼的y 并且中鱼ny < 上一条鱼的y + 上一条鱼的高度
                                // 中鱼ny < 上一条鱼的y 并且中鱼ny + 中鱼图片的高度 > 上一条鱼的y
                                if (x <= point.x + MID_FISH_WIDTH && ((y >= point.y && y <= point.y + MID_FISH_HIGHT) ||
                                        (y <= point.y && y + MID_FISH_HIGHT >= point.y))) {
                                    return false;
                                }
                                break;
                            case 3:// 小鱼
                                // 从左到右判断
                                // 中鱼nx < 上一条鱼的x + 上一条鱼的宽度
                                // 中鱼ny > 上一条鱼的y 并且中鱼ny < 上一条鱼的y + 上一条鱼的高度
                                // 中鱼ny < 上一条鱼的y 并且中鱼ny + 中鱼图片的高度 > 上一条鱼的y
                                if (x <= point.x + SMALL_FISH_WIDTH && ((y >= point.y && y <= point.y + SMALL_FISH_HIGHT) || (y
                                        <= point.y && y + SMALL_FISH_HIGHT >= point.y))) {
                                    return false;
                                }
                                break;
                        }
                    }

                    // 中鱼鱼连的Y值
                    txY = y - MID_FISH_HIGHT / 4;
                    Log.i(TAG, "中鱼所在X轴：" + x + "  中鱼所在Y轴：" + txY + "   ");

                    canvas.drawBitmap(mMidFish, x, txY, null);
                    // Shows feet when unit > 1. For example, 15.0 m is shown as 49.2.
                    canvas.drawText(String.valueOf(df.format(App.self.mSimParam.unit > 1 ? deep * 3.2808399 : deep)), x + 3, txY, mPaintFish);

                    maxX = x;
                    // The stored y is the raised icon top, not the raw depth y, and later overlap
                    // tests compare against it.
                    fishPoint.add(new FPoint(x, txY, 2));

                    // 模拟画面不触发
                    if (!isAuto && App.self.mSimParam.fishtype > 1 && endFlag) {
                        fishSound[1] = true;
                    }
                    return true;
                case 1: /* 大鱼 */
                    // 显示从屏幕最左侧开始，鱼的头部显示则跳过，图片的一半
                    x = (step - BIG_FISH_WIDTH) * SCALE_X;
                    y = (float) ((deep - App.self.mSimParam.ldeep) * unitH);

                    if (x + BIG_FISH_WIDTH <= 0) {
                        return false;
                    }

                    for (FPoint point : fishPoint) {
                        switch (point.type) {
                            case 1:// 大鱼点
                                // 从左到右判断
                                // 中鱼nx < 上一条鱼的x + 上一条鱼的宽度
                                // 中鱼ny > 上一条鱼的y 并且中鱼ny < 上一条鱼的y + 上一条鱼的高度
                                // 中鱼ny < 上一条鱼的y 并且中鱼ny + 中鱼图片的高度 > 上一条鱼的y
                                if (x <= point.x + BIG_FISH_WIDTH && ((y >= point.y && y <= point.y + BIG_FISH_HIGHT) ||
                                        (y <= point.y && y + BIG_FISH_HIGHT >= point.y))) {
                                    return false;
                                }
                                break;
                            case 2:// 中鱼点
                                // 从左到右判断
                                // 中鱼nx < 上一条鱼的x + 上一条鱼的宽度
                                // 中鱼ny > 上一条鱼的y 并且中鱼ny < 上一条鱼的y + 上一条鱼的高度
                                // 中鱼ny < 上一条鱼的y 并且中鱼ny + 中鱼图片的高度 > 上一条鱼的y
                                if (x < point.x + MID_FISH_WIDTH && ((y > point.y && y < point.y + MID_FISH_HIGHT) ||
                                        (y < point.y && y + MID_FISH_HIGHT > point.y))) {
                                    return false;
                                }
                                break;
                            case 3:// 小鱼
                                // 从左到右判断
                                // 中鱼nx < 上一条鱼的x + 上一条鱼的宽度
                                // 中鱼ny > 上一条鱼的y 并且中鱼ny < 上一条鱼的y + 上一条鱼的高度
                                // 中鱼ny < 上一条鱼的y 并且中鱼ny + 中鱼图片的高度 > 上一条鱼的y
                                if (x < point.x + SMALL_FISH_WIDTH && ((y > point.y && y < point.y + SMALL_FISH_HIGHT) || (y
                                        < point.y && y + SMALL_FISH_HIGHT > point.y))) {
                                    return false;
                                }
                                break;
                        }
                    }
                    txY = y - BIG_FISH_HIGHT / 4;
                    Log.i(TAG, "大鱼所在X轴：" + x + "  大鱼所在Y轴：" + txY + "   ");
                    //大鱼鱼连的Y值
                    canvas.drawBitmap(mBigFish, x, y - BIG_FISH_HIGHT / 4, null);
                    // The label sits above the raised icon, offset by mTextHight and 5 px to the
                    // right.
                    canvas.drawText(String.valueOf(df.format(App.self.mSimParam.unit > 1 ? deep * 3.2808399 : deep)), x + 5, txY - mTextHight, mPaintFish);

                    maxX = x;
                    fishPoint.add(new FPoint(x, txY, 1));

                    // 模拟画面不触发
                    if (!isAuto && App.self.mSimParam.fishtype > 0 && endFlag) {
                        // 最右侧鱼点，做提醒
                        fishSound[0] = true;
                    }
                    return true;

                case 3: /* 小鱼 */

                    // 显示从屏幕最左侧开始，鱼的头部显示则跳过，图片的一半
                    x = (step - BIG_FISH_WIDTH) * SCALE_X;
                    y = (float) ((deep - App.self.mSimParam.ldeep) * unitH);

                    // Unlike mid fish, small fish use their own width for the off-screen test.
                    if (x + SMALL_FISH_WIDTH <= 0) {
                        return false;
                    }

                    for (FPoint point : fishPoint) {
                        switch (point.type) {
                            case 1:// 大鱼点
                                // 从左到右判断
                                // 中鱼nx < 上一条鱼的x + 上一条鱼的宽度
                                // 中鱼ny > 上一条鱼的y 并且中鱼ny < 上一条鱼的y + 上一条鱼的高度
                                // 中鱼ny < 上一条鱼的y 并且中鱼ny + 中鱼图片的高度 > 上一条鱼的y
                                if (x <= point.x + BIG_FISH_WIDTH && ((y >= point.y && y <= point.y + BIG_FISH_HIGHT) ||
                                        (y <= point.y && y + BIG_FISH_HIGHT >= point.y))) {
                                    return false;
                                }
                                break;
                            case 2:// 中鱼点
                                // 从左到右判断
                                // 中鱼nx < 上一条鱼的x + 上一条鱼的宽度
                                // 中鱼ny > 上一条鱼的y 并且中鱼ny < 上一条鱼的y + 上一条鱼的高度
                                // 中鱼ny < 上一条鱼的y 并且中鱼ny + 中鱼图片的高度 > 上一条鱼的y
                                if (x <= point.x + MID_FISH_WIDTH && ((y >= point.y && y <= point.y + MID_FISH_HIGHT) ||
                                        (y <= point.y && y + MID_FISH_HIGHT >= point.y))) {
                                    return false;
                                }
                                break;
                            case 3:// 小鱼
                                // 从左到右判断
                                // 中鱼nx < 上一条鱼的x + 上一条鱼的宽度
                                // 中鱼ny > 上一条鱼的y 并且中鱼ny < 上一条鱼的y + 上一条鱼的高度
                                // 中鱼ny < 上一条鱼的y 并且中鱼ny + 中鱼图片的高度 > 上一条鱼的y
                                if (x <= point.x + SMALL_FISH_WIDTH && ((y >= point.y && y <= point.y + SMALL_FISH_HIGHT) || (y
                                        <= point.y && y + SMALL_FISH_HIGHT >= point.y))) {
                                    return false;
                                }
                                break;
                        }
                    }

                    // 小鱼鱼连的Y值
                    txY = y - SMALL_FISH_HIGHT / 4;
                    Log.i(TAG, "小鱼所在X轴：" + x + "  小鱼所在Y轴：" + txY + "   小鱼的高度：" + SMALL_FISH_HIGHT);
                    canvas.drawBitmap(mSmallFish, x, y - SMALL_FISH_HIGHT / 4, null);
                    canvas.drawText(String.valueOf(df.format(App.self.mSimParam.unit > 1 ? deep * 3.2808399 : deep)), x, txY, mPaintFish);
                    maxX = x;
                    fishPoint.add(new FPoint(x, txY, 3));
                    // 模拟画面不触发
                    if (!isAuto && App.self.mSimParam.fishtype > 2 && endFlag) {
                        fishSound[2] = true;
                    }
                    return true;
            }
            // Reached for type 0 or any value outside 1–3, and the caller treats this like a
            // rejected fish.
            return false;
        }

        /**
         * 画出左侧的刻度
         */
        private void drawScale(Canvas canvas) {
            // 画线
            // 1.左侧的线
            int lHeight = mLeft + mDeepSize + SMALL_FISH_WIDTH;
            canvas.drawLine(lHeight, 0, lHeight + 1, mCanvasHeight, mPaint);

            // The scale splits the height into ten equal bands.
            float dHeight = (float) (mCanvasHeight / 10.0);
            float ldeep = 0;
            float unitDeep = 0;
            float mdeep = 0;


            // 2.刻度
            if (App.self.mSimParam.unit > 1) {
                // 英尺
                // 每一单位的值 = 当前设置上下限的值差 * 英尺精度 / 十段
                unitDeep = (float) ((App.self.mSimParam.mdeep - App.self.mSimParam.ldeep) * 3.2808399 / 10);

                // 刻度起始点 = 设置中的左极限值 * 英尺精度
                ldeep = (float) (App.self.mSimParam.ldeep * 3.2808399);

                // 刻度最后一个值 = 设置中的上极限值 * 英尺精度
                mdeep = (float) (App.self.mSimParam.mdeep * 3.2808399);

            } else {

                // 每一单位的值 = (设置上下限之间相差值) / 十段
                unitDeep = (float) ((App.self.mSimParam.mdeep - App.self.mSimParam.ldeep) / 10.0);

                // 刻度起始点 = 设置的左极限值
                ldeep = App.self.mSimParam.ldeep;

                // 刻度最后一个值 = 设置的上极限值
                mdeep = App.self.mSimParam.mdeep;
            }

            float deepNumber = 0f;
            // Draws a tick at the top of each band. Labels start at i = 1, so the top value is not
            // labelled, and each label sits 13 px above its tick.
            for (int i = 0; i < 10; i++) {
                deepNumber = i * unitDeep;
                // 绘制刻度线
                canvas.drawLine(lHeight - mTextWidth - 10, i * dHeight, lHeight, i * dHeight, mPaint);
                // 绘制数字
                if (i > 0) {
                    canvas.drawText(df.format(ldeep + deepNumber), lHeight - mTextWidth - 10,
                            i * dHeight - 13, mTextPaint);
                }
            }
            // The bottom tick and the mdeep label close the scale, since the loop stops one band
            // short of the bottom edge.
            canvas.drawLine(lHeight - mTextWidth - 10, mCanvasHeight - 1, lHeight, mCanvasHeight, mPaint);
            canvas.drawText(df.format(mdeep), lHeight - mTextWidth - 10, mCanvasHeight - 13, mTextPaint);

            //左侧工具
            // 测深
            int deep = SimUtils.getDeep();
            mDeepPaint.setTextSize(mDeepSize);
            // Negative readings draw no depth. For example, 153 is shown as 15.3m, or as 50.2ft in
            // feet mode.
            if (deep >= 0) {
                double dfeep = (float) deep / 10;
                if (App.self.mSimParam.unit > 1) {
                    canvas.drawText(df.format(dfeep * 3.2808399) + "ft", 5, mDeepSize + 5, mDeepPaint);
                } else {
                    canvas.drawText(df.format(dfeep) + "m", 5, mDeepSize + 5, mDeepPaint);
                }
            }

            // 水温左侧
            mDeepPaint.setTextSize(mDeepSize / 2);
            // Simulated mode shows a random 20–29 degrees, which changes on every frame.
            if (type == 1) {// 模拟水温温度
                int temp = r.nextInt(10);
                int value = 20 + temp;
                // 摄氏度
                if (App.self.mSimParam.unit == 2 || App.self.mSimParam.unit == 0) {
                    canvas.drawText(value + "℃", 10, mDeepSize * 3, mDeepPaint);
                } else {
                    canvas.drawText(df.format(value * 9 / 5.0 + 32.0) + "℉", 10, mDeepSize * 3, mDeepPaint);
                }

            } else {
                // 水温
                int temp = SimUtils.getTemperature();
                boolean fuhao = false;
                // A value above 1000 carries a sign flag, and the remainder is taken as the
                // reading.
                if (temp > 1000) {
                    fuhao = true;
                    temp = temp - 1000;
                }

                float temperature = 0;
                // Readings outside 0–599 tenths are shown as 0.0.
                if (temp >= 0 && temp < 600) {
                    temperature = (float) temp / 10;
                }

                // 摄氏度
                if (App.self.mSimParam.unit == 2 || App.self.mSimParam.unit == 0) {
                    // The conditional binds around the whole concatenation, so a flagged reading
                    // such as 1235 draws only "-", while 256 draws "25.6℃".
                    canvas.drawText(fuhao ? "-" : df.format(temperature) + "℃", 10, mDeepSize * 3, mDeepPaint);
                } else {
                    canvas.drawText(fuhao ? "-" : df.format(temperature * 9.0F / 5.0 + 32.0) + "℉", 10, mDeepSize * 3, mDeepPaint);
                }

            }

            // Fires on every drawn frame, capture passes included, with the raw reading in tenths.
            if(mOnWaterWarnDeep != null) {
                mOnWaterWarnDeep.onWarn(deep);
            }
        }
    }

    /**
     * One fish drawn in the current frame: its screen x, the raised icon top y and its size type,
     * which are used to reject overlapping icons.
     */
    private static class FPoint {
        public FPoint(int x, float y, int type) {
            this.x = x;
            this.type = type;
            this.y = y;
        }

        int x; // 位置
        float y; // 位置
        int type; // 1-大 2-中 3小
    }

    /**
     * Used only for the simulated water temperature in drawScale.
     */
    Random r = new Random();
}
