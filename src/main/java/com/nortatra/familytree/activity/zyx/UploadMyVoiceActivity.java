/*
 * Records a voice clip to a single MP3 file in the app's external cache, lets the user play it
 * back or delete it, and uploads it to the server with a text intro of up to 300 characters. One
 * button toggles recording. While a clip records, a background TimeThread checks the elapsed time
 * once a second, shows a countdown after 150 seconds and stops recording at the limit. The flags
 * isLuYinFlag, state, mIsRecord and mIsPlay are shared by the button handler, the recorder
 * helpers, the player handler and the thread. The rounded clip length is saved under
 * "uploadVoice_timer" so initData can show it again when the file still exists.
 */
package com.nortatra.familytree.activity.zyx;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.czt.mp3recorder.MP3Recorder;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shuyu.waveview.AudioPlayer;
import com.shuyu.waveview.FileUtils;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.io.IOException;

/**
 * 上传我的声音界面
 */
public class UploadMyVoiceActivity extends BaseActivity implements View.OnClickListener, HttpListener<JSONObject> {

    private MyTextView mTv_right;
    private EditText mEt_speak;
    private MyTextView mTv_current_num;
    private Button button_speak;
    private RelativeLayout mRl_my_speak;
    private CornerImageView mIv_head;
    private ImageView mIv_speek;
    private ImageView mIv_delete;
    private ImageView iv_speek_gif;
    private ImageView mIv_bg;


    /**
     * Recorder, player, upload and every delete all use this one path, so each new recording is
     * written to the same file.
     */
    private String filePath = FamilyApplication.myApplication.getExternalCacheDir() + "/upLoadMp3.mp3";
    MP3Recorder mRecorder;
    AudioPlayer audioPlayer;
    /**
     * duration and curPosition are set only from the player handler's messages.
     */
    int duration;//播放总时长
    int curPosition;
    boolean mIsRecord = false;
    boolean mIsPlay = false;

    /**
     * Wall-clock millis when recording began; it is reset to 0 when recording stops.
     */
    private long lasttime;//开始录音的时间戳
    private MyTextView tv_time;
    private ImageView iv_huatong_gif;
    private MyTextView tv_count_down;
    private PopupWindow popGif;
    /**
     * Clip length in whole seconds, rounded to the nearest second, or set to length when the
     * thread stops recording at the limit.
     */
    private int timer;

    @Override
    public void initComponents() {
        // The popup is built once and reused for every recording to show the microphone animation
        // and the countdown text.
        View viewGif = View.inflate(this, R.layout.pop_huatong_gif, null);
        iv_huatong_gif = (ImageView) viewGif.findViewById(R.id.iv_huatong_gif);
        tv_count_down = (MyTextView) viewGif.findViewById(R.id.tv_count_down);
        popGif = new PopupWindow(viewGif, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popGif.setBackgroundDrawable(new BitmapDrawable());// 点击外部消失
        popGif.update();// 刷新
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_upload_voice);
        mTv_right = (MyTextView) findViewById(R.id.tv_right);
        mEt_speak = (EditText) findViewById(R.id.et_speak);
        mTv_current_num = (MyTextView) findViewById(R.id.tv_current_num);
        button_speak = (Button) findViewById(R.id.button_speak);
        mRl_my_speak = (RelativeLayout) findViewById(R.id.rl_my_speak);
        mIv_head = (CornerImageView) findViewById(R.id.iv_head);
        mIv_speek = (ImageView) findViewById(R.id.iv_speek_back);
        mIv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_speek_gif = (ImageView) findViewById(R.id.iv_speek_gif);
        mIv_bg = (ImageView) findViewById(R.id.iv_bg);
        tv_time = (MyTextView) findViewById(R.id.tv_time);

        // The Handler has no explicit Looper, so it binds to the thread running initView and its
        // messages arrive there. The -28 case only pauses playback and does not hide the playback
        // overlay views.
        audioPlayer = new AudioPlayer(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1://当前播放位置
                        curPosition = (int) msg.obj;
                        break;
                    case 0://播放完成
                        mIv_bg.setVisibility(View.GONE);
                        iv_speek_gif.setVisibility(View.GONE);
                        mIsPlay = false;
                        break;
                    case 2://准备完成，返回总时长
                        duration = (int) msg.obj;
                        break;
                    case -28://播放出错
                        resolveResetPlay();
                        break;
                }
            }
        });

    }

    @Override
    public void initListener() {
        mTv_right.setOnClickListener(this);
        mIv_speek.setOnClickListener(this);
        mIv_delete.setOnClickListener(this);
        mEt_speak.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count uses the trimmed text, so leading and trailing spaces are not counted.
                // When pasting 305 characters, the counter first shows 305/300. setText with the
                // first 300 characters then fires this callback again, which shows 300/300 and
                // stops.
                String trim_speak = s.toString().trim();
                int i = trim_speak.length();
                mTv_current_num.setText(i + "/300");
                if (trim_speak.length() > 300) {
                    ToastUtil.showToast(FamilyApplication.myApplication, "描述文字不能超过300个");
                    mEt_speak.setText(trim_speak.subSequence(0, 300));
                    // setText puts the cursor back at the start, so it is moved to the end here.
                    Selection.setSelection(mEt_speak.getText(), mEt_speak.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        button_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLuYinFlag makes this one button act as start on the first tap and stop on the
                // next.
                if (!isLuYinFlag) {
                    button_speak.setBackground(getResources().getDrawable(R.drawable.shape_begain));
                    button_speak.setText("正在 录音");
                    //录音
                    popGif.showAtLocation(button_speak, Gravity.CENTER, 0, 0);
                    mRl_my_speak.setVisibility(View.GONE);
                    resolveRecord();
                    if (!mIsRecord) {
                        return;
                    }
                    lasttime = System.currentTimeMillis();
                    // state must be true before the thread starts, because its loop ends as soon
                    // as it reads false.
                    state =true;
                    new Thread(new TimeThread()).start();
                    isLuYinFlag = true;
                } else {
                    // state is already false when TimeThread stopped the recording at the limit.
                    // In that case its posted runnable has already updated the UI, and only
                    // isLuYinFlag is cleared here.
                    if (state) {
                        resolveStopRecord();
                        state = false;
                        tv_count_down.setMyText("");
                        // Adding 500 ms rounds to the nearest second: 1499 ms gives 1 and 1500 ms
                        // gives 2.
                        timer = (int) ((System.currentTimeMillis() - lasttime + 500) / 1000);
                        lasttime = 0;
                        popGif.dismiss();
                        button_speak.setBackground(getResources().getDrawable(R.drawable.shape_edit_back));
                        button_speak.setText("点击 录音");
                        //结束录音
                        if (timer <=1) {
                            //录音时间太短，删除录音
                            ToastUtil.showToast(FamilyApplication.myApplication, "语音时间太短");
                            // A clip that rounds to 1 second or less (under 1.5 s) is deleted, and
                            // the playback row stays hidden.
                            File file = new File(filePath);
                            if (file.isFile()) {
                                file.delete();
                            }
                            return;
                        } else {
                            mRl_my_speak.setVisibility(View.VISIBLE);
                            speakSize();
                            // The stored length lets initData restore the label and the bubble
                            // width if the file is still there later.
                            SPUtil.putInt(UploadMyVoiceActivity.this,"uploadVoice_timer",timer);
                            tv_time.setMyText(timer + "\"");
                        }
                    }
                    isLuYinFlag = false;
                }
            }
        });
    }

    /**
     * Sets the bubble width to 80 dp plus 10 dp per second, capped at 180 dp for clips longer than
     * 10 seconds. For example, 4 s gives 120 dp, and both 10 s and 25 s give 180 dp.
     */
    private void speakSize() {
        ViewGroup.LayoutParams layoutParams = mIv_speek.getLayoutParams();
        if(timer>10){
            layoutParams.width=GeneralUtil.DPtoPX(180,this);
        }else {
            layoutParams.width=GeneralUtil.DPtoPX(80+(timer*10),this);
        }
        mIv_speek.setLayoutParams(layoutParams);
    }

    @Override
    public void initData() {
        super.titleLeftAndCenter("上传我的声音");
        mTv_right.setVisibility(View.VISIBLE);
        mTv_right.setText("提交");
        Glide.with(this).load(R.drawable.aaaa).into(iv_speek_gif);
        Glide.with(this).load(R.drawable.huatong).into(iv_huatong_gif);
        String sp_touxiang = SPUtil.getString(FamilyApplication.myApplication, "sp_touxiang");
        DisplayImageOptions headOptions = GeneralUtil.getHeadOptions();
        ImageLoader.getInstance().displayImage(sp_touxiang, mIv_head, headOptions);
        // The playback row is shown only if the file is on disk, with the saved length read back
        // from SPUtil.
        if (new File(filePath).exists()) {
            mRl_my_speak.setVisibility(View.VISIBLE);
            timer = SPUtil.getInt(UploadMyVoiceActivity.this,"uploadVoice_timer");
            tv_time.setMyText(timer+"\"");
            speakSize();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                sendSubmitSpeakReq();
                break;
            case R.id.iv_speek_back:
                try {
                    // mIsPlay switches between starting playback with the overlay shown and
                    // stopping it, which hides the overlay and pauses through resolveResetPlay.
                    if (!mIsPlay) {
                        mIv_bg.setVisibility(View.VISIBLE);
                        iv_speek_gif.setVisibility(View.VISIBLE);
                        mIsPlay = true;
                        resolvePlayRecord();
                    } else {
                        mIv_bg.setVisibility(View.GONE);
                        iv_speek_gif.setVisibility(View.GONE);
                        resolveResetPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_delete:
                try {
                    // Deleting hides the row and zeroes timer. The saved SPUtil length is left as
                    // it is, but initData reads it only when the file exists.
                    mRl_my_speak.setVisibility(View.GONE);
                    timer=0;
                    File file = new File(filePath);
                    if (file.isFile()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void sendSubmitSpeakReq() {
        // Both checks must pass before anything is sent: the file must exist and the trimmed intro
        // must not be empty.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        String trim_speak = mEt_speak.getText().toString().trim();
        if (StringUtil.isEmpty(trim_speak)) {
            ToastUtil.showToast(this, "请输入声音简介");
            return;
        }
        // This is a multipart request with the uid from SPUtil, the intro text and the MP3 as a
        // file part. Request id 0 is the one onSucceed handles.
        FastJsonRequest request = new FastJsonRequest(HttpAddress.CREATE_VOICES);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("intro", trim_speak);
        request.add("voice", new FileBinary(new File(filePath)));
        request(0, request, this, false, true);
    }

    @Override
    public void onDestroy() {
        // Clearing state makes TimeThread leave its loop at its next check, within about a second.
        // The recording and playback are then stopped, and the file is deleted.
        state = false;
        resolveStopRecord();
        resolveResetPlay();
        File file = new File(filePath);
        if (file.isFile()) {
            file.delete();
        }
        super.onDestroy();
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject result = response.get();
        if (0 == what) {
            // Only code "2000" counts as success. It sets the "upload_voice" flag to "1" and
            // closes the screen, while any other code just shows the server message.
            if ("2000".equals(result.getString("code"))) {
                ToastUtil.showToast(this, result.getString("msg"));
                SPUtil.putString(this, "upload_voice", "1");
                finish();
            } else {
                ToastUtil.showToast(this, result.getString("msg"));
            }
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    /**
     * Shows a toast and returns if the file is missing. Otherwise it marks playback active and
     * hands the path to the player.
     */
    private void resolvePlayRecord() {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        mIsPlay = true;
        audioPlayer.playUrl(filePath);
    }

    private void resolveRecord() {
        // A fresh recorder is created for each recording. Its error handler treats message 22 as a
        // recording failure and cleans up through resolveError.
        mRecorder = new MP3Recorder(new File(filePath));
        mRecorder.setErrorHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 22) {//录音出错
                    Toast.makeText(UploadMyVoiceActivity.this, "没有麦克风权限", Toast.LENGTH_SHORT).show();
                    resolveError();
                }
            }
        });
        try {
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(UploadMyVoiceActivity.this, "录音出现异常", Toast.LENGTH_SHORT).show();
            resolveError();
            return;
        }
        // This line is reached only when start() did not throw, and the button handler checks
        // mIsRecord to decide whether to start the timer thread.
        mIsRecord = true;
    }

    private void resolveStopRecord() {
        // Nothing happens if no recorder exists or it is not recording, so this can be called from
        // onDestroy at any time. The pause flag is cleared before stop.
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.setPause(false);
            mRecorder.stop();
        }
        mIsRecord = false;
    }

    /**
     * Deletes the partial file, stops the recorder, clears every recording flag and puts the
     * button and popup back to their idle state.
     */
    private void resolveError() {
        FileUtils.deleteFile(filePath);
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.stop();
        }
        mIsRecord = false;
        state = false;
        isLuYinFlag = false;
        tv_count_down.setMyText("");
        popGif.dismiss();
        button_speak.setBackground(getResources().getDrawable(R.drawable.shape_edit_back));
        button_speak.setText("点击 录音");
    }

    /**
     * Pauses only while playing and clears the flag, so extra calls do nothing.
     */
    private void resolveResetPlay() {
        if (mIsPlay) {
            mIsPlay = false;
            audioPlayer.pause();
        }
    }

    /**
     * Flips the recorder between paused and running, but only while a recording is active.
     */
    private void resolvePause() {
        if (!mIsRecord) {
            return;
        }
        if (mRecorder.isPause()) {
            mRecorder.setPause(false);
        } else {
            mRecorder.setPause(true);
        }
    }

    //记录是否触发了录音
    private boolean isLuYinFlag = false;
    /**
     * The limit is in seconds and is compared with the rounded elapsed seconds in TimeThread.
     */
    private int length = 600;//录音的时长10分钟
    /**
     * state is the loop condition of TimeThread. It is set on the UI side and read on the
     * background thread.
     */
    private boolean state;

    /**
     * Runs off the UI thread, checking the elapsed time about once a second. All view changes are
     * posted through FamilyApplication.mHandler rather than made from this thread.
     */
    class TimeThread implements Runnable {
        @Override
        public void run() {
            while (state) {
                // Uses the same rounding to the nearest second as the button handler.
                final int time = (int) ((System.currentTimeMillis() - lasttime + 500) / 1000);
                // At the limit the posted runnable stops recording and records timer as exactly
                // length, not the measured time. The break ends the loop, and a later tap of the
                // button then finds state false.
                if (time >= length) {
                    FamilyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //结束录音
                            resolveStopRecord();
                            state = false;
                            tv_count_down.setMyText("");
                            timer = length;
                            lasttime = 0;
                            popGif.dismiss();
                            button_speak.setBackground(getResources().getDrawable(R.drawable.shape_edit_back));
                            button_speak.setText("点击 录音");
                            mRl_my_speak.setVisibility(View.VISIBLE);
                            speakSize();
                            SPUtil.putInt(UploadMyVoiceActivity.this,"uploadVoice_timer",timer);
                            tv_time.setMyText(timer + "\"");
                        }
                    });
                    break;
                }
                //录音超过150秒后，显示倒计时
                else if (time >= 150 && time <= length) {
                    FamilyApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_count_down.setMyText((length - time) + "");
                        }
                    });
                }
                // Because of the one-second sleep, the stop is seen up to a second late, so a clip
                // can run slightly past the limit.
                SystemClock.sleep(1000);
            }
        }
    }

}
