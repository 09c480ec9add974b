/*
 * Collects a surname and opens the family list with it. Both the search button and the keyboard's
 * search action call search(), which checks for empty input first. This screen stays open after
 * starting the list, so back returns here with the text kept.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

import commonutils.StringUtil;

import customviews.ToastUtil;

/**
 * 姓氏搜索：按姓氏查族谱，结果在族谱列表中显示
 */
public class SearchActivity extends BaseActivity {

    private EditText et_search;
    private TextView tv_search;

    @Override
    public void initComponents() {

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_search);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
    }

    @Override
    public void initListener() {
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action so it is handled once; other editor
                // actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("姓氏搜索");
    }

    private void search() {
        String surname = et_search.getText().toString().trim();
        // The trimmed value is checked, so input of only spaces shows the toast and opens nothing.
        if (StringUtil.isEmpty(surname)) {
            ToastUtil.showToast(this, "请输入姓氏");
            return;
        }
        // 族谱列表带 surname 时按该姓氏查询
        Intent intent = new Intent(this, FamilyListActivity.class);
        intent.putExtra("surname", surname);
        startActivity(intent);
    }
}
