// Stand-in for AndroidSwipeLayout's SwipeLayout (not served by any registry): a row whose last child slides sideways to reveal the first.
package com.daimajia.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The first child is the bottom view, the last child the surface. The surface slides away from
 * the side the bottom view sits on, by the bottom view's width.
 */
public class SwipeLayout extends FrameLayout {
    private static final int STATE_CLOSED = 0;
    private static final int STATE_MOVING = 1;
    private static final int STATE_OPEN = 2;

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private final int minFling;
    private boolean clickToClose;
    private int state = STATE_CLOSED;
    private boolean dragging;
    private float downX, downY, startOffset;
    private VelocityTracker tracker;
    private ValueAnimator anim;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
    }

    public void addSwipeListener(SwipeListener l) {
        listeners.add(l);
    }

    /** When set, a tap on an open row closes it instead of clicking. */
    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    public void open() {
        slideTo(openOffset(), STATE_OPEN);
    }

    public void close() {
        slideTo(0, STATE_CLOSED);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    /** Negative when the bottom view sits on the right, so the surface moves left. */
    private float openOffset() {
        View bottom = getChildAt(0);
        // Only a left or right bottom view is recognised here, judged by where it was laid out;
        // the library also supports top and bottom drag edges.
        return bottom.getLeft() > getPaddingLeft() ? -bottom.getWidth() : bottom.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // An open row takes the tap itself, so the surface's children get no click.
                return clickToClose && state == STATE_OPEN;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (tracker == null)
            tracker = VelocityTracker.obtain();
        tracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDrag(ev)) {
                    float min = Math.min(0, openOffset()), max = Math.max(0, openOffset());
                    // The surface moves by translationX alone, so its getLeft stays put and
                    // dispatchUpdate adds the translation. The library drags it with
                    // ViewDragHelper, which shifts its layout position instead. In the library's
                    // default PullOut mode the bottom view also moves with the surface, but here
                    // the bottom view never moves.
                    surface().setTranslationX(Math.max(min, Math.min(max, startOffset + ev.getX() - downX)));
                    dispatchUpdate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    tracker.computeCurrentVelocity(1000);
                    release(tracker.getXVelocity(), tracker.getYVelocity());
                } else if (clickToClose && state == STATE_OPEN) {
                    close();
                } else {
                    performClick();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                    release(0, 0);
                endTouch();
                return true;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
    }

    private void endTouch() {
        dragging = false;
        if (tracker != null) {
            tracker.recycle();
            tracker = null;
        }
    }

    private boolean checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY))
            return false;
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (anim != null)
            anim.cancel();
        downX = ev.getX();
        startOffset = surface().getTranslationX();
        startMoving(state == STATE_CLOSED);
        return true;
    }

    private void startMoving(boolean opening) {
        if (state == STATE_MOVING)
            return;
        state = STATE_MOVING;
        for (SwipeListener l : new ArrayList<>(listeners)) {
            if (opening)
                l.onStartOpen(this);
            else
                l.onStartClose(this);
        }
    }

    private void release(float xvel, float yvel) {
        for (SwipeListener l : new ArrayList<>(listeners))
            l.onHandRelease(this, xvel, yvel);
        float open = openOffset();
        // Velocity towards the open side; a fling decides, otherwise the half-way mark.
        float v = open < 0 ? -xvel : xvel;
        if (v > minFling || (v >= -minFling && Math.abs(surface().getTranslationX()) > Math.abs(open) / 2))
            open();
        else
            close();
    }

    private void slideTo(float offset, final int end) {
        if (state == end && surface().getTranslationX() == offset)
            return;
        startMoving(end == STATE_OPEN);
        if (anim != null)
            anim.cancel();
        anim = ObjectAnimator.ofFloat(surface(), "translationX", offset).setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dispatchUpdate();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled)
                    return;
                state = end;
                for (SwipeListener l : new ArrayList<>(listeners)) {
                    if (end == STATE_OPEN)
                        l.onOpen(SwipeLayout.this);
                    else
                        l.onClose(SwipeLayout.this);
                }
            }
        });
        anim.start();
    }

    private void dispatchUpdate() {
        View surface = surface();
        for (SwipeListener l : new ArrayList<>(listeners))
            l.onUpdate(this, surface.getLeft() + (int) surface.getTranslationX(), surface.getTop());
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }
}
