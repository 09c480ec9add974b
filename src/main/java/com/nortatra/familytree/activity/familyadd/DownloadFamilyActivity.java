/*
 * Collects contact details for a family tree request, which is either a download or a
 * collaboration, chosen by the "type" extra. type drives both the title and localType. localType
 * is sent to FAMILY_DOWNLOAD along with the gid extra, the saved uid and the four inputs. On a
 * "2000" reply the user is taken back to MainActivity, and the server message is shown in every
 * case.
 */
package com.nortatra.familytree.activity.familyadd;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.FamilyDownloadReq;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

import okhttp3.Headers;

public class DownloadFamilyActivity extends BaseActivity {

    private EditText et_name, et_connect, et_address, et_cooperation;
    private TextView tv_submit;
    private String type;    //1:族谱下载  2:族谱完善
    private String localType = "1"; //下载还是协作   1：下载  2：协作

    @Override
    public void initComponents() {
        // Any type other than "1" is treated as "2", so an unknown value still submits as a
        // collaboration.
        type = getIntent().getStringExtra("type");
        if (type.equals("1"))
            localType = "1";
        else
            localType = "2";

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_download_family);
        et_name = (EditText) findViewById(R.id.et_name);
        et_connect = (EditText) findViewById(R.id.et_connect);
        et_address = (EditText) findViewById(R.id.et_address);
        et_cooperation = (EditText) findViewById(R.id.et_cooperation);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void initListener() {
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postDownloadInfo();
            }
        });
    }

    @Override
    public void initData() {
        if (type.equals("1"))
            titleLeftAndCenter("族谱下载");
        else
            titleLeftAndCenter("族谱完善");
    }

    private void postDownloadInfo() {
        // Contact name and contact method are required and checked in that order, so only the
        // first gap is reported. Address and note may be empty.
        if (StringUtil.isEmpty(et_name.getText().toString())) {
            ToastUtil.showToast(this, "请输入联系人");
            return;
        }
        if (StringUtil.isEmpty(et_connect.getText().toString())) {
            ToastUtil.showToast(this, "请输入联系方式");
            return;
        }
        showProgressDialog(this);
        FamilyDownloadReq req = new FamilyDownloadReq();
        req.setGid(getIntent().getStringExtra("gid"));
        req.setUid(SPUtil.getString(this, "uid"));
        // Text is sent untrimmed, exactly as typed.
        req.setContacts(et_name.getText().toString());
        req.setTel(et_connect.getText().toString());
        req.setAddress(et_address.getText().toString());
        req.setNote(et_cooperation.getText().toString());
        req.setType(localType);
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.FAMILY_DOWNLOAD);
        request.setReqBean(req);
        // Flag 0 is the requestCode the callback needs before it navigates.
        request.setRequestFlag(0);
        request.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        public void onSuccess(Headers headers, JSONObject responseObject, int requestCode) {
            super.onSuccess(headers, responseObject, requestCode);
            String code = responseObject.getString("code");
            String msg = responseObject.getString("msg");
            if ("2000".equals(code)) {
                if (requestCode == 0) {
                    Intent intent = new Intent();
                    intent.setClass(DownloadFamilyActivity.this, MainActivity.class);
                    // CLEAR_TOP makes an existing MainActivity in the task come forward and closes
                    // the activities above it, this one included.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
            // The server message is shown for both success and failure, so a rejected request
            // leaves the form filled for another try.
            ToastUtil.showToast(DownloadFamilyActivity.this, msg);
        }
    };
}
