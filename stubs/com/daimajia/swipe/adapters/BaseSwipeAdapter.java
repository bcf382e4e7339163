// Stand-in for AndroidSwipeLayout's BaseSwipeAdapter (not served by any registry): a list adapter of SwipeLayout rows.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    private final List<SwipeLayout> layouts = new ArrayList<>();

    public abstract int getSwipeLayoutResourceId(int position);

    /** Builds a new row; data is bound in fillValues. */
    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
            layouts.add((SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position)));
        }
        fillValues(position, v);
        return v;
    }

    public void closeAllItems() {
        for (SwipeLayout layout : layouts)
            layout.close();
    }
}
