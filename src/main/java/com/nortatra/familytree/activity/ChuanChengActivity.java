/*
 * Shows a paged list of heir records for the uid stored in shared preferences, with
 * pull-to-refresh, load-more, an add button and delete with confirmation. Every request comes back
 * to `onSucceed` or `onFailed` with an id: 0 for a list page and 1 for a delete. The `loadMore`
 * and `currentPage` fields are set by the paging callbacks and decide both whether a page replaces
 * or extends the list and which spinner `refreshFinsh` stops. When another screen sets
 * `CHUAN_CHENG_FLAG` to "1", `onResume` reloads page 1 and clears the flag.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * 传承人列表
 */
public class ChuanChengActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject>, CstWarnDialog.DialogAction {

    /**
     * True while a load-more request is pending; it makes `onSucceed` append instead of replace,
     * and makes `refreshFinsh` end the load-more spinner.
     */
    private boolean loadMore;
    private PullableListView lv_list;
    private PullToRefreshLayout refresh_layout;
    private TextView tv_right;

    private CstWarnDialog cstWarnDialog;

    /**
     * The adapter's backing list, changed in place and followed by `notifyDataSetChanged`.
     */
    private ArrayList<ChuanChengBean> arrayList;
    private CommonAdapter<ChuanChengBean> adapter;
    /**
     * Incremented and reset by paging; getList sends it as "p".
     */
    private int currentPage = 1;

    @Override
    public void initComponents() {
        cstWarnDialog = new CstWarnDialog(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_chuan_cheng);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        tv_right = (TextView) findViewById(R.id.tv_right);

        refresh_layout.setOnRefreshListener(this);
        arrayList = new ArrayList<>();
        adapter = new CommonAdapter<ChuanChengBean>(this, arrayList, R.layout.item_chuan_cheng) {
            @Override
            public void convert(ViewHolder viewHolder, ChuanChengBean item, final int position) {
                CornerImageView iv_head = viewHolder.getView(R.id.iv_head);
                MyTextView tv_name = viewHolder.getView(R.id.tv_name);
                TextView tv_delete = viewHolder.getView(R.id.tv_delete);
                // The avatar is loaded only when the URL is not empty.
                if (!StringUtil.isEmpty(item.avatar)) {
                    ImageLoader.getInstance().displayImage(item.avatar, iv_head, GeneralUtil.getHeadOptions());
                }
                tv_name.setMyText(item.username);
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position is passed to the dialog and comes back in
                        // `sureAndCancleAction`, which deletes the item at that position.
                        cstWarnDialog.showDialogAndSureOrCancel("您确认删除吗？", position, null, null, ChuanChengActivity.this);
                    }
                });
            }
        };
        lv_list.setAdapter(adapter);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        titleLeftAndCenter("我的传承列表");
        tv_right.setText("添加传承");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChuanChengActivity.this, AddChuanChengActivity.class);
                startActivity(intent);
            }
        });

        // The first load asks for page 1 without a progress dialog.
        getList(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing key reads as "0", and the flag is reset after reloading, so each time it is
        // set causes only one reload.
        if ("1".equals(SPUtil.getString(ChuanChengActivity.this,"CHUAN_CHENG_FLAG","0"))){
            loadMore =false;
            currentPage = 1;
            getList(false);
            SPUtil.putString(ChuanChengActivity.this,"CHUAN_CHENG_FLAG","0");
        }

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    private void getList(boolean isShow) {
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.RELATIONS_INHERIT);
        fastJsonRequest.add("uid",SPUtil.getString(this,"uid"));
        fastJsonRequest.add("p", currentPage);
        // Request id 0 sends the response to the list branch of `onSucceed` and `onFailed`.
        request(0,fastJsonRequest,this,false,isShow);
    }


    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Load-more asks for the next page and appends the response to the current list.
        loadMore = true;
        currentPage++;
        getList(false);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        String code = jsonObject.getString("code");
        if (what == 0) {
            if ("2000".equals(code)) {
                String data = jsonObject.getString("data");
                if (!StringUtil.isEmpty(data)) {
                    // When "data" is empty, the list stays as it was; otherwise a refresh replaces
                    // it and a load-more appends the parsed items.
                    List<ChuanChengBean> chuanChengBeans = JSON.parseArray(jsonObject.getString("data"), ChuanChengBean.class);
                    if (chuanChengBeans != null) {
                        if (!loadMore) {
                            arrayList.clear();
                        }
                        arrayList.addAll(chuanChengBeans);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                ToastUtil.showToast(this, jsonObject.getString("msg"));
            }
            // The spinner is stopped whether or not the server returned "2000".
            refreshFinsh();

        } else if (what == 1) {
            if ("2000".equals(code)) {
                // After a successful delete the list reloads from page 1 in replace mode, and the
                // server's message is shown.
                loadMore = false;
                currentPage = 1;
                getList(false);
                ToastUtil.showToast(this, jsonObject.getString("msg"));
            } else {
                ToastUtil.showToast(this, jsonObject.getString("msg"));
            }
        }
    }

    /**
     * A failed load ends the refresh or load-more spinner.
     */
    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // A failed delete (id 1) shows nothing.
        if (what == 0) {
            refreshFinsh();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * 结束刷新和加载
     */
    public void refreshFinsh() {
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }
    }

    @Override
    public void sureAction() {

    }

    @Override
    public void sureAndCancleAction(int position) {
        // The id comes from the item currently at the dialog's position in `arrayList`.
        deleteItem(arrayList.get(position).id);
    }

    @Override
    public void cancelAction() {

    }

    private void deleteItem(String id ) {
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.RELATIONS_DELETE_INHERIT);
        fastJsonRequest.add("id",id);
        // Request id 1 sends the response to the delete branch; this request shows a progress
        // dialog, unlike list loads.
        request(1,fastJsonRequest,this,false,true);
    }

    /**
     * Fastjson fills these public fields by name from each element of the "data" array; only `id`,
     * `avatar` and `username` are read here.
     */
    public static class ChuanChengBean {
        public String id;
        public String uid;
        public String nid;
        public String create_time;
        public String avatar;
        public String username;
    }
}
