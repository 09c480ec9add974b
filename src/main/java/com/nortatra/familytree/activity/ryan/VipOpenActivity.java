/*
 * Lets the user pick one of eight membership tiers and checks with the server whether that tier
 * may be bought before moving on to payment. The radio-group listener turns the checked button
 * into three pieces of shared state: an amount and a label, both read from VipManager by tier
 * index, and a fixed payKey string. The pay button reads that state, refuses while no tier is
 * chosen, and posts the user id and amount to the open-check endpoint. When the server replies
 * with code "2000" and is_pass 1, the callback passes the selection and the server's coin figures
 * to VipPaysActivity as intent extras.
 */
package com.nortatra.familytree.activity.ryan;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.manager.VipManager;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.VipOpenReq;

import commonutils.SPUtil;

import okhttp3.Headers;

public class VipOpenActivity extends BaseActivity {
    private TextView tv_pay;
    private RadioGroup rg_select;
    private RadioButton rb_01;
    private RadioButton rb_02;
    private RadioButton rb_03;
    private RadioButton rb_04;
    private RadioButton rb_05;
    private RadioButton rb_06;
    private RadioButton rb_07;
    private RadioButton rb_08;

    /**
     * Doubles as the "nothing selected" marker: it stays 0 until a tier is checked, and the pay
     * button blocks while it is 0, so a tier whose VipManager value is 0 can never be submitted.
     */
    private int count = 0;
    private String types = "";
    private String payKey = "1";

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        // The layout must be set before any findViewById call, otherwise every lookup returns
        // null.
        setContentView(R.layout.activity_vip_pay2);
        tv_pay = (TextView)findViewById(R.id.tv_pay);
        rg_select = (RadioGroup)findViewById(R.id.rg_select);
        rb_01 = (RadioButton)findViewById(R.id.rb_01);
        rb_02 = (RadioButton)findViewById(R.id.rb_02);
        rb_03 = (RadioButton)findViewById(R.id.rb_03);
        rb_04 = (RadioButton)findViewById(R.id.rb_04);
        rb_05 = (RadioButton)findViewById(R.id.rb_05);
        rb_06 = (RadioButton)findViewById(R.id.rb_06);
        rb_07 = (RadioButton)findViewById(R.id.rb_07);
        rb_08 = (RadioButton)findViewById(R.id.rb_08);

    }

    @Override
    public void initListener() {
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the request from being sent with an amount of 0 before any radio button
                // has fired the listener below.
                if(count == 0){
                    ToastUtil.showToast("您还没有选择会员等级");
                    return;
                }
                openPay();
            }
        });
        rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Index and payKey are not linked by a formula: rb_01 and rb_02 use indices 0 and
                // 1 with keys "1" and "3", and rb_03 to rb_08 use indices 2 to 7 with keys "99" to
                // "104". An id matching none of the eight, such as -1 when the group is cleared,
                // leaves the previous values in place.
                if(checkedId == rb_01.getId()){
                    count = VipManager.getInstance().getIndexValue(0);
                    types = VipManager.getInstance().getIndexKey(0);
                    payKey = "1";
                }else if(checkedId == rb_02.getId()){
                    count = VipManager.getInstance().getIndexValue(1);
                    types = VipManager.getInstance().getIndexKey(1);
                    payKey = "3";
                }else if(checkedId == rb_03.getId()){
                    count = VipManager.getInstance().getIndexValue(2);
                    types = VipManager.getInstance().getIndexKey(2);
                    payKey = "99";
                }else if(checkedId == rb_04.getId()){
                    count = VipManager.getInstance().getIndexValue(3);
                    types = VipManager.getInstance().getIndexKey(3);
                    payKey = "100";
                }else if(checkedId == rb_05.getId()){
                    count = VipManager.getInstance().getIndexValue(4);
                    types = VipManager.getInstance().getIndexKey(4);
                    payKey = "101";
                }else if(checkedId == rb_06.getId()){
                    count = VipManager.getInstance().getIndexValue(5);
                    types = VipManager.getInstance().getIndexKey(5);
                    payKey = "102";
                }else if(checkedId == rb_07.getId()){
                    count = VipManager.getInstance().getIndexValue(6);
                    types = VipManager.getInstance().getIndexKey(6);
                    payKey = "103";
                }else if(checkedId == rb_08.getId()){
                    count = VipManager.getInstance().getIndexValue(7);
                    types = VipManager.getInstance().getIndexKey(7);
                    payKey = "104";
                }
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("会员开通");
        // Relies on initView having already bound rb_01 to rb_08. String.replace swaps every
        // occurrence of the literal in the layout text, first the tier name and then the price;
        // for example, the text "年费会员 10" with key K and value 30 at index 0 becomes "K 30".
        rb_01.setText(rb_01.getText().toString().trim().replace("年费会员",VipManager.getInstance().getIndexKey(0)).replace("10",VipManager.getInstance().getIndexValue(0)+""));
        rb_02.setText(rb_02.getText().toString().trim().replace("年费会员",VipManager.getInstance().getIndexKey(1)).replace("88",VipManager.getInstance().getIndexValue(1)+""));
        rb_03.setText(rb_03.getText().toString().trim().replace("终身会员",VipManager.getInstance().getIndexKey(2)).replace("288",VipManager.getInstance().getIndexValue(2)+""));
        rb_04.setText(rb_04.getText().toString().trim().replace("终身会员",VipManager.getInstance().getIndexKey(3)).replace("880",VipManager.getInstance().getIndexValue(3)+""));
        rb_05.setText(rb_05.getText().toString().trim().replace("终身会员",VipManager.getInstance().getIndexKey(4)).replace("1880",VipManager.getInstance().getIndexValue(4)+""));
        rb_06.setText(rb_06.getText().toString().trim().replace("终身会员",VipManager.getInstance().getIndexKey(5)).replace("8800",VipManager.getInstance().getIndexValue(5)+""));
        rb_07.setText(rb_07.getText().toString().trim().replace("终身会员",VipManager.getInstance().getIndexKey(6)).replace("16800",VipManager.getInstance().getIndexValue(6)+""));
        rb_08.setText(rb_08.getText().toString().trim().replace("终身会员",VipManager.getInstance().getIndexKey(7)).replace("28800",VipManager.getInstance().getIndexValue(7)+""));
    }

    /**
     * One callback is shared by every request this screen starts; flag 0 marks the open-check
     * request sent by openPay.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject data, int requestFlag) {
            super.onSuccess(headers, data, requestFlag);
            String msg = data.getString("msg");
            String code = data.getString("code");
            if (requestFlag == 0) {
                // Any code other than "2000" gives the same toast as a reply whose is_pass is not
                // 1.
                if (code.equals("2000")) {
                    // If "data" is missing or is not an object, the reply is dropped with no toast
                    // and no navigation.
                    if (data.get("data") != null && data.get("data") instanceof JSONObject) {
                        JSONObject obj = data.getJSONObject("data");
                        // getInteger returns an Integer, so unboxing each of these four fields
                        // into an int throws if the key is absent.
                        int is_pass = obj.getInteger("is_pass");
                        int user_coin = obj.getInteger("user_coin");
                        int spread = obj.getInteger("spread");
                        int spread_coin = obj.getInteger("spread_coin");

                        if(is_pass == 1){
                            Intent intent = new Intent();
                            // These extra names must match the keys that
                            // VipPaysActivity.initComponents reads.
                            intent.putExtra("count",count);
                            intent.putExtra("type",types);
                            intent.putExtra("payKey",payKey);
                            intent.putExtra("is_pass",is_pass);
                            intent.putExtra("user_coin",user_coin);
                            intent.putExtra("spread",spread);
                            intent.putExtra("spread_coin",spread_coin);
                            intent.setClass(VipOpenActivity.this,VipPaysActivity.class);
                            startActivity(intent);

                        }else{
                            ToastUtil.showToast("您不能购买更低一级会员");
                        }
                    }
                }else{
                    ToastUtil.showToast("您不能购买更低一级会员");
                }
            }
        }

        @Override
        public void onFailure(int requestFlag, String msg, int statusCode) {
            super.onFailure(requestFlag, msg, statusCode);
        }
    };
    /**
     * Reads count when the button is tapped, so the amount sent is whatever tier was checked last.
     * The request object is given its URL, body and flag before start hands it the shared
     * callback.
     */
    public void openPay(){
        VipOpenReq req = new VipOpenReq();
        req.setUid(SPUtil.getString(this,"uid"));
        req.setVip_amount(count+"");

        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.VIP_OPEN_CHECK);
        request.setReqBean(req);
        request.setRequestFlag(0);
        request.start(callback);
    }
}
