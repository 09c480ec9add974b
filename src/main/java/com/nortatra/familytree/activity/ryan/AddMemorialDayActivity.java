/*
 * Lets the user name a memorial day, pick its date from three wheels in a bottom popup, and post
 * both to the server. When a scroll ends, the wheels write the date into selectedDay, but tv_date
 * takes that value only when the popup's confirm button is pressed. Because save reads tv_date, an
 * unconfirmed scroll never reaches the request. The popup view is inflated in initComponents
 * before initView looks up its buttons. The day wheel is rebuilt for the month's length whenever
 * the year or month changes.
 */
package com.nortatra.familytree.activity.ryan;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.util.DateUtils;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;
import wheelpicker.NumericWheelAdapter;
import wheelpicker.OnWheelScrollListener;
import wheelpicker.WheelView;

/**
 * 新增纪念日：名称和日期，保存后让 MemorialDayActivity 回到前台时重新加载
 */
public class AddMemorialDayActivity extends BaseActivity implements HttpListener<JSONObject> {

    /**
     * Lowest year offered. A year wheel index is the year minus this value, so index 0 is 1800 and
     * 2024 is index 224.
     */
    private static final int MIN_YEAR = 1800;

    private EditText et_name;
    private LinearLayout ll_date;
    private TextView tv_date;
    private TextView tv_save;

    private PopupWindow datePopupWindow;
    private View dateView;
    private View birth_view;
    private MyTextView tv_sure, tv_cancle_birth;
    private WheelView year, month, day;
    /**
     * The starting wheel positions and selectedDay come from the current time at construction, so
     * confirming without scrolling gives today's date.
     */
    private int mYear = DateUtils.getYear(System.currentTimeMillis());
    private int mMonth = DateUtils.getMonth(System.currentTimeMillis());
    private int mDay = DateUtils.getDay(System.currentTimeMillis());
    /**
     * Uses the same yyyy-MM-dd shape that onScrollingFinished builds, so tv_date always holds that
     * format.
     */
    private String selectedDay = DateUtils.getCurrentDate("yyyy-MM-dd");

    @Override
    public void initComponents() {
        // This is inflated here because initView calls findViewById on dateView, so it must exist
        // before initView runs.
        dateView = LayoutInflater.from(this).inflate(R.layout.pop_date_picker, null);
        datePopupWindow = getPopupWindow(dateView);
        getDatePickerView();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_memorial_day);
        et_name = (EditText) findViewById(R.id.et_name);
        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_save = (TextView) findViewById(R.id.tv_save);

        tv_sure = (MyTextView) dateView.findViewById(R.id.tv_sure);
        tv_cancle_birth = (MyTextView) dateView.findViewById(R.id.tv_cancle_birth);
        birth_view = dateView.findViewById(R.id.birth_view);
    }

    @Override
    public void initListener() {
        ll_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtil.hideKeyboard(AddMemorialDayActivity.this);
                // The keyboard is hidden first so it does not cover the popup shown at the bottom.
                datePopupWindow.showAtLocation(ll_date, Gravity.BOTTOM, 0, 0);
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopupWindow.dismiss();
                // This is the only place tv_date changes. Cancel and the backdrop tap close the
                // popup and keep the last confirmed date.
                tv_date.setText(selectedDay);
            }
        });
        tv_cancle_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopupWindow.dismiss();
            }
        });
        // A tap on birth_view closes the popup without applying the scrolled date.
        birth_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePopupWindow.dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("新增纪念日");
    }

    private void save() {
        String name = et_name.getText().toString().trim();
        String date = tv_date.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(this, "请输入纪念日名称");
            return;
        }
        // The date must have been confirmed through the picker; save never reads selectedDay
        // directly.
        if (StringUtil.isEmpty(date)) {
            ToastUtil.showToast(this, "请选择纪念日");
            return;
        }
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.ADD_MEMORY_DAY);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("name", name);
        request.add("memorial_day", date);
        request(0, request, this, false, true);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        if (jsonObject == null) {
            return;
        }
        ToastUtil.showToast(this, jsonObject.getString("msg"));
        // The msg toast is shown for every reply. Only code "2000" sets the flag and closes the
        // screen.
        if ("2000".equals(jsonObject.getString("code"))) {
            // MemorialDayActivity reloads its list in onResume when this is "1"
            SPUtil.putString(this, "memorialDay", "1");
            finish();
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    private View getDatePickerView() {
        year = (WheelView) dateView.findViewById(R.id.year);
        // Years run from MIN_YEAR up to the current year inclusive, so no later year can be
        // picked.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, MIN_YEAR, mYear);
        yearAdapter.setLabel("年");
        year.setViewAdapter(yearAdapter);
        // The wheels are cyclic, so scrolling past the current year wraps round to 1800.
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);

        month = (WheelView) dateView.findViewById(R.id.month);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this, 1, 12, "%1d");
        monthAdapter.setLabel("月");
        month.setViewAdapter(monthAdapter);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        day = (WheelView) dateView.findViewById(R.id.day);
        // The day adapter is built for the current month before setCurrentItem, so today's day
        // index falls within its range.
        initDay(mYear, mMonth);
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        // Wheel items are zero-based: month index 0 is January and day index 0 is the 1st.
        year.setCurrentItem(mYear - MIN_YEAR);
        month.setCurrentItem(mMonth - 1);
        day.setCurrentItem(mDay - 1);
        return dateView;
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // All three wheels are read, not just the one that moved, so selectedDay always
            // reflects the whole visible date.
            int y = year.getCurrentItem() + MIN_YEAR;
            int m = month.getCurrentItem() + 1;
            if (wheel != day) {
                // 年或月变了，天数跟着变，超出的日子落到月末
                initDay(y, m);
            }
            // The day is read after initDay, so it comes from the rebuilt day wheel.
            int d = day.getCurrentItem() + 1;
            // Month and day are padded with a zero: year 1990, month 3, day 7 gives "1990-03-07".
            selectedDay = y + "-" + (m < 10 ? "0" + m : "" + m) + "-" + (d < 10 ? "0" + d : "" + d);
        }
    };

    private void initDay(int y, int m) {
        // A new adapter is made on each call, ranging from 1 to 28, 29, 30 or 31.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, getDay(y, m), "%1d");
        dayAdapter.setLabel("日");
        day.setViewAdapter(dayAdapter);
    }

    private int getDay(int y, int m) {
        switch (m) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                // Follows the Gregorian leap rule: 2000 and 2024 give 29, while 1900 and 2023 give
                // 28.
                return (y % 4 == 0 && y % 100 != 0) || y % 400 == 0 ? 29 : 28;
            default:
                return 30;
        }
    }
}
