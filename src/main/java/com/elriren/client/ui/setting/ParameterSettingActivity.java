/*
 * Shows and edits the sonar settings held in the shared App.self.mSimParam object. onCreate makes
 * this activity the click handler for each settings row and fills the option lists, whose
 * positions match the byte codes stored in the parameters. onResume then writes the current values
 * into the row labels. List settings open SettingsItemActivity with a tag naming the setting,
 * while slider settings open a popup in place. Each callback writes the new value into
 * App.self.mSimParam, saves it through SimParamUtils.save and refreshes the matching label, so
 * anything that reads that object sees the new value.
 */
package com.elriren.client.ui.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.OnItemClickListener;
import com.elriren.client.R;
import com.elriren.client.bean.Option;
import com.elriren.client.utils.SimParamUtils;
import com.elriren.client.widget.ListPop;
import com.elriren.client.widget.SeekBarPressurePop;
import com.elriren.client.widget.SeekPop;
import com.elriren.client.widget.SeekPopNum;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implements four callback interfaces so that row clicks, list choices and the three slider popups
 * all report back to this one instance.
 */
public class ParameterSettingActivity  extends BaseActivity implements View.OnClickListener, OnItemClickListener, SeekPop.OnSeekBarChange, SeekBarPressurePop.OnSeekBarPressureChange, SeekPopNum.OnSeekBarResult {

    /**
     * Each tag names a setting. The list tags go to SettingsItemActivity as the "titleItemType"
     * extra and the list handler switches on them. SENSITIVITY_TAG and FRESH_TAG go into SeekPop
     * and are matched again in onChange.
     */
    private final String PL_TAG = "frequency";
    private final String DEEP_WARN_TAG = "deep_warn";
    private final String FISH_ALARM_TAG = "fish_alarm_rl";
    private final String CUTTER_TAG = "cutter_rl";
    private final String UNIT_TAG = "unit_rl";
    private final String BG_TAG = "BG_TAG";
    private final String SONAR_TAG = "SONAR_TAG";
    private final String FRESH_TAG = "FRESH_TAG";
    private final String MODLE_TAG = "MODLE_TAG";
    private final String SENSITIVITY_TAG = "sensitivity";
    private final String ICON_TAG = "ICON_TAG";

    //工作频率
    TextView mWorkFrequency;
    /**
     * An option's position is its stored code: frequency 0 is 83K, 1 is 200K, 2 is both and 3 is
     * 125K. The same rule holds for every list here, so reordering entries changes what a saved
     * value means.
     */
    ArrayList<Option> dataWorkFrequency = new ArrayList<>();

    //灵敏度
    TextView msensitivity;

    //搜寻深度
    TextView mexploration;

    //鱼词图标
    TextView fishTv;
    //使用状态栏稍微改变背景色的 view
    private View ztlview;
    //鱼群告警
    TextView fishAlarm;
    ArrayList<Option> fishWarn = new ArrayList<>();

    //鱼图标展示
    View mFishShow;

    //浅水域 告警
    TextView waterAlarm;

    //杂波抑制
    TextView clutter;
    ArrayList<Option> clutterData = new ArrayList<>();

    //测量单位
    TextView unitTv;
    ArrayList<Option> unitData = new ArrayList<>();

    //背景色
    TextView bgTv;
    ArrayList<Option> bgData = new ArrayList<>();

    //声纳色
    TextView sonarColorTv;
    ArrayList<Option> sonarColorData = new ArrayList<>();

    //刷新速度
    TextView speedTv;

    //显示模式
    TextView modleTv;
    ArrayList<Option> modleData = new ArrayList<>();

    /**
     * Before a new popup of a kind is built, the old one is dismissed if it is still showing.
     * mSeekPop is shared by the sensitivity and refresh-speed rows, so opening one closes the
     * other.
     */
    SeekPop mSeekPop;
    SeekBarPressurePop mSeekBarPressurePop;
    SeekPopNum mSeekPopNum;
    ListPop mListPop;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parameter_setting);

        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        TextView tv_title = (TextView)findViewById(R.id.comm_txt_title);
        tv_title.setText(R.string.parameter_setting);

        ztlview =  findViewById(R.id.ztlview);
        setImmerseLayout();
        //若当前系统大于4.4，显示沉浸式状态拦
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the placeholder view is sized to the status bar height so that
            // content starts below it. On earlier releases it keeps its layout size but still gets
            // the dark background set below.
            LinearLayout.LayoutParams ztlviewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            ztlview.setLayoutParams(ztlviewParams);
        }
        int color = Color.parseColor("#333943");
        ztlview.setBackgroundColor(color);

        findViewById(R.id.work_frequency_rl).setOnClickListener(this);
        dataWorkFrequency.add(new Option("83K"));
        dataWorkFrequency.add(new Option("200K"));
        dataWorkFrequency.add(new Option("83K/200K"));
        dataWorkFrequency.add(new Option("125K"));
        mWorkFrequency = (TextView)findViewById(R.id.work_frequency_tv);

        findViewById(R.id.sensitivity_rl).setOnClickListener(this);
        msensitivity = (TextView)findViewById(R.id.sensitivity_tv);

        findViewById(R.id.exploration_layer_rl).setOnClickListener(this);
        mexploration = (TextView)findViewById(R.id.exploration_layer_tv);

        findViewById(R.id.shallow_water_alarm_rl).setOnClickListener(this);
        waterAlarm = (TextView)findViewById(R.id.shallow_water_alarm_tv);

        findViewById(R.id.relayout_user_info_item_lebel).setOnClickListener(this);
        fishTv = (TextView)findViewById(R.id.arrow_right_fish_tv);

        findViewById(R.id.fish_alarm_rl).setOnClickListener(this);
        fishAlarm = (TextView)findViewById(R.id.fish_alarm_tv);
        // Fish alarm codes are 0 for off, then big fish, big and medium fish, and all fish;
        // onResume and the list handler index this list with fishtype.
        fishWarn.add(new Option(getResources().getString(R.string.off)));
        fishWarn.add(new Option(getResources().getString(R.string.big_fish)));
        fishWarn.add(new Option(getResources().getString(R.string.big_mid_fish)));
        fishWarn.add(new Option(getResources().getString(R.string.all_fish)));

        findViewById(R.id.clutter_suppression_rl).setOnClickListener(this);
        clutter =  (TextView)findViewById(R.id.clutter_suppression_tv);
        clutterData.add(new Option(getResources().getString(R.string.off)));
        clutterData.add(new Option(getResources().getString(R.string.low)));
        clutterData.add(new Option(getResources().getString(R.string.mid)));
        clutterData.add(new Option(getResources().getString(R.string.high)));
        clutter.setText(clutterData.get(App.self.mSimParam.clutter).name);

        findViewById(R.id.unit_rl).setOnClickListener(this);
        unitTv = (TextView)findViewById(R.id.unit_tv);
        // Indexes 0 and 1 give depth in metres and 2 and 3 give feet, which is why the code below
        // tests unit > 1 to switch depth labels to feet.
        unitData.add(new Option("m/℃"));
        unitData.add(new Option("m/℉"));
        unitData.add(new Option("ft/℃"));
        unitData.add(new Option("ft/℉"));

        findViewById(R.id.background_color_rl).setOnClickListener(this);
        bgTv = (TextView)findViewById(R.id.background_color_tv);
        bgData.add(new Option(getResources().getString(R.string.white)));
        bgData.add(new Option(getResources().getString(R.string.black)));

        findViewById(R.id.sonar_color_rl).setOnClickListener(this);
        sonarColorTv = (TextView)findViewById(R.id.sonar_color_tv);
        sonarColorData.add(new Option(getResources().getString(R.string.red)));
        sonarColorData.add(new Option(getResources().getString(R.string.blue)));
        sonarColorData.add(new Option(getResources().getString(R.string.gry)));

        findViewById(R.id.fresh_speed_rl).setOnClickListener(this);
        speedTv = (TextView)findViewById(R.id.fresh_speed_tv);

        findViewById(R.id.show_model_rl).setOnClickListener(this);
        modleTv = (TextView)findViewById(R.id.show_model_tv);
        modleData.add(new Option(getResources().getString(R.string.modle_simple)));
        modleData.add(new Option(getResources().getString(R.string.professinal_modle)));
    }

    /**
     * DecimalFormat rounds half-even by default, so 29.527 feet shows as "29.5".
     */
    DecimalFormat df = new DecimalFormat("0.0");  //保留一位小数

    @Override
    public void onResume() {
        super.onResume();
        mWorkFrequency.setText(dataWorkFrequency.get(App.self.mSimParam.frequency).name);
        bgTv.setText(bgData.get(App.self.mSimParam.bgcolor).name);
        clutter.setText(clutterData.get(App.self.mSimParam.clutter).name);
        sonarColorTv.setText(sonarColorData.get(App.self.mSimParam.sonarColor).name);
        // Sensitivity and speed are shown as the raw stored number with a percent sign, with no
        // scaling.
        msensitivity.setText(App.self.mSimParam.sensitivity + "%");
        unitTv.setText(unitData.get(App.self.mSimParam.unit).name);
        speedTv.setText(App.self.mSimParam.speed + "%");
        modleTv.setText(modleData.get(App.self.mSimParam.modle).name);
        fishAlarm.setText(fishWarn.get(App.self.mSimParam.fishtype).name);
        // fishIco is a boolean rather than an index, so it maps straight to the on or off string.
        if (App.self.mSimParam.fishIco){
            fishTv.setText(getResources().getString(R.string.txt_open));
        }else{
            fishTv.setText(getResources().getString(R.string.off));
        }

        // When automatic depth is set, the numeric range is not shown at all.
        if(App.self.mSimParam.exploreauto){
            mexploration.setText(R.string.explor_auto);
        } else {
            //乘以得到英尺
            if(App.self.mSimParam.unit > 1){
                // Depths are stored as whole metres and converted for display only: ldeep 3 and
                // mdeep 30 give "9.8 - 98.4ft".
                mexploration.setText(df.format( App.self.mSimParam.ldeep*3.2808399) + " - " + df.format( App.self.mSimParam.mdeep*3.2808399)+"ft");
            }else{
                mexploration.setText(App.self.mSimParam.ldeep + " - " + App.self.mSimParam.mdeep +"m" );
            }
        }

        // A warning depth of zero or less reads as off. In feet mode, 5 m shows as "16.4ft".
        if( App.self.mSimParam.warndeep > 0){
            if( App.self.mSimParam.unit > 1){
                waterAlarm.setText( df.format( App.self.mSimParam.warndeep*3.2808399) + "ft" );
            } else{
                waterAlarm.setText( App.self.mSimParam.warndeep + "m");
            }
        } else {
            waterAlarm.setText(R.string.off);
        }

    }

    @Override
    public void onClick( View view ){
        // The intent is built on every click, including back and slider rows, but it is only
        // started in the list cases.
        Intent intent = new Intent(ParameterSettingActivity.this, SettingsItemActivity.class);
        switch (view.getId()){

            // The title bar's back button only closes this screen.
            case R.id.comm_btn_left:
                finish();
                break;

            case R.id.work_frequency_rl:{
                intent.putExtra("titleItemType", PL_TAG);
                startActivity(intent);
            }
            break;

            case R.id.sensitivity_rl:{
                if(null != mSeekPop && mSeekPop.isShowing()){
                    mSeekPop.dismiss();
                }
                // The popup starts at the stored sensitivity, and its result comes back through
                // onChange with SENSITIVITY_TAG.
                mSeekPop = new SeekPop(act, App.self.mSimParam.sensitivity, SENSITIVITY_TAG, R.string.sensitivity);
                mSeekPop.setOnSeekBarChange(this);
                mSeekPop.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
            break;

            case R.id.exploration_layer_rl:{
                if(null != mSeekBarPressurePop && mSeekBarPressurePop.isShowing()){
                    mSeekBarPressurePop.dismiss();
                }
                // The popup is given the stored bounds, and its result returns through
                // onSeekBarPressureChange.
                mSeekBarPressurePop = new SeekBarPressurePop(act, App.self.mSimParam.ldeep, App.self.mSimParam.mdeep, R.string.exploration_layer);
                mSeekBarPressurePop.setOnSeekBarPressureChange(this);
                mSeekBarPressurePop.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
            break;

            case R.id.shallow_water_alarm_rl:{
                if(null != mSeekPopNum && mSeekPopNum.isShowing()){
                    mSeekPopNum.dismiss();
                }
                // The result comes back through onSeekBarResult as a whole number that is stored
                // unchanged in warndeep.
                mSeekPopNum = new SeekPopNum(act, App.self.mSimParam.warndeep, R.string.shallow_water_alarm, 45);
                mSeekPopNum.setOnSeekBarChange(this);
                mSeekPopNum.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
            break;

            case R.id.fish_alarm_rl:{
                intent.putExtra("titleItemType", FISH_ALARM_TAG);
                startActivity(intent);
            }
            break;

            case R.id.relayout_user_info_item_lebel:{
                //鱼词图标
                intent.putExtra("titleItemType", ICON_TAG);
                startActivity(intent);
            }
            break;

            case R.id.clutter_suppression_rl:{
                intent.putExtra("titleItemType", CUTTER_TAG);
                startActivity(intent);
            }
            break;

            case R.id.background_color_rl:{
                intent.putExtra("titleItemType", BG_TAG);
                startActivity(intent);
            }
            break;

            case R.id.sonar_color_rl:{
                intent.putExtra("titleItemType", SONAR_TAG);
                startActivity(intent);

            }
            break;

            case R.id.unit_rl:{
                intent.putExtra("titleItemType", UNIT_TAG);
                startActivity(intent);
            }
            break;

            case R.id.fresh_speed_rl:{
                if(null != mSeekPop && mSeekPop.isShowing()){
                    mSeekPop.dismiss();
                }
                // Reuses mSeekPop for refresh speed; FRESH_TAG tells onChange which field to
                // update.
                mSeekPop = new SeekPop(act, App.self.mSimParam.speed, FRESH_TAG, R.string.fresh_speed);
                mSeekPop.setOnSeekBarChange(this);
                mSeekPop.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
            break;

            case R.id.show_model_rl:{
                intent.putExtra("titleItemType", MODLE_TAG);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onClick( View view, String titles ){
        switch (titles){
            case PL_TAG:{//频率
                // Choosing position 2 stores frequency 2, which the label shows as "83K/200K".
                int which = (int)view.getTag();
                mWorkFrequency.setText(dataWorkFrequency.get(which).name);

                App.self.mSimParam.frequency = (byte)which;
                SimParamUtils.save(act, App.self.mSimParam);
                mListPop.dismiss();
            }
            break;

            case FISH_ALARM_TAG:{//鱼群告警
                App.self.mSimParam.fishtype = (byte)((int)view.getTag());
                fishAlarm.setText(fishWarn.get(App.self.mSimParam.fishtype).name);

                SimParamUtils.save(act, App.self.mSimParam);
                mListPop.dismiss();
            }
            break;

            case CUTTER_TAG:{//杂波抑制
                App.self.mSimParam.clutter = (byte)((int)view.getTag());
                clutter.setText(clutterData.get(App.self.mSimParam.clutter).name);

                SimParamUtils.save(act, App.self.mSimParam);
                mListPop.dismiss();
            }
            break;

            case UNIT_TAG:{//测量单位按钮
                // Changing the unit changes how both depth labels are formatted, so both are
                // rebuilt below while the stored metre values stay as they are.
                App.self.mSimParam.unit = (byte)((int)view.getTag());
                unitTv.setText(unitData.get(App.self.mSimParam.unit).name);
                SimParamUtils.save(act, App.self.mSimParam);
                mListPop.dismiss();

                //重新初始化浅水域告警值
                if( App.self.mSimParam.warndeep > 0){
                    if( App.self.mSimParam.unit > 1){
                        waterAlarm.setText( df.format( App.self.mSimParam.warndeep*3.2808399) + "ft" );
                    } else{
                        waterAlarm.setText( App.self.mSimParam.warndeep + "m");
                    }
                } else {
                    waterAlarm.setText(R.string.off);
                }
                if(App.self.mSimParam.unit > 1 ){
                    mexploration.setText( df.format( App.self.mSimParam.ldeep*3.2808399) + " - " + df.format( App.self.mSimParam.mdeep*3.2808399)+"ft" );
                }else{
                    mexploration.setText( App.self.mSimParam.ldeep + " - " + App.self.mSimParam.mdeep +"m" );
                }

            }
            break;

            case BG_TAG:{//背景色
                App.self.mSimParam.bgcolor = (byte)((int)view.getTag());
                bgTv.setText( bgData.get(App.self.mSimParam.bgcolor).name);
                SimParamUtils.save(act, App.self.mSimParam);
                mListPop.dismiss();
            }
            break;

            case SONAR_TAG:{//声纳色
                App.self.mSimParam.sonarColor = (byte)((int)view.getTag());
                sonarColorTv.setText(sonarColorData.get(App.self.mSimParam.sonarColor).name);
                Log.e("BaseActivity", "神那颜色：" + App.self.mSimParam.sonarColor);

                SimParamUtils.save(act, App.self.mSimParam);
                mListPop.dismiss();
            }
            break;

            case MODLE_TAG:{//显示模式
                App.self.mSimParam.modle = (byte)((int)view.getTag());
                modleTv.setText(modleData.get(App.self.mSimParam.modle).name);
                SimParamUtils.save(act, App.self.mSimParam);
                mListPop.dismiss();
            }
            break;

            default: break;
        }

    }

    @Override
    public void onChange( int progress, String title ){
        switch (title){
            case SENSITIVITY_TAG:{//灵敏度
                // The value is saved before the label is set, and the label shows the byte as
                // stored, not the raw progress.
                App.self.mSimParam.sensitivity = (byte)progress;
                SimParamUtils.save(act, App.self.mSimParam);
                msensitivity.setText(App.self.mSimParam.sensitivity + "%");
            }
            break;

            case FRESH_TAG:{//刷新速度
                App.self.mSimParam.speed = (byte)progress;
                SimParamUtils.save(act, App.self.mSimParam);
                speedTv.setText(App.self.mSimParam.speed + "%");
            }
            break;

            default: break;
        }

    }

    /**
     * In feet mode the bounds arrive in feet and are converted back to metres before storing.
     * Otherwise they are taken as metres.
     */
    @Override
    public void onSeekBarPressureChange( double low, double max ){
        // With automatic depth on, the slider result is discarded and only the label is reset,
        // though the parameters are still saved below.
        if(App.self.mSimParam.exploreauto){
            mexploration.setText( R.string.explor_auto );
        } else {
            if(App.self.mSimParam.unit > 1){
                // Feet are turned back into whole metres by truncation: 30 ft gives 9.144, stored
                // as 9, which then shows as "29.5ft" rather than 30.
                App.self.mSimParam.ldeep = (byte)(low / 3.2808399);
                App.self.mSimParam.mdeep = (byte)(max / 3.2808399);
                //乘以得到英尺
                mexploration.setText(df.format( App.self.mSimParam.ldeep*3.2808399) + " - " + df.format( App.self.mSimParam.mdeep*3.2808399)+"ft");
            } else {
                // Metric bounds are truncated toward zero, so 12.7 m is stored as 12.
                App.self.mSimParam.ldeep = (byte)low;
                App.self.mSimParam.mdeep = (byte)max;
                mexploration.setText(App.self.mSimParam.ldeep + " - " + App.self.mSimParam.mdeep +"m" );
            }
        }

        // Runs in both branches, so even the automatic case rewrites the saved parameters.
        SimParamUtils.save(act, App.self.mSimParam);
    }

    @Override
    public void onSeekBarResult( int num ){
        // Casting to byte keeps the low eight bits, so a value above 127 would become negative and
        // then read as off in the check below.
        App.self.mSimParam.warndeep = (byte)num;
        SimParamUtils.save(act, App.self.mSimParam);

        if( App.self.mSimParam.warndeep > 0){
            if( App.self.mSimParam.unit > 1){
                waterAlarm.setText( df.format( App.self.mSimParam.warndeep*3.2808399) + "ft" );
            } else{
                waterAlarm.setText( App.self.mSimParam.warndeep + "m");
            }
        } else {
            waterAlarm.setText(R.string.off);
        }
    }
}
