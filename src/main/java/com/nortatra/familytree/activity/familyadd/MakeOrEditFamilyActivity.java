/*
 * Provides the form that creates a new family tree or edits an existing one, depending on the
 * "type" extra. In edit mode the fields are prefilled from a FamilyIntroInfoVO passed in a bundle,
 * and a district picker fills the province, city and area. postSubmit skips the server when
 * nothing has changed. Otherwise it checks the required fields and posts a MakeFamilyReq to the
 * create or edit URL. On success the callback broadcasts the FamilyIntroActivity refresh action
 * and opens FamilySituationActivity for the resulting gid.
 */
package com.nortatra.familytree.activity.familyadd;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.MakeFamilyReq;
import com.nortatra.familytree.vo.response.FamilyIntroInfoVO;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

import okhttp3.Headers;

import wheelpicker.control.DistrictPicker;

/**
 * 创建/编辑族谱
 */
public class MakeOrEditFamilyActivity extends BaseActivity {

    private LinearLayout ll_address;
    private TextView tv_address;
    private TextView tv_submit;
    private EditText et_title, et_author, et_family_number, et_family_top, et_number, et_rules, et_precepts;
    /**
     * Overwritten in initComponents by the "type" extra; the later showType.equals calls need that
     * extra to be present.
     */
    private String showType = "add";
    private DistrictPicker cityPicker;
    /**
     * Set either by the picker or by the edit prefill, and sent to the server as they are.
     */
    private String province, city, area;
    /**
     * Static, so it outlives this activity instance; the callback sets it to true on each response
     * that reaches onSuccess.
     */
    public static boolean isMakeOrEdit = false;
    /**
     * Non-null only in edit mode, where it drives the unchanged-form shortcut in postSubmit and
     * supplies the id.
     */
    private FamilyIntroInfoVO familyIntroInfoVO;

    @Override
    public void initComponents() {
        showType = getIntent().getStringExtra("type");
        // The picker starts on a fixed default district, with non-cyclic wheels showing 7 items
        // each.
        cityPicker = new DistrictPicker.Builder(this).textSize(17).province("北京市").city("北京辖区").district("东城区")
                .provinceCyclic(false).cityCyclic(false).districtCyclic(false).visibleItemsCount(7).itemPadding(7).build();
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_make_family);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_title = (EditText) findViewById(R.id.et_title);
        et_author = (EditText) findViewById(R.id.et_author);
        et_family_number = (EditText) findViewById(R.id.et_family_number);
        et_family_top = (EditText) findViewById(R.id.et_family_top);
        et_number = (EditText) findViewById(R.id.et_number);
        et_rules = (EditText) findViewById(R.id.et_rules);
        et_precepts = (EditText) findViewById(R.id.et_precepts);
    }

    @Override
    public void initListener() {
        cityPicker.setOnCityItemClickListener(new DistrictPicker.OnCityItemClickListener() {

            @Override
            public void onSelected(String... citySelected) {
                // The selection arrives in the order province, city, district, and the label joins
                // them with no separator.
                province = citySelected[0];
                city = citySelected[1];
                area = citySelected[2];
                tv_address.setText(province + city + area);
            }

            @Override
            public void onCancel() {

            }
        });

        ll_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before showing the picker so it does not cover the wheels.
                GeneralUtil.hideKeyboard(MakeOrEditFamilyActivity.this);
                cityPicker.show();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postSubmit();
            }
        });
    }

    @Override
    public void initData() {
        if (showType.equals("edit")) {
            titleLeftAndCenter("编辑族谱");
            // Expects a bundle extra named "bundle" that holds the value under the key
            // "familyIntroInfoVO".
            familyIntroInfoVO = (FamilyIntroInfoVO) getIntent().getBundleExtra("bundle").get("familyIntroInfoVO");
            et_title.setText(familyIntroInfoVO.getTitle());
            et_author.setText(familyIntroInfoVO.getAuthor());
            et_family_number.setText(familyIntroInfoVO.getName());
            et_family_top.setText(familyIntroInfoVO.getAncestor());
            // Built by the same concatenation that postSubmit uses, so an untouched address
            // compares as equal.
            tv_address.setText(familyIntroInfoVO.getProvince() + familyIntroInfoVO.getCity() + familyIntroInfoVO.getArea());
            et_number.setText(familyIntroInfoVO.getNumber());
            et_rules.setText(familyIntroInfoVO.getRules());
            et_precepts.setText(familyIntroInfoVO.getPrecepts());
            // Keeps the stored location so that a resubmit without reopening the picker sends the
            // original values.
            province = familyIntroInfoVO.getProvince();
            city = familyIntroInfoVO.getCity();
            area = familyIntroInfoVO.getArea();
        } else {
            titleLeftAndCenter("创建族谱");
        }
    }

    private void postSubmit() {
        // Nothing changed while editing: go straight to the next page without submitting
        if (familyIntroInfoVO != null) {
            String adds = familyIntroInfoVO.getProvince() + familyIntroInfoVO.getCity() + familyIntroInfoVO.getArea();

            // Each getter's result is compared with equals, so in edit mode none of them may be
            // null. For example, changing only the rules makes this false, and the code falls
            // through to validation and a real submit.
            if(familyIntroInfoVO.getPrecepts().equals(et_precepts.getText().toString())
                    && familyIntroInfoVO.getRules().equals(et_rules.getText().toString())
                    && familyIntroInfoVO.getTitle().equals(et_title.getText().toString())
                    && familyIntroInfoVO.getAuthor().equals(et_author.getText().toString())
                    && familyIntroInfoVO.getName().equals(et_family_number.getText().toString())
                    && familyIntroInfoVO.getAncestor().equals(et_family_top.getText().toString())
                    && adds.equals(tv_address.getText().toString())
                    && familyIntroInfoVO.getNumber().equals(et_number.getText().toString())){
                // The unchanged form goes to the same screen that a successful edit would open,
                // with the existing id.
                Intent intent = new Intent();
                intent.putExtra("gid",familyIntroInfoVO.getId());
                intent.setClass(MakeOrEditFamilyActivity.this, FamilySituationActivity.class);
                startActivity(intent);
                return;
            }
        }

        // The first empty required field shows its toast and stops the submit; rules and precepts
        // are optional.
        if (StringUtil.isEmpty(et_title.getText().toString())) {
            ToastUtil.showToast(MakeOrEditFamilyActivity.this, "请输入标题");
            return;
        }
        if (StringUtil.isEmpty(et_author.getText().toString())) {
            ToastUtil.showToast(MakeOrEditFamilyActivity.this, "请输入作者");
            return;
        }

        if (StringUtil.isEmpty(et_family_number.getText().toString())) {
            ToastUtil.showToast(MakeOrEditFamilyActivity.this, "请输入堂号");
            return;
        }
        if (StringUtil.isEmpty(et_family_top.getText().toString())) {
            ToastUtil.showToast(MakeOrEditFamilyActivity.this, "请输入始祖");
            return;
        }

        // The address is checked against the label's placeholder text rather than for emptiness.
        if (tv_address.getText().toString().equals("请选择地区")) {
            ToastUtil.showToast(MakeOrEditFamilyActivity.this, "请选择地区");
            return;
        }
        if (StringUtil.isEmpty(et_number.getText().toString())) {
            ToastUtil.showToast(MakeOrEditFamilyActivity.this, "请输入索取号");
            return;
        }

        showProgressDialog(MakeOrEditFamilyActivity.this);
        MakeFamilyReq bean = new MakeFamilyReq();
        // The user id comes from shared preferences, not from the form.
        bean.setUid(SPUtil.getString(MakeOrEditFamilyActivity.this, "uid"));
        bean.setTitle(et_title.getText().toString());
        bean.setAuthor(et_author.getText().toString());
        bean.setName(et_family_number.getText().toString());
        bean.setAncestor(et_family_top.getText().toString());
        bean.setRules(et_rules.getText().toString());
        bean.setPrecepts(et_precepts.getText().toString());
        bean.setProvince(province);
        bean.setCity(city);
        bean.setArea(area);
        bean.setNumber(et_number.getText().toString());
        HttpRequest request = HttpRequest.getInstance();
        // Edit mode adds the existing id and uses the edit URL; otherwise the create URL is used.
        // No request flag is set in either case.
        if (showType.equals("edit")) {
            bean.setId(familyIntroInfoVO.getId());
            request.setUrl(HttpAddress.EDIT_FAMILYTREE);
        } else {
            request.setUrl(HttpAddress.MAKE_FAMILYTREE);
        }
        request.setReqBean(bean);
        request.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(MakeOrEditFamilyActivity.this) {

        @Override
        protected void onSuccess(Headers headers, JSONObject res, int requestFlag) {
            super.onSuccess(headers, res, requestFlag);
            // Set before the response code is checked, so it also becomes true when the server
            // rejects the request.
            isMakeOrEdit = true;
            String code = res.getString("code");
            String msg = res.getString("msg");
            if ("2000".equals(code)) {
                String gid;
                // The gid comes from the existing record when editing, and from data.gid in the
                // response when creating.
                if(showType.equals("edit")) {
                    gid = familyIntroInfoVO.getId();
                }else {
                    gid = res.getJSONObject("data").getString("gid");
                }
                Intent myintent = new Intent();
                // Broadcasts the FamilyIntroActivity refresh action before opening the next
                // screen.
                myintent.setAction("com.nortatra.familytree.activity.familyadd.FamilyIntroActivity.Refresh");
                sendBroadcast(myintent);

                Intent intent = new Intent();
                intent.putExtra("gid", gid);
                // Continues to FamilySituationActivity for the new or edited tree, without
                // finishing this form.
                intent.setClass(MakeOrEditFamilyActivity.this, FamilySituationActivity.class);
                startActivity(intent);
            } else {
                ToastUtil.showToast(MakeOrEditFamilyActivity.this, msg);
            }
        }
    };
}
