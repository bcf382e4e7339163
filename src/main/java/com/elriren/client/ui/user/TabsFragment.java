/*
 * Hosts four pages in one container and switches between them in response to tab button clicks or
 * a local broadcast carrying a page index. onViewCreated sets up the buttons, takes back any pages
 * the fragment manager restored, shows the first page and registers the broadcast receiver. Both
 * entry points go through onClick, which compares against currIndex and calls setFragmentIndicator
 * only when the index changes. Each page is created and added the first time it is chosen; after
 * that it is only shown or hidden, so it keeps its state.
 */
package com.elriren.client.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elriren.client.BaseFragment;
import com.elriren.client.R;
import com.elriren.client.adapter.FishCircleAdapter;
import com.elriren.client.widget.TabButton;

/**
 * 主要集成了钓圈，查找，消息及个人中心的功能
 * @FileName TabsFragment.java
 */
public class TabsFragment extends BaseFragment implements TabButton.OnClickListener{

	/**
	 * Another screen switches tabs by sending this action through LocalBroadcastManager with the
	 * page index in the ACTION_SCROLL_TAG extra.
	 */
	public static final String ACTION_SCROLL = "com.fish.client.scroll2";//滚动广播
	public static final String ACTION_SCROLL_TAG = "s_index";
	private FishCircleFragment mFishCircleFragment;// 第一个界面
	private FindFragment mFindFragment;// 第二个界面
	private NoticeFragment mNoticeFragment;// 第三个界面
	private MyFragment mMyFragment;//第四个界面
	private TabButton mTabFishCircle, mTabFind, mTabNotice, mTabMy;// 四个切换的按钮
	/**
	 * Holds the last requested page index; onClick compares against it so that a repeated click
	 * starts no transaction.
	 */
	private int currIndex = 0;// 当前活动的界面的index
	private static final int TAB_NUM = 4;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_tabs, container, false);
	}
	
	
	/**
	 * 注册一个接收自己听的消息,接收其他界面发过来的切换命令
	 * */
	private void registReceiver(){
		IntentFilter filter = new IntentFilter(ACTION_SCROLL);
		// Only broadcasts sent through the same LocalBroadcastManager reach this receiver. It is
		// paired with the unregister in onDestroyView, so it is registered once for each view
		// lifetime.
		LocalBroadcastManager.getInstance(act).registerReceiver(scrolltReceiver, filter);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without this, the receiver stays registered after the tab buttons it updates have gone
		// with the view.
		LocalBroadcastManager.getInstance(act).unregisterReceiver(scrolltReceiver); 
	}
			
	
	private BroadcastReceiver scrolltReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A missing extra defaults to 0, the first page. An index outside 0 to 3 hides every
			// existing page and clears every button.
			onClick(intent.getIntExtra(ACTION_SCROLL_TAG,0));
			
		}
		
	};
		

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		mTabFishCircle = (TabButton) view.findViewById(R.id.tab_fish_circle);
		mTabFind = (TabButton) view.findViewById(R.id.tab_find);
		mTabNotice = (TabButton) view.findViewById(R.id.tab_notice);
		mTabMy = (TabButton)view.findViewById(R.id.tab_my);

		mTabFishCircle.setTitle(R.string.tab_fish_circle);
		mTabFishCircle.setDrawable(R.drawable.tab_fish_circle_selector);
		// Indices 0 to 3 set here match the switch cases in setFragmentIndicator and the fragment
		// tags "0" to "3".
		mTabFishCircle.setIndex(0);
		mTabFishCircle.setClickListener(this);
		
		mTabFind.setTitle(R.string.tab_find);
		mTabFind.setDrawable(R.drawable.tab_find_selector);
		mTabFind.setIndex(1);
		mTabFind.setClickListener(this);
		
		mTabNotice.setTitle(R.string.tab_notice);
		mTabNotice.setDrawable(R.drawable.tab_notice_selector);
		mTabNotice.setIndex(2);
		mTabNotice.setClickListener(this);
		
		mTabMy.setTitle(R.string.tab_my);
		mTabMy.setDrawable(R.drawable.tab_my_selector);
		mTabMy.setIndex(3);
		mTabMy.setClickListener(this);

		// After the activity is recreated the fragment manager has brought the pages back; they are
		// taken up again here so that none is added twice.
		mFishCircleFragment = (FishCircleFragment) getFragmentManager().findFragmentByTag("0");
		mFindFragment = (FindFragment) getFragmentManager().findFragmentByTag("1");
		mNoticeFragment = (NoticeFragment) getFragmentManager().findFragmentByTag("2");
		mMyFragment = (MyFragment) getFragmentManager().findFragmentByTag("3");
		// Any restored page that is not the first is hidden by the loop, so only the first page is
		// visible after recreation. currIndex is set afterwards because setFragmentIndicator does
		// not change it.
		setFragmentIndicator(0);
		currIndex = 0;
		
		registReceiver();
		
	}


	@Override
	public void onClick(int currIndex) {

		// For example, with currIndex 2, onClick(2) does nothing, while onClick(1) shows the find
		// page and hides the others.
		if (this.currIndex != currIndex)
		{
			setFragmentIndicator(currIndex);
		}
		this.currIndex = currIndex;
		
	}
	
	
	
	/**
	 * 切换Fragment的方法
	 *  
	 * @param which
	 *            第几个Fragment
	 */
	private void setFragmentIndicator(int which) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		// Each pass handles one page: it adds or shows the chosen page, hides the others that
		// already exist and updates each button's selected state. For example, with which = 2 on
		// first use, page 0 is hidden, pages 1 and 3 are null and skipped, and page 2 is added
		// with tag "2".
		for (int i=0; i<TAB_NUM; i++)
        {
            switch (i)
			{
			case 0:
				if (0 == which)
				{
					if (mFishCircleFragment == null)
					{
						// Reset when first added too, so a new tab host does not keep the
						// own-circle setting MycircleActivity left.
						FishCircleAdapter.isMy=false;
						mFishCircleFragment = new FishCircleFragment();
						// This tag is the one onViewCreated looks up to find the page after
						// recreation.
						ft.add(R.id.fragment_container, mFishCircleFragment, "0");
					} else
					{
						// Reset each time the first page is shown again.
						FishCircleAdapter.isMy=false;
						ft.show(mFishCircleFragment);
					}
					mTabFishCircle.setSelected(true);
				} else
				{
					if (mFishCircleFragment != null)
					{
						ft.hide(mFishCircleFragment);
					}
					mTabFishCircle.setSelected(false);
				}
				break;

			case 1:
				if (1 == which)
				{
					if (mFindFragment == null)
					{
						mFindFragment = new FindFragment();
						ft.add(R.id.fragment_container, mFindFragment, "1");
					} else
					{
						ft.show(mFindFragment);
					}
					mTabFind.setSelected(true);
				} else
				{
					if (mFindFragment != null)
					{
						ft.hide(mFindFragment);
					}
					mTabFind.setSelected(false);
				}
				break;

			case 2:
				if (2 == which)
				{
					if (mNoticeFragment == null)
					{
						mNoticeFragment = new NoticeFragment();
						ft.add(R.id.fragment_container, mNoticeFragment, "2");
					} else
					{
						ft.show(mNoticeFragment);
					}
					mTabNotice.setSelected(true);
				} else
				{
					if (mNoticeFragment != null)
					{
						ft.hide(mNoticeFragment);
					}
					mTabNotice.setSelected(false);
				}
				break;

			case 3:
				if (3 == which)
				{
					if (mMyFragment == null)
					{
						mMyFragment = new MyFragment();
						ft.add(R.id.fragment_container, mMyFragment, "3");
					} else
					{
						ft.show(mMyFragment);
					}
					mTabMy.setSelected(true);
				} else
				{
					if (mMyFragment != null)
					{
						ft.hide(mMyFragment);
					}
					mTabMy.setSelected(false);
				}
				break;
			default:
				break;
			}

        }
        // Unlike commit, this does not throw when it runs after the activity state is saved, for
        // example from a broadcast. The cost is that the switch may not survive a restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       
    }


}
