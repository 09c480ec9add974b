/*
 * Lists the user's own association applications under two tabs, one sending type 1 and the other
 * type 2 to the same list endpoint. The first load and both tabs go through getList. Each
 * successful reply replaces the contents of arrayList in place and refreshes InnerAdapter, which
 * shows each application's name, date and review status.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.MyApplyBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  我的申请
 */
public class MyApplyActivity extends BaseActivity implements HttpListener {
   private ListView lv_list;
    private TextView tv_make,tv_join;
    private ArrayList<MyApplyBean> arrayList;
    private InnerAdapter adapter;

    /**
     * Views are found here, not in initView, so this must run before initListener and initData,
     * which use them. The adapter is built around arrayList, so later changes to that list reach
     * the screen.
     */
    @Override
    public void initComponents() {
        setContentView(R.layout.activity_my_apply);
        lv_list = (ListView) findViewById(R.id.lv_list);
        tv_make = (TextView) findViewById(R.id.tv_make);
        tv_join = (TextView) findViewById(R.id.tv_join);
        arrayList = new ArrayList<>();
        adapter = new InnerAdapter(this,arrayList,R.layout.item_apply);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        tv_make.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state only changes how the tabs look; the type argument decides
                // which applications come back.
                tv_make.setSelected(true);
                tv_join.setSelected(false);
                getList(true,1);
            }
        });
        tv_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_make.setSelected(false);
                tv_join.setSelected(true);
                getList(true,2);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("我的申请");
        lv_list.setAdapter(adapter);
        // The first tab starts selected, matching the type 1 request sent below.
        tv_make.setSelected(true);
        tv_join.setSelected(false);
        getList(true,1);
    }

    private  void getList(boolean load,int type ){
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.ASSOCIATION_MY_APPLY);
        // The user id is read from stored preferences on every request.
        request.add("uid", SPUtil.getString(this,"uid"));
        request.add("type",""+type);
        request(0, request,this, false, load);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject object = (JSONObject) response.get();
        String code = object.getString("code");
        if("2000".equals(code)){
            // The list is cleared before parsing, so an empty or missing data array shows an empty
            // list instead of the previous tab's rows; a reply with another code leaves the list
            // as it was.
            arrayList.clear();
            JSONArray array = object.getJSONArray("data");
            if(array!=null &&array.size()!=0){
                // The cast assumes parseArray returns an ArrayList.
                ArrayList<MyApplyBean>  mArrayList = (ArrayList<MyApplyBean>) JSON.parseArray(array.toString(), MyApplyBean.class);
                arrayList.addAll(mArrayList);
            }
            // The adapter holds this same list object, so notifying is enough to redraw it.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }

    /**
     * 适配器
     */
    class InnerAdapter extends CommonAdapter<MyApplyBean> {

        public InnerAdapter(Context context, List<MyApplyBean> list, int resId) {
            super(context, list, resId);
        }

        @Override
        public void convert(AdapterViewHolder holder, MyApplyBean messageBean, int position) {
            TextView tv_name = (TextView) holder.getView(R.id.tv_name);
            TextView tv_time = (TextView) holder.getView(R.id.tv_time);
            TextView tv_state = (TextView) holder.getView(R.id.tv_state);
            tv_name.setText(messageBean.union_name);
            // Appending "000" turns the seconds value into a millisecond string (a create_time of
            // 12 becomes "12000") before it is formatted as year-month-day.
            tv_time.setText(DateUtil.starmpToData(messageBean.create_time+"000","yyyy-MM-dd"));
            // Any status other than 1 or 2 is shown as pending, so a recycled row never keeps an
            // old label and color.
            if(messageBean.status ==1){
                tv_state.setText("已通过");
                tv_state.setTextColor(getResources().getColor(R.color.colorCoolWarn));
            }else if(messageBean.status ==2){
                tv_state.setText("已拒绝");
                tv_state.setTextColor(getResources().getColor(R.color.colorSubBack));
            }else{
                tv_state.setText("审核中");
                tv_state.setTextColor(getResources().getColor(R.color.colorSubBack));
            }
        }
    }
}
