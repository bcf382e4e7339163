/*
 * Lists City choices with a selection mark. Tapping a row's mark broadcasts the chosen City
 * locally under the action com.fish.city.change with the extra "data", then closes the hosting
 * activity.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriren.client.R;
import com.elriren.client.bean.City;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> implements View.OnClickListener{

	Activity act;
	City[] data;

	public CityAdapter(Activity act, City[] data) {
		this.act = act;
		this.data = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_choose, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		City item = data[position];
		holder.mOption.setText(item.n);
		// Only the mark image carries the City and the click listener, so taps elsewhere on the
		// row do nothing here.
		holder.mChoose.setTag(item);
		// The selected state mirrors each City's select flag, which this adapter only reads.
		holder.mChoose.setSelected(item.select);
		holder.mChoose.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		return data.length;
	}

	@Override
	public void onClick(View view) {
		City c = (City) view.getTag();
		Intent intent = new Intent("com.fish.city.change");
		// City has to be Parcelable or Serializable for this putExtra to compile.
		intent.putExtra("data", c);
		LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
		act.finish();
	}

	static class ViewHolder extends RecyclerView.ViewHolder{

		TextView mOption;
		ImageView mChoose;

		public ViewHolder(View itemView) {
			super(itemView);
			mOption = (TextView) itemView.findViewById(R.id.choose_name);
			mChoose = (ImageView) itemView.findViewById(R.id.op_choose);
		}
	}
}
