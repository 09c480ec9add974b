/*
 * Form screen that creates a hall record or, when a CiTangListBean arrives as the intent extra
 * "data", edits that record. initComponents must run before initView and initData, because it
 * inflates the popups whose inner views those methods look up. A chosen picture comes back through
 * onActivityResult into headFile, and the three cascading spinners in popSelect keep the current
 * province, city and district names and tv_address up to date. The access popup writes "是" or "否"
 * into tv_access. creatRequest checks these values and posts them, and onSucceed closes the screen
 * when the server answers code "2000".
 */
package com.nortatra.familytree.activity.xinyuan;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.CiTangListBean;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.CameraUtil;
import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyEditText;
import customviews.cstview.MyTextView;

import java.io.File;

public class NewCiTangActivity extends BaseActivity implements HttpListener<JSONObject> {


    private RelativeLayout rl_citang_img, rl_access, rl_head, rl_address;
    private ImageView iv_img;

    /**
     * popSelect holds the three address spinners; headPopupWindow offers camera or album;
     * accessPopupWindow offers yes or no.
     */
    private PopupWindow headPopupWindow, popSelect, accessPopupWindow;
    private View headView, accessView;
    private MyTextView tv_camera, tv_album, tv_cancle_head;
    private CameraUtil cameraUtil;

    /**
     * Set only by onActivityResult and read by creatRequest; it stays null until a picture is
     * chosen, so an edit can be saved without uploading a new image.
     */
    private File headFile;
    private TextView tv_right, tv_address, tv_access;
    private MyEditText et_name, et_desc, et_address_desc;

    private Spinner mSpinner_1, mSpinner_2, mSpinner_3;

    private String uid;
    private CiTangListBean data;//如果有，就是编辑进来
    private boolean isEdit;//是否是编辑祠堂

    @Override
    public void initComponents() {
        // Sent as "uid" with every create or edit request.
        uid = SPUtil.getString(this, "uid");
        data = (CiTangListBean) getIntent().getSerializableExtra("data");
        if (data != null) {
            isEdit = true;
        }


        cameraUtil = new CameraUtil(this);
        // headView and accessView are inflated here rather than in initView because initView and
        // initListener look up buttons inside them.
        headView = LayoutInflater.from(this).inflate(R.layout.pop_transe_photo, null);
        headPopupWindow = getPopupWindow(headView);

        accessView = LayoutInflater.from(this).inflate(R.layout.pop_transe_shi_fou, null);
        accessPopupWindow = getPopupWindow(accessView);


        View mMenuView = View.inflate(this, R.layout.pop_city_link_need, null);
        mSpinner_1 = mMenuView.findViewById(R.id.spinner_1);
        mSpinner_2 = mMenuView.findViewById(R.id.spinner_2);
        mSpinner_3 = mMenuView.findViewById(R.id.spinner_3);

        // OK only closes the popup; the spinner listeners have already written each choice into
        // the current names and tv_address as it changed.
        mMenuView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelect.dismiss();
            }
        });
        popSelect = getPopupWindow(mMenuView);
    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_new_ci_tang);
        tv_right = findViewById(R.id.tv_right);

        rl_citang_img = findViewById(R.id.rl_citang_img);
        rl_address = findViewById(R.id.rl_address);
        rl_access = findViewById(R.id.rl_access);

        iv_img = findViewById(R.id.iv_img);
        et_name = findViewById(R.id.et_name);
        et_desc = findViewById(R.id.et_desc);
        tv_address = findViewById(R.id.tv_address);
        tv_access = findViewById(R.id.tv_access);
        et_address_desc = findViewById(R.id.et_address_desc);

        tv_camera = (MyTextView) headView.findViewById(R.id.tv_camera);
        tv_album = (MyTextView) headView.findViewById(R.id.tv_album);
        tv_cancle_head = (MyTextView) headView.findViewById(R.id.tv_cancle_head);
        rl_head = headView.findViewById(R.id.rl_head);
    }

    @Override
    public void initListener() {
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraUtil.selectFromCamera();
                headPopupWindow.dismiss();
            }
        });
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraUtil.selectFromeAlbum();
                headPopupWindow.dismiss();
            }
        });
        tv_cancle_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headPopupWindow.dismiss();
            }
        });
        // Tapping the popup's background area closes it without choosing a source.
        rl_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headPopupWindow.dismiss();
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                creatRequest();
            }
        });

        rl_citang_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headPopupWindow.showAtLocation(rl_citang_img, Gravity.BOTTOM, 0, 0);
            }
        });

        rl_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first so it does not cover the centred popup.
                GeneralUtil.hideKeyboard(NewCiTangActivity.this);
                popSelect.showAtLocation(rl_address, Gravity.CENTER, 0, 0);
            }
        });

        rl_access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeneralUtil.hideKeyboard(NewCiTangActivity.this);
                accessPopupWindow.showAtLocation(rl_access, Gravity.CENTER, 0, 0);
            }
        });


        accessView.findViewById(R.id.tv_shi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_access.setText("是");
                accessPopupWindow.dismiss();
            }
        });
        accessView.findViewById(R.id.tv_fou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_access.setText("否");
                accessPopupWindow.dismiss();
            }
        });
        // Tapping outside the two choices closes the popup and leaves tv_access as it was.
        accessView.findViewById(R.id.rl_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accessPopupWindow.dismiss();
            }
        });


    }


    public void creatRequest() {
        String name = et_name.getText().toString().trim();
        String desc = et_desc.getText().toString().trim();
        String address_desc = et_address_desc.getText().toString().trim();
        String access = tv_access.getText().toString().trim();

        // An image is required only when creating; an edit without a new image sends no temple_img
        // part.
        if (!isEdit && headFile == null) {
            ToastUtil.showToast(this, "请上传祠堂图片");
            return;
        }
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(this, "请填写祠堂名称");
            return;
        }
        if (StringUtil.isEmpty(desc)) {
            ToastUtil.showToast(this, "请填写祠堂简介");
            return;
        }
        // Checks run in order province, city, district, then detailed address; the first failure
        // shows its toast and returns, so at most one message appears per tap.
        if ("请选择地址".equals(tv_address.getText()) || mCurrentProviceName.equals("省份")) {
            ToastUtil.showToast(this, "请选择祠堂所在地");
            return;
        } else {
            if (mCurrentCityName.equals("城市")) {
                ToastUtil.showToast(this, "请选择城市");
                return;
            } else {
                if (mCurrentDistrictName.equals("地区")) {
                    ToastUtil.showToast(this, "请选取地区");
                    return;
                } else {
                    if (StringUtil.isEmpty(address_desc)) {
                        ToastUtil.showToast(this, "请填写祠堂详细地址");
                        return;
                    }
                }
            }
        }

        FastJsonRequest request;
        if (isEdit) {
            // The edit endpoint also needs the record id; every other field below is shared by
            // both endpoints.
            request = new FastJsonRequest(HttpAddress.EDIT_MY_TEMPLE);
            request.add("id", data.id);
        } else {

            request = new FastJsonRequest(HttpAddress.TEMPLE_CREATE);
        }
        request.add("uid", uid);
        request.add("name", name);
        request.add("desc", desc);
        request.add("province", mCurrentProviceName);
        request.add("city", mCurrentCityName);
        request.add("area", mCurrentDistrictName);
        request.add("address", address_desc);
        // Only the exact text "是" sends 1; "否" or any other text left in tv_access sends 2.
        request.add("access", "是".equals(access) ? 1 : 2);
        if (headFile != null) {
            request.add("temple_img", new FileBinary(headFile));
        }

        // The 0 passed here comes back as what in onSucceed and onFailed.
        request(0, request, this, false, true);
    }

    @Override
    public void initData() {
        // The spinner adapters and listeners must exist before the edit branch below selects a
        // province.
        initCityLink();
        if (isEdit) {
            titleLeftAndCenter("修改祠堂");
            et_name.setMyText(data.name);
            et_desc.setMyText(data.desc);
            // The current names are set before the province selection, so when the province
            // spinner reports it, sameProvince is true and the saved city and district are kept.
            // For example, with data.province at index 3, the selection fires with position 3 and
            // the city index comes from positionOf(cities, data.city) instead of 0.
            mCurrentProviceName = data.province;
            mCurrentCityName = data.city;
            mCurrentDistrictName = data.area;
            // Only a province found in the list is selected; index 0 is the placeholder.
            if (positionOf(mProvinceDatas, data.province) > 0) {
                mSpinner_1.setSelection(positionOf(mProvinceDatas, data.province));
            }
            // Filled straight from the record so the "请选择地址" check in creatRequest passes even
            // before any spinner listener runs.
            tv_address.setText(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
            et_address_desc.setMyText(data.address);
            tv_access.setText("1".endsWith(data.access) ? "是" : "否");
            tv_right.setText("完成");
        } else {
            titleLeftAndCenter("创建祠堂");
            tv_right.setText("创建");
        }

        // The right-hand button submits the form in both modes; only its label differs.
        tv_right.setVisibility(View.VISIBLE);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed pick leaves headFile and the preview unchanged.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                // Code 0 takes the photo file held by cameraUtil after the camera returns.
                case 0:
                    try {
                        //调用相机
                        headFile = cameraUtil.tempFile;
                        Glide.with(this).load(headFile).placeholder(R.mipmap.icon_head_defult).error(R.mipmap.icon_head_defult).dontAnimate().into(iv_img);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        //调用相册
                        Cursor cursor = null;
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // The picked content URI is queried for its DATA column and the path in
                        // the first row becomes headFile; if the query throws, the exception is
                        // printed and headFile keeps its earlier value.
                        cursor = managedQuery(intent.getData(), proj, null, null, null);
                        //获得图片路径所在列的索引
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        //将光标移至开头
                        cursor.moveToFirst();
                        //根据索引值获取图片路径
                        String path = cursor.getString(column_index);
                        headFile = new File(path);
                        Glide.with(this).load(headFile).placeholder(R.mipmap.icon_head_defult).error(R.mipmap.icon_head_defult).dontAnimate().into(iv_img);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Codes 2 and 3 take the file from cameraUtil.returnFile with the same code.
                case 2:
                    headFile = cameraUtil.returnFile(2);
                    Glide.with(this).load(headFile).placeholder(R.mipmap.icon_head_defult).error(R.mipmap.icon_head_defult).dontAnimate().into(iv_img);
                    break;
                case 3:
                    headFile = cameraUtil.returnFile(3);
                    Glide.with(this).load(headFile).placeholder(R.mipmap.icon_head_defult).error(R.mipmap.icon_head_defult).dontAnimate().into(iv_img);
                    break;
            }

    }


    /**
     * 省市区三级联动
     */
    private void initCityLink() {
        // 初始化地区信息
        initDistrictDatas();
        // 添加省份数据
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, mProvinceDatas);
        // The province list fills the first spinner; the city and district adapters are built
        // afresh by the listeners below on each selection.
        mSpinner_1.setAdapter(arrayAdapter);
        mSpinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // sameProvince and lastCity must be read before the current names are overwritten,
                // since they decide whether the saved city and district survive.
                boolean sameProvince = mProvinceDatas[position].equals(mCurrentProviceName);
                String lastCity = mCurrentCityName;
                mCurrentProviceName = mProvinceDatas[position];
                String[] mCitiesDatas;
                // A province with no city list gets a single "" entry, so index 0 always exists
                // and the lookups below never see a null array.
                if ((mCitiesDatas = mCitisDatasMap.get(mCurrentProviceName)) == null) {
                    mCitiesDatas = new String[]{""};
                }
                ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(NewCiTangActivity.this, R.layout.item_spinner, mCitiesDatas);
                mSpinner_2.setAdapter(arrayAdapter2);
                // Changing province resets the city and district to the first entries of the new
                // lists. Otherwise an old city from another province would be kept. The same
                // province keeps the current city and district.
                int cityIndex = sameProvince ? positionOf(mCitiesDatas, mCurrentCityName) : 0;
                mSpinner_2.setSelection(cityIndex);
                mCurrentCityName = mCitiesDatas[cityIndex];
                String[] mDistrictDatas;
                // Districts are looked up by city name alone; an unknown city falls back to the
                // single "" entry.
                mDistrictDatas = mDistrictDatasMap.get(mCurrentCityName);
                if (mDistrictDatas == null) {
                    mDistrictDatas = new String[]{""};
                }
                // The old district is kept only when the city did not change. For example, with
                // lastCity "A" and a new city "B", districtIndex is 0 and the first district of
                // "B" is taken.
                int districtIndex = mCurrentCityName.equals(lastCity) ? positionOf(mDistrictDatas, mCurrentDistrictName) : 0;
                mCurrentDistrictName = mDistrictDatas[districtIndex];
                ArrayAdapter<String> arrayAdapter3 = new ArrayAdapter<String>(NewCiTangActivity.this, R.layout.item_spinner, mDistrictDatas);
                mSpinner_3.setAdapter(arrayAdapter3);
                mSpinner_3.setSelection(districtIndex);
                tv_address.setText(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSpinner_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The city is read back from the spinner's own adapter, which may hold the single
                // "" fallback entry.
                String lastCity = mCurrentCityName;
                // Rebuilding the district list here repeats the province listener's step, because
                // picking a city directly does not pass through that listener.
                mCurrentCityName = (String) parent.getItemAtPosition(position);
                String[] mDistrictDatas;
                mDistrictDatas = mDistrictDatasMap.get(mCurrentCityName);
                if (mDistrictDatas == null) {
                    mDistrictDatas = new String[]{""};
                }
                // Same rule as in the province listener: a new city starts at its first district,
                // an unchanged one keeps the current district if it is listed.
                int districtIndex = mCurrentCityName.equals(lastCity) ? positionOf(mDistrictDatas, mCurrentDistrictName) : 0;
                mCurrentDistrictName = mDistrictDatas[districtIndex];
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(NewCiTangActivity.this, R.layout.item_spinner, mDistrictDatas);
                mSpinner_3.setAdapter(arrayAdapter);
                mSpinner_3.setSelection(districtIndex);
                tv_address.setText(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSpinner_3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final Spinner s = (Spinner) parent;
                // The district is the last level, so it only updates the name and the summary
                // text.
                mCurrentDistrictName = (String) s.getItemAtPosition(position);
                tv_address.setText(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Linear search returning the first exact match. A missing or null target returns 0, which is
     * also the first entry's index; for ["A","B"] and "C" the result is 0, so callers fall back to
     * "A".
     */
    private int positionOf(String[] items, String target) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(target)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject obj = response.get();

        // The code is compared as a string; any other code only shows the server's msg and keeps
        // the form open for another try.
        if ("2000".equals(obj.getString("code"))) {
            ToastUtil.showToast(this, obj.getString("msg"));
            // Tells the hall screen (CiTangActivity) to reload when it resumes.
            SPUtil.putString(this, "citang_xianren_update", "1");
            // Closing here returns to the previous screen, which then sees the flag set just
            // above.
            finish();
        } else {
            ToastUtil.showToast(this, obj.getString("msg"));
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }
}
