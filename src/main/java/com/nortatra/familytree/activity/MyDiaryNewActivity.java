/*
 * Shows one user's diary categories as tabs. Each tab is backed by a DirayFragment, and the owner
 * can open a writer screen or filter the current tab by a start and end date picked on wheel
 * pickers in a popup. initComponents reads the intent extras and builds both popups, and it must
 * run before initView because initView looks up buttons inside birthdayView. initData sets the
 * title and requests the category list, and onSucceed then builds one fragment per category and
 * hands them to the pager and the tab strip. The three date wheels share selectedBirthDay, which
 * is recomputed whenever a wheel stops, and isStart decides which filter field a confirmed date is
 * written to.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.fragment.DirayFragment;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.util.DateUtils;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import wheelpicker.NumericWheelAdapter;
import wheelpicker.OnWheelScrollListener;
import wheelpicker.WheelView;

public class MyDiaryNewActivity extends TopActivity implements HttpListener<JSONObject> {


    private WheelView day;
    /**
     * Read from the intent extra "type" with a default of 0; nothing else in this class reads it.
     */
    public int type = 0;

    private MyTextView tv_cancle_birth;
    private View birth_view;
    private MyTextView tv_sure;
    private RelativeLayout rl_start, rl_end, rl_bg;
    private TextView tv_end, tv_start;
    private PopupWindow popSelect;
    private Button btn_ok;
    private TabLayout tl_tab;
    private ViewPager vp_pager;
    private ImageView mIv_right;
    private ImageView mIv_right2;
    private TabAdapter tabAdapter;


    private PopupWindow birthdayPopupWindow;
    private WheelView year, month;
    private View birthdayView;
    /**
     * The current year, month and day only set the wheels' starting positions.
     */
    private int mYear = DateUtils.getYear(System.currentTimeMillis());
    private int mMonth = DateUtils.getMonth(System.currentTimeMillis());
    private int mDay = DateUtils.getDay(System.currentTimeMillis());
    /**
     * Starts as today in yyyy-MM-dd, so confirming the picker without scrolling any wheel writes
     * today's date.
     */
    private String selectedBirthDay = DateUtils.getCurrentDate("yyyy-MM-dd");
    /**
     * Set by the start or end row before the picker opens, and read when the picker's confirm
     * button is pressed.
     */
    private boolean isStart;
    /**
     * Category names from the server, where index i matches tab i and list_fragment entry i; stays
     * null until the first successful response.
     */
    private List<String> list;
    private List<DirayFragment> list_fragment;
    private String uid;

    @Override
    public void initComponents() {
        type = getIntent().getIntExtra("type", 0);
        uid = getIntent().getStringExtra("uid");
        list_fragment = new ArrayList<>();
        // Filter popup with start and end rows, their text fields and the OK button.
        View view = View.inflate(this, R.layout.pop_date_select, null);
        rl_start = (RelativeLayout) view.findViewById(R.id.rl_start);
        rl_end = (RelativeLayout) view.findViewById(R.id.rl_end);
        rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
        tv_start = (TextView) view.findViewById(R.id.tv_start);
        tv_end = (TextView) view.findViewById(R.id.tv_end);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        popSelect = getPopupWindow(view);


        // The wheel layout must be inflated before getDatePickerView, which finds the year, month
        // and day wheels inside it.
        birthdayView = LayoutInflater.from(MyDiaryNewActivity.this).inflate(R.layout.pop_date_picker, null);
        birthdayPopupWindow = getPopupWindow(birthdayView);
        getDatePickerView();


    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_diary);
        tl_tab = (TabLayout) findViewById(R.id.tl_tab);
        vp_pager = (ViewPager) findViewById(R.id.vp_pager);
        mIv_right = (ImageView) findViewById(R.id.iv_right);
        mIv_right2 = (ImageView) findViewById(R.id.iv_right2);

        tv_sure = (MyTextView) birthdayView.findViewById(R.id.tv_sure);
        tv_cancle_birth = (MyTextView) birthdayView.findViewById(R.id.tv_cancle_birth);
        birth_view = (View) birthdayView.findViewById(R.id.birth_view);


    }

    @Override
    public void initListener() {
        tl_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tab positions index list_fragment directly, because onSucceed builds the
                // fragments in the same order as the tabs.
                DirayFragment fragment = list_fragment.get(position);
                fragment.loadData(uid, MyDiaryNewActivity.this);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

//写日记
        mIv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyDiaryNewActivity.this, WriteDiaryActivity.class);
                int i = tl_tab.getSelectedTabPosition();
                // No tab is selected (position -1) or the categories have not arrived yet, so
                // there is no category name to pass on.
                if (list == null || i < 0 || i >= list.size()) {
                    return;
                }
                intent.putExtra("cate_name", list.get(i));
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });
//筛选
        mIv_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelect.showAtLocation(mIv_right2, Gravity.CENTER, 0, 0);
            }
        });

//背景
        rl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelect.dismiss();
            }
        });
//开始时间
        rl_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isStart is set before the popup is shown so that tv_sure writes the date into
                // the start field.
                isStart = true;
                birthdayPopupWindow.showAtLocation(mIv_right, Gravity.CENTER, 0, 0);
            }
        });

//结束 时间
        rl_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStart = false;
                birthdayPopupWindow.showAtLocation(mIv_right, Gravity.CENTER, 0, 0);
            }
        });
//确定
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = tv_start.getText().toString().trim();
                String end = tv_end.getText().toString().trim();
                // Filtering proceeds only when both fields differ from their fixed prompt texts,
                // meaning each was filled from the picker with a yyyy-MM-dd string.
                if (!"请选择筛选的开始时间".equals(start) && !"请选择筛选的结束时间".equals(end)) {
                    int i = tl_tab.getSelectedTabPosition();
                    DirayFragment diraryFragment = list_fragment.get(i);
                    diraryFragment.loadNetData(MyDiaryNewActivity.this, true, start, end);
                    popSelect.dismiss();
                } else {
                    ToastUtil.showToast(MyDiaryNewActivity.this, "请选择筛选的时间");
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
                // selectedBirthDay holds the date built when a wheel last stopped, or today if no
                // wheel has moved.
                if (isStart) {
                    tv_start.setText(selectedBirthDay);
                } else {
                    tv_end.setText(selectedBirthDay);
                }

            }
        });
        birth_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayPopupWindow.dismiss();

            }
        });
    }

    @Override
    public void initData() {
        // When the stored uid equals the intent's uid, the diary is the user's own: the write and
        // filter icons are made visible here, while for another user the title is built from the
        // "name" extra.
        if (SPUtil.getString(this, "uid").equals(uid)) {
            titleLeftAndCenter("家庭故事");
            mIv_right.setVisibility(View.VISIBLE);
            mIv_right.setImageResource(R.mipmap.icon_edit);
            mIv_right2.setImageResource(R.mipmap.icon_screen);
            mIv_right2.setVisibility(View.VISIBLE);
        } else {
            titleLeftAndCenter(getIntent().getStringExtra("name")+"的日记");
        }
        getTitleList();
    }


    private void getTitleList() {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.DIARY_DIARYCATEINFO);
        request.add("uid", uid);
        // Sent with what = 0, the only value onSucceed handles.
        request(0, request, this, false, true);
    }


    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();

        if (what == 0) {

            String code = jsonObject.getString("code");
            if ("2000".equals(code)) {
                // "data" is parsed as a JSON array of strings, one category name per tab.
                list = JSON.parseArray(jsonObject.getString("data"), String.class);
                // The list is cleared first, so a repeated response rebuilds the tabs instead of
                // appending duplicates.
                list_fragment.clear();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        DirayFragment fragment = new DirayFragment().setUrl(list.get(i));
                        list_fragment.add(fragment);
                    }
                    // A fresh adapter is set and the tabs are re-linked to the pager, so the tab
                    // titles come from getPageTitle.
                    tabAdapter = new TabAdapter(getSupportFragmentManager());
                    vp_pager.setAdapter(tabAdapter);
                    tl_tab.setupWithViewPager(vp_pager);

                }
            }
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }


    public class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return list_fragment.get(position);
        }

        @Override
        public int getCount() {
            return list_fragment.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from list, which has the same length and order as list_fragment.
            return list.get(position);
        }

        /**
         * An empty body skips FragmentPagerAdapter's detach, so a fragment stays attached after
         * its page leaves the screen.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        tl_tab.getSelectedTabPosition();

        // While the "del_diary" flag is "1", every fragment whose isFirst is false is reloaded,
        // and the flag is then set to "0" so this happens once.
        if ("1".equals(SPUtil.getString(this, "del_diary"))) {
            for (int k = 0; k < list_fragment.size(); k++) {
                DirayFragment fragment = list_fragment.get(k);
                if (!fragment.isFirst) {
                    fragment.loadNetData(MyDiaryNewActivity.this, true);
                }
            }
            SPUtil.putString(this, "del_diary", "0");
        }
        // Handles the "diary_update" flag the same way, with its own reset.
        if ("1".equals(SPUtil.getString(this, "diary_update"))) {
            for (int k = 0; k < list_fragment.size(); k++) {
                DirayFragment fragment = list_fragment.get(k);
                if (!fragment.isFirst) {
                    fragment.loadNetData(MyDiaryNewActivity.this, true);
                }
            }
            SPUtil.putString(this, "diary_update", "0");
        }
    }

    /**
     * 构建日期选择器界面
     *
     * @return 日期选择器View
     */
    private View getDatePickerView() {
        NumericWheelAdapter numericWheelAdapter;
        // YEAR
        year = (WheelView) birthdayView.findViewById(R.id.year);
        // Years run from 2017 to the current year, and item index = year − 2017, so 2019 is index
        // 2.
        numericWheelAdapter = new NumericWheelAdapter(this, 2017, DateUtils.getYear(System.currentTimeMillis()));
        numericWheelAdapter.setLabel("年");
        year.setViewAdapter(numericWheelAdapter);
        // The wheel is cyclic, so scrolling past the newest year wraps back to 2017.
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);

        // MONTH
        month = (WheelView) birthdayView.findViewById(R.id.month);
        // Months 1–12, shown without padding, sit at index month − 1.
        numericWheelAdapter = new NumericWheelAdapter(this, 1, 12, "%1d");
        numericWheelAdapter.setLabel("月");
        month.setViewAdapter(numericWheelAdapter);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        // DAY
        day = (WheelView) birthdayView.findViewById(R.id.day);
        // The day count starts from the starting year and month and is recomputed when the year or
        // month wheel stops.
        initDay(mYear, mMonth);
        // Day d sits at index d − 1 in the adapter built by initDay.
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        // Positions are set only after all three adapters exist, using the same index offsets that
        // onScrollingFinished reverses.
        year.setCurrentItem(mYear - 2017);
        month.setCurrentItem(mMonth - 1);
        day.setCurrentItem(mDay - 1);

        return birthdayView;
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Stopping the year or month wheel rebuilds the day adapter, so the number of days
            // matches the newly chosen month.
            if (wheel != day) {
                initDay(year.getCurrentItem() + 2017, month.getCurrentItem() + 1);
            }
            // Zero-pads the month and day. For example, indexes year 2, month 2 and day 4 give
            // "2019-03-05".
            String currSelectedDate =
                    new StringBuilder().append(year.getCurrentItem() + 2017).append("-")
                            .append((month.getCurrentItem() + 1) < 10 ? "0" + (month.getCurrentItem() + 1) : (month.getCurrentItem() + 1))
                            .append("-").append((day.getCurrentItem() + 1) < 10 ? "0" + (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1)).toString();
            selectedBirthDay = currSelectedDate;
        }
    };

    /**
     * arg1 is the full year and arg2 the month from 1 to 12.
     */
    private void initDay(int arg1, int arg2) {
        NumericWheelAdapter numericWheelAdapter =
                new NumericWheelAdapter(this, 1, getDay(arg1, arg2), "%1d");
        numericWheelAdapter.setLabel("日");
        day.setViewAdapter(numericWheelAdapter);
    }

    /**
     * February gets 29 days when the year is divisible by 4 (2020 → 29, 2019 → 28). Any month
     * outside the listed cases, including values beyond 1–12, gets 30.
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = year % 4 == 0;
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

}
