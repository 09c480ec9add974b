/*
 * Holds a WebView that shows HTML given by the caller. setAndShowWebContent passes the content to
 * WebUtil.webLoadHtml only after onCreateView has created the view and only when the content is
 * not empty.
 */
package com.nortatra.familytree.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseFragment;

import commonutils.StringUtil;
import commonutils.WebUtil;

/**
 * 商品详情&规格参数
 */
public class ProductDetailsOrAttribute extends BaseFragment {

    private View view;
    private WebView web_show;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity field from BaseFragment, not through the given inflater.
        view = LayoutInflater.from(activity).inflate(R.layout.frag_product_attr, null);
        web_show = (WebView) view.findViewById(R.id.web_show);

        return view;
    }

    /**
     * 设置WebView内容
     */
    public void setAndShowWebContent(String mWebContent) {
        // Before onCreateView web_show is null, so such calls do nothing. Empty content also
        // leaves the current page as it is.
        if (!StringUtil.isEmpty(mWebContent) && web_show != null) {
            WebUtil.webLoadHtml(web_show, mWebContent);
        }
    }

}
