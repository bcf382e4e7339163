/*
 * Shows one notice in full. toNoticeDetailActivity puts the Notice into the launch intent under
 * N_TAG, and onCreate reads it back. It fills in the subject and time, and renders the content as
 * HTML with images fetched through MyImageGetter. It also sizes a status-bar spacer and wires the
 * back button to finish.
 */
package com.elriren.client.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.bean.Notice;
import com.elriren.client.utils.MyImageGetter;

public class NoticeDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Extra key shared by the launcher method and onCreate; both sides must use this same key.
	 */
	private static final String N_TAG = "notice_common";
	private View ztlview;
    private Notice n;
    private TextView title;
    private TextView time;
    private TextView content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		
		setImmerseLayout();
        ztlview = findViewById(R.id.ztlview);
        // From KitKat up, the spacer takes exactly the status bar's height so the header starts
        // below it. On older versions it keeps its layout size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight()));
        }
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.comm_txt_title);		
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.common_detail);
		ztlview.setBackgroundColor(Color.parseColor("#353b47"));
		title = (TextView) findViewById(R.id.detail_notice_title) ;
		time = (TextView) findViewById(R.id.detail_notice_time) ;
		content = (TextView) findViewById(R.id.detail_notice_content) ;
		// If the extra is missing, n is null and the next line throws. The screen must be opened
		// through toNoticeDetailActivity.
		n = (Notice)getIntent().getSerializableExtra(N_TAG);
		title.setText(n.subject);
		time.setText(n.createTime);
		// This turns input tags into img tags, which fromHtml passes to MyImageGetter; the word in
		// the text is left alone. n.content must be non-null.
		content.setText(
				Html.fromHtml(n.content.replaceAll("<input", "<img")
				, new MyImageGetter(content, this), null));
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
    	{
    		case R.id.comm_btn_left:
    			finish();
    			break;
    
    		default:
    			break;
    	}
	}
	
	public static void toNoticeDetailActivity(Activity act, Notice n)
	{
		Intent it = new Intent(act,NoticeDetailActivity.class);
		// Stored as a serializable extra, so it is read back with getSerializableExtra and cast in
		// onCreate.
		it.putExtra(N_TAG, n);
		act.startActivity(it);
	}
}
