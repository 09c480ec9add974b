/*
 * Shows the user's own bound POS machine and a paged list of promoted POS machines, and lets the
 * user bind a new one or unbind the local one. Each server call goes through request() with a what
 * code from 0 to 4 and this activity as listener, so onSucceed and onFailed branch on that code to
 * update the matching views. The local-info response fills localBindPosNumber, which the
 * record-screen link and the unbind confirmation both read. loadMore and currentPage drive the
 * paging of the promoted list, and refreshFinsh uses loadMore to choose which pull indicator to
 * stop.
 */
package com.nortatra.familytree.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.familyadd.PosRecordActivity;
import com.nortatra.familytree.activity.familyadd.TuiguangInfoActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.vo.response.PosBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

/**
 *  我的红包提现
 *
 */
public class MyPosActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener, CstWarnDialog.DialogAction {

    /**
     * The two tab panels: the tab clicks keep exactly one of them visible, and the local-info
     * response can also hide ll_local.
     */
    private LinearLayout ll_local;
    private LinearLayout ll_tuiguang;
    private TextView tv_local;
    private TextView tv_tuiguang;
    private TextView tv_guide;

    private PullableListView lv_list;
    private TextView tv_bind;
    private TextView tv_unbind;
    private TextView tv_local_number;
    private TextView tv_local_time;
    private TextView tv_total;

    private LinearLayout ll_item;
    private LinearLayout ll_intro;

    /**
     * Backing list handed to PosAdapter by reference, so changing it and then calling
     * notifyDataSetChanged redraws the list; item clicks index into it directly.
     */
    private ArrayList<PosBean> arrayList;

    private PosAdapter adapter;

    private PullToRefreshLayout refresh_layout;
    /**
     * True after a pull-up, false after a pull-down or a bind: it decides whether a list response
     * replaces or appends, and which indicator refreshFinsh stops.
     */
    private boolean loadMore;
    /**
     * Sent as the "p" parameter of the promoted-list request; reset to 1 by a pull-down refresh
     * and after a successful bind.
     */
    private int currentPage = 1;
    private TextView tv_intro;

    @Override
    public void initComponents() {

        // Shows the unbind confirmation; this activity receives its button callbacks through
        // DialogAction.
        cstWarnDialog = new CstWarnDialog(this);

        // Inflated with no parent; the exit button, number field and confirm button of the bind
        // popup are all looked up inside this view.
        popPosView = LayoutInflater.from(this).inflate(R.layout.pop_pos, null);

        iv_exit = (ImageView) popPosView.findViewById(R.id.iv_exit);
        et_pos_number = (EditText) popPosView.findViewById(R.id.et_pos_number);
        tv_sure = (TextView) popPosView.findViewById(R.id.tv_sure);
        popPos = getPopupWindow(popPosView);

        // Created here so that initData can attach the adapter to lv_list.
        arrayList = new ArrayList<>();
        adapter = new PosAdapter(this, arrayList, R.layout.item_pos);
    }

    @Override
    public void initView() {

        setContentView(R.layout.activity_my_pos);

        ll_local = (LinearLayout) findViewById(R.id.ll_local);
        ll_tuiguang = (LinearLayout) findViewById(R.id.ll_tuiguang);

        tv_local = (TextView) findViewById(R.id.tv_local);
        tv_tuiguang = (TextView) findViewById(R.id.tv_tuiguang);

        tv_guide = (TextView) findViewById(R.id.tv_guide);

        lv_list = (PullableListView) findViewById(R.id.lv_list);
        tv_bind = (TextView) findViewById(R.id.tv_bind);
        tv_unbind = (TextView) findViewById(R.id.tv_unbind);
        tv_local_number = (TextView) findViewById(R.id.tv_local_number);
        tv_local_time = (TextView) findViewById(R.id.tv_local_time);
        tv_total = (TextView) findViewById(R.id.tv_total);
        ll_item = (LinearLayout) findViewById(R.id.ll_item);
        ll_intro = (LinearLayout) findViewById(R.id.ll_intro);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        tv_intro = (TextView) findViewById(R.id.tv_intro);

    }

    @Override
    public void initListener() {

        refresh_layout.setOnRefreshListener(this);

        tv_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab choice is stored as the "type" that the next bind request sends: "1" for
                // the local tab and "2" for the promoted tab.
                bindPostType="1";
                tv_local.setSelected(true);
                tv_tuiguang.setSelected(false);
                ll_local.setVisibility(View.VISIBLE);
                ll_tuiguang.setVisibility(View.GONE);
            }
        });

        tv_tuiguang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindPostType="2";
                tv_local.setSelected(false);
                tv_tuiguang.setSelected(true);
                ll_local.setVisibility(View.GONE);
                ll_tuiguang.setVisibility(View.VISIBLE);
            }
        });

        // The click position is used directly as the index into arrayList. It passes the row's POS
        // number and self_bind_uid to the detail screen.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent();
                intent.putExtra("POS_NUMBER", arrayList.get(i).pos_number);
                intent.putExtra("POS_UID", arrayList.get(i).self_bind_uid);
                intent.setClass(MyPosActivity.this, TuiguangInfoActivity.class);
                startActivity(intent);

            }
        });

        tv_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Anchored with Gravity.BOTTOM and zero offsets, so the popup sits at the bottom
                // of the window that holds tv_bind.
                popPos.showAtLocation(tv_bind, Gravity.BOTTOM, 0, 0);
            }
        });

        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popPos.dismiss();
            }
        });

        tv_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Dialog code 0; confirming leads to sureAndCancleAction, which unbinds whatever
                // localBindPosNumber holds at that moment.
                cstWarnDialog.showDialogAndSureOrCancel("您确认要解绑该POS机吗？", 0, null, null, MyPosActivity.this);

            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before validation, so an empty number closes it with only a
                // toast, and the typed text stays in et_pos_number.
                popPos.dismiss();
                bindPost();
            }
        });

        ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // localBindPosNumber is "" until a local-info response has supplied a bound
                // number.
                intent.putExtra("POS_NUMBER", localBindPosNumber);
                intent.setClass(MyPosActivity.this, PosRecordActivity.class);
                startActivity(intent);
            }
        });

        tv_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the intro panel; nothing in this activity shows it again.
                ll_intro.setVisibility(View.GONE);
            }
        });

    }

    /**
     *  获取本地POS机绑定信息
     */
    private void getLocalPosInfo() {

        // Request code 0; onSucceed fills the local panel and localBindPosNumber from its result.
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.LOCAL_POS);
        request.add("uid", SPUtil.getString(this, "uid"));
        request(0, request, this, false, true);
    }

    /**
     *  获取推广POS机信息
     */
    private void getTuiguangPosList(boolean isDialog) {

        Request<JSONObject> request = new FastJsonRequest(HttpAddress.TUIGUANG_POS_LIST);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("p", currentPage);
        // Request code 1. isDialog is true only for the first load in initData; refresh, load-more
        // and the reload after a bind pass false.
        request(1, request, this, false, isDialog);
    }

    /**
     *  解绑POS机
     */
    private void unBindPost(String pos_number) {


        Request<JSONObject> request = new FastJsonRequest(HttpAddress.UNBIND_POST);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("pos_number", pos_number);
        // Request code 2; on success onSucceed shows the message and reloads the local info, so
        // the panel shows the new state.
        request(2, request, this, false, true);
    }

    /**
     *  绑定
     */
    private PopupWindow popPos;
    private View popPosView;
    private EditText et_pos_number;
    private ImageView iv_exit;
    private TextView tv_sure;
    /**
     * Starts as "1", which matches the local tab that initData selects first.
     */
    private String bindPostType = "1";

    private void bindPost() {

        Request<JSONObject> request = new FastJsonRequest(HttpAddress.BIND_POST);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("type", bindPostType);

        // Checked after the request is built, so an empty number drops the request unsent.
        if (StringUtil.isEmpty(et_pos_number.getText().toString())) {

            ToastUtil.showToast(this, "您还没有输入POS机编号");
            return;
        }
        request.add("pos_number", et_pos_number.getText().toString());
        // Request code 3; on success the promoted list is reloaded from page 1.
        request(3, request, this, false, true);
    }

    /**
     *     获取绑定帮助
     */
    private void getGuide() {

        Request<JSONObject> request = new FastJsonRequest(HttpAddress.POS_TEXT);
        // Request code 4 carries no parameters; its text fills tv_guide.
        request(4, request, this, false, true);
    }

    @Override
    public void initData() {

        titleLeftAndCenter("红包提现");
        // Puts the views in the same state a tv_local click would. bindPostType already holds "1",
        // so it is not set here.
        tv_local.setSelected(true);
        tv_tuiguang.setSelected(false);
        ll_local.setVisibility(View.VISIBLE);
        ll_tuiguang.setVisibility(View.GONE);

        lv_list.setAdapter(adapter);

        // The three requests go out back to back and may complete in any order; each response is
        // handled only by its own what branch.
        getGuide();
        getLocalPosInfo();
        getTuiguangPosList(true);
    }

    @Override
    public void onSucceed(int what, Response response) {
        // 请求成功。

        JSONObject jsonObject = (JSONObject) response.get();
        String code = jsonObject.getString("code");
        // Only a code equal to "2000" reaches the per-request branches. With any other code, only
        // the unbind and bind requests show the server message.
        if ("2000".equals(code)) {
            // 本地POS机状态获取
            if (what == 0) {

                JSONObject data = jsonObject.getJSONObject("data");

                if (null != data) {

                    String money = data.getString("money");
                    // money is joined as returned, so a missing value shows as "null" after the
                    // label.
                    tv_total.setText("已结算：" + money);

                    // With no "list" the local number and time are cleared and the method returns
                    // early.
                    if (null == data.get("list")) {
                        localBindPosNumber = "";
                        tv_local_number.setText("");
                        tv_local_time.setText("");
                        return;
                    }
                    // "list" is read as a single object, not an array: it describes the one
                    // locally bound POS.
                    JSONObject list = data.getJSONObject("list");

                    if (null != list) {
                        PosBean posBean = JSON.parseObject(list.toString(), PosBean.class);
                        localBindPosNumber = posBean.pos_number;
                        tv_local_number.setText(posBean.pos_number);
                        if (!StringUtil.isEmpty(posBean.create_time)) {
                            ll_local.setVisibility(View.VISIBLE);
                            // Appending "000" multiplies the numeric string by 1000, e.g.
                            // "1500000000" becomes "1500000000000", before DateUtil formats it.
                            tv_local_time.setText(DateUtil.starmpToData(posBean.create_time + "000", "yyyy-MM-dd HH:mm"));
                        } else {
                            ll_local.setVisibility(View.GONE);
                        }

                    }

                }

            } else if (what == 1) {

                JSONArray data = jsonObject.getJSONArray("data");

                // A missing or empty array leaves arrayList and the adapter unchanged;
                // refreshFinsh still runs below.
                if (null != data && data.size() != 0) {

                    List<PosBean> list = JSON.parseArray(data.toString(), PosBean.class);

                    // On a refresh, page 1 replaces the old rows. On a load-more, the new page is
                    // appended after them.
                    if (!loadMore) {
                        arrayList.clear();
                    }

                    if (null != list) {
                        arrayList.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                }
                refreshFinsh();

            } else if (what == 2) {

                ToastUtil.showToast(this, jsonObject.getString("msg"));
                // Refetching the local info after an unbind lets the empty-"list" path clear the
                // number and time.
                getLocalPosInfo();

            } else if (what == 3) {

                ToastUtil.showToast(this, jsonObject.getString("msg"));
                // After a bind, the promoted list is fetched again from page one without a dialog.
                loadMore = false;
                currentPage = 1;
                getTuiguangPosList(false);

            } else if (what == 4) {
                JSONObject data = jsonObject.getJSONObject("data");

                if (null != data) {
                    String text = data.getString("text");
                    if (!StringUtil.isEmpty(text)) {
                        // Turns each two-character backslash-n sequence in the server text into a
                        // real line break.
                        tv_guide.setText(text.replace("\\n", "\n"));
                    }

                }

            }

        } else {
            // A non-"2000" answer to requests 0, 1 or 4 changes nothing on screen.
            if (what == 3 || what == 2) {
                ToastUtil.showToast(this, jsonObject.getString("msg"));
            }
        }

    }

    /**
     * Failures show a toast, and a failed list request stops the pull indicator.
     */
    @Override
    public void onFailed(int what, Response response) {

        // Only the list request drives the pull indicator, so only it has one to stop.
        if (what == 1) {
            refreshFinsh();
        }
        ToastUtil.showToast(this, "网络请求失败");
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        // A pull-down always restarts from page 1 and replaces the list.
        loadMore = false;
        currentPage = 1;
        getTuiguangPosList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        loadMore = true;
        // The page advances before the request, e.g. from page 2 a pull-up asks for p=3.
        currentPage += 1;
        getTuiguangPosList(false);
    }

    /**
     * 刷新完毕
     */
    public void refreshFinsh() {

        // Both calls pass 0. loadMore records which gesture started the request.
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }
    }

    /**
     * 刷新完毕
     */
    public void downFinsh(int code) {

        // Stops the pull-down indicator with the result code that the caller gives.
        refresh_layout.refreshFinish(code);
    }

    /**
     * 刷新完毕
     */
    public void upFinsh(int code) {

        // Stops the pull-up indicator with the result code that the caller gives.
        refresh_layout.loadmoreFinish(code);
    }

    private CstWarnDialog cstWarnDialog;

    @Override
    public void sureAndCancleAction(int dialogCode) {
        // dialogCode is not checked; every confirmation of this dialog unbinds the current
        // localBindPosNumber.
        unBindPost(localBindPosNumber);
    }

    @Override
    public void sureAction() {

    }

    @Override
    public void cancelAction() {

    }

    /**
     * Set from the local-info response, and reset to "" when that response has no "list".
     */
    private String localBindPosNumber = "";

    /**
     * Binds each PosBean to the item_pos row: the number as the title and the formatted creation
     * time as the content.
     */
    class PosAdapter extends CommonAdapter<PosBean> {

        public PosAdapter(Context context, List<PosBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(AdapterViewHolder holder, PosBean posBean, int position) {

            TextView tv_pos_title = (TextView) holder.getView(R.id.tv_pos_title);
            TextView tv_pos_content = (TextView) holder.getView(R.id.tv_pos_content);

            tv_pos_title.setText(posBean.pos_number);
            // Uses the same "000" suffix and pattern as the local panel, so list and panel times
            // are formatted alike.
            tv_pos_content.setText(DateUtil.starmpToData(posBean.create_time + "000", "yyyy-MM-dd HH:mm"));
        }
    }
}
