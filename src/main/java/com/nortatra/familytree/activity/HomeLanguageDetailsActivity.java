/*
 * Shows a single SayingBean taken from the "sayingbean" intent extra: its text, avatar, user name,
 * region and like state. It also shows a voice bubble whose width grows with the recording length.
 * Each tap on the bubble flips isPlay and the animation, then downloads file_url on a thread pool.
 * downSuccess then starts a new SpeexPlayer if isPlay is still true, or toggles the last player
 * off if it is false. The like button posts to HALL_ZHAN; on success it swaps the icon and
 * broadcasts "com.sayinghall.refresh.zhan".
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.util.DownSpxPlay;
import com.nortatra.familytree.util.speex.encode.SpeexDecoder;
import com.nortatra.familytree.util.speex.media.SpeexPlayer;
import com.nortatra.familytree.vo.request.DianzhanReq;
import com.nortatra.familytree.vo.response.SayingBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.ThreadUtil;

import customviews.cstview.MyTextView;

import java.io.File;

import okhttp3.Headers;

public class HomeLanguageDetailsActivity extends BaseActivity implements DownSpxPlay.DownSpxPlayCallBack {


    private ImageView iv_speek_gif;
    private MyTextView tv_content;
    private ImageView iv_head;
    private ImageView iv_speek;
    private ImageView iv_like;
    private MyTextView tv_name;
    private MyTextView tv_position;
    private View view_start;
    private View v_divider;
    /**
     * Toggled on every bubble tap and cleared when playback stops. downSuccess reads it to decide
     * between starting and stopping.
     */
    private boolean isPlay;
    private Intent intent;
    private SayingBean sayingBean;
    private FrameLayout fl_total;
    /**
     * Keeps the most recently started player so a later tap can toggle it off.
     */
    private SpeexPlayer currentSpeexPlayer;

    @Override
    public void initComponents() {
        if (getIntent() != null) {
            intent = getIntent();
            sayingBean = (SayingBean) intent.getExtras().get("sayingbean");
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_homelaanguage);
        tv_content = (MyTextView) findViewById(R.id.tv_content);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        iv_speek = (ImageView) findViewById(R.id.iv_speek_back);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        tv_name = (MyTextView) findViewById(R.id.tv_name);
        tv_position = (MyTextView) findViewById(R.id.tv_position);
        view_start = (View) findViewById(R.id.view_start);
        iv_speek_gif = (ImageView) findViewById(R.id.iv_speek_gif);
        v_divider = (View) findViewById(R.id.v_divider);
        fl_total = (FrameLayout) findViewById(R.id.fl_total);
    }

    @Override
    public void initListener() {
        iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses only is_like as delivered with the bean, and returns before any
                // request is made.
                if (sayingBean.is_like == 1) {
                    ToastUtil.showToast("您已经点赞");
                    return;
                }
                dianZhan();
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("家乡话详细");
        setData();
    }

    private void setData() {
        // An is_like of 0 shows the "not liked" icon; any other value shows the liked one.
        if (sayingBean.is_like == 0) {
            iv_like.setImageResource(R.mipmap.icon_zhan);
        } else {
            iv_like.setImageResource(R.mipmap.icon_zhan_yet);
        }
        tv_content.setMyText(sayingBean.content);
        ImageLoader.getInstance().displayImage(sayingBean.avatar, iv_head, GeneralUtil.getHeadOptions());
        tv_name.setMyText(sayingBean.user_login);
        tv_position.setMyText(sayingBean.province + " " + sayingBean.city);
        speakSize(fl_total, sayingBean.timer);
        Glide.with(this).load(R.drawable.aaaa).into(iv_speek_gif);
        view_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlay) {
                    v_divider.setVisibility(View.GONE);
                    iv_speek_gif.setVisibility(View.GONE);
                    isPlay = false;
                } else {
                    v_divider.setVisibility(View.VISIBLE);
                    iv_speek_gif.setVisibility(View.VISIBLE);
                    isPlay = true;
                }
                // The file is downloaded again on every tap, for both start and stop. The isPlay
                // value at the moment the download finishes decides what downSuccess does.
                ThreadUtil.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        new DownSpxPlay(HomeLanguageDetailsActivity.this, HomeLanguageDetailsActivity.this).executeDownloadFile(sayingBean.file_url);
                    }
                });
            }
        });
    }

    @Override
    public void downSuccess(File file) {
        if (isPlay) {
            SpeexPlayer speexPlayer = new SpeexPlayer(file.getPath(), this);
            currentSpeexPlayer = speexPlayer;
            speexPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
                @Override
                public void stop() {
                    // The stop callback posts its view changes through runOnUiThread, so the views
                    // are updated on the main thread and the bubble resets when the recording
                    // ends.
                    HomeLanguageDetailsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            v_divider.setVisibility(View.GONE);
                            iv_speek_gif.setVisibility(View.GONE);
                            isPlay = false;
                        }
                    });

                }
            });
            // startOrStopPlay toggles, so on a new player it starts playback, and on
            // currentSpeexPlayer it stops the running one.
            speexPlayer.startOrStopPlay();
        } else if (currentSpeexPlayer != null) {
            // playback was switched off: toggle the running player to stop it
            currentSpeexPlayer.startOrStopPlay();
        }
    }

    @Override
    public void downFail(String msg) {

    }

    // widens the voice bubble with the recording length, capped at screen width minus 100dp
    private void speakSize(FrameLayout v, int timer) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        // Width is 50dp plus 20dp per unit of timer. For example, a timer of 3 gives 110dp and a
        // timer of 0 gives 50dp.
        layoutParams.width = GeneralUtil.DPtoPX(50 + timer * 20, this);
        // windowWidth is read in pixels from SPUtil, so the cap of windowWidth minus 100dp is
        // worked out entirely in pixels.
        if (layoutParams.width >= SPUtil.getInt(this, "windowWidth") - GeneralUtil.DPtoPX(100, this)) {
            layoutParams.width = SPUtil.getInt(this, "windowWidth") - GeneralUtil.DPtoPX(100, this);
        }
        v.setLayoutParams(layoutParams);
    }

    public void dianZhan() {
        // The request sends the stored "uid" and the saying's hid.
        DianzhanReq req = new DianzhanReq();
        req.setUid(SPUtil.getString(this, "uid"));
        req.setHid(sayingBean.hid);
        HttpRequest instance = HttpRequest.getInstance();
        instance.setUrl(HttpAddress.HALL_ZHAN);
        instance.setReqBean(req);
        // The request is tagged with flag 0, and the callback below acts only when responseCode is
        // 0.
        instance.setRequestFlag(0);
        instance.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int responseCode) {
            super.onSuccess(headers, response, responseCode);
            String code = response.getString("code");
            // Only a "2000" code with responseCode 0 updates the icon and sends the broadcast; any
            // other result changes nothing on screen.
            if (responseCode == 0 && "2000".equals(code)) {
                ToastUtil.showToast("已点赞");
                iv_like.setImageResource(R.mipmap.icon_zhan_yet);
                Intent i = new Intent();
                // This broadcast action is the only signal to other screens that a like succeeded.
                i.setAction("com.sayinghall.refresh.zhan");
                sendBroadcast(i);
            }
        }

        @Override
        public void onFailure(int responseCode, String response, int call) {
            super.onFailure(responseCode, response, call);
        }
    };
}
