/*
 * Shows a paged list of settlement records fetched from the server, along with the total amount
 * the server returns. The list can be filtered by day, week, month or all, or by a custom start
 * and end date chosen in popups. The fields order, currentPage and loadMore are shared by every
 * request builder and by onSucceed, so they decide both which filter is sent and whether the reply
 * replaces or extends the rows. The date picker wheels write selectedBirthDay, and tv_sure copies
 * it into the start or end label, depending on isStart. initListener uses views from both initView
 * and initComponents, so both must have run before it.
 */
package com.nortatra.familytree.activity.shop;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.util.DateUtils;
import com.nortatra.familytree.vo.response.CalculateBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

import wheelpicker.NumericWheelAdapter;
import wheelpicker.OnWheelScrollListener;
import wheelpicker.WheelView;

public class ShopsCalculateActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject> {

    private PullableListView lv_list;
    private PullToRefreshLayout refresh_layout;
    /**
     * 当前页
     */
    private int currentPage = 1;
    private CommonAdapter<CalculateBean> adapter;
    private ArrayList<CalculateBean> arrayList;
    /**
     * 当前登录用户id
     */
    private String uid;
    /**
     * True only while a load-more request is in flight; onSucceed reads it to append rather than
     * replace, onFailed to step the page back, and refreshFinsh to close the matching indicator.
     */
    private boolean loadMore;
    private TextView tv_total;
    private TextView tv_right;
    private Button btn_day;
    private Button btn_week;
    private Button btn_month;
    private Button btn_all;
    /**
     * Filter code held between requests, so a later pull-to-refresh or load-more repeats the last
     * chosen filter; -1 makes getList(boolean) send the two date labels instead.
     */
    private int order = 0;
    private PopupWindow popSelect;
    private Button btn_ok;
    private RelativeLayout rl_start;
    private RelativeLayout rl_end;
    private TextView tv_start;
    private TextView tv_end;


    @Override
    public void initComponents() {
        // The user id is read once here and sent as "uid" with every list request.
        uid = SPUtil.getString(this, "uid");
        //筛选时间弹窗
        View inflate = View.inflate(this, R.layout.pop_date_select, null);
        rl_start = inflate.findViewById(R.id.rl_start);
        rl_end = inflate.findViewById(R.id.rl_end);
        tv_start = inflate.findViewById(R.id.tv_start);
        tv_end = inflate.findViewById(R.id.tv_end);
        btn_ok = inflate.findViewById(R.id.btn_ok);

        // Filter popup holding the start and end rows and the confirm button; it is shown from
        // tv_right in initListener.
        popSelect = getPopupWindow(inflate);

        //选择日期弹窗
        birthdayView = LayoutInflater.from(this).inflate(R.layout.pop_date_picker, null);
        birthdayPopupWindow = getPopupWindow(birthdayView);
        tv_sure = (MyTextView) birthdayView.findViewById(R.id.tv_sure);
        tv_cancle_birth = (MyTextView) birthdayView.findViewById(R.id.tv_cancle_birth);
        birth_view = birthdayView.findViewById(R.id.birth_view);
        // Builds the year, month and day wheels inside birthdayView, so it must come after
        // birthdayView is inflated just above.
        getDatePickerView();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_shops_calculate);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        tv_total = (TextView) findViewById(R.id.tv_total);
        btn_day = (Button) findViewById(R.id.btn_day);
        btn_week = (Button) findViewById(R.id.btn_week);
        btn_month = (Button) findViewById(R.id.btn_month);
        btn_all = (Button) findViewById(R.id.btn_all);
        refresh_layout = findViewById(R.id.refresh_layout);
        tv_right = (TextView) findViewById(R.id.tv_right);
        refresh_layout.setOnRefreshListener(this);
        //设置数据适配器
        arrayList = new ArrayList<>();
        // Each row shows the order amount, the settled amount and the creation time.
        adapter = new CommonAdapter<CalculateBean>(ShopsCalculateActivity.this, arrayList, R.layout.item_shops_calculate) {
            @Override
            public void convert(ViewHolder viewHolder, final CalculateBean item, final int position) {
                TextView tv_1 = (TextView) viewHolder.getView(R.id.tv_1);
                TextView tv_2 = (TextView) viewHolder.getView(R.id.tv_2);
                TextView tv_time = (TextView) viewHolder.getView(R.id.tv_time);
                tv_1.setText("订单金额 : " + item.order_money);
                tv_2.setText("结算金额 : " + item.amount);
                // Appending "000" multiplies the numeric string by 1000, e.g. 1600000000 becomes
                // 1600000000000, before it is formatted as yyyy-MM-dd HH:mm:ss.
                tv_time.setText(DateUtil.starmpToData(item.create_time + "000", "yyyy-MM-dd HH:mm:ss"));
            }
        };
        lv_list.setAdapter(adapter);
    }

    @Override
    public void initListener() {

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gravity.CENTER places the popup in the middle of the window; tv_right is passed
                // only as the parent view, not as a position.
                popSelect.showAtLocation(tv_right, Gravity.CENTER, 0, 0);
            }
        });

        rl_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which label the shared date picker will fill, because one picker serves
                // both the start and end rows.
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
                String vStart = tv_start.getText().toString().trim();
                String vEnd = tv_end.getText().toString().trim();
                // If either label still holds its prompt text, no date was confirmed for it, so no
                // request is sent and the popup stays open.
                if ("请选择筛选的开始时间".equals(vStart) || "请选择筛选的结束时间".equals(vEnd)) {
                    ToastUtil.showToast(ShopsCalculateActivity.this, "请选择筛选的时间");
                    return;
                }
                //0 全部 1 今日 2 本周 3 本月 -1自定义时间
                order = -1;
                getList(vStart, vEnd);
                popSelect.dismiss();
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
                // selectedBirthDay holds the wheel value from the last finished scroll, or today's
                // date if the wheels were never moved.
                if (isStart)
                    tv_start.setText(selectedBirthDay);
                else
                    tv_end.setText(selectedBirthDay);
            }
        });

        // Tapping birth_view closes the picker without changing either label.
        birth_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayPopupWindow.dismiss();
            }
        });

        btn_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one of the four buttons is marked selected at a time, so the highlighted
                // button matches the order code sent.
                btn_day.setSelected(true);
                btn_week.setSelected(false);
                btn_month.setSelected(false);
                btn_all.setSelected(false);
                int day = 1;
                // The field is updated as well as passed, so a later refresh keeps the daily
                // filter.
                order = day;
                getList(day);
            }
        });
        btn_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_day.setSelected(false);
                btn_week.setSelected(true);
                btn_month.setSelected(false);
                btn_all.setSelected(false);
                int week = 2;
                order = week;
                getList(week);
            }
        });
        btn_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_day.setSelected(false);
                btn_week.setSelected(false);
                btn_month.setSelected(true);
                btn_all.setSelected(false);
                int month = 3;
                order = month;
                getList(month);
            }
        });
        btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_day.setSelected(false);
                btn_week.setSelected(false);
                btn_month.setSelected(false);
                btn_all.setSelected(true);
                int all = 0;
                order = all;
                getList(all);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("结算记录");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("筛选");
        // The first load uses the initial order 0 without a progress dialog, and btn_all is
        // highlighted to match that default.
        getList(false);
        btn_all.setSelected(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A refresh always starts again from page 1 and replaces the current rows when the reply
        // arrives.
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    /**
     * 获取列表数据
     */
    private void getList(boolean showDialog) {
        // Shared request builder for refresh and load-more; it keeps the current page and
        // loadMore, and picks its filter from the order field.
        FastJsonRequest request = new FastJsonRequest(HttpAddress.GOODS_DEALER_CALCULATE_LOG);
        request.add("uid", uid);
        request.add("p", currentPage);
        //0 全部 1 今日 2 本周 3 本月 -1自定义时间
        if (order == -1) {
            // With a custom range, the dates are read back from the popup labels in yyyy-MM-dd
            // form instead of being stored separately.
            String start = tv_start.getText().toString().trim();
            String end = tv_end.getText().toString().trim();
            request.add("start_time", start);
            request.add("end_time", end);
        } else {
            request.add("order", "" + order);
        }
        // Every list request uses what 0 and this activity as listener, so onSucceed and onFailed
        // handle all three getList variants alike.
        request(0, request, this, false, showDialog);
    }

    /**
     * Used by the four filter buttons; it resets paging first so the reply replaces the list, and
     * always shows the dialog. The parameter shadows the field, which each caller has already set
     * to the same value.
     */
    private void getList(final int order) {
        //0 全部 1 今日 2 本周 3 本月 -1自定义时间
        loadMore = false;
        currentPage = 1;
        FastJsonRequest request = new FastJsonRequest(HttpAddress.GOODS_DEALER_CALCULATE_LOG);
        request.add("uid", uid);
        request.add("p", currentPage);
        request.add("order", "" + order);
        request(0, request, this, false, true);
    }

    /**
     * Sends only start_time and end_time with no order parameter; the caller sets order to -1
     * first so paging keeps this range.
     */
    private void getList(String start, String end) {
        //0 全部 1 今日 2 本周 3 本月 -1自定义时间
        loadMore = false;
        currentPage = 1;
        FastJsonRequest request = new FastJsonRequest(HttpAddress.GOODS_DEALER_CALCULATE_LOG);
        request.add("uid", uid);
        request.add("p", currentPage);
        request.add("start_time", start);
        request.add("end_time", end);
        request(0, request, this, false, true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        // The page is advanced before the request, and onFailed steps it back when the request
        // fails.
        currentPage++;
        getList(false);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        // A reply counts as a success only when code equals the string "2000"; any other code
        // shows the server's msg.
        JSONObject jsonObject = response.get();
        if ("2000".equals(jsonObject.getString("code"))) {
            JSONObject datas = jsonObject.getJSONObject("data");
            String list = null;
            try {
                // Reading list is wrapped so that a failure there leaves list null and skips the
                // row update, while the total is still set below.
                list = datas.getString("list");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty JSON array still parses to an empty list, so a refresh clears the rows and
            // a load-more shows the no-more-data toast.
            if (!StringUtil.isEmpty(list)) {
                List<CalculateBean> listBean = JSON.parseArray(list, CalculateBean.class);
                if (listBean != null) {
                    if (!loadMore) {
                        arrayList.clear();
                    } else {
                        if (listBean.size() == 0) {
                            ToastUtil.showToast(this, "没有更多数据了");
                        }
                    }
                    arrayList.addAll(listBean);
                    adapter.notifyDataSetChanged();
                }
            }
            // When total_money is missing or empty the label falls back to 0.0 instead of showing
            // the text null.
            if (!StringUtil.isEmpty(datas.getString("total_money"))) {
                tv_total.setText("总金额: " + datas.getString("total_money"));
            } else {
                tv_total.setText("总金额: 0.0");
            }
        } else {
            ToastUtil.showToast(this, jsonObject.getString("msg"));
        }
        //刷新加载完成
        refreshFinsh();
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // Only a failed load-more changes the page, undoing the increment made in onLoadMore; a
        // failed refresh stays on page 1.
        if (loadMore) {
            currentPage--;
        }
        refreshFinsh();
    }

    /**
     * Closes the load-more footer or the refresh header according to loadMore, since the layout
     * tracks them separately.
     */
    public void refreshFinsh() {
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }
    }

    /**
     * 滚轮选择
     */


    private View birthdayView;
    private PopupWindow birthdayPopupWindow;
    private View birth_view;
    // 确定取消.
    private MyTextView tv_sure, tv_cancle_birth;
    //年月日三个滚动选择控件
    private WheelView year, month, day;


    /**
     * Set by the start and end rows before the picker opens; tv_sure reads it to choose the label
     * to fill.
     */
    private boolean isStart;
    // 选择的日期
    private String selectedBirthDay;
    // 当前年、月、日
    private int mYear = DateUtils.getYear(System.currentTimeMillis());
    private int mMonth = DateUtils.getMonth(System.currentTimeMillis());
    private int mDay = DateUtils.getDay(System.currentTimeMillis());


    {
        // Instance initializer: before any wheel scroll, confirming the picker yields today's date
        // in yyyy-MM-dd form.
        selectedBirthDay = DateUtils.getCurrentDate("yyyy-MM-dd");
    }

    // 滚轮滚动监听
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Only a year or month change can alter the number of days, so scrolling the day wheel
            // skips rebuilding its adapter.
            if (wheel != day) {
                // Wheel indexes are offsets: year item 0 is 2020 and month item 0 is month 1,
                // matching the adapters built in getDatePickerView.
                initDay(year.getCurrentItem() + 2020, month.getCurrentItem() + 1);
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(year.getCurrentItem() + 2020).append("-");
            // Month and day are padded to two digits, e.g. month item 1 gives 2 and is written as
            // 02, so the result keeps the yyyy-MM-dd form used by the filter labels.
            if ((month.getCurrentItem() + 1) < 10) {
                stringBuilder.append("0" + (month.getCurrentItem() + 1)).append("-");
            } else {
                stringBuilder.append((month.getCurrentItem() + 1)).append("-");
            }
            if ((day.getCurrentItem() + 1) < 10) {
                stringBuilder.append("0" + (day.getCurrentItem() + 1));
            } else {
                stringBuilder.append((day.getCurrentItem() + 1));
            }
            selectedBirthDay = stringBuilder.toString();
        }
    };


    private View getDatePickerView() {
        year = (WheelView) birthdayView.findViewById(R.id.year);
        int curYear = mYear;
        int curMonth = mMonth;
        int curDay = mDay;
        // The year wheel covers 2020 through the current year, so its item index equals the year
        // minus 2020.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 2020, DateUtils.getYear(System.currentTimeMillis()));
        numericWheelAdapter1.setLabel("年");
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);

        month = (WheelView) birthdayView.findViewById(R.id.month);
        // The wheel displays months without padding; padding happens only when scrolling builds
        // selectedBirthDay.
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12, "%1d");
        numericWheelAdapter2.setLabel("月");
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        day = (WheelView) birthdayView.findViewById(R.id.day);
        // Day count starts from the current year and month, and is recomputed when the year or
        // month wheel settles.
        initDay(curYear, curMonth);
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);

        year.setVisibleItems(7);// 设置显示行数
        month.setVisibleItems(7);
        day.setVisibleItems(7);
        // Positions are converted back to indexes, e.g. month 1 is item 0, mirroring the offsets
        // added in onScrollingFinished.
        year.setCurrentItem(curYear - 2020);
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDay - 1);

        return birthdayView;
    }


    /**
     * 设置day
     *
     * @param year
     * @param month
     */
    private void initDay(int year, int month) {
        // Replaces the day adapter with one that runs from 1 to the length of the given month, so
        // that month's days are all offered.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 1, getDay(year, month), "%1d");
        numericWheelAdapter.setLabel("日");
        day.setViewAdapter(numericWheelAdapter);
    }


    /**
     * 获取月份天数
     *
     * @param year
     * @param month
     * @return
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        // Any year divisible by 4 is treated as a leap year: year 2020 gives February 29 days and
        // 2021 gives 28.
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        // Months 1, 3, 5, 7, 8, 10 and 12 get 31 days, February 28 or 29, and every other month
        // 30.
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
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
