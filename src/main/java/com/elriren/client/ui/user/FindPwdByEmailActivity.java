/*
 * Shows the email password-reset layout under the forget_pwd title; the only click it handles is
 * the back button, which closes the screen.
 */
package com.elriren.client.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;

public class FindPwdByEmailActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd_emial);
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.forget_pwd);
	}
	
	@Override
	public void onClick(View v) {
		// No other view gets this listener, so no other id reaches this switch.
		switch (v.getId()) {
		case R.id.comm_btn_left:
			finish();
			break;
		default:
			break;
		}
	}
}
