/*
 * Shows a web page in a WebView using the title and link from the intent, keeps followed links
 * inside the view, and lets Back step through the page history. When an id extra is present, it
 * also reports that id to the slide-click endpoint after the load starts. The report is sent with
 * a null listener.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;

import commonutils.StringUtil;

public class CommonWebActivity extends BaseActivity{
	private String title,link,id;
	private WebView web_show;


	@Override
	public void initComponents() {
		Intent intent = getIntent();
		if(intent!=null){
			title = intent.getStringExtra("title");
			link = intent.getStringExtra("link");
			id = intent.getStringExtra("id");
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
		titleLeftAndCenter(title);
		web_show.getSettings().setDomStorageEnabled(true);
		web_show.getSettings().setJavaScriptEnabled(true);
		web_show.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps every followed link in this
				// WebView instead of handing it to another app.
				web_show.loadUrl(url);
				return true;
			}
		});
		web_show.loadUrl(link);
		// Without an id there is no slide to report, so no request is sent.
		if(StringUtil.isEmpty(id)) return;
		FastJsonRequest request = new FastJsonRequest(HttpAddress.IMAGE_SLIDE_CLICK);
		request.add("id",id);
		request(0,request,null,false,false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history; only when canGoBack is false does the base
		// class handle the key.
		if(keyCode == KeyEvent.KEYCODE_BACK && web_show.canGoBack()){
			web_show.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
