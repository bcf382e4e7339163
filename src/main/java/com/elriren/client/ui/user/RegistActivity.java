/*
 * Registration screen. A user enters an account, requests a verification code, and then submits
 * the account, code and password. The get-code press checks that the account looks like an email
 * or phone number and calls UserData in the background. On success it starts a 60-second TimeCount
 * that disables the button and shows the seconds left. Submit requires all three fields to be
 * non-empty, then registers and closes on success. onDestroy stops any running countdown.
 */
package com.elriren.client.ui.user;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.elriren.client.utils.StringUtil;

import java.util.concurrent.Callable;

@SuppressWarnings("all")
public class RegistActivity extends BaseActivity implements View.OnClickListener
{
	TextView mGetCode;
	EditText mAccountEt;
	EditText mCodeEt;
	EditText mPwdEt;
	TimeCount mTimeCount;
	private View ztlview;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		setImmerseLayout();
        ztlview = findViewById(R.id.ztlview);
        // From KitKat up, the spacer is given the status bar's height so the header starts below
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight()));
        }
		ztlview.setBackgroundColor(Color.parseColor("#353b47"));
		TextView btn_left = (TextView) findViewById(R.id.comm_btn_left);
		btn_left.setText("  ");
		btn_left.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.comm_txt_title);
		tv_title.setText("");
		findViewById(R.id.submit).setOnClickListener(this);
		
		mGetCode = (TextView)findViewById(R.id.get_code_rv);
		mGetCode.setOnClickListener(this);
		
		mAccountEt = (EditText)findViewById(R.id.account_edite_view);
		mCodeEt = (EditText)findViewById(R.id.code_edite_view);
		mPwdEt = (EditText)findViewById(R.id.pwd_edite_view);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.comm_btn_left:
				finish();
				break;
			case R.id.get_code_rv:
				String account = mAccountEt.getText().toString().trim();
				// Only an email or phone-shaped account is sent. Anything else shows the
				// input_account prompt and nothing is requested.
				if(StringUtil.isEmail(account)||StringUtil.isPhone(account)){
					getCode(account);
				}else{
					Toast.makeText(this, getResources().getString(R.string.input_account), Toast.LENGTH_SHORT).show();
				}				
				break;
			case R.id.submit:
				String mAccount = mAccountEt.getText().toString().trim();
				// The fields are checked in order account, code, password. The first empty one
				// shows its prompt and returns, so later fields are not checked.
				if(StringUtil.isNull(mAccount)){
					Toast.makeText(this, getResources().getString(R.string.input_account), Toast.LENGTH_SHORT).show();
					return;
				}
				String code = mCodeEt.getText().toString().trim();
				if(StringUtil.isNull(code)){
					Toast.makeText(this, getResources().getString(R.string.input_code), Toast.LENGTH_SHORT).show();
					return;
				}
				String pwd = mPwdEt.getText().toString().trim();
				if(StringUtil.isNull(pwd)){
					Toast.makeText(this, getResources().getString(R.string.input_pwd), Toast.LENGTH_SHORT).show();
					return;
				}
				regist(mAccount,code,pwd);
			default:
				break;
		}
	}
	
	private void getCode(final String phone){
		new AsyncDialog<Result<Integer>>(this)
		.runAsync(
				new Callable<Result<Integer>>(){
					@Override
					public Result<Integer> call() throws Exception {
						return UserData.getCode(phone);
					}
				},
				new CallBack<Result<Integer>>(){
					@Override
					public void run(Result<Integer> t) 
					{
						if(t != null && t.isOk())
						{
							// A running countdown is cancelled first, so two timers never update
							// the button at once.
							if(mTimeCount!=null){
								mTimeCount.cancel();
							}
							// 60,000 ms in total with a tick every 1,000 ms, so the button stays
							// disabled for about a minute.
							mTimeCount = new TimeCount(60000,1000);
							mTimeCount.start();
							Toast.makeText(act, R.string.get_code_ok, Toast.LENGTH_SHORT).show();
						}
						else if(t != null)
						{
							Toast.makeText(act, t != null ? t.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
						}
					}
					
				},
				R.string.http_connection
				);
	}
	
	private void regist(String mAccount, String code, String pwd){
		new AsyncDialog<Result<Integer>>(this)
		.runAsync(
				new Callable<Result<Integer>>(){
					@Override
					public Result<Integer> call() throws Exception {
						// UserData.register takes the password before the code, unlike this
						// method's own parameter order.
						return UserData.register(mAccount,pwd,code);
					}
				},
				new CallBack<Result<Integer>>(){
					@Override
					public void run(Result<Integer> t) 
					{
						if(t != null && t.isOk())
						{
							Toast.makeText(RegistActivity.this, R.string.reg_ok, Toast.LENGTH_SHORT).show();
							finish();
						}
						else if(t != null)
						{
							Toast.makeText(RegistActivity.this, t != null ? t.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
						}
					}
					
				},
				R.string.http_connection
				);
	}
	/**
	 * Inner countdown that drives the get-code button. It reads the activity's views, so it needs
	 * the activity alive, which onDestroy enforces by cancelling it.
	 */
	class TimeCount extends CountDownTimer
	{
		/**
		 * Loaded when the timer is built; it is a format string that receives the whole seconds
		 * left.
		 */
		private String mRestTime = getResources().getString(R.string.get_auth_code_rest_time);
		public TimeCount(long millisInFuture ,long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// Integer division truncates, so 42,700 ms left shows 42. The button is disabled again
			// on every tick.
			mGetCode.setText(String.format(mRestTime, millisUntilFinished / 1000));
			mGetCode.setClickable(false);
			mGetCode.setEnabled(false);
		}

		@Override
		public void onFinish()
		{
			// Clearing the field means getCode and onDestroy no longer cancel a timer that has
			// already finished.
			mTimeCount=null;
			mGetCode.setText(R.string.get_code);
			mGetCode.setClickable(true);
			mGetCode.setEnabled(true);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancels a running countdown so no tick or onFinish touches the views after the activity
		// is gone.
		if(mTimeCount!=null){
			mTimeCount.cancel();
		}
	}
}
