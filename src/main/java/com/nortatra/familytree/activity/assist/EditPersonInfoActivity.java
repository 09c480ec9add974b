/*
 * Shows the signed-in user's profile and lets each field be edited separately. On every resume,
 * loadData requests the industry list through the nohttp request path. It also loads the profile
 * through the HttpRequest singleton, or from the cached JSON when offline, and passes it through
 * parseData into initDataMasseage and editPersonRsp, which most row handlers require. Text fields
 * are edited in CommonSettingActivity, launched with a "type" and the current "data". Sex,
 * birthday and city are picked in popup windows and saved by postEdit, industry by postEditHangYe,
 * and a cropped camera or album image by postHead. Two numbering schemes coexist: HttpCallBack
 * flag 0 is the profile load and 1 the edit, while nohttp what 0 is the industry list and 1 the
 * industry edit.
 */
package com.nortatra.familytree.activity.assist;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.CommonSettingActivity;
import com.nortatra.familytree.activity.ryan.MemorialDayActivity;
import com.nortatra.familytree.activity.zyx.SelectMapActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.form.FormFileSubmit;
import com.nortatra.familytree.okhttp.https.form.FormParams;
import com.nortatra.familytree.okhttp.https.form.FormRequest;
import com.nortatra.familytree.util.DateUtils;
import com.nortatra.familytree.vo.request.EditInfoReBean;
import com.nortatra.familytree.vo.request.PersonReBean;
import com.nortatra.familytree.vo.response.EditPersonRsp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.CameraUtil;
import commonutils.GeneralUtil;
import commonutils.NetWorkUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;
import commonutils.UrlEncodeJudge;

import customviews.CornerImageView;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import refreshframe.PullDownRefreshLayout;

import universadapter.rv.CommonAdapter;
import universadapter.rv.ViewHolder;

import wheelpicker.NumericWheelAdapter;
import wheelpicker.OnWheelScrollListener;
import wheelpicker.WheelView;

/**
 * Receives view clicks, multipart upload results, pull-to-refresh events and nohttp JSON
 * responses, all handled on this one instance.
 */
public class EditPersonInfoActivity extends BaseActivity implements View.OnClickListener,
        FormFileSubmit.FormFileCallBack, PullDownRefreshLayout.OnRefreshListener, HttpListener<JSONObject>{
    private PullDownRefreshLayout refresh_layout;
    /**
     * Each popup is built once in initComponents around its inflated layout and then only shown
     * and dismissed from the click handlers.
     */
    private PopupWindow headPopupWindow, sexPopupWindow, birthdayPopupWindow, cityPopupWindow,popHangyeWindow;
    private LinearLayout ll_main, ll_setname, ll_setphone, ll_setsex, ll_setbrith, ll_setnewcity, ll_setnewaddress,
            ll_setoldcity, ll_setoldaddress, ll_map, ll_tuijian, ll_aihao, ll_hangye, ll_xuqiu, ll_techang,ll_surname,ll_age,
            ll_center,ll_shenfenzheng;
    private RelativeLayout rl_pop, rl_head, rl_sethead;
    private CornerImageView iv_head;
    private MyTextView tv_camera, tv_album, tv_cancle_head, tv_cancle_birth,tv_age;
    private MyTextView tv_name, tv_phone, tv_sex, tv_brith, tv_current_city, tv_currentaddress, tv_orangecity,
            tv_orrangeaddress, tv_miss, tv_sure, tv_man, tv_woman, tv_aihao, tv_hangye, tv_xuqiu, tv_techang,tv_surname;
    private TextView tv_filter, tv_tuijian, tv_map,tv_shenfenzheng;
    private View headView, sexView, birthdayView, birth_view, pop_city_view,pop_hangye_list;
    private Spinner sp_province, sp_city;
    private WheelView year, month, day;
    /**
     * Key under which the last successful profile JSON is stored in FamilyApplication.jsonCache
     * and read back by loadData when there is no network.
     */
    private final String DATA_CACHE = "edit_person_info";

    private CameraUtil cameraUtil;
    private File headFile;
    /**
     * Starts as today's date in yyyy-MM-dd and is replaced each time a wheel stops; tv_sure copies
     * it into tv_brith.
     */
    private String selectedBirthDay = DateUtils.getCurrentDate("yyyy-MM-dd");
    /**
     * Set true when the birthday row opens the picker and false when the souvenir row opens
     * MemorialDayActivity; tv_sure only writes the birthday label while it is true.
     */
    private boolean isBirth = true;
    /**
     * Chooses the target of the city popup: true writes tv_current_city and makes postEdit send
     * province/city, false writes tv_orangecity and sends province_old/city_old. postEdit reads it
     * on every call, including sex and birthday edits.
     */
    private boolean isCurrentCitySet;
    /**
     * Captured when the activity is constructed and used only to place the date wheels on today in
     * getDatePickerView.
     */
    private int mYear = DateUtils.getYear(System.currentTimeMillis());
    private int mMonth = DateUtils.getMonth(System.currentTimeMillis());
    private int mDay = DateUtils.getDay(System.currentTimeMillis());
    private LinearLayout ll_souvenir;
    /**
     * True only while a pull-to-refresh load is running: it suppresses the progress dialog and
     * tells the callback to finish the refresh layout. onResume clears it.
     */
    private boolean refrashRun;
    /**
     * Stays null until parseData succeeds; click handlers that read profile fields return early
     * while it is null.
     */
    private EditPersonRsp editPersonRsp;
    /**
     * Sex code sent by postEdit: 1 after tv_man, 2 after tv_woman. It starts at 0 and is changed
     * only by those two options, not by the loaded profile.
     */
    private int fag;
    private RecyclerView rv_hangye;
    /**
     * Industry last sent by postEditHangYe, kept so the what == 1 response can display it once the
     * server accepts it.
     */
    private String hangye;

    @Override
    public void initComponents() {
        // initView looks up views inside headView, sexView, birthdayView and pop_city_view, so
        // these inflations must already exist when it runs.
        cameraUtil = new CameraUtil(this);
        headView = LayoutInflater.from(this).inflate(R.layout.pop_transe_photo, null);
        sexView = LayoutInflater.from(this).inflate(R.layout.pop_sex_photo, null);
        pop_city_view = LayoutInflater.from(this).inflate(R.layout.pop_city_filter, null);
        rl_pop = (RelativeLayout) pop_city_view.findViewById(R.id.rl_pop);
        ll_center = (LinearLayout) pop_city_view.findViewById(R.id.ll_center);
        birthdayView = LayoutInflater.from(this).inflate(R.layout.pop_date_picker, null);
        pop_hangye_list = LayoutInflater.from(this).inflate(R.layout.pop_hangye_list,null);
        popHangyeWindow = getPopupWindow(pop_hangye_list);
        headPopupWindow = getPopupWindow(headView);
        sexPopupWindow = getPopupWindow(sexView);
        birthdayPopupWindow = getPopupWindow(birthdayView);
        cityPopupWindow = getPopupWindow(pop_city_view);
        // Configures the year, month and day wheels inside birthdayView before the birthday popup
        // is first shown.
        getDatePickerView();
    }

    @Override
    public void initView() {
        // The content view must be set before any findViewById call on the activity below; popup
        // views are looked up on their own inflated roots.
        setContentView(R.layout.act_edit_info);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
        tv_camera = (MyTextView) headView.findViewById(R.id.tv_camera);
        tv_album = (MyTextView) headView.findViewById(R.id.tv_album);
        tv_cancle_head = (MyTextView) headView.findViewById(R.id.tv_cancle_head);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        rl_sethead = (RelativeLayout) findViewById(R.id.rl_sethead);
        ll_setname = (LinearLayout) findViewById(R.id.ll_setname);
        ll_setphone = (LinearLayout) findViewById(R.id.ll_setphone);
        ll_setsex = (LinearLayout) findViewById(R.id.ll_setsex);
        ll_setbrith = (LinearLayout) findViewById(R.id.ll_setbrith);
        ll_setnewcity = (LinearLayout) findViewById(R.id.ll_setcurrentcity);
        ll_setnewaddress = (LinearLayout) findViewById(R.id.ll_setcurrentaddress);
        ll_setoldcity = (LinearLayout) findViewById(R.id.ll_setorangecity);
        ll_setoldaddress = (LinearLayout) findViewById(R.id.ll_setorangeaddress);
        ll_shenfenzheng = (LinearLayout) findViewById(R.id.ll_shenfenzheng);
        tv_shenfenzheng = (TextView) findViewById(R.id.tv_shenfenzheng);
        ll_map = (LinearLayout) findViewById(R.id.ll_map);
        tv_map = (TextView) findViewById(R.id.tv_map);
        ll_tuijian = (LinearLayout) findViewById(R.id.ll_tuijian);
        // The referral row starts disabled; initDataMasseage enables it only when the loaded
        // recommend_id is "0".
        ll_tuijian.setEnabled(false);
        tv_tuijian = (TextView) findViewById(R.id.tv_tuijian);
        ll_aihao = (LinearLayout) findViewById(R.id.ll_aihao);
        tv_aihao = (MyTextView) findViewById(R.id.tv_aihao);
        ll_xuqiu = (LinearLayout) findViewById(R.id.ll_xuqiu);
        tv_xuqiu = (MyTextView) findViewById(R.id.tv_xuqiu);
        ll_hangye = (LinearLayout) findViewById(R.id.ll_hangye);
        tv_hangye = (MyTextView) findViewById(R.id.tv_hangye);
        ll_techang = (LinearLayout) findViewById(R.id.ll_techang);
        tv_techang = (MyTextView) findViewById(R.id.tv_techang);
        ll_surname = (LinearLayout) findViewById(R.id.ll_surname);
        tv_surname = (MyTextView) findViewById(R.id.tv_surname);
        ll_age = (LinearLayout) findViewById(R.id.ll_age);
        tv_age = (MyTextView) findViewById(R.id.tv_age);
        ll_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the other row handlers, this does nothing until a profile has been parsed,
                // since it forwards the current value as "data".
                if (editPersonRsp == null) return;
                Intent it = new Intent();
                it.putExtra("type","age");
                it.putExtra("data",editPersonRsp.age);
                it.setClass(EditPersonInfoActivity.this, CommonSettingActivity.class);
                startActivity(it);
            }
        });
        ll_surname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editPersonRsp == null) return;
                Intent it = new Intent();
                it.putExtra("type","surname");
                it.putExtra("data",editPersonRsp.surname);
                // A count of exactly "0" starts the setting screen without a "coin" extra. Any
                // other value, for example "2", adds edit_surname_num_need_coin as "coin".
                if(!"0".equals(editPersonRsp.edit_surname_num)){
                    it.putExtra("coin",editPersonRsp.edit_surname_num_need_coin);
                }
                it.setClass(EditPersonInfoActivity.this, CommonSettingActivity.class);
                startActivity(it);
            }
        });
        ll_aihao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editPersonRsp == null) return;
                Intent it = new Intent();
                it.putExtra("type","hobby");
                it.putExtra("data",editPersonRsp.hobby);
                it.setClass(EditPersonInfoActivity.this, CommonSettingActivity.class);
                startActivity(it);
            }
        });
        ll_xuqiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editPersonRsp == null) return;
                Intent it = new Intent();
                it.putExtra("type","requirement");
                it.putExtra("data",editPersonRsp.requirement);
                it.setClass(EditPersonInfoActivity.this, CommonSettingActivity.class);
                startActivity(it);
            }
        });
        ll_hangye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs no loaded profile; the popup list is filled by onSucceed for what == 0 and
                // is empty until that response arrives.
                popHangyeWindow.showAtLocation(ll_hangye, Gravity.BOTTOM, 0, 0);
            }
        });
        ll_techang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editPersonRsp == null) return;
                Intent it = new Intent();
                it.putExtra("type","specialty");
                it.putExtra("data",editPersonRsp.specialty);
                it.setClass(EditPersonInfoActivity.this,CommonSettingActivity.class);
                startActivity(it);
            }
        });
        ll_shenfenzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editPersonRsp == null) return;
                Intent it = new Intent();
                it.putExtra("type","id_number");
                it.putExtra("data",editPersonRsp.id_number);
                it.setClass(EditPersonInfoActivity.this, CommonSettingActivity.class);
                startActivity(it);
            }
        });
        ll_tuijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only while the row is enabled, which initDataMasseage allows when
                // recommend_id is "0"; it opens the setting screen with empty data.
                Intent it = new Intent();
                it.putExtra("type", "id_tuijian");
                it.putExtra("data", "");
                it.setClass(EditPersonInfoActivity.this, CommonSettingActivity.class);
                startActivity(it);
            }
        });
        rl_head = (RelativeLayout) headView.findViewById(R.id.rl_head);
        iv_head = (CornerImageView) findViewById(R.id.iv_head);
        tv_name = (MyTextView) findViewById(R.id.tv_name);
        tv_phone = (MyTextView) findViewById(R.id.tv_phone);
        tv_sex = (MyTextView) findViewById(R.id.tv_sex);
        tv_brith = (MyTextView) findViewById(R.id.tv_brith);
        tv_current_city = (MyTextView) findViewById(R.id.tv_current_city);
        tv_currentaddress = (MyTextView) findViewById(R.id.tv_currentaddress);
        tv_orangecity = (MyTextView) findViewById(R.id.tv_orangecity);
        tv_orrangeaddress = (MyTextView) findViewById(R.id.tv_orrangeaddress);
        tv_man = (MyTextView) sexView.findViewById(R.id.tv_man);
        tv_woman = (MyTextView) sexView.findViewById(R.id.tv_woman);
        tv_miss = (MyTextView) sexView.findViewById(R.id.tv_miss);

        tv_sure = (MyTextView) birthdayView.findViewById(R.id.tv_sure);
        tv_cancle_birth = (MyTextView) birthdayView.findViewById(R.id.tv_cancle_birth);
        birth_view = birthdayView.findViewById(R.id.birth_view);

        // tv_filter and postEdit later read the chosen names from mCurrentProviceName and
        // mCurrentCityName, after initCityLink has linked these two spinners.
        sp_province = (Spinner) pop_city_view.findViewById(R.id.sp_province);
        sp_city = (Spinner) pop_city_view.findViewById(R.id.sp_city);
        tv_filter = (TextView) pop_city_view.findViewById(R.id.tv_filter);
        initCityLink(sp_province, sp_city);

        ll_souvenir = (LinearLayout) findViewById(R.id.ll_souvenir);
        rv_hangye = (RecyclerView) pop_hangye_list.findViewById(R.id.rv_hangye);
        // The list needs a layout manager before onSucceed attaches its adapter.
        rv_hangye.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initListener() {
        // Views registered with this go to the onClick switch below; the remaining rows use the
        // anonymous handlers set up in initView.
        refresh_layout.setOnRefreshListener(this);
        rl_sethead.setOnClickListener(this);
        ll_setname.setOnClickListener(this);
        ll_setphone.setOnClickListener(this);
        ll_setsex.setOnClickListener(this);
        ll_setbrith.setOnClickListener(this);
        ll_setnewcity.setOnClickListener(this);
        ll_setnewaddress.setOnClickListener(this);
        ll_setoldcity.setOnClickListener(this);
        ll_setoldaddress.setOnClickListener(this);
        rl_head.setOnClickListener(this);
        tv_man.setOnClickListener(this);
        tv_woman.setOnClickListener(this);
        tv_miss.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_cancle_head.setOnClickListener(this);
        birth_view.setOnClickListener(this);
        tv_camera.setOnClickListener(this);
        tv_album.setOnClickListener(this);
        tv_filter.setOnClickListener(this);
        tv_cancle_head.setOnClickListener(this);
        tv_cancle_birth.setOnClickListener(this);
        // Tapping the dimmed area (rl_pop) closes the city popup. ll_center gets a listener with
        // an empty case so taps on the centre panel are consumed instead of reaching rl_pop.
        rl_pop.setOnClickListener(this);
        ll_center.setOnClickListener(this);
        ll_souvenir.setOnClickListener(this);
        ll_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editPersonRsp == null) return;
                Intent it = new Intent(EditPersonInfoActivity.this, SelectMapActivity.class);
                // An empty position opens the map without coordinates. Otherwise lng and lat must
                // hold numeric text, because Double.parseDouble throws on anything else; lng is
                // passed as "y" and lat as "x".
                if(StringUtil.isEmpty(editPersonRsp.position)){
                    it.putExtra("isEdit",false);
                }else{
                    it.putExtra("isEdit",true);
                    it.putExtra("y",Double.parseDouble(editPersonRsp.lng));
                    it.putExtra("x",Double.parseDouble(editPersonRsp.lat));
                }

                startActivity(it);
            }
        });
    }

    @Override
    public void initData() {
        // Sets the header title and back action through the titleLeftAndCenter override below.
        titleLeftAndCenter("资料编辑");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes values saved in CommonSettingActivity or
        // MemorialDayActivity appear on return. Clearing refrashRun first makes this load show the
        // progress dialog.
        refrashRun = false;
        if(!editHead) {
            loadData();
        }
    }
    @Override
    public void onClick(View v) {
        // One Intent is created per click and used only by the branches that start another screen.
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.rl_head:
                headPopupWindow.dismiss();
                break;
            case R.id.birth_view:
                birthdayPopupWindow.dismiss();
                break;
            case R.id.ll_center:
                break;
            case R.id.rl_pop:
                cityPopupWindow.dismiss();
                break;
            case R.id.rl_sethead:
                headPopupWindow.showAtLocation(ll_main, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_setname:
                if (editPersonRsp == null) {
                    break;
                }
                it.putExtra("type", "name");
                it.putExtra("data", editPersonRsp.user_login);
                // Same coin rule as the surname row: only when edit_user_login_num is not exactly
                // "0" is edit_user_login_need_coin passed as "coin".
                if(!"0".equals(editPersonRsp.edit_user_login_num)){
                    it.putExtra("coin",editPersonRsp.edit_user_login_need_coin);
                }
                it.setClass(EditPersonInfoActivity.this, CommonSettingActivity.class);
                startActivity(it);
                break;
            case R.id.ll_setphone:
                // Passes the displayed number rather than editPersonRsp, so this row works even
                // before a profile has loaded.
                it.putExtra("phoneNumber",tv_phone.getText().toString());
                it.setClass(EditPersonInfoActivity.this, PhoneChangeFirstActivity.class);
                startActivity(it);
                break;
            case R.id.ll_setsex:
                sexPopupWindow.showAtLocation(ll_main, Gravity.TOP, 0, 0);
                break;
            case R.id.ll_setorangecity:
                cityPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
                // Marks the popup's result for the previous-location pair before the user presses
                // tv_filter.
                isCurrentCitySet = false;
                break;
            case R.id.ll_setorangeaddress:
                if (editPersonRsp == null) {
                    break;
                }
                it.putExtra("type", "orangeAddress");
                it.putExtra("data", editPersonRsp.address_old);
                it.setClass(EditPersonInfoActivity.this, CommonSettingActivity.class);
                startActivity(it);
                break;
            case R.id.ll_setcurrentcity:
                cityPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
                isCurrentCitySet = true;
                break;
            case R.id.ll_setcurrentaddress:
                if (editPersonRsp == null) {
                    break;
                }
                it.putExtra("type", "currentAddress");
                it.putExtra("data", editPersonRsp.address);
                it.setClass(EditPersonInfoActivity.this, CommonSettingActivity.class);
                startActivity(it);
                break;
            case R.id.tv_man:
                tv_sex.setText(tv_man.getText().toString());
                // The label changes before the server replies. postEdit sends the new code
                // together with the current birthday and the city pair selected by
                // isCurrentCitySet.
                fag = 1;
                sexPopupWindow.dismiss();
                postEdit();
                break;
            case R.id.tv_woman:
                tv_sex.setText(tv_woman.getText().toString());
                fag = 2;
                sexPopupWindow.dismiss();
                postEdit();
                break;
            case R.id.tv_miss:
                // Closes the sex popup without changing fag or posting.
                sexPopupWindow.dismiss();
                break;
            case R.id.ll_setbrith:
                //日历选择框
                isBirth = true;
                birthdayPopupWindow.showAtLocation(ll_main, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_sure:
                // 日历
                birthdayPopupWindow.dismiss();
                // The label is copied only for the birthday flow; postEdit runs either way and
                // sends whatever tv_brith shows.
                if (isBirth) {
                    tv_brith.setText(selectedBirthDay);
                }
                postEdit();
                break;
            case R.id.tv_cancle_head:
                headPopupWindow.dismiss();
                break;
            case R.id.tv_cancle_birth:
                birthdayPopupWindow.dismiss();
                break;
            case R.id.tv_camera:
                // The chosen image comes back through onActivityResult, which crops it and then
                // uploads it via postHead.
                cameraUtil.selectFromCamera();
                headPopupWindow.dismiss();
                break;
            case R.id.tv_album:
                cameraUtil.selectFromeAlbum();
                headPopupWindow.dismiss();
                break;
            case R.id.tv_filter:
                // A province still equal to "省份" posts nothing but still closes the popup. If only
                // the city is still "城市", the label shows that text while postEdit sends an empty
                // city, e.g. label "<province> 城市" and city "".
                if (!mCurrentProviceName.equals("省份")) {
                    if (isCurrentCitySet) {
                        tv_current_city.setMyText(mCurrentProviceName + " " + mCurrentCityName);
                    } else {
                        tv_orangecity.setMyText(mCurrentProviceName + " " + mCurrentCityName);
                    }
                    postEdit();
                }
                cityPopupWindow.dismiss();
                break;
            case R.id.ll_souvenir:
                // 纪念日
                isBirth = false;
                Intent intent = new Intent(this, MemorialDayActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * The industry list is requested on every load whatever the network state; with no network and
     * no cached JSON, the profile fields are left as they are.
     */
    private void loadData() {
        // 加载行业数据
        getHangYeData();
        if(NetWorkUtil.isNetworkConnected(this)){
            getPersonInfo();
        }else{
            String json = FamilyApplication.jsonCache.getAsString(DATA_CACHE);
            if(!StringUtil.isEmpty(json)){
                parseData(JSON.parseObject(json));
            }
        }
    }
    private void getHangYeData(){
        // what 0 routes the reply to the industry-list branch of onSucceed.
        request(0,new FastJsonRequest(HttpAddress.INDUSTRY_CAT),this,false,false);
    }
    private void getPersonInfo(){
        // A pull-to-refresh shows its own indicator, so the dialog is skipped while refrashRun is
        // set.
        if(!refrashRun) {
            showProgressDialog(this);
        }
        PersonReBean dataBean = new PersonReBean();
        dataBean.setUid(SPUtil.getString(this, "uid"));
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.APP_PERSON_URL);
        // Flag 0 makes the callback parse the "data" object. URL, flag and body are set on the
        // instance from getInstance just before start(callback).
        httpRequest.setRequestFlag(0);
        httpRequest.setReqBean(dataBean);
        httpRequest.start(callback);
    }
    private void postEdit() {
        // Each call sends uid, sex, birthday and one province/city pair, whichever field was
        // actually changed.
        showProgressDialog(this);
        EditInfoReBean dataBean = new EditInfoReBean();
        dataBean.setUid(SPUtil.getString(this, "uid"));
        dataBean.setSex(fag + "");
        dataBean.setBirthday(tv_brith.getText().toString());
        if (isCurrentCitySet) {
            // The spinner default names are replaced by "" before URL-encoding; initDataMasseage
            // URL-decodes these fields when displaying them.
            dataBean.setProvince(StringUtil.urlEncode(mCurrentProviceName.equals("省份")?"":mCurrentProviceName));
            dataBean.setCity(StringUtil.urlEncode(mCurrentCityName.equals("城市")?"":mCurrentCityName));
        } else {
            dataBean.setProvince_old(StringUtil.urlEncode(mCurrentProviceName.equals("省份")?"":mCurrentProviceName));
            dataBean.setCity_old(StringUtil.urlEncode(mCurrentCityName.equals("城市")?"":mCurrentCityName));
        }
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.APP_EDIT_URL);
        // Flag 1 is not re-parsed on success; the screen keeps the locally set labels until the
        // next load.
        httpRequest.setRequestFlag(1);
        httpRequest.setReqBean(dataBean);
        httpRequest.start(callback);
    }

    /**
     * 解析网络数据
     * @param jsonObject
     */
    private void parseData(JSONObject jsonObject) {
        // A null data object leaves editPersonRsp unset. The click handlers read editPersonRsp, so
        // they do nothing until a load has succeeded.
        if(jsonObject!=null) {
            // The object is mapped to EditPersonRsp, shown, then stored as a string under
            // DATA_CACHE so the offline path in loadData can rebuild the same screen.
            editPersonRsp = JSON.parseObject(jsonObject.toString(), EditPersonRsp.class);
            initDataMasseage(editPersonRsp);
            FamilyApplication.jsonCache.put(DATA_CACHE,jsonObject.toString());
        }
    }
    /**
     * Code "2000" is success, and only flag 0 re-parses data; any other code shows msg. With
     * refrashRun set, the layout finishes with 0 after any response and with 1 on failure.
     */
    HttpCallBack callback = new HttpCallBack(this){
        @Override
        protected void onSuccess(Headers responseHeaders, JSONObject response, int requestFlag) {
            super.onSuccess(responseHeaders, response, requestFlag);
            String code = response.getString("code");
            String msg = response.getString("msg");
            if ("2000".equals(code)) {
                if(requestFlag == 0){
                    JSONObject jsonObject = response.getJSONObject("data");
                    parseData(jsonObject);
                }
            } else {
               ToastUtil.showToast(EditPersonInfoActivity.this, msg);
            }
            if(refrashRun) {
                refresh_layout.refreshFinish(0);
            }
        }

        @Override
        public void onFailure(int requestFlag, String msg, int errCode) {
            super.onFailure(requestFlag, msg, errCode);
            if(refrashRun) {
                refresh_layout.refreshFinish(1);
            }
        }
    };
    /**
     * Set only for the duration of onSuccess; onResume skips its reload while it is true.
     */
    private boolean editHead;
    /**
     * 上传头像
     */
    public void postHead() {
        // Builds a multipart request to the edit URL with the image under "avatar" and uid as
        // text; the result comes back to onSuccess or onFail on this activity.
        showProgressDialog(this);
        Map<String, File> fileMap = new HashMap<>();
        Map<String, String> fileNameMap = new HashMap<>();
        // 图片
        addImageMap(fileMap, fileNameMap);
        // 文本
        Map<Object, Object> textMap = new HashMap<Object, Object>();
        textMap.put("uid", SPUtil.getString(this, "uid"));
        FormParams formParams = new FormParams();
        formParams.setActionUrl(HttpAddress.APP_EDIT_URL);
        formParams.setMap(fileMap);
        formParams.setFileNameMap(fileNameMap);
        formParams.setTextMap(textMap);
        formParams.setMcontext(this);
        formParams.setParamsType(1);
        formParams.setCallback(this);
        FormRequest formRequest = new FormRequest(formParams);
        formRequest.startRequest();
    }

    @Override
    public void onSuccess(String reason) {
        // Deletes the local photo from CameraUtil and reloads the profile so the new avatar URL is
        // shown.
        editHead = true;
        cameraUtil.deletePhoto();
        loadData();
        editHead = false;
    }

    @Override
    public void onFail(String reason) {
    }

    /**
     * 封装图片文件数据
     */
    private void addImageMap(Map<String, File> map, Map<String, String> fileName) {
        // headFile must have been set by onActivityResult first. The upload name keeps only the
        // extension: "/x/crop_1.jpg" becomes "head.jpg"; a path with no dot gives lastIndexOf -1,
        // so the whole path follows "head.".
        map.put("avatar", headFile);
        String path = headFile.getAbsolutePath();
        fileName.put("avatar", "head." + path.substring(path.lastIndexOf(".") + 1));
    }
    private void initDataMasseage(EditPersonRsp editPersonRsp) {
        // ImageLoader fetches and sets the avatar asynchronously, using the shared head display
        // options.
        ImageLoader.getInstance().displayImage(editPersonRsp.avatar, iv_head, GeneralUtil.getHeadOptions());
        tv_name.setMyText(editPersonRsp.user_login);
        tv_phone.setText(editPersonRsp.mobile);
        // Only "1" selects the first label; any other value, including "2" or "0", shows the
        // second.
        if (editPersonRsp.sex.equals("1")) {
            tv_sex.setText("男");
        } else {
            tv_sex.setText("女");
        }
        tv_shenfenzheng.setText(editPersonRsp.id_number);
        tv_brith.setMyText(editPersonRsp.birthday);
        // Province and city are stored URL-encoded by postEdit, so they are decoded and joined
        // with a single space here; the previous pair below is shown the same way.
        tv_current_city.setText(StringUtil.urlDecode(editPersonRsp.province) + " " + StringUtil.urlDecode(editPersonRsp.city));
        tv_currentaddress.setMyText(editPersonRsp.address);
        tv_orangecity.setMyText(StringUtil.urlDecode(editPersonRsp.province_old) + " " + StringUtil.urlDecode(editPersonRsp.city_old));
        tv_orrangeaddress.setMyText(editPersonRsp.address_old);
        tv_aihao.setMyText(editPersonRsp.hobby);
        tv_hangye.setMyText(editPersonRsp.industry);
        tv_xuqiu.setMyText(editPersonRsp.requirement);
        tv_techang.setMyText(editPersonRsp.specialty);
        tv_surname.setMyText(editPersonRsp.surname);
        tv_map.setText(editPersonRsp.position);
        tv_age.setText(editPersonRsp.age);
        String tuijianId = editPersonRsp.recommend_id;
        // "0" enables the referral row and leaves tv_tuijian unchanged; any other id disables the
        // row and displays the id.
        if ("0".equals(tuijianId)) {
            ll_tuijian.setEnabled(true);
        } else {
            ll_tuijian.setEnabled(false);
            tv_tuijian.setText(tuijianId);
        }
    }

    // 刷新
    @Override
    public void onRefresh(PullDownRefreshLayout view) {
        // When online, the callback ends the refresh. When offline, loadData has already used the
        // cache and no callback will arrive, so the layout is finished here with 1.
        refrashRun = true;
        loadData();
        if (!NetWorkUtil.isNetworkConnected(this)) {
            refresh_layout.refreshFinish(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Codes 0 and 1 start a crop through cutPhoto; codes
        // 2 and 3 take the resulting file and upload it with postHead.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:// 裁剪拍照返回的图片
                    cameraUtil.cutPhoto(cameraUtil.getCropUri(), 0);
                    break;
                case 1:// 从相册选取裁剪
                    // The album returns the picked image URI in the result Intent; the crop target
                    // URI is derived from it before cropping.
                    cameraUtil.imageUri = data.getData();
                    cameraUtil.imageCutUri = cameraUtil.getCutUri(cameraUtil.imageUri);
                    cameraUtil.cutPhoto(cameraUtil.imageCutUri, 1);
                    break;
                case 2:
                    // 从相册回调(未裁剪)
                    headFile = cameraUtil.returnFile(2);
                    postHead();
                    break;
                case 3:
                    // 裁剪返回之后的图片
                    headFile = cameraUtil.returnFile(3);
                    postHead();
                    break;
                default:
                    break;
            }
        }
    }

    // 生日选择器
    private View getDatePickerView() {
        // year
        int currentYear = mYear;
        int currentMonth = mMonth;
        int currentDay = mDay;
        year = (WheelView) birthdayView.findViewById(R.id.year);
        // Years run from 1930 to the current year, so item index = year - 1930; for example, 1985
        // is index 55.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 1930,
                DateUtils.getYear(System.currentTimeMillis()));
        numericWheelAdapter1.setLabel("年");
        year.setViewAdapter(numericWheelAdapter1);
        // All three wheels wrap around, so scrolling past the last item continues from the first.
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);

        // month
        month = (WheelView) birthdayView.findViewById(R.id.month);
        // Months are 1 to 12, so item index = month - 1.
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12, "%1d");
        numericWheelAdapter2.setLabel("月");
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        // day

        day = (WheelView) birthdayView.findViewById(R.id.day);
        // The day count starts from today's year and month, and is recomputed when the year or
        // month wheel stops.
        initDay(currentYear, currentMonth);
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        // Starts on today; for example, 7 March of the current year puts month at index 2 and day
        // at index 6.
        year.setCurrentItem(currentYear - 1930);
        month.setCurrentItem(currentMonth - 1);
        day.setCurrentItem(currentDay - 1);
        return birthdayView;
    }

    /**
     * Shared by all three wheels; only the end of a scroll matters, when it recomputes
     * selectedBirthDay.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingFinished(WheelView wheel) {
            // 滚动完成
            int n_year = year.getCurrentItem() + 1930;// 年
            int n_month = month.getCurrentItem() + 1;// 月
            // Only a year or month change can change the month length, so the day adapter is
            // rebuilt only then; the day wheel's index is left as it was.
            if (wheel != day) {
                initDay(n_year, n_month);
            }

            // Month and day are zero-padded to two digits; for example, indexes 55, 2 and 6 give
            // "1985-03-07".
            String selected = n_year + "-" + (n_month < 10 ? "0" + n_month : n_month) + "-"
                    + (day.getCurrentItem() + 1 < 10 ? "0" + (day.getCurrentItem() + 1) : (day.getCurrentItem() + 1));
            selectedBirthDay = selected;
        }

        public void onScrollingStarted(WheelView wheel) {

        }
    };

    private void initDay(int arg1, int arg2) {
        // The wheel shows days 1 to the length returned by getDay for the given year and month.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, 1, getDay(arg1, arg2), "%1d");
        numericWheelAdapter.setLabel("日");
        day.setViewAdapter(numericWheelAdapter);
    }

    private int getDay(int year, int month) {
        // 30 is kept for any month outside 1 to 12, which the switch below does not match.
        int day = 30;
        boolean flag = false;
        // Every year divisible by 4 gives February 29 days, for example 2000 gives 29 and 1999
        // gives 28.
        switch (year % 4) {
            case 0:

                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            //大月
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            //小月
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;

            //平月
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                break;
        }
        return day;
    }

    @Override
    public void titleLeftAndCenter(String center) {
        // The back text returns to MainActivity and closes this screen. The title is URL-decoded
        // if it looks encoded, then cut to 10 characters plus "...", so a 12-character title shows
        // its first 10.
        MyTextView tv_left = (MyTextView) findViewById(R.id.tv_left);
        if (tv_left != null) {
            tv_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(EditPersonInfoActivity.this, MainActivity.class));
                    finish();
                }
            });
        }
        MyTextView tv_center = (MyTextView) findViewById(R.id.tv_center);
        if (UrlEncodeJudge.hasUrlEncoded(center)) {
            center = StringUtil.urlDecode(center);
        }
        if (center.length() > 10) {
            tv_center.setMyText(center.substring(0, 10) + "...");
        } else {
            tv_center.setMyText(center);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity and finishes; the method returns true for every key code, so no
        // key reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        return true;
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        // Handles nohttp replies: what 0 carries the industry list as a JSON string array, what 1
        // the result of postEditHangYe. A code other than "2000" shows msg.
        JSONObject jsonObject = response.get();
        String code = jsonObject.getString("code");
        if("2000".equals(code)){
            if(what == 0) {
                String data = jsonObject.getString("data");
                // An empty data string leaves the list without an adapter, so the popup stays
                // empty.
                if(!StringUtil.isEmpty(data)){
                    List<String> stringList = JSON.parseArray(data, String.class);
                    // Each row shows one industry; tapping it sends that value through
                    // postEditHangYe and closes the popup.
                    rv_hangye.setAdapter(new CommonAdapter<String>(this,stringList,R.layout.item_hangye) {
                        @Override
                        public void convert(ViewHolder holder, final String s) {
                            TextView tv_text = holder.getView(R.id.tv_text);
                            tv_text.setText(s);
                            tv_text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    postEditHangYe(s);
                                    popHangyeWindow.dismiss();
                                }
                            });
                        }
                    });
                }
            }else if(what == 1){
                code = jsonObject.getString("code");
                if("2000".equals(code)){
                    // The industry label changes only after the server accepts it, using the value
                    // saved in postEditHangYe.
                    tv_hangye.setText(hangye);
                }else{
                    ToastUtil.showToast(this,jsonObject.getString("msg"));
                }
            }
        }else{
            ToastUtil.showToast(this,jsonObject.getString("msg"));
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }
    private void postEditHangYe(String hangye){
        // Saved before sending so the what == 1 branch of onSucceed can show it.
        this.hangye = hangye;
        FastJsonRequest request = new FastJsonRequest(HttpAddress.APP_EDIT_URL);
        request.add("uid",SPUtil.getString(this,"uid"));
        request.add("industry",hangye);
        // what 1 routes the reply to the industry-edit branch of onSucceed.
        request(1,request,this,false,true);
    }
}
