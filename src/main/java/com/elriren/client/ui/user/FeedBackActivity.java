/*
 * Collects free-text feedback and submits it through UserData.feedback. onCreate wires the back
 * button, the title, the emoji filter on the input and the submit button. onClick trims the text
 * and refuses an empty result. Otherwise it runs the request in the background, and on success
 * shows a toast and closes the screen.
 */
package com.elriren.client.ui.user;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.data.UserData;
import com.elriren.client.utils.FilterWords;

import java.util.concurrent.Callable;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
	EditText mFeedbackEt;
	
	private View ztlview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);

		setImmerseLayout();
		
		ztlview = this.findViewById(R.id.ztlview);
 		//高度是沉浸式布局栏的高度
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Only on KITKAT and later does the spacer take the status bar height; on older
			// versions it keeps the height given in the layout.
			ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
		}
 		//设置颜色，也就是你提前准备设置的颜色
 		ztlview.setBackgroundColor(Color.parseColor("#353b47"));
				
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.feed_back);
		mFeedbackEt=(EditText) findViewById(R.id.edite_view);
		FilterWords.setProhibitEmoji(mFeedbackEt, this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Trimming first means input made only of spaces counts as empty and is refused below.
			final String content=mFeedbackEt.getText().toString().trim();
			if(TextUtils.isEmpty(content)){
				Toast.makeText(FeedBackActivity.this, R.string.sug_not_null, Toast.LENGTH_SHORT).show();
				return;
			}
			// content is final so the background Callable can capture it.
			new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() { 

				@Override 
				public Result<Integer> call() throws Exception {
					return UserData.feedback(content);
				} }, new CallBack<Result<Integer>>() {   

					@Override
					public void run(Result<Integer> data) {
						if (data != null && data.isOk()) {
							Toast.makeText(FeedBackActivity.this, R.string.feed_back_ok, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							// A null result shows the generic http_err text; otherwise the message
							// carried by the failed result is shown. The screen stays open so the
							// user can try again.
							Toast.makeText(FeedBackActivity.this, data != null ? data.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
						}
					} }, R.string.http_connection);
			break;
		case R.id.comm_btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	
}
