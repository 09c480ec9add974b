/*
 * Takes QR code text, either typed into the field or passed in the "result" extra, and routes it
 * through onScanned, where the first matching branch wins. A caller waiting for a result gets an
 * ID back. Text containing "login" becomes an ordered broadcast. A hierarchical URI with payee_uid
 * opens a transfer. Anything else goes through idOf to a buddy search on the server. Every branch
 * except empty input and the search finishes the activity at once; the search finishes only when
 * the server returns a match.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.ryan.LocalMoneyActivity;
import com.nortatra.familytree.attre.Constant;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

/**
 * 扫一扫：二维码内容输入到输入框（或由 "result" 传入）后处理。
 * 为结果打开时返回推荐人 ID（结果码 821），电脑登录码广播给主界面，收款码和分店码（带 payee_uid）打开转账，
 * 其余按用户 ID 或手机号查找亲友。
 */
public class ScanActivity extends BaseActivity {

    private EditText et_result;
    private TextView tv_sure;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_scan);
        et_result = (EditText) findViewById(R.id.et_result);
        tv_sure = (TextView) findViewById(R.id.tv_sure);
    }

    @Override
    public void initListener() {
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims the typed text so surrounding whitespace never reaches the routing checks.
                onScanned(et_result.getText().toString().trim());
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("扫一扫");
        // When the screen is opened with a value, it is shown in the field and processed at once,
        // without a tap on tv_sure.
        String result = getIntent().getStringExtra("result");
        if (!StringUtil.isEmpty(result)) {
            et_result.setText(result);
            onScanned(result.trim());
        }
    }

    private void onScanned(String result) {
        if (StringUtil.isEmpty(result)) {
            ToastUtil.showToast(this, "请输入二维码内容");
            return;
        }
        // getCallingActivity is non-null only when this screen was started for a result, so this
        // check must come first; otherwise a caller expecting code 821 could be sent to a transfer
        // or search screen instead.
        if (getCallingActivity() != null) {
            // 资料设置页填推荐人 ID
            Intent data = new Intent();
            data.putExtra("recommend_id", idOf(result));
            setResult(821, data);
            finish();
            return;
        }
        // This is a plain substring match, so any text with "login" anywhere in it, including a
        // URL path or query, takes this branch before the transfer or search checks.
        if (result.contains("login")) {
            // 电脑端登录码：主界面收到后请求确认登录
            Intent intent = new Intent(Constant.LOGIN_PC);
            // setPackage limits delivery of the broadcast to receivers inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra("login_key", result);
            sendOrderedBroadcast(intent, null);
            ToastUtil.showToast(this, "已确认电脑端登录");
            finish();
            return;
        }
        Uri uri = Uri.parse(result);
        // isHierarchical guards getQueryParameter, which throws on opaque URIs such as "mailto:x".
        // A bare number like "12345" parses as a relative hierarchical URI with no query, so it
        // falls through to the search.
        if (uri.isHierarchical() && !StringUtil.isEmpty(uri.getQueryParameter("payee_uid"))) {
            // 收款码（分店码另带 branch_id）：转账给收款人
            Intent intent = new Intent(this, LocalMoneyActivity.class);
            intent.putExtra("otherid", uri.getQueryParameter("payee_uid"));
            // branch_id is null when the code carries no such parameter, and it is put into the
            // intent as null.
            intent.putExtra("branch_id", uri.getQueryParameter("branch_id"));
            startActivity(intent);
            finish();
            return;
        }
        searchBuddy(idOf(result));
    }

    /**
     * 链接取 recommend_id、uid 或 id 参数，没有时取最后一段路径；其他内容原样作为 ID
     */
    private String idOf(String result) {
        Uri uri = Uri.parse(result);
        if (uri.isHierarchical() && !StringUtil.isEmpty(uri.getScheme())) {
            String[] keys = {"recommend_id", "uid", "id"};
            for (String key : keys) {
                String value = uri.getQueryParameter(key);
                if (!StringUtil.isEmpty(value)) {
                    return value;
                }
            }
            if (!StringUtil.isEmpty(uri.getLastPathSegment())) {
                return uri.getLastPathSegment();
            }
        }
        return result;
    }

    private void searchBuddy(String phoneOrID) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.RELATIONS_SEARCHBUDDY);
        request.add("uid", SPUtil.getString(this, "uid"));
        // The value goes in telornum, so the server can match it as either a phone number or a
        // user ID.
        request.add("telornum", phoneOrID);
        request(0, request, new HttpListener<JSONObject>() {
            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                JSONObject obj = response.get();
                // Only code "2000" with a data object opens the details screen; any other code
                // shows the server's msg.
                if (obj != null && "2000".equals(obj.getString("code"))) {
                    JSONObject data = obj.getJSONObject("data");
                    if (data != null) {
                        Intent intent = new Intent(ScanActivity.this, DataDetailsActivity.class);
                        intent.putExtra("info", data.getString("other_uid"));
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ToastUtil.showToast(ScanActivity.this, obj == null ? "未找到该用户" : obj.getString("msg"));
                }
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {

            }
        }, false, true);
    }
}
