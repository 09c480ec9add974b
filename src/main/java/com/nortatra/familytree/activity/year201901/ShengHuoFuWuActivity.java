/*
 * Shows a grid of life-service entries fetched from the server, each as an image with a name, and
 * opens the entry's link in CommonWebActivity when a cell is tapped. The adapter is built over the
 * shared list first and then attached to the grid, and getData asks for the entries by uid;
 * onSucceed appends the parsed entries to that same list and notifies the adapter so the grid
 * redraws.
 */
package com.nortatra.familytree.activity.year201901;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.CommonWebActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.ShengHuoBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.WrapGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活服务
 */
public class ShengHuoFuWuActivity extends BaseActivity implements HttpListener<JSONObject> {
    private WrapGridView gv_list;
    /**
     * Backing list shared with the adapter; only onSucceed fills it, so the grid stays empty until
     * a successful response.
     */
    private List<ShengHuoBean> list;
    private CommonAdapter adapter;

    @Override public void initComponents() {
        list = new ArrayList<>();
        adapter = new CommonAdapter<ShengHuoBean>(this, list, R.layout.item_shenghuo) {
            @Override public void convert(AdapterViewHolder holder, ShengHuoBean item, int position) {
                ImageView iv_1 = (ImageView) holder.getView(R.id.iv_1);
                TextView tv_1 = (TextView) holder.getView(R.id.tv_1);

                Glide.with(ShengHuoFuWuActivity.this)
                        .load(item.image)
                        .into(iv_1);
                tv_1.setText(item.name);

                // The listener is replaced each time a cell is bound, so a recycled cell opens the
                // link of the item it now shows, not the one it first held.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        Intent intent = new Intent(ShengHuoFuWuActivity.this, CommonWebActivity.class);
                        intent.putExtra("title", item.name);
                        intent.putExtra("link", item.link);
                        startActivity(intent);
                    }
                });
            }
        };
    }

    @Override public void initView() {
        setContentView(R.layout.activity_sheng_huo_fu_wu);
        gv_list = (WrapGridView) findViewById(R.id.gv_list);
    }

    @Override public void initListener() {

    }

    @Override public void initData() {
        titleLeftAndCenter("生活服务");
        // The adapter must already exist from initComponents, or the grid would be given null.
        gv_list.setAdapter(adapter);

        getData();
    }

    private void getData() {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.LIFESERVICE);
        // The request goes out with tag 0, which comes back as `what` in the callbacks.
        request.add("uid", SPUtil.getString(this, "uid"));


        request(0, request, this, false, true);
    }

    @Override public void onSucceed(int what, Response<JSONObject> response) {
        try {
            // Any exception while parsing "data" or adding the entries is printed and leaves the
            // grid as it was.
            List<ShengHuoBean> beans = JSON.parseArray(response.get().getString("data"), ShengHuoBean.class);
            // Entries are appended without clearing, so a second response would show every entry
            // twice.
            this.list.addAll(beans);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are ignored and the grid keeps whatever it held before.
     */
    @Override public void onFailed(int what, Response<JSONObject> response) {

    }
}
