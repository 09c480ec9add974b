/*
 * Pages through a list of association images full screen, starting at a chosen index. initData
 * reads the list and the start position from the intent and hands them to VPAdapter. The adapter
 * builds one zoomable PhotoView page per image when the ViewPager asks for it, and removes that
 * page when the ViewPager discards it.
 */
package com.nortatra.familytree.activity.xiehui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.vo.response.AssociationImageBean;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 多图预览
 */
public class MultiPhotoPreviewActivity extends BaseActivity {
    private ViewPager vp_preview;
    private TextView tv_desc;
    private VPAdapter adapter;
    private LayoutInflater layoutInflater;
    private ArrayList<AssociationImageBean> photoList;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_vppreview_photo);
        vp_preview = (ViewPager) findViewById(R.id.vp_preview);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("图片预览");
        layoutInflater = LayoutInflater.from(this);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The caller must put a serializable ArrayList of AssociationImageBean under "arrayList"
        // inside a bundle extra named "bundle"; the cast is unchecked.
        photoList = (ArrayList<AssociationImageBean>) bundle.getSerializable("arrayList");
        // With no position extra the preview opens on the first image.
        int position = getIntent().getIntExtra("position", 0);
        adapter = new VPAdapter();
        // Up to three pages on each side of the current one stay built, so nearby images are not
        // reloaded while swiping.
        vp_preview.setOffscreenPageLimit(3);
        vp_preview.setAdapter(adapter);
        vp_preview.setCurrentItem(position);
    }


    /**
     * ViewPager适配器
     */
    class VPAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = layoutInflater.inflate(R.layout.item_vp_preview, null);
            PhotoView iv_show = (PhotoView) view.findViewById(R.id.iv_show);
            // Each page shows a loading drawable until its image arrives and an error drawable if
            // the load fails.
            Glide.with(MultiPhotoPreviewActivity.this)
                    .load(photoList.get(position).image)
                    .placeholder(R.drawable.icon_preview_loading)
                    .error(R.drawable.icon_preview_error)
                    .into(iv_show);
            // The page view itself is returned as the key. That is why isViewFromObject compares
            // by identity and destroyItem can cast the key back to a View.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
