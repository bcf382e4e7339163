/*
 * One notice tab's paged list. The factory stores the notice type in the arguments, onViewCreated
 * reads it before the base setup runs, and getData fetches that type page by page.
 */
package com.elriren.client.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.flynn.async.Result;

import com.elriren.client.R;
import com.elriren.client.adapter.NoticeAdapter;
import com.elriren.client.data.NoticeData;
import com.elriren.client.ui.CommonListFragment;

import java.util.List;

public class NoticeDataFragment<Notice> extends CommonListFragment
{
	private static final String TYPE = "_type";
	public static NoticeDataFragment newInstance(String type)
	{
		Bundle args = new Bundle();
		args.putString(TYPE, type);
		NoticeDataFragment fragment = new NoticeDataFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	String type;
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		// The list's own title bar is hidden because the tabbed host in NoticeFragment already
		// draws a header above this list.
		v.findViewById(R.id.title_layout).setVisibility(View.GONE);
		type = getArguments().getString(TYPE);
		super.onViewCreated(v, savedInstanceState);
	}
	
	@Override
	public Result<List<com.elriren.client.bean.Notice>> getData(int page)
	{
		// type is the string NoticeFragment passed in ("1", "2" or "3", one per tab).
		return NoticeData.getBbsList(type, page);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public RecyclerView.Adapter getAdapter()
	{
		return new NoticeAdapter(act,data);
	}
}
