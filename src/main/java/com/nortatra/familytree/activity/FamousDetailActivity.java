/*
 * Shows the profile of one famous person, identified by the "cid" extra, loaded when the screen
 * opens and again on each pull-to-refresh. getData sends the id to the details endpoint, and the
 * shared callback fills in the avatar, name, region and text on code "2000" and shows the server's
 * message otherwise. refreshRun selects between a progress dialog and the pull-down indicator, and
 * the callback closes the indicator once a pulled request ends.
 */
package com.nortatra.familytree.activity;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.FamousDetailReq;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

import refreshframe.PullDownRefreshLayout;

/**
 * 名人墙详情
 */
public class FamousDetailActivity extends BaseActivity implements PullDownRefreshLayout.OnRefreshListener {

    private String cid;
    private PullDownRefreshLayout refresh_layout;
    private CornerImageView iv_head;
    private MyTextView tv_name;
    private MyTextView tv_area;
    private MyTextView tv_content;
    /**
     * Set to true on the first pull and never reset, so after that no load shows the progress
     * dialog again.
     */
    private boolean refreshRun;

    @Override
    public void initComponents() {
        cid = getIntent().getStringExtra("cid"); // 名人id
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_famous_detail);
        iv_head = (CornerImageView) findViewById(R.id.iv_head);
        tv_name = (MyTextView) findViewById(R.id.tv_name);
        tv_area = (MyTextView) findViewById(R.id.tv_area);
        tv_content = (MyTextView) findViewById(R.id.tv_content);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("人物简介");
        getData();
    }

    public void getData(){
        // Only a load not started by a pull shows the dialog, since the refresh layout shows its
        // own indicator.
        if (!refreshRun) {
            showProgressDialog(this);
        }
        FamousDetailReq reqBean = new FamousDetailReq();
        reqBean.setCid(cid);
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.FAMOUS_DETAILS);
        request.setReqBean(reqBean);
        request.start(callback);
    }

    @Override
    public void onRefresh(PullDownRefreshLayout frame) {
        refreshRun = true;
        getData();
    }

    HttpCallBack callback = new HttpCallBack(this) {

        @Override
        protected void onSuccess(Headers headers, JSONObject object, int requestFlag) {
            super.onSuccess(headers, object, requestFlag);
            String code = object.getString("code");
            String msg = object.getString("msg");
            if ("2000".equals(code)) {
               JSONObject data = object.getJSONObject("data");
               if(data != null) {
                   String head = data.getString("avatar");
                   // The avatar is requested only when non-empty; otherwise iv_head keeps the
                   // image it already has.
                   if(!StringUtil.isEmpty(head)){
                       ImageLoader.getInstance().displayImage(data.getString("avatar"), iv_head, GeneralUtil.getHeadOptions());
                   }
                   tv_name.setMyText(data.getString("name"));
                   // The region line joins province, city and area with no separator.
                   tv_area.setMyText(data.getString("province") + data.getString("city") + data.getString("area"));
                   tv_content.setMyText(data.getString("content"));
               }
            } else {
                ToastUtil.showToast(FamousDetailActivity.this, msg);
            }
            // A reply that arrives counts as a finished refresh (0) even when the code is not
            // "2000"; only onFailure reports a failed one (1).
            if (refreshRun) {
                // 0: 刷新成功
                refresh_layout.refreshFinish(0);
            }
        }

        @Override
        public void onFailure(int statusCode, String responseStr, int requestFlag) {
            super.onFailure(statusCode, responseStr, requestFlag);
            if (refreshRun) {
                // 1: 刷新失败
                refresh_layout.refreshFinish(1);
            }
        }
    };
}
