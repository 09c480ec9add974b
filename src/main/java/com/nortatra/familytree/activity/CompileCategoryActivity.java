/*
 * Lets the user pick a diary category and returns it to the caller in the "cid" extra. The current
 * category arrives as cid and is shown in a text field. The choices are fetched from the diary
 * category endpoint into a popup list, and picking an item copies it into the field. Done returns
 * the field text with result code 0 after checking that it is not empty, while the left button
 * also returns 0. mIntent is created in initData and is shared by both buttons, so both depend on
 * initData having run.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.CoinReqBean;

import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
* 描述:编辑日记类别
*/
public class CompileCategoryActivity extends BaseActivity {
    private MyTextView mTv_right;
    private MyTextView mTv_left;
    private String mUid;
    private MyTextView mTv_content;
    private ImageView mIv_select;
    private MyTextView mEt_diary_category;
    /**
     * Starts as an empty list so it is non-null before the server replies; a successful reply
     * replaces it with the parsed list.
     */
    private List<String> mDataList;
    private ListView mLv_selete;
    private CommonAdapter<String> mAdapter;
    /**
     * Result intent shared by both title-bar buttons.
     */
    private Intent mIntent;
    /**
     * Holds the incoming category; Done overwrites it with the field text before returning it.
     */
    private String cid;
    private PopupWindow popSelect;

    @Override
    public void initComponents() {
        cid = getIntent().getStringExtra("cid");
        mDataList=new ArrayList<>();
        View popderView= View.inflate(this,R.layout.pop_compile_catagory,null);
        mLv_selete =(ListView) popderView.findViewById(R.id.lv_selete);
        popSelect= getPopupWindow(popderView);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_compile_diary_category);
        mTv_right = (MyTextView) findViewById(R.id.tv_right);
        mTv_left= (MyTextView) findViewById(R.id.tv_left);
        mTv_content = (MyTextView) findViewById(R.id.tv_center);
        mEt_diary_category= (MyTextView) findViewById(R.id.et_diary_category);
        mIv_select = (ImageView) findViewById(R.id.iv_select);
    }

    @Override
    public void initListener() {
        mTv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done returns whatever the field shows, whether that came from the incoming cid
                // or from a pick in the popup.
                cid = mEt_diary_category.getText().toString().trim();
                if(TextUtils.isEmpty(cid)){
                    ToastUtil.showToast(CompileCategoryActivity.this,"请选择日记类别");
                    return;
                }
                mIntent.putExtra("cid",cid);
                // Both buttons return result code 0, so the caller can tell them apart only by the
                // cid extra.
                setResult(0,mIntent);
                finish();
            }
        });
        mTv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the screen was opened without a cid, the left button returns an empty
                // string. When a cid was passed in, the result carries no cid extra at all.
                if(cid==null) {
                    mIntent.putExtra("cid","");
                }
                setResult(0,mIntent);
                finish();
            }
        });
        mIv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelect.showAtLocation(mIv_select, Gravity.BOTTOM,0, 0);
            }
        });
        mLv_selete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // position indexes mDataList, the same list given to the adapter, so the tapped row
               // and the copied text match.
               String category= mDataList.get(position);
                mEt_diary_category.setText(category);
                popSelect.dismiss();
            }
        });
    }

    @Override
    public void initData() {
        mTv_content.setText("编辑类别");
        mTv_right.setText("完成");
        mTv_right.setVisibility(View.VISIBLE);
        mIntent = new Intent();
        mEt_diary_category.setMyText(cid);
        loadData();
    }

    private void loadData(){
        // The request bean carries only the uid here.
        CoinReqBean reqBean = new CoinReqBean();
        reqBean.setUid(SPUtil.getString(this,"uid"));
        HttpRequest request = HttpRequest.getInstance();
        request.setReqBean(reqBean);
        request.setRequestFlag(0);
        request.setUrl(HttpAddress.DIARY_CATEGORY);
        request.start(callback);
    }
    HttpCallBack callback = new HttpCallBack(CompileCategoryActivity.this){
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int requestFlag) {
            super.onSuccess(headers, response, requestFlag);
            // On code "2000" the data field is parsed as a JSON array of strings; for example, two
            // strings in the array give two rows. If parsing throws, mDataList keeps its earlier
            // value, at first the empty list, and the adapter is still built from it.
            if ("2000".equals(response.getString("code"))) {
                String data = response.getString("data");
                try{
                    mDataList = JSON.parseArray(data, String.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A new adapter is created on each successful reply and bound to the popup list,
                // which replaces any earlier adapter.
                mAdapter = new CommonAdapter<String>(CompileCategoryActivity.this,mDataList, R.layout.item_diary_catagory) {
                    @Override
                    public void convert(ViewHolder holder, String s, int position) {
                        MyTextView tv_text = holder.getView(R.id.tv_text);
                        tv_text.setMyText(s);
                    }
                };
                mLv_selete.setAdapter(mAdapter);
            }else{
                ToastUtil.showToast(CompileCategoryActivity.this, response.getString("msg"));
            }
        }
    };
}
