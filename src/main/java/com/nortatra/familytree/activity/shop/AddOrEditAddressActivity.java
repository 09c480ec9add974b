/*
 * Collects a consignee's name, phone, region and street address, then saves it on the server as a
 * new or edited shipping address. Intent extras set the mode: a "type" string and an optional
 * serialized AddressVO inside a "bundle" extra. Region is chosen through a three-level
 * DistrictPicker whose callback fills province, city and area. Saving validates the inputs,
 * disables the save button and sends a request. The HttpListener callbacks re-enable the button
 * and, on code "2000", broadcast a refresh and close the screen.
 */
package com.nortatra.familytree.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.AddressVO;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

import wheelpicker.control.DistrictPicker;

/**
 * 收货地址的编辑和增加
 */
public class AddOrEditAddressActivity extends BaseActivity implements View.OnClickListener,HttpListener<JSONObject> {

    // 容器
    private LinearLayout ll_main, ll_district;
    // 输入框
    private EditText et_name, et_phone, et_addressdetails;
    // 保存
    private TextView tv_save;
    // 地区
    private TextView tv_district;
    private DistrictPicker cityPicker;
    /**
     * Hold the picked or prefilled region parts. All three must be non-empty before saving, and
     * each is sent as its own request field.
     */
    private String province, city, area;
    private String[] resultList;
    private String selectStreet, streetAddress;

    private String type;
    /**
     * When this is non-null, saving goes to the edit endpoint, whatever the value of type.
     */
    private AddressVO addressVO;

    @Override
    public void initComponents() {
        if(getIntent()!=null){
            Intent intent = getIntent();
            type = intent.getStringExtra("type");
            Bundle bundle = intent.getBundleExtra("bundle");
            if(bundle!=null){
                addressVO = (AddressVO) bundle.getSerializable("addressVO");
            }
        }

        // The picker opens on a default region, but tv_district stays empty until a selection or
        // prefilled data sets it.
        cityPicker = new DistrictPicker.Builder(this)
                .textSize(17)
                .province("北京市")
                .city("北京辖区")
                .district("东城区")
                .provinceCyclic(false)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(7)
                .build();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_or_edit_address);

        ll_main = (LinearLayout) findViewById(R.id.ll_main);

        ll_district= (LinearLayout) findViewById(R.id.ll_district);

        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_addressdetails = (EditText) findViewById(R.id.et_addressdetails);

        tv_save = (TextView) findViewById(R.id.tv_save);

        tv_district= (TextView)findViewById(R.id.tv_district);
    }

    @Override
    public void initListener() {
        ll_district.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        // Relies on cityPicker from initComponents and tv_district from initView already existing.
        cityPicker.setOnCityItemClickListener(new DistrictPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelect) {
                // The picker passes three values in the order province, city, district, and the
                // label joins them with single spaces.
                province = citySelect[0];
                city = citySelect[1];
                area = citySelect[2];
                tv_district.setText(citySelect[0]+" "+citySelect[1]+" "+citySelect[2]);
            }

            @Override
            public void onCancel() {
            }
        });

    }

    @Override
    public void initData() {
        // The form is prefilled only when type is "edit" and a VO arrived. Copying the VO's region
        // into the fields lets an unchanged region pass the save check.
        if(type.equals("edit")&&addressVO!=null){
            titleLeftAndCenter("编辑收货地址");
            et_name.setText(addressVO.consignee);
            et_phone.setText(addressVO.mobile);
            tv_district.setText(addressVO.province+" "+addressVO.city+" "+addressVO.area);
            this.province = addressVO.province;
            this.city = addressVO.city;
            this.area = addressVO.area;
            et_addressdetails.setText(addressVO.address);
        }else{
            titleLeftAndCenter("新增收货地址");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_district:
                GeneralUtil.hideKeyboard(this);
                cityPicker.show();
                break;
            case R.id.tv_save:
                // Checks run in this order and stop at the first failure with a toast. The pattern
                // needs exactly 11 digits: a 1, a second digit from 3 to 9, then nine more digits.
                // So 13812345678 passes, while 12812345678 fails on its second digit.
                if (!et_phone.getText().toString().matches("^(1(([3456789][0-9])))\\d{8}$")) {
                    ToastUtil.showToast(this,"请输入有效的手机号码");
                    return;
                }
                if (StringUtil.isEmpty(et_name.getText().toString())) {
                    ToastUtil.showToast(this,"姓名不能为空");
                    return;
                }
                if (StringUtil.isEmpty(et_addressdetails.getText().toString())) {
                    ToastUtil.showToast(this,"详细地址不能为空");
                    return;
                }
                // In add mode this blocks saving until a region has been picked.
                if (StringUtil.isEmpty(province) || StringUtil.isEmpty(city) || StringUtil.isEmpty(area)) {
                    ToastUtil.showToast(this,"您还没有选择所在的省市区");
                    return;
                }

                addOrEditAddress();
                break;
        }
    }

    /**
     * 添加或者编辑地址
     */
    private void addOrEditAddress() {
        // The button stays disabled until onSucceed or onFailed runs, so repeated taps cannot send
        // duplicate saves.
        tv_save.setEnabled(false);
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.ADDRESS_ADD);
        // The add request built above is replaced here. Edits send the address id and keep the
        // existing default flag, while new addresses are sent as non-default with 0.
        if(addressVO!=null){
            request = new FastJsonRequest(HttpAddress.ADDRESS_EDIT);
            request.add("id", addressVO.id);
            request.add("is_default", addressVO.is_default);
        }else{
            request.add("is_default", 0);
        }
        request.add("consignee", et_name.getText().toString());
        request.add("mobile", et_phone.getText().toString());
        request.add("province", province);
        request.add("city", city);
        request.add("area", area);
        request.add("address", et_addressdetails.getText().toString());
        // The user id is read from shared preferences under the "uid" key.
        request.add("uid",SPUtil.getString(this, "uid"));

        // Request id 1 is what routes the reply to case 1 in onSucceed.
        request(1,request,this,false,true);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        tv_save.setEnabled(true);
        switch (what){
            case 0:
                break;
            case 1:
                // Any reply with a body shows the server's msg, but only code "2000" counts as
                // success and closes the screen.
                JSONObject jsonObject = response.get();
                if(jsonObject!=null){
                    com.nortatra.familytree.nohttp.ToastUtil.showToast(jsonObject.getString("msg"));
                    if(!StringUtil.isEmpty(jsonObject.getString("code"))&&jsonObject.getString("code").equals("2000")){
                        //添加广播，刷新收货地址
                        Intent intent = new Intent();
                        // Receivers registered for this action are notified so they can reload
                        // addresses before this screen finishes.
                        intent.setAction("com.nortatra.standardmarket.REFRESH_ADDRESS");
                        sendBroadcast(intent);
                        //关闭当前的界面
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // A failure only re-enables saving, so the form keeps its contents for a retry.
        tv_save.setEnabled(true);
    }
}
