/*
 * Shows a paged list of notes for a user id and a time string, both passed as fragment arguments
 * by newInstance. CommonListFragment calls getData with a page number and shows the rows through
 * the adapter from getAdapter. The arguments are read before super.onViewCreated runs, so they are
 * set before anything the base class does there.
 */
package com.elriren.client.ui.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.flynn.async.Result;

import com.elriren.client.App;
import com.elriren.client.R;
import com.elriren.client.adapter.NoteAdapter;
import com.elriren.client.data.NotesData;
import com.elriren.client.ui.CommonListFragment;

import java.util.List;

public class NotesFragment<Note> extends CommonListFragment {

    private static final String MID = "_mid";
    private static final String TIME = "_time";
    String mid;
    String createTime;

    public static NotesFragment newInstance(String mid, String createTime) {
        Bundle bundle = new Bundle();
        bundle.putString(MID, mid);
        bundle.putString(TIME, createTime);
        NotesFragment fragment = new NotesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list's own title bar is hidden.
        View titleLayout = view.findViewById(R.id.title_layout);
        titleLayout.setVisibility(View.GONE);
        mid = getArguments().getString(MID);
        createTime = getArguments().getString(TIME);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Result<List<com.elriren.client.bean.Note>> getData(int page) {
        // Both the user id and the time string from the arguments go to the query together with
        // the page.
        return NotesData.getMyJournal(mid, page, createTime);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The adapter flag is true only when mid equals App.self.user.id; mid itself can be null
        // without error here.
        return new NoteAdapter(act, data, App.self.user.id.equals(mid));
    }
}
