/*
 * Binds SonarVideoInfo items into rows and forwards a tap on a row's layout to an optional
 * OnSonarVideoInfoChange listener with that row's item. Binding sets only the click listener and
 * the tag on the row layout. Because the item itself travels as the tag, the handler needs no
 * position lookup.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elriren.client.R;
import com.elriren.client.bean.newBean.SonarVideoInfo;

import java.util.ArrayList;

public class SonarVideoAdapter extends RecyclerView.Adapter<SonarVideoAdapter.ViewHolder> implements View.OnClickListener {

    Activity act;
    ArrayList<SonarVideoInfo> data;

    public SonarVideoAdapter(Activity act, ArrayList<SonarVideoInfo> data) {
        this.act = act;
        this.data = data;
    }

    @Override
    public SonarVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sonar_video, parent, false);
        SonarVideoAdapter.ViewHolder vh = new SonarVideoAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SonarVideoInfo videoInfo = data.get(position);

        holder.reLayout.setOnClickListener(this);
        // The tag is reset on each bind, so a recycled row reports the item it currently shows.
        holder.reLayout.setTag(videoInfo);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (mOnSonarVideoInfoChange != null) {
            mOnSonarVideoInfoChange.onChange((SonarVideoInfo) v.getTag());
        }
    }

    OnSonarVideoInfoChange mOnSonarVideoInfoChange;

    /**
     * Only one listener is kept. A later call replaces the earlier one, and null turns callbacks
     * off.
     */
    public void setOnSonarVideoInfoChange(OnSonarVideoInfoChange listener) {
        mOnSonarVideoInfoChange = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout reLayout;
        TextView txtTime, txtVideoTime;
        ImageView imgVideo;

        public ViewHolder(View v) {
            super(v);

            reLayout = (RelativeLayout) v.findViewById(R.id.relayout_item);
            txtTime = (TextView) v.findViewById(R.id.txt_time);
            txtVideoTime = (TextView) v.findViewById(R.id.txt_sonar_video_time);
            imgVideo = (ImageView) v.findViewById(R.id.img_sonar_video);
        }
    }

    /**
     * Callback for a tapped row, receiving the SonarVideoInfo stored in that row's tag.
     */
    public interface OnSonarVideoInfoChange {
        public void onChange(SonarVideoInfo info);
    }

}
