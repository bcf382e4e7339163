/*
 * A vertical, centred LinearLayout that builds its own two children in code: an ImageView above a
 * 12sp TextView, both sized to wrap their content. It listens to its own clicks and passes them to
 * the custom listener as the index given to setIndex, so one listener can serve a whole row of
 * tabs.
 */
package com.elriren.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom tab: an icon over a title. setSelected reaches both children, so a state-list icon shows
 * its selected state.
 */
public class TabButton extends LinearLayout {
    private ImageView mIcon;
    private TextView mTitle;
    /**
     * Index reported to the listener; it stays 0 until setIndex is called.
     */
    private int mIndex;
    private OnClickListener mClickListener;

    /**
     * Declaring this interface hides View.OnClickListener inside the class, which is why the
     * constructor names View.OnClickListener in full.
     */
    public interface OnClickListener {
        void onClick(int index);
    }

    /**
     * The only constructor takes attributes, so the view can be inflated from XML.
     */
    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A later setOnClickListener call from outside replaces this listener and ends the index
        // callbacks.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setClickListener has been called are ignored.
                if (mClickListener != null) {
                    mClickListener.onClick(mIndex);
                }
            }
        });
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setDrawable(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setClickListener(OnClickListener listener) {
        mClickListener = listener;
    }
}
