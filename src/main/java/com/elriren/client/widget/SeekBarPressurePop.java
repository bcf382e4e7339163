/*
 * Lets the user pick a depth range on a RangeSeekBar and choose between automatic and manual
 * exploring, and reports the range through OnSeekBarPressureChange on submit. The constructor
 * builds the bar in feet when App.self.mSimParam.unit is above 1, and in meters otherwise, seeding
 * low and max from the given values. The bar's change listener keeps low and max in step with the
 * thumbs. The auto and hands toggles write exploreauto and ldeep straight into the shared
 * App.self.mSimParam and pass it to SimParamUtils.save. While exploreauto is true, the lower bound
 * is held at 0 both on the bar and in the reported value.
 */
package com.elriren.client.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.flynn.widget.RangeSeekBar;

import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.utils.SimParamUtils;

import java.math.BigDecimal;

public class SeekBarPressurePop extends PopupWindow implements View.OnClickListener {

    //选择机器深度
    Activity act;
    //RangeSeekBar
    RangeSeekBar seekBarPressures;
    private OnSeekBarPressureChange mOnSeekBarChange;
    /**
     * low and max hold the range the bar currently shows, in the bar's own unit, and are the
     * values submit reports.
     */
    int low = 0;
    int max = 0;
    ImageView mauto;
    ImageView hands;

    public SeekBarPressurePop(Activity activity, int low, int max, int title) {
        super(activity);
        this.act = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);

        View view = LayoutInflater.from(activity).inflate(R.layout.pop_seekbarpressure, null);
        setContentView(view);
        //title 赋值
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        //RangeSeekBar
        this.seekBarPressures = (RangeSeekBar) view.findViewById(R.id.seekBar_tg2);
        // Unit values of 1 or below use the meter branch.
        if (App.self.mSimParam.unit > 1) {
            //international use FT
            BigDecimal setScale1 = new BigDecimal(147.6377955).setScale(1, BigDecimal.ROUND_HALF_DOWN);
            double max_pre = setScale1.doubleValue();
            seekBarPressures.setRangeValues(0, setScale1.doubleValue());
            seekBarPressures.setLabel("0ft", max_pre + "ft");
            // A max that is not above low is raised to low + 1. For example, low 10 and max 10
            // become max 11, so the thumbs never start on the same value.
            if (max <= low) {
                max = low + 1;
            }
            // Converts meters to feet at one decimal, for example 10 m → 32.8 ft.
            setScale1 = new BigDecimal(low * 3.2808399).setScale(1, BigDecimal.ROUND_HALF_DOWN);
            seekBarPressures.setSelectedMinValue(setScale1.doubleValue());
            // Same conversion for the upper thumb: max 11 gives 36.0889, which becomes 36.1 ft.
            setScale1 = new BigDecimal(max * 3.2808399).setScale(1, BigDecimal.ROUND_HALF_DOWN);
            seekBarPressures.setSelectedMaxValue(setScale1.doubleValue());
            // The bar reports feet, so an untouched bar is reported in feet too; rounding up gives
            // back the same whole meters.
            this.low = (int) Math.ceil(low * 3.2808399);
            this.max = (int) Math.ceil(max * 3.2808399);
        } else {
            // Meter mode uses a fixed range from 0 to 45 m.
            seekBarPressures.setRangeValues(0, 45);
            seekBarPressures.setLabel("0m", "45m");
            if (max <= low) {
                max = low + 1;
            }
            seekBarPressures.setSelectedMinValue(low);
            seekBarPressures.setSelectedMaxValue(max);
            this.low = low;
            this.max = max;
        }

        // Runs as the thumbs move. In auto mode the lower thumb snaps back to 0 and low is forced
        // to 0, so only the upper bound can change.
        seekBarPressures.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                if (App.self.mSimParam.exploreauto) {
                    SeekBarPressurePop.this.low = 0;
                    seekBarPressures.setSelectedMinValue(0);
                } else {
                    SeekBarPressurePop.this.low = (Integer) minValue;
                }
                SeekBarPressurePop.this.max = (Integer) maxValue;
            }

        });

        view.findViewById(R.id.submit).setOnClickListener(this);
        mauto = (ImageView) view.findViewById(R.id.explor_auto);
        hands = (ImageView) view.findViewById(R.id.explor_hands);
        // Both icons reflect the current exploreauto flag, so exactly one of them is selected.
        mauto.setSelected(App.self.mSimParam.exploreauto);
        hands.setSelected(!App.self.mSimParam.exploreauto);
        mauto.setOnClickListener(this);
        hands.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (mOnSeekBarChange != null) {
                    // In auto mode the minimum sent is 0 whatever low holds. Both bounds go out in
                    // the bar's unit, feet or meters.
                    double min = low;
                    if (App.self.mSimParam.exploreauto) {
                        min = 0;
                    }
                    mOnSeekBarChange.onSeekBarPressureChange(min, max);
                }
                // Dismiss is called even when no listener is set, so submit always closes the
                // popup.
                dismiss();
                break;

            case R.id.explor_auto:
                // Turning auto on also zeroes the stored ldeep, the lower thumb and low before the
                // shared settings go to SimParamUtils.save.
                App.self.mSimParam.exploreauto = true;
                mauto.setSelected(App.self.mSimParam.exploreauto);
                hands.setSelected(!App.self.mSimParam.exploreauto);
                if (App.self.mSimParam.exploreauto) {
                    App.self.mSimParam.ldeep = 0;
                    seekBarPressures.setSelectedMinValue(0);
                    low = 0;
                }
                SimParamUtils.save(act, App.self.mSimParam);
                break;

            case R.id.explor_hands:
                // Switching to manual only flips the flag and the icons. The check below is false
                // on this path, so low, ldeep and the lower thumb keep their values.
                App.self.mSimParam.exploreauto = false;
                mauto.setSelected(App.self.mSimParam.exploreauto);
                hands.setSelected(!App.self.mSimParam.exploreauto);
                if (App.self.mSimParam.exploreauto) {
                    App.self.mSimParam.ldeep = 0;
                    seekBarPressures.setSelectedMinValue(0);
                    low = 0;
                }
                SimParamUtils.save(act, App.self.mSimParam);
                break;
        }
    }


    public void setOnSeekBarPressureChange(OnSeekBarPressureChange onSeekBarPressureChange) {
        this.mOnSeekBarChange = onSeekBarPressureChange;
    }

    //改变回调
    public interface OnSeekBarPressureChange {
        /**
         * Both values are in feet or meters, matching the unit the bar was built in.
         */
        void onSeekBarPressureChange(double low, double max);
    }
}
