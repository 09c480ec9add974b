/*
 * Collects a branch name, a province/city/district choice and a street address, then posts them
 * either to add a new branch or, when the intent's "edit" flag is set, to edit the branch passed
 * as "BranchBean". The three spinners sit in a popup built in initComponents. Their listeners
 * write the chosen names into the current province, city and district fields and echo them in
 * tv_address, and the OK button reads those fields when it builds the request. initComponents and
 * initView must run before initListener and initData, because those use the popup spinners and the
 * layout views. A reply with code "2000" writes "update_branch" = "1" to preferences and closes
 * the page.
 */
package com.nortatra.familytree.activity.zyx;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.BranchBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyEditText;
import customviews.cstview.MyTextView;

import java.util.Arrays;

/**
 * 添加分店页面
 */
public class AddBranchActivity extends BaseActivity implements HttpListener {
    /**
     * Read once from the "edit" extra, it chooses the endpoint, the title, and whether bean is
     * loaded from the intent.
     */
    private boolean isEdit;
    private MyEditText et_name;
    private MyTextView tv_address;
    private LinearLayout ll_address;
    private MyEditText et_address;
    private Spinner mSpinner_1;
    private Spinner mSpinner_2;
    private Spinner mSpinner_3;
    private PopupWindow popSelect;
    private String mUid;
    /**
     * Set only in edit mode. The OK handler reads its id only when isEdit is true, so both depend
     * on the same intent.
     */
    private BranchBean bean;

    @Override
    public void initComponents() {
        isEdit = getIntent().getBooleanExtra("edit", false);
        mUid = SPUtil.getString(AddBranchActivity.this, "uid");

        View view = View.inflate(this, R.layout.pop_city_link_need, null);
        mSpinner_1 = view.findViewById(R.id.spinner_1);
        mSpinner_2 = view.findViewById(R.id.spinner_2);
        mSpinner_3 = view.findViewById(R.id.spinner_3);
        // The popup's own OK button only closes it. The spinner listeners have already stored
        // every choice, so dismissing applies nothing more.
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelect.dismiss();
            }
        });
        popSelect = getPopupWindow(view);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_branch);
        et_name = findViewById(R.id.et_name);
        tv_address = findViewById(R.id.tv_address);
        ll_address = findViewById(R.id.ll_address);
        et_address = findViewById(R.id.et_address);
    }

    @Override
    public void initListener() {
        ll_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelect.showAtLocation(ll_address, Gravity.CENTER, 0, 0);
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString().trim();
                String address = et_address.getText().toString().trim();
                // Checks run in the order name, region, street address, and only the first failure
                // is shown. The region check treats an empty district and the literal "地区" entry
                // as no choice.
                if (StringUtil.isEmpty(name)) {
                    ToastUtil.showToast(FamilyApplication.myApplication, "请输入分店名称");
                    return;
                } else if (StringUtil.isEmpty(mCurrentDistrictName) || "地区".equals(mCurrentDistrictName)) {
                    ToastUtil.showToast(FamilyApplication.myApplication, "请选择地址");
                    return;
                } else if (StringUtil.isEmpty(address)) {
                    ToastUtil.showToast(FamilyApplication.myApplication, "请输入详细地址");
                    return;
                }

                Request<JSONObject> response = null;
                // Edit requests carry the branch id and add requests carry the stored uid. The
                // five fields that follow are shared by both.
                if (isEdit){
                    response = new FastJsonRequest(HttpAddress.BRANCH_EDIT);
                    response.add("id",bean.id);
                }else {
                    response = new FastJsonRequest(HttpAddress.BRANCH_ADD);
                    response.add("uid", mUid);
                }
                response.add("name", name);
                response.add("province", mCurrentProviceName);
                response.add("city", mCurrentCityName);
                response.add("area", mCurrentDistrictName);
                response.add("address", address);

                // The request uses tag 0, and onSucceed handles the reply without checking the
                // tag.
                request(0, response, AddBranchActivity.this, false, true);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter(isEdit?"修改分店":"添加分店");
        initCityLink();

        if (isEdit){
            bean = (BranchBean) getIntent().getSerializableExtra("BranchBean");
            et_name.setText(bean.name);
            tv_address.setText(bean.province+","+bean.city+","+bean.area);

            // The current names are seeded before the province spinner moves. Its listener then
            // sees the same province and keeps the stored city and district instead of resetting
            // them to the first entries.
            mCurrentDistrictName = bean.area;
            mCurrentCityName = bean.city;
            mCurrentProviceName = bean.province;
            // The popup's spinners start on the stored province, so their first callbacks keep it.
            mSpinner_1.setSelection(Math.max(0, Arrays.asList(mProvinceDatas).indexOf(bean.province)));
            et_address.setText(bean.address);
        }
    }

    /**
     * Fills the province spinner from mProvinceDatas and wires the three cascading listeners.
     * initData calls it before restoring an edited branch, so the adapters already exist when the
     * province selection is set.
     */
    private void initCityLink() {
        /*****************************
         * 地址联动
         *******************************/
        // 得到所有省的数据
        initDistrictDatas();

        ArrayAdapter<String> ada = new ArrayAdapter<String>(this, R.layout.item_spinner, mProvinceDatas);
        mSpinner_1.setAdapter(ada);
        mSpinner_1.setOnItemSelectedListener(new OnItemSelectedListener() {
            // A new province replaces the city list and the district list. It also defaults to the
            // first city and that city's first district; the same province keeps both.
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // 将选中的省市区都赋值给成员变量，再点击确定时一并传回
                boolean sameProvince = mProvinceDatas[position].equals(mCurrentProviceName);
                // sameProvince has to be computed before this overwrite, otherwise the comparison
                // would always be true and a new province would keep an unrelated city index.
                mCurrentProviceName = mProvinceDatas[position];

                // 得到改变之后的城市
                String[] cities = mCitisDatasMap.get(mCurrentProviceName);
                // A province with no city list gets a single empty entry. The spinner and index 0
                // then still work, and the city becomes an empty string.
                if (cities == null)
                    cities = new String[]{""};
                ArrayAdapter<String> ada2 = new ArrayAdapter<String>(AddBranchActivity.this, R.layout.item_spinner, cities);
                mSpinner_2.setAdapter(ada2);
                // indexOf returns -1 for a city missing from the list, and Math.max turns that
                // into 0. For example, a stored city at position 3 of the same province gives 3,
                // while a different province always gives 0.
                int cityIndex = sameProvince ? Math.max(0, Arrays.asList(cities).indexOf(mCurrentCityName)) : 0;
                mSpinner_2.setSelection(cityIndex);
                mCurrentCityName = cities[cityIndex];


                String[] areas = mDistrictDatasMap.get(mCurrentCityName);

                if (areas == null)
                    areas = new String[]{""};
                // The district index follows the same rule. A missing stored district or a changed
                // province falls back to the first district of the chosen city.
                int areaIndex = sameProvince ? Math.max(0, Arrays.asList(areas).indexOf(mCurrentDistrictName)) : 0;
                mCurrentDistrictName = areas[areaIndex];
                ArrayAdapter<String> ada3 = new ArrayAdapter<String>(AddBranchActivity.this, R.layout.item_spinner, areas);
                mSpinner_3.setAdapter(ada3);
                mSpinner_3.setSelection(areaIndex);

                // Shown as province,city,district, the same format initData uses for a stored
                // branch.
                tv_address.setText(mCurrentProviceName+","+mCurrentCityName+","+mCurrentDistrictName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mSpinner_2.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // 将选中的省市区都赋值给成员变量，再点击确定时一并传回
                boolean sameCity = arg0.getItemAtPosition(position).equals(mCurrentCityName);
                // sameCity is taken before this overwrite. If spinner 2 reports the city already
                // chosen, for example the one the province listener just set, the stored district
                // is kept instead of being reset to the first one.
                mCurrentCityName = (String) arg0.getItemAtPosition(position);
                String[] areas = mDistrictDatasMap.get(mCurrentCityName);

                if (areas == null)
                    areas = new String[]{""};
                int areaIndex = sameCity ? Math.max(0, Arrays.asList(areas).indexOf(mCurrentDistrictName)) : 0;
                mCurrentDistrictName = areas[areaIndex];
                ArrayAdapter<String> ada = new ArrayAdapter<String>(AddBranchActivity.this, R.layout.item_spinner, areas);
                mSpinner_3.setAdapter(ada);
                mSpinner_3.setSelection(areaIndex);

                tv_address.setText(mCurrentProviceName+","+mCurrentCityName+","+mCurrentDistrictName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        mSpinner_3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner s = (Spinner) parent;
                // Only the district changes here. Province and city stay as the other two
                // listeners left them.
                mCurrentDistrictName = (String) s.getItemAtPosition(position);

                tv_address.setText(mCurrentProviceName+","+mCurrentCityName+","+mCurrentDistrictName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject s = (JSONObject) response.get();
        String code = s.getString("code");
        // Only code "2000" counts as success. It writes the flag and closes the page. Any other
        // code shows the server's msg and keeps the form open for another try.
        if ("2000".equals(code)) {
            ToastUtil.showToast(AddBranchActivity.this, s.getString("msg"));
            SPUtil.putString(AddBranchActivity.this, "update_branch", "1");
            finish();
        } else {
            ToastUtil.showToast(AddBranchActivity.this, s.getString("msg"));
        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }
}
