/*
 * Lists Provience entries by name for picking a city. Tapping a name with no cities reports the
 * province itself as the chosen city through a local broadcast and closes the activity. Tapping a
 * name that has cities opens a CityPop listing them instead. The name text view carries its
 * Provience as tag, and the popup reference is kept so only one stays open.
 */
package com.elriren.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriren.client.R;
import com.elriren.client.bean.City;
import com.elriren.client.bean.Provience;
import com.elriren.client.widget.CityPop;

import java.util.ArrayList;

public class ProvienceAdapter extends RecyclerView.Adapter<ProvienceAdapter.ViewHolder> implements View.OnClickListener {

    Activity act;
    ArrayList<Provience> data;

    public ProvienceAdapter(Activity act, ArrayList<Provience> data) {
        this.act = act;
        this.data = data;
    }

    @Override
    public ProvienceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose, parent, false);
        ProvienceAdapter.ViewHolder vh = new ProvienceAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Provience option = data.get(position);
        holder.mOption.setText(option.n);

        // Only the name text view gets the tag and the click listener.
        holder.mOption.setTag(option);
        holder.mOption.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Latest popup, kept so a second tap closes the earlier one before showing a new one.
     */
    CityPop pop;

    @Override
    public void onClick(View v) {
        Provience pro = (Provience) v.getTag();

        // A null city array and an empty one both take this branch.
        if (pro.cities == null || pro.cities.length == 0) {
            // no sub-cities: the province itself is the chosen city
            City city = new City();
            city.g = pro.g;
            city.n = pro.n;

            // Receivers of this local action get the City under the key data. The activity
            // finishes right after sending.
            Intent mIntent = new Intent("com.fish.city.change");
            mIntent.putExtra("data", city);
            LocalBroadcastManager.getInstance(act).sendBroadcast(mIntent);
            act.finish();

        } else {
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
            }

            pop = new CityPop(act, pro.cities, R.string.city_title);
            pop.showAtLocation(v, Gravity.CENTER, 0, 0);
        }

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mOption;
        ImageView mChoose;

        public ViewHolder(View v) {
            super(v);
            mOption = (TextView) v.findViewById(R.id.choose_name);
            mChoose = (ImageView) v.findViewById(R.id.op_choose);
            // Shares item_choose with OptionAdapter but hides the selection image, since provinces
            // have no selected state.
            mChoose.setVisibility(View.GONE);
        }
    }
}
