/*
 * Shows a paged, pull-to-refresh list of notices for the union_id passed in, with the publish
 * button visible only when is_admin is 1. Every onResume and pull-down resets to page 1, a pull-up
 * advances currentPage, and all three call getList, whose reply lands in onSucceed or onFailed.
 * The loadMore flag, set before each request, decides whether a page replaces or extends arrayList
 * and which indicator refreshFinsh closes. InnerAdapter binds each notice with a nested image grid
 * and opens the detail screen on tap.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.UnionNoticeBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.GeneralUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.WrapGridView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

/**
 * 商会通知列表
 */

public class UnionNoticeListActivity extends BaseActivity implements HttpListener, PullToRefreshLayout.OnRefreshListener {
    /**
     * Backing list shared with the adapter; it changes only in onSucceed, just before
     * notifyDataSetChanged.
     */
    private ArrayList<UnionNoticeBean> arrayList;
    private PullableListView lv_list;
    private PullToRefreshLayout refresh_layout;
    private InnerAdapter adapter;
    private String union_id;
    /**
     * True while the pending request is a pull-up; onSucceed, onFailed and refreshFinsh all read
     * it.
     */
    private boolean loadMore;
    /**
     * Page number sent as p, starting at 1.
     */
    private int currentPage = 1;
    private TextView tv_publish;
    private int is_admin;

    @Override
    public void initComponents() {
        union_id = getIntent().getStringExtra("union_id");
        is_admin = getIntent().getIntExtra("is_admin", 0);//1，是管理员；0不是管理员
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_union_notice_list);

        tv_publish = (TextView) findViewById(R.id.tv_publish);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);
        arrayList = new ArrayList<>();
        adapter = new InnerAdapter(UnionNoticeListActivity.this, arrayList, R.layout.item_union_notice);
        lv_list.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        tv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //商会通知发布
                Intent intent = new Intent();
                intent.putExtra("union_id", union_id);
                intent.setClass(UnionNoticeListActivity.this, PublishNoticeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("商会通知列表");
        if (is_admin == 1) {
            tv_publish.setVisibility(View.VISIBLE);
        } else {
            tv_publish.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Reloading from page 1 on every resume lets the list pick up notices published or changed
        // in screens opened from here.
        super.onResume();
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    /**
     * 获取list
     */
    private void getList(boolean isLoadMore) {
        // Always sends what 0, which onSucceed checks before reading data; isLoadMore goes only to
        // the inherited request call, and every caller passes false.
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.UNION_NOTICE_LIST);
        request.add("union_id", union_id);
        request.add("p", currentPage);
        request(0, request, UnionNoticeListActivity.this, false, isLoadMore);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject jsonObject = (JSONObject) response.get();
        if ("2000".equals(jsonObject.getString("code"))) {
            if (what == 0) {
                JSONArray array = jsonObject.getJSONArray("data");
                // An empty or missing data array leaves arrayList unchanged, so a refresh that
                // returns no rows keeps the rows already shown, and a load-more past the end keeps
                // the raised page number.
                if (array != null && array.size() != 0) {
                    List<UnionNoticeBean> list = JSON.parseArray(array.toString(), UnionNoticeBean.class);
                    if (!loadMore) {
                        arrayList.clear();
                    }
                    if (list != null) {
                        arrayList.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            // The refresh or load-more indicator is closed here only on code "2000"; other codes
            // leave it showing.
            refreshFinsh();
        }
    }

    @Override
    public void onFailed(int what, Response response) {
        if (loadMore) {
            // A failed load-more rolls the page back, e.g. 3 to 2, so the next pull-up asks for
            // page 3 again; a failed refresh stays at 1.
            currentPage--;
        }
        refreshFinsh();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        // The page is raised before the request, e.g. 1 to 2, and onFailed undoes it.
        currentPage = currentPage + 1;
        getList(false);
    }

    public void refreshFinsh() {
        // Passes status 0 to whichever indicator matches the request type.
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }
    }

    /**
     * downFinsh and upFinsh pass a status chosen by the caller to the pull-down and pull-up
     * indicators respectively.
     */
    public void downFinsh(int succeed) {
        refresh_layout.refreshFinish(succeed);
    }

    public void upFinsh(int succeed) {
        refresh_layout.loadmoreFinish(succeed);
    }

    /**
     * 商会通知列表适配器
     */
    class InnerAdapter extends CommonAdapter<UnionNoticeBean> {

        public InnerAdapter(Context context, List<UnionNoticeBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder holder, final UnionNoticeBean item, int position) {
            LinearLayout ll_item = holder.getView(R.id.ll_item);
            CornerImageView iv_head = holder.getView(R.id.iv_head);
            WrapGridView wgv_photos = holder.getView(R.id.wgv_photos);
            TextView tv_title = holder.getView(R.id.tv_title);
            TextView tv_content = holder.getView(R.id.tv_content);
            TextView tv_time = holder.getView(R.id.tv_time);

            // create_time is in seconds; appending "000" as text makes it milliseconds, e.g.
            // 1500000000 becomes 1500000000000, before DateUtil formats it as yyyy-MM-dd.
            tv_title.setText(item.getTitle());
            tv_content.setText(item.getContent());
            // The avatar is loaded only when its URL is non-empty.
            if (!StringUtil.isEmpty(item.getAvatar())) {
                ImageLoader.getInstance().displayImage(item.getAvatar(), iv_head, GeneralUtil.getHeadOptions());
            }
            //时间戳转换成标准时间
            tv_time.setText(DateUtil.starmpToData(item.getCreate_time() + "000", "yyyy-MM-dd"));

            List<String> imgArray = item.getImage();
            // A new ItemInnerAdapter is built on each bind, so a reused row always shows this
            // notice's images.
            ItemInnerAdapter innerAdapter = new ItemInnerAdapter(UnionNoticeListActivity.this, imgArray, R.layout.item_ryanphoto);
            wgv_photos.setAdapter(innerAdapter);

            // Opens the detail screen with the notice's id, union_id and author uid, plus this
            // screen's is_admin flag.
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", item.getId());
                    intent.putExtra("union_id", item.getUnion_id());
                    intent.putExtra("uid", item.getUid());
                    intent.putExtra("is_admin", is_admin);
                    intent.setClass(UnionNoticeListActivity.this, UnionNoticeDetailActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    class ItemInnerAdapter extends CommonAdapter<String> {

        public ItemInnerAdapter(Context context, List<String> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder holder, String item, int position) {
            ImageView iv_photo = holder.getView(R.id.iv_item_photo);
            // Glide shows a loading drawable while fetching and an error drawable when the URL
            // fails to load.
            Glide.with(UnionNoticeListActivity.this)
                    .load(item)
                    .placeholder(R.drawable.icon_preview_loading)
                    .error(R.drawable.icon_preview_error).into(iv_photo);
        }
    }
}
