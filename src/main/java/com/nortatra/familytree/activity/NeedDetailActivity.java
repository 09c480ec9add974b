/*
 * Shows one need item, identified by the "hid" extra, together with its list of recorded voice
 * answers, and lets the user record, upload, play and delete answers. initData fills the header
 * from the intent extras and calls loadData, whose response goes through callback into
 * parseNeedData, which refills beanList and the MyAdapter rows. Holding the press button records a
 * Speex file to path while TimeThread counts toward a 60-second cap; releasing or reaching the cap
 * opens a confirm dialog, and confirming uploads the file and then reloads the list. Tapping a row
 * downloads its clip with DownSpxPlay and plays it in SpeexPlayer, with currntPosition and
 * passPlayer tracking the row and player in use. A delete goes out with request flag 5, which
 * callback treats as a cue to reset the position and reload.
 */
package com.nortatra.familytree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.form.FormFileSubmit;
import com.nortatra.familytree.okhttp.https.form.FormParams;
import com.nortatra.familytree.okhttp.https.form.FormRequest;
import com.nortatra.familytree.util.DownSpxPlay;
import com.nortatra.familytree.util.speex.encode.SpeexDecoder;
import com.nortatra.familytree.util.speex.media.SpeexPlayer;
import com.nortatra.familytree.util.speex.media.SpeexRecorder;
import com.nortatra.familytree.vo.request.DeleteAnswerReqBean;
import com.nortatra.familytree.vo.request.NeedDetailReqBean;
import com.nortatra.familytree.vo.response.YuYinHuiDaRspBean;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.ThreadUtil;

import customviews.CornerImageView;
import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import refreshframe.PullDownRefreshLayout;
import refreshframe.PullableListView;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * 需求详细页面
 */
public class NeedDetailActivity extends BaseActivity implements
        DownSpxPlay.DownSpxPlayCallBack, FormFileSubmit.FormFileCallBack,
        PullDownRefreshLayout.OnRefreshListener, SpeexDecoder.PlayStopCallBack, CstWarnDialog.DialogAction {
    /**
     * Need id from the intent, sent with the list load, the answer upload and the delete request.
     */
    private String mHid;
    private MyTextView mTv_name, mTv_content, mTv_coin, mTv_address, mTv_time;
    private PullableListView mLv_need;
    private MyAdapter mAdapter;
    private List<YuYinHuiDaRspBean> beanList;
    private ImageView mIv_speek_gif;
    private TextView mBtn_press;
    private SpeexRecorder recorder;
    /**
     * True while a recording runs; set on the UI thread and read by TimeThread's loop, and it
     * makes ACTION_UP ignore a release after the 60-second cap has already ended the recording.
     */
    private boolean state;
    /**
     * Recorded length in whole seconds, rounded to nearest, sent as the "timer" text part of the
     * upload.
     */
    private int timer;
    /**
     * Wall-clock milliseconds at the moment recording began; both the release handler and
     * TimeThread measure from it.
     */
    private long lasttime;
    private String coin, content, post_time, user_login;
    private ImageView iv_huatong_gif;
    private PopupWindow popGif;
    private PullDownRefreshLayout refresh_layout;
    /**
     * Index in beanList of the row whose clip was last chosen, or -1 for none; stop() and the row
     * click handler index beanList with it.
     */
    private int currntPosition = -1;
    /**
     * One file reused for every recording, so each new recording replaces the last and the upload
     * sends whatever it holds.
     */
    private String path = FamilyApplication.myApplication.getExternalCacheDir() + "/answer.spx";
    private MyTextView tv_count_down;
    private CstWarnDialog cstWarnDialog;
    /**
     * Player of the most recently downloaded clip; replaced in downSuccess, stopped on refresh and
     * pause, and set to null when a download fails.
     */
    private SpeexPlayer passPlayer;
    private GoogleApiClient mClient;
    /**
     * oid of the answer whose delete icon was tapped last, read by sendDeleteMyAnswer once the
     * dialog is confirmed.
     */
    private String delete_oid;
    /**
     * Separate dialog for deletes, given its own action listener, so confirming a delete never
     * reaches this activity's sureAndCancleAction, which uploads.
     */
    private CstWarnDialog cstWarnDialog2;

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        user_login = intent.getStringExtra("user_login");
        coin = intent.getStringExtra("coin");
        content = intent.getStringExtra("content");
        post_time = intent.getStringExtra("post_time");

        mHid = intent.getStringExtra("hid");
        recorder = new SpeexRecorder(this);
        beanList = new ArrayList<>();
        // Popup holding the microphone animation and the countdown text, shown while the button is
        // held.
        View vi = View.inflate(this, R.layout.pop_huatong_gif, null);
        iv_huatong_gif = (ImageView) vi.findViewById(R.id.iv_huatong_gif);
        tv_count_down = (MyTextView) vi.findViewById(R.id.tv_count_down);
        popGif = new PopupWindow(vi,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popGif.setBackgroundDrawable(new BitmapDrawable());
        popGif.setFocusable(true);
        popGif.setOutsideTouchable(true);
        popGif.update();
        cstWarnDialog = new CstWarnDialog(this);
        cstWarnDialog2 = new CstWarnDialog(this);
    }


    @Override
    public void initView() {
        this.setContentView(R.layout.act_need_detail);
        mTv_name = (MyTextView) findViewById(R.id.tv_name);
        mTv_coin = (MyTextView) findViewById(R.id.tv_coin);
        mTv_content = (MyTextView) findViewById(R.id.tv_content);
        mTv_address = (MyTextView) findViewById(R.id.tv_address);
        mTv_time = (MyTextView) findViewById(R.id.tv_time);
        mLv_need = (PullableListView) findViewById(R.id.lv_need);
        mBtn_press = (TextView) findViewById(R.id.btn_voice);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
    }


    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        // Returning true for every event consumes the whole gesture, which is what lets this
        // listener receive ACTION_UP after ACTION_DOWN.
        mBtn_press.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        mBtn_press.setBackground(getResources().getDrawable(R.drawable.shape_begain));
                        mBtn_press.setText("正在 录音");
                        popGif.showAtLocation(mBtn_press, Gravity.CENTER,0,0);

                        // The file name is set before the recorder thread starts, and lasttime
                        // before TimeThread starts, so the first tick measures from the press.
                        recorder.setFileName(path);
                        lasttime = System.currentTimeMillis();
                        new Thread(recorder).start();
                        recorder.setRecording(true);
                        state = true;
                        new Thread(new TimeThread()).start();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        // If TimeThread already stopped at 60 seconds, state is false and this
                        // release does nothing more.
                        if (state) {
                            state = false;
                            tv_count_down.setMyText("");
                            // Adding 500 rounds to the nearest second: a 2,600 ms hold gives (2600
                            // + 500) / 1000 = 3.
                            timer = (int) (((System.currentTimeMillis() - lasttime) + 500) / 1000);
                            mBtn_press.setBackground(getResources().getDrawable(R.drawable.shape_edit_back));
                            mBtn_press.setText("按住 回答");
                            popGif.dismiss();
                            recorder.setRecording(false);
                            // A result of 1 or less means a hold under 1.5 seconds: 1,400 ms gives
                            // 1 and is rejected, 1,500 ms gives 2 and goes on; the rejected file
                            // stays at path but is not uploaded.
                            if (timer <= 1) {
                                ToastUtil.showToast(FamilyApplication.myApplication, "语音长度太短");
                                return true;
                            } else {
                                // Confirmation returns through sureAndCancleAction, which uploads.
                                cstWarnDialog.showDialogAndSureOrCancel("您确认要上传回答吗？",0,null,null,NeedDetailActivity.this);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void initData() {
        // The header comes from the intent extras; the address field is filled later from the
        // response's "city".
        super.titleLeftAndCenter("需求详细");
        Glide.with(this).load(R.drawable.huatong).into(iv_huatong_gif);
        mTv_name.setMyText(user_login);
        mTv_coin.setMyText(coin);
        mTv_content.setMyText(content);
        mTv_time.setText(post_time);
        // parseNeedData and the click handlers change beanList in place and then call
        // notifyDataSetChanged to redraw the rows.
        mAdapter = new MyAdapter(FamilyApplication.myApplication, beanList, R.layout.item_need_details);
        mLv_need.setAdapter(mAdapter);
        loadData();
    }

    /**
     * Posts hid and the stored uid to the list address with the default request flag; it runs on
     * start, on pull-to-refresh, after an upload and after a delete.
     */
    private void loadData() {
        NeedDetailReqBean bean = new NeedDetailReqBean();
        bean.setHid(mHid);
        bean.setUid(SPUtil.getString(FamilyApplication.myApplication, "uid"));
        HttpRequest req = HttpRequest.getInstance();
        req.setReqBean(bean);
        req.setUrl(HttpAddress.MY_PROBLEM);
        req.start(callback);
    }

    /**
     * Shared by the list load and the delete: on code "2000", flag 5 means a finished delete and
     * any other flag means list data; any other code is shown to the user as the raw code.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject result, int requestFlag) {
            super.onSuccess(headers, result, requestFlag);
            if ("2000".equals(result.getString("code"))) {
                if(requestFlag==5){
                    // Row indices can shift after the reload, so the playing position is reset to
                    // none before loading again.
                    currntPosition = -1;
                    loadData();
                    ToastUtil.showToast(FamilyApplication.myApplication, result.getString("msg"));
                }else{
                    String data = result.getString("data");
                    try {
                        parseNeedData(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtil.showToast(FamilyApplication.myApplication, result.getString("code"));
            }
        }
    };

    /**
     * Multipart upload of the recording under the part name "anser" with uid, hid and timer as
     * text parts; the result comes back to this activity's onSuccess or onFail, which both dismiss
     * the progress dialog shown here.
     */
    private void sendMyAnswerReq() {
        showProgressDialog(this);
        File file = new File(path);
        Map<String, File> map = new HashMap<>();
        map.put("anser", file);
        HashMap<Object, Object> namePartMap = new HashMap<>();
        namePartMap.put("uid", SPUtil.getString(this, "uid"));
        namePartMap.put("hid", mHid);
        namePartMap.put("timer", timer + "");
        FormParams params = new FormParams();
        params.setActionUrl(HttpAddress.NEED_ANSWER);
        params.setCallback(this);
        params.setMap(map);
        params.setTextMap(namePartMap);
        params.setFileSuffix(".spx");
        params.setMcontext(this);
        params.setParamsType(1);
        new FormRequest(params).startRequest();
    }

    @Override
    public void onSuccess(String result) {
        dismissProgressDialog();
        JSONObject object = JSON.parseObject(result);
        ToastUtil.showToast(this, object.getString("msg"));
        // The list is reloaded whatever the message, so a new answer appears without a manual
        // refresh.
        loadData();
    }

    @Override
    public void onFail(String str) {
        dismissProgressDialog();
        ToastUtil.showToast(this, "网络请求失败");
    }

    /**
     * Expects an object with "city" and a "list" array of answers; if data is not a JSON object
     * only the refresh indicator changes, and refreshFinish runs on every path so a pull never
     * stays spinning.
     */
    private void parseNeedData(String data) {
        JSONObject jsonObject=null;
        try{
            jsonObject= JSON.parseObject(data);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (jsonObject != null) {
            String city = jsonObject.getString("city");
            mTv_address.setMyText(city);
            String list = jsonObject.getString("list");
            List<YuYinHuiDaRspBean> beans=null;
            try{
                beans=JSON.parseArray(list, YuYinHuiDaRspBean.class);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Clears the list even if parsing failed, so a bad list shows no rows.
            beanList.clear();
            if (beans != null) {
                beanList.addAll(beans);
            }
            mAdapter.notifyDataSetChanged();
        }
        refresh_layout.refreshFinish(0);
    }

    /**
     * Width grows 10 dp per second from 100 dp and is capped at 200 dp: 4 seconds gives 140 dp, 10
     * gives 200 dp, and 25 also gives 200 dp.
     */
    private void speakSize(ImageView imageView, int timer) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (timer > 10) {
            params.width = GeneralUtil.DPtoPX(200, FamilyApplication.myApplication);
        } else {
            params.width = GeneralUtil.DPtoPX(timer * 10 + 100, FamilyApplication.myApplication);
        }
        imageView.setLayoutParams(params);
    }

    private void playMedia(final String filePath) {
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                new DownSpxPlay(NeedDetailActivity.this, NeedDetailActivity.this).executeDownloadFile(filePath);
            }
        });
    }

    /**
     * Called with the downloaded clip; the new player is started and becomes passPlayer, and the
     * old one is stopped first with a do-nothing callback so its stop cannot clear isPlay on the
     * row now held in currntPosition.
     */
    @Override
    public void downSuccess(File file) {
        SpeexPlayer player = new SpeexPlayer(file.getAbsolutePath(), this);
        player.setCallBack(this);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (passPlayer != null) {
            passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
                @Override
                public void stop() {

                }
            });
            passPlayer.stopPaly();
        }
        player.startPaly();
        passPlayer = player;
    }

    @Override
    public void downFail(String failtinfo) {
        // With passPlayer null, the next tap on the same row takes the download path again instead
        // of toggling a missing player.
        passPlayer = null;
    }

    @Override
    public void onRefresh(PullDownRefreshLayout refreshView) {
        // Playback is stopped before reloading, since the rows may change under it.
        if(passPlayer!=null)passPlayer.stopPaly();
        loadData();
    }

    /**
     * Called when playback ends and posted to the UI thread; if currntPosition is -1 or past the
     * end after a reload, the lookup throws and the exception is only logged.
     */
    @Override
    public void stop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    beanList.get(currntPosition).isPlay = false;
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Polls once a second while state is true; from 50 seconds it shows the seconds left (at 55 it
     * shows 5), and at 60 it ends the recording on the main handler, fixes timer at 60 and opens
     * the upload dialog.
     */
    class TimeThread implements Runnable {
        @Override
        public void run() {
            while (state) {
                final int time = (int) (((System.currentTimeMillis() - lasttime) + 500) / 1000);
                if (time >= 60) {
                    FamilyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing state here makes the later release of the button skip its
                            // own stop logic.
                            state=false;
                            tv_count_down.setMyText("");
                            recorder.setRecording(false);
                            timer=60;
                            lasttime=0;
                            mBtn_press.setBackground(getResources().getDrawable(R.drawable.shape_edit_back));
                            mBtn_press.setText("按住 回答");
                            popGif.dismiss();
                            cstWarnDialog.showDialogAndSureOrCancel("您确认要上传回答吗？",0,null,null,NeedDetailActivity.this);
                        }
                    });
                    return;
                }
                if (time >= 50 && time <= 60) {
                    FamilyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_count_down.setMyText((60 - time) + "");
                        }
                    });
                }
                SystemClock.sleep(1000);
            }
        }
    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAction() {

    }

    /**
     * Sole confirmation path of the upload dialog; the flag is not used.
     */
    @Override
    public void sureAndCancleAction(int requestFlag) {
        sendMyAnswerReq();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops audio when the screen leaves the foreground.
        if(passPlayer!=null) passPlayer.stopPaly();
    }

    class MyAdapter extends CommonAdapter<YuYinHuiDaRspBean> {

        public MyAdapter(Context context, List<YuYinHuiDaRspBean> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
        }

        /**
         * Binds one answer row; bean.timer must be a numeric string, as it is parsed for the
         * bubble width.
         */
        @Override
        public void convert(final ViewHolder holder, final YuYinHuiDaRspBean bean, final int position) {
            CornerImageView iv_head = holder.getView(R.id.iv_head);
            ImageView iv_speek_gif = holder.getView(R.id.iv_speek_gif);
            ImageView iv_bg = holder.getView(R.id.iv_bg);
            TextView tv_timer = holder.getView(R.id.tv_timer);
            tv_timer.setText(bean.timer + "\"");
            Glide.with(FamilyApplication.myApplication).load(R.drawable.speak_gray).into(iv_speek_gif);
            // isPlay drives the highlight background and the playing animation for this row.
            if (bean.isPlay) {
                iv_bg.setVisibility(View.VISIBLE);
                iv_speek_gif.setVisibility(View.VISIBLE);
            } else {
                iv_bg.setVisibility(View.GONE);
                iv_speek_gif.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(bean.avatar, iv_head, GeneralUtil.getHeadOptions());
            ImageView iv_speek_back = holder.getView(R.id.iv_speek_back);
            speakSize(iv_speek_back, Integer.parseInt(bean.timer));
            iv_speek_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping the row already loaded toggles pause or resume and flips its
                        // isPlay; a different row silences the old player, clears the old row's
                        // flag, marks the new one and downloads its clip.
                        if (currntPosition == position && passPlayer != null) {
                            passPlayer.startOrStopPlay();
                            if (beanList.get(currntPosition).isPlay) {
                                beanList.get(currntPosition).isPlay = false;
                            } else {
                                beanList.get(currntPosition).isPlay = true;
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {

                            if (passPlayer != null) {
                                passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
                                    @Override
                                    public void stop() {

                                    }
                                });
                                passPlayer.stopPaly();
                            }
                            if (currntPosition != -1) {
                                beanList.get(currntPosition).isPlay = false;
                            }
                            beanList.get(position).isPlay = true;
                            mAdapter.notifyDataSetChanged();
                            ThreadUtil.getThreadPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // currntPosition is set on the pool thread just before the
                                    // download, so the stop() of the new player refers to this
                                    // row.
                                    currntPosition = position;
                                    spxFileUrls.add(bean.file_url);
                                    new DownSpxPlay(NeedDetailActivity.this, NeedDetailActivity.this).executeDownloadFile(bean.file_url);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ImageView iv_delete = holder.getView(R.id.iv_delete);
            // The delete icon shows only when the stored uid equals the answer's other_uid.
            if(SPUtil.getString(FamilyApplication.myApplication,"uid").equals(bean.other_uid)){
                iv_delete.setVisibility(View.VISIBLE);
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The oid is kept before the dialog opens, because the confirm callback
                        // reads it from the field.
                        delete_oid = bean.oid;
                        cstWarnDialog2.showDialogAndSureOrCancel("您确认要删除回答吗？",0,null,null,new CstWarnDialog.DialogAction() {
                            @Override
                            public void cancelAction() {

                            }

                            @Override
                            public void sureAction() {

                            }

                            @Override
                            public void sureAndCancleAction(int requestFlag) {
                                sendDeleteMyAnswer();
                            }
                        });
                    }
                });
            }else{
                iv_delete.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flag 5 sends a successful delete through the reload branch of callback.
     */
    private void sendDeleteMyAnswer() {
        DeleteAnswerReqBean bean = new DeleteAnswerReqBean();
        bean.setHid(mHid);
        bean.setUid(SPUtil.getString(FamilyApplication.myApplication,"uid"));
        bean.setOid(delete_oid);
        HttpRequest req = HttpRequest.getInstance();
        req.setReqBean(bean);
        req.setRequestFlag(5);
        req.setUrl(HttpAddress.DELETE_ANSWER);
        req.start(callback);
    }
}
