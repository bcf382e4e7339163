/*
 * Lists Language entries in one of two modes chosen by flag, and reports the tapped entry's id to
 * an optional OnLanguageChange listener. With flag 0, each row's choice icon shows the select
 * state and is the click target. Any other flag makes the text the click target and turns the icon
 * into an arrow.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriren.client.R;
import com.elriren.client.bean.Language;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> implements View.OnClickListener {

	Activity act;
	ArrayList<Language> data;

    private int flag = 0;

	public LanguageAdapter(Activity a, ArrayList<Language> d,int flag) {
		act = a;
		data = d;
        this.flag = flag;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater lif = LayoutInflater.from(parent.getContext());
		return new ViewHolder(lif.inflate(R.layout.item_choose, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Language language = data.get(position);
		holder.mOption.setText(language.language);
        if(flag == 0){
            // The id goes in the tag and is cast to String in onClick, so it must be a String.
            holder.mChoose.setTag(language.id);
            holder.mChoose.setSelected(language.select);
            holder.mChoose.setOnClickListener(this);
        }else{
            holder.mOption.setTag(language.id);
            holder.mOption.setOnClickListener(this);
            // In this mode the icon carries no tag or listener, so only taps on the text are
            // reported.
            holder.mChoose.setBackgroundResource(R.drawable.arrow_right);
        }
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onClick(View v) {
		// With no listener set, taps do nothing.
		if(mOnLanguageChange!=null) {
			mOnLanguageChange.onChange((String) v.getTag());
		}

	}

	static class ViewHolder extends RecyclerView.ViewHolder {


		TextView mOption;
		ImageView mChoose;

		public ViewHolder(View itemView) {
			super(itemView);
			mOption = (TextView)itemView.findViewById(R.id.choose_name);
			mChoose = (ImageView)itemView.findViewById(R.id.op_choose);
		}
	}

	OnLanguageChange mOnLanguageChange;
	public void setOnLanguageChange(OnLanguageChange onLanguageChange){
		mOnLanguageChange = onLanguageChange;
	}
	public interface OnLanguageChange{
		public void onChange(String id);
	}
}
