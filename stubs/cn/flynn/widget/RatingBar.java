// Stand-in for cn.flynn's RatingBar (not served by any registry): five stars drawn in code; a tap picks 1..5.
package cn.flynn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RatingBar extends View {

    private static final int STARS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int starSize;
    private final int gap;
    private int star;
    private boolean mClickable = true;
    private OnRatingChangeListener mListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        starSize = (int) (20 * density);
        gap = (int) (4 * density);
    }

    public void setStar(int star) {
        this.star = star;
        invalidate();
    }

    public void setmClickable(boolean clickable) {
        mClickable = clickable;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener l) {
        mListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = STARS * starSize + (STARS - 1) * gap + getPaddingLeft() + getPaddingRight();
        int h = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private float size() {
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (STARS - 1) * gap) / (float) STARS;
        return Math.min(byWidth, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = size();
        float r = size / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < STARS; i++) {
            float cx = getPaddingLeft() + i * (size + gap) + r;
            path.reset();
            for (int p = 0; p < 10; p++) {
                double a = Math.PI / 5 * p - Math.PI / 2;
                float pr = p % 2 == 0 ? r : r * 0.4f;
                float x = cx + (float) (pr * Math.cos(a));
                float y = cy + (float) (pr * Math.sin(a));
                if (p == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            paint.setColor(i < star ? 0xFFFFB400 : 0xFFDDDDDD);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mClickable) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int rating = (int) ((event.getX() - getPaddingLeft()) / (size() + gap)) + 1;
            setStar(Math.max(1, Math.min(STARS, rating)));
            if (mListener != null) {
                mListener.onRatingChange(this, star);
            }
        }
        return true;
    }

    public interface OnRatingChangeListener {
        void onRatingChange(RatingBar bar, int rating);
    }
}
