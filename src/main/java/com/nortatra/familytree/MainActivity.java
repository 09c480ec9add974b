/*
 * Main screen that holds five fragments in a CstViewPager behind five tab text views, and starts
 * the app's background requests. initComponents registers the scan broadcast receiver and builds
 * the update helper and dialog; initView requests runtime permissions and finds the tabs;
 * initListener wires taps and swipes. initData either shows a forced-update dialog or builds the
 * pager, and in both cases starts a one-shot location fix. That fix begins a request chain tagged
 * 819 and 820, routed by tag in onSucceed. A splash image is fetched in the background and its id
 * kept in SPUtil, while onResume re-requests the tab visibility flags until one response succeeds.
 */
package com.nortatra.familytree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.jzvd.JZVideoPlayer;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nortatra.familytree.activity.xinyuan.XinYuanFragment;
import com.nortatra.familytree.adapter.FragAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.fragment.main.FamilyFragment;
import com.nortatra.familytree.fragment.main.PersonalFragment;
import com.nortatra.familytree.fragment.main.SayingFragment;
import com.nortatra.familytree.fragment.main.SayingHallFragment;
import com.nortatra.familytree.fragment.main.ZoneFragment;
import com.nortatra.familytree.manager.VipManager;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.okhttp.https.download.BreakPointResume;
import com.nortatra.familytree.util.VersionUpdateUtil;
import com.nortatra.familytree.vo.request.SplashReq;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import commonutils.ActivityManager;
import commonutils.Md5Encryp;
import commonutils.SPUtil;
import commonutils.StringUtil;
import commonutils.ThreadUtil;

import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;
import customviews.mainvp.CstViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class MainActivity extends TopActivity implements View.OnClickListener, CstWarnDialog.DialogAction,
        BreakPointResume.BreakPointResumeCallBack,HttpListener<JSONObject> {

    private CstViewPager main_vp;

    private MyTextView tv_family;

    private MyTextView tv_zone;

    private MyTextView tv_xinyuan;

    private MyTextView tv_language;

    private MyTextView tv_person;

    private FragAdapter viewPageAdapter;

    private ArrayList<BaseFragment> fragmentList;

    private VersionUpdateUtil versionUpdateUtil;

    /**
     * Set to false only in requestShow's success callback, before the code is checked, so any
     * successful response stops the re-requests from onResume.
     */
    private boolean showRequestFlag = true;

    private CstWarnDialog cstWarnDialog;

    /**
     * Written by the splash callback and read by downSuccess, which saves it as "splashid" so the
     * same image is not downloaded on the next launch.
     */
    private String serviceId;

    HttpRequestCallback callback = new HttpRequestCallback(){
        @Override
        protected void onSuccess(Headers headers, JSONObject body, int requestCode) {
            super.onSuccess(headers, body, requestCode);
            // A download starts only when code is "2000", data has a non-empty id, that id differs
            // from the stored "splashid", and imgurl is non-empty. For example, stored "5" and
            // server "6" with an imgurl downloads; server "5" does nothing.
            if ("2000".equals(body.getString("code"))) {
                final JSONObject dataObj = body.getJSONObject("data");
                if (dataObj != null) {
                    serviceId = dataObj.getString("id");
                    if (!StringUtil.isEmpty(serviceId)) {
                        String id = SPUtil.getString(MainActivity.this, "splashid", "");
                        if (!serviceId.equals(id)) {
                            final String splashImgUrl = dataObj.getString("imgurl");
                            if (!StringUtil.isEmpty(splashImgUrl)) {
                               ThreadUtil.getThreadPool().execute(new Runnable() {
                                   @Override
                                   public void run() {
                                       // Runs on ThreadUtil's pool, off the UI thread;
                                       // BreakPointResume reports back through this activity's
                                       // downSuccess or downFail.
                                       new BreakPointResume(MainActivity.this).executeDownloadFile(splashImgUrl);
                                   }
                               });
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int errorEvent, String message, int requestCode) {
            super.onFailure(errorEvent, message, requestCode);
        }
    };

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // A permanent denial opens the settings dialog under request code 100, the code used
            // in initView. A plain denial shows a toast and finishes this activity, which closes
            // the main screen.
            if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(MainActivity.this, 100)
                        .setTitle("权限申请失败")
                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                        .setPositiveButton("好，去设置")
                        .show();
            } else {
                ToastUtil.showToast(FamilyApplication.myApplication,"请开启家谱所需的权限,不然无法正常使用家谱APP");
                finish();
            }
        }
    };
    
    public static boolean isMake;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // For this action the URL is the login_key extra, then "/uniqid_code/", then the hash
            // of a fixed prefix joined to the stored uid; "abc" gives "abc/uniqid_code/" followed
            // by the hash. The reply is ignored.
            if (intent.getAction().equals("com.nortatra.familytree.activity.ScanActivity")) {
                String url = intent.getStringExtra("login_key") + "/uniqid_code/" + Md5Encryp.
                        encryption("xingshichuancheng" + SPUtil.getString(MainActivity.this, "uid"));
                Log.i("login_key", "onReceive: " + url);
                FastJsonRequest request = new FastJsonRequest(url, RequestMethod.GET);
                request(0, request, new HttpListener<JSONObject>() {
                    @Override
                    public void onSucceed(int what, Response<JSONObject> response) {

                    }

                    @Override
                    public void onFailed(int what, Response<JSONObject> response) {

                    }
                }, false, true);
            }
            // Called for every intent received, not only the matched action; on an ordered
            // broadcast it stops delivery to lower-priority receivers.
            abortBroadcast();
        }
    };

    public AMapLocationClient mLocationClient = null;

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 means a usable fix: the address parts are kept in fields and
                // LOCATION_IS_COMPLETE is asked for this uid with tag 819, which onSucceed
                // continues. Any other code is only logged.
                if (amapLocation.getErrorCode() == 0) {
                    province = amapLocation.getProvince();
                    city = amapLocation.getCity();
                    area = amapLocation.getDistrict();
                    FastJsonRequest request = new FastJsonRequest(HttpAddress.LOCATION_IS_COMPLETE);
                    request.add("uid", SPUtil.getString(MainActivity.this,"uid"));
                    request(819, request, MainActivity.this, false, false);
                } else {
                    Log.e("AmapError","location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * Written by mLocationListener and read when onSucceed builds the 820 request, so they always
     * hold the latest fix.
     */
    private String province;

    private String city;

    private String area;

    public AMapLocationClientOption mLocationOption = null;

    @Override
    public void initComponents() {
        IntentFilter intentFilter = new IntentFilter("com.nortatra.familytree.activity.ScanActivity");
        // Only senders holding the JPUSH_MESSAGE permission from Manifest can deliver this action
        // to the receiver; it is unregistered in onDestroy.
        registerReceiver(mBroadcastReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
        versionUpdateUtil = new VersionUpdateUtil(this,0);
        cstWarnDialog = new CstWarnDialog(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_main);
        // Permission results go to listener, whose success branch does nothing; only a denial has
        // an effect.
        AndPermission.with(this)
                .requestCode(100)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE"
                 ,"android.permission.CAMERA","android.permission.VIBRATE"
                 ,"android.permission.READ_PHONE_STATE"
                 ,"android.permission.RECORD_AUDIO",
                "android.permission.MODIFY_AUDIO_SETTINGS",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS")
                .callback(listener).send();
        // These lookups need the setContentView call above; before the layout is set findViewById
        // finds nothing.
        main_vp = (CstViewPager) this.findViewById(R.id.main_vp);
        tv_family = (MyTextView) this.findViewById(R.id.tv_family);
        tv_zone = (MyTextView) this.findViewById(R.id.tv_zone);
        tv_xinyuan = (MyTextView) this.findViewById(R.id.tv_xinyuan);
        tv_language = (MyTextView) this.findViewById(R.id.tv_language);
        tv_person = (MyTextView) this.findViewById(R.id.tv_person);
    }

    @Override
    public void initListener() {
        tv_family.setOnClickListener(this);
        tv_zone.setOnClickListener(this);
        tv_language.setOnClickListener(this);
        tv_person.setOnClickListener(this);
        tv_xinyuan.setOnClickListener(this);
        main_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                  // Keeps the tab highlight in step with swipes, not only with taps.
                  setTextSelectedOrNo(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() {
        getSplash();
        // A true boolean stored under the current version name marks it as a forced update. In
        // that case only the dialog is shown, and the pager never gets fragments or an adapter.
        if (SPUtil.getBoolean(this,FamilyApplication.app_version)) {
            cstWarnDialog.showDialogAndSureOrCancel("当前为强制更新",0,null,null,this);
        } else {
            versionUpdateUtil.versionUpdateRequest();
            // Highlighted by hand because setting the adapter does not fire onPageSelected for the
            // first page.
            setTextSelectedOrNo(0);
            fragmentList = new ArrayList<>();
            // List order fixes page indices: 0 ZoneFragment, 1 FamilyFragment, 2 XinYuanFragment,
            // 3 SayingFragment, 4 PersonalFragment; onClick and setTextSelectedOrNo both use these
            // indices.
            fragmentList.add(new ZoneFragment());
            fragmentList.add(new FamilyFragment());
            fragmentList.add(new XinYuanFragment());
            fragmentList.add(new SayingFragment());
            fragmentList.add(new PersonalFragment());
            viewPageAdapter = new FragAdapter(getSupportFragmentManager(),fragmentList);
            main_vp.setAdapter(viewPageAdapter);
            // Keeps up to three pages alive on each side of the current one: on page 0, pages 1–3
            // are held and page 4 is not, while from page 1 onward all five stay held.
            main_vp.setOffscreenPageLimit(3);
        }
        // Outside the if/else, so the location chain starts even under a forced update.
        requestAddressInfo();
    }

    private void requestShow() {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.USER_IS_SHOW);
        request(0, request, new HttpListener<JSONObject>() {

            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                showRequestFlag = false;
                JSONObject obj = response.get();
                if ("2000".equals(obj.getString("code"))) {
                    JSONObject data = obj.getJSONObject("data");
                    // The xinyuan tab shows only when is_show_ancestor is exactly "1"; any other
                    // value, or a missing one, hides it.
                    tv_xinyuan.setVisibility("1".equals(data.getString("is_show_ancestor")) ? View.VISIBLE : View.GONE);
                    // Copied into the static FamilyApplication field so it can be read without
                    // another request.
                    FamilyApplication.is_show_mall = data.getInteger("is_show_mall");
                }
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {

            }
        }, false, false);
    }

    private void requestAddressInfo() {
        try {
            //初始化定位
            mLocationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // One high-accuracy fix for the SignIn purpose, using the latest available result; after
        // it arrives in mLocationListener the client does not keep updating.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔为单次定位
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        //启动定位
        if (mLocationClient != null) {
            mLocationClient.setLocationOption(mLocationOption);
            // stopLocation first ends any request already running on this client, so startLocation
            // begins a fresh one-shot fix.
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_family:
                // Every tab except tv_language stops the static SayingHallFragment.passPlayer when
                // it is set, so audio keeps playing only when moving to index 3.
                if (SayingHallFragment.passPlayer != null) {
                    SayingHallFragment.passPlayer.stopPaly();
                }
                // tv_family selects page 0, which holds ZoneFragment, and tv_zone selects page 1;
                // these numbers must follow the fragment list order in initData.
                main_vp.setCurrentItem(0);
                break;
            case R.id.tv_zone:
                if (SayingHallFragment.passPlayer != null) {
                    SayingHallFragment.passPlayer.stopPaly();
                }
                main_vp.setCurrentItem(1);
                break;
            case R.id.tv_language:
                main_vp.setCurrentItem(3);
                break;
            case R.id.tv_person:
                if (SayingHallFragment.passPlayer != null) {
                    SayingHallFragment.passPlayer.stopPaly();
                }
                main_vp.setCurrentItem(4);
                break;
            case R.id.tv_xinyuan:
                if (SayingHallFragment.passPlayer != null) {
                    SayingHallFragment.passPlayer.stopPaly();
                }
                main_vp.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * Clears all five highlights, then selects the tab for the given page index; an index outside
     * 0–4 leaves none selected.
     */
    private void setTextSelectedOrNo(int type) {
        tv_family.setSelected(false);
        tv_zone.setSelected(false);
        tv_language.setSelected(false);
        tv_person.setSelected(false);
        tv_xinyuan.setSelected(false);
        if (type == 0)
        {
            tv_family.setSelected(true);
            JZVideoPlayer.releaseAllVideos();
        }
        // Only index 1 keeps JZVideoPlayer videos; indices 0, 2, 3 and 4 release all of them.
        if (type == 1)
        {
            tv_zone.setSelected(true);
        }
        if (type == 2)
        {
            tv_xinyuan.setSelected(true);
            JZVideoPlayer.releaseAllVideos();
        }
        if (type == 3)
        {
            tv_language.setSelected(true);
            JZVideoPlayer.releaseAllVideos();
        }
        if (type == 4)
        {
            tv_person.setSelected(true);
            JZVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the video player uses the key, for example to leave full screen, the method stops
        // there; otherwise ActivityManager decides whether the app exits.
        if (JZVideoPlayer.backPress()) {
            return false;
        }
        ActivityManager.getActivityManager().exitSystem(this,keyCode,event);
        return false;
    }

    @Override
    public void sureAction() {

    }

    @Override
    public void sureAndCancleAction(int action) {
        // The action value is ignored; either button in the sure/cancel dialog goes to the update
        // service.
        versionUpdateUtil.toUpService();
    }

    @Override
    public void cancelAction() {
        // Cancelling the forced-update dialog exits the whole app.
        ActivityManager.getActivityManager().exitSystem(this);
    }

    private void getSplash() {
        // Uses the shared HttpRequest instance, so setUrl and setReqBean must come before start
        // for this call to send the splash request to callback.
        SplashReq req = new SplashReq();
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.SPLASH);
        request.setReqBean(req);
        request.start(callback);
    }

    @Override
    public void downSuccess(File file) {
        // Saves the id fetched in the callback together with the file path, so the next launch
        // skips that id and can read the image from "splashFilePath".
        SPUtil.putString(this,"splashid",serviceId);
        SPUtil.putString(this,"splashFilePath",file.getAbsolutePath());
    }

    @Override
    public void downFail(String error){

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases any playing video.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // Back first lets the video player handle it, such as leaving full screen; only if it
        // declines does the activity take the back press.
        if (JZVideoPlayer.backPress()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        // code is read for every tag, but only tag 819 uses it; the 820 reply falls to default and
        // is ignored.
        JSONObject obj = response.get();
        String code = obj.getString("code");
        switch (what) {
            case 819:
                if ("2000".equals(code)) {
                    JSONObject dataObj = obj.getJSONObject("data");
                    // is_complete "0" sends the stored province, city, area and uid to
                    // LOCATION_COMPLETE under tag 820; any other value ends the chain.
                    if ("0".equals(dataObj.getString("is_complete"))) {
                        FastJsonRequest request = new FastJsonRequest(HttpAddress.LOCATION_COMPLETE);
                        request.add("province",province);
                        request.add("city",city);
                        request.add("area",area);
                        request.add("uid",SPUtil.getString(this,"uid"));
                        request(820, request, this, false, false);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        // Stops and releases the client that requestAddressInfo created.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showRequestFlag) {
            // Repeats on every resume until a success clears showRequestFlag.
            requestShow();
        }
        // Runs on every resume, with no flag to stop it.
        VipManager.getInstance().request365Vip(this);
    }
}
