/*
 * Search screen where the user enters a phone number or ID and presses the keyboard's search key.
 * The text and the stored uid are sent to the buddy-search address through the shared HttpRequest
 * instance. When the reply's code is "2000" and it has data, the found user's other_uid is passed
 * to DataDetailsActivity.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.SearchReqBean;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

import okhttp3.Headers;

public class AddRelationActivity extends BaseActivity {
    private EditText et_search;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_relation);
        et_search = (EditText) findViewById(R.id.et_search);
    }

    @Override
    public void initListener() {
        // The listener fires for any editor action, but only the search action starts a request.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 先隐藏键盘
                    ((InputMethodManager) AddRelationActivity.this.getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(AddRelationActivity.this.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    // The keyboard is hidden before the request so it does not cover the progress
                    // dialog or the next screen.
                    addRelation();
                }
                // Returning false lets the default handling of the action run as well.
                return false;
            }
        });
    }


    private void addRelation() {
        final String phoneOrID = et_search.getText().toString().trim();
        if(StringUtil.isEmpty(phoneOrID)){
            ToastUtil.showToast(this,"\u8bf7\u8f93\u5165ID\u6216\u8005\u624b\u673a\u53f7\u8fdb\u884c\u641c\u7d22");
            return;
        }
        showProgressDialog(this);
        SearchReqBean searchReqBean = new SearchReqBean();
        searchReqBean.setUid(SPUtil.getString(FamilyApplication.myApplication, "uid"));
        searchReqBean.setTelornum(phoneOrID);
        // HttpRequest is a shared instance set up through setters, so the bean, flag and URL are
        // all set just before start to keep a value left over from another request from being
        // used.
        HttpRequest instance = HttpRequest.getInstance();
        instance.setReqBean(searchReqBean);
        // Flag 0 comes back as requestFlag in onSuccess.
        instance.setRequestFlag(0);
        instance.setUrl(HttpAddress.RELATIONS_SEARCHBUDDY);
        instance.start(new HttpCallBack(this) {
            @Override
            protected void onSuccess(Headers headers, JSONObject responeObj, int requestFlag) {
                super.onSuccess(headers, responeObj, requestFlag);
                // The dialog is closed before the code is checked so it goes away in both
                // branches.
                dismissProgressDialog();
                if ("2000".equals(responeObj.getString("code"))) {
                    final JSONObject data = responeObj.getJSONObject("data");
                    // A success reply without data neither opens a screen nor shows a message.
                    if (data != null) {
                        Intent intent = new Intent(AddRelationActivity.this, DataDetailsActivity.class);
                        // The other user's id is passed under the "info" extra, which
                        // DataDetailsActivity reads.
                        intent.putExtra("info", data.getString("other_uid"));
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.showToast(AddRelationActivity.this, responeObj.getString("msg"));
                }

            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("\u6dfb\u52a0\u5173\u7cfb");
    }


}
