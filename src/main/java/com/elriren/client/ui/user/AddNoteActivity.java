package com.elriren.client.ui.user;

import android.os.Bundle;
import android.widget.TextView;

import com.elriren.client.R;

/**
 * Creates a note / circle post: the edit form of UpDateNoteActivity, empty, dated by the
 * DATA_TAG extra ("yyyy-MM-dd HH:mm:ss") or now.
 */
public class AddNoteActivity extends UpDateNoteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.add_note);
        String day = getIntent().getStringExtra(NoteCalenderActivity.DATA_TAG);
        if (day != null) {
            date = day;
        }
    }
}
