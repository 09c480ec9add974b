/*
 * Shows the current user's withdrawal records in a pull-to-refresh list and submits new withdrawal
 * requests. Record pages and submissions share one HttpListener and are told apart by the what
 * code: 0 for a record page, 1 for a submission. The gesture callbacks and the responses share
 * currentPage, upRefresh and downRefresh. The responses use them to decide whether a page replaces
 * or extends arrayList, and which refresh animation to close. A successful submission goes back
 * through the pull-down path to reload page 1.
 */
package com.nortatra.familytree.activity.shop;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.vo.response.TiXianBalanceRspBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.WrapListView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;

/**
 * 宗室账本提现
 */
public class ZhangBenTiXianActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject> {
    private TextView tv_ok;
    private EditText et_zhanghao;
    private EditText et_num;
    private WrapListView lv_list;
    CommonAdapter adapter;
    /**
     * The adapter is built with this list, and parseData clears and fills this same instance
     * before notifying the adapter.
     */
    private List arrayList;
    /**
     * Pages are counted from 1, and loadData sends this value as the p parameter.
     */
    private int currentPage = 1;//当前页数
    /**
     * Set by the pull gestures; each gesture clears the other flag, so responses close only the
     * animation of the latest gesture.
     */
    private boolean upRefresh;//用来记录是下拉还是上拉，从而做出相应的响应
    private boolean downRefresh;
    private String mUid;
    private PullToRefreshLayout refresh_layout;
    /**
     * take_account and coin_num hold the trimmed text of the two inputs from the latest tap on
     * tv_ok.
     */
    private String take_account;
    private String coin_num;

    @Override
    public void initComponents() {
        arrayList = new ArrayList();

        // Binds one record row; a missing time, fee or total is written as an empty string, so
        // every bind writes all three text views.
        adapter = new CommonAdapter<TiXianBalanceRspBean>(this, arrayList, R.layout.item_balance_list) {

            @Override
            public void convert(AdapterViewHolder helper, TiXianBalanceRspBean item, int position) {

                TextView tv_record = (TextView) helper.getView(R.id.tv_record);
                TextView tv_time = (TextView) helper.getView(R.id.tv_time);
                TextView tv_4 = (TextView) helper.getView(R.id.tv_4);
                TextView tv_coin = (TextView) helper.getView(R.id.tv_coin);
                //记录状态 0. 已申请 1.完成 2.取消
                if (item.status == 0) {
                    tv_coin.setText("已申请");
                    tv_coin.setTextColor(Color.RED);
                } else if (item.status == 1) {
                    tv_coin.setText("提现完成");
                    // Completed records take the colorText resource, resolved through the row
                    // view's context.
                    tv_coin.setTextColor(helper.getConvertView().getContext().getResources().getColor(com.nortatra.familytree.R.color.colorText));
                } else if (item.status == 2) {
                    tv_coin.setText("已取消");
                    tv_coin.setTextColor(Color.GRAY);
                }
                if (item.create_time != null) {
                    tv_record.setText(item.create_time);
                } else {
                    tv_record.setText("");
                }
                if (item.fee_num != null) {
                    tv_4.setText("手续费: " + item.fee_num);
                } else {
                    tv_4.setText("");
                }
                if (item.total_num != null) {
                    tv_time.setText("提现总额: " + item.total_num);
                } else {
                    tv_time.setText("");
                }


            }
        };
    }

    @Override
    public void initView() {
        super.setContentView(R.layout.activity_zhang_ben_ti_xian);
        tv_ok = ((TextView) super.findViewById(R.id.tv_ok));
        et_zhanghao = ((EditText) super.findViewById(R.id.et_zhanghao));
        et_num = ((EditText) super.findViewById(R.id.et_num));
        lv_list = ((WrapListView) super.findViewById(R.id.lv_list));
        refresh_layout = ((PullToRefreshLayout) super.findViewById(R.id.refresh_layout));
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // is rejected by the checks below.
                take_account = et_zhanghao.getText().toString().trim();
                coin_num = et_num.getText().toString().trim();
                if (StringUtil.isEmpty(take_account)) {
                    ToastUtil.showToast("提现账号不能为空");
                    return;
                }
                if (StringUtil.isEmpty(coin_num)) {
                    ToastUtil.showToast("提现数量不能为空");
                    return;
                }
                // The account text goes in the token parameter and the amount in total_num; the
                // answer arrives in onSucceed with what 1.
                FastJsonRequest request = new FastJsonRequest(HttpAddress.WITHDRAWALS);
                request.add("uid", SPUtil.getString(ZhangBenTiXianActivity.this, "uid"));
                request.add("total_num", coin_num);
                request.add("token", take_account);
                request(1, request, ZhangBenTiXianActivity.this, false, true);

            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("宗室账本提现");
        lv_list.setAdapter(adapter);
        // Only this first load passes true for showDialog; both pull gestures load with false.
        loadData(true);//加载数据
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        //下拉刷新
        downRefresh = true;
        upRefresh = false;
        // Resetting to page 1 makes parseData clear the old rows before adding the new ones.
        currentPage = 1;
        loadData(false);
    }

    /**
     * 加载提现记录
     */
    private void loadData(boolean showDialog) {

        // Fetches one page of records for the stored uid; the result is handled in onSucceed with
        // what 0.
        FastJsonRequest request = new FastJsonRequest(HttpAddress.WITHDRAWALS_RECORD);

        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("p", currentPage);

        request(0, request, this, false, showDialog);

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {//上拉加载更多
        upRefresh = true;
        downRefresh = false;
        // The page is advanced before the request; if it fails, onFailed or the error branch of
        // onSucceed steps it back, so a failing page 2 returns currentPage to 1 and the next pull
        // asks for page 2 again.
        currentPage++;
        loadData(false);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();

        String result = jsonObject.getString("code");
        if ("2000".equals(result)) {
            if (what == 0) {
                JSONObject obj = jsonObject.getJSONObject("data");
                JSONArray list = obj.getJSONArray("list");
                parseData(list);
            } else if (what == 1) {
                ToastUtil.showToast(jsonObject.getString("msg"));
                // Stores "1" under the chongzhi_book key in shared preferences before the list is
                // reloaded.
                SPUtil.putString(FamilyApplication.myApplication, "chongzhi_book", "1");
                // Runs the pull-down path again with a null layout: page 1 is reloaded and
                // downRefresh is set, so the lines below then close the pull-down animation.
                onRefresh(null);
            }


            // Only the flag of the most recent gesture is set, so at most one of these two closes;
            // on the first load neither flag is set and nothing closes.
            if (downRefresh) {
                downFinsh(0);
            }
            if (upRefresh) {
                upFinsh(0);
            }
        } else {
            ToastUtil.showToast(jsonObject.getString("msg"));
            // On an error code, the pull-down animation is closed; a pending load-more is closed
            // and its page stepped back.
            refresh_layout.refreshFinish(1);
            if (what == 0 && upRefresh) {
                currentPage--;
                upFinsh(1);
            }
        }
    }

    /**
     * On a transport failure the flags decide which animation closes with code 1, and a failed
     * load-more gives back its page.
     */
    @Override
    public void onFailed(int what, Response<JSONObject> response) {


        if (downRefresh) {
            downFinsh(1);
        }

        if (upRefresh) {
            currentPage--;
            upFinsh(1);
        }

    }

    /**
     * 解析数据
     */
    private void parseData(JSONArray resp) {
        // Page 1 replaces the rows; later pages append. A null array adds no rows.
        if (currentPage == 1) {
            arrayList.clear();
        }


        if (resp != null) {
            for (int i = 0; i < resp.size(); i++) {
                // Each element is turned back into JSON text and parsed into a
                // TiXianBalanceRspBean by fastjson.
                String json = resp.get(i).toString();
                TiXianBalanceRspBean itemBean = JSON.parseObject(json, TiXianBalanceRspBean.class);
                arrayList.add(itemBean);
            }
        }
        // Called even when resp is null, so a page 1 with no array still shows the emptied list.
        adapter.notifyDataSetChanged();
    }


    /**
     * 关闭刷新和加载更多动画
     */
    public void downFinsh(int Default) {
        // The argument goes straight to the layout: 0 after a successful response, 1 after an
        // error code or a failure.
        refresh_layout.refreshFinish(Default);//刷新时关掉
    }

    public void upFinsh(int Default) {
        refresh_layout.loadmoreFinish(Default);//加载完成时关闭
    }
}
