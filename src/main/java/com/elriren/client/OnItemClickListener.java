/*
 * Click callback that passes the clicked view along with a string tag.
 */
package com.elriren.client;

import android.view.View;

public interface OnItemClickListener {
    void onClick(View v, String tag);
}
