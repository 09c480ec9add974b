/*
 * Shows a web page in a WebView under a title bar, both taken from the "title" and "url" intent
 * extras. initData sets the title and loads the URL.
 */
package com.nortatra.familytree.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

public class DYWebActivity extends BaseActivity {

    private WebView web_show;
    private String title = "";
    private String url = "";

    @Override
    public void initComponents() {
        // getString with a default returns that default when a key is absent, so a bundle without
        // these keys keeps both values as empty strings.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("title", "") != null) {
                title = extras.getString("title", "");
            }
            if (extras.getString("url", "") != null) {
                url = extras.getString("url", "");
            }
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_commonweb);
        this.web_show = (WebView) this.findViewById(R.id.web_show);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter(title);
        web_show.loadUrl(url);
    }
}
