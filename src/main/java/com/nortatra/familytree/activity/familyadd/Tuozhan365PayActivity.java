/*
 * Lets the user open a membership level for free. At start it requests the offered levels and the
 * user's rnumber, and shows only the first level returned. Tapping pay sends a free-recharge
 * request. Both requests go through request() with what 0 (load) and 1 (submit), and onSucceed
 * branches on that value. No click selects a level: the adapter's convert stores the drawn row's
 * vip_type in currentvip_type, so submitting depends on that row having been rendered. A
 * successful submit stores "365SuccessSP" as "1" and closes the screen.
 */
package com.nortatra.familytree.activity.familyadd;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.vo.response.TuozhanPayVo;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class Tuozhan365PayActivity extends BaseActivity implements HttpListener {

    private LinearLayout ll_open; // 去开通
    private TextView tv_pay;
    private EditText et_bianhao;
    private ListView lv_list;
    private TuozhanPayAdapter adapter;
    private ArrayList<TuozhanPayVo> arrayList;
    /**
     * Comes from the load response. While it is 0, the user must type a non-zero number into
     * et_bianhao before submitting.
     */
    private int rnumber = 0;
    /**
     * Stays empty until convert draws a row, so an empty level list keeps the pay button at the
     * toast below.
     */
    private String currentvip_type = "";
    private int currentype = 0;
    private String currentorder_fee = "";
    private int distribute_vip_type;

    @Override
    public void initComponents() {
        arrayList = new ArrayList<>();
        adapter = new TuozhanPayAdapter(this, arrayList, R.layout.item_tuozhanpay);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_tuzhan_365_pay);
        ll_open = (LinearLayout) findViewById(R.id.ll_open);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        et_bianhao = (EditText) findViewById(R.id.et_bianhao);
        lv_list = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    public void initListener() {
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPayRequest();
            }
        });
    }

    @Override
    public void initData() {
        lv_list.setAdapter(adapter);
        getList();
        titleLeftAndCenter("免费开通");
    }

    /**
     * 关于请求列表的网络请求
     */
    private void getList() {
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.FENXIAO_OPEN_TYPE);
        request.add("uid", SPUtil.getString(this, "uid"));
        request(0, request, this, false, true);
    }

    private void sendPayRequest() {
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.FREE_RECHARGE);
        request.add("uid", SPUtil.getString(this, "uid"));
        if (StringUtil.isEmpty(currentvip_type)) {
            ToastUtil.showToast(this, "您还没有选择开通的会员等级");
            return;
        }
        request.add("vip_type", currentvip_type);
        // A non-zero server value is sent as-is and the text field is ignored.
        int sendNumber = rnumber;
        if (rnumber == 0) {
            if (StringUtil.isEmpty(et_bianhao.getText().toString())) {
                ToastUtil.showToast(this, "请输入姓氏传承ID");
                return;
            }
            // Input that is not a number is treated like an empty field.
            int n;
            try {
                n = Integer.parseInt(et_bianhao.getText().toString());
            } catch (NumberFormatException e) {
                ToastUtil.showToast(this, "请输入姓氏传承ID");
                return;
            }
            if (n == 0) {
                ToastUtil.showToast(this, "请输入姓氏传承ID");
                return;
            }
            // Used for this request only; a later tap reads the field again.
            sendNumber = n;
        }
        request.add("rnumber", sendNumber);
        request(1, request, this, false, true);
    }

    @Override
    public void onSucceed(int what, Response response) {
        // FastJsonRequest yields a fastjson JSONObject, so the cast matches the request type.
        JSONObject sorse = (JSONObject) response.get();
        String code = sorse.getString("code");
        if ("2000".equals(code)) {
            if (what == 0) {
                JSONObject result = sorse.getJSONObject("data");
                if (result != null) {
                    // Stored so that sendPayRequest can decide whether the typed ID is needed.
                    rnumber = result.getInteger("rnumber");
                    distribute_vip_type = result.getInteger("distribute_vip_type");
                    // vip_data may hold several levels, but only its first element is put in the
                    // list.
                    List<TuozhanPayVo> arr = JSON.parseArray(result.getJSONArray("vip_data").toJSONString(), TuozhanPayVo.class);
                    arrayList.clear();
                    // When vip_data is empty, get(0) throws and the exception is caught. The list
                    // stays empty, no row is drawn and currentvip_type remains unset.
                    try {
                        arrayList.add(arr.get(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (what == 1) {
                ToastUtil.showToast(sorse.getString("msg"));
                // Stored for other screens to read.
                SPUtil.putString(this, "365SuccessSP", "1");
                finish();
            }
        } else {
            ToastUtil.showToast(sorse.getString("msg"));
        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }

    /**
     * Inner class, so convert can write the activity's currentvip_type directly.
     */
    class TuozhanPayAdapter extends CommonAdapter<TuozhanPayVo> {


        public TuozhanPayAdapter(Context context, List<TuozhanPayVo> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder helper, TuozhanPayVo item, int position) {
            LinearLayout ll_item = (LinearLayout) helper.getView(R.id.ll_item);
            TextView tv_levelname = (TextView) helper.getView(R.id.tv_levelname);
            TextView tv_money = (TextView) helper.getView(R.id.tv_money);
            TextView tv_select = (TextView) helper.getView(R.id.tv_select);

            tv_levelname.setText(item.vip_name);
            tv_money.setText("¥" + item.money);
            tv_levelname.setTextColor(getResources().getColor(R.color.colorTextMain));

            // The row is always shown as selected. Since the list holds at most one level, that
            // level is the one submitted.
            tv_select.setVisibility(View.VISIBLE);
            tv_select.setSelected(true);
            // Set on each redraw, so the value always follows the last row drawn, here the single
            // row.
            currentvip_type = item.vip_type + "";
        }
    }
}
