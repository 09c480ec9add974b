/*
 * Shows a pull-to-refresh, paged list of temples in one of two modes chosen by the launching
 * intent's type extra: 0 lists public temples, and any other value lists the user's own temples
 * and allows deletion. getList builds the page request for the current mode. onRefresh and
 * onLoadMore set currentPage and loadMore before calling getList, and onSucceed and onFailed read
 * those same fields to decide whether to replace or append items, roll the page back, and which
 * refresh gesture to finish. A delete goes through the warning dialog, then deleteTemple, then a
 * reload of page one.
 */
package com.nortatra.familytree.activity.xinyuan;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.year201901.CiTangActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.CiTangListBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.StringUtil;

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
 * Acts as its own refresh listener, HTTP listener and dialog callback, so results for list
 * requests (what 0) and delete requests (what 1) both arrive in onSucceed and onFailed.
 */
public class CiTangListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject>, CstWarnDialog.DialogAction {

    private PullableListView lv_list;
    private PullToRefreshLayout refresh_layout;
    /**
     * 1-based page number sent as p; it is reset to 1 on refresh and after a delete, and
     * incremented before each load-more.
     */
    private int currentPage = 1;
    /**
     * True while the pending list request came from load-more; it decides append versus replace
     * and which finish call refreshFinsh makes.
     */
    private boolean loadMore;
    private ArrayList<CiTangListBean> arrayList;
    private CommonAdapter<CiTangListBean> adapter;
    private TextView tv_right;
    /**
     * 0 for public temples, otherwise the user's own; read from the type extra with 0 as the
     * default.
     */
    private int citang_type;
    private String uid;
    private CstWarnDialog cstWarnDialog;

    @Override
    public void initComponents() {
         cstWarnDialog = new CstWarnDialog(this);
        Intent intent = getIntent();
        citang_type = intent.getIntExtra("type",0);
        uid = intent.getStringExtra("uid");

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_ci_tang_list);
        lv_list = findViewById(R.id.lv_list);
        refresh_layout = findViewById(R.id.refresh_layout);
        tv_right = findViewById(R.id.tv_right);
        refresh_layout.setOnRefreshListener(this);
        arrayList = new ArrayList<>();
        // Rows are bound from arrayList itself, so items must be changed in that same list and
        // followed by notifyDataSetChanged for the view to update.
        adapter = new CommonAdapter<CiTangListBean>(this, arrayList, R.layout.item_citang_list) {
            @Override
            public void convert(ViewHolder holder, CiTangListBean bean, int position) {
                ImageView iv_img = holder.getView(R.id.iv_img);
                MyTextView tv_name = holder.getView(R.id.tv_name);
                MyTextView tv_address = holder.getView(R.id.tv_address);
                TextView tv_delete = holder.getView(R.id.tv_delete);
                Glide.with(CiTangListActivity.this).load(bean.image).
                        placeholder(R.drawable.photo_loading)
                        .error(R.drawable.photo_error).dontAnimate()
                        .into(iv_img);
                tv_name.setMyText(bean.name);
                // Address parts are joined with no separator.
                tv_address.setMyText(bean.province+bean.city+bean.area+bean.address);
                // only the user's own temples can be deleted
                tv_delete.setVisibility(citang_type==0?View.GONE:View.VISIBLE);
                // Tapping a row opens the temple screen with this screen's uid plus the row's name
                // and id.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CiTangListActivity.this,CiTangActivity.class);
                        intent.putExtra("uid",uid);
                        intent.putExtra("title",bean.name);
                        intent.putExtra("temple_id",bean.id);
                        startActivity(intent);
                    }
                });
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position is handed to the dialog; sureAndCancleAction later uses
                        // its int argument as an index into arrayList.
                        cstWarnDialog.showDialogAndSureOrCancel("是否删除该祠堂?",position,"确定","取消",CiTangListActivity.this);
                    }
                });
            }
        };
        lv_list.setAdapter(adapter);
    }

    /**
     * Request id 1 marks this as a delete, so onSucceed reloads the list instead of parsing one.
     */
    private void deleteTemple(String temple_id){
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.DELETE_TEMPLE);
        fastJsonRequest.add("uid", uid);
        fastJsonRequest.add("temple_id", temple_id);
        request(1, fastJsonRequest, this, false, true);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

        if (citang_type == 0) {
            titleLeftAndCenter("公开祠堂");
            tv_right.setText("我的");
        }else{
            tv_right.setText("创建");
            titleLeftAndCenter("我的祠堂");
        }
        tv_right.setVisibility(View.VISIBLE);
        // In public mode the right button opens this same screen in own-temple mode (type 1) for
        // the same uid; in own-temple mode it opens the creation screen.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (citang_type==0){
                    Intent intent = new Intent(CiTangListActivity.this,CiTangListActivity.class);
                    intent.putExtra("uid",uid);
                    intent.putExtra("type",1);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(CiTangListActivity.this,NewCiTangActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Only this first load passes true as the last request argument; refresh, load-more and
        // post-delete reloads pass false.
        getList(true);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    /**
     * Picks the endpoint from citang_type and sends page and uid under request id 0.
     */
    private void getList(boolean isshow){
        FastJsonRequest fastJsonRequest = null;
        if (citang_type==0){
            fastJsonRequest = new FastJsonRequest(HttpAddress.TEMPLE_INDEX);
        }else {
            fastJsonRequest = new FastJsonRequest(HttpAddress.TEMPLE_MY_TEMPLE);
        }
        fastJsonRequest.add("p", currentPage);
        fastJsonRequest.add("uid", uid);
        request(0, fastJsonRequest, this, false, isshow);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        currentPage++;
        getList(false);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        // Only code "2000" counts as success; any other code just shows the server's msg.
        if ("2000".equals(jsonObject.getString("code"))) {
            if (what==0) {
                String listJson = null;
                // A missing data object throws here and is caught, leaving listJson null, so the
                // current items stay as they are.
                try {
                    listJson = jsonObject.getJSONObject("data").getString("list");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtil.isEmpty(listJson)) {

                    List<CiTangListBean> list = JSON.parseArray(listJson,CiTangListBean.class);
                    if (list != null) {
                        // A refresh replaces the items and a load-more appends them, e.g. 10 items
                        // from page 2 after 10 from page 1 give 20 rows.
                        if (!loadMore)
                            arrayList.clear();
                        arrayList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }else{
                // temple deleted: reload the list from the first page
                loadMore = false;
                currentPage = 1;
                getList(false);
                ToastUtil.showToast(this, jsonObject.getString("msg"));
            }
        } else {
            ToastUtil.showToast(this, jsonObject.getString("msg"));
        }
        // Runs for every success response, including error codes and deletes, so the pending
        // gesture always stops; after a delete loadMore is already false, so refreshFinish is
        // called.
        refreshFinsh();
    }

    /**
     * Ends the load-more animation if loadMore is set, otherwise the refresh animation, reporting
     * SUCCEED in both cases.
     */
    public void refreshFinsh(){
        if (loadMore) {
            refresh_layout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        } else {
            refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    @Override
    public void sureAction() {

    }

    @Override
    public void sureAndCancleAction(int i) {
        try {
            // If i is outside arrayList, get throws and the catch drops the delete without any
            // message.
            deleteTemple(arrayList.get(i).id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // Only list failures are handled; a failed delete leaves the screen unchanged.
        if (what == 0) {
            // Undoes the increment from onLoadMore so the next load-more asks for the same page
            // again, e.g. a failure on page 3 resets currentPage to 2.
            if (loadMore && currentPage > 1)
                currentPage--;
            refreshFinsh();
        }
    }
}
