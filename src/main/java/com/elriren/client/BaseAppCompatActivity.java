/*
 * AppCompat base for screens that need the support action bar. It re-applies the saved language in
 * onCreate, reports resume/pause to StatService, and offers navigation and keyboard helpers.
 * Unlike BaseActivity, it does not register with ActivityUtils or ExitApplication and has no
 * location or alarm helpers.
 */
package com.elriren.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.elriren.client.utils.SharePreferenceUtil;
import com.tencent.stat.StatService;

import java.util.Locale;

public class BaseAppCompatActivity extends AppCompatActivity {
    protected BaseAppCompatActivity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        String language = SharePreferenceUtil.getString(this,
                "language_set");
        // Runs before a subclass inflates its layout. An empty or absent value keeps the system
        // locale, and a present one is written back by switchLanguage.
        if(!TextUtils.isEmpty(language)) {
            switchLanguage(language);
        }
    }
    /**
     * Overridden without calling super, so nothing is written to outState. View and fragment state
     * is not saved for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call for StatService session timing.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * 跳转到其他Activity
     *
     * @param target
     * @param isClose 是否关闭当前Activity
     */
    protected void turnToActivity(Class<?> target, boolean isClose) {
        // Failures are logged under a literal tag. When isClose is true, finish still runs even if
        // the start failed.
        try {
            startActivity(new Intent(this, target));
        } catch (Exception e) {
            Log.e("BaseAppCompatActivity", " "+e.getMessage());
        }
        if (isClose)
            finish();
    }

    /**
     * Does nothing when no view has focus.
     */
    public static void hideKeyBoard(Activity act) {
        if (act.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 修改语言
    protected void switchLanguage(String language) {
        // Same mapping as BaseActivity.switchLanguage and requires App.self to be set. Example:
        // "xx" applies English and sets "en", but "xx" is what gets stored.
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (language) {
            case "en":
            default:
                config.locale = Locale.ENGLISH;
                App.self.language = "en";
                break;
            case "zh":
                config.locale = Locale.SIMPLIFIED_CHINESE;
                App.self.language = language;
                break;
            case "ru":
                config.locale = new Locale("ru", "");
                App.self.language = language;
                break;
            case "pt":
                config.locale = new Locale("pt", "");
                App.self.language = language;
                break;
            case "de":
                config.locale = Locale.GERMAN;
                App.self.language = language;
                break;
            case "nl":
                config.locale = new Locale("nl", "");
                App.self.language = language;
                break;
            case "hu":
                config.locale = new Locale("hu", "");
                App.self.language = language;
                break;
            case "fr":
                config.locale = Locale.FRENCH;
                App.self.language = language;
                break;
            case "pl":
                config.locale = new Locale("pl", "");
                App.self.language = language;
                break;
            case "ko":
                config.locale = Locale.KOREAN;
                App.self.language = language;
                break;
            case "ja":
                config.locale = Locale.JAPANESE;
                App.self.language = language;
                break;
            case "es":
                config.locale = new Locale("es", "");
                App.self.language = language;
                break;
        }
        resources.updateConfiguration(config, dm);

        SharePreferenceUtil.setValue(this,
                "language_set", language);
    }

}
