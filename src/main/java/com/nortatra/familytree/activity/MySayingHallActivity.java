/*
 * Lists the user's own voice clips page by page and plays one at a time. getList sends the page
 * number and stored uid; the callback records totalPages, and parseData replaces rows on page 1 or
 * appends them, toggling the empty view. Pull-down restarts at page 1 and pull-up advances until
 * totalPage. Tapping a row downloads its file on a pool thread through DownSpxPlay. downSuccess
 * then starts a SpeexPlayer kept in the static passPlayer, and stop() clears the row's playing
 * flag when playback ends.
 */
package com.nortatra.familytree.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.adapter.SayingAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.util.DownSpxPlay;
import com.nortatra.familytree.util.speex.encode.SpeexDecoder;
import com.nortatra.familytree.util.speex.media.SpeexPlayer;
import com.nortatra.familytree.vo.request.SayingHallReq;
import com.nortatra.familytree.vo.response.SayingBean;

import commonutils.SPUtil;
import commonutils.ThreadUtil;

import customviews.ToastUtil;
import customviews.WrapListView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;

/**
 * 个人中心-我的家乡话  列表
 *
 */
public class MySayingHallActivity extends BaseActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener, SayingAdapter.SayingAdapterCallBack, DownSpxPlay.DownSpxPlayCallBack, SpeexDecoder.PlayStopCallBack {

    /**
     * On page 1, parseData replaces the list instead of appending to it. onLoadMore raises the
     * page, and a failed load-more lowers it again.
     */
    public int currentPage=1;//当前页码
    private int totalPage;//总页码
    private int currntPosition=-1;//当前播放那个
    private PullToRefreshLayout refresh_layout;
    private RelativeLayout rl_nodata;
    /**
     * Records which gesture started the pending request, so the callback closes the matching
     * indicator. Both stay false for the first load and for the empty-view retry.
     */
    private boolean downRefresh;
    private boolean upRefresh;
    private SayingAdapter adapter;
    private ArrayList<SayingBean> arrayList;
    private WrapListView lv_list;
    /**
     * Static, so the last started player outlives this activity instance. downSuccess replaces it
     * and downFail clears it.
     */
    public static SpeexPlayer passPlayer;

    @Override
    public void initComponents() {
        arrayList=new ArrayList<>();
        adapter = new SayingAdapter(MySayingHallActivity.this, arrayList, R.layout.item_family_saying,MySayingHallActivity.this,0);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_saying_hall);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        lv_list = (WrapListView) findViewById(R.id.lv_list);
        rl_nodata = (RelativeLayout) this.findViewById(R.id.rl_nodata);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        rl_nodata.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("我的家乡话");
        lv_list.setAdapter(adapter);
        getList();
    }

    protected void getList() {
        SayingHallReq sayingHallReq = new SayingHallReq();
        sayingHallReq.setP(currentPage+"");
        sayingHallReq.setUid(SPUtil.getString(this, "uid"));
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.MY_VOICES);
        request.setRequestFlag(1);
        request.setReqBean(sayingHallReq);
        request.start(callback);
    }

    HttpRequestCallback callback = new HttpRequestCallback() {

        @Override
        protected void onSuccess(Headers headers, JSONObject json, int msgFlag) {
            super.onSuccess(headers, json, msgFlag);
            dismissProgressDialog();
            String code = json.getString("code");
            String msg = json.getString("msg");
            if("2000".equals(code)){
                // totalPages is optional. When it is absent the previous value stays, which is 0
                // before any reply; a pull-up on page 1 then takes the finished branch, since 1 <
                // 0 is false.
                if(json.getInteger("totalPages")!=null){
                    totalPage = json.getInteger("totalPages");
                }
                JSONArray jsonArray = json.getJSONArray("data");
                parseData(jsonArray);
            }else{
                ToastUtil.showToast(MySayingHallActivity.this,msg);
            }
            if(downRefresh){
                downFinsh(0);
            }
            if(upRefresh){
                upFinsh(0);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg, int msgFlag) {
            super.onFailure(errorNo, strMsg, msgFlag);
            dismissProgressDialog();
            ToastUtil.showToast(FamilyApplication.myApplication,R.string.request_fail);
            if(downRefresh){
                downFinsh(1);
            }
            // Undoes the increment from onLoadMore so the same page is requested again. If page 3
            // fails, currentPage drops back to 2 and the next pull-up requests 3.
            if(upRefresh){
                currentPage--;
                upFinsh(1);
            }

        }
    };

    /**
     * Page 1 clears the list and disables the ListView until a non-null array arrives. Each
     * element is reparsed into a SayingBean with isPlay forced false, so no row shows as playing
     * after a reload. A null array on page 1 leaves the list empty and disabled and shows the
     * empty view.
     */
    private void parseData(JSONArray jsonArray) {

        if(currentPage==1){
            arrayList.clear();
            lv_list.setEnabled(false);
        }
        if(jsonArray!=null){
            for (int i = 0; i < jsonArray.size(); i++) {
                SayingBean familyBean = JSON.parseObject(jsonArray.get(i).toString(),SayingBean.class);
                familyBean.isPlay=false;
                arrayList.add(familyBean);
            }
            lv_list.setEnabled(true);
            //放入Json缓存
            FamilyApplication.jsonCache.put("saying_hall_frg", jsonArray.toString());
        }
        if(arrayList.size()==0){
            setNodata(false,refresh_layout,rl_nodata);
        }else {
            setNodata(true,refresh_layout,rl_nodata);
            adapter.notifyDataSetChanged();
        }
    }

    //空视图点击
    @Override
    public void onClick(View v) {
        // Retrying from the empty view clears both gesture flags, so the reply closes no refresh
        // indicator, and restarts at page 1.
        switch (v.getId()) {
            case R.id.rl_nodata:
                upRefresh = false;
                downRefresh = false;
                currentPage = 1;
                getList();
                break;

        }
    }

    //下拉
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if(passPlayer !=null){
            passPlayer.stopPaly();
        }
        downRefresh = true;
        upRefresh = false;
        currentPage = 1;
        getList();
    }

    //上拉
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if(passPlayer !=null){
            passPlayer.stopPaly();
        }
        upRefresh = true;
        // With totalPage 3, pulls from pages 1 and 2 request pages 2 and 3. A pull on page 3 sends
        // nothing, shows the load-finished toast and closes the indicator with mode 0.
        if( currentPage<totalPage){
            currentPage++;
            getList();
        }else {
            ToastUtil.showToast(this,R.string.load_finish);
            upFinsh(0);
        }
    }

    public void downFinsh(int endmode){
        refresh_layout.refreshFinish(endmode);
    }
    public void upFinsh(int endmode){
        refresh_layout.loadmoreFinish(endmode);
    }

    /**
     * Tapping the current row while a player exists toggles that player and flips the row's
     * isPlay. Tapping another row first gives the old player an empty stop callback before
     * stopping it, so this activity's stop() is not called for the old clip. It then marks the new
     * row as playing and downloads the file on a pool thread.
     */
    @Override
    public void playMedia(final String filePath, final int position) {
        if(currntPosition==position&& passPlayer !=null){
            passPlayer.startOrStopPlay();
            if(arrayList.get(currntPosition).isPlay){
                arrayList.get(currntPosition).isPlay=false;
            }else {
                arrayList.get(currntPosition).isPlay=true;
            }
            adapter.notifyDataSetChanged();
            return;
        }else {
            if(passPlayer !=null){
                passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
                    @Override
                    public void stop() {

                    }
                });
                passPlayer.stopPaly();
            }
            // Guards the reset against -1 and against a list reloaded shorter than the old
            // position.
            if(currntPosition!=-1&&currntPosition<arrayList.size()){
                arrayList.get(currntPosition).isPlay=false;
            }
            arrayList.get(position).isPlay=true;
            adapter.notifyDataSetChanged();
            ThreadUtil.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    currntPosition=position;
                    spxFileUrls.add(filePath);
                    DownSpxPlay downSpxPlay = null;
                    try {
                        downSpxPlay = new DownSpxPlay(MySayingHallActivity.this,MySayingHallActivity.this);
                        downSpxPlay.executeDownloadFile(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Comment, like and delete callbacks from the adapter do nothing on this screen.
     */
    @Override
    public void clickComment(SayingBean sayingCommentBean, int position, View view) {

    }

    @Override
    public void clickCommentItem(SayingBean familyBean, int position, View view) {

    }

    @Override
    public void clickLike(SayingBean familyBean, int clickposition) {

    }

    @Override
    public void deleteCurrent(int position) {

    }

    /**
     * Builds a player for the downloaded file with this activity as its stop callback and blocks
     * the calling thread for 500 ms. It then silences and stops any previous player before
     * starting this one and storing it in passPlayer.
     */
    @Override
    public void downSuccess(File file) {
        SpeexPlayer player = new SpeexPlayer(file.getAbsolutePath(), MySayingHallActivity.this);
        player.setCallBack(MySayingHallActivity.this);
        try {
            Thread.sleep(500);//休息休息再播放
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(passPlayer !=null){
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
    public void downFail(String failReason) {
        // Only clears passPlayer, so the next tap on the same row finds no player and takes the
        // download branch again.
        passPlayer =null;
    }

    /**
     * Runs when a player's playback ends. The row reset is posted with runOnUiThread, so the
     * adapter is changed on the UI thread whatever thread the player calls from.
     */
    @Override
    public void stop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arrayList.get(currntPosition).isPlay=false;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if(passPlayer !=null){
            passPlayer.stopPaly();
        }
    }
}
