/*
 * Shows membership privileges for the level passed in the "vip" extra and fetches current prices
 * from the server. initData chooses between the annual and lifetime views and decides whether the
 * buy button and the upgrade tabs are usable. Tab taps in onClick switch the displayed price and
 * description. The buy button forwards the three fetched prices to VipPayActivity.
 */
package com.nortatra.familytree.activity.familyadd;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.bean.ReqBean;

import commonutils.StringUtil;
import commonutils.UrlEncodeJudge;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

public class VipIntroductionActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_lvone, tv_lvtwo, tv_lvthree, tv_level_top, tv_submit;
    private ImageView iv_nian,iv_zhong;
    /**
     * Filled by loadData from the reply keys "1", "10" and "99"; they stay null until that reply
     * arrives.
     */
    private String one,ten,fortyThree;
    private TextView tv_money,tv_desc,tv_nian,tv_zhong,tv_level_top1,tv_level_middle,tv_level_bottom;
    /**
     * Read from the intent with a default of 0; initData handles 0 to 3, and other values leave
     * the layout as inflated.
     */
    private int vip;

    @Override
    public void initComponents() {
        vip = getIntent().getIntExtra("vip",0);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_vip_introduction);
        tv_lvone = (TextView) findViewById(R.id.tv_lvone);
        tv_lvtwo = (TextView) findViewById(R.id.tv_lvtwo);
        tv_lvthree = (TextView) findViewById(R.id.tv_lvthree);
        tv_level_top = (TextView) findViewById(R.id.tv_level_top);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        iv_nian = (ImageView) findViewById(R.id.iv_nian);
        iv_zhong = (ImageView) findViewById(R.id.iv_zhong);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_nian = (TextView) findViewById(R.id.tv_nian);
        tv_zhong = (TextView) findViewById(R.id.tv_zhong);
        // Uses the same id as tv_level_top, so both fields refer to one view.
        tv_level_top1 = (TextView) findViewById(R.id.tv_level_top);
        tv_level_middle = (TextView) findViewById(R.id.tv_level_middle);
        tv_level_bottom = (TextView) findViewById(R.id.tv_level_bottom);
    }

    @Override
    public void initListener() {
        tv_submit.setOnClickListener(this);
        tv_lvtwo.setOnClickListener(this);
        tv_lvthree.setOnClickListener(this);
        tv_nian.setOnClickListener(this);
        tv_zhong.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("会员介绍");
        // These two are selected for every vip value; only the other indicators depend on vip.
        tv_lvone.setSelected(true);
        tv_level_top.setSelected(true);
        loadData();

        // For 0, the annual view is shown with the bottom level hidden. For 1 or 2, the lifetime
        // view is shown with the top two levels selected. For 3, all levels are selected, the buy
        // button is hidden and the tier tabs are disabled.
        switch (vip) {
            case 0:
                tv_lvtwo.setSelected(false);
                tv_lvthree.setSelected(false);

                iv_nian.setVisibility(View.VISIBLE);
                iv_zhong.setVisibility(View.GONE);
                tv_desc.setText("年费会员特权");

                tv_level_top1.setSelected(false);
                tv_level_middle.setSelected(false);
                tv_level_bottom.setSelected(false);
                tv_level_bottom.setVisibility(View.GONE);

                tv_submit.setVisibility(View.VISIBLE);
                tv_lvtwo.setEnabled(true);
                tv_lvthree.setEnabled(true);
                break;
            case 1:
            case 2:
                tv_lvtwo.setSelected(true);
                tv_lvthree.setSelected(false);

                iv_nian.setVisibility(View.GONE);
                iv_zhong.setVisibility(View.VISIBLE);
                tv_desc.setText("终身会员特权");

                tv_level_top1.setSelected(true);
                tv_level_middle.setSelected(true);
                tv_level_bottom.setSelected(false);
                tv_level_bottom.setVisibility(View.VISIBLE);

                tv_submit.setVisibility(View.VISIBLE);
                tv_lvtwo.setEnabled(true);
                tv_lvthree.setEnabled(true);
                break;
            case 3:
                tv_lvtwo.setSelected(true);
                tv_lvthree.setSelected(true);

                iv_nian.setVisibility(View.GONE);
                iv_zhong.setVisibility(View.VISIBLE);
                tv_desc.setText("终身会员特权");

                tv_level_top1.setSelected(true);
                tv_level_middle.setSelected(true);
                tv_level_bottom.setSelected(true);
                tv_level_bottom.setVisibility(View.VISIBLE);

                tv_submit.setVisibility(View.GONE);
                tv_lvtwo.setEnabled(false);
                tv_lvthree.setEnabled(false);
                break;
        }
    }


    private void loadData(){
        // The dialog is dismissed in onSuccess before the code is checked.
        showProgressDialog(this);
        ReqBean reqBean = new ReqBean();
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setReqBean(reqBean);
        httpRequest.setUrl(HttpAddress.MEMBER_MEMBERPRICE);
        httpRequest.start(new HttpCallBack(this){
            @Override
            protected void onSuccess(Headers responseHeaders, com.alibaba.fastjson.JSONObject result, int what) {
                super.onSuccess(responseHeaders, result, what);
                VipIntroductionActivity.this.dismissProgressDialog();
                if("2000".equals(result.getString("code"))){
                    com.alibaba.fastjson.JSONObject data = null;
                    // If reading the data object throws, data stays null and the prices are not
                    // set.
                    try{
                        data = result.getJSONObject("data");
                    }catch (Exception e){}
                    if(data != null){
                        one = data.getString("1");
                        ten = data.getString("10");
                        fortyThree = data.getString("99");
                        // vip 0 shows the annual price from key "1", and 1 to 3 show the lifetime
                        // price from key "99"; ten is only forwarded on purchase.
                        switch (vip) {
                            case 0:
                                tv_money.setText("年费会员" + one + "元/年");
                                break;
                            case 1:
                            case 2:
                            case 3:
                                tv_money.setText("终身会员" + fortyThree + "元");
                                break;
                        }
                    }
                }else{
                    ToastUtil.showToast(VipIntroductionActivity.this,result.getString("msg"));
                }
            }
        });
    }

    /**
     * 重写父类方法，使tv_left呼应点击事件
     * @param left
     */
    @Override
    public void titleLeftAndCenter(String left) {
        // A missing back view is tolerated, and then only the centre title is set.
        MyTextView tv_left = (MyTextView) findViewById(R.id.tv_left);
        if (tv_left != null) {
            tv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        MyTextView tv_center = (MyTextView) findViewById(R.id.tv_center);
        tv_center.setTextColor(Color.WHITE);
        // The title is decoded only when it looks URL-encoded.
        if(UrlEncodeJudge.hasUrlEncoded(left)) {
            left = StringUtil.urlDecode(left);
        }
        // Titles longer than 10 characters are cut; for example, a 12-character title shows its
        // first 10 characters followed by "...".
        if(left.length() > 10){
            tv_center.setMyText(left.substring(0,10)+"...");
        }else {
            tv_center.setMyText(left);
        }
    }

    /**
     * tv_lvone has no listener, so only the annual and lifetime tabs and the buy button arrive
     * here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_lvtwo:
            case R.id.tv_nian:
                tv_money.setText("年费会员" + one + "元/年");
                tv_desc.setText("年费会员特权");

                iv_nian.setVisibility(View.VISIBLE);
                iv_zhong.setVisibility(View.GONE);

                tv_level_bottom.setVisibility(View.GONE);
                // Buying the annual tier is offered only when vip is 0; for 1 or 2 the button is
                // hidden, and for 3 its visibility is left unchanged.
                switch (vip) {
                    case 0:
                        tv_submit.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                    case 2:
                        tv_submit.setVisibility(View.GONE);
                        break;
                }
                break;
            case R.id.tv_lvthree:
            case R.id.tv_zhong:
                tv_money.setText("终身会员" + fortyThree + "元");
                iv_nian.setVisibility(View.GONE);
                iv_zhong.setVisibility(View.VISIBLE);
                tv_desc.setText("终身会员特权");

                // For vip 3 neither branch runs, so the bottom level and the buy button keep the
                // state set in initData.
                switch (vip) {
                    case 0:
                        tv_level_bottom.setVisibility(View.VISIBLE);
                        tv_submit.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                    case 2:
                        tv_level_bottom.setVisibility(View.VISIBLE);
                        tv_submit.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case R.id.tv_submit:
                // Prices are passed as strings, and they are still null if loadData has not yet
                // returned.
                Intent intent = new Intent(this, VipPayActivity.class);
                intent.putExtra("one", one);
                intent.putExtra("ten", ten);
                intent.putExtra("fortyThree", fortyThree);
                startActivity(intent);
                break;
        }
    }
}
