/*
 * Shows current conditions and a six-day outlook for one city. onCreate takes the city from App,
 * and loadData normalizes that name, requests a list of Weather results and keeps the entry whose
 * city matches, falling back to the first. setInfo then fills today's views from now and
 * daily_forecast[0], rates fishing conditions from pressure through getStars, and labels the later
 * columns starting from tomorrow's weekday, which getWeek computes. A location callback can start
 * one further load.
 */
package com.elriren.client.ui.weather;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.AlertDialog;
import cn.flynn.widget.RatingBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.bean.GpsLoction;
import com.elriren.client.bean.Weather;
import com.elriren.client.data.UserData;
import com.elriren.client.utils.DateUtil;
import com.elriren.client.utils.Lunar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Listens for clicks on the title bar's back button and for location updates from App; onDestroy
 * removes the location listener again.
 */
public class WeatherActivity extends BaseActivity implements View.OnClickListener, App.OnLocationListener {

    AlertDialog mAlertDialog;
    RatingBar mRatingBar;
    SimpleDraweeView mSimpleDraweeView;
    /**
     * Normalized city name; loadData's Callable sets it, and it is then used both to pick the
     * matching result and as the displayed city.
     */
    String cityName;
    /**
     * Guards onLocation so that location callbacks start at most one extra load.
     */
    boolean loaddata = false;

    /**
     * Selected forecast; it stays null until a load succeeds, so setInfo may only run after it is
     * set.
     */
    Weather weather;
    /**
     * Indexes follow Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday; onCreate replaces every
     * entry with localized strings.
     */
    String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * Cursor into weekDays while setInfo labels the forecast columns; getWeek resets it on each
     * call, so its value between calls means nothing.
     */
    int currDay = 0;
    /**
     * Spacer view placed under the status bar.
     */
    private View ztlview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        setImmerseLayout();

        // Entries 1–6 and entry 0 come from separate resources, and entry 0 is the Sunday slot, so
        // seven_day has to hold Sunday's name for the labels to line up.
        weekDays[1] = getResources().getString(R.string.one_day);
        weekDays[2] = getResources().getString(R.string.two_day);
        weekDays[3] = getResources().getString(R.string.three_day);
        weekDays[4] = getResources().getString(R.string.four_day);
        weekDays[5] = getResources().getString(R.string.five_day);
        weekDays[6] = getResources().getString(R.string.six_day);

        weekDays[0] = getResources().getString(R.string.seven_day);

        ztlview = findViewById(R.id.ztlview);
        // From KitKat on, the spacer is sized to the status bar height so the content starts below
        // it; older versions keep the layout's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }

        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.weather);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        // The extra is read first, but the App-wide city assigned next is the value that loadData
        // uses.
        if (getIntent() != null) {
            city = getIntent().getStringExtra("city");
        }
        city = App.self.city;
        loadData();
    }

    /**
     * Raw city name that loadData normalizes; onCreate sets it before the first load.
     */
    private String city = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity from App's location listeners so no callback arrives after it is
        // destroyed.
        App.self.unregOnLocationListener(this);
        // A dialog still on screen is dismissed so its window does not outlive the activity.
        if (mAlertDialog != null && mAlertDialog.isShowing()) mAlertDialog.dismiss();
    }

    private void loadData() {
        // The Callable performs the request and the CallBack receives its Result; the last
        // argument is the message resource for the dialog.
        new AsyncDialog<Result<List<Weather>>>(act).runAsync(new Callable<Result<List<Weather>>>() {
            @Override
            public Result<List<Weather>> call() throws Exception {
                System.out.println("city：" + city);
                // A name containing one of these three region names is reduced to that name alone,
                // so any longer form of it maps to the same query.
                if (city.contains("香港")) city = "香港";
                if (city.contains("澳门")) city = "澳门";
                if (city.contains("台湾")) city = "台湾";
                // Cuts at the last occurrence of the city suffix character: 深圳市 has it at index 2
                // and becomes 深圳. A name that starts with it (index 0) is kept whole rather than
                // emptied.
                if (city.lastIndexOf("市") > 0) {
                    cityName = city.substring(0, city.lastIndexOf("市"));
                } else {
                    cityName = city;
                }
                // cityName is a field, so the callback matches the results against this same
                // normalized name.
                return UserData.getWeather(cityName);
            }
        }, new CallBack<Result<List<Weather>>>() {
            @Override
            public void run(Result<List<Weather>> result) {
                // A null result does nothing and leaves the views as they were.
                if (result != null) {
                    if (result.isOk()) {
                        try {
                            Weather tweather = null;
                            // Prefers the entry whose basic.city equals the normalized name
                            // exactly.
                            for (Weather weather : result.data) {
                                if (cityName.equals(weather.basic.city)) {
                                    tweather = weather;
                                    break;
                                }
                            }
                            if (tweather == null) {
                                // An empty list throws here, and the catch below only prints the
                                // exception, so the screen stays unfilled.
                                tweather = result.data.get(0);
                            }
                            weather = tweather;
                            setInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed request shows only the result's message as a toast.
                        Toast.makeText(WeatherActivity.this, result.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, R.string.http_connection);
    }

    /**
     * The first try covers today's fields and swallows any exception, so one missing field stops
     * the remaining today fields and nothing else. The rating, weekday labels and forecast columns
     * come after that try, so an exception there reaches the catch in loadData.
     */
    private void setInfo() {
        try {
            if (!TextUtils.isEmpty(weather.now.tmp)) {
                ((TextView) findViewById(R.id.degree)).setText(weather.now.tmp + "℃");
            }
            // Without AQI data the air-quality row is removed from the layout (GONE) rather than
            // only hidden.
            if (weather.aqi == null) {
                findViewById(R.id.air_quality_rl).setVisibility(View.GONE);
            } else {
                findViewById(R.id.air_quality_rl).setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(cityName))
                ((TextView) findViewById(R.id.city)).setText(cityName);
            Date date = new Date();
            ((TextView) findViewById(R.id.weather_tv)).setText(weather.daily_forecast[0].cond.txt_d);
            mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.weather_ico);
            mSimpleDraweeView.setImageURI(Uri.parse("res://com.elriren.client/" + getResources().getIdentifier("weather_" + weather.daily_forecast[0].cond.code_d, "drawable", getPackageName())));
            if (weather.aqi != null) {
                ((TextView) findViewById(R.id.air_quality_value)).setText(weather.aqi.city.aqi);
                ((TextView) findViewById(R.id.air_quality)).setText(weather.aqi.city.qlty);
            }
            if (!TextUtils.isEmpty(weather.daily_forecast[0].tmp.min))
                ((TextView) findViewById(R.id.low_temperature)).setText(String.format(getResources().getString(R.string.low_temperature), weather.daily_forecast[0].tmp.min));
            if (!TextUtils.isEmpty(weather.daily_forecast[0].tmp.max))
                ((TextView) findViewById(R.id.max_temperature)).setText(String.format(getResources().getString(R.string.max_temperature), weather.daily_forecast[0].tmp.max));
            // The wind line is written when either the direction or the scale is present.
            if (!TextUtils.isEmpty(weather.now.wind.dir) || !TextUtils.isEmpty(weather.now.wind.sc)) {
                ((TextView) findViewById(R.id.wind_direction)).setText(weather.now.wind.dir + ": " + weather.now.wind.sc + getResources().getString(R.string.level));
            }
            if (!TextUtils.isEmpty(weather.now.hum))
                ((TextView) findViewById(R.id.humidity)).setText(String.format(getResources().getString(R.string.humidity), weather.now.hum));
            ((TextView) findViewById(R.id.date)).setText(getResources().getStringArray(R.array.day_of_week)[DateUtil.getDayOfWeek() - 1] + " " + new SimpleDateFormat("yy/MM/dd").format(date));
            // Only the language part is compared, so any Chinese locale, simplified or
            // traditional, shows the lunar day.
            if (getResources().getConfiguration().locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) {
                ((TextView) findViewById(R.id.lunar_day)).setText(String.format(getResources().getString(R.string.lunar_day), Lunar.getLunarDay()));
            }
            ((TextView) findViewById(R.id.press)).setText(String.format(getResources().getString(R.string.air_pressure), TextUtils.isEmpty(weather.now.pres) ? "" : weather.now.pres));
            if (!TextUtils.isEmpty(weather.now.wind.spd))
                ((TextView) findViewById(R.id.wind_spd)).setText(String.format(getResources().getString(R.string.wind_spd), weather.now.wind.spd));
            if (!TextUtils.isEmpty(weather.daily_forecast[0].astro.sr))
                ((TextView) findViewById(R.id.sun_up_time)).setText(String.format(getResources().getString(R.string.sun_up), weather.daily_forecast[0].astro.sr));
            if (!TextUtils.isEmpty(weather.daily_forecast[0].astro.ss))
                ((TextView) findViewById(R.id.sun_down_time)).setText(String.format(getResources().getString(R.string.sun_down), weather.daily_forecast[0].astro.ss));
            // Without a travel index this row is made INVISIBLE and keeps its space, unlike the
            // air-quality row, which is set to GONE.
            if (TextUtils.isEmpty(weather.suggestion.trav.brf)) {
                findViewById(R.id.fish_suitable_rl).setVisibility(View.INVISIBLE);
            } else {
                // Only an exact match with this one value selects the suitable text; any other
                // non-empty value selects the not-suitable text.
                if ("适宜".equals(weather.suggestion.trav.brf)) {
                    ((TextView) findViewById(R.id.fish_suitable)).setText(R.string.suitable_fish);
                } else {
                    ((TextView) findViewById(R.id.fish_suitable)).setText(R.string.not_suitable_fish);
                }
            }
        } catch (Exception e) {
        }
        mRatingBar = (RatingBar) findViewById(R.id.fish_rating);
        // The stars come from pressure, not from the travel index above, and the bar is made
        // read-only.
        mRatingBar.setStar(getStars());
        mRatingBar.setmClickable(false);

        // getWeek sets currDay to tomorrow's weekDays index, which can be 7. Each label uses that
        // index if it is in 0–6 and otherwise weekDays[0], then the index advances modulo 7. On a
        // Saturday currDay is 7, so the first label falls back to index 0 (Sunday), and (7+1)%7 =
        // 1 gives Monday next.
        getWeek();
        if (currDay >= 0 && currDay <= 6) {
            ((TextView) findViewById(R.id.first_day)).setText(weekDays[currDay]);
        } else {
            ((TextView) findViewById(R.id.first_day)).setText(weekDays[0]);
        }
        currDay = (currDay + 1) % 7;
        if (currDay >= 0 && currDay <= 6) {
            ((TextView) findViewById(R.id.second_day)).setText(weekDays[currDay]);
        } else {
            ((TextView) findViewById(R.id.second_day)).setText(weekDays[0]);
        }
        currDay = (currDay + 1) % 7;

        if (currDay >= 0 && currDay <= 6) {
            ((TextView) findViewById(R.id.third_day)).setText(weekDays[currDay]);
        } else {
            ((TextView) findViewById(R.id.third_day)).setText(weekDays[0]);
        }
        currDay = (currDay + 1) % 7;
        if (currDay >= 0 && currDay <= 6) {
            ((TextView) findViewById(R.id.fourth_day)).setText(weekDays[currDay]);
        } else {
            ((TextView) findViewById(R.id.fourth_day)).setText(weekDays[0]);
        }
        currDay = (currDay + 1) % 7;
        if (currDay >= 0 && currDay <= 6) {
            ((TextView) findViewById(R.id.five_day)).setText(weekDays[currDay]);
        } else {
            ((TextView) findViewById(R.id.five_day)).setText(weekDays[0]);
        }
        // The forecast columns below read daily_forecast[1] to [6], so the array needs at least
        // seven entries; a shorter one throws, and the catch in loadData receives it.
        currDay = (currDay + 1) % 7;
        if (currDay >= 0 && currDay <= 6) {
            ((TextView) findViewById(R.id.six_day)).setText(weekDays[currDay]);
        } else {
            ((TextView) findViewById(R.id.six_day)).setText(weekDays[0]);
        }

        ((TextView) findViewById(R.id.first_day_tempereture)).setText(weather.daily_forecast[1].tmp.max+"/"+weather.daily_forecast[1].tmp.min+"℃");
        ((SimpleDraweeView) findViewById(R.id.first_day_weather)).setImageURI(Uri.parse("res://com.elriren.client/" + getResources().getIdentifier("weather_" + weather.daily_forecast[1].cond.code_d, "drawable", getPackageName())));

        ((TextView) findViewById(R.id.second_day_tempereture)).setText(weather.daily_forecast[2].tmp.max+"/"+weather.daily_forecast[2].tmp.min+"℃");
        ((SimpleDraweeView) findViewById(R.id.second_day_weather)).setImageURI(Uri.parse("res://com.elriren.client/" + getResources().getIdentifier("weather_" + weather.daily_forecast[2].cond.code_d, "drawable", getPackageName())));

        ((TextView) findViewById(R.id.third_day_tempereture)).setText(weather.daily_forecast[3].tmp.max+"/"+weather.daily_forecast[3].tmp.min+"℃");
        ((SimpleDraweeView) findViewById(R.id.third_day_weather)).setImageURI(Uri.parse("res://com.elriren.client/" + getResources().getIdentifier("weather_" + weather.daily_forecast[3].cond.code_d, "drawable", getPackageName())));

        ((TextView) findViewById(R.id.fourth_day_tempereture)).setText(weather.daily_forecast[4].tmp.max+"/"+weather.daily_forecast[4].tmp.min+"℃");
        ((SimpleDraweeView) findViewById(R.id.fourth_day_weather)).setImageURI(Uri.parse("res://com.elriren.client/" + getResources().getIdentifier("weather_" + weather.daily_forecast[4].cond.code_d, "drawable", getPackageName())));

        ((TextView) findViewById(R.id.five_day_tempereture)).setText(weather.daily_forecast[5].tmp.max+"/"+weather.daily_forecast[5].tmp.min+"℃");
        ((SimpleDraweeView) findViewById(R.id.five_day_weather)).setImageURI(Uri.parse("res://com.elriren.client/" + getResources().getIdentifier("weather_" + weather.daily_forecast[5].cond.code_d, "drawable", getPackageName())));

        ((TextView) findViewById(R.id.six_day_tempereture)).setText(weather.daily_forecast[6].tmp.max+"/"+weather.daily_forecast[6].tmp.min+"℃");
        ((SimpleDraweeView) findViewById(R.id.six_day_weather)).setImageURI(Uri.parse("res://com.elriren.client/" + getResources().getIdentifier("weather_" + weather.daily_forecast[6].cond.code_d, "drawable", getPackageName())));

    }

    // Fishing rating in stars, derived from the current air pressure
    private int getStars() {
        int pres;
        try {
            // parseInt accepts only whole numbers, so a null, empty or decimal value such as
            // "1013.5" yields 0 stars.
            pres = Integer.parseInt(weather.now.pres);
        } catch (NumberFormatException e) {
            return 0;
        }
        // The 1002–1054 band gives 4 stars, and its inner 1006–1028 range gives 5; for example,
        // 1030 gives 4 and 1015 gives 5.
        if (pres >= 1002 && pres <= 1054) {
            if (pres >= 1006 && pres <= 1028) {
                return 5;
            }
            return 4;
        }
        // Each lower band drops one star; anything below 950 or above 1054 gives 0.
        if (pres >= 990 && pres <= 1001) {
            return 3;
        }
        if (pres >= 980 && pres <= 989) {
            return 2;
        }
        if (pres >= 950 && pres <= 979) {
            return 1;
        }
        return 0;
    }

    public void getWeek() {
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so wek is 0–6 and currDay ends in 1–7.
        // On a Wednesday, DAY_OF_WEEK is 4, wek is 3 and currDay is 4, so the first label reads
        // Thursday.
        int wek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (wek < 0) {
            wek = 0;
        }
        // Forecast list starts with tomorrow
        currDay = wek + 1;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.comm_btn_left:
                // The back button closes the activity.
                finish();
                break;
        }
    }

    @Override
    public void onLocation(GpsLoction pos) {
        // Only the first location callback reloads, and the reload uses the current city field
        // rather than pos.
        if (!loaddata) {
            loaddata = true;
            loadData();
        }
    }
}
