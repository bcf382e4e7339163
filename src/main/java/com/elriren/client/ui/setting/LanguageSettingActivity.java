/*
 * Lists the languages given by two parallel string-array resources, marks the one matching the
 * current locale, and acts when the user picks one. onCreate reads the flag extra, builds the
 * adapter over the shared data list and calls loadData, which fills that list and then notifies
 * the adapter. The flag decides what a pick does: with 0 the app language is switched and the
 * screen closes with RESULT_OK, otherwise only the "zh" entry opens WebActivity.
 */
package com.elriren.client.ui.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.recyclerview.RecyclerViewLayout;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.WebActivity;
import com.elriren.client.adapter.LanguageAdapter;
import com.elriren.client.bean.Language;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class LanguageSettingActivity extends BaseActivity implements View.OnClickListener, LanguageAdapter.OnLanguageChange, RecyclerViewLayout.OnRefreshLoadMoreListener {

    RecyclerViewLayout mRecyclerViewLayout;
    LanguageAdapter mAdapter;

    private View ztlview;

    ArrayList<Language> data = new ArrayList<>();
    /**
     * Read from the "flag" extra, 0 when absent; passed to the adapter and checked in onChange.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_recycleview);
        if(getIntent()!=null){
            flag=getIntent().getIntExtra("flag",0);
        }
        setImmerseLayout();
        ztlview = findViewById(R.id.ztlview);
        // On KitKat and later the spacer view is resized to the status bar height; on older
        // versions it keeps its layout size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            ztlview.setLayoutParams(params);
        }
        setImmerseLayout();
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.language_set);
        mRecyclerViewLayout = (RecyclerViewLayout) findViewById(R.id.listview);
        // The adapter holds the same list that loadData fills later, which is why
        // notifyDataSetChanged is enough to show the entries.
        mAdapter = new LanguageAdapter(act, data, flag);
        mRecyclerViewLayout.setAdapter(mAdapter);
        mAdapter.setOnLanguageChange(this);
        mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);
        loadData();
    }

    /**
     * Appends without clearing data, so a second call would list every language again.
     */
    private void loadData() {

        new AsyncDialog<Integer>(act).runAsync(new Callable<Result<Integer>>() {
            @Override
            public Result<Integer> call() throws Exception {
                String[] languageIds = getResources().getStringArray(R.array.support_launage);
                String[] languageNames = getResources().getStringArray(R.array.support_country);
                String language = getResources().getConfiguration().locale.getLanguage();

                // Names and ids are paired by index and the loop runs over the names, so the id
                // array must be at least as long. An entry is selected when its id equals the
                // locale's language code, e.g. a zh_CN locale gives "zh" and selects the entry
                // with id "zh".
                for (int i = 0; i < languageNames.length; i++) {
                    Language entity=new Language(languageNames[i],languageIds[i]);
                    if(language.equals(entity.id))
                        entity.select=true;
                    data.add(entity);
                }

                // No value is needed; the callback ignores its argument and only refreshes the
                // list.
                return null;
            }
        }, new CallBack<Result<Integer>>() {
            @Override
            public void run(Result<Integer> obj) {
                mAdapter.notifyDataSetChanged();
            }
        }, R.string.http_connection);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_btn_left:
                finish();
                break;
        }
    }

    @Override
    public void onChange(String id) {
        if(flag==0) {
            switchLanguage(id);
            LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent("com.elriren.client.action.onlanguage.change"));
            setResult(RESULT_OK, new Intent());
            finish();
        }else{
            // Any id other than "zh" does nothing in this mode.
            switch (id){
                case "zh":
                    Intent intent=new Intent(act,WebActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * The list is built locally with no paging, so refresh and load-more just end the refresh
     * state at once.
     */
    @Override
    public void onRefresh() {
        mRecyclerViewLayout.onRefreshComplete();
    }

    @Override
    public void onLoaderMore() {
        mRecyclerViewLayout.onRefreshComplete();
    }
}
