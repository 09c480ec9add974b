/*
 * Shows one clan member's profile, fetched by other_uid, and offers either chat or approval of
 * that member's clan request, chosen by the "type" extra. initComponents reads the extras, and
 * initData labels the bottom button and sends the detail request as what 0. onSucceed fills the
 * views and stores the parsed bean, which both click handlers need before they will navigate.
 * Approval sends request what 1, and its success shows the server message and closes the screen.
 * initListener attaches to views found in initView, so initView must run first.
 */
package com.nortatra.familytree.activity.zongqin;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.OtherZoneActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.vo.response.ZongQinDetailsBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.cstview.MyTextView;

public class ZongqinDetailsActivity extends BaseActivity implements HttpListener {
    private CornerImageView iv_head;
    private TextView tv_bottom;
    private MyTextView tv_name;
    private MyTextView tv_address;
    private MyTextView tv_id;
    private MyTextView tv_account;
    private MyTextView tv_birthday_num;

    private RelativeLayout rl_hehome;
    /**
     * Overwritten in initComponents: with no "type" extra it becomes 1, not this initial 2. Any
     * value other than 1 or 2 leaves the bottom button with no text and no action.
     */
    private int type = 2;
    /**
     * Replaced by the extra in initComponents and then read only by the two requests; it is null
     * if the intent lacks the extra.
     */
    private String other_uid = "";

    /**
     * Stays null until the detail request succeeds; the click handlers read it and do nothing
     * while it is still null.
     */
    private ZongQinDetailsBean zongQinDetailsBean;

    @Override
    public void initComponents() {
        type = getIntent().getIntExtra("type", 1);
        other_uid = getIntent().getStringExtra("other_uid");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_zongqin_details);
        iv_head = (CornerImageView) findViewById(R.id.iv_head);
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        tv_name = (MyTextView) findViewById(R.id.tv_name);
        tv_address = (MyTextView) findViewById(R.id.tv_address);
        tv_id = (MyTextView) findViewById(R.id.tv_id);
        tv_account = (MyTextView) findViewById(R.id.tv_account);
        tv_birthday_num = (MyTextView) findViewById(R.id.tv_birthday_num);

        rl_hehome = (RelativeLayout) findViewById(R.id.rl_hehome);
    }

    @Override
    public void initListener() {
        tv_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {//聊天界面
                    // Chat needs the id from the loaded bean, so taps made before the details
                    // arrive do nothing.
                    if (zongQinDetailsBean == null) return;
                    Intent intent = new Intent();
                    intent.putExtra("nid", zongQinDetailsBean.id);
                    intent.setClass(ZongqinDetailsActivity.this, ZongqinChartActivity.class);
                    startActivity(intent);
                } else if (type == 2) {//通过宗亲申请
                    // Approval needs only other_uid, so it can be sent before the details load.
                    agreeApply();
                }
            }
        });
        rl_hehome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zongQinDetailsBean == null) return;
                // Opens the member's zone in type 1, passing the login name, sex and id taken from
                // the loaded bean.
                Intent intent = new Intent(ZongqinDetailsActivity.this, OtherZoneActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("name",zongQinDetailsBean.user_login);
                intent.putExtra("sex",zongQinDetailsBean.sex);
                intent.putExtra("uid",zongQinDetailsBean.id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter(("宗亲详情"));
        if (type == 1) {
            tv_bottom.setText("聊天");
        } else if (type == 2) {
            tv_bottom.setText("通过");
        }
        // The response comes back to onSucceed as what 0.
        getDetails();
    }

    private void getDetails() {
        Request request = new FastJsonRequest(HttpAddress.ZONGQIN_DETAILS);
        request.add("other_uid", other_uid);
        // The leading 0 is the what code that onSucceed uses to route this response.
        request(0, request, this, false, true);
    }

    private void agreeApply() {
        Request request = new FastJsonRequest(HttpAddress.AGREE_ZONGQING_APPLY);
        // The logged-in user's uid is read from shared preferences under the key "uid".
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("other_uid", other_uid);
        request(1, request, this, false, true);
    }

    @Override
    public void onSucceed(int what, Response response) {
        try {
            JSONObject jsonObject = (JSONObject) response.get();
            String msg = jsonObject.getString("msg");
            // Only code "2000" counts as success. Any other code, and any exception while parsing,
            // is dropped without feedback.
            if ("2000".equals(jsonObject.getString("code"))) {
                if (what == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data != null) {
                        JSONObject info = data.getJSONObject("info");
                        if (info != null) {
                            // A missing data or info object skips this, so the bean stays null and
                            // both click handlers stay inert.
                            zongQinDetailsBean = JSON.parseObject(info.toString(), ZongQinDetailsBean.class);
                            if (!StringUtil.isEmpty(zongQinDetailsBean.avatar)) {
                                ImageLoader.getInstance().displayImage(zongQinDetailsBean.avatar, iv_head, GeneralUtil.getHeadOptions());
                            }
                            tv_name.setText(zongQinDetailsBean.user_login);
                            // Province and city are joined with no separator, so "A" and "B" show
                            // as "AB". Java string concatenation writes a null field as "null".
                            tv_address.setText(zongQinDetailsBean.province + zongQinDetailsBean.city);
                            tv_id.setText(zongQinDetailsBean.number);
                            tv_account.setText(zongQinDetailsBean.user_login);
                            tv_birthday_num.setText(zongQinDetailsBean.birthday);
                        }
                    }
                } else if (what == 1) {
                    ToastUtil.showToast(msg);
                    // A successful approval shows the message and then closes the screen.
                    finish();
                }

            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }
}
