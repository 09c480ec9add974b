/*
 * Shows a branch's coin spending records in a list, fetched from the COIN_USER_LOG_SUM endpoint
 * either by a period code chosen with four toggle buttons or by a start and end date picked in
 * popups. The branch id comes from the launching intent's "id" extra and is sent with both kinds
 * of request. A filter popup holds start and end labels, and tapping either label opens a second
 * popup with year, month and day wheels. The scroll listener formats the settled wheel values into
 * selectedBirthDay, and the isStart flag decides which label receives that string on confirm. Both
 * request forms share one request id, so onSucceed replaces the rows and the total text the same
 * way whatever filter was used.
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
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.util.CircleImageView;
import com.nortatra.familytree.util.DateUtils;
import com.nortatra.familytree.vo.response.CoinRecordBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import wheelpicker.NumericWheelAdapter;
import wheelpicker.OnWheelScrollListener;
import wheelpicker.WheelView;

public class BranchCoinRecordActivity extends BaseActivity implements HttpListener {
    private ListView lv_list;
    private List<CoinRecordBean> arrayList;
    private TextView tv_right, tv_total, tv_start, tv_end;
    private Button btn_day, btn_week, btn_month, btn_all, btn_ok;
    private RelativeLayout rl_start, rl_end;
    private PopupWindow popSelect;
    /**
     * Draws one row per CoinRecordBean, showing the avatar, user_login and total_coin; it is bound
     * to arrayList, so onSucceed only has to refill that list and call notifyDataSetChanged.
     */
    CommonAdapter adapter;

    /**
     * Holds the period code last sent by a button: 1 for day, 2 for week, 3 for month, 0 for all.
     */
    private int order = 1;
    private String bid;

    @Override
    public void initComponents() {
        bid = getIntent().getStringExtra("id");
        // Both popups are built here because initView looks up tv_sure, tv_cancle_birth and
        // birth_view inside birthdayView, so this method must run before initView or those lookups
        // dereference a null view.
        View popView = View.inflate(this, R.layout.pop_date_select, null);
        rl_start = popView.findViewById(R.id.rl_start);
        rl_end = popView.findViewById(R.id.rl_end);
        tv_start = popView.findViewById(R.id.tv_start);
        tv_end = popView.findViewById(R.id.tv_end);
        btn_ok = popView.findViewById(R.id.btn_ok);

        popSelect = getPopupWindow(popView);
        birthdayView = LayoutInflater.from(this).inflate(R.layout.pop_date_picker, null);
        birthdayPopupWindow = getPopupWindow(birthdayView);

        // Needs birthdayView already inflated; the returned view is ignored because the wheels are
        // kept in fields.
        getDatePickerView();

        arrayList = new ArrayList<>();
        adapter = new CommonAdapter<CoinRecordBean>(this, arrayList, R.layout.item_branch_record) {
            @Override
            public void convert(AdapterViewHolder holder, CoinRecordBean obj, int position) {
                CircleImageView iv_head = holder.getView(R.id.iv_head);
                TextView tv_2 = holder.getView(R.id.tv_2);
                TextView tv_3 = holder.getView(R.id.tv_3);
                // Glide.with(this activity) ties the image load to the activity lifecycle.
                Glide.with(BranchCoinRecordActivity.this).load(obj.avatar).into(iv_head);
                tv_2.setText(obj.user_login);
                tv_3.setText("消费家宝金: " + obj.total_coin);
            }
        };
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_branch_coin_record);

        tv_right = findViewById(R.id.tv_right);
        tv_total = findViewById(R.id.tv_total);
        btn_day = findViewById(R.id.btn_day);
        btn_week = findViewById(R.id.btn_week);
        btn_month = findViewById(R.id.btn_month);
        btn_all = findViewById(R.id.btn_all);
        lv_list = findViewById(R.id.lv_list);

        tv_sure = birthdayView.findViewById(R.id.tv_sure);
        tv_cancle_birth = birthdayView.findViewById(R.id.tv_cancle_birth);
        birth_view = birthdayView.findViewById(R.id.birth_view);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_right only supplies the window token; Gravity.CENTER with zero offsets
                // centres the popup on screen.
                popSelect.showAtLocation(tv_right, Gravity.CENTER, 0, 0);
            }
        });
        rl_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the tv_sure handler to write the picked date into the start label rather
                // than the end label.
                isStart = true;
                birthdayPopupWindow.showAtLocation(tv_right, Gravity.CENTER, 0, 0);
            }
        });
        rl_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStart = false;
                birthdayPopupWindow.showAtLocation(tv_right, Gravity.CENTER, 0, 0);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tvStart = tv_start.getText().toString().trim();
                String tvEnd = tv_end.getText().toString().trim();
                // If either label still equals its fixed prompt string, nothing is requested and
                // the filter popup stays open.
                if ("请选择筛选的开始时间".equals(tvStart) || "请选择筛选的结束时间".equals(tvEnd)) {
                    ToastUtil.showToast(BranchCoinRecordActivity.this, "请选择筛选的时间");
                } else {
                    // The date-range request sends no order value, and the period buttons keep
                    // whatever selection they had.
                    getList(tvStart, tvEnd);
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
                // selectedBirthDay is the last settled wheel value, or the date string captured
                // when the activity was created if no wheel has settled since; the same string can
                // be applied to both labels.
                birthdayPopupWindow.dismiss();
                if (isStart) {
                    tv_start.setText(selectedBirthDay);
                } else
                    tv_end.setText(selectedBirthDay);
            }
        });
        // Tapping birth_view closes the picker without applying a date.
        birth_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayPopupWindow.dismiss();
            }
        });
        // Each period button follows one pattern: select itself, clear the other three, store its
        // code in order, then request the list.
        btn_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_day.setSelected(true);
                btn_week.setSelected(false);
                btn_month.setSelected(false);
                btn_all.setSelected(false);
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
                btn_all.setSelected(false);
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
                btn_all.setSelected(false);
                order = 3;
                getList(order);
            }
        });
        btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_day.setSelected(false);
                btn_week.setSelected(false);
                btn_month.setSelected(false);
                btn_all.setSelected(true);
                order = 0;
                getList(order);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("消费记录");
        lv_list.setAdapter(adapter);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("筛选");
        // Starts with the all button selected and requests code 0 to match.
        btn_all.setSelected(true);
        getList(0);
    }

    /**
     * Request id attached to both request forms; onSucceed handles a response only when what
     * equals it.
     */
    private static final int LOGIN = 0;

    public void getList(int order) {
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.COIN_USER_LOG_SUM);
        request.add("bid", bid);
        request.add("order", "" + order);
        request(LOGIN, request, this, false, true);
    }

    /**
     * The labels filled from the picker hold yyyy-MM-dd strings, and these are sent as they are.
     */
    public void getList(String start, String end) {
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.COIN_USER_LOG_SUM);
        request.add("bid", bid);
        request.add("start_time", start);
        request.add("end_time", end);
        request(LOGIN, request, this, false, true);
    }


    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {

        }

        public void onScrollingFinished(WheelView wheel) {
            // The month length depends on the year and month, so the day wheel is rebuilt only
            // when one of those two wheels settles; a settling day wheel leaves the range
            // unchanged.
            if (wheel != day) {
                initDay(year.getCurrentItem() + 2020, month.getCurrentItem() + 1);
            }
            // Wheel indices are offsets: year item 3 is 2023, month item 2 gives 3 and is padded
            // to "03", and day item 14 gives "15", so those three items produce "2023-03-15".
            selectedBirthDay = new StringBuilder().append(year.getCurrentItem() + 2020).append("-")
                    .append((month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1)).append("-")
                    .append((day.getCurrentItem() + 1) < 10 ? "0" + (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1)).toString();
        }

    };

    private WheelView year;
    private WheelView month;
    private WheelView day;
    private View birth_view;
    private View birthdayView;
    private PopupWindow birthdayPopupWindow;
    /**
     * 开始时间初始化
     */
    private int mYear = DateUtils.getYear(System.currentTimeMillis());
    /**
     * getDatePickerView treats mMonth and mDay as 1-based, subtracting 1 from each to get wheel
     * indices.
     */
    private int mMonth = DateUtils.getMonth(System.currentTimeMillis());
    private int mDay = DateUtils.getDay(System.currentTimeMillis());

    private MyTextView tv_sure;
    private MyTextView tv_cancle_birth;
    /**
     * Starts as the current date in yyyy-MM-dd and is overwritten each time any wheel settles.
     */
    private String selectedBirthDay = DateUtils.getCurrentDate("yyyy-MM-dd");
    private boolean isStart;

    private View getDatePickerView() {
        int selectYear = mYear;
        int selectMonth = mMonth;
        int curDay = mDay;

        year = birthdayView.findViewById(R.id.year);
        // The year range runs from 2020 to the current year, so item i means year 2020 + i; the
        // same offset appears in the scroll listener and in setCurrentItem below.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 2020, DateUtils.getYear(System.currentTimeMillis()));
        numericWheelAdapter1.setLabel("年");
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);


        month = birthdayView.findViewById(R.id.month);
        // Item i means month i + 1, which is why the listener and setCurrentItem add or subtract
        // one.
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12, "%1d");
        numericWheelAdapter2.setLabel("月");
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        day = birthdayView.findViewById(R.id.day);
        // The day wheel is sized for today's year and month, and is rebuilt when the year or
        // month wheel settles.
        initDay(selectYear, selectMonth);
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        // In 2023, for example, the year wheel opens on item 3, the month wheel on mMonth - 1 and
        // the day wheel on mDay - 1.
        year.setCurrentItem(selectYear - 2020);
        month.setCurrentItem(selectMonth - 1);
        day.setCurrentItem(curDay - 1);

        return birthdayView;
    }

    private void initDay(int arg1, int arg2) {

        // Installs a fresh 1..N adapter, where N comes from getDay, replacing the previous one;
        // the day wheel's current index is not touched here.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 1, getDay(arg1, arg2), "%1d");
        numericWheelAdapter.setLabel("日");
        day.setViewAdapter(numericWheelAdapter);
    }

    /**
     * Returns 31 for months 1, 3, 5, 7, 8, 10 and 12, 30 for 4, 6, 9 and 11, and 28 or 29 for
     * month 2.
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        // Only year % 4 decides the leap flag, so 2024 gives February 29 days and 2023 gives 28.
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }


    @Override
    public void onSucceed(int what, Response response) {
        // FastJsonRequest delivers the parsed body, so the result is cast straight to JSONObject.
        JSONObject jsonObject = (JSONObject) response.get();
        if (what == LOGIN) {
            // The code field is compared as a string; any other code shows the server's msg and
            // leaves the current rows and total untouched.
            if ("2000".equals(jsonObject.getString("code"))) {
                JSONObject object = jsonObject.getJSONObject("data");
                List<CoinRecordBean> list = null;
                try {
                    // A parse failure is swallowed and leaves list null, which ends with an empty
                    // list on screen.
                    list = JSON.parseArray(object.getString("list"), CoinRecordBean.class);
                } catch (Exception ignored) {
                }
                // Clearing first makes each successful response replace the previous rows instead
                // of appending to them.
                if (arrayList != null) arrayList.clear();
                if (list != null)
                    arrayList.addAll(list);
                if (adapter != null) adapter.notifyDataSetChanged();
                // The total is shown as the server string; a missing or empty value shows 0
                // instead.
                if (!StringUtil.isEmpty(object.getString("total"))) {
                    tv_total.setText("总消费: " + object.getString("total"));
                } else {
                    tv_total.setText("总消费: 0");
                }
            } else {
                ToastUtil.showToast(this, jsonObject.getString("msg"));
            }
        }

    }

    /**
     * A failed request leaves the list and total as they were and shows no message.
     */
    @Override
    public void onFailed(int what, Response response) {

    }

}
