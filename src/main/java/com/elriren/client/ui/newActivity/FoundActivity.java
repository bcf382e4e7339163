/*
 * Plain screen that inflates the found layout and enables the immersive status bar, with no
 * further behaviour.
 */
package com.elriren.client.ui.newActivity;

import android.os.Bundle;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;

public class FoundActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found);
        setImmerseLayout();
    }
}
