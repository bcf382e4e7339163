/*
 * Binds Note items into rows showing creation time and note text, and a tap opens the note's
 * detail screen by its id. When the del flag is set, a long press asks for confirmation and
 * deletes the note on the server. After a successful delete it removes the note from the list and
 * refreshes. Each row's tag holds its Note, which both handlers read, and the adapter itself is
 * the listener for all rows.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.AlertDialog;

import com.elriren.client.R;
import com.elriren.client.bean.Note;
import com.elriren.client.data.NotesData;
import com.elriren.client.ui.user.NoteInfoActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    Activity act;
    /**
     * Fixed at construction. When false, rows get no long-click listener, so notes cannot be
     * deleted from this list.
     */
    boolean del;
    /**
     * Kept by reference, so a successful delete also shrinks the caller's list.
     */
    ArrayList<Note> data;

    public NoteAdapter(Activity act, ArrayList<Note> data, boolean del) {
        this.act = act;
        this.data = data;
        this.del = del;
    }

    @Override
    public NoteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false);
        return new NoteAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Note note = data.get(position);

        // A null time or text is set as empty text rather than passed through.
        holder.mTime.setText(note.createTime == null ? "" : note.createTime);
        holder.mContent.setText(note.myGain == null ? "" : note.myGain);

        holder.itemView.setTag(note);
        holder.itemView.setOnClickListener(this);

        // Every row of this adapter sees the same flag, so a recycled row never gains or loses the
        // long-press delete between binds.
        if (del) {
            holder.itemView.setOnLongClickListener(this);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        // Passes only the tagged Note's id to the detail screen.
        NoteInfoActivity.toNoteInfoActivity(act, ((Note) v.getTag()).id);
    }

    /**
     * Holds at most one confirm dialog, used by the delete button to close itself and by
     * onDetachedFromRecyclerView.
     */
    AlertDialog mAlertDialog;

    @Override
    public boolean onLongClick(View v) {
        // Closes a dialog left open by an earlier long press before replacing the reference.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        // Captured as final so the delete acts on the pressed note even if the row is rebound
        // before confirmation.
        final Note note = (Note) v.getTag();

        mAlertDialog = new AlertDialog(act, R.string.tab_fav, act.getResources().getString(R.string.delete_tip), R.string.dialog_cancel, R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();

                // The Callable deletes the note by id on the server, and the CallBack receives its
                // Result, which may be null.
                new AsyncDialog<Result<Integer>>(act)
                        .runAsync(new Callable<Result<Integer>>() {
                                      @Override
                                      public Result<Integer> call() throws Exception {
                                          return NotesData.deleteNotepad(note.id);
                                      }
                                  },
                                new CallBack<Result<Integer>>() {
                                    @Override
                                    public void run(Result<Integer> result) {
                                        if (result != null && result.isOk()) {
                                            // Removes the first element equal to this Note and
                                            // rebinds all rows. Unlike the hotspot list, no
                                            // broadcast is sent.
                                            data.remove(note);
                                            notifyDataSetChanged();

                                            Toast.makeText(act, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A null result shows http_err, and a failed result
                                            // shows the server's message.
                                            Toast.makeText(act, result != null ? result.message : act.getString(R.string.http_err), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                },
                                R.string.http_connection);
            }
        });
        mAlertDialog.showAtLocation(v, Gravity.CENTER, 0, 0);

        // Returning true keeps the long press from also firing the row's click.
        return true;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTime, mContent;

        public ViewHolder(View v) {
            super(v);
            mTime = (TextView) v.findViewById(R.id.note_time);
            mContent = (TextView) v.findViewById(R.id.note_content);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Closes a pending confirm dialog when the adapter is detached from its RecyclerView.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }
}
