/*
 * Shows a help page from MONEY_TAKE_TEXT in a WebView with JavaScript and DOM storage enabled.
 * Links stay inside the view, and Back walks the page history before leaving the screen.
 */
package com.nortatra.familytree.activity;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;

public class BalanceHelpActivity extends BaseActivity {

    private WebView mWebview_help;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_family_coin_help);
        mWebview_help = (WebView) findViewById(R.id.webview_help);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        super.titleLeftAndCenter("余额使用帮助");
        // Both settings are applied before the first loadUrl below.
        mWebview_help.getSettings().setDomStorageEnabled(true);
        mWebview_help.getSettings().setJavaScriptEnabled(true);
        mWebview_help.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView and returns true, so no outside browser
                // opens and each page joins the history that the Back handling relies on.
                mWebview_help.loadUrl(url);
                return true;
            }
        });
        mWebview_help.loadUrl(HttpAddress.MONEY_TAKE_TEXT);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键，webview退回网页的上一页
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mWebview_help.canGoBack()) {
            mWebview_help.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
