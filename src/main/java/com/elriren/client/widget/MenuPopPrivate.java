/*
 * Shows the same three-button photo menu from the pop_menu_private layout. It dispatches clicks
 * exactly as MenuPop does: take_pic and choose_album report their view id to the listener and then
 * dismiss, while cancel only dismisses. The listener field and its setter are typed as
 * MenuPop.OnMenuChooseListener, not as the nested interface declared here. Callers therefore pass
 * a MenuPop listener, and one implementation can serve both popups.
 */
package com.elriren.client.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elriren.client.R;

public class MenuPopPrivate extends PopupWindow implements View.OnClickListener {

    Activity act;
    /**
     * Typed as MenuPop's interface, so the nested OnMenuChooseListener below cannot be passed to
     * setOnMenuChooseListener.
     */
    private MenuPop.OnMenuChooseListener onMenuChooseListener;


    public MenuPopPrivate(Activity activity) {
        super(activity);
        this.act = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);

        View view = LayoutInflater.from(activity).inflate(R.layout.pop_menu_private, null);
        setContentView(view);
        view.findViewById(R.id.take_pic).setOnClickListener(this);
        view.findViewById(R.id.choose_album).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids outside the three buttons are ignored, and the popup stays open.
        int id = v.getId();
        if (R.id.take_pic == id) {
            if (onMenuChooseListener != null) {
                onMenuChooseListener.onChoose(R.id.take_pic);
            }
            // Dismiss is called with or without a listener, so picking an option always closes the
            // menu.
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

    public void setOnMenuChooseListener(MenuPop.OnMenuChooseListener onMenuChooseListener) {
        this.onMenuChooseListener = onMenuChooseListener;
    }


    public interface OnMenuChooseListener {
        /**
         * type receives the clicked view id.
         */
        public void onChoose(int type);
    }
}
