/*
 * Reads and parses the bundled province JSON asset in onCreate, reusing CityListActivity's asset
 * reader and the shared Gson instance.
 */
package com.elriren.client.ui;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.elriren.client.BaseActivity;
import com.elriren.client.bean.Provience;
import com.elriren.client.data.BaseEntry;

import java.util.List;

public class CityListActivity2 extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the main thread. An unreadable asset yields the empty string.
        String expertJson = CityListActivity.readAssetResource(act, "BaiduMap_cityCenter2.txt");
        List<Provience> proviences = BaseEntry.gson.fromJson(expertJson, new TypeToken<List<Provience>>() {
        }.getType());
    }
}
