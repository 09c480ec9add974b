/*
 * Shows one need's details and its voice replies in a pull-to-refresh list, and plays a reply when
 * its bubble is tapped. loadData posts the need id and the stored uid, and the shared callback
 * fills the header views and replaces the rows. A tap marks the row as playing and downloads its
 * speex file on a pool thread; DownSpxPlay then calls downSuccess, which stops any earlier player
 * and starts a new one. passPlayer and currntPosition together track the active reply, and stop()
 * clears that row's playing flag when playback ends. Refresh and onPause stop playback, and
 * tapping any row opens the chat record screen.
 */
package com.nortatra.familytree.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.nortatra.familytree.util.DownSpxPlay;
import com.nortatra.familytree.util.speex.encode.SpeexDecoder;
import com.nortatra.familytree.util.speex.media.SpeexPlayer;
import com.nortatra.familytree.vo.request.NeedDetailReqBean;
import com.nortatra.familytree.vo.response.NeedJoinDetailsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;
import commonutils.ThreadUtil;

import customviews.CornerImageView;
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

/**
 * @Purpose:需求参与详情
 */

public class NeedJoinDetailsActivity extends BaseActivity implements DownSpxPlay.DownSpxPlayCallBack, PullDownRefreshLayout.OnRefreshListener, SpeexDecoder.PlayStopCallBack{



    private PullableListView lv_list;
    private PullDownRefreshLayout refresh_layout;


    MyTextView tv_name;
    MyTextView tv_coin;
    MyTextView tv_content;
    MyTextView tv_address;
    MyTextView tv_time;

    /**
     * The adapter wraps this same instance, so rows are cleared and refilled in place rather than
     * replaced.
     */
    private List<NeedJoinDetailsBean> arrayList;
    /**
     * Sent as the request id and forwarded on row clicks; getStringExtra yields null when the
     * extra is absent, replacing this default.
     */
    private String id = "";
    /**
     * Taken from the response's info uid; it stays null until a load succeeds, and that null is
     * what a row click would pass on.
     */
    private String nid;
    /**
     * Row index of the active reply, with -1 meaning none.
     */
    private int currntPosition = -1;
    /**
     * Player for the active reply; downSuccess replaces it and downFail clears it.
     */
    private SpeexPlayer passPlayer;
    @Override
    public void initComponents() {
        id = getIntent().getStringExtra("id");

        arrayList = new ArrayList<>();

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_need_join_details);


        tv_name = (MyTextView) findViewById(R.id.tv_name);
        tv_coin = (MyTextView) findViewById(R.id.tv_coin);
        tv_content = (MyTextView) findViewById(R.id.tv_content);
        tv_address = (MyTextView) findViewById(R.id.tv_address);
        tv_time = (MyTextView) findViewById(R.id.tv_time);

        lv_list = (PullableListView) findViewById(R.id.lv_need);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
    }


    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);

        // Every row opens the same chat record screen, whatever position was clicked.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("id",NeedJoinDetailsActivity.this.id);
                intent.putExtra("nid",nid);
                intent.setClass(NeedJoinDetailsActivity.this,NeedCahrtRecordActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void initData() {
        super.titleLeftAndCenter("需求参与详情");

        mAdapter = new MyAdapter(FamilyApplication.myApplication,arrayList,R.layout.item_needjoin_details);
        lv_list.setAdapter(mAdapter);

        loadData();

    }

    /**
     * Called from initData, onRefresh and the index-5 branch of the callback; each response goes
     * to the one callback field.
     */
    private void loadData() {
        NeedDetailReqBean reqBean = new NeedDetailReqBean();
        reqBean.setId(id);

        reqBean.setUid(SPUtil.getString(NeedJoinDetailsActivity.this,"uid"));


        // The request is configured with its bean and URL before start.
        HttpRequest request = HttpRequest.getInstance();
        request.setReqBean(reqBean);
        request.setUrl(HttpAddress.NEED_JOIN_DETAILS);
        request.start(callback);
    }

    private MyAdapter mAdapter;
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int index) {
            super.onSuccess(headers, response, index);
            try {

                // Comparing from the literal side means a missing code falls to the else branch
                // instead of throwing.
                if("2000".equals(response.getString("code"))){

                    // A response with index 5 only resets the selection and reloads; every other
                    // index is parsed as detail data.
                    if (index == 5) {
                        currntPosition = -1;
                        loadData();
                    }else {
                        JSONObject jsonObject = response.getJSONObject("data");

                        if (jsonObject!=null){

                            JSONObject info = jsonObject.getJSONObject("info");
                            if (info!=null) {
                                tv_name.setMyText(info.getString("user_login"));
                                tv_coin.setText(info.getString("coin"));
                                tv_content.setMyText(info.getString("content"));
                                tv_address.setText(info.getString("province")+info.getString("city"));
                                tv_time.setText(info.getString("post_time"));
                                // Kept as nid for the chat record screen.
                                nid = info.getString("uid");
                            }

                            String list = jsonObject.getString("voice_list");
                            // An empty or absent voice_list leaves the previous rows on screen.
                            if (!StringUtil.isEmpty(list)){
                                List<NeedJoinDetailsBean> jsonArray = JSON.parseArray(list, NeedJoinDetailsBean.class);
                                arrayList.clear();
                                arrayList.addAll(jsonArray);
                                mAdapter.notifyDataSetChanged();
                            }



                        }

                    }
                }else {
                    // Any code other than 2000 is shown raw in the toast.
                    ToastUtil.showToast(FamilyApplication.myApplication,response.getString("code"));
                }
                // Ends the refresh spinner for both outcomes, but an exception thrown above skips
                // it.
                refresh_layout.refreshFinish(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void downSuccess(File file) {
        // The activity is the new player's stop callback, so the end of this reply reaches stop().
        SpeexPlayer player = new
                SpeexPlayer(file.getAbsolutePath(), NeedJoinDetailsActivity.this);
        player.setCallBack(this);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The old player's callback is swapped for a no-op before stopping it, so its stop cannot
        // run stop() and clear the flag of the row just marked as playing.
        if (passPlayer != null) {
            passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
                @Override
                public void stop() {

                }
            });
            passPlayer.stopPaly();
        }
        player.startPaly();

        // Stored so a second tap on the same row toggles this player instead of downloading again.
        passPlayer = player;

    }

    @Override
    public void downFail(String msg) {
        // With passPlayer null, the next tap on any row takes the download path.
        passPlayer = null;
    }

    @Override
    public void onRefresh(PullDownRefreshLayout pullDownRefreshLayout) {

        // The player keeps this activity as its callback here, so its stop can clear the row flag.
        if (passPlayer!=null){
            passPlayer.stopPaly();
        }

        loadData();
    }

    @Override
    public void stop() {

        // The row update is posted to the UI thread; the catch absorbs an out-of-range index such
        // as -1.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    arrayList.get(currntPosition).isPlay = false;
                    mAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Binds each reply row and handles taps on its voice bubble.
     */
    class MyAdapter extends CommonAdapter<NeedJoinDetailsBean> {


        public MyAdapter(Context context, List<NeedJoinDetailsBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final NeedJoinDetailsBean bean, int position) {

            CornerImageView iv_head = (CornerImageView) holder.getView(R.id.iv_head);
            ImageView iv_speek_gif = (ImageView) holder.getView(R.id.iv_speek_gif);
            ImageView iv_bg = (ImageView) holder.getView(R.id.iv_bg);
            Glide.with(FamilyApplication.myApplication).load(R.drawable.speak_gray).into(iv_speek_gif);

            TextView tv_timer = (TextView) holder.getView(R.id.tv_timer);

            // The duration is shown with a trailing double quote as the seconds mark.
            tv_timer.setText(bean.timer+"\"");
            // isPlay alone decides whether the playing background and animation are visible.
            if (bean.isPlay){
                iv_bg.setVisibility(View.VISIBLE);
                iv_speek_gif.setVisibility(View.VISIBLE);
            }else {
                iv_bg.setVisibility(View.GONE);
                iv_speek_gif.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(bean.avatar,iv_head, GeneralUtil.getHeadOptions());
            final ImageView iv_speek_back = (ImageView) holder.getView(R.id.iv_speek_back);

            // timer must parse as an integer here; a non-numeric value throws outside any catch.
            speakSize(iv_speek_back,Integer.parseInt(bean.timer));

            final int position1 = position;


            iv_speek_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {



                        // Tapping the active row while a player exists only toggles that player
                        // and flips the row flag, with no new download.
                        if (currntPosition == position1 && passPlayer != null) {
                            passPlayer.startOrStopPlay();

                            if (arrayList.get(currntPosition).isPlay) {
                                arrayList.get(currntPosition).isPlay = false;
                            }else {
                                arrayList.get(currntPosition).isPlay = true;
                            }

                            mAdapter.notifyDataSetChanged();

                            return;
                        }


                        // A different row was tapped, so the old player is silenced with a no-op
                        // callback, as in downSuccess.
                        if (passPlayer != null) {
                            passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
                                @Override
                                public void stop() {

                                }
                            });
                            passPlayer.stopPaly();
                        }

                        // Clears the old row's flag, then marks the tapped row, so at most one row
                        // is flagged as playing.
                        if (currntPosition != -1){
                            arrayList.get(currntPosition).isPlay = false;
                        }

                        arrayList.get(position1).isPlay = true;
                        mAdapter.notifyDataSetChanged();


                        // The download runs on the pool and reports back through downSuccess or
                        // downFail; currntPosition is set from that thread.
                        ThreadUtil.getThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                currntPosition = position1;
                                spxFileUrls.add(bean.file_url);
                                new DownSpxPlay(NeedJoinDetailsActivity.this,
                                        NeedJoinDetailsActivity.this).executeDownloadFile(bean.file_url);
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Width is 100dp plus 10dp per second, capped at 200dp: 4 seconds gives 140dp, and both 10 and
     * 11 seconds give 200dp.
     */
    private void speakSize(ImageView iv_speek_back, int timer) {
        ViewGroup.LayoutParams layoutParams = iv_speek_back.getLayoutParams();
        if (timer>10){
            layoutParams.width = GeneralUtil.DPtoPX(200,FamilyApplication.myApplication);
        }else {
            layoutParams.width = GeneralUtil.DPtoPX(100+timer*10,FamilyApplication.myApplication);
        }
        iv_speek_back.setLayoutParams(layoutParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the active reply.
        if (passPlayer != null) {
            passPlayer.stopPaly();
        }
    }
}
