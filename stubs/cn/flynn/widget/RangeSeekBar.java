// Stand-in for cn.flynn's RangeSeekBar (not served by any registry): a bar with two thumbs choosing a whole-number range.
package cn.flynn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Maps values linearly between the range ends and the track, which is inset by one thumb radius
 * from each padded edge. A touch goes to the nearer thumb and moves it to the rounded value under
 * the finger, clamped so the thumbs never cross; the listener fires only on release or cancel. For
 * example, with range 0 to 100 on a 200-pixel track, a touch 51 pixels along the track gives 25.5,
 * stored as 26.
 */
public class RangeSeekBar extends View {

    private static final int COLOR_LINE = 0xFFCCCCCC;
    private static final int COLOR_ACTIVE = 0xFF353B47;
    private static final int COLOR_TEXT = 0xFF666666;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    private double rangeMin = 0;
    private double rangeMax = 100;
    private double selectedMin = rangeMin;
    private double selectedMax = rangeMax;
    private String minLabel = "";
    private String maxLabel = "";
    /** 0 none, 1 the min thumb, 2 the max thumb. */
    private int pressedThumb;
    private OnRangeSeekBarChangeListener<Integer> mListener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /** Also selects the whole range. */
    public void setRangeValues(Number min, Number max) {
        rangeMin = min.doubleValue();
        rangeMax = max.doubleValue();
        selectedMin = rangeMin;
        selectedMax = rangeMax;
        invalidate();
    }

    public void setLabel(String minLabel, String maxLabel) {
        this.minLabel = minLabel;
        this.maxLabel = maxLabel;
        invalidate();
    }

    public void setSelectedMinValue(Number value) {
        selectedMin = Math.max(rangeMin, Math.min(selectedMax, value.doubleValue()));
        invalidate();
    }

    public void setSelectedMaxValue(Number value) {
        selectedMax = Math.max(selectedMin, Math.min(rangeMax, value.doubleValue()));
        invalidate();
    }

    /** The listener gets both values as Integer when a thumb is released. */
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<Integer> l) {
        mListener = l;
    }

    private float textHeight() {
        return paint.getFontSpacing();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (thumbRadius * 16) + getPaddingLeft() + getPaddingRight();
        int h = (int) (thumbRadius * 2 + textHeight() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private float lineLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float lineRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(double value) {
        return (float) (lineLeft() + (value - rangeMin) / (rangeMax - rangeMin) * (lineRight() - lineLeft()));
    }

    private double xToValue(float x) {
        double v = rangeMin + (x - lineLeft()) / (lineRight() - lineLeft()) * (rangeMax - rangeMin);
        return Math.round(v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + textHeight() + thumbRadius;
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        paint.setColor(COLOR_LINE);
        canvas.drawRect(lineLeft(), cy - lineHeight / 2, lineRight(), cy + lineHeight / 2, paint);
        paint.setColor(COLOR_ACTIVE);
        canvas.drawRect(minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2, paint);
        canvas.drawCircle(minX, cy, thumbRadius, paint);
        canvas.drawCircle(maxX, cy, thumbRadius, paint);

        paint.setColor(COLOR_TEXT);
        paint.setTextAlign(Paint.Align.CENTER);
        float valueY = cy - thumbRadius - paint.descent();
        canvas.drawText(String.valueOf(Math.round(selectedMin)), minX, valueY, paint);
        canvas.drawText(String.valueOf(Math.round(selectedMax)), maxX, valueY, paint);
        float labelY = cy + thumbRadius - paint.ascent();
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(minLabel, getPaddingLeft(), labelY, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(maxLabel, getWidth() - getPaddingRight(), labelY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float dMin = Math.abs(x - valueToX(selectedMin));
                float dMax = Math.abs(x - valueToX(selectedMax));
                // When the thumbs overlap, the side of the touch decides which one moves.
                pressedThumb = dMin < dMax || (dMin == dMax && x < valueToX(selectedMin)) ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch also moves the chosen thumb
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == 1) {
                    setSelectedMinValue(xToValue(x));
                } else if (pressedThumb == 2) {
                    setSelectedMaxValue(xToValue(x));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    mListener.onRangeSeekBarValuesChanged(this, (int) Math.round(selectedMin),
                            (int) Math.round(selectedMax));
                }
                break;
        }
        return true;
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, T minValue, T maxValue);
    }
}
