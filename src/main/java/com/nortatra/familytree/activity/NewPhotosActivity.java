/*
 * Builds the screen that creates a family-tree photo album: the user enters a name and a
 * description and picks who may see the album, then saves it to the server. initComponents reads
 * the uid extra. initView inflates the layout and a bottom popup whose choices set both a label
 * and the numeric state field. Saving checks the name, URL-encodes the text into a request bean
 * and sends it through the shared HttpRequest instance. A successful response shows the server
 * message, sets a preference flag and closes the screen.
 */
package com.nortatra.familytree.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.NewPhotosReqBean;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

/**
 * 家谱相册的新建相册
 */
public class NewPhotosActivity extends BaseActivity {
    private MyTextView mTv_right;
    private EditText mEt_phone_name;
    private EditText mEt_photo_desc;
    private RelativeLayout mRl_permission;
    private String mUid;
    private MyTextView tv_permission;
    private PopupWindow popSelect; //选择
    /**
     * Visibility code sent as the status field. It starts at 1, so saving without opening the
     * popup sends the same value as the 好友可见 choice.
     */
    private int state = 1;//所见权限

    @Override
    public void initComponents() {
        // The uid extra is copied into the request unchanged; if the launching intent has none,
        // the field stays null.
        mUid = getIntent().getStringExtra("uid");
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_new_photos);
        mTv_right = (MyTextView) findViewById(R.id.tv_right);
        mEt_phone_name = (EditText) findViewById(R.id.et_phone_name);
        mEt_photo_desc = (EditText) findViewById(R.id.et_photo_desc);
        mRl_permission = (RelativeLayout) findViewById(R.id.rl_permission);
        tv_permission = (MyTextView) findViewById(R.id.tv_permission);
        /**permission Popuwinder**/
        View view = View.inflate(this, R.layout.pop_select, null);
        view.findViewById(R.id.tv_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option writes both the visible label and state, keeping them in step: 好友可见
                // is 1, 宗亲好友可见 is 4 and 仅自己可见 is 3.
                tv_permission.setText("好友可见");
                state = 1;
                popSelect.dismiss();
            }
        });
        view.findViewById(R.id.tv_zongqing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_permission.setText("宗亲好友可见");
                state = 4;
                popSelect.dismiss();
            }
        });
        view.findViewById(R.id.tv_secret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_permission.setText("仅自己可见");
                state = 3;
                popSelect.dismiss();
            }
        });
        view.findViewById(R.id.rl_dissmis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelect.dismiss();
            }
        });
        popSelect = getPopupWindow(view);
    }

    @Override
    public void initListener() {
        mTv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNetData();
            }
        });
        mRl_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden first so it does not sit over the bottom-anchored
                // popup; with no focused view there is nothing to hide.
                View focus = NewPhotosActivity.this.getCurrentFocus();
                if (focus != null) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                popSelect.showAtLocation(mRl_permission, Gravity.BOTTOM,  0, 0);
            }
        });
    }

    @Override
    public void initData() {
        super.titleLeftAndCenter("新建相册");
        mTv_right.setVisibility(View.VISIBLE);
        mTv_right.setText("保存");
    }
    /**
     * 提交信息给服务器
     */
    private void sendNetData() {
        // Only the album name is required; an empty description is sent as an empty encoded
        // string.
        if (TextUtils.isEmpty(mEt_phone_name.getText().toString())) {
            ToastUtil.showToast(FamilyApplication.myApplication, "请给相册取一个名~");
            return;
        }
        NewPhotosReqBean reqBean = new NewPhotosReqBean();
        reqBean.setUid(mUid);
        // Title and description are URL-encoded before they go into the bean, and state is sent as
        // its decimal text, e.g. 4 becomes "4".
        reqBean.setTitle(StringUtil.urlEncode(mEt_phone_name.getText().toString()));
        reqBean.setDesc(StringUtil.urlEncode(mEt_photo_desc.getText().toString()));
        reqBean.setStatus(""+state);

        HttpRequest middleNetWork = HttpRequest.getInstance();
        middleNetWork.setReqBean(reqBean);
        middleNetWork.setRequestFlag(0);
        middleNetWork.setUrl(HttpAddress.NEW_PHOTOS);
        middleNetWork.start(new HttpCallBack(this) {
            @Override
            protected void onSuccess(Headers headers, JSONObject info, int what) {
                super.onSuccess(headers,info, what);
                if (info.getString("code") == "2000") {
                    ToastUtil.showToast(FamilyApplication.myApplication, info.getString("msg"));
                } else {
                    ToastUtil.showToast(FamilyApplication.myApplication, info.getString("msg"));
                }
                // This flag and finish run on every successful HTTP response, whatever code the
                // body carries.
                SPUtil.putString(NewPhotosActivity.this, "add_photo_success", "1");
                finish();
            }

            @Override
            public void onFailure(int what, String msg, int errorNo) {
                super.onFailure(what, msg, errorNo);
                // A transport failure keeps the screen open, so the user can tap save again.
                ToastUtil.showToast(FamilyApplication.myApplication, "请求服务器失败");
            }
        });
    }
}
