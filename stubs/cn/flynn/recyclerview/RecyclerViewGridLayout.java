// Stand-in for cn.flynn's RecyclerViewGridLayout (not served by any registry): RecyclerViewLayout as a 3-column grid.
package cn.flynn.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerViewGridLayout extends RecyclerViewLayout {

    public RecyclerViewGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 3);
    }
}
