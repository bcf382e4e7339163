/*
 * RecyclerView adapter over a caller-supplied list of Notice beans, where each row shows the
 * subject and creation time and the whole row is the tap target. The adapter is the click listener
 * for every row. It finds the tapped notice through the view tag set at bind time and passes it,
 * with the activity, to NoticeDetailActivity.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elriren.client.R;
import com.elriren.client.bean.Notice;
import com.elriren.client.ui.user.NoticeDetailActivity;

import java.util.ArrayList;

/**
 * Notice rows (subject and time); a tap opens the notice.
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> implements View.OnClickListener {

    Activity act;
    /**
     * The list is kept by reference, not copied, so a caller that changes it must notify the
     * adapter.
     */
    ArrayList<Notice> data;

    public NoticeAdapter(Activity act, ArrayList<Notice> data) {
        this.act = act;
        this.data = data;
    }

    @Override
    public NoticeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Notice notice = data.get(position);
        holder.mTitle.setText(notice.subject);
        holder.mTime.setText(notice.createTime);
        // The tag is set again on every bind, so a recycled row opens the notice it is showing
        // now.
        holder.itemView.setTag(notice);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        NoticeDetailActivity.toNoticeDetailActivity(act, (Notice) v.getTag());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mTime;

        public ViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.notice_title);
            mTime = (TextView) v.findViewById(R.id.notice_time);
        }
    }
}
