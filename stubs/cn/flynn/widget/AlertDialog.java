// Stand-in for cn.flynn's AlertDialog (not served by any registry): a centred confirm popup with a title, a message and two buttons.
package cn.flynn.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Builds its whole view in code: a white rounded card, four fifths of the screen wide, centred on
 * a full-screen popup with a translucent dark backdrop that takes focus.
 */
public class AlertDialog extends PopupWindow {

    private final TextView leftBtn;

    /**
     * titleRes 0 shows no title. The left button dismisses until setLeftClick replaces it; the
     * right button only calls onRight.
     */
    public AlertDialog(Activity act, int titleRes, String message, int leftBtnRes, int rightBtnRes,
                       View.OnClickListener onRight) {
        super(act);
        float density = act.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout card = new LinearLayout(act);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        card.setBackground(bg);

        if (titleRes != 0) {
            TextView title = text(act, 18, 0xFF353B47);
            title.setText(titleRes);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(pad, pad, pad, 0);
            card.addView(title);
        }
        TextView msg = text(act, 16, 0xFF333333);
        msg.setText(message);
        msg.setPadding(pad, pad, pad, pad);
        card.addView(msg);
        card.addView(line(act), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(act);
        int btnHeight = (int) (48 * density);
        leftBtn = text(act, 16, 0xFF888888);
        leftBtn.setText(leftBtnRes);
        leftBtn.setGravity(Gravity.CENTER);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(leftBtn, new LinearLayout.LayoutParams(0, btnHeight, 1));
        buttons.addView(line(act), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView rightBtn = text(act, 16, 0xFF353B47);
        rightBtn.setText(rightBtnRes);
        rightBtn.setGravity(Gravity.CENTER);
        rightBtn.setOnClickListener(onRight);
        buttons.addView(rightBtn, new LinearLayout.LayoutParams(0, btnHeight, 1));
        card.addView(buttons);

        FrameLayout root = new FrameLayout(act);
        int width = act.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        root.addView(card, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x88000000));
        setFocusable(true);
    }

    public void setLeftClick(View.OnClickListener l) {
        leftBtn.setOnClickListener(l);
    }

    private static TextView text(Activity act, int sp, int color) {
        TextView tv = new TextView(act);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    private static View line(Activity act) {
        View v = new View(act);
        v.setBackgroundColor(0xFFDDDDDD);
        return v;
    }
}
