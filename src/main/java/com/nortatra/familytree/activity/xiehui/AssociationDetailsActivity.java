/*
 * Shows one association's details, loaded by the id passed in the launching intent. Each onResume
 * sends a request with the stored uid and that id. onSucceed parses the data object into
 * associationBean, and setValue copies it into the views and shows or hides sections by the join
 * and admin flags. The click handlers read associationBean to build intents for the member, apply,
 * QR code, edit and full-text screens, so what they pass reflects the last successful load.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nortatra.familytree.vo.response.AssociationBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

/**
 * 商协详情
 *
 */
public class AssociationDetailsActivity extends BaseActivity implements HttpListener {

    private TextView tv_right,tv_apply,tv_name,tv_address,tv_desc,tv_mubiao,tv_huizhangname,tv_huizhangphone,tv_huizhangdesc,tv_count,tv_creattime,tv_member;
    private LinearLayout ll_join,ll_edit,ll_intro_details,ll_captain_intro,ll_mubiao;
    private ImageView iv_logo;
    private RelativeLayout rl_qrcode;

    /**
     * Association id from the launching intent's "id" extra; it is sent as the request's id
     * parameter on every reload.
     */
    private String id;
    /**
     * Last parsed server record; null until the first successful load, and replaced as a whole on
     * each later one.
     */
    private AssociationBean associationBean;
    @Override
    public void initComponents() {
        setContentView(R.layout.activity_xie_hui_details);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_apply = (TextView) findViewById(R.id.tv_apply);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_mubiao = (TextView) findViewById(R.id.tv_mubiao);
        tv_huizhangname = (TextView) findViewById(R.id.tv_huizhangname);
        tv_huizhangphone = (TextView) findViewById(R.id.tv_huizhangphone);
        tv_huizhangdesc = (TextView) findViewById(R.id.tv_huizhangdesc);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_creattime = (TextView) findViewById(R.id.tv_creattime);
        tv_member = (TextView) findViewById(R.id.tv_member);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);

        rl_qrcode = (RelativeLayout) findViewById(R.id.rl_qrcode);

        ll_join = (LinearLayout) findViewById(R.id.ll_join);
        ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
        ll_intro_details = (LinearLayout) findViewById(R.id.ll_intro_details);
        ll_captain_intro = (LinearLayout) findViewById(R.id.ll_captain_intro);
        ll_mubiao = (LinearLayout) findViewById(R.id.ll_mubiao);
    }

    @Override
    public void initView() {
        id=getIntent().getStringExtra("id");
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // The id and is_admin come from the loaded record, not from this activity's
                // intent; AssociationPersonActivity reads them back as union_id and is_admin.
                intent.putExtra("union_id",associationBean.id);
                intent.putExtra("is_admin",associationBean.is_admin);
                intent.setClass(AssociationDetailsActivity.this,AssociationPersonActivity.class);
                startActivity(intent);
            }
        });
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("union_id",associationBean.id);
                intent.setClass(AssociationDetailsActivity.this,ApplyJoinActivity.class);
                startActivity(intent);

            }
        });
        tv_member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // MemberListActivity gets the association id under the key "id", unlike the
                // "union_id" key used by the personal-centre and apply screens.
                intent.putExtra("id",associationBean.id);
                intent.putExtra("is_admin",associationBean.is_admin);
                intent.setClass(AssociationDetailsActivity.this,MemberListActivity.class);
                startActivity(intent);

            }
        });
        rl_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the QR code screen only when a record is loaded and its code_url is
                // non-empty; otherwise the tap does nothing.
                if(associationBean!=null&&!StringUtil.isEmpty(associationBean.code_url)){
                    Intent intent=new Intent();
                    intent.putExtra("codeUrl",associationBean.code_url);
                    intent.putExtra("associationName",associationBean.union_name);
                    intent.setClass(AssociationDetailsActivity.this,AssocisationCodeActivity.class);
                    startActivity(intent);
                }
            }
        });
        ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // Passes the whole record to the edit screen; because onResume reloads whenever
                // this screen returns to the front, the fields are fetched again after editing.
                intent.putExtra("associationBean",associationBean);
                intent.setClass(AssociationDetailsActivity.this,UnionEditActivity.class);
                startActivity(intent);
            }
        });
        ll_intro_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(AssociationDetailsActivity.this,UnionDetailsActivity.class);
                // The intent is built first but dropped if no record is loaded yet, so a tap
                // before the first response is ignored.
                if(associationBean==null) return;
                intent.putExtra("desc",associationBean.desc);
                startActivity(intent);
            }
        });
        ll_captain_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(AssociationDetailsActivity.this,UnionDetailsActivity.class);
                if(associationBean==null) return;
                // Same full-text screen as the intro row, given user_introduce instead of desc.
                intent.putExtra("desc",associationBean.user_introduce);
                startActivity(intent);
            }
        });
        ll_mubiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(AssociationDetailsActivity.this,UnionDetailsActivity.class);
                if(associationBean==null) return;
                // Same full-text screen again, this time given the development text.
                intent.putExtra("desc",associationBean.development);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("商会详情");
        tv_right.setText("个人中心");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every return to the front, so changes made in the screens
        // opened from here are fetched again; isShowLoading is false here.
        getList(false);
    }

    private void getList(boolean isShowLoading){
        Request request = new FastJsonRequest(HttpAddress.ASSOCIATION_DETAILS);
        request.add("uid", SPUtil.getString(this,"uid"));
        request.add("id", id);

        // Request code 0 is the one onSucceed acts on, and this activity is the listener for both
        // success and failure.
        request(0,request,  this, false, isShowLoading);

    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject jsonObject= (JSONObject) response.get();
        // Only a response whose code field is the string "2000" is applied; any other code leaves
        // the previous values on screen.
        if("2000".equals(jsonObject.getString("code"))){
            if(what==0){
                JSONObject data= (JSONObject) jsonObject.get("data");
                // A missing data object also leaves the screen unchanged.
                if(data!=null){
                    associationBean=JSON.parseObject(data.toString(),AssociationBean.class);
                    setValue();
                }

            }
        }
    }


    private void setValue(){
        // is_join 0 shows the join bar and hides tv_right and tv_member, 1 does the reverse, and
        // any other value leaves their visibility as it was.
        if(associationBean.is_join==0){
            ll_join.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.GONE);
            tv_member.setVisibility(View.GONE);
        }else if(associationBean.is_join==1){
            ll_join.setVisibility(View.GONE);
            tv_right.setVisibility(View.VISIBLE);
            tv_member.setVisibility(View.VISIBLE);
        }
        // The edit row is shown only when is_admin equals 1; 0 or any other value hides it.
        if(associationBean.is_admin==1){
            ll_edit.setVisibility(View.VISIBLE);
        }else{
            ll_edit.setVisibility(View.GONE);
        }
        // Glide shows icon_preview_error when the logo cannot be loaded.
        Glide.with(this)
                .load(associationBean.logo_image)
                .error(R.drawable.icon_preview_error)
                .into(iv_logo);
        tv_name.setText(associationBean.union_name);
        // Province, city and area are joined with no separator.
        tv_address.setText(associationBean.province+associationBean.city+associationBean.area);
        // An empty desc keeps whatever text the view already shows.
        if(!StringUtil.isEmpty(associationBean.desc)){
            tv_desc.setText(associationBean.desc);
        }
        tv_mubiao.setText(associationBean.development);

        tv_huizhangname.setText(associationBean.name);
        tv_huizhangphone.setText(associationBean.mobile);
        tv_huizhangdesc.setText(associationBean.user_introduce);
        // The member count is shown with the character 人 appended, e.g. 12 becomes "12人".
        tv_count.setText(associationBean.member_num+"人");
        // Appending "000" scales the numeric create_time by 1000 as text, e.g. 1500000000 becomes
        // "1500000000000", before DateUtil formats it as yyyy-MM-dd.
        tv_creattime.setText(DateUtil.starmpToData(associationBean.create_time+"000","yyyy-MM-dd"));

    }


    /**
     * Failures are ignored; the views keep what the last successful load set.
     */
    @Override
    public void onFailed(int what, Response response) {

    }
}
