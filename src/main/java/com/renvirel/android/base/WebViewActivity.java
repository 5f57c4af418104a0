package com.renvirel.android.base;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvirel.android.R;
import com.renvirel.android.base.avtivity.BaseListActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows the page at the "url" extra. BaseListActivity puts the "title" extra in the title bar.
 */
@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseListActivity {

    @ViewInject(R.id.webView)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Links followed in the page stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
