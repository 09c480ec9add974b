/*
 * Saves a place name, with optional latitude and longitude, to the user's profile through
 * APP_EDIT_URL, and closes on a "2000" reply. The isEdit flag only decides whether the coordinate
 * fields are pre-filled from the "x" and "y" extras; the place name always starts empty.
 */
package com.nortatra.familytree.activity.zyx;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

/**
 * 选择所在位置：输入地点名称（经纬度选填）并保存到个人资料，资料页返回时重新加载
 */
public class SelectMapActivity extends BaseActivity {

    private EditText et_place, et_lat, et_lng;
    private TextView tv_save;
    private boolean isEdit;

    @Override
    public void initComponents() {
        isEdit = getIntent().getBooleanExtra("isEdit", false);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_select_map);
        et_place = (EditText) findViewById(R.id.et_place);
        et_lat = (EditText) findViewById(R.id.et_lat);
        et_lng = (EditText) findViewById(R.id.et_lng);
        tv_save = (TextView) findViewById(R.id.tv_save);
    }

    @Override
    public void initListener() {
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("所在位置");
        // 编辑时 x 为纬度，y 为经度
        if (isEdit) {
            // String.valueOf shows 30.5 as "30.5", and a missing extra shows "0.0".
            et_lat.setText(String.valueOf(getIntent().getDoubleExtra("x", 0)));
            et_lng.setText(String.valueOf(getIntent().getDoubleExtra("y", 0)));
        }
    }

    private void save() {
        String position = et_place.getText().toString().trim();
        // Only the place name is required. Empty coordinate fields are still sent, as empty
        // strings.
        if (StringUtil.isEmpty(position)) {
            ToastUtil.showToast(this, "请输入地点名称");
            return;
        }
        FastJsonRequest request = new FastJsonRequest(HttpAddress.APP_EDIT_URL);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("position", position);
        // The trimmed text is sent as typed, with no check that it is a number.
        request.add("lat", et_lat.getText().toString().trim());
        request.add("lng", et_lng.getText().toString().trim());
        request(0, request, new HttpListener<JSONObject>() {
            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                JSONObject obj = response.get();
                // Any other code, or a null body, keeps the screen open and shows the server's msg
                // or a generic failure toast.
                if (obj != null && "2000".equals(obj.getString("code"))) {
                    ToastUtil.showToast(SelectMapActivity.this, "保存成功");
                    finish();
                } else {
                    ToastUtil.showToast(SelectMapActivity.this, obj == null ? "保存失败" : obj.getString("msg"));
                }
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {

            }
        }, false, true);
    }
}
