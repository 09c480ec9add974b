/*
 * Shows the help page in a WebView with JavaScript and DOM storage turned on, keeping each link
 * inside the same view. The back key first steps back through the page history and falls through
 * to the normal handling only once there is none.
 */
package com.nortatra.familytree.activity;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;

/**
 * 家庭币帮助
 */

public class FamilyCoinHelpActivity extends BaseActivity {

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
        super.titleLeftAndCenter("使用帮助");

        mWebview_help.getSettings().setDomStorageEnabled(true);
        mWebview_help.getSettings().setJavaScriptEnabled(true);
        // Returning true after loading the address here stops the WebView from also handling the
        // link itself.
        mWebview_help.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //在当前WebView内打开新的网页
                mWebview_help.loadUrl(url);
                return true;
            }
        });
        mWebview_help.loadUrl(HttpAddress.USER_HELP);
    }


    //当捕获到手机的返回键时
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果网页可以后退，返回上一页
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview_help.canGoBack()){
            mWebview_help.goBack();
            return true;
        }
        // Other keys, and the back key when no history is left, get BaseActivity's handling.
        return super.onKeyDown(keyCode, event);
    }
}
