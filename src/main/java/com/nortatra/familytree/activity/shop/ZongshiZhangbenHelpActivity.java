/*
 * Shows the family-book help page from HttpAddress.BOOK_HELP_TEXT in a WebView with DOM storage
 * and JavaScript enabled. Every followed link stays inside that WebView, and the back key walks
 * its history before leaving the screen.
 */
package com.nortatra.familytree.activity.shop;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;

/**
 * 宗室账本说明
 */
public class ZongshiZhangbenHelpActivity extends BaseActivity {

    private WebView mWebview_help;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_family_coin_help);
        mWebview_help = findViewById(R.id.webview_help);
    }

    @Override
    public void initData() {

        super.titleLeftAndCenter("宗室账本使用帮助");

        //启用DOM存储
        mWebview_help.getSettings().setDomStorageEnabled(true);
        mWebview_help.getSettings().setJavaScriptEnabled(true);
        mWebview_help.setWebViewClient(new WebViewClient() {
                                           @Override
                                           public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                               // Loading the URL here and returning true keeps link
                                               // taps inside this WebView instead of handing them
                                               // to another app.
                                               mWebview_help.loadUrl(url);
                                               return true;
                                           }
                                       }
        );
        mWebview_help.loadUrl(HttpAddress.BOOK_HELP_TEXT);
    }

    @Override
    public void initListener() {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the WebView has no earlier page, the key falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview_help.canGoBack()) {
            mWebview_help.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
