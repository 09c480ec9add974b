/*
 * Shows each news item's title in the row's name field.
 */
package com.nortatra.familytree.adapter;

import android.content.Context;

import com.nortatra.familytree.R;
import com.nortatra.familytree.vo.response.NewsBean;

import commonutils.StringUtil;

import customviews.cstview.MyTextView;

import java.util.List;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class NewsAdapter extends CommonAdapter<NewsBean> {

    public NewsAdapter(Context context, List<NewsBean> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, NewsBean item, int position) {
        // Null items are skipped, and an empty title leaves the field untouched, so the row keeps
        // whatever text its view already held.
        if (item != null){
            MyTextView mTvName = holder.getView(R.id.tv_name);
            if (!StringUtil.isEmpty(item.getTitle())){
                mTvName.setText(item.getTitle());
            }
        }
    }
}
