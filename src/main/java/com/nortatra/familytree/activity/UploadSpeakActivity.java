/*
 * Lets the user record a voice clip by holding a button, write a description, pick a home
 * province, city and district, and upload everything as a multipart form. Pressing the button
 * starts a SpeexRecorder thread that writes to one cache file, and a TimeThread that watches the
 * elapsed time. Releasing the button, or reaching the time limit, stops the recording, keeps the
 * rounded duration in `timer` and in preferences, and shows a playback row. The address comes from
 * a one-shot AMap fix or from three chained spinners in a popup, and both write the same
 * current-name fields and the address label. On submit the inputs are checked and the file and
 * fields are posted; on success the file is deleted and the activity finishes.
 */
package com.nortatra.familytree.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.form.FormFileSubmit;
import com.nortatra.familytree.okhttp.https.form.FormParams;
import com.nortatra.familytree.okhttp.https.form.FormRequest;
import com.nortatra.familytree.util.CommonUtil;
import com.nortatra.familytree.util.speex.encode.SpeexDecoder;
import com.nortatra.familytree.util.speex.media.SpeexPlayer;
import com.nortatra.familytree.util.speex.media.SpeexRecorder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import universadapter.rv.CommonAdapter;
import universadapter.rv.ViewHolder;

/**
 * Handles view clicks, the form upload result (onSuccess/onFail) and the NoHttp list response
 * (onSucceed/onFailed); the upload callbacks wrap their view work in runOnUiThread.
 */
public class UploadSpeakActivity extends BaseActivity implements
        View.OnClickListener, FormFileSubmit.FormFileCallBack, HttpListener<JSONObject> {


    /**
     * The single recording file, shared by the recorder, the player, the delete button, submit and
     * onDestroy; it is built when the activity is constructed, so FamilyApplication.myApplication
     * must already be set.
     */
    private String path = FamilyApplication.myApplication.getExternalCacheDir() + "/upLoadSpeak.spx";
    /**
     * 声音持续时间
     */
    private int timer;
    private EditText mEt_speak;
    private MyTextView mTv_address;
    private MyTextView mTv_right;
    /**
     * Province, city and district spinners; they live in the city popup's view, not in the
     * activity layout.
     */
    private Spinner mSpinner_1, mSpinner_2, mSpinner_3;
    private String mUid;
    private RelativeLayout mRl_city_select;
    private Button button_speak; // 录音按钮
    //录音开始时间
    private long lasttime;
    /**
     * Runnable started on a fresh thread at each press; it records while its recording flag is
     * true.
     */
    private SpeexRecorder recorder;

    /**
     * 限制最大录制时长
     */
    private int length = 180;
    //判断是否正在播放
    private boolean isPlay;
    //试听的布局
    private RelativeLayout mRl_my_speak;
    private CornerImageView mIv_head;
    private ImageView mIv_speek, mIv_delete, iv_speek_gif, mIv_bg, iv_huatong_gif;
    private MyTextView tv_time, tv_count_down, mTv_current_num, tv_wenan;
    private SpeexPlayer mPlayer;
    /**
     * popSelect holds the city spinners, popGif shows the microphone animation and countdown while
     * recording, and pop_wenan lists the quick description texts.
     */
    private PopupWindow popSelect, popGif, pop_wenan;

    /**
     * Builds the three popups; initCityLink, called from initView, uses the spinners found here,
     * so this must run before it.
     */
    @Override
    public void initComponents() {
        //城市
        View popCityView = View.inflate(this, R.layout.pop_city_link_need, null);
        mSpinner_1 = (Spinner) popCityView.findViewById(R.id.spinner_1);
        mSpinner_2 = (Spinner) popCityView.findViewById(R.id.spinner_2);
        mSpinner_3 = (Spinner) popCityView.findViewById(R.id.spinner_3);
        popCityView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popSelect.dismiss();
            }
        });
        popSelect = getPopupWindow(popCityView);
        recorder = new SpeexRecorder(this);

        //录音GIF
        View popGifView = View.inflate(this, R.layout.pop_huatong_gif, null);
        iv_huatong_gif = (ImageView) popGifView.findViewById(R.id.iv_huatong_gif);
        tv_count_down = (MyTextView) popGifView.findViewById(R.id.tv_count_down);
        popGif = new PopupWindow(popGifView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with outside-touchable so that taps outside can
        // dismiss the window on older platform versions.
        popGif.setBackgroundDrawable(new BitmapDrawable());
        popGif.setFocusable(true);
        popGif.setOutsideTouchable(true);
        popGif.update();
        //文案
        View popWenanView = View.inflate(this, R.layout.pop_wenan_list, null);
        pop_wenan = getPopupWindow(popWenanView);
        popWenanView.findViewById(R.id.rl_dissmis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_wenan.dismiss();
            }
        });
        // The same list instance is handed to the adapter below and refilled in onSucceed, so the
        // adapter reads the fetched texts without a new list being passed.
        wenAnList = new ArrayList();
        rv_wenan = (RecyclerView) popWenanView.findViewById(R.id.rv_wenan);
        rv_wenan.setLayoutManager(new LinearLayoutManager(this));
        CommonAdapter<String> adapter = new CommonAdapter<String>(this, wenAnList, R.layout.item_wenan) {
            @Override
            public void convert(ViewHolder holder, String s) {
                TextView tv_text = (TextView) holder.getView(R.id.tv_text);
                tv_text.setText(s);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a text replaces the description; this fires the text watcher, so
                        // its 300-character cut still applies.
                        mEt_speak.setText(s);
                        pop_wenan.dismiss();
                    }
                });

            }
        };
        rv_wenan.setAdapter(adapter);
    }

    private List wenAnList;
    private RecyclerView rv_wenan;

    @Override
    public void initView() {
        // The layout must be set before the lookups below and before initCityLink and
        // initLocation, which write to the address label.
        setContentView(R.layout.act_upload_speak);
        mTv_right = (MyTextView) findViewById(R.id.tv_right);
        mEt_speak = (EditText) findViewById(R.id.et_speak);
        mTv_address = (MyTextView) findViewById(R.id.tv_address);
        mTv_current_num = (MyTextView) findViewById(R.id.tv_current_num);
        mRl_city_select = (RelativeLayout) findViewById(R.id.rl_city_select);
        button_speak = (Button) findViewById(R.id.button_speak);

        mRl_my_speak = (RelativeLayout) findViewById(R.id.rl_my_speak);
        mIv_head = (CornerImageView) findViewById(R.id.iv_head);
        mIv_speek = (ImageView) findViewById(R.id.iv_speek_back);
        mIv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_speek_gif = (ImageView) findViewById(R.id.iv_speek_gif);
        mIv_bg = (ImageView) findViewById(R.id.iv_bg);
        tv_time = (MyTextView) findViewById(R.id.tv_time);
        tv_wenan = (MyTextView) findViewById(R.id.tv_wenan);
        initCityLink();
        initLocation();
    }


    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * On error code 0 it overwrites the same three current-name fields that the spinners write, so
     * whichever source reports last decides the submitted address.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    mCurrentProviceName = amapLocation.getProvince();
                    mCurrentCityName = amapLocation.getCity();
                    mCurrentDistrictName = amapLocation.getDistrict();
                    mTv_address.setText(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
                } else {
                    Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
                }
            }
        }
    };


    /**
     * Asks for one high-accuracy fix; with setOnceLocation the listener is expected to report once
     * per start.
     */
    private void initLocation() {
        try {
            // If construction throws, the exception is only printed and the calls below run on a
            // null client.
            mLocationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //单次定位
        mLocationOption.setOnceLocation(true);
        //单次是否允许联网获取系统返回的最后位置信息
        mLocationOption.setOnceLocationLatest(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置场景模式后最好调用一次stop，再调用start以保证场景模式生效
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if (null != mLocationClient) {
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.stopLocation();
            //启动定位
            mLocationClient.startLocation();
        }
    }

    @Override
    public void initListener() {
        button_speak.setOnClickListener(this);
        mTv_right.setOnClickListener(this);
        mRl_city_select.setOnClickListener(this);
        mIv_speek.setOnClickListener(this);
        mIv_delete.setOnClickListener(this);
        mEt_speak.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Counts the trimmed text, so leading and trailing spaces do not count toward the
                // limit.
                String tConetnt = s.toString().trim();
                mTv_current_num.setText(tConetnt.length() + "/300");
                if (tConetnt.length() > 300) {
                    ToastUtil.showToast(FamilyApplication.myApplication, "描述文字不能超过300个");
                    // Example: pasting so the trimmed text has 305 characters keeps its first 300;
                    // setText fires this watcher again with length 300, so the branch does not
                    // repeat, and the cursor is then moved to the end.
                    mEt_speak.setText(tConetnt.subSequence(0, 300));
                    Selection.setSelection(mEt_speak.getText(),
                            mEt_speak.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        button_speak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // lasttime and state are set before TimeThread starts; with state still false
                    // its loop would end at once, and with an old lasttime it would measure the
                    // wrong elapsed time.
                    case MotionEvent.ACTION_DOWN:
                        button_speak.setBackground(getResources().getDrawable(R.drawable.shape_begain));
                        button_speak.setText("正在 录音");
                        popGif.showAtLocation(button_speak, Gravity.CENTER, 0, 0);
                        recorder.setFileName(path);
                        mRl_my_speak.setVisibility(View.GONE);
                        lasttime = System.currentTimeMillis();
                        recorder.setRecording(true);
                        new Thread(recorder).start();
                        state = true;
                        new Thread(new TimeThread()).start();
                        break;
                    // Acts only while state is true; if TimeThread already stopped the recording
                    // at the limit, this release does nothing.
                    case MotionEvent.ACTION_UP:
                        if (state) {
                            state = false;
                            tv_count_down.setMyText("");
                            recorder.setRecording(false);
                            // Adding 500 before dividing rounds to the nearest second: 1499 ms
                            // gives 1 and 1500 ms gives 2.
                            timer = (int) ((System.currentTimeMillis() - lasttime + 500) / 1000);
                            lasttime = 0;
                            popGif.dismiss();
                            button_speak.setBackground(getResources().getDrawable(R.drawable.shape_edit_back));
                            button_speak.setText("按住 说话");
                            // A hold shorter than 1.5 s rounds to 1 or less; the file is deleted
                            // and the playback row stays hidden, so submit will report that no
                            // recording exists.
                            if (timer <= 1) {
                                ToastUtil.showToast(FamilyApplication.myApplication, "语音时间太短");
                                File f = new File(path);
                                if (f.isFile()) {
                                    f.delete();
                                }
                                return true;
                            }
                            mRl_my_speak.setVisibility(View.VISIBLE);
                            speakSize();
                            // Saved so that initData can show the duration again if the file is
                            // still present at the next open.
                            SPUtil.putInt(UploadSpeakActivity.this, "uploadSpeak_timer", timer);
                            tv_time.setMyText(timer + "\"");
                        }
                        break;
                    default:
                        break;
                }
                // Every touch event is consumed here, so pressing and releasing is handled in this
                // listener.
                return true;
            }
        });

        tv_wenan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_wenan.showAtLocation(tv_wenan, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * what 0 is the quick-text request sent by getList; on code "2000" the list is rebuilt from
     * each item's "name", and any other code leaves the list as it was.
     */
    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        switch (what) {
            case 0:
                JSONObject jsonObject = response.get();
                if (jsonObject.getString("code").equals("2000")) {
                    wenAnList.clear();
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        wenAnList.add(object.getString("name"));
                    }

                }
                break;
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
    }


    /**
     * 1秒=10dp
     */
    private void speakSize() {
        // Width is 80 dp plus 10 dp per second, so 4 s gives 120 dp; past 10 s it stays at 180 dp,
        // which equals the 10 s value, so the width never jumps.
        ViewGroup.LayoutParams layoutParams = mIv_speek.getLayoutParams();
        if (timer > 10) {
            layoutParams.width = GeneralUtil.DPtoPX(180, this);
        } else {
            layoutParams.width = GeneralUtil.DPtoPX(80 + timer * 10, this);
        }
        mIv_speek.setLayoutParams(layoutParams);

    }

    /**
     * Polls once a second while state is true, reading lasttime that the UI thread sets; every
     * view change is posted to the main handler, not made from this thread.
     */
    class TimeThread implements Runnable {
        public void run() {
            while (state) {
                // Rounds to the nearest second, as ACTION_UP does.
                int time = (int) ((System.currentTimeMillis() - lasttime + 500) / 1000);
                // At the 180 s limit it posts the same stop steps as a release, with timer fixed
                // at length, and leaves the loop; clearing state in that post makes a later
                // release do nothing.
                if (time >= length) {
                    FamilyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            state = false;
                            tv_count_down.setMyText("");
                            recorder.setRecording(false);
                            timer = length;
                            lasttime = 0;
                            popGif.dismiss();
                            button_speak.setBackground(getResources().getDrawable(R.drawable.shape_edit_back));
                            button_speak.setText("按住 说话");
                            mRl_my_speak.setVisibility(View.VISIBLE);
                            speakSize();
                            SPUtil.putInt(UploadSpeakActivity.this, "uploadSpeak_timer", timer);
                            tv_time.setMyText(timer + "\"");
                        }
                    });
                    break;
                } else if (time >= (length - 30) && time <= length) {
                    FamilyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            tv_count_down.setMyText((length - time) + "");
                        }
                    });
                }
                // With a one-second sleep, the limit and countdown can lag the real time by up to
                // about a second.
                SystemClock.sleep(1000);
            }
        }
    }

    /**
     * 是否正在录音
     */
    private boolean state;

    /**
     * Fetches the quick texts, starts both GIFs, restores a recording left on disk and binds the
     * player to the file path.
     */
    @Override
    public void initData() {
        super.titleLeftAndCenter("上传家乡话");
        mTv_right.setVisibility(View.VISIBLE);
        mTv_right.setText("提交");
        getList();

        //gif语音动图
        Glide.with(this).load(R.drawable.aaaa).into(iv_speek_gif);
        Glide.with(this).load(R.drawable.huatong).into(iv_huatong_gif);
        //如果本地已经存在录音文件了
        if (new File(path).exists()) {
            mRl_my_speak.setVisibility(View.VISIBLE);
            String head = SPUtil.getString(FamilyApplication.myApplication, "sp_touxiang");
            ImageLoader.getInstance().displayImage(head, mIv_head, GeneralUtil.getHeadOptions());
            timer = SPUtil.getInt(this, "uploadSpeak_timer");
            tv_time.setMyText(timer + "\"");
            speakSize();
        }

        mPlayer = new SpeexPlayer(path, UploadSpeakActivity.this);
        // When playback ends the animation is hidden and isPlay is cleared on the main thread, so
        // the next tap starts playback again.
        mPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
            @Override
            public void stop() {
                FamilyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIv_bg.setVisibility(View.GONE);
                        iv_speek_gif.setVisibility(View.GONE);
                        isPlay = false;
                    }
                });
            }
        });

    }

    private void getList() {
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.QUICK_SELECT_LIST);
        // Request id 0 is the case that onSucceed handles.
        request(0, request, this, false, false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_speek_back:
                try {
                    // The animation and isPlay are flipped before startOrStopPlay, so they follow
                    // the player's start/stop toggle.
                    if (!isPlay) {
                        mIv_bg.setVisibility(View.VISIBLE);
                        iv_speek_gif.setVisibility(View.VISIBLE);
                        isPlay = true;
                    } else {
                        mIv_bg.setVisibility(View.GONE);
                        iv_speek_gif.setVisibility(View.GONE);
                        isPlay = false;
                    }
                    mPlayer.startOrStopPlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_delete:
                try {
                    // Pauses the decoder, hides the row, zeroes the duration and removes the file,
                    // so submit then asks for a new recording.
                    mPlayer.getSpeexdec().setPaused(true);
                    mRl_my_speak.setVisibility(View.GONE);
                    timer = 0;
                    File f = new File(path);
                    if (f.isFile()) {
                        f.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_right:
                sendSubmitSpeakReq();
                break;
            case R.id.rl_city_select:
                // The keyboard is hidden first so the spinner popup drops below the selector.
                GeneralUtil.hideKeyboard(this);
                try {
                    int location[] = new int[2];
                    mRl_city_select.getLocationOnScreen(location);
                    popSelect.showAsDropDown(mRl_city_select);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Checks run in this order and the first failure shows a toast and returns: province, city,
     * district, at least 5 trimmed characters, the recording file, at most 300 trimmed characters.
     * The words compared with the names are the spinners' placeholder entries.
     */
    private void sendSubmitSpeakReq() {
        File f = new File(path);
        if ("请选择地址".equals(mTv_address.getText()) || mCurrentProviceName.equals("省份")) {
            ToastUtil.showToast(UploadSpeakActivity.this, "请选择您的家乡");
            return;
        }
        if (mCurrentCityName.equals("城市")) {
            ToastUtil.showToast(UploadSpeakActivity.this, "请选择城市");
            return;
        }
        if (mCurrentDistrictName.equals("地区")) {
            ToastUtil.showToast(UploadSpeakActivity.this, "请选取地区");
            return;
        }
        if (mEt_speak.getText().toString().trim().length() < 5) {
            ToastUtil.showToast(UploadSpeakActivity.this, "描述文字必须大于5个字");
            return;
        }
        if (!f.exists()) {
            ToastUtil.showToast(UploadSpeakActivity.this, "请录制语音文件");
            return;
        }
        if (mEt_speak.getText().toString().trim().length() > 300) {
            ToastUtil.showToast(UploadSpeakActivity.this, "描述文字不得大于300个字");
            return;
        }
        // The dialog is dismissed in onSuccess or onFail.
        showProgressDialog(this);
        // 上传声音文件
        Map<String, File> fileMap = new HashMap<String, File>();
        // The recording goes in the form field "voice"; the text fields below are URL-encoded
        // before being added.
        fileMap.put("voice", f);
        Map textMap = new HashMap();
        mUid = SPUtil.getString(this, "uid");
        textMap.put("uid", mUid);
        textMap.put("content", StringUtil.urlEncode(mEt_speak.getText().toString()));
        textMap.put("timer", timer + "");
        CommonUtil.changePlace(mCurrentProviceName, mCurrentCityName, mCurrentDistrictName);
        // Placeholder names are sent as empty strings.
        textMap.put("province", StringUtil.urlEncode(mCurrentProviceName.equals("省份") ? "" : mCurrentProviceName));
        textMap.put("city", StringUtil.urlEncode(mCurrentCityName.equals("城市") ? "" : mCurrentCityName));
        textMap.put("area", StringUtil.urlEncode(mCurrentDistrictName.equals("地区") ? "" : mCurrentDistrictName));
        FormParams params = new FormParams();
        params.setActionUrl(HttpAddress.HOMETOWN_UPLOAD);
        params.setCallback(this);
        params.setMap(fileMap);
        params.setTextMap(textMap);
        params.setFileSuffix(".spx");
        params.setMcontext(this);
        params.setParamsType(1);
        FormRequest formRequest = new FormRequest(params);
        formRequest.startRequest();
    }

    /**
     * initDistrictDatas fills the province array and the city and district maps read here. Picking
     * a province resets the city list and takes its first city, then resets the district list and
     * takes its first district; picking a city resets only the districts.
     */
    private void initCityLink() {
        initDistrictDatas();
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this,
                R.layout.item_spinner,
                mProvinceDatas);
        mSpinner_1.setAdapter(provinceAdapter);
        mSpinner_1.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                mCurrentProviceName = mProvinceDatas[position];
                String[] current_city = mCitisDatasMap.get(mCurrentProviceName);

                // A province with no entry gets one empty city, so index 0 exists and the adapter
                // is never empty.
                if (current_city == null) {
                    current_city = new String[]{""};
                }
                // 创建ArrayAdapter对象
                ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(UploadSpeakActivity.this,
                        R.layout.item_spinner,
                        current_city);
                mSpinner_2.setAdapter(cityAdapter);
                //设置第二个城市的默认值
                mCurrentCityName = current_city[0];
                String[] cur_current_dist = mDistrictDatasMap.get(mCurrentCityName);
                String[] current_dist = cur_current_dist;
                // A city with no districts gets one empty entry, for the same reason.
                if (current_dist == null) {
                    current_dist = new String[]{""};
                }
                //设置第三个地区的默认值
                mCurrentDistrictName = current_dist[0];
                ArrayAdapter<String> distAdapter = new ArrayAdapter<String>(UploadSpeakActivity.this,
                        R.layout.item_spinner,
                        current_dist);
                mSpinner_3.setAdapter(distAdapter);
                // Same "province,city,district" format that the location listener writes.
                mTv_address.setText(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        mSpinner_2.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Reads the name from the city adapter, which may be the single empty item.
                mCurrentCityName = (String) parent.getItemAtPosition(pos);
                // Districts are looked up by city name, so the city names in the map must match
                // the spinner entries exactly.
                String[] cur_current_dist = mDistrictDatasMap.get(mCurrentCityName);
                String[] current_dist = cur_current_dist;
                if (current_dist == null) {
                    current_dist = new String[]{""};
                }
                //设置第三个地区的默认值
                mCurrentDistrictName = current_dist[0];
                ArrayAdapter<String> distAdapter = new ArrayAdapter<String>(UploadSpeakActivity.this,
                        R.layout.item_spinner,
                        current_dist);
                mSpinner_3.setAdapter(distAdapter);
                mTv_address.setText(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        mSpinner_3.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                Spinner spinner = (Spinner) parent;
                // Only the district changes here; province and city keep the values set by the
                // other two spinners or by the location fix.
                mCurrentDistrictName = (String) spinner.getItemAtPosition(pos);
                mTv_address.setText(mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }


    @Override
    public void onSuccess(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                JSONObject jsonObject = JSON.parseObject(data);
                ToastUtil.showToast(UploadSpeakActivity.this, jsonObject.getString("msg"));
                File f = new File(path);
                if (f.isFile()) {
                    f.delete();
                }
                SPUtil.putString(UploadSpeakActivity.this, "upload_speak_success", "1");
                UploadSpeakActivity.this.finish();
            }
        });
    }

    @Override
    public void onFail(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(UploadSpeakActivity.this, "网络请求失败");
                dismissProgressDialog();
            }
        });
    }

    /**
     * Deletes the recording, so a file survives to the next open only if this method does not run;
     * the location client is stopped and released before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        File f = new File(path);
        if (f.isFile()) {
            f.delete();
        }
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        super.onDestroy();
    }

}
