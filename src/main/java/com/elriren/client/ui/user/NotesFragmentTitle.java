/*
 * Shows one member's notes as a paged list inside the shared list base class. newInstance stores
 * the member id and a creation time in the fragment arguments. onViewCreated reads them back, and
 * getData passes them to NotesData for each page. getAdapter builds the row adapter, and the back
 * button closes the host activity.
 */
package com.elriren.client.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.flynn.async.Result;

import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.adapter.NoteAdapter;
import com.elriren.client.data.NotesData;
import com.elriren.client.ui.CommonListFragment;

import java.util.List;

@SuppressWarnings("all")
public class NotesFragmentTitle<Note> extends CommonListFragment implements View.OnClickListener
{
	private static final String MID = "_mid";
	private static final String TIME = "_time";
	public static NotesFragmentTitle newInstance(String mid, String createTime)
	{
		Bundle args = new Bundle();
		args.putString(MID, mid);
		args.putString(TIME, createTime);
		NotesFragmentTitle fragment = new NotesFragmentTitle();
		fragment.setArguments(args);
		return fragment;
	}

	String mid;
	String createTime;

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		v.findViewById(R.id.comm_btn_left).setOnClickListener(this);
		TextView tv_title = (TextView) v.findViewById(R.id.comm_txt_title);
		tv_title.setText(R.string.note);
		// Both values are read before super.onViewCreated, so they are already set if the base
		// class loads a page during its own setup.
		mid = getArguments().getString(MID);
		createTime = getArguments().getString(TIME);
		super.onViewCreated(v, savedInstanceState);
	}
	
	@Override
	public Result<List<com.elriren.client.bean.Note>> getData(int page)
	{
		return NotesData.getMyJournal(mid,page,createTime);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public android.support.v7.widget.RecyclerView.Adapter getAdapter()
	{
		// The last argument is true only when mid equals the logged-in user's id. App.self.user
		// and its id must be non-null, since equals is called on the id.
		return new NoteAdapter(act,data,App.self.user.id.equals(mid));
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.comm_btn_left:
				getActivity().finish();
				break;
			default:
				break;
		}
	}
}
