/*
 * Shows one SeekBarCompat with a percentage label that slides along with the progress, and reports
 * the chosen progress together with the caller's tag when submit is pressed. The constructor
 * registers itself as the change listener before applying defaultPg. When defaultPg differs from
 * the bar's starting progress, the progress field and the label are therefore set up through
 * onProgressChanged. The tag is returned unchanged, so one callback can tell several popups apart.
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

import com.elriren.client.R;

public class SeekPop extends PopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    //选项控制器
    Activity act;
    SeekBarCompat seekbar;
    private OnSeekBarChange mOnSeekBarChange;
    /**
     * Last value seen by onProgressChanged. Submit reports this value.
     */
    int progress = 0;
    TextView mProgress;
    String tag;

    public SeekPop(Activity activity, int defaultPg, String tag, int title) {
        super(activity);
        this.act = activity;
        this.tag = tag;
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
        // The listener is set before setProgress so that the initial value also updates progress
        // and the label.
        seekbar.setOnSeekBarChangeListener(this);
        seekbar.setProgress(defaultPg);
        view.findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (mOnSeekBarChange != null) {
                    // The tag given at construction comes back unchanged with the progress.
                    mOnSeekBarChange.onChange(progress, tag);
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
        mProgress.setText(progress1 + "%");
        // Measuring inside post runs after the new text is set and the view has been laid out, so
        // getWidth is not read too early.
        mProgress.post(new Runnable() {
            @Override
            public void run() {
                float px = mProgress.getPaint().measureText(mProgress.getText().toString());
                // Left padding moves the text in proportion to progress across the free width.
                // With a 400 px label, 40 px of text and progress 50, the padding is 50 * (400 -
                // 40 - 10) / 100 = 175 px.
                int i = (int) (progress1 * (mProgress.getWidth() - px - 10) / 100f);
                // A negative result, which happens when the text is wider than the label minus 10
                // px, is clamped to 0.
                if (i <= 0) {
                    i = 0;
                }
                mProgress.setPadding(i, 0, 0, 0);
            }
        });

    }

    public void setOnSeekBarChange(OnSeekBarChange onSeekBarChange) {
        this.mOnSeekBarChange = onSeekBarChange;
    }

    //改变回调
    public interface OnSeekBarChange {
        void onChange(int progress, String tag);
    }
}
