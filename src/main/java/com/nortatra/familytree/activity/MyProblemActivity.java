/*
 * Shows one question, passed in through Intent extras, loads its answers from the server into a
 * pull-down list, plays each answer's voice clip, and lets the asker adopt an answer. One
 * HttpRequestCallback serves both the answer load and the adopt request and tells them apart by
 * requestFlag 2; a successful adopt reloads the answers. Playback runs from onSpeakClick, through
 * a DownSpxPlay download on a pool thread, to downSuccess, which builds the SpeexPlayer; its stop
 * callback then clears the row's play flag. currntPosition and passPlayer track the row and player
 * now in use, and the isPlay flags in arrayList tell the adapter which row to draw as playing.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.MyproblemAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.util.DownSpxPlay;
import com.nortatra.familytree.util.speex.encode.SpeexDecoder;
import com.nortatra.familytree.util.speex.media.SpeexPlayer;
import com.nortatra.familytree.vo.MyproblemReBean;
import com.nortatra.familytree.vo.request.MyproblemBean;

import commonutils.SPUtil;
import commonutils.ThreadUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import refreshframe.PullDownRefreshLayout;
import refreshframe.PullableListView;

/**
 *
 * 我的提问
 **/
public class MyProblemActivity extends BaseActivity implements PullDownRefreshLayout.OnRefreshListener, MyproblemAdapter.OnclickCallBack, DownSpxPlay.DownSpxPlayCallBack, SpeexDecoder.PlayStopCallBack {
    private MyTextView tv_name;
    private MyTextView tv_content;
    private MyTextView tv_offer;
    private MyTextView tv_language;
    private MyTextView tv_time;
    private PullableListView lv_answer;
    private PullDownRefreshLayout refresh_layout;
    /**
     * Copied from Intent extras in initComponents. Any missing extra is null, and initData needs
     * mPost_time to have at least ten characters.
     */
    private String mHid;
    private String mPost_time;
    private String mContent;
    private String mCoin;
    private String mUser_login;
    private String mAvatar;
    private String mStatus;
    private MyproblemAdapter adapter;
    /**
     * Shared by reference with MyproblemAdapter. Its items' isPlay flags are the only record of
     * which row shows as playing.
     */
    private List<MyproblemBean.ListBean> arrayList;
    @Override
    public void initComponents() {
        // 获取传入的数据
        Intent intent = getIntent();
        mHid = intent.getStringExtra("hid");
        mPost_time = intent.getStringExtra("post_time");
        mContent = intent.getStringExtra("content");
        mCoin = intent.getStringExtra("coin");
        mUser_login = intent.getStringExtra("user_login");
        mAvatar = intent.getStringExtra("avatar");
        mStatus = intent.getStringExtra("status");
        arrayList = new ArrayList<>();

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_my_problem);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
        tv_name = (MyTextView) findViewById(R.id.tv_name);
        tv_content = (MyTextView) findViewById(R.id.tv_content);
        tv_offer = (MyTextView) findViewById(R.id.tv_offer);
        tv_language = (MyTextView) findViewById(R.id.tv_language);
        tv_time = (MyTextView) findViewById(R.id.tv_time);
        lv_answer = (PullableListView) findViewById(R.id.lv_answer);
    }

    @Override
    public void initListener() {
        //下拉刷新
        refresh_layout.setOnRefreshListener(this);

        lv_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("id", mHid);
                // The answer's other_uid goes to the chat-record screen as "nid", together with
                // the question id.
                intent.putExtra("nid", arrayList.get(position).other_uid);
                intent.setClass(MyProblemActivity.this, NeedCahrtRecordActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        super.titleLeftAndCenter("我的提问");
        tv_name.setMyText(mUser_login);
        tv_content.setMyText(mContent);
        tv_offer.setMyText(mCoin);
        // Keeps only the first ten characters, e.g. "abcdefghijkl" shows as "abcdefghij"; a
        // shorter or null value throws here.
        tv_time.setMyText(mPost_time.substring(0, 10));

        // Built here and not in initComponents; arrayList already exists, so the adapter and this
        // activity share one list.
        adapter = new MyproblemAdapter(this, arrayList, R.layout.item_myprodlem);
        lv_answer.setAdapter(adapter);
        adapter.setCallBack(this);
        // The first load runs with refrashRun still false, so its response does not call
        // refreshFinish.
        getanswer();
    }

    /**
     * 提问详情
     */
    public void getanswer() {
        // Both the load and the adopt request carry the question id and the uid stored in
        // preferences.
        MyproblemReBean reqBean = new MyproblemReBean();
        reqBean.setHid(mHid);
        reqBean.setUid(SPUtil.getString(FamilyApplication.myApplication, "uid"));

        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.MY_PROBLEM);
        httpRequest.setReqBean(reqBean);
        httpRequest.start(callback);
    }

    HttpRequestCallback callback = new HttpRequestCallback() {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObjectResq, int
                requestFlag) {
            super.onSuccess(headers, jsonObjectResq, requestFlag);
            // Dismisses the progress dialog that onAdpotClick shows; the plain answer load shows
            // none.
            dismissProgressDialog();
            String code = jsonObjectResq.getString("code");
            String msg = jsonObjectResq.getString("msg");
            if ("2000".equals(code)) {
                // Flag 2 is set only by onAdpotClick, so this branch handles an adopt result and
                // then reloads the answers.
                if (2 == requestFlag) {
                    ToastUtil.showToast(FamilyApplication.myApplication, jsonObjectResq.getString("msg"));
                    getanswer();
                    // Sets two shared-preference flags to "1"; this activity does not read them.
                    SPUtil.putString(FamilyApplication.myApplication, "caina_refresh1", "1");
                    SPUtil.putString(FamilyApplication.myApplication, "caina_refresh2", "1");
                } else {
                    JSONObject object = null;
                    try {
                        // A failed lookup is only logged and leaves object null, so the list stays
                        // as it was.
                        object = jsonObjectResq.getJSONObject("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (object != null) {
                        try {
                            // data1 is a field, so a parse exception leaves the value from the
                            // previous load in place.
                            data1 = JSON.parseObject(object.toString(), MyproblemBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Province and city are joined with no separator.
                        tv_language.setMyText(data1.province + data1.city);
                        List<MyproblemBean.ListBean> listBean = data1.list;
                        if (listBean != null) {
                            // The list is disabled while it is rebuilt. Every answer's isPlay is
                            // reset, so no row shows as playing after a reload.
                            lv_answer.setEnabled(false);
                            arrayList.clear();
                            for (int i = 0; i < listBean.size(); i++) {
                                MyproblemBean.ListBean listBean1 = listBean.get(i);
                                listBean1.isPlay = false;
                                arrayList.add(listBean1);
                            }
                            lv_answer.setEnabled(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                ToastUtil.showToast(MyProblemActivity.this, msg);
            }
            // refrashRun is set on the first pull and never cleared, so from then on every
            // response, including adopt results, also calls refreshFinish.
            if (refrashRun) {
                refresh_layout.refreshFinish(0);
            }
        }

        @Override
        public void onFailure(int what, String errorMessage, int errorCode) {
            super.onFailure(what, errorMessage, errorCode);
            dismissProgressDialog();
            if (refrashRun) {
                // A failed load ends the refresh with code 1; a successful one uses 0.
                refresh_layout.refreshFinish(1);
            }
            ToastUtil.showToast(FamilyApplication.myApplication, "请求服务器失败");
        }
    };
    private MyproblemBean data1;
    private boolean refrashRun;

    @Override
    public void onRefresh(PullDownRefreshLayout pullToRefreshLayout) {
        // Playback stops before a reload, because the reload resets every isPlay flag.
        if (null != passPlayer) {
            //停止播放
            passPlayer.stopPaly();
        }
        refrashRun = true;
        getanswer();
    }

    /**
     * Time of the last accepted click; starting at 0 lets the first click through.
     */
    private long currntTimer;
    /**
     * -1 means no row has been played yet.
     */
    private int currntPosition = -1;
    private SpeexPlayer passPlayer;

    @Override
    public void onSpeakClick(String spxFileUrl, int positon) {
        long timeMillis = System.currentTimeMillis();
        // Rejects taps closer than 500 ms: after a tap at 1000, a tap at 1300 gets the toast (1500
        // > 1300) and one at 1600 passes.
        if (currntTimer + 500 > timeMillis) {
            ToastUtil.showToast(FamilyApplication.myApplication, "请不要点太快哦");
            return;
        }
        currntTimer = timeMillis;
        try {

            // Tapping the row that owns the live player toggles play and pause and flips that
            // row's flag without downloading again.
            if (currntPosition == positon && passPlayer != null) {
                //重复点击同一声音播放
                passPlayer.startOrStopPlay();
                if (arrayList.get(currntPosition).isPlay) {
                    arrayList.get(currntPosition).isPlay = false;
                } else {
                    arrayList.get(currntPosition).isPlay = true;
                }
                adapter.notifyDataSetChanged();
                return;
            } else {
                if (null != passPlayer) {
                    // The old player's callback is swapped for an empty one before stopping, so
                    // any stop notice it sends no longer reaches this activity's stop().
                    passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
                        @Override
                        public void stop() {
                        }
                    });
                    passPlayer.stopPaly();
                }
                // Clears the previous row's flag, so only the tapped row is drawn as playing.
                if (currntPosition != -1) {
                    arrayList.get(currntPosition).isPlay = false;
                }
                arrayList.get(positon).isPlay = true;
                adapter.notifyDataSetChanged();
            }
            // The download and playback start on a pool thread. currntPosition changes only when
            // that task runs, not at the time of the tap.
            ThreadUtil.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    currntPosition = positon;
                    spxFileUrls.add(spxFileUrl);
                    //下载声音文件并播放
                    new DownSpxPlay(MyProblemActivity.this, MyProblemActivity.this).executeDownloadFile(spxFileUrl);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdpotClick(View right_view, int position) {
        //确认乡音师
        showProgressDialog(this);

        // The adopt request adds the tapped answer's oid to the question id and uid.
        MyproblemReBean reqBean = new MyproblemReBean();
        reqBean.setHid(mHid);
        reqBean.setUid(SPUtil.getString(FamilyApplication.myApplication, "uid"));
        reqBean.setOid(arrayList.get(position).oid);

        HttpRequest httpRequest = HttpRequest.getInstance();
        // Flag 2 routes the response to the adopt branch of the shared callback.
        httpRequest.setRequestFlag(2);
        httpRequest.setUrl(HttpAddress.HOMETOWN_CONFIRM);
        httpRequest.setReqBean(reqBean);
        httpRequest.start(callback);
    }

    @Override
    public void downSuccess(File file) {
        //开始播放回调
        try {
            SpeexPlayer speexPlayer = new SpeexPlayer(file.getAbsolutePath(), this);
            speexPlayer.setCallBack(this);
            //停顿一下再播放
            SystemClock.sleep(500);
            speexPlayer.startPaly();
            // passPlayer is set only after playback starts, so a tap during the pause still sees
            // the previous player.
            passPlayer = speexPlayer;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void downFail(String error) {
        // Clearing passPlayer means the next tap on the same row takes the download path again,
        // not the toggle path.
        passPlayer = null;
    }

    @Override
    public void stop() {
        //播放结束回调
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter must be touched on the UI thread. The flag cleared is the one at
                // currntPosition when the stop arrives.
                arrayList.get(currntPosition).isPlay = false;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops any voice clip that is still playing.
        if (null != passPlayer) {
            passPlayer.stopPaly();
        }
    }

}
