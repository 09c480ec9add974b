/*
 * Shows a swipeable, zoomable pager of photo URLs passed in the intent, opening at a given index.
 * initData reads the list and position and attaches VPAdapter, which inflates one PhotoView page
 * per URL and loads it with Glide.
 */
package com.nortatra.familytree.activity.xiehui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class UnionDetailPreviewActivity extends BaseActivity {
    private ViewPager vp_preview;
    private LayoutInflater layoutInflater;
    private ArrayList<String> photoList;
    private VPAdapter adapter;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_vppreview_photo);
        vp_preview = (ViewPager) findViewById(R.id.vp_preview);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("图片预览");
        layoutInflater = LayoutInflater.from(this);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The intent must carry a "bundle" extra holding an ArrayList of strings under
        // "arrayList"; a missing bundle makes this line throw.
        photoList = (ArrayList<String>) bundle.getSerializable("arrayList");
        // Opens the first page when no position is given.
        int position = getIntent().getIntExtra("position", 0);
        adapter = new VPAdapter();
        // Keeps up to three pages on each side of the current one alive, so nearby photos are not
        // reloaded on each swipe.
        vp_preview.setOffscreenPageLimit(3);
        vp_preview.setAdapter(adapter);
        vp_preview.setCurrentItem(position);
    }

    class VPAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and then added to the container by hand below.
            View view = layoutInflater.inflate(R.layout.item_vp_preview, null);
            PhotoView iv_show = (PhotoView) view.findViewById(R.id.iv_show);
            Glide.with(UnionDetailPreviewActivity.this)
                    .load(photoList.get(position))
                    .placeholder(R.drawable.icon_preview_loading)
                    .error(R.drawable.icon_preview_error)
                    .into(iv_show);
            container.addView(view);
            // The page view is its own key, which is why isViewFromObject compares by identity and
            // destroyItem can cast it back to a View.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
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
