/*
 * Shows a paged chat record for the item whose id arrives as the intent's "nid" extra, and lets
 * the user reply with text or with a voice clip recorded while a button is held. Pages go through
 * HttpRequest, then callback, then parseNeedData into beanList, which MyAdapter draws as own or
 * other bubbles; a pull-down asks for the next page and puts it in front. Replies go out through
 * sendAnswerReq, and onSucceed resets to page 1 and reloads. Recording runs on its own thread
 * under a 60 second limit kept by TimeThread. Playback keeps a single SpeexPlayer in passPlayer,
 * tied to the row index in currntPosition.
 */
package com.nortatra.familytree.activity.zongqin;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.form.FormFileSubmit;
import com.nortatra.familytree.util.DownSpxPlay;
import com.nortatra.familytree.util.speex.encode.SpeexDecoder;
import com.nortatra.familytree.util.speex.media.SpeexPlayer;
import com.nortatra.familytree.util.speex.media.SpeexRecorder;
import com.nortatra.familytree.vo.request.NeedDetailReqBean;
import com.nortatra.familytree.vo.response.ZongqinChartBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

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
import java.util.List;

import okhttp3.Headers;

import refreshframe.PullDownRefreshLayout;
import refreshframe.PullableListView;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

//聊天记录
public class ZongqinChartActivity extends BaseActivity implements DownSpxPlay.DownSpxPlayCallBack,FormFileSubmit.FormFileCallBack,
        PullDownRefreshLayout.OnRefreshListener, SpeexDecoder.PlayStopCallBack,CstWarnDialog.DialogAction,HttpListener {

    /**
     * Id of the chat this screen shows, read from the intent and sent with every load and every
     * reply.
     */
    private String nid="";
    private PullableListView lv_list;
    private ImageView iv_huatong_gif,iv_input;
    private PopupWindow popGif;
    private EditText et_input;  //文本输入框
    private TextView btn_voice,tv_voice; //录音按钮，文本

    private MyTextView tv_count_down;
    /**
     * Wall-clock time in milliseconds when the record button was pressed; both ACTION_UP and
     * TimeThread measure the clip length from it.
     */
    private long lasttime;
    /**
     * True while a recording is running. The UI thread and TimeThread both read and clear it, so
     * whichever ends the recording first stops the other from ending it again.
     */
    private boolean state;
    /**
     * Clip length in whole seconds, rounded to nearest; ACTION_UP sets it, and TimeThread sets it
     * to 60 at the limit.
     */
    private int timer;
    private SpeexRecorder recorder;
    /**
     * Backing list shared with mAdapter, so every change here must be followed by
     * notifyDataSetChanged to show.
     */
    private List<ZongqinChartBean> beanList;

    /**
     * True while the text row is visible; it decides whether a tap on iv_input opens the text box
     * or sends its text.
     */
    private boolean isShowEdit;
    private LinearLayout ll_text;

    /**
     * Player of the voice clip now loaded, or null; at most one is kept, and the previous one is
     * stopped before a new one is stored.
     */
    private SpeexPlayer passPlayer;
    private CstWarnDialog cstWarnDialog; //提示框
    private MyAdapter mAdapter;
    private PullDownRefreshLayout refresh_layout;

    /**
     * Index in beanList of the row whose clip is loaded into passPlayer, or -1 when none; it is
     * cleared whenever the list is rebuilt because indexes shift.
     */
    private int currntPosition = -1;
    /**
     * Every recording is given this same file name, and a voice reply always uploads this file, so
     * a new recording takes the place of the last one.
     */
    private String path = FamilyApplication.myApplication.getExternalCacheDir() + "/answer.spx";


    @Override
    public void initComponents() {
        nid = getIntent().getStringExtra("nid");
        recorder = new SpeexRecorder(this);
        beanList = new ArrayList<>();
        // The popup holds the microphone animation and the countdown text that TimeThread fills in
        // during the last ten seconds.
        View popView = View.inflate(this,R.layout.pop_huatong_gif,null);
        iv_huatong_gif = (ImageView) popView.findViewById(R.id.iv_huatong_gif);
        tv_count_down = (MyTextView) popView.findViewById(R.id.tv_count_down);
        popGif = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable, set together with focusable and outside-touchable, lets the
        // popup be dismissed by a touch outside it.
        popGif.setBackgroundDrawable(new BitmapDrawable());
        popGif.setFocusable(true);
        popGif.setOutsideTouchable(true);
        popGif.update();
        cstWarnDialog = new CstWarnDialog(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_zongqin_chart);
        lv_list = (PullableListView) findViewById(R.id.lv_need);
        iv_input = (ImageView) findViewById(R.id.iv_input);
        et_input = (EditText) findViewById(R.id.et_input);
        btn_voice = (TextView) findViewById(R.id.btn_voice);
        tv_voice = (TextView) findViewById(R.id.tv_voice);
        ll_text = (LinearLayout) findViewById(R.id.ll_text);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);

    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        // Press and release drive recording. Returning true consumes the DOWN event, so the same
        // view goes on to receive the matching UP.
        btn_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_voice.setBackground(getResources().getDrawable(R.drawable.shape_begain));
                        btn_voice.setText("正在 录音");
                        popGif.showAtLocation(btn_voice, Gravity.CENTER, 0, 0);
                        // The recorder is told the file name before its thread starts, so it
                        // writes to the path that the upload later reads.
                        recorder.setFileName(path);
                        lasttime = System.currentTimeMillis();
                        // 开始录音
                        new Thread(recorder).start();
                        recorder.setRecording(true);
                        state = true;
                        // TimeThread loops only while state is true, so state is set before that
                        // thread starts.
                        new Thread(new TimeThread()).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 停止录音
                        if (state) {
                            state = false;
                            tv_count_down.setMyText("");
                            // Adding 500 before the division rounds to the nearest second. For
                            // example, 1499 ms gives 1999/1000 = 1 and is too short, while 1500 ms
                            // gives 2 and leads to the confirm dialog. In effect a clip must last
                            // at least 1.5 seconds.
                            timer = (int) ((System.currentTimeMillis() - lasttime + 500) / 1000);
                            btn_voice.setBackground(getResources().getDrawable(R.drawable.shape_edit_back));
                            btn_voice.setText("按住 回复");
                            popGif.dismiss();
                            recorder.setRecording(false);
                            if (timer > 1) {
                                cstWarnDialog.showDialogAndSureOrCancel("您确认要上传回复吗？",0,null,null,ZongqinChartActivity.this);
                            } else {
                                ToastUtil.showToast(FamilyApplication.myApplication, "语音长度太短");
                            }
                        }
                        break;
                }
                return true;
            }
        });

        //显示编辑框
        iv_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowEdit){ //真
                    //获取数据并发送
                    isRefresh=false;
                    sendAnswerReq("1",et_input.getText().toString());
                    et_input.setText("");
                }else { //假
                    ll_text.setVisibility(View.VISIBLE);
                    btn_voice.setVisibility(View.GONE);
                    isShowEdit=true;
                }
            }
        });

        //显示语音框
        tv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_voice.setVisibility(View.VISIBLE);
                ll_text.setVisibility(View.GONE);
                isShowEdit=false;
            }
        });

    }

    @Override
    public void initData() {
        super.titleLeftAndCenter("聊天记录");
        Glide.with(ZongqinChartActivity.this).load(R.drawable.huatong).into(iv_huatong_gif);
        // The adapter wraps beanList itself, so parseNeedData can change the list in place and
        // only needs to notify.
        mAdapter = new MyAdapter(FamilyApplication.myApplication,beanList,R.layout.item_zongqin_chart);
        lv_list.setAdapter(mAdapter);
        // The first load asks for page 1, since currentPage starts at 1.
        loadData();
    }

    private boolean isRefresh; //是否刷新
    //加载聊天记录
    private void loadData(){
        // The page number is sent as a string; onRefresh raises it, and the failure paths lower it
        // again.
        NeedDetailReqBean req = new NeedDetailReqBean();
        req.setUid(SPUtil.getString(this,"uid"));
        req.setNid(nid);
        req.setP(""+currentPage);
        HttpRequest http = HttpRequest.getInstance();
        http.setReqBean(req);
        http.setUrl(HttpAddress.ZONGQIN_CHART_RECORD);
        // The result comes back through callback, which parses it or undoes the page change.
        http.start(callback);
    }

    //发送文字或语音  1：文字 2.语音
    private void sendAnswerReq(String type,String content){
        showProgressDialog(this);
        Request request = new FastJsonRequest(HttpAddress.ZONGQIN_CHART_SEND);
        request.add("uid",SPUtil.getString(this,"uid"));
        request.add("nid",nid);
        request.add("type",type);
        if (type.equals("1")){
            request.add("content",content);
        }else if (type.equals("2")){
            request.add("voice",new File(path));
        }
        // The reply to this request arrives in onSucceed or onFailed; the value 1 passed here is
        // handed back to them as what, but neither reads it.
        request(1,request,this,false,true);
    }

    @Override
    public void onSucceed(int what, Response response) {
        // Any successful send, text or voice, shows the server message and reloads the newest
        // page.
        ToastUtil.showToast(this,((JSONObject)response.get()).getString("msg"));
        //重新加载数据
        currentPage = 1;
        loadData();
    }

    @Override
    public void onFailed(int what, Response response) {
        // A failed send leaves the list and the page number as they were.
        ToastUtil.showToast(this,"网络请求失败");
    }

    HttpCallBack callback = new HttpCallBack(this){
        @Override
        protected void onSuccess(Headers headers, JSONObject object, int what){
            super.onSuccess(headers, object, what);

            try {
                // Only code "2000" counts as data. Any other code undoes the page step that
                // onRefresh made and shows the raw code as a toast.
                if ("2000".equals(object.getString("code"))) { //成功获取数据
                    String data = object.getString("data");
                    parseNeedData(data);
                    refresh_layout.refreshFinish(0);
                }else {
                    // Example: a pull raises currentPage from 1 to 2, and a rejected reply brings
                    // it back to 1, so the next pull asks for page 2 again.
                    currentPage--;
                    refresh_layout.refreshFinish(0);
                    ToastUtil.showToast(FamilyApplication.myApplication,object.getString("code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset after either branch, so a later load that did not come from a pull replaces
            // the list by default.
            isRefresh = false;
        }
        @Override
        public void onFailure(int errorCode, String errorMessage, int id) {
            super.onFailure(errorCode, errorMessage, id);
            currentPage--;
            refresh_layout.refreshFinish(0);
            isRefresh = false;
        }
    };

    //解析聊天记录数据
    private void parseNeedData(String data) {
        // An empty data string changes nothing and only closes the refresh.
        if (!StringUtil.isEmpty(data)) {
            List<ZongqinChartBean> list = JSON.parseArray(data, ZongqinChartBean.class);
            if (null != list && list.size() > 0) { //有数据
                // Only a pull-to-refresh keeps the current items and adds older pages in front.
                // Any other load, such as after sending, replaces the whole list with the result.
                // Stored positions no longer match once the list changes, so the current player
                // is let go.
                if (passPlayer != null) {
                    // The old player gets a callback that does nothing before it is stopped, so
                    // its stop cannot clear isPlay on an index that is about to point at other
                    // data.
                    passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
                        @Override
                        public void stop() {
                        }
                    });
                    passPlayer.stopPaly();
                    passPlayer = null;
                }
                if (currntPosition != -1) {
                    beanList.get(currntPosition).isPlay = false;
                }
                currntPosition = -1;
                if (!isRefresh) { //不是刷新状态
                    beanList.clear();
                }
                // Inserting at index 0 places the newly fetched page above the rows already shown.
                beanList.addAll(0,list);
            } else {
                // An empty page undoes the page step, so the next pull asks for the same page
                // number again.
                currentPage--;
            }
            mAdapter.notifyDataSetChanged();
        }

        refresh_layout.refreshFinish(0);
    }

    /**
     * Called by DownSpxPlay once a clip's file is on disk; it builds a player that reports back
     * through stop() in this class.
     */
    @Override
    public void downSuccess(File file) {
        SpeexPlayer player = new SpeexPlayer( file.getAbsolutePath(), this);
        player.setCallBack(this);
        try {
            // Waits half a second on the calling thread before playback starts.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (passPlayer != null) {
            // The previous player is silenced with a callback that does nothing, so stopping it
            // does not reset the row that was just marked as playing.
            passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
                @Override
                public void stop() {
                }
            });
            passPlayer.stopPaly();
        }
        player.startPaly();
        // The new player is stored only after it has started, so a tap on the same row can then
        // toggle it.
        passPlayer = player;
    }

    @Override
    public void downFail(String reason) {
        // Drops the player reference when a download fails; the row's isPlay flag is left as it
        // was.
        passPlayer = null;
    }


    @Override
    public void onSuccess(String result) {
        showProgressDialog(FamilyApplication.myApplication);
    }

    @Override
    public void onFail(String msg) {
        showProgressDialog(FamilyApplication.myApplication);
    }


    /**
     * One-based page index sent with each load. It is raised before a pull request and lowered
     * again when that request fails or returns nothing.
     */
    private int currentPage = 1;
    //实现刷新数据
    @Override
    public void onRefresh(PullDownRefreshLayout pullDownRefreshLayout) {
        // Marks this load as a pull, so parseNeedData puts the page in front instead of clearing
        // the list.
        isRefresh = true;
        if (passPlayer!=null){
            passPlayer.stopPaly();
        }
        currentPage += 1;
        loadData();
    }

    /**
     * Playback-finished callback from the current player. The list work is posted to the UI thread
     * because the adapter must be notified there.
     */
    @Override
    public void stop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If currntPosition is -1 or beyond the list, get throws, and the catch leaves
                    // the rows as they were.
                    beanList.get(currntPosition).isPlay=false;
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //适配器
    class MyAdapter extends CommonAdapter<ZongqinChartBean>{
        public MyAdapter(Context context, List<ZongqinChartBean> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }
        @Override
        public void convert(ViewHolder holder, final ZongqinChartBean bean, final int position) {
            RelativeLayout rl_mine = holder.getView(R.id.rl_mine);
            RelativeLayout rl_ot = holder.getView(R.id.rl_ot);
            TextView tv_my_text = holder.getView(R.id.tv_my_text);
            TextView tv_ot_text = holder.getView(R.id.tv_ot_text);
            RelativeLayout rl_my_voice = holder.getView(R.id.rl_my_voice);
            RelativeLayout rl_ot_voice = holder.getView(R.id.rl_ot_voice);
            CornerImageView iv_my_head = holder.getView(R.id.iv_my_head);
            CornerImageView iv_ot_head = holder.getView(R.id.iv_othead);
            TextView tv_time = holder.getView(R.id.tv_time);

            // The server time is taken as seconds and turned into milliseconds by appending three
            // zeros, for example "1600000000" becomes "1600000000000", before it is formatted.
            String star_time = bean.create_time+"000";
            String char_time = DateUtil.starmpToData(star_time, "yyyy-MM-dd HH:mm:ss");
            tv_time.setText(char_time);
            // Both avatar views load the same uid_avatar URL; only the one whose side is visible
            // is seen.
            ImageLoader.getInstance().displayImage(bean.uid_avatar, iv_my_head, GeneralUtil.getHeadOptions());
            ImageLoader.getInstance().displayImage(bean.uid_avatar, iv_ot_head, GeneralUtil.getHeadOptions());
            tv_my_text.setText(bean.content);
            tv_ot_text.setText(bean.content);

            if (1==bean.is_self_talk){ //显示我们的
                rl_mine.setVisibility(View.VISIBLE);
                rl_ot.setVisibility(View.GONE);
                if (bean.type.equals("1")){ //文字
                    tv_my_text.setVisibility(View.VISIBLE);
                    rl_my_voice.setVisibility(View.GONE);
                }else if (bean.type.equals("2")){ //语音
                    tv_my_text.setVisibility(View.GONE);
                    rl_my_voice.setVisibility(View.VISIBLE);
                }
            }else if (0==bean.is_self_talk){ //显示别人的
                rl_mine.setVisibility(View.GONE);
                rl_ot.setVisibility(View.VISIBLE);
                if (bean.type.equals("1")){ //文字
                    tv_ot_text.setVisibility(View.VISIBLE);
                    rl_ot_voice.setVisibility(View.GONE);
                }else if (bean.type.equals("2")){ //语音
                    tv_ot_text.setVisibility(View.GONE);
                    rl_ot_voice.setVisibility(View.VISIBLE);
                }
            }

            ImageView iv_myspeek = holder.getView(R.id.iv_myspeek);
            LinearLayout ll_myplay_anim = holder.getView(R.id.ll_myplay_anim);
            ImageView iv_myspeek_gif = holder.getView(R.id.iv_myspeek_gif);

            ImageView iv_otspeek = holder.getView(R.id.iv_otspeek);
            LinearLayout ll_otplay_anim = holder.getView(R.id.ll_otplay_anim);
            ImageView iv_otspeek_gif = holder.getView(R.id.iv_otspeek_gif);

            Glide.with(ZongqinChartActivity.this).load(R.drawable.speak_gray).into(iv_myspeek_gif);
            Glide.with(ZongqinChartActivity.this).load(R.drawable.speak_gray).into(iv_otspeek_gif);

            //根据状态值显示动画
            if (bean.isPlay){ //播放中
                ll_myplay_anim.setVisibility(View.VISIBLE);
                ll_otplay_anim.setVisibility(View.VISIBLE);
            }else { //没有播放
                ll_myplay_anim.setVisibility(View.GONE);
                ll_otplay_anim.setVisibility(View.GONE);
            }

            //判断状态，设置是否播放
            iv_myspeek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A tap on the row that already has a loaded player only toggles it and
                        // flips the flag, with no new download.
                        if (currntPosition == position && passPlayer != null) {
                            passPlayer.startOrStopPlay();
                            if (beanList.get(currntPosition).isPlay) {
                                beanList.get(currntPosition).isPlay = false;
                            } else {
                                beanList.get(currntPosition).isPlay = true;
                            }
                            //播放中，切换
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
                        if (currntPosition != -1) {
                            beanList.get(currntPosition).isPlay = false;
                        }
                        // The row is marked as playing at once, before its clip has downloaded, so
                        // the animation shows during the download.
                        beanList.get(position).isPlay = true;
                        mAdapter.notifyDataSetChanged();
                        //开启
                        ThreadUtil.getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                // currntPosition is assigned only when this pool task runs, after
                                // the click has returned, so a tap in between still sees the old
                                // index.
                                currntPosition = position;
                                spxFileUrls.add(bean.file_path);
                                DownSpxPlay downSpx = new DownSpxPlay(ZongqinChartActivity.this, ZongqinChartActivity.this);
                                // The download result returns through downSuccess or downFail on
                                // this activity.
                                downSpx.executeDownloadFile(bean.file_path);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same behaviour as the own-bubble button, for the other party's voice bubble.
            iv_otspeek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (currntPosition == position && passPlayer != null) {
                            passPlayer.startOrStopPlay();
                            if (beanList.get(currntPosition).isPlay) {
                                beanList.get(currntPosition).isPlay = false;
                            } else {
                                beanList.get(currntPosition).isPlay = true;
                            }
                            //播放中，切换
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
                        if (currntPosition != -1) {
                            beanList.get(currntPosition).isPlay = false;
                        }
                        beanList.get(position).isPlay = true;
                        mAdapter.notifyDataSetChanged();
                        //开启
                        ThreadUtil.getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                currntPosition = position;
                                spxFileUrls.add(bean.file_path);
                                DownSpxPlay downSpx = new DownSpxPlay(ZongqinChartActivity.this, ZongqinChartActivity.this);
                                downSpx.executeDownloadFile(bean.file_path);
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
     * Watches a running recording once a second until state turns false. It shows a countdown
     * during the last ten seconds and ends the recording itself at 60 seconds.
     */
    class TimeThread implements Runnable {
        @Override
        public void run() {
            while (state) {
                // Same rounding as ACTION_UP; for example, 52.4 seconds elapsed gives 52.
                final int time = (int) ((System.currentTimeMillis() - lasttime + 500) / 1000);
                if (time >= 60) {
                    // The limit is handled on the main handler because it changes views; this
                    // thread returns right after posting it.
                    FamilyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            state = false;
                            tv_count_down.setMyText("");
                            recorder.setRecording(false);
                            timer = 60;
                            // Clearing lasttime and state here makes a later ACTION_UP skip its
                            // own stop-and-confirm branch.
                            lasttime = 0;

                            btn_voice.setBackground(getResources().getDrawable(R.drawable.shape_edit_back));
                            btn_voice.setText("按住 回复");
                            popGif.dismiss();
                            cstWarnDialog.showDialogAndSureOrCancel("您确认要上传回复吗？",0,null,null,ZongqinChartActivity.this);
                        }
                    });
                    return;
                }
                // Because 60 returns above, this shows values from 10 down to 1; for example, time
                // 52 shows "8".
                if (time >= 50 && time <= 60) {
                    FamilyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_count_down.setMyText(""+(60 - time));
                        }
                    });
                }
                // Checking once a second means the 60 second limit is noticed up to about a second
                // late.
                SystemClock.sleep(1000);
            }
        }
    }

    //弹窗确定时回调
    @Override
    public void sureAction() {

    }

    //弹窗取消时回调
    @Override
    public void cancelAction() {

    }

    //弹窗确定或取消时回调
    @Override
    public void sureAndCancleAction(int dialogType) {
        // Confirming the dialog uploads the fixed recording file as a voice message. Only the
        // confirm button reaches this callback; cancel goes to cancelAction.
        isRefresh = false;
        // Empty content is passed because type "2" sends the file at path and ignores the text.
        sendAnswerReq("2","");
    }

    /**
     * Leaving the screen stops the current clip; the player reference and the row index are kept.
     */
    @Override
    public void onPause() {
        super.onPause();
        //页面暂停时停止播放
        if (passPlayer!=null){
            passPlayer.stopPaly();
        }
    }
}
