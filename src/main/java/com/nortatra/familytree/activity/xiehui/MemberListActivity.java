package com.nortatra.familytree.activity.xiehui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.AssociationMemberBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

/**
 * 商会成员列表
 */
public class MemberListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener {

    private PullableListView lv_list;
    private TextView tv_count;
    private LinearLayout ll_right;
    private PullToRefreshLayout refresh_layout;
    // 当前页数
    private int currentPage = 1;
    // 成员数据
    private ArrayList<AssociationMemberBean> arrayList;
    private InnerAdapter adapter;
    /**
     * false means replace the list (refresh), true means append the next page.
     */
    private boolean loadMore;
    private String union_id;
    private int is_admin;

    @Override
    public void initComponents() {
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_member_list);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        tv_count = (TextView) findViewById(R.id.tv_count);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);
        arrayList = new ArrayList<>();
        adapter = new InnerAdapter(MemberListActivity.this, arrayList, R.layout.item_member);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Opens the details screen for the member at the tapped row; the position matches
                // arrayList because the adapter is backed by it.
                intent.putExtra("id", arrayList.get(position).id);
                intent.setClass(MemberListActivity.this, MemerDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initListener() {
        ll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes the union id and admin flag on to the notice list.
                intent.putExtra("union_id", union_id);
                intent.putExtra("is_admin", is_admin);
                intent.setClass(MemberListActivity.this, UnionNoticeListActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void initData() {
        titleLeftAndCenter("成员列表");
        // The union id arrives under the extra key "id" but is sent to the server as union_id.
        union_id = getIntent().getStringExtra("id");
        is_admin = getIntent().getIntExtra("is_admin", 0);
        getList(true);
    }


    private void getList(boolean b) {
        Request<JSONObject> mRequest = new FastJsonRequest(HttpAddress.ASSOCIATION_MEMBER_LIIST);
        // 联合会id
        mRequest.add("union_id", union_id);
        // 用户唯一标识
        mRequest.add("uid", SPUtil.getString(this, "uid"));
        // 页数
        mRequest.add("p", currentPage);
        // The last argument decides whether a loading dialog shows; only the first load passes
        // true, while pull gestures pass false because the refresh layout already shows progress.
        request(0, mRequest, this, false, b);
    }


    @Override
    public void onSucceed(int what, Response response) {
        JSONObject mJSONObject = (JSONObject) response.get();
        String code = mJSONObject.getString("code");
        if ("2000".equals(code)) {
            switch (what) {
                case 0:
                    JSONObject data = mJSONObject.getJSONObject("data");
                    if (data != null) {
                        JSONArray list = data.getJSONArray("list");
                        // An empty page leaves the list unchanged, even on refresh, so items from
                        // before stay visible.
                        if (list != null && list.size() != 0) {
                            List<AssociationMemberBean> mAssociationMemberBean = JSON.parseArray(list.toString(),
                                    AssociationMemberBean.class);
                            // A refresh clears the list only once data has arrived, so the old
                            // rows stay on screen during the request.
                            if (!loadMore) {
                                arrayList.clear();
                            }
                            if (mAssociationMemberBean != null) {
                                arrayList.addAll(mAssociationMemberBean);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Unboxing throws if the reply has no not_read_notice, and the refresh
                        // spinner is then never stopped.
                        int not_read_notice = data.getInteger("not_read_notice");
                        // The unread badge is hidden at zero and shows the count otherwise.
                        if (not_read_notice == 0) {
                            tv_count.setVisibility(View.GONE);
                        } else {
                            tv_count.setText("" + not_read_notice);
                            tv_count.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
        // Runs for both success and error codes, so the refresh or load-more indicator is always
        // stopped after a reply.
        refreshFinsh();
    }

    @Override
    public void onFailed(int what, Response response) {
    }

    class InnerAdapter extends CommonAdapter<AssociationMemberBean> {

        public InnerAdapter(Context mContext, List<AssociationMemberBean> mList, int mItemResource) {
            super(mContext, mList, mItemResource);
        }

        @Override
        public void convert(AdapterViewHolder helper, AssociationMemberBean bean, int position) {
            TextView tv_compony = (TextView) helper.getView(R.id.tv_compony);
            TextView tv_name = (TextView) helper.getView(R.id.tv_name);
            TextView tv_phone = (TextView) helper.getView(R.id.tv_phone);

            tv_compony.setText(bean.company_desc);
            tv_name.setText(bean.name);
            tv_phone.setText(bean.mobile);

        }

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
        // The page number moves ahead before the request and is not rolled back when a page comes
        // back empty or fails.
        currentPage++;
        getList(false);
    }

    /**
     * 结束刷新或加载更多
     */
    public void refreshFinsh() {
        // loadMore tells which gesture is pending, so the right indicator gets closed.
        if (loadMore) {
            // 加载更多完成，隐藏加载视图
            refresh_layout.loadmoreFinish(0);
        } else {
            // 刷新完成，隐藏刷新视图
            refresh_layout.refreshFinish(0);
        }
    }

    /**
     * 结束下拉刷新
     */
    public void downFinsh(int code) {
        refresh_layout.refreshFinish(code);
    }

    /**
     * 结束上拉加载
     */
    public void upFinsh(int code) {
        refresh_layout.loadmoreFinish(code);
    }

}
