/*
 * Shows AMap search tips as a list of names under an address field. Tapping a row copies that
 * tip's point into AdressSelectActivity.result and its name into the field, then hides and empties
 * the list. A null list counts as zero rows, so nothing shows until setData is called.
 */
package com.elriren.client.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.ui.user.AdressSelectActivity;

import java.util.List;

public class AdressAdapter extends BaseAdapter {

    BaseActivity act;
    private LayoutInflater inflater;
    private EditText mEditText;
    private ListView mListView;


    public AdressAdapter(BaseActivity act, EditText mEditText, ListView mListView) {
        this.act = act;
        this.mEditText = mEditText;
        this.mListView = mListView;
        inflater = LayoutInflater.from(act);

    }

    /**
     * Replaced as a whole by setData and set to null after a pick; getCount treats null as empty.
     */
    List<Tip> data ;
    public void setData(List<Tip> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_adress, null);
            holder.adress = (TextView) convertView.findViewById(R.id.my_adress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.adress.setText(data.get(position).getName());

        // The listener captures position, so it reads the tip at that index when tapped, not when
        // bound.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdressSelectActivity.result = data.get(position).getPoint().toString();
                String s = data.get(position).getName();
                mEditText.setText(s);
                // Moves the cursor to the end of the chosen name; for example, after a
                // five-character name it lands at index 5.
                mEditText.setSelection(s.length());
                mListView.setVisibility(View.GONE);
                // Dropping the list and notifying makes getCount return 0, so the list stays empty
                // until setData is called again.
                data = null;
                notifyDataSetChanged();
            }
        });
        act.hideKeyBoard(act);
        return convertView;
    }

    class ViewHolder {
        TextView adress;
    }
}
