/*
 * Draws a horizontal row of dot views for a slide guide. newInstance creates and stores the
 * container and context, initialize fills it with one oval per slide and selects the first, and
 * selectPosition recolours every dot. newInstance must run first, because the other two use the
 * fields it sets.
 */
package com.elriren.client.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of round dots, one per slide; the selected one is opaque white.
 */
public class DefaultIndicatorController implements IndicatorController {
    private static final int SELECTED_COLOR = Color.WHITE;
    /**
     * Translucent white: an alpha of 0x66 over full white, against the opaque white of the
     * selected dot.
     */
    private static final int UNSELECTED_COLOR = 0x66FFFFFF;
    private LinearLayout mDotLayout;
    private Context mContext;

    @Override
    public View newInstance(@NonNull Context context) {
        mContext = context;
        mDotLayout = new LinearLayout(context);
        mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
        mDotLayout.setGravity(Gravity.CENTER);
        return mDotLayout;
    }

    @Override
    public void initialize(int slideCount) {
        // Converts 8 dp to pixels; for example, density 2.0 gives 16 px dots with 8 px margins on
        // each side.
        int size = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        // Clearing the row first lets initialize run again with a new slide count without adding
        // to the old dots.
        mDotLayout.removeAllViews();
        for (int i = 0; i < slideCount; i++) {
            View dot = new View(mContext);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            mDotLayout.addView(dot, params);
        }
        selectPosition(0);
    }

    @Override
    public void selectPosition(int index) {
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            // The cast relies on each child having the GradientDrawable background set in
            // initialize. An index outside 0..count-1 leaves every dot unselected.
            GradientDrawable shape = (GradientDrawable) mDotLayout.getChildAt(i).getBackground();
            shape.setColor(i == index ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }
}
