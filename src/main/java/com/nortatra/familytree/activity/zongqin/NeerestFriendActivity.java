/*
 * Shows users near a given position in a pull-to-refresh list, lets the user ask to add one as a
 * friend or open map navigation to them, and offers a popup filter by industry, age range, hobby
 * and requirement. Every network call goes through the inherited request method with a numeric id
 * (0 nearby list, 1 add friend, 2 industry list, 3 filtered list), and onSucceed dispatches on
 * that id. The list and filter responses both land in parseList. The flags loadMore and isFitter,
 * together with currentPage, decide whether rows are replaced or appended and which endpoint the
 * next page comes from.
 */
package com.nortatra.familytree.activity.zongqin;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.zyx.MapNavigationActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.vo.response.ZongqinBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class NeerestFriendActivity extends BaseActivity implements
        HttpListener, PullToRefreshLayout.OnRefreshListener {
    private PullableListView lv_list;
    private TextView tv_right;
    private PullToRefreshLayout refresh_layout;
    private InnerAdapter adapter;
    private ArrayList<ZongqinBean> arrayList;

    private PopupWindow popFilter;
    private Spinner sp_worktype;
    private Spinner sp_age;
    private EditText et_like;
    private EditText et_need;
    private MyTextView tv_filter;
    /**
     * Coordinates arrive as strings from the launching intent and are sent unchanged with both the
     * nearby-list and the filter requests.
     */
    private String lat;
    private String lng;
    private RelativeLayout rl_pop;
    private ArrayList<String> workTypeList;
    private ArrayList<String> ageList;

    /**
     * Page number sent as "p". It is reset to 1 by refresh, resume and a new filter, and
     * incremented only by onLoadMore.
     */
    private int currentPage = 1;
    /**
     * Spinner texts are stored as shown, placeholder included, and filterFriend maps them to
     * request values.
     */
    private String currentAge = "";
    private String currentWorkType = "";

    /**
     * True once a filter response has succeeded. It makes onLoadMore fetch further filtered pages
     * instead of the plain nearby list.
     */
    private boolean isFitter = false;
    /**
     * When true, parseList appends the response to the current rows and the finish call goes to
     * the load-more footer. Otherwise the rows are replaced.
     */
    private boolean loadMore;

    @Override
    public void initComponents() {
        // Either extra may be absent, and then null is what gets sent.
        lat = getIntent().getStringExtra("lat");
        lng = getIntent().getStringExtra("lng");
        View view = LayoutInflater.from(this).inflate(
                R.layout.pop_zongqin_filter, null);
        sp_worktype = (Spinner) view.findViewById(R.id.sp_worktype);
        sp_age = (Spinner) view.findViewById(R.id.sp_age);
        et_like = (EditText) view.findViewById(R.id.et_like);
        et_need = (EditText) view.findViewById(R.id.et_need);
        tv_filter = (MyTextView) view.findViewById(R.id.tv_filter);
        rl_pop = (RelativeLayout) view.findViewById(R.id.rl_pop);

        // The popup views and both spinner lists are used by initListener and initData, so this
        // setup must run before them.
        popFilter = getPopupWindow(view);
        workTypeList = new ArrayList<String>();
        ageList = new ArrayList<String>();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_neerest_friend);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        tv_right = (TextView) findViewById(R.id.tv_right);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);

        arrayList = new ArrayList<ZongqinBean>();
        adapter = new InnerAdapter(this, arrayList,
                R.layout.item_neerestzongqin);
        lv_list.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    final int position, long l) {
                Intent intent = new Intent();
                intent.setClass(NeerestFriendActivity.this,
                        MapNavigationActivity.class);
                // The row's coordinate strings are parsed here, so a row whose lat or lng is
                // missing or not numeric throws instead of opening navigation.
                intent.putExtra("name", arrayList.get(position).user_login);
                intent.putExtra("x",
                        Double.parseDouble(arrayList.get(position).lat));
                intent.putExtra("y",
                        Double.parseDouble(arrayList.get(position).lng));
                startActivity(intent);

            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is shown at the bottom of the window. The clicked title bar view only
                // supplies the window token.
                popFilter.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        });
        tv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting again at page 1 with loadMore off makes the filter result replace the
                // rows instead of being appended.
                currentPage = 1;
                loadMore = false;
                filterFriend();
                popFilter.dismiss();
            }
        });
        sp_worktype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {
                // Index i lines up with workTypeList because the same list, with its placeholder
                // at index 0, backs the spinner's adapter.
                currentWorkType = workTypeList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sp_age.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int i, long l) {
                currentAge = ageList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        rl_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });


    }

    @Override
    public void initData() {
        titleLeftAndCenter("附近好友");
        tv_right.setText("筛选");
        tv_right.setVisibility(View.VISIBLE);
        // The placeholder sits at index 0, and filterFriend recognises it by its text to send
        // age_level 0.
        ageList.add(0, "请选择年龄段");
        ageList.add("22周岁以下（包括22岁）");
        ageList.add("23-44岁（包括44岁）");
        ageList.add("45周岁以上（包括45岁）");
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, ageList);
        sp_age.setAdapter(adapter);
        // The industry spinner gets no adapter until the request with id 2 succeeds with a
        // non-empty array.
        getWorkType();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The unfiltered list is requested from page 1 every time the screen returns to the
        // foreground, replacing the shown rows.
        isFitter = false;
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    private void getList(boolean cancelable) {
        Request request = new FastJsonRequest(HttpAddress.NEAREST_FRIEND);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("lat", lat);
        request.add("lng", lng);
        request.add("p", currentPage);
        // Id 0 routes the response to parseList without setting isFitter.
        request(0, request, this, false, cancelable);
    }

    private void addFriend(String otherUid) {
        Request request = new FastJsonRequest(HttpAddress.ADD_ZONGQIN_FRIEND);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("other_uid", otherUid);
        // Id 1 only produces a toast of the server message, and the list is not reloaded.
        request(1, request, this, false, true);
    }


    private void getWorkType() {
        Request request = new FastJsonRequest(HttpAddress.WORK_TYPE);
        request(2, request, this, false, true);
    }

    private void filterFriend() {
        Request request = new FastJsonRequest(HttpAddress.FILETER_FRIEND);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("lat", lat);
        request.add("lng", lng);
        // The industry placeholder is sent as an empty industry. Any other value, including the
        // initial empty string, is sent as it is.
        if (currentWorkType.equals("请选择行业")) {
            request.add("industry", "");
        } else {
            request.add("industry", currentWorkType);
        }
        // the selected age range is sent as its index, 0 meaning no range chosen
        if (currentAge.equals("请选择年龄段")) {
            request.add("age_level", 0);
        } else if (currentAge.equals("22周岁以下（包括22岁）")) {
            request.add("age_level", 1);
        } else if (currentAge.equals("23-44岁（包括44岁）")) {
            request.add("age_level", 2);
        } else if (currentAge.equals("45周岁以上（包括45岁）")) {
            request.add("age_level", 3);
        }
        // Free-text fields are read at send time, so a later page of the same filter picks up any
        // edits made in the meantime.
        request.add("hobby", et_like.getText().toString());
        request.add("requirement", et_need.getText().toString());
        request.add("p", currentPage);
        request(3, request, this, false, true);
    }


    @Override
    public void onSucceed(int what, Response r) {
        try {
            // Only a "2000" code counts as success, and any other code just shows the server's
            // msg. Exceptions thrown while handling the response are caught and ignored.
            JSONObject object = (JSONObject) r.get();
            String msg = object.getString("msg");
            if ("2000".equals(object.getString("code"))) {
                if (what == 0) {
                    parseList(object);
                } else if (what == 1) {
                    ToastUtil.showToast(msg);
                } else if (what == 2) {
                    JSONArray jsonArray = object.getJSONArray("data");
                    if (jsonArray != null && jsonArray.size() != 0) {
                        workTypeList.clear();
                        // The parsed list replaces the field, and the placeholder is added at
                        // index 0. With data ["A","B"], the spinner shows placeholder, A, B, and
                        // selecting index 2 stores "B".
                        workTypeList = (ArrayList<String>) JSON.parseArray(
                                jsonArray.toString(), String.class);
                        workTypeList.add(0, "请选择行业");
                        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, workTypeList);
                        sp_worktype.setAdapter(adapter);
                    }
                } else if (what == 3) {
                    // The flag is set only after a successful filter response, so a failed filter
                    // leaves paging on the plain list.
                    isFitter = true;
                    parseList(object);

                }
            } else {
                ToastUtil.showToast(msg);
            }
        } catch (Exception e) {

        }

    }

    private void parseList(JSONObject object) {
        // If data is absent, the rows and visibility are left untouched, but the refresh or
        // load-more indicator is still finished below.
        String data = object.getString("data");
        if (data != null) {
            refresh_layout.setVisibility(View.VISIBLE);
            List<ZongqinBean> list = null;
            try {
                // A parse failure leaves list null. On a refresh the rows are then cleared and the
                // list shows empty, and on a load-more nothing is appended.
                list = JSON.parseArray(data, ZongqinBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!loadMore) {
                arrayList.clear();
            }
            if (list != null) {
                arrayList.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }
        refreshFinsh();


    }

    @Override
    public void onFailed(int what, Response response) {

    }

    class InnerAdapter extends CommonAdapter<ZongqinBean> {
        public InnerAdapter(Context context, List<ZongqinBean> list, int layoutId) {
            super(context, list, layoutId);

        }

        /**
         * Binds one row: the name, the distance as the bean's meter value followed by "km", and
         * the avatar. The avatar is loaded only when the URL is non-empty, so a row without one
         * does not call the image loader.
         */
        @Override
        public void convert(AdapterViewHolder holder,
                            ZongqinBean bean, final int position) {
            TextView tv_name = (TextView) holder.getView(R.id.tv_name);
            TextView tv_range = (TextView) holder.getView(R.id.tv_range);
            TextView tv_add = (TextView) holder.getView(R.id.tv_add);
            CornerImageView iv_head = (CornerImageView) holder.getView(R.id.iv_head);
            tv_name.setText(bean.user_login);
            tv_range.setText(bean.meter + "km");
            if (!StringUtil.isEmpty(bean.avatar))
                ImageLoader.getInstance().displayImage(bean.avatar,
                        iv_head, GeneralUtil.getHeadOptions());

            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time indexes the activity's arrayList, which
                    // is the same list the adapter was built with.
                    addFriend(arrayList.get(position).id);
                }
            });


        }


    }

    @Override
    public void onRefresh(PullToRefreshLayout layout) {
        // A pull-down always returns to the unfiltered list at page 1, dropping any active filter.
        isFitter = false;
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout layout) {
        // Example: after a filter shows page 1, a pull-up sets currentPage to 2 and, since
        // isFitter is true, calls filterFriend with p=2, and parseList appends those rows.
        loadMore = true;
        currentPage++;
        if (isFitter) {
            filterFriend();
        } else
            getList(false);
    }

    /**
     * Closes whichever indicator the last request started, judged from loadMore, always with code
     * 0.
     */
    public void refreshFinsh() {
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }


    }

    /**
     * Unlike refreshFinsh, these pass the caller's code straight to the layout and do not consult
     * loadMore.
     */
    public void downFinsh(int code) {
        refresh_layout.refreshFinish(code);
    }

    public void upFinsh(int code) {
        refresh_layout.loadmoreFinish(code);
    }
}
