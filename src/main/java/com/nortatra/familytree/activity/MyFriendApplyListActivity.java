/*
 * Lists friend applications (type 1) or clan applications (type 2), with the type taken from the
 * "type" extra, default 1. Each resume and pull-down requests page 1 through post, and one
 * callback tells responses apart by their request flag: 1 is a list load, 2 a refusal. A list load
 * fills arraylist with "notpass" entries, then "pass" entries, and toggles the no-data view. The
 * adapter calls pass or noPass with a row position, which is saved in selectPosition so the
 * refusal response can mark that row. pass only opens a detail screen; noPass sends the refusal
 * request.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.zongqin.ZongqinDetailsActivity;
import com.nortatra.familytree.adapter.FrienpaaAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.attre.MessageType;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.util.DYJsonUtil;
import com.nortatra.familytree.vo.MyfriendpasssBean;
import com.nortatra.familytree.vo.request.FriendReBean;
import com.nortatra.familytree.vo.request.NoPassFriendReBean;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

import java.util.ArrayList;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

/**
 * 申请列表（好友/宗亲）
 */
public class MyFriendApplyListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener, FrienpaaAdapter.FrienpaaAdapterCallBack {
    private PullableListView lv_list;
    private RelativeLayout rl_nodata;
    private ArrayList<MyfriendpasssBean> arraylist;
    private FrienpaaAdapter adapter;
    private PullToRefreshLayout refresh_layout;
    private int currentPage = 1;//当前页
    private int totalPage;//总页数
    private boolean downRefresh, upRefresh;
    /**
     * 1 selects the friend endpoints and 2 the clan endpoints; any other value makes post send no
     * request.
     */
    private int type = 1;

    @Override
    public void initComponents() {
        type = getIntent().getIntExtra("type", 1);
        arraylist = new ArrayList<>();
        // The activity is handed to the adapter as its callback here, and again in initListener
        // through setCallBack.
        adapter = new FrienpaaAdapter(this, arraylist, this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_mymessage);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        adapter.setCallBack(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("申请列表");
        lv_list.setAdapter(adapter);
    }

    /**
     * The list is reloaded on every resume, so status changes made on a detail screen appear. It
     * reloads from the first page.
     */
    @Override protected void onResume() {
        super.onResume();
        currentPage = 1;
        post(true);
    }

    /**
     * Only onResume passes true; pull gestures rely on their own indicator instead of the dialog.
     */
    private void post(boolean isShowDialog) {
        if (isShowDialog) {
            showProgressDialog(this);
        }
        if (type == 1) {
            FriendReBean bean = new FriendReBean();
            bean.setUid(SPUtil.getString(this, "uid"));
            // Only type 1 sends a page number; the type 2 request carries just the uid, so each
            // page load for it sends the same request.
            bean.setP(currentPage + "");

            HttpRequest httpRequest = HttpRequest.getInstance();
            httpRequest.setUrl(HttpAddress.FRIEND_PASS);
            httpRequest.setReqBean(bean);
            // Flag 1 comes back as what == 1, which routes the response to the list-parsing
            // branch.
            httpRequest.setRequestFlag(1);
            httpRequest.start(callback);
        } else if (type == 2) {
            FriendReBean bean = new FriendReBean();
            bean.setUid(SPUtil.getString(this, "uid"));

            HttpRequest httpRequest = HttpRequest.getInstance();
            httpRequest.setUrl(HttpAddress.ZONGQIN_FRIEND_LIST);
            httpRequest.setReqBean(bean);
            httpRequest.setRequestFlag(1);
            httpRequest.start(callback);
        }
    }

    /**
     * 返回结果
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        public void onFailure(int errorCode, String message, int what) {
            super.onFailure(errorCode, message, what);
            // downFinsh/upFinsh here only close the indicator, so the callback clears the flags
            // itself.
            if (downRefresh) {
                downFinsh(1);
                downRefresh = false;
            }
            if (upRefresh) {
                // Undoes the increment from onLoadMore, so a retry asks for the same page.
                currentPage -= 1;
                upFinsh(1);
                upRefresh = false;
            }
        }

        @Override
        protected void onSuccess(Headers headers, JSONObject response, int what) {
            super.onSuccess(headers, response, what);

            // Indicators are closed before the code check, so they close even when the response
            // reports an error.
            if (downRefresh) {
                downFinsh(0);
                downRefresh = false;
            }
            if (upRefresh) {
                upFinsh(0);
                upRefresh = false;
            }

            if (DYJsonUtil.parserJsonWithCode(response)) {
                if (what == 1) {
                    if (response.getInteger("totalPages") != null) {
                        totalPage = response.getInteger("totalPages");
                    }
                    // Later pages append after existing rows, e.g. page 2's "notpass" rows follow
                    // page 1's "pass" rows.
                    if (currentPage == 1) {
                        arraylist.clear();
                        lv_list.setEnabled(false); // 刷新期间暂不可操作，取到"pass"数据后再允许单击
                    }
                    // If data is missing or not an object, no rows are added; on page 1 that
                    // leaves the list empty and the no-data branch below runs.
                    if (response.get("data") != null && response.get("data") instanceof JSONObject) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        if (jsonObject != null) {
                            if (jsonObject.get("notpass") != null && jsonObject.get("notpass") instanceof JSONArray) {
                                JSONArray jsonArray = jsonObject.getJSONArray("notpass");
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    MyfriendpasssBean bean = JSON.parseObject(jsonArray.getJSONObject(i).toString(), MyfriendpasssBean.class);
                                    arraylist.add(bean);
                                }
                            }

                            // If a response has no "pass" array, the list stays disabled until a
                            // later page-1 response contains one.
                            if (jsonObject != null && jsonObject.get("pass") != null && jsonObject.get("pass") instanceof JSONArray) {
                                JSONArray jsonArray = jsonObject.getJSONArray("pass");
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    MyfriendpasssBean bean = JSON.parseObject(jsonArray.getJSONObject(i).toString(), MyfriendpasssBean.class);
                                    arraylist.add(bean);
                                }
                                lv_list.setEnabled(true);
                            }
                        }
                    }
                    // setNodata gets false for an empty list and true otherwise; the adapter is
                    // refreshed only in the non-empty case.
                    if (arraylist.size() == 0) {
                        setNodata(false, refresh_layout, rl_nodata);
                    } else {
                        setNodata(true, refresh_layout, rl_nodata);
                        adapter.notifyDataSetChanged();
                    }
                } else if (what == 2) {
                    ToastUtil.showToast(MyFriendApplyListActivity.this, DYJsonUtil.parserJsonWithMsg(response));
                    // selectPosition is the row given by the most recent pass/noPass call; if a
                    // reload has since shortened the list, e.g. position 4 with 3 rows, nothing is
                    // updated.
                    if (arraylist != null && arraylist.size() > selectPosition) {
                        MyfriendpasssBean bean = arraylist.get(selectPosition);
                        if (bean != null) {
                            // The row's status is changed locally and redrawn, without reloading
                            // the list.
                            bean.setStatus(MessageType.REFUSE_MESSAGE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (what == 3) {
                    ToastUtil.showToast(MyFriendApplyListActivity.this, DYJsonUtil.parserJsonWithMsg(response));
                    if (arraylist != null && arraylist.size() > selectPosition) {
                        MyfriendpasssBean bean = arraylist.get(selectPosition);
                        if (bean != null) {
                            bean.setStatus(MessageType.ACCEPT_MESSAGE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

            } else {
                // When the code check fails, a failed list load leaves the rows unchanged, and
                // only action results show the server message.
                if (what == 2) {
                    ToastUtil.showToast(MyFriendApplyListActivity.this, DYJsonUtil.parserJsonWithMsg(response));
                } else if (what == 3) {
                    ToastUtil.showToast(MyFriendApplyListActivity.this, DYJsonUtil.parserJsonWithMsg(response));
                }
            }
        }
    };

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        downRefresh = true;
        currentPage = 1;
        post(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        upRefresh = true;
        // E.g. page 1 of 2 loads page 2; at page 2 of 2 a "finished" toast is shown and the
        // indicator closes with state 0 without a request.
        if (currentPage < totalPage) {
            currentPage += 1;

            post(false);
        } else {
            ToastUtil.showToast(this, R.string.load_finish);
            upFinsh(0);
            upRefresh = false;
        }
    }

    public void downFinsh(int i) {
        refresh_layout.refreshFinish(i);

    }

    public void upFinsh(int i) {
        refresh_layout.loadmoreFinish(i);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
        }
    }

    @Override
    public void pass(int selectPosition) {
        // Stored even though no request is sent here, so a later refusal response still uses
        // whichever position was stored last.
        this.selectPosition = selectPosition;
        if (arraylist != null && arraylist.size() > selectPosition) {
            final MyfriendpasssBean bean = arraylist.get(selectPosition);
            // A row without other_uid is reported as a user who no longer exists.
            if (bean != null && !StringUtil.isEmpty(bean.getOther_uid())) {
                if (type == 1) {
                    // The two detail screens take the other user's uid under different keys:
                    // "info" for friends and "other_uid" for clan members.
                    Intent intent = new Intent(this, DataDetailsActivity.class);
                    intent.putExtra("info", bean.getOther_uid());
                    intent.putExtra("isPassReq",true);
                    startActivity(intent);
                } else if (type == 2) {
                    Intent intent = new Intent(this, ZongqinDetailsActivity.class);
                    intent.putExtra("other_uid", bean.getOther_uid());
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            } else {
                ToastUtil.showToast(this, "该用户已不存在");
            }
        } else {
            ToastUtil.showToast(this, "数据异常，请稍候刷新数据后再重试！");
        }
    }

    private int selectPosition;

    @Override
    public void noPass(int selectPosition) {
        this.selectPosition = selectPosition;
        if (arraylist != null && arraylist.size() > selectPosition) {
            MyfriendpasssBean bean = arraylist.get(selectPosition);
            if (bean != null && !StringUtil.isEmpty(bean.getOther_uid())) {
                if (type == 1) {
                    // Both types send the same body, uid plus other_uid; only the endpoint
                    // differs.
                    NoPassFriendReBean noPassBean = new NoPassFriendReBean();
                    noPassBean.setUid(SPUtil.getString(this, "uid"));
                    noPassBean.setOther_uid(bean.getOther_uid());

                    HttpRequest instance = HttpRequest.getInstance();
                    instance.setUrl(HttpAddress.NOPASS);
                    instance.setReqBean(noPassBean);
                    // Flag 2 sends the success response to the branch that marks row
                    // selectPosition as REFUSE_MESSAGE.
                    instance.setRequestFlag(2);
                    instance.start(callback);
                } else if (type == 2) {
                    NoPassFriendReBean noPassBean = new NoPassFriendReBean();
                    noPassBean.setUid(SPUtil.getString(this, "uid"));
                    noPassBean.setOther_uid(bean.getOther_uid());

                    HttpRequest instance = HttpRequest.getInstance();
                    instance.setUrl(HttpAddress.REFUSE_ZONGQIN);
                    instance.setReqBean(noPassBean);
                    instance.setRequestFlag(2);
                    instance.start(callback);
                }
            } else {
                ToastUtil.showToast(this, "该用户已不存在");
            }
        } else {
            ToastUtil.showToast(this, "数据异常，请稍候刷新数据后再重试！");
        }
    }
}
