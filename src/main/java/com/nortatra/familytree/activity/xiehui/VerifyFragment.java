/*
 * Shows a paged, pull-to-refresh list of membership verification requests for the host's union and
 * lets the user agree to or reject each pending one after a confirmation dialog. Every request
 * goes through the host AssociationPersonActivity's request method with a what code: 0 for the
 * list, 1 for agree and 2 for reject. Replies for all three come back to onSucceed or onFailed.
 * The fields loadMore and currentPage are shared by refresh, load-more and failure handling.
 * dealState carries the chosen button from a row into the dialog callback sureAndCancleAction.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.vo.response.ShenHeBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.CstWarnDialog;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class VerifyFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, HttpListener, CstWarnDialog.DialogAction {

    /**
     * The cast in onAttach means this fragment can only be attached to an
     * AssociationPersonActivity; any other host throws ClassCastException.
     */
    private AssociationPersonActivity activity;
    private PullableListView lv_list;
    private PullToRefreshLayout refresh_layout;
    private ShenheAdapter adapter;
    private ArrayList<ShenHeBean> arrayList;
    /**
     * True while a load-more page is requested; it decides whether the list is cleared, whether a
     * failed page is stepped back and which indicator finishes.
     */
    private boolean loadMore;
    private int currentPage = 1;
    private CstWarnDialog cstWarnDialog;
    /**
     * Written by the row's agree or reject button just before the dialog opens, and read when the
     * dialog confirms.
     */
    private int dealState = 0; //0同意审核，1拒绝审核

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AssociationPersonActivity) context;
        cstWarnDialog = new CstWarnDialog(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_shenhe, null);
        lv_list = (PullableListView) view.findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);
        // The list and adapter are created before the first getList so the reply has a list to
        // fill; page 1 is loaded without a progress dialog.
        arrayList = new ArrayList<>();
        adapter = new ShenheAdapter(getContext(), arrayList, R.layout.item_shenhe);
        lv_list.setAdapter(adapter);
        getList(false);

        return view;
    }

    //我的审核列表
    private void getList(boolean showDialog) {
        Request<JSONObject> baseRequest = new FastJsonRequest(HttpAddress.MY_VERIFY_LIST);
        baseRequest.add("uid", SPUtil.getString(activity, "uid"));
        baseRequest.add("union_id", activity.union_id);
        // The page number starts at 1 and is moved by onRefresh and onLoadMore before each call.
        baseRequest.add("p", currentPage);
        activity.request(0, baseRequest, this, false, showDialog);
    }

    //同意审核
    private void agreeVerify(boolean showDialog, int position) {
        Request<JSONObject> baseRequest = new FastJsonRequest(HttpAddress.MY_VERIFY_LIST_AGREE);
        baseRequest.add("uid", SPUtil.getString(activity, "uid"));
        // The position is the adapter row index captured in convert, so it must still match
        // arrayList when the dialog is confirmed.
        baseRequest.add("union_id", arrayList.get(position).union_id);
        baseRequest.add("id", arrayList.get(position).id);
        activity.request(1, baseRequest, this, false, showDialog);
    }

    //拒绝审核
    private void rejectVerify(boolean showDialog, int position) {
        Request<JSONObject> baseRequest = new FastJsonRequest(HttpAddress.MY_VERIFY_LIST_REJECT);
        baseRequest.add("uid", SPUtil.getString(activity, "uid"));
        baseRequest.add("union_id", arrayList.get(position).union_id);
        baseRequest.add("id", arrayList.get(position).id);
        activity.request(2, baseRequest, this, false, showDialog);
    }

    @Override
    public void onFailed(int i, Response response) {
        // Only a failed list load rolls the page back, for example page 3 failing returns
        // currentPage to 2; agree and reject failures leave paging unchanged.
        if (i == 0 && loadMore) {
            currentPage--;
        }
        refreshFinsh();
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject object = (JSONObject) response.get();
        String msg = object.getString("msg");
        // Only code "2000" counts as success; otherwise the message is toasted and the refresh
        // indicator is finished.
        if ("2000".equals(object.getString("code"))) {

            if (what == 0) {//我的审核列表
                JSONArray array = object.getJSONArray("data");
                // An empty or missing data array leaves arrayList as it was, even on a
                // pull-to-refresh.
                if (array != null && array.size() != 0) {
                    List<ShenHeBean> shenHeBeans = JSON.parseArray(array.toString(), ShenHeBean.class);
                    if (loadMore == false) {//不是加载更多则刷新列表内容
                        arrayList.clear();
                    }
                    if (shenHeBeans != null) {
                        arrayList.addAll(shenHeBeans);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                // After an agree or reject succeeds, the message is toasted and page 1 is reloaded
                // so the handled row shows its new status.
                ToastUtil.showToast(activity, msg);
                loadMore = false;
                currentPage = 1;
                getList(false);
            }

            // For what 1 and 2, loadMore has just been set to false, so refreshFinsh ends the
            // pull-down indicator.
            refreshFinsh();
        } else {
            ToastUtil.showToast(activity, msg);
            refreshFinsh();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {//下拉刷新
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {//上滑加载更多
        loadMore = true;
        // Page advances before the reply; onFailed steps it back when the load fails.
        currentPage = currentPage + 1;
        getList(false);
    }

    //刷新完成
    public void refreshFinsh() {
        // The indicator to end follows loadMore, and 0 is passed as the finish tag in both cases.
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }
    }

    /**
     * Passes the caller's tag straight to refreshFinish, unlike refreshFinsh, which always passes
     * 0.
     */
    public void downFinsh(int tag) {
        refresh_layout.refreshFinish(tag);
    }

    public void upFinsh(int tag) {
        refresh_layout.loadmoreFinish(tag);
    }

    class ShenheAdapter extends CommonAdapter<ShenHeBean> {

        public ShenheAdapter(Context context, List<ShenHeBean> datas, int resLayoutId) {
            super(context, datas, resLayoutId);
        }

        @Override
        public void convert(AdapterViewHolder holder, final ShenHeBean item, final int position) {


            TextView tv_name = (TextView) holder.getView(R.id.tv_name);
            TextView tv_phone = (TextView) holder.getView(R.id.tv_phone);
            TextView tv_comppony_name = (TextView) holder.getView(R.id.tv_comppony_name);
            TextView tv_business = (TextView) holder.getView(R.id.tv_business);
            TextView tv_recommend = (TextView) holder.getView(R.id.tv_recommend);
            TextView tv_source = (TextView) holder.getView(R.id.tv_source);

            TextView tv_agree = (TextView) holder.getView(R.id.tv_agree);
            TextView tv_reject = (TextView) holder.getView(R.id.tv_reject);
            TextView tv_state = (TextView) holder.getView(R.id.tv_state);

            LinearLayout ll_state = (LinearLayout) holder.getView(R.id.ll_state);
            RelativeLayout rl_state = (RelativeLayout) holder.getView(R.id.rl_state);

            // Status 0 shows the agree and reject buttons, 1 shows "已同意", and any other value is
            // shown as "已拒绝".
            if (item.status == 0) {//待审核
                ll_state.setVisibility(View.VISIBLE);
                rl_state.setVisibility(View.GONE);
            } else {//已操作
                ll_state.setVisibility(View.GONE);
                rl_state.setVisibility(View.VISIBLE);

                if (item.status == 1) {//已同意
                    tv_state.setText("已同意");
                    tv_state.setTextColor(activity.getResources().getColor(R.color.colorCoolWarn));

                } else {//已拒绝
                    tv_state.setText("已拒绝");
                    tv_state.setTextColor(activity.getResources().getColor(R.color.colorSubBack));
                }
            }

            tv_name.setText(item.name);
            tv_phone.setText(item.mobile);
            tv_comppony_name.setText("公司名称：" + item.company_desc);
            tv_business.setText("经营范围：" + item.business);
            tv_recommend.setText("介绍人：" + item.recommend_name);
            tv_source.setText("资源优势：" + item.source);

            // Listeners are set again on every convert so that a recycled row view captures the
            // current position and not the position of an older row.
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //同意
                    dealState = 0;
                    // The row position is handed to the dialog, which passes it back through
                    // sureAndCancleAction.
                    cstWarnDialog.showDialogAndSureOrCancel("您确认同意审核吗？", position, null, null, VerifyFragment.this);
                }
            });

            tv_reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //拒绝
                    dealState = 1;
                    cstWarnDialog.showDialogAndSureOrCancel("您确认拒绝审核吗？", position, null, null, VerifyFragment.this);
                }
            });

        }
    }

    /**
     * A dealState of 0 sends agree and any other value sends reject, both with a progress dialog;
     * the reply reaches onSucceed with what 1 or 2.
     */
    @Override
    public void sureAndCancleAction(int position) {
        if (dealState == 0) {
            //同意
            agreeVerify(true, position);
        } else {
            //拒绝
            rejectVerify(true, position);
        }
    }

    /**
     * Nothing happens here, because this screen acts only on the position-carrying confirm
     * callback.
     */
    @Override
    public void sureAction() {

    }

    /**
     * Cancelling the dialog leaves the row and dealState as they were.
     */
    @Override
    public void cancelAction() {

    }
}
