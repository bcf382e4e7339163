/*
 * Lets the user pick a score and send it. The rating bar listener stores the chosen value in
 * RatingCount. Submit then either shows a warning while no score is chosen, or sends the score
 * through UserData in the background behind a progress dialog. On success it shows a toast and
 * closes; on a failed result it shows the result's message.
 */
package com.elriren.client.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.RatingBar;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.data.UserData;

import java.util.concurrent.Callable;

public class RattingActivity extends BaseActivity implements View.OnClickListener,RatingBar.OnRatingChangeListener
{
	RatingBar mRatingBar;
	/**
	 * -1 means no score has been picked yet. Any value delivered by onRatingChange replaces it.
	 */
	int RatingCount=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ratting);
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.comm_txt_title);
		tv_title.setText(R.string.ratting);
		mRatingBar = (RatingBar) findViewById(R.id.rating);
		mRatingBar.setOnRatingChangeListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.comm_btn_left:
				finish();
				break;
			case R.id.submit:
				if(RatingCount==-1){
					Toast.makeText(this, R.string.ratting_null, Toast.LENGTH_SHORT).show();
				}else{
					new AsyncDialog<Result<Integer>>(act)
					.runAsync(new Callable<Result<Integer>>(){
						@Override
						public Result<Integer> call() throws Exception {
							// RatingCount is read when the background call runs, so it uses the
							// latest value picked.
							return UserData.saveOrUpdateMemberScore(RatingCount);
						}
					},
					new CallBack<Result<Integer>>(){
						@Override
						public void run(Result<Integer> t) {
							// A null result shows no toast and leaves the screen open. Only an ok
							// result closes it.
							if(t!=null&&t.isOk()){
								Toast.makeText(act, R.string.ratting_ok, Toast.LENGTH_SHORT).show();
								finish();
							}else if(t!=null){
								Toast.makeText(act, t != null ? t.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
							}
						}
					},R.string.http_connection);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onRatingChange(RatingBar bar, int rating) {
		// Called by the rating bar on every change; the last value wins.
		RatingCount=rating;
	}
}
