/*
 * Shows a web page in a WebView: the title and address arrive as "title" and "link" intent extras,
 * and the page loads with DOM storage and JavaScript enabled. Links open inside the same view, and
 * the back key steps back through the page history before it leaves the screen.
 */
package com.nortatra.familytree.activity.familyadd;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

/**
 * @Description: 功能描述  网页详情
 */
public class FamilyDetailWebActivity extends BaseActivity {

    private WebView web_show;

    private String title;

    private String link;

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            link = intent.getStringExtra("link");
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_commonweb);
        web_show = (WebView) findViewById(R.id.web_show);

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // Relies on the title extra read in initComponents and on web_show being set by initView.
        titleLeftAndCenter(title);

        web_show.getSettings().setDomStorageEnabled(true);
        web_show.getSettings().setJavaScriptEnabled(true);

        // Returning true after loadUrl keeps every clicked link in this WebView instead of handing
        // it to another app.
        web_show.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                web_show.loadUrl(url);
                return true;
            }
        });
        web_show.loadUrl(link);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops the page history; only when there is none does the default handling
        // close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && web_show.canGoBack()) {
            web_show.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
