/*
 * Resets a forgotten password with a verification code. Tapping the code button requests a code
 * for the entered account. On success it starts a 60 second TimeCount that disables the button and
 * shows the remaining seconds until the timer finishes. Submit checks the account, code, password
 * and confirmation in turn, then calls UserData.findPassword and closes the screen on success.
 * mTimeCount holds the single running timer: it is replaced when a new code is requested, cleared
 * when the timer ends and cancelled in onDestroy.
 */
package com.elriren.client.ui.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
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

public class FindPwdActivity extends BaseActivity implements View.OnClickListener{
	EditText mAccountEt,mCodeEt,mPwdEt,mPwdEt2;
	TextView mGetCode;
	TimeCount mTimeCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.forget_pwd);
		findViewById(R.id.submit).setOnClickListener(this);
		mGetCode=(TextView) findViewById(R.id.get_code_rv);
		mGetCode.setOnClickListener(this);
		mAccountEt=(EditText) findViewById(R.id.account_edite_view);
		mCodeEt=(EditText) findViewById(R.id.code_edite_view);
		mPwdEt=(EditText) findViewById(R.id.pwd_edite_view);
		mPwdEt2=(EditText) findViewById(R.id.pwd2_edite_view);
	}
	
	@Override
	public void onClick(View v) {
		String account;
		switch (v.getId()) {
		case R.id.get_code_rv:
			account=mAccountEt.getText().toString().trim();
			if(StringUtil.isNull(account)){
				Toast.makeText(act, getResources().getString(R.string.input_account), Toast.LENGTH_SHORT).show();
				return;
			}
			
			getCode(account);
			break;
		case R.id.submit:
			account=mAccountEt.getText().toString().trim();
			if(StringUtil.isNull(account)){
				Toast.makeText(act, getResources().getString(R.string.input_account), Toast.LENGTH_SHORT).show();
				return;
			}
			String code=mCodeEt.getText().toString().trim();
			if(StringUtil.isNull(code)){
				Toast.makeText(act, getResources().getString(R.string.input_code), Toast.LENGTH_SHORT).show();
				return;
			}
			String pwd=mPwdEt.getText().toString().trim();
			if(StringUtil.isNull(pwd)){
				Toast.makeText(act, getResources().getString(R.string.input_pwd), Toast.LENGTH_SHORT).show();
				return;
			}
			String pwd2=mPwdEt2.getText().toString().trim();
			// pwd is known to be non-empty here, so an empty confirmation also fails this check.
			if(!pwd.equals(pwd2)){
				Toast.makeText(act, getResources().getString(R.string.input_pwd_not_same), Toast.LENGTH_SHORT).show();
				return;
			}
			findPassword(account,code,pwd);
			break;
		case R.id.comm_btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void getCode(final String phone) {
		new AsyncDialog<Result<Integer>>(this).runAsync(new Callable<Result<Integer>>() { 

			@Override 
			public Result<Integer> call() throws Exception {
				return UserData.getCode(phone);
			} }, new CallBack<Result<Integer>>() {   

				@Override
				public void run(Result<Integer> data) {
					if (data != null && data.isOk()) {
						// Cancels any earlier timer so only one countdown updates mGetCode.
						if (mTimeCount != null) {
							mTimeCount.cancel();
						}
						// Counts down for 60 seconds in one-second steps, then onFinish re-enables
						// the button.
						mTimeCount = new TimeCount(60000, 1000);
						mTimeCount.start();
						Toast.makeText(act, R.string.get_code_ok, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(act, data != null ? data.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
					}
				} }, R.string.http_connection);
	}
	
	private void findPassword(final String mAccount, final String code,final String pwd) {
		new AsyncDialog<Result<Integer>>(this).runAsync(new Callable<Result<Integer>>() { 
 
					@Override 
					public Result<Integer> call() throws Exception {
						// UserData.findPassword takes the password before the code, the reverse of
						// this method's parameter order.
						return UserData.findPassword(mAccount,pwd,code);
					} }, new CallBack<Result<Integer>>() {   
 
						@Override
						public void run(Result<Integer> data) {
							if (data != null && data.isOk()) {
								Toast.makeText(act, R.string.find_pwd_ok, Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(act, data != null ? data.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
							}
						} }, R.string.http_connection);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mTimeCount!=null){
			mTimeCount.cancel();
		}
	}
	
	class TimeCount extends CountDownTimer {
		/**
		 * Format string that onTick fills with the whole seconds remaining.
		 */
		private String mRestTime=getResources().getString(R.string.get_auth_code_rest_time);
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Nulling the field lets onDestroy and the next getCode skip cancelling a timer that
			// has already finished.
			mTimeCount = null;
			mGetCode.setText(R.string.get_code);
			mGetCode.setClickable(true);
			mGetCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 45300 ms left shows as 45.
			mGetCode.setText(String.format(mRestTime, millisUntilFinished / 1000));
			// The button is disabled again on every tick, so a repeat request cannot start until
			// onFinish.
			mGetCode.setClickable(false);
			mGetCode.setEnabled(false);
		}

	}
}
