/*
 * Shows one association member's profile read-only. initData takes the member id from the
 * launching intent and asks the server for the details. onSucceed then fills the text views and
 * the avatar from the reply. The same id field is used by the details request and by the company
 * and product rows, which open PhotosActivity and each send their own type value.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.MemberDetailsBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

/**
 *  成员详情
 */
public class MemerDetailsActivity  extends BaseActivity implements HttpListener {
    private  ImageView iv_logo; //头像
    private TextView tv_name,tv_phone,tv_desc,tv_address,tv_compony,tv_business,tv_tedian,tv_duijie,tv_xuqiu;
    private RelativeLayout rl_comony,rl_product;

    private  MemberDetailsBean memberDetailsBean;
    private String id;

    /**
     * Set to 2 by the company row and to 3 by the product row just before it is sent as the "type"
     * extra; nothing else reads it between clicks.
     */
    private int type = 0;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_memer_details);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_compony = (TextView) findViewById(R.id.tv_compony);
        tv_business = (TextView) findViewById(R.id.tv_business);
        tv_tedian = (TextView) findViewById(R.id.tv_tedian);

        tv_duijie = (TextView) findViewById(R.id.tv_duijie);
        tv_xuqiu = (TextView) findViewById(R.id.tv_xuqiu);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        rl_comony = (RelativeLayout) findViewById(R.id.rl_comony);
        rl_product = (RelativeLayout) findViewById(R.id.rl_product);
    }

    @Override
    public void initListener() {
        // The two rows open the same PhotosActivity and differ only in the type they send along
        // with this member's id.
        rl_comony.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                Intent intent = new Intent();
                intent.setClass(MemerDetailsActivity.this, PhotosActivity.class);
                intent.putExtra("type",type);
                intent.putExtra("id",id);
                startActivity(intent);
            }
        });
        rl_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 3;
                Intent intent = new Intent();
                intent.setClass(MemerDetailsActivity.this, PhotosActivity.class);
                intent.putExtra("type",type);
                intent.putExtra("id",id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("成员详情");
        // The id is null if the launching intent carried no "id" extra; the details request and
        // both rows then pass that null along unchanged.
        id= getIntent().getStringExtra("id");
        getDetails(true);
    }

    private void  getDetails(boolean loading){
        // Tag 0 comes back as what in onSucceed, which acts only on that tag; loading is passed
        // through unchanged.
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.ASSOCIATION_MEMBER_DETAILS);
        request.add("id",id);
        request(0, request,this, false, loading);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject object = (JSONObject)response.get();
        // The reply is used only when its code string equals "2000". Comparing from the literal
        // side means a missing code just skips the update.
        String code = object.getString("code");
        if("2000".equals(code)){
          if(what== 0){
                JSONObject data = object.getJSONObject("data");
                JSONObject info = data.getJSONObject("info");
                // Without an info object the views keep whatever they showed before.
                if(info!=null){
                    // The info object is turned back into a string and parsed into
                    // MemberDetailsBean so its fields can be read by name.
                    memberDetailsBean = JSON.parseObject(info.toString(), MemberDetailsBean.class);
                    tv_name.setText(memberDetailsBean.name);
                    tv_phone.setText(memberDetailsBean.mobile);
                    tv_desc.setText(memberDetailsBean.company_shortname);
                    tv_address.setText(memberDetailsBean.company_shortname);
                    tv_compony.setText(memberDetailsBean.company_name);
                    tv_business.setText(memberDetailsBean.company_business);
                    tv_tedian.setText(memberDetailsBean.product_desc);
                    tv_duijie.setText(memberDetailsBean.source);
                    tv_xuqiu.setText(memberDetailsBean.requirement);
                    // Glide loads the avatar URL asynchronously into iv_logo and ties the load to
                    // this activity's lifecycle.
                    Glide.with(this).load(memberDetailsBean.image).into(iv_logo);
                }
            }

        }

    }

    @Override
    public void onFailed(int what, Response response) {

    }
}
