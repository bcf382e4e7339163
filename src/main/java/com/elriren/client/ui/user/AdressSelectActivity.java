/*
 * Lets the user choose an address using AMap input tips. onCreate shows the "city" extra and runs
 * a first tip query with it as the keyword; after that, every text change in mEditText starts
 * another asynchronous query, and onGetInputtips rebuilds the list adapter from tips that carry
 * both a POI id and a point. The static result string is what the two exit buttons report: "no see
 * address" returns a zero coordinate or an empty string, and the done button returns either the
 * typed text or result, depending on whether the "ishot" extra was given.
 */
package com.elriren.client.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.adapter.AdressAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdressSelectActivity extends BaseActivity implements Inputtips.InputtipsListener {
    private ListView adressList;
    private AdressAdapter mAdressAdapter;
    private List<Tip> mlist = new ArrayList<Tip>();
    private EditText mEditText;
    /**
     * Starts as a fixed coordinate pair that the done button treats as "nothing chosen yet"; being
     * static, a value set during one visit is still present the next time the screen opens in the
     * same process.
     */
    public  static String result = "30.554427,104.066577";
    private TextView loc_current;
    private TextView no_see_address;
    private View ztlview;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.adress_select);
        setImmerseLayout();
        ztlview=findViewById(R.id.ztlview);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        }
        ztlview.setBackgroundColor(Color.parseColor("#353b47"));
        final String city = getIntent().getStringExtra("city");
        final String ishot = getIntent().getStringExtra("ishot");
        loc_current = (TextView) findViewById(R.id.loc_current);
        loc_current.setText(city);
        no_see_address = (TextView) findViewById(R.id.no_see_address);
        no_see_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With "ishot" present the caller gets a zero coordinate string, otherwise an
                // empty string.
                if(ishot !=null)
                    result="0.000000,0.000000";
                else
                    result = "";
                Intent intent = new Intent();
                intent.putExtra("result", result);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        ((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.adress_select);
        TextView ok = (TextView)findViewById(R.id.comm_txt_btn_right);
        ok.setVisibility(View.VISIBLE);
        ok.setText(R.string.txt_accomplish);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While result still equals its initial coordinate pair, the user is asked to
                // enter an address and the screen stays open.
                if (result.equals("30.554427,104.066577")) {
                    Toast.makeText(AdressSelectActivity.this, R.string.please_input_adress, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // Without "ishot", the raw text of the input box is returned rather than
                    // result.
                    if(ishot == null)
                        intent.putExtra("result", mEditText.getText().toString());
                    else
                        intent.putExtra("result", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        adressList = (ListView) findViewById(R.id.poi_adress);
        // 注册一个监听文字改变的事件
        mEditText = (EditText) findViewById(R.id.adress_select);
        mEditText.addTextChangedListener(textWatcher);
        findViewById(R.id.comm_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getAddress(city);
    }

    /**
     * Every edit, even a one-character change, sends a new tip request for the whole current text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        public void afterTextChanged(Editable s) {
                String editable = mEditText.getText().toString();
                getAddress(editable);
        }
    };

    /**
     * 输入提示结果的回调
     * @param tipList
     * @param rCode
     */
    public void onGetInputtips(List<Tip> tipList, int rCode)
    {
        mlist.clear();
        // On any other code mlist is emptied but no new adapter is set.
        if (rCode == 1000) {//解析结果成功
            for(Tip t : tipList){
                // Tips without a POI id or a location are dropped, so every listed entry has
                // coordinates.
                if(t.getPoiID()!= null && t.getPoint()!= null){
                    mlist.add(t);
                    String address = t.getName();
                    String odpt =  t.getPoint().toString();
                }

            }
            // A new adapter is created for each response and is given the input box and list view
            // it works with.
            mAdressAdapter = new AdressAdapter(this, mEditText,adressList);
            mAdressAdapter.setData(mlist);
            adressList.setAdapter(mAdressAdapter);
            mAdressAdapter.notifyDataSetChanged();
        }

    }
    /**
     * 根据输入的关键字获取地址信息列表
     * @param str
     */
    private void getAddress(String  str){
        adressList.setVisibility(View.VISIBLE);
        // 不限定城市检索
        InputtipsQuery inputquery = new InputtipsQuery(str, null);
        // Tips are not limited to a city; the null city argument and this flag both leave the
        // search unrestricted by city.
        inputquery.setCityLimit(false);
        Inputtips inputTips = new Inputtips(AdressSelectActivity.this, inputquery);
        inputTips.setInputtipsListener(this);
        // Returns at once; results arrive later in onGetInputtips.
        inputTips.requestInputtipsAsyn();
    }
}
