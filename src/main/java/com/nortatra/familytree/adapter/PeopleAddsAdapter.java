/*
 * Binds editable rows for people to add and writes each typed name straight back into that row's
 * PeopleAddVO, so the data list holds the current input. Sex, introduction and focus changes are
 * reported by position to the host Activity through PeopleAddCallBack. Focus follows each item's
 * isFocus flag: convert requests focus on the EditText or clears it to match. Because rows are
 * reused, the watcher from the previous bind is kept in the EditText's tag and removed before new
 * text is set.
 */
package com.nortatra.familytree.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.vo.request.PeopleAddVO;

import commonutils.StringUtil;

import java.util.List;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class PeopleAddsAdapter extends CommonAdapter<PeopleAddVO> {

    private PeopleAddCallBack peopleAddCallBack ;
    //当前获取焦点EditText
    private int focusPos = -1;
    private Context context ;
    /**
     * The Activity must implement PeopleAddCallBack or this cast throws ClassCastException.
     */
    public PeopleAddsAdapter(Activity context, List<PeopleAddVO> data, int layoutId) {
        super(context, data, layoutId);
        this.context = context ;
        peopleAddCallBack = (PeopleAddCallBack) context;
    }


    @Override
    public void convert(ViewHolder holder, PeopleAddVO peopleAddVO, int position) {
        EditText et_name = holder.getView(R.id.et_name);
        LinearLayout ll_sex = holder.getView(R.id.ll_sex);
        LinearLayout ll_intro = (LinearLayout) holder.getView(R.id.ll_intro);
        TextView tv_sex = holder.getView(R.id.tv_sex);
        TextView tv_intro = holder.getView(R.id.tv_intro);
        if (peopleAddVO.getSex() == 0) {
            tv_sex.setText("选择性别");
        } else if (peopleAddVO.getSex() == 1) {
            tv_sex.setText("男");
        } else {
            tv_sex.setText("女");
        }
        tv_intro.setText(peopleAddVO.getContent());
        ll_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                peopleAddCallBack.setIntro(position);
            }
        });
        // 删除上一次监听器
        if (et_name.getTag() instanceof TextWatcher) {
            et_name.removeTextChangedListener((TextWatcher) et_name.getTag());
        }
        // The text is set while no watcher is attached, so filling a reused view does not fire a
        // watcher that would write this name into another row's item.
        if (StringUtil.isEmpty(peopleAddVO.getName())){
            et_name.setText("");
        }else {
            et_name.setText(peopleAddVO.getName());
        }
        if (peopleAddVO.isFocus()) {
            if (!et_name.isFocused()) {
                et_name.requestFocus();
            }
            CharSequence text = peopleAddVO.getName();
            // Puts the cursor after the last character; an empty or null name places it at 0.
            et_name.setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
        } else {
            if (et_name.isFocused()) {
                et_name.clearFocus();
            }
        }

        ll_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                peopleAddCallBack.setSex(position);
            }
        });

        // On finger up the host is told which row now has focus. Returning false lets the EditText
        // still receive the touch as usual.
        et_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    peopleAddCallBack.setFoucus(position);
                    et_name.requestFocus();
                    et_name.onWindowFocusChanged(true);
                }
                return false;
            }
        });

        // 文本输入监听，value设置到当前position的Bean对象
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An edit that clears the field stores "" rather than null.
                if (TextUtils.isEmpty(s)) {
                    // 清空数据
                    peopleAddVO.setName("");
                } else {
                    peopleAddVO.setName(String.valueOf(s));
                }
            }
        };
        et_name.addTextChangedListener(textWatcher);
        // Kept in the tag so the next bind of this view can find and remove it.
        et_name.setTag(textWatcher);
    }

    public interface PeopleAddCallBack{
        void setSex(int position);
        void setIntro(int position);
        void setFoucus(int position);
    }

}
