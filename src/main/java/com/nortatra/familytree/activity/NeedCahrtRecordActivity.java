/*
 * Shows a paged chat log of voice replies for one item identified by the intent's "id" and "nid",
 * lets the user record a reply by holding a button, and plays entries on tap. loadData posts both
 * ids and the current page to the chat-record endpoint, and its callback hands the data array to
 * parseNeedData, which fills beanList for MyAdapter. Holding the button runs a SpeexRecorder and a
 * TimeThread that share the state flag. Releasing the button or reaching the 60-second limit opens
 * a confirm dialog, whose action uploads the file and reloads page 1. Tapping a bubble downloads
 * its file through DownSpxPlay, and the downSuccess callback starts a SpeexPlayer that is kept in
 * passPlayer.
 */
package com.nortatra.familytree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.nortatra.familytree.vo.request.NeedDetailReqBean;
import com.nortatra.familytree.vo.response.YuYinHuiDaRspBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.DateUtil;
import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;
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
 * The activity itself receives download, upload, pull-down, playback-end and dialog callbacks, so
 * every result flows back into the shared fields below.
 */
public class NeedCahrtRecordActivity extends BaseActivity implements DownSpxPlay.DownSpxPlayCallBack, FormFileSubmit.FormFileCallBack, PullDownRefreshLayout.OnRefreshListener, SpeexDecoder.PlayStopCallBack, CstWarnDialog.DialogAction {

    /**
     * Rows in display order. Pages loaded by pull-down are inserted at index 0, above the rows
     * already shown.
     */
    private List<YuYinHuiDaRspBean> beanList;
    private MyAdapter mAdapter;
    private PullableListView lv_list;
    private TextView mBtn_press;// 按下录音按钮
    private String id = "";//需求的ID
    private String nid = ""; //需求的ID
    /**
     * Index into beanList of the row tied to passPlayer, or -1 before the first tap. stop() and
     * the click handlers read it to clear or flip that row's isPlay flag.
     */
    private int currntPosition = -1 ;//当前播放的位置
    /**
     * The most recently started player. It is replaced after each download and stopped on
     * pull-down and in onPause.
     */
    private SpeexPlayer passPlayer;
    /**
     * Each recording overwrites this one file, and sendMyAnswerReq uploads it from the same path.
     */
    private String path = FamilyApplication.myApplication.getExternalCacheDir() + "/answer.spx";
    private ImageView iv_huatong_gif;//按住说话的时候弹出来的
    private PopupWindow popGif;
    /**
     * True while a recording runs. TimeThread loops on it, and the release handler skips its work
     * when it is already false, so an auto-stop at 60 seconds and a later finger lift do not both
     * open the dialog.
     */
    private boolean state;//标志是否按住
    /**
     * Length of the last recording in whole seconds, rounded to the nearest second.
     */
    private int timer;
    private MyTextView tv_count_down;
    private SpeexRecorder recorder;
    private PullDownRefreshLayout refresh_layout;//下拉刷新
    /**
     * Start time of the current recording in milliseconds.
     */
    private long lasttime;
    /**
     * When true, parseNeedData keeps the existing rows and prepends the new page; when false, the
     * new page replaces them.
     */
    private boolean isRefresh;//是否下拉刷新
    /**
     * Sent as "p". Pull-down moves it up by one, and it moves back when a page fails or comes back
     * empty.
     */
    private int currentPage = 1;//当前的页数
    private CstWarnDialog cstWarnDialog; //有提示标题的对话框
    @Override
    public void initComponents() {
        // Both ids are sent with every list request and every upload.
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        nid = intent.getStringExtra("nid");
        recorder = new SpeexRecorder(this);
        beanList = new ArrayList<>();
        // The popup's views come from a separately inflated layout, so they exist before
        // setContentView. initData loads the microphone animation into iv_huatong_gif and needs
        // this method to have run first.
        View inflate = View.inflate(this, R.layout.pop_huatong_gif, null);

        iv_huatong_gif = (ImageView) inflate
                .findViewById(R.id.iv_huatong_gif);
        tv_count_down = (MyTextView) inflate
                .findViewById(R.id.tv_count_down);
        popGif = new PopupWindow(
                inflate,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popGif.setBackgroundDrawable(new BitmapDrawable());
        popGif.setFocusable(true);
        popGif.setOutsideTouchable(true);
        popGif.update();
        cstWarnDialog = new CstWarnDialog(this);
    }

    @Override
    public void initView() {
        // initListener and initData use these views, so this must run before them.
        setContentView(R.layout.activity_need_cahrt_record);
        lv_list = (PullableListView) findViewById(R.id.lv_need);
        mBtn_press = (TextView) findViewById(R.id.btn_voice);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        mBtn_press.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        mBtn_press.setBackground(getResources().getDrawable(R.drawable.shape_begain));
                        mBtn_press.setText("正在 录音");
                        // Press: shows the popup and starts a new recorder thread writing to path.
                        // It also starts a TimeThread that counts down the limit.
                        popGif.showAtLocation(mBtn_press, Gravity.CENTER, 0, 0);
                        recorder.setFileName(path);
                        lasttime = System.currentTimeMillis();
                        new Thread(recorder).start();
                        recorder.setRecording(true);
                        // state must be true before TimeThread starts, or its while loop would end
                        // at once.
                        state = true;
                        new Thread(new TimeThread()).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // If TimeThread already stopped the recording at 60 seconds, state is
                        // false and this release is ignored.
                        if (!state) {
                            break;
                        } else {
                            state = false;
                        }
                        tv_count_down.setMyText("");
                        // Adding 500 rounds to the nearest second. For example, 1400 ms gives
                        // 1900/1000 = 1 and is rejected as too short, while 1600 ms gives 2 and
                        // opens the confirm dialog.
                        timer = (int) ((System.currentTimeMillis() - lasttime + 500) / 1000);
                        mBtn_press.setBackground(getResources().getDrawable(R.drawable.shape_edit_back));
                        mBtn_press.setText("按住 回复");
                        popGif.dismiss();
                        recorder.setRecording(false);

                        // A short recording stays at path, is overwritten by the next press, and
                        // is never uploaded.
                        if (timer <= 1) {
                            ToastUtil.showToast(FamilyApplication.myApplication, "语音长度太短");
                            return true;
                        } else {
                            // Confirming calls sureAndCancleAction, which uploads the file.
                            cstWarnDialog.showDialogAndSureOrCancel("您确认要上传回复吗？",0,null,null,NeedCahrtRecordActivity.this);
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 下拉刷新的监听
     */
    @Override
    public void onRefresh(PullDownRefreshLayout pullDownRefreshLayout) {
        // Prepending a page shifts row indices, so playback is stopped before the load.
        isRefresh = true;
        if(passPlayer!= null){
            passPlayer.stopPaly();
        }
        // For example, with page 1 shown, pulling requests page 2; if that page is empty or fails,
        // currentPage goes back to 1.
        currentPage ++;
        loadData();
    }

    @Override
    public void initData() {
        super.titleLeftAndCenter("聊天记录");
        Glide.with(this).load(R.drawable.huatong).into(iv_huatong_gif);
        // The adapter wraps beanList itself, so changing beanList and then calling
        // notifyDataSetChanged refreshes the list.
        mAdapter = new MyAdapter(FamilyApplication.myApplication, beanList,
                R.layout.item_need_chart);
        lv_list.setAdapter(mAdapter);
        loadData();
    }

    /**
     * 获得聊天记录的回调
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers respons, JSONObject jsonObject, int id) {
            super.onSuccess(respons, jsonObject, id);
            try {
                // Only code "2000" counts as success. Any other code undoes the page step and
                // toasts the code itself.
                if("2000".equals(jsonObject.getString("code"))){
                       String o = jsonObject.getString("data");
                       parseNeedData(o);
                       refresh_layout.refreshFinish(0);
                } else {
                    currentPage --;
                    ToastUtil.showToast(FamilyApplication.myApplication,jsonObject.getString("code"));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
             // isRefresh is reset after every response, so the next load replaces rows unless
             // another pull sets it again.
             isRefresh = false;
        }

        @Override
        public void onFailure(int errCode, String msg, int id) {
            super.onFailure(errCode, msg, id);
            // Undoing the page step makes the next pull retry the same page.
            currentPage --;
            isRefresh = false;
        }
    };



    /**
     * 获得聊天记录
     */
    private void loadData() {
        // The request carries nid, id, the page and the stored uid, and the response goes to
        // callback above.
        NeedDetailReqBean bean = new NeedDetailReqBean();
        bean.setNid(nid);
        bean.setId(id);
        bean.setP(currentPage + "");
        bean.setUid(SPUtil.getString(this,"uid"));

        HttpRequest request = HttpRequest.getInstance();
        request.setReqBean(bean);
        request.setUrl(HttpAddress.CHART_RECORD);
        request.start(callback);
    }

    /**
     * 发送语音回复
     */
    private void sendMyAnswerReq() {
        // The progress dialog is closed by onSuccess or onFail.
        showProgressDialog(this);
        File file = new File(path);
        Map<String, File> fileMap = new HashMap<>();
        // The recording goes under the form field "voice" with a ".spx" suffix, sent together with
        // uid, nid and id as text fields.
        fileMap.put("voice", file);
        Map<Object, Object> textMap = new HashMap<>();
        textMap.put("uid", SPUtil.getString(this,"uid"));
        textMap.put("nid", nid);
        textMap.put("id", id);
        FormParams params = new FormParams();
        params.setActionUrl(HttpAddress.PUBLISH_TALK);//发送语音地址
        params.setCallback(this);
        params.setMap(fileMap);
        params.setTextMap(textMap);
        params.setFileSuffix(".spx");
        params.setMcontext(this);
        params.setParamsType(1);
        new FormRequest(params).startRequest();
    }

    /**
     * 数据解析
     *
     */
    private void parseNeedData(String data) {
        // An empty data string leaves the list unchanged but still ends the refresh animation.
        if (!StringUtil.isEmpty(data)) {
            List<YuYinHuiDaRspBean> list = JSON.parseArray(data, YuYinHuiDaRspBean.class);
            if ( list!= null && list.size() > 0) {
                // A normal load replaces all rows, while a pull-down refresh inserts the page at
                // index 0, above the rows already shown.
                if(!isRefresh){
                    beanList.clear();
                }
                beanList.addAll(0,list);
            }else{
                // An empty page steps currentPage back, so the next pull asks for the same page
                // again.
                currentPage --;//没有数据，减掉一个页码
            }
            mAdapter.notifyDataSetChanged();
        }
        refresh_layout.refreshFinish(0);

    }



    /**
     * 语音下载的回调
     */
    @Override
    public void downSuccess(File mFileDir) {
        // The new player reports its end through stop() on this activity.
        SpeexPlayer player = new SpeexPlayer(mFileDir.getAbsolutePath(), this);
        player.setCallBack(this);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The old player's callback is swapped for an empty one before it is stopped.
        // currntPosition already points at the new row, so an end report from the old player would
        // otherwise clear the new row's isPlay flag.
        if (passPlayer != null) {
            passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
                @Override
                public void stop() {

                }
            });
            passPlayer.stopPaly();
        }
        player.startPaly();
        // Later pause and resume taps on the same row, and onPause, act on this player.
        passPlayer = player;
    }
    /**
     * 语音下载的回调
     */
    @Override
    public void downFail(String msg) {
        // With passPlayer null, the next tap on the same row starts a fresh download instead of
        // toggling.
        passPlayer = null;
    }


    /**
     * 发送普通的请求成功的回调
     *
     * @param response jsonObject
     */
    @Override
    public void onSuccess(String response) {
        // Both upload callbacks close the upload's progress dialog. The toast shows the server's
        // msg field.
        dismissProgressDialog();
        ToastUtil.showToast(this, JSON.parseObject(response).getString("msg"));
        // isRefresh is false here (set in sureAndCancleAction), so the reload from page 1 rebuilds
        // the list rather than prepending to it.
        currentPage = 1;
        loadData();//请求数据

    }

    /**
     * 发送普通的请求失败的回调
     *
     * @param message message
     */
    @Override
    public void onFail(String message) {
        dismissProgressDialog();
        // The recording stays at path and the list is not reloaded.
        ToastUtil.showToast(this, "网络请求失败");
    }

    /**
     * Every row holds both bubble layouts, and is_self_talk decides which one is visible.
     */
    class MyAdapter extends CommonAdapter<YuYinHuiDaRspBean> {

        public MyAdapter(Context context, List<YuYinHuiDaRspBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder helper, final YuYinHuiDaRspBean bean, final int position) {
            RelativeLayout rl_me = helper.getView(R.id.rl_me);//圆气泡
            RelativeLayout rl_ot = helper.getView(R.id.rl_ot);//扁气泡
            TextView tv_time = helper.getView(R.id.tv_time);//时间
            LinearLayout ll_play_anim= helper.getView(R.id.ll_play_anim);//播放动画
            LinearLayout ll_play_animot= helper.getView(R.id.ll_play_animot);//播放动画
            // A value of 1 shows rl_me; any other value shows rl_ot.
            if(bean.is_self_talk == 1){
                rl_me.setVisibility(View.VISIBLE);
                rl_ot.setVisibility(View.GONE);
            } else {
                rl_me.setVisibility(View.GONE);
                rl_ot.setVisibility(View.VISIBLE);
            }
            CornerImageView iv_head = helper.getView(R.id.iv_head);//我的头像
            CornerImageView iv_othead = helper.getView(R.id.iv_othead);//其他人的头像

            ImageView iv_speek_gif = helper.getView(R.id.iv_speek_gif);//成员输入按钮
            ImageView iv_otspeek_gif = helper.getView(R.id.iv_otspeek_gif);//成员输入按钮
            ImageView iv_speek_back = helper.getView(R.id.iv_speek_back);//我点击播放
            ImageView iv_otspeek_back = helper.getView(R.id.iv_otspeek_back);//其他人点击播放
            Glide.with(NeedCahrtRecordActivity.this).load(R.drawable.speak_gray).into(iv_speek_gif);
            Glide.with(NeedCahrtRecordActivity.this).load(R.drawable.speak_gray).into(iv_otspeek_gif);
            //如果正在播放，就显示播放的动画
            if(bean.isPlay){
                // Both animations toggle together, and only the one in the visible bubble is seen.
                ll_play_anim.setVisibility(View.VISIBLE);
                ll_play_animot.setVisibility(View.VISIBLE);
            } else {
                ll_play_anim.setVisibility(View.GONE);
                ll_play_animot.setVisibility(View.GONE);
            }

            // Both avatar views get the same uid_avatar, and only the visible bubble shows one.
            ImageLoader.getInstance().displayImage(bean.uid_avatar,iv_head, GeneralUtil.getHeadOptions());
            ImageLoader.getInstance().displayImage(bean.uid_avatar,iv_othead, GeneralUtil.getHeadOptions());
            // Appending "000" multiplies create_time by 1000 as text before formatting; for
            // example, 1700 becomes "1700000".
            tv_time.setText(DateUtil.starmpToData(bean.create_time + "000", "yyyy-MM-dd HH:mm:ss"));
            iv_speek_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping the row that owns passPlayer toggles pause or resume and flips
                        // that row's isPlay flag, without downloading again.
                        if (currntPosition == position && passPlayer != null) {
                            //点击了自己启动的任务，可以暂停
                            passPlayer.startOrStopPlay();
                            if (beanList.get(currntPosition).isPlay) {
                                beanList.get(currntPosition).isPlay = false;
                            } else {
                                beanList.get(currntPosition).isPlay = true;
                            }
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        // For any other row, the old player is silenced and stopped, the old row's
                        // flag is cleared, and this row is marked as playing before its download
                        // starts.
                        if (passPlayer != null) {
                            passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {

                                @Override
                                public void stop() {

                                }
                            });
                            passPlayer.stopPaly();
                        }
                        if(currntPosition != -1){
                            beanList.get(currntPosition).isPlay = false;
                        }
                        beanList.get(position).isPlay = true;
                        mAdapter.notifyDataSetChanged();
                        // currntPosition is set on the pool thread just before the download
                        // begins, and downSuccess then plays the file for this row.
                        ThreadUtil.getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                currntPosition = position;
                                spxFileUrls.add(bean.file_path);
                                new DownSpxPlay(NeedCahrtRecordActivity.this,NeedCahrtRecordActivity.this).executeDownloadFile(bean.file_path);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Same logic as the handler above, applied to the other side's bubble.
            iv_otspeek_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (currntPosition == position && passPlayer != null) {
                            //点击了自己启动的任务，可以暂停
                            passPlayer.startOrStopPlay();
                            if (beanList.get(currntPosition).isPlay) {
                                beanList.get(currntPosition).isPlay = false;
                            } else {
                                beanList.get(currntPosition).isPlay = true;
                            }
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                        if (passPlayer != null) {
                            passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {

                                @Override
                                public void stop() {
                                }
                            });
                            passPlayer.stopPaly();
                        }
                        if(currntPosition != -1){
                            beanList.get(currntPosition).isPlay = false;
                        }
                        beanList.get(position).isPlay = true;
                        mAdapter.notifyDataSetChanged();
                        ThreadUtil.getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                currntPosition = position;
                                spxFileUrls.add(bean.file_path);
                                new DownSpxPlay(NeedCahrtRecordActivity.this,NeedCahrtRecordActivity.this).executeDownloadFile(bean.file_path);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 播放结束的回调
     */
    @Override
    public void stop() {
        // End reports are moved to the UI thread before beanList and the adapter are touched. The
        // catch covers a currntPosition of -1 or an index past the end of the list.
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
     * 录音计时线程
     *
     */
    class TimeThread implements Runnable {
        public void run() {
            // Polls while state stays true, rounding elapsed time the same way as the release
            // handler.
            while (state) {
                int lastTime = (int) ((System.currentTimeMillis() - lasttime + 500) / 1000);
                // At 60 seconds, the stop runs on the main handler. It clears state so a later
                // finger lift is ignored, fixes timer at 60 and opens the confirm dialog; the loop
                // then ends.
                if (lastTime >= 60) {
                    FamilyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            state = false;
                            tv_count_down.setMyText("");
                            recorder.setRecording(false);
                            timer = 60;
                            lasttime = 0;
                            mBtn_press.setBackground(getResources().getDrawable(
                                    R.drawable.shape_edit_back));
                            mBtn_press.setText("按住 回复");
                            popGif.dismiss();
                            cstWarnDialog.showDialogAndSureOrCancel("您确认要上传回复吗？",0,null,null,NeedCahrtRecordActivity.this);
                        }
                    });
                    break;
                } else if (lastTime >= 50 && lastTime <= 60) {
                    FamilyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_count_down.setMyText("" + (60 - lastTime));
                        }
                    });
                }
                // Checks run about once per second. The stop fires on the first check at or after
                // 59500 ms elapsed, because 59500 + 500 = 60000.
                SystemClock.sleep(1000);
            }
        }
    }

    /**
     * 确认上传的动作
     */
    @Override
    public void sureAndCancleAction(int i) {
        // Clearing isRefresh makes the reload after the upload replace the list.
        isRefresh = false;
        sendMyAnswerReq();
    }

    @Override
    public void sureAction() {

    }


    @Override
    public void cancelAction() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops playback. The row's isPlay flag is cleared only if the player
        // reports its end through stop().
        if(passPlayer != null){
            passPlayer.stopPaly();
        }
    }
}
