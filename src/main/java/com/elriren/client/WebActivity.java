/*
 * A single WebView is built in code, with no layout file, and set as the whole screen to show the
 * bundled manual_zh.html.
 */
package com.elriren.client;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the Chinese manual, a local asset page.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/manual_zh.html");
    }
}
