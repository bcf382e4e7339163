/*
 * Shows a full-screen popup with the take_pic, choose_album and cancel buttons from the
 * pop_menu_layout layout. All three clicks go to onClick. A photo or album choice is passed as its
 * view id to the optional OnMenuChooseListener, and every known button then closes the popup. The
 * listener is read at click time, so it can be set or replaced at any point while the popup is
 * showing.
 */
package com.elriren.client.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elriren.client.R;

public class MenuPop extends PopupWindow implements View.OnClickListener {

    Activity act;
    private OnMenuChooseListener onMenuChooseListener;


    public MenuPop(Activity activity) {
        super(activity);
        this.act = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable, together with outside-touchable and focusable, lets outside
        // touches and the back key dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);

        View view = LayoutInflater.from(activity).inflate(R.layout.pop_menu_layout, null);
        setContentView(view);
        view.findViewById(R.id.take_pic).setOnClickListener(this);
        view.findViewById(R.id.choose_album).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id other than the three buttons falls through every branch and leaves the popup
        // showing.
        int id = v.getId();
        if (R.id.take_pic == id) {
            if (onMenuChooseListener != null) {
                onMenuChooseListener.onChoose(R.id.take_pic);
            }
            // Dismissal comes after the callback, so the listener runs while the popup is still
            // showing.
            this.dismiss();
        } else if (R.id.choose_album == id) {
            if (onMenuChooseListener != null) {
                onMenuChooseListener.onChoose(R.id.choose_album);
            }
            this.dismiss();
        } else if (R.id.cancel == id) {
            this.dismiss();
        }
    }

    public void setOnMenuChooseListener(OnMenuChooseListener onMenuChooseListener) {
        this.onMenuChooseListener = onMenuChooseListener;
    }


    public interface OnMenuChooseListener {
        /**
         * type is R.id.take_pic or R.id.choose_album. Cancel never reaches the listener.
         */
        public void onChoose(int type);
    }
}
