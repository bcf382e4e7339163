/*
 * Shows a seek bar from 0 to deep for choosing a depth, where 0 means off, and passes the raw
 * progress to OnSeekBarResult on submit. When App.self.mSimParam.unit is above 1, the maximum
 * label and the live label show feet; otherwise the maximum label shows meters and the live label
 * shows the bare number. Only the display is converted: the reported value stays in the bar's own
 * steps.
 */
package com.elriren.client.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.elriren.client.App;
import com.elriren.client.R;

import java.text.DecimalFormat;

public class SeekPopNum extends PopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    //选项控制器
    Activity act;
    SeekBarCompat seekbar;
    private OnSeekBarResult mOnSeekBarChange;
    int progress = 0;
    TextView mProgress;
    private DecimalFormat df;

    public SeekPopNum(Activity activity, int defaultPg, int title, int deep) {
        super(activity);
        // Formats to one decimal, so 10 * 3.2808399 = 32.808399 shows as 32.8.
        df = new DecimalFormat("0.0");
        this.act = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);

        View view = LayoutInflater.from(activity).inflate(R.layout.pop_seek_layout, null);
        setContentView(view);

        //title 赋值
        mProgress = (TextView) view.findViewById(R.id.tv_progress);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);

        //Seekbar
        this.seekbar = (SeekBarCompat) view.findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(this);
        // setMax comes before setProgress, so a defaultPg above the old maximum is not clamped.
        // For example, deep 150 with defaultPg 120 keeps 120.
        seekbar.setMax(deep);
        seekbar.setProgress(defaultPg);

        // With deep 45, feet mode labels the end 147.6ft and meter mode labels it 45m. The start
        // is labeled with the off string in both modes.
        if (App.self.mSimParam.unit > 1) {
            ((TextView) view.findViewById(R.id.tv_min)).setText(R.string.off);
            ((TextView) view.findViewById(R.id.tv_max)).setText(df.format(deep * 3.2808399) + "ft");
        } else {
            ((TextView) view.findViewById(R.id.tv_min)).setText(R.string.off);
            ((TextView) view.findViewById(R.id.tv_max)).setText(deep + "m");
        }

        view.findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // The progress is reported as a bar step, never converted to feet.
                if (mOnSeekBarChange != null) {
                    mOnSeekBarChange.onSeekBarResult(progress);
                }
                dismiss();
                break;

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress1, boolean fromUser) {
        this.progress = progress1;
        // Progress 0 shows the off string instead of a number, matching the minimum label.
        if (progress == 0) {
            mProgress.setText(R.string.off);
        } else {
            if (App.self.mSimParam.unit > 1) {
                // Progress 12 in feet mode displays 39.4ft.
                mProgress.setText(df.format(progress * 3.2808399) + "ft");
            } else {
                // Meter mode shows the bare number, with no unit suffix.
                mProgress.setText(String.valueOf(progress));
            }
        }

    }

    public void setOnSeekBarChange(OnSeekBarResult onSeekBarChange) {
        this.mOnSeekBarChange = onSeekBarChange;
    }

    //改变回调
    public interface OnSeekBarResult {
        void onSeekBarResult(int progress);
    }
}
