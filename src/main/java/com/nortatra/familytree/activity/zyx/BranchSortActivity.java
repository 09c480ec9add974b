/*
 * Shows a list of branches with their coin totals from the server. The list can be reloaded either
 * with one of four period buttons (order 1 to 4) or with a start and end date picked through two
 * popup windows. initComponents inflates both popups and builds the adapter; initView then reads
 * the picker's buttons out of that inflated view, so it must run after initComponents. Both
 * getList overloads send request id 0 to the same address, and onSucceed refills the shared
 * arrayList in place. Three wheels keep selectedBirthDay as yyyy-MM-dd, and isStart decides
 * whether confirming writes that date into the start field or the end field.
 */
package com.nortatra.familytree.activity.zyx;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.util.DateUtils;
import com.nortatra.familytree.vo.response.SortBranchBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import wheelpicker.NumericWheelAdapter;
import wheelpicker.OnWheelScrollListener;
import wheelpicker.WheelView;

/**
 * 宗族家宝金统计
 */
public class BranchSortActivity extends BaseActivity implements HttpListener {

    // 时间排序
    private int order = 1;

    private TextView tv_right;
    /**
     * Set by the rl_start and rl_end clicks just before the picker opens, and read by tv_sure to
     * pick the field that receives selectedBirthDay.
     */
    private boolean isStart; // 是否正在选择开始时间
    private TextView tv_start; // 开始日期
    private WheelView year;
    private WheelView month;
    private WheelView day;
    /**
     * Used only as the first wheel positions in getDatePickerView, which subtracts 1 from month
     * and day and so treats both as 1-based.
     */
    private int mYear = DateUtils.getYear(System.currentTimeMillis());
    private int mMonth = DateUtils.getMonth(System.currentTimeMillis());
    private int mDay = DateUtils.getDay(System.currentTimeMillis());
    private PopupWindow popSelect;
    private RelativeLayout rl_start;
    private RelativeLayout rl_end;
    private Button btn_ok;
    private PopupWindow birthdayPopupWindow;
    private View birthdayView;
    /**
     * Starts as today's date and is rebuilt whenever a wheel stops scrolling. If the user confirms
     * without scrolling, today's date is written.
     */
    private String selectedBirthDay = DateUtils.getCurrentDate("yyyy-MM-dd");
    private MyTextView tv_sure;
    private MyTextView tv_cancle_birth;
    private View birth_view;
    private ListView lv_list;
    private String mUid;
    /**
     * The adapter is built on this same list instance, so onSucceed clears and refills it rather
     * than assigning a new list.
     */
    private List<SortBranchBean> arrayList;
    CommonAdapter adapter;
    private Button btn_day;
    private Button btn_week;
    private Button btn_month;
    private Button btn_year;
    private TextView tv_end;

    @Override
    public void initComponents() {
        mUid = SPUtil.getString(this, "uid");

        View popView = View.inflate(this, R.layout.pop_date_select,null);

        rl_start = popView.findViewById(R.id.rl_start);
        rl_end = popView.findViewById(R.id.rl_end);

        tv_start = popView.findViewById(R.id.tv_start); // 开始日期
        tv_end = popView.findViewById(R.id.tv_end); // 结束日期

        btn_ok = popView.findViewById(R.id.btn_ok);

        popSelect = getPopupWindow(popView);

        // The date picker view is inflated here once and kept, because getDatePickerView, initView
        // and initListener all look up their views inside it.
        birthdayView = LayoutInflater.from(this).inflate(R.layout.pop_date_picker, null);
        birthdayPopupWindow = getPopupWindow(birthdayView);
        // Must run after birthdayView is inflated, since it finds the three wheels inside that
        // view.
        getDatePickerView();

        arrayList = new ArrayList<>();
        adapter = new CommonAdapter<SortBranchBean>(this, arrayList, R.layout.item_branch_sort) {
            @Override
            public void convert(AdapterViewHolder holder, SortBranchBean model, int position) {
                TextView tv_1 = holder.getView(R.id.tv_1);
                TextView tv_2 = holder.getView(R.id.tv_2);
                TextView tv_3 = holder.getView(R.id.tv_3);

                tv_1.setText(model.name); // 宗族名字
                tv_2.setText("家宝金数量 " + model.total_coin);
                // The four address parts are joined with no separator between them.
                tv_3.setText(model.province + model.city + model.area + model.address);

            }
        };

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_branch_sort);
        tv_right = findViewById(R.id.tv_right);
        btn_day = findViewById(R.id.btn_day);
        btn_week = findViewById(R.id.btn_week);
        btn_month = findViewById(R.id.btn_month);
        btn_year = findViewById(R.id.btn_year);

        lv_list = findViewById(R.id.lv_list);

        // birthdayView comes from initComponents, so these lookups fail with a null view if
        // initView runs first.
        tv_sure = (MyTextView) birthdayView.findViewById(R.id.tv_sure);
        tv_cancle_birth = (MyTextView) birthdayView.findViewById(R.id.tv_cancle_birth);
        birth_view = birthdayView.findViewById(R.id.birth_view);

    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_right only supplies the window token; the filter popup is centred on screen.
                popSelect.showAtLocation(tv_right, Gravity.CENTER,0,0);
            }
        });

        // 选择开始时间
        rl_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStart = true;
                birthdayPopupWindow.showAtLocation(tv_right,Gravity.CENTER, 0, 0);
            }
        });

        // 选择结束时间
        rl_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStart = false;
                birthdayPopupWindow.showAtLocation(tv_right,Gravity.CENTER, 0, 0);
            }
        });

        // 确认排序
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = tv_start.getText().toString().trim();
                String end = tv_end.getText().toString().trim();
                // A field that still holds its prompt text has no date chosen yet. In that case a
                // toast is shown and the filter popup stays open.
                if ("请选择筛选的开始时间".equals(start) || "请选择筛选的结束时间".equals(end)) {
                    ToastUtil.showToast(BranchSortActivity.this,"请选择筛选的时间");
                } else {
                    // The range request carries no order value, and the order field is left
                    // unchanged.
                    getList(start, end);
                    popSelect.dismiss();
                }
            }
        });


        tv_cancle_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayPopupWindow.dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayPopupWindow.dismiss();
                // Whether the start or end field is filled depends on which row opened the picker.
                if (isStart) {
                    tv_start.setText(selectedBirthDay);
                } else {
                    tv_end.setText(selectedBirthDay);
                }
            }
        });

        // Tapping birth_view closes the picker and leaves both date fields unchanged.
        birth_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayPopupWindow.dismiss();
            }
        });

        // Each period button marks only itself as selected and then requests with its own code:
        // day 1, week 2, month 3, year 4.
        btn_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_day.setSelected(true);
                btn_week.setSelected(false);
                btn_month.setSelected(false);
                btn_year.setSelected(false);
                order = 1;
                getList(order);
            }
        });
        btn_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_day.setSelected(false);
                btn_week.setSelected(true);
                btn_month.setSelected(false);
                btn_year.setSelected(false);
                order = 2;
                getList(order);
            }
        });
        btn_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_day.setSelected(false);
                btn_week.setSelected(false);
                btn_month.setSelected(true);
                btn_year.setSelected(false);
                order = 3;
                getList(order);
            }
        });
        btn_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_day.setSelected(false);
                btn_week.setSelected(false);
                btn_month.setSelected(false);
                btn_year.setSelected(true);
                order = 4;
                getList(order);
            }
        });

    }

    @Override
    public void initData() {
        titleLeftAndCenter("家宝金统计");
        lv_list.setAdapter(adapter);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("筛选");
        // Matches the initial order value of 1, so the day button is highlighted for the first
        // request.
        btn_day.setSelected(true);
        getList(1);
    }

    /**
     * The parameter shadows the order field and is sent as text, so 3 becomes "3".
     */
    public void getList(int order) {
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.BRANCH_COIN_LOG_SUM);
        request.add("uid", mUid);
        request.add("order", order + "");
        // Request id 0 is the only id that onSucceed handles.
        request(0, request, this,false,true);

    }

    // 获取时间筛选排序列表
    public void getList(String start_time, String end_time) {
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.BRANCH_COIN_LOG_SUM);
        request.add("uid", mUid);
        request.add("start_time", start_time);
        request.add("end_time", end_time);
        request(0, request, this,false,true);
    }

    /**
     * 时间选择
     */
    @SuppressWarnings("deprecation")
    private View getDatePickerView() {
        // 获取日期
        int year = mYear;
        int month = mMonth;
        int day = mDay;
        this.year = (WheelView) birthdayView.findViewById(R.id.year);
        // Covers 2020 through the current year, and a year's index is year minus 2020. For
        // example, if the current year is 2025 there are six items, with indexes 0 to 5.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this,
                2020, DateUtils.getYear(System.currentTimeMillis()));
        numericWheelAdapter1.setLabel("年");
        this.year.setViewAdapter(numericWheelAdapter1);
        this.year.setCyclic(true);// 是否可循环滑动
        this.year.addScrollingListener(scrollListener);

        this.month = (WheelView) birthdayView.findViewById(R.id.month);
        // Months run from 1 to 12, so a month's index is month minus 1.
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this,
                1, 12, "%1d");
        numericWheelAdapter2.setLabel("月");
        this.month.setViewAdapter(numericWheelAdapter2);
        this.month.setCyclic(true);
        this.month.addScrollingListener(scrollListener);

        this.day = (WheelView) birthdayView.findViewById(R.id.day);
        // The day range is first built from the starting year and month, and is rebuilt in
        // onScrollingFinished whenever the year or month wheel stops.
        initDay(year, month);
        this.day.setCyclic(true);
        this.day.addScrollingListener(scrollListener);
        // Seven rows are shown on each wheel.
        this.year.setVisibleItems(7);// 设置显示行数
        this.month.setVisibleItems(7);
        this.day.setVisibleItems(7);
        // Converts the starting date into item indexes: year minus 2020, month minus 1 and day
        // minus 1.
        this.year.setCurrentItem(year - 2020);
        this.month.setCurrentItem(month - 1);
        this.day.setCurrentItem(day - 1);
        return birthdayView;
    }

    // 滑动监听
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // 滑动结束后拼接选中的日期 yyyy-MM-dd
            if (wheel != day) {
                // When the year or month wheel stops, the day adapter is rebuilt so its length
                // matches that month. A stop on the day wheel itself skips this step.
                initDay(year.getCurrentItem() + 2020, month.getCurrentItem() + 1);
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Indexes are turned back into values and zero-padded below 10. For example, year
            // index 5, month index 2 and day index 8 give "2025-03-09".
            stringBuilder.append(year.getCurrentItem() + 2020).append("-")
                    .append((month.getCurrentItem() + 1 < 10) ? "0" + (month.getCurrentItem() + 1) : month.getCurrentItem() + 1)
                    .append("-")
                    .append((day.getCurrentItem() + 1 < 10) ? "0" + (day.getCurrentItem() + 1) : day.getCurrentItem() + 1);

            selectedBirthDay = stringBuilder.toString();
        }
    };

    /**
     * Rebuilds the day wheel as 1 to the month length; arg1 is the year and arg2 the month, both
     * as real values rather than indexes.
     */
    private void initDay(int arg1, int arg2) {
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this,
                1, getDay(arg1, arg2), "%1d");
        numericWheelAdapter.setLabel("日");
        this.day.setViewAdapter(numericWheelAdapter);
    }

    private int getDay(int year, int month) {
        // Any year divisible by 4 is treated as leap. 2024 gives February 29 days and 2023 gives
        // 28; months not listed, such as 4, fall to the default of 30.
        boolean is_leap = (year % 4 == 0); // 判断是否为闰年
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                return is_leap ? 29 : 28;
            default:
                return 30;
        }
    }

    @Override
    public void onSucceed(int what, Response response) {
        // The FastJsonRequest responses are read as a fastjson JSONObject.
        JSONObject jsonObject = (JSONObject) response.get();
        if (what == 0) {
            // Code "2000" marks success; any other code shows the server's msg as a toast.
            if ("2000".equals(jsonObject.getString("code"))) {
                String data = jsonObject.getString("data");
                List<SortBranchBean> list = null;
                try {
                    // If parsing throws, list stays null, so the old rows are cleared and the list
                    // shows empty.
                    list = JSON.parseArray(data, SortBranchBean.class);
                } catch (Exception e) {

                }
                // Clears, refills and notifies in that order, so the ListView always shows exactly
                // the latest response.
                if (arrayList != null) {
                    arrayList.clear();
                }
                if (list != null) {
                    arrayList.addAll(list);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastUtil.showToast(this,jsonObject.getString("msg"));
            }
        }
    }

    /**
     * A failed request leaves the current list and both popups as they are.
     */
    @Override
    public void onFailed(int what, Response response) {

    }
}
