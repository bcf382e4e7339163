package com.elriren.client.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.elriren.client.App;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;

/**
 * The signed-in user's notes of the day NoteCalenderActivity sends under DATA_TAG.
 */
public class NoteListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No immersive status bar: NotesFragmentTitle does not size its spacer.
        setContentView(R.layout.activity_common_fragment);
        String day = getIntent().getStringExtra(NoteCalenderActivity.DATA_TAG);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.common_fragment_container, NotesFragmentTitle.newInstance(App.self.user.id, day));
        transaction.commit();
    }
}
