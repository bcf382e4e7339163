/*
 * Hosts three notice tabs (company, match, pub), each a NoticeDataFragment for one type, under one
 * header. setFragmentIndicator adds the chosen tab's fragment on first use, shows it otherwise,
 * and hides the rest, all in one child transaction. It also updates each tab's selected state and
 * underline. onClick turns tab presses into indicator calls and text colours, and the left button
 * closes the activity. currIndex remembers the open tab.
 */
package com.elriren.client.ui.user;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elriren.client.BaseFragment;
import com.elriren.client.R;

public class NoticeFragment extends BaseFragment implements View.OnClickListener		
{
	/**
	 * The arrays and the loop in setFragmentIndicator are sized by this. Each index needs its own
	 * case, text view and line view.
	 */
	private static final int TAB_NUM = 3;
	/**
	 * Each field stays null until its tab is first opened or restored by tag; null means "not yet
	 * added".
	 */
	NoticeDataFragment mNoticeCompanyFragment;
	NoticeDataFragment mNoticeMatchFragment;
	NoticeDataFragment mNoticePubFragment;
	View[] mTabTv;
	View[] mTabLine;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_notice, container, false);
	}
	
	private View ztlview;
	/**
	 * Index of the visible tab. It starts at 0 to match the setFragmentIndicator(0) call at the
	 * end of onViewCreated.
	 */
	int currIndex=0;

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		v.findViewById(R.id.comm_btn_left).setOnClickListener(this);
		TextView tv_title = (TextView) v.findViewById(R.id.comm_txt_title);		
		tv_title.setText(R.string.notice);
		ztlview = v.findViewById(R.id.ztlview);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	ztlview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight()));
        }
		ztlview.setBackgroundColor(Color.parseColor("#353b47"));
		v.findViewById(R.id.notice_tab_company_rl).setOnClickListener(this);
		v.findViewById(R.id.notice_tab_match_rl).setOnClickListener(this);
		v.findViewById(R.id.notice_tab_pub_rl).setOnClickListener(this);
		
		mTabTv = new View[TAB_NUM];
		mTabTv[0] = v.findViewById(R.id.notice_tab_company_tv);
		((TextView)mTabTv[0]).setTextColor(getResources().getColor(R.color.app_yellow));
		mTabTv[1] = v.findViewById(R.id.notice_tab_match_tv);
		mTabTv[2] = v.findViewById(R.id.notice_tab_pub_tv);
		mTabTv[0].setSelected(true);
		
		mTabLine = new View[TAB_NUM];
		mTabLine[0] = v.findViewById(R.id.notice_tab_company_line);
		mTabLine[1] = v.findViewById(R.id.notice_tab_match_line);
		mTabLine[2] = v.findViewById(R.id.notice_tab_pub_line);
		
		// After the screen is recreated the child fragment manager has brought the tabs back; they
		// are taken up again here so that none is added twice.
		mNoticeCompanyFragment = (NoticeDataFragment) getChildFragmentManager().findFragmentByTag("0");
		mNoticeMatchFragment = (NoticeDataFragment) getChildFragmentManager().findFragmentByTag("1");
		mNoticePubFragment = (NoticeDataFragment) getChildFragmentManager().findFragmentByTag("2");
		// Always opens the first tab, even after recreation, because currIndex also resets to 0.
		setFragmentIndicator(0);
	}
	
	/**
	 * 设置Fragment切换
	 */
	private void setFragmentIndicator(int state)
	{
		// One transaction covers all tabs. The chosen tab is added on first use or shown again,
		// and every other created tab is hidden, so at most one is visible. Hiding keeps each
		// fragment alive along with its loaded list. The tabs sit in this fragment's own manager, as
		// their tags would clash with the tab host's pages in the activity's.
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		// Each pass handles tab i: it shows or adds the tab if it is state, or else hides it if it
		// exists. For example, state 1 on first use hides company, adds match with type "2" under
		// tag "1", and skips pub while it is still null.
		for(int i = 0; i < TAB_NUM; i++)
		{
			switch(i)
			{
				case 0:
					if(state==0){
						if(mNoticeCompanyFragment == null)
						{
							// Type "1" is this tab's notice category. The tag "0" must match the
							// findFragmentByTag lookup in onViewCreated, or a restored copy would
							// be added again.
							mNoticeCompanyFragment = NoticeDataFragment.newInstance("1");
							fragmentTransaction.add(R.id.notice_fragment_container, mNoticeCompanyFragment, "0");
						}
						else
						{
							fragmentTransaction.show(mNoticeCompanyFragment);
						}
						mTabTv[i].setSelected(true);
						mTabLine[i].setVisibility(View.VISIBLE);
					}else{
						if(mNoticeCompanyFragment != null)
						{
							fragmentTransaction.hide(mNoticeCompanyFragment);
						}
						mTabTv[i].setSelected(false);
						mTabLine[i].setVisibility(View.GONE);
					}
					break;
				case 1:
					if(1==state){
						if(mNoticeMatchFragment == null)
						{
							mNoticeMatchFragment = NoticeDataFragment.newInstance("2");
							fragmentTransaction.add(R.id.notice_fragment_container, mNoticeMatchFragment, "1");
						}
						else
						{
							fragmentTransaction.show(mNoticeMatchFragment);
						}
						mTabTv[i].setSelected(true);
						mTabLine[i].setVisibility(View.VISIBLE);
					}else{
						if(mNoticeMatchFragment != null)
						{
							fragmentTransaction.hide(mNoticeMatchFragment);
						}
						mTabTv[i].setSelected(false);
						mTabLine[i].setVisibility(View.GONE);
					}
					break;
				case 2:
					if(2==state){
						if(mNoticePubFragment == null)
						{
							mNoticePubFragment = NoticeDataFragment.newInstance("3");
							fragmentTransaction.add(R.id.notice_fragment_container, mNoticePubFragment, "2");
						}
						else
						{
							fragmentTransaction.show(mNoticePubFragment);
						}
						mTabTv[i].setSelected(true);
						mTabLine[i].setVisibility(View.VISIBLE);
					}else{
						if(mNoticePubFragment != null)
						{
							fragmentTransaction.hide(mNoticePubFragment);
						}
						mTabTv[i].setSelected(false);
						mTabLine[i].setVisibility(View.GONE);
					}
					break;
			}	
		}
		// Allows the commit even after the state has been saved, at the cost that this change may
		// be lost if the screen is later restored.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
    	{
    		case R.id.comm_btn_left:
    			act.finish();
    			break;
    		case R.id.notice_tab_company_rl:
    			// The transaction runs only when another tab is chosen, so pressing the open tab
    			// again does not re-run it. The colour updates below run either way.
    			if(currIndex!=0){
    				setFragmentIndicator(0);
    			}
    			// The pressed tab turns app_yellow and the other two turn the line colour.
    			currIndex=0;
    			((TextView)mTabTv[currIndex]).setTextColor(getResources().getColor(R.color.app_yellow));
    			((TextView)mTabTv[1]).setTextColor(getResources().getColor(R.color.line));
    			((TextView)mTabTv[2]).setTextColor(getResources().getColor(R.color.line));
    			setFragmentIndicator(0);
    			break;
    		case R.id.notice_tab_match_rl:
    			// For example, with currIndex 0, pressing match calls setFragmentIndicator(1),
    			// sets currIndex to 1, and colours tab 1 yellow and tabs 0 and 2 grey.
    			if(currIndex!=1){
    				setFragmentIndicator(1);
    			}
    			currIndex=1;
    			((TextView)mTabTv[0]).setTextColor(getResources().getColor(R.color.line));
    			((TextView)mTabTv[currIndex]).setTextColor(getResources().getColor(R.color.app_yellow));
    			((TextView)mTabTv[2]).setTextColor(getResources().getColor(R.color.line));
    			break;
    		case R.id.notice_tab_pub_rl:
    			if(currIndex!=2){
    				setFragmentIndicator(2);
    			}
    			currIndex=2;
    			((TextView)mTabTv[0]).setTextColor(getResources().getColor(R.color.line));
    			((TextView)mTabTv[1]).setTextColor(getResources().getColor(R.color.line));
    			((TextView)mTabTv[currIndex]).setTextColor(getResources().getColor(R.color.app_yellow));
    			break;
    		default:
    			break;
    	}
	}
}
