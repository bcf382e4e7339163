/*
 * Binds Option items into rows with a name and a selection image whose selected state mirrors each
 * option's select flag. Taps on the selection image go to an optional listener together with the
 * adapter's tag string. The image carries its row position as its own tag so the listener can find
 * the option. The adapter never changes select itself, so a listener that toggles it must also
 * refresh the list.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriren.client.OnItemClickListener;
import com.elriren.client.R;
import com.elriren.client.bean.Option;

import java.util.ArrayList;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> implements View.OnClickListener {

    Activity act;
    ArrayList<Option> data;
    /**
     * Passed unchanged to the listener, so one listener can tell several option lists apart.
     */
    String tag;

    public OptionAdapter(Activity act, ArrayList<Option> data, String tag) {
        this.act = act;
        this.data = data;
        this.tag = tag;
    }

    @Override
    public OptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose, parent, false);
        OptionAdapter.ViewHolder vh = new OptionAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Option option = data.get(position);
        holder.mOption.setText(option.name);

        // The handler reads the position back from the image view's tag. It is rewritten on every
        // bind, so it stays current after recycling.
        holder.mChoose.setTag(position);
        holder.mChoose.setSelected(option.select);
        holder.mChoose.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps on the selection image do nothing.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(v, tag);
        }
    }

    OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mOption;
        ImageView mChoose;

        public ViewHolder(View v) {
            super(v);
            mOption = (TextView) v.findViewById(R.id.choose_name);
            mChoose = (ImageView) v.findViewById(R.id.op_choose);
        }
    }
}
