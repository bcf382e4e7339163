/*
 * Lists HotType options with a selectable icon per row and a label picked by the device language.
 * Tapping an icon flips that option's select flag. When the type set through setType is "addHot",
 * every other option is cleared so only one stays selected; for any other or empty type several
 * may be selected. The select flags are written into the caller's list objects, and
 * notifyDataSetChanged redraws all rows from them.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriren.client.R;
import com.elriren.client.bean.HotType;

import java.util.List;

public class HotTypeAdapter extends RecyclerView.Adapter<HotTypeAdapter.ViewHolder> implements View.OnClickListener {

	Activity act;
	List<HotType> data;
	String action;
	/**
	 * Null until setType is called, which leaves multi-select in force.
	 */
	private String type;

	public HotTypeAdapter(Activity a, List<HotType> d,String actionStr) {
		act = a;
		data = d;
		action = actionStr;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater lif = LayoutInflater.from(parent.getContext());
		return new ViewHolder(lif.inflate(R.layout.item_choose, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		HotType language = data.get(position);
		holder.mOption.setText(getHotType(act,language));
		holder.mChoose.setTag(language);
		holder.mChoose.setSelected(language.select);
		holder.mChoose.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		HotType select = (HotType) v.getTag();
		for(HotType item : data){
			// Compared by identity, so the tag must be the same object held in the list. With A
			// selected under "addHot", tapping B gives B true and A false; tapping B again leaves
			// none selected.
			if(item == select){
				item.select = !item.select;
			}else{
				if(!TextUtils.isEmpty(type)){
					if("addHot".equals(type)){//addHot 类型下为单选
						item.select = false;
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	public static String getHotType(Context context,HotType type){
		Configuration config = context.getResources().getConfiguration();
		// Matches only the two-letter language code; any code not listed falls back to the English
		// label.
		switch (config.locale.getLanguage()){
			case "zh": return type.zh;
			case "ja": return type.ja;
			case "ko": return type.ko;
			case "de": return type.de;
			case "ru": return type.ru;
			case "fr": return type.fr;
			case "es": return type.es;
			case "pl": return type.pl;
			case "pt": return type.pt;
			case "hu": return type.hu;
			case "nl": return type.nl;
			case "en": return type.en;
		}
		return type.en;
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
}
