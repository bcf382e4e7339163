/*
 * Shows the paged replies of one find item, named by the find_id extra, and lets the user post a
 * rated reply. loadData fetches the current page into the shared data list that FindCommentAdapter
 * renders. onRefresh and onLoaderMore change page and then call loadData. While mAsyncDialog is
 * non-null a load is in flight, so neither starts a second one. Sending needs both text and a star
 * rating, and a successful post calls onRefresh to reload from page 1.
 */
package com.elriren.client.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.recyclerview.RecyclerViewLayout;
import cn.flynn.widget.RatingBar;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.adapter.FindCommentAdapter;
import com.elriren.client.bean.Reply;
import com.elriren.client.data.FindData;
import com.elriren.client.utils.FilterWords;
import com.elriren.client.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FindCommentActivity extends BaseActivity implements View.OnClickListener,RecyclerViewLayout.OnRefreshLoadMoreListener, RatingBar.OnRatingChangeListener {
	
	public RecyclerViewLayout mRecyclerViewLayout;
	public RecyclerView.Adapter mAdapter;
	public ArrayList<Reply> data=new ArrayList<Reply>();
	public AsyncDialog mAsyncDialog;
	/**
	 * 1-based number of the last requested page; it is rolled back by one when a later page fails.
	 */
	public int page=1;
	
	EditText mEditText;
	RatingBar mRatingBar;
	/**
	 * Stars chosen on the rating bar; 0 means none chosen yet and blocks sending.
	 */
	int RatingCount=0;
	/**
	 * Last successful page result; onLoaderMore reads its totalPage to decide whether more pages
	 * exist.
	 */
	public Result<List<Reply>> resultData;
	
	String findid;
	
	private static final String FIND_ID = "find_id";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_comment);
		
		findViewById(R.id.comm_btn_left).setOnClickListener(FindCommentActivity.this);
		
		TextView mTitle=(TextView) findViewById(R.id.comm_txt_title);
		mTitle.setText(R.string.comment);
		
		findid=getIntent().getStringExtra(FIND_ID);
		
		mRatingBar = (RatingBar) findViewById(R.id.rating);
		mRatingBar.setOnRatingChangeListener(FindCommentActivity.this);
		
		findViewById(R.id.action_send).setOnClickListener(FindCommentActivity.this);
		
		mEditText=(EditText) findViewById(R.id.edite_view);
		FilterWords.setProhibitEmoji(mEditText, this);
		
		mRecyclerViewLayout = (RecyclerViewLayout) findViewById(R.id.listview);
		mAdapter = new FindCommentAdapter(act, data);
		mRecyclerViewLayout.setAdapter(mAdapter);
		mRecyclerViewLayout.setOnRefreshLoadMoreListener(FindCommentActivity.this);
		loadData();
	}
	
	private void loadData(){
		mAsyncDialog=new AsyncDialog<Result<List<Reply>>>(act).runAsync(new Callable<Result<List<Reply>>>() {
					@Override
					public Result<List<Reply>> call() throws Exception {
						return FindData.getHotspotReplyList(findid,page);
					}
				}, new CallBack<Result<List<Reply>>>() {
					@Override
					public void run(Result<List<Reply>> resultData) {
						mRecyclerViewLayout.onRefreshComplete();
						if (resultData != null && resultData.isOk()) {
							FindCommentActivity.this.resultData=resultData;
							// Page 1 replaces the list and later pages append to it, so a refresh
							// does not duplicate replies.
							if(page<=1){
								data.clear();
			             	}
							data.addAll(resultData.data);
							mAdapter.notifyDataSetChanged();
						} else {
							// Undoes the increment from onLoaderMore: if page 3 fails, page
							// returns to 2 and the next load-more asks for 3 again.
							if(page!=1){
								page--;
							}
						}
						// Cleared in the callback so that onRefresh and onLoaderMore can start the
						// next load.
						mAsyncDialog=null;
					} }, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_btn_left:
			finish();
			break;
		case R.id.action_send:
			String comment=mEditText.getText().toString().trim();
			if(StringUtil.isNull(comment)){
				Toast.makeText(this, R.string.content_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if(RatingCount==0){
				Toast.makeText(this, R.string.star_null, Toast.LENGTH_SHORT).show();
				return;
			}
			// The input is cleared as soon as the post starts, not when it succeeds.
			mEditText.setText("");
			pubComment(comment);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mAsyncDialog!=null){
			mAsyncDialog.cancle();
		}
	}

	@Override
	public void onRefresh() {
		if(mAsyncDialog==null){
			page=1;
			loadData();
		}
	}

	@Override
	public void onLoaderMore() {
		// Stops at the last page: with totalPage 3 and page 3 nothing loads. Before the first
		// success resultData is null, so load-more does nothing.
		if(resultData!=null && resultData.totalPage>page){
			if(mAsyncDialog==null){
				page++;
				loadData();
			}
		}
	}
	
	private void pubComment(final String content) {
		new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() { 
 
					@Override 
					public Result<Integer> call() throws Exception {
						return FindData.createHotspotReply(findid,content,String.valueOf(RatingCount));
					} }, new CallBack<Result<Integer>>() {   
 
						@Override
						public void run(Result<Integer> data) {
							if (data != null && data.isOk()) {
								Toast.makeText(FindCommentActivity.this, R.string.send_ok, Toast.LENGTH_SHORT).show();
								// Reloads page 1 so the new reply appears; this is skipped if a
								// load is already running.
								onRefresh();
							} else {
								Toast.makeText(FindCommentActivity.this, data != null ? data.message : getString(R.string.http_err), Toast.LENGTH_SHORT).show();
							}
						} }, R.string.http_connection);
	}
	
	/**
	 * Starts the screen with findid stored under FIND_ID, the key onCreate reads back.
	 */
	public static void toFindCommentActivity(Activity act,String findid) {
		Intent intent = new Intent(act, FindCommentActivity.class);
		intent.putExtra(FIND_ID, findid);
		act.startActivity(intent);
	}

	@Override
	public void onRatingChange(RatingBar ratingBar, int RatingCount) {
		this.RatingCount=RatingCount;
	}
}
