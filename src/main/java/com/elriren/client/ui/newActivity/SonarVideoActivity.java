/*
 * Extends AppCompatActivity rather than BaseActivity, so it just inflates the sonar video layout
 * with no immersive status-bar setup.
 */
package com.elriren.client.ui.newActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elriren.client.R;

public class SonarVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sonar_video);
    }
}
