/*
 * Loads whatever URL is typed into et_url into a WebView when the button is pressed, with DOM
 * storage and JavaScript turned on. The WebViewClient keeps followed links inside the same view,
 * and the back key walks back through that view's history before the activity's default handling.
 */
package com.nortatra.familytree.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.nortatra.familytree.R;

/**
 * WebView 例子
 */
public class Test2Activity extends AppCompatActivity {

    private WebView mWebview_help;
    private Button btn_click;
    private EditText et_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
        et_url = (EditText) findViewById(R.id.et_url);
        mWebview_help = (WebView) findViewById(R.id.wv);
        btn_click = (Button) findViewById(R.id.btn_click);


        btn_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebview_help.loadUrl(et_url.getText().toString().trim());
            }
        });


        //设置支持Dom
        mWebview_help.getSettings().setDomStorageEnabled(true);
        //设置支持Js
        mWebview_help.getSettings().setJavaScriptEnabled(true);
        //设置可以在当前WebView中打开链接
        mWebview_help.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL tells the WebView the navigation is handled
                // here, so it is not passed to another app.
                mWebview_help.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 监听物理按键处理返回操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the history is empty, the back key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebview_help.canGoBack()) {
            mWebview_help.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
