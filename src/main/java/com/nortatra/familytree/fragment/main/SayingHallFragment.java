/*
 * Shows a pull-to-refresh, paged list of sayings under a banner carousel, with ordering tabs,
 * voice playback, likes and comment input. onCreateView runs the init steps in order, and both
 * getBanner and getList send through one shared callback that tells the answers apart by request
 * flag (0 banner, 1 list). Paging state (currentPage, totalPage) and the upRefresh/downRefresh
 * flags are shared by the refresh handlers, loadData and that callback, which finishes whichever
 * refresh is pending. Audio is downloaded on a pool thread by playMedia, played by the static
 * passPlayer set in downSuccess, and ended rows are cleared in stop(). Comments are typed in a
 * dialog from showInputComment and posted with request id 3, whose answer in onSucceed reloads
 * page 1.
 */
package com.nortatra.familytree.fragment.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.CommonWebActivity;
import com.nortatra.familytree.activity.FamousDetailActivity;
import com.nortatra.familytree.activity.UploadSpeakActivity;
import com.nortatra.familytree.activity.familyadd.FamilyIntroActivity;
import com.nortatra.familytree.activity.zone.ZoneActivity;
import com.nortatra.familytree.adapter.SayingAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.okhttp.https.bean.ReqBean;
import com.nortatra.familytree.util.CommonReceiver;
import com.nortatra.familytree.util.DownSpxPlay;
import com.nortatra.familytree.util.speex.encode.SpeexDecoder;
import com.nortatra.familytree.util.speex.media.SpeexPlayer;
import com.nortatra.familytree.vo.request.SayingHallReq;
import com.nortatra.familytree.vo.response.HomeBannerBean;
import com.nortatra.familytree.vo.response.SayingBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.NetWorkUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;
import commonutils.ThreadUtil;

import customviews.ImageAutoCycle;
import customviews.ToastUtil;
import customviews.WrapListView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableScrollView;

/**
 * Implements the adapter, downloader, player, receiver and nohttp callback interfaces, so row
 * taps, finished downloads, ended playback, broadcasts and comment responses all report back to
 * this one fragment.
 */
public class SayingHallFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener, SayingAdapter.SayingAdapterCallBack, DownSpxPlay.DownSpxPlayCallBack, SpeexDecoder.PlayStopCallBack, CommonReceiver.CommonReceiverCallBack, HttpListener<JSONObject> {
    private PullToRefreshLayout refresh_layout;
    private View frag_saying;
    /**
     * Set from "totalPages" in list responses. Until one arrives it is 0, so onLoadMore treats any
     * page as the last.
     */
    private int totalPage;
    /**
     * One-based page sent in the list request. It is reset to 1 for every full reload, raised
     * before a load-more, and lowered again when that load-more fails.
     */
    public int currentPage = 1;
    private WrapListView lv_list;
    private SayingAdapter adapter;
    /**
     * True while a load-more is pending. The list callback and loadData use it to close the
     * matching footer indicator and then clear it.
     */
    private boolean upRefresh;
    /**
     * True while a full reload is pending, which is set by pull-down, the ordering tabs and a
     * posted comment. Finishing the header indicator clears it.
     */
    private boolean downRefresh;
    private PullableScrollView sv_cao;
    private ImageAutoCycle image_cycle;
    private ArrayList<HomeBannerBean> imageList;
    private ArrayList<SayingBean> arrayList;
    private TextView tv_day,tv_default,tv_year;
    private LinearLayout ll_need;
    /**
     * Static, so it outlives this instance. It holds the player for the row that was started most
     * recently, and refresh, load-more and onPause stop it.
     */
    public static SpeexPlayer passPlayer;
    private int currntPosition = -1;//记录点击列表中item 的下标
    private String order="0";//0默认，1按天，2按年

    /**
     * A spacer row 2000 px tall in the list footer. It is made visible only while the comment
     * dialog targets one of the last rows, so the scroll view has room to lift that row above the
     * keyboard.
     */
    private LinearLayout footView;
    /**
     * The uid of the commenter being replied to. It is empty for a top-level comment, and it is
     * sent as "nid" only when it is not empty.
     */
    private String huifu_id;
    /**
     * The saying whose hid the dialog's send button posts with.
     */
    private SayingBean clickBean;
    private EditText et_msg;
    private Button bt_send;
    private Dialog dialog;
    private int rvInputY;//点击回复item 的Y坐标
    private int rvInputHeight;//点击回复item Y坐标的高度
    private int pos;//点击item的下标
    private String mUid;//我的userId
    /**
     * The prompt shown in the comment box, either the comment label alone or the reply label
     * followed by the commenter's name.
     */
    private String hintText="";
    /**
     * Registered in initData and unregistered in onDestroyView, so the two must stay paired.
     */
    private CommonReceiver commonReceiver;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        frag_saying = inflater.inflate(R.layout.frag_list_common, null);
        initComponents();
        initView();
        initListener();
        initData();
        return frag_saying;
    }

    private void initComponents() {
        // Read once here. It is sent with list requests and used to refuse replying to one's own
        // comment.
        mUid = SPUtil.getString(getContext(), "uid");
        arrayList = new ArrayList<>();
        imageList = new ArrayList<>();
        // The adapter renders arrayList, which parseData and the click handlers change before
        // calling notifyDataSetChanged.
        adapter = new SayingAdapter(getContext(), arrayList, R.layout.item_family_saying,this,0);
    }

    private void initView() {
        refresh_layout = (PullToRefreshLayout) frag_saying.findViewById(R.id.refresh_layout);
        sv_cao = (PullableScrollView) frag_saying.findViewById(R.id.sv_cao);
        image_cycle = (ImageAutoCycle) frag_saying.findViewById(R.id.image_cycle);
        lv_list = (WrapListView) frag_saying.findViewById(R.id.lv_list);
        ll_need= (LinearLayout) frag_saying.findViewById(R.id.ll_need);
        tv_default= (TextView) frag_saying.findViewById(R.id.tv_default);
        tv_day= (TextView) frag_saying.findViewById(R.id.tv_day);
        tv_year= (TextView) frag_saying.findViewById(R.id.tv_year);

    }

    private void initListener() {
        refresh_layout.setOnRefreshListener(this);
        ll_need.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_default.setOnClickListener(this);
        tv_year.setOnClickListener(this);
        // When the keyboard closes, the spacer footer collapses and the comment dialog is
        // dismissed, so hiding the keyboard also ends comment input.
        new KeyBoardShowListener(activity).setKeyboardListener(new KeyBoardShowListener.OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (!visible) {
                    if (footView.getVisibility()==View.VISIBLE)
                    footView.setVisibility(View.GONE);
                    if (dialog != null)
                        dialog.dismiss();
                }
            }
        }, activity);
    }

    private void initData() {
        footView = new LinearLayout(activity);
        // A fixed height of 2000 px gives showInputComment enough extra scroll range even when the
        // target row is the last one.
        footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 2000));
        // Wrapping the spacer in a FrameLayout lets footView switch to GONE while the footer row
        // itself stays attached to the list.
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.addView(footView);
        lv_list.addFooterView(frameLayout);
        footView.setVisibility(View.GONE);
        commonReceiver = new CommonReceiver();
        // A broadcast with this action reaches receiverDone, which runs the same path as a
        // pull-down refresh.
        IntentFilter intentFilter = new IntentFilter("com.sayinghall.refresh.zhan");
        commonReceiver.setCallBack(this);
        activity.registerReceiver(commonReceiver,intentFilter);
        lv_list.setAdapter(adapter);
        // Marks the default tab, which matches order "0".
        tv_default.setSelected(true);
        //给数据
        getBanner();
        loadData();
    }

    /**
     * Online, this asks the server for currentPage. Offline, page 1 is refilled from the cached
     * JSON, a pending refresh is closed with code 1, and a load-more also gives back the page it
     * claimed.
     */
    private void loadData(){
        if (NetWorkUtil.isNetworkConnected(activity)){
            getList();
        }else {
            String cache = FamilyApplication.jsonCache.getAsString("saying_hall_frg");
            // An empty or missing cache leaves the list as it is. Later pages are not taken from it.
            if (!StringUtil.isEmpty(cache) && currentPage == 1) {
                parseData(JSON.parseArray(cache));
            }
            if (downRefresh)
                downFinsh(1);
            if (upRefresh){
                // Undoes the increment made by onLoadMore, so the next attempt asks for the same
                // page. For example, a move from 2 to 3 made while offline falls back to 2.
                currentPage--;
                upFinsh(1);
            }
        }
    }

    /**
     * Flag 0 routes the response to the banner branch of the callback.
     */
    protected void getBanner() {//获取banner
        ReqBean reqBean = new ReqBean();
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.SAYING_BANNER);
        httpRequest.setReqBean(reqBean);
        httpRequest.setRequestFlag(0);
        httpRequest.start(callback);
    }

    /**
     * Sends page, order, uid, the region filters and SayingFragment.inputContent as the search
     * text. Flag 1 routes the answer to parseData.
     */
    protected void getList() {//获取list
        SayingHallReq sayingHallReq = new SayingHallReq();
        sayingHallReq.setP(currentPage+"");
        sayingHallReq.setOrder(order);
        sayingHallReq.setUid(mUid);
        // While a region name still equals its literal default label, an empty string is sent in
        // its place, which leaves that field unfiltered.
        sayingHallReq.setProvince(mCurrentProviceName.equals("省份")?"":mCurrentProviceName);
        sayingHallReq.setCity(mCurrentCityName.equals("城市")?"":mCurrentCityName);
        sayingHallReq.setArea(mCurrentDistrictName.equals("地区")?"":mCurrentDistrictName);
        sayingHallReq.setContent(SayingFragment.inputContent);
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.SAYING_HALL_LIST);
        httpRequest.setRequestFlag(1);
        httpRequest.setReqBean(sayingHallReq);
        httpRequest.start(callback);
    }
    /**
     * Page 1 replaces the list and any later page appends to it. The list stays disabled from the
     * clear until a non-null array has been added, so a null page 1 leaves it empty and disabled.
     */
    private void parseData(JSONArray jsonArray){
        if (currentPage == 1){
            arrayList.clear();
            lv_list.setEnabled(false);
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                SayingBean sayingBean = JSON.parseObject(jsonArray.get(i).toString(), SayingBean.class);
                // Every freshly parsed row starts out not playing, whatever the server sends.
                sayingBean.isPlay=false;
                arrayList.add(sayingBean);
            }
            lv_list.setEnabled(true);
            // Every non-null array, of whatever page, overwrites the entry that loadData reads
            // offline.
            FamilyApplication.jsonCache.put("saying_hall_frg",jsonArray.toString());
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Shared by the banner and list requests. The progress dialog shown by the no-data case is
     * dismissed here on either outcome.
     */
    HttpRequestCallback callback = new HttpRequestCallback() {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int reqFlag) {
            super.onSuccess(headers, jsonObject, reqFlag);
            dismissProgressDialog();
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");
            // imageList is cleared first, but an empty or missing array leaves the carousel
            // showing its old images.
            if (reqFlag==0) {//轮播
                imageList.clear();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray!=null&&jsonArray.size()!=0){
                    // urlList is filled in the same order as imageList, so a carousel position
                    // indexes imageList directly in onImageClick.
                    ArrayList<String> urlList=new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        HomeBannerBean homeBannerBean = JSON.parseObject(jsonArray.get(i).toString(), HomeBannerBean.class);
                        imageList.add(homeBannerBean);
                        urlList.add(homeBannerBean.imgurl);
                    }
                    image_cycle.setImageResources(getContext(),urlList,mainActivityListener);
                }
            }else if (1 == reqFlag) {
                // "2000" is the success code. Any other code only shows the server's message, and
                // the list stays as it was.
                if ("2000".equals(code)) {
                    // totalPage keeps its old value when the response has no "totalPages".
                    if (jsonObject.getInteger("totalPages")!=null)
                    totalPage = jsonObject.getInteger("totalPages");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    parseData(jsonArray);
                } else {
                    ToastUtil.showToast(getContext(), msg);
                }
            }
            // These flags are cleared by downFinsh and upFinsh once the refresh is finished.
            if (downRefresh)
                downFinsh(0);
            if (upRefresh)
                upFinsh(0);
        }

        // Shows a toast and closes a pending refresh with code 1. For a load-more it also gives
        // back the page it claimed, as loadData does when offline.
        @Override
        public void onFailure(int reqFlag, String responseValue, int state) {
            super.onFailure(reqFlag, responseValue, state);
            dismissProgressDialog();
            ToastUtil.showToast(FamilyApplication.myApplication,R.string.request_fail);
            if (downRefresh)
                downFinsh(1);
            if (upRefresh){
                currentPage--;
                upFinsh(1);
            }
        }
    };
    /**
     * Opens the target of a tapped banner according to its cate. An empty linkurl ignores the tap
     * for every cate.
     */
    private ImageAutoCycle.ImageCycleViewListener mainActivityListener = new ImageAutoCycle.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            String cate = imageList.get(position).cate;
            String linkurl = imageList.get(position).linkurl;
            if (StringUtil.isEmpty(linkurl))
                return;
            Intent intent = new Intent();
            if (!StringUtil.isEmpty(cate)) {
                // The four checks are separate ifs, but each compares cate with a different
                // literal, so at most one of them sets the intent.
                if (cate.equals("1")) {
                    if (StringUtil.isEmpty(linkurl))
                        return;
                    // cate 1 opens CommonWebActivity with the banner's title, link and id.
                    intent.putExtra("title", imageList.get(position).title);
                    intent.putExtra("link", linkurl);
                    intent.putExtra("id", imageList.get(position).id);
                    intent.setClass(activity, CommonWebActivity.class);
                }

                if (cate.equals("2")){
                    // The trailing digits of linkurl are passed as the id. A link ending in
                    // "12" gives "12".
                    intent.putExtra("cid",StringUtil.trailingId(linkurl));
                    intent.setClass(activity,FamousDetailActivity.class);
                }

                if (cate.equals("3")){
                    // cate 3 passes the trailing id as "gid" with type "1".
                    intent.putExtra("gid",StringUtil.trailingId(linkurl));
                    intent.putExtra("type","1");
                    intent.setClass(activity,FamilyIntroActivity.class);
                }
                if (cate.equals("4")){
                    // cate 4 hands the link to whichever app handles ACTION_VIEW for that URI.
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(linkurl));
                }
                // For a cate other than 1 to 4, the intent has no target and nothing is opened.
                if (intent.getComponent() == null && intent.getAction() == null)
                    return;
                startActivity(intent);
            }
        }
        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // The carousel delegates loading of each image to Universal Image Loader.
            ImageLoader.getInstance().displayImage(imageURL, imageView);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Opens the upload screen. On return, onResume reloads the list if the upload flag was
            // set.
            case R.id.ll_need:
                startActivity(new Intent(activity, UploadSpeakActivity.class));
                break;
            case R.id.tv_default:
                // Each ordering tab selects itself, sets order to its value, resets to page 1 and
                // sets downRefresh so the answer closes the header indicator. Tabs call getList
                // directly, so while offline they do not fall back to the cache.
                tv_default.setSelected(true);
                tv_day.setSelected(false);
                tv_year.setSelected(false);
                downRefresh = true;
                order="0";
                currentPage=1;
                getList();
                break;
            case R.id.tv_day:
                tv_default.setSelected(false);
                tv_day.setSelected(true);
                tv_year.setSelected(false);
                downRefresh = true;
                currentPage=1;
                order="1";
                getList();
                break;
            case R.id.tv_year:
                tv_default.setSelected(false);
                tv_day.setSelected(false);
                tv_year.setSelected(true);
                downRefresh = true;
                order="2";
                currentPage=1;
                getList();
                break;
            case R.id.rl_nodata:
                // Both flags are cleared so no refresh indicator is closed. The progress dialog
                // shown here is dismissed by the callback.
                showProgressDialog(activity);
                upRefresh = false;
                downRefresh = false;
                currentPage = 1;
                loadData();
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Playback is stopped because the reload rebuilds the rows with isPlay false.
        if (passPlayer != null)
            passPlayer.stopPaly();
        downRefresh = true;
        currentPage = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (passPlayer != null)
            passPlayer.stopPaly();
        upRefresh = true;
        // For example, with totalPage 3, page 2 moves to 3 and loads it. Page 3 only shows the
        // finished toast and closes the footer with code 0.
        if (currentPage < totalPage) {
            currentPage = currentPage + 1;
            loadData();
        } else {
            ToastUtil.showToast(getContext(),R.string.load_finish);
            upFinsh(0);
        }
    }

    /**
     * s is passed through to refreshFinish. In this class 0 follows a server answer and 1 follows
     * a failure or offline load.
     */
    public void downFinsh(int s) {
        downRefresh = false;
        refresh_layout.refreshFinish(s);
    }

    public void upFinsh(int s) {
        upRefresh = false;
        refresh_layout.loadmoreFinish(s);
    }

    /**
     * Tapping the row that is already current with a live player only toggles that player and
     * flips the row's isPlay. Any other tap stops the old player, moves the playing mark to the
     * new row and downloads the clip on a pool thread.
     */
    @Override
    public void playMedia(final String url, final int position) {
        if (currntPosition==position){
            if (passPlayer!=null){
                passPlayer.startOrStopPlay();
                if (arrayList.get(currntPosition).isPlay){
                    arrayList.get(currntPosition).isPlay=false;
                }else {
                    arrayList.get(currntPosition).isPlay=true;
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }
        if (passPlayer!=null){
            // Giving the old player an empty callback means stopping it does not run this
            // fragment's stop(). That method would post a reset of whatever row currntPosition
            // names by then, and that may already be the new row.
            passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
                @Override
                public void stop() {

                }
            });
            passPlayer.stopPaly();
        }
        if (currntPosition!=-1){
            arrayList.get(currntPosition).isPlay=false;
        }
        arrayList.get(position).isPlay=true;
        adapter.notifyDataSetChanged();
        //执行在子线程中干的事情
        ThreadUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // currntPosition is updated on the worker thread, after the rows have already been
                // marked on the UI thread.
                currntPosition = position;
                spxFileUrls.add(url);
                try {
                    DownSpxPlay downSpxPlay = new DownSpxPlay(activity, SayingHallFragment.this);
                    downSpxPlay.executeDownloadFile(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends request id 0. On code "2000" the row is marked liked and its count is raised by one
     * locally, with no reload. Failures are ignored.
     */
    @Override
    public void clickLike(SayingBean sayingBean, final int pos) {//点赞
        FastJsonRequest request = new FastJsonRequest(HttpAddress.HALL_ZHAN);
        request.add("uid", SPUtil.getString(activity, "uid"));
        request.add("hid", sayingBean.hid);
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.request(0, request, new HttpListener<JSONObject>() {
            @Override
            public void onSucceed(int whichRequest, Response<JSONObject> response) {
                JSONObject jsonObject = response.get();
                String code = jsonObject.getString("code");
                if (whichRequest == 0) {
                    if ("2000".equals(code)) {
                        arrayList.get(pos).is_like=1;
                        arrayList.get(pos).like_num=arrayList.get(pos).like_num+1;
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(activity, jsonObject.getString("msg"));
                    }
                }
            }

            @Override
            public void onFailed(int whichRequest, Response<JSONObject> response) {

            }
        }, false, true);

    }

    @Override
    public void clickComment(SayingBean sayingBean, int pos, View v) {//评论
        hintText="评论:";
        clickBean = sayingBean;
        rvInputY = getY(v);
        rvInputHeight = v.getHeight();
        this.pos = pos;
        huifu_id = "";
        showInputComment();
    }

    @Override
    public void clickCommentItem(SayingBean sayingBean, int pos, View v) {//回复
        // Here pos indexes the saying's comment list and is stored in the same field that
        // clickComment fills.
        hintText="回复:"+sayingBean.comment.get(pos).comment_username;
        clickBean = sayingBean;
        // Replying to one's own comment opens no dialog, although hintText and clickBean have
        // already been set.
        if (sayingBean.comment.get(pos).uid.equals(mUid))
            return;
        this.huifu_id = sayingBean.comment.get(pos).uid;
        rvInputY = getY(v);
        rvInputHeight = v.getHeight();
        this.pos = pos;
        showInputComment();
    }
    @Override
    public void deleteCurrent(int pos) {

    }

    @Override
    public void downSuccess(File file) {//下载播放成功
        SpeexPlayer player = new SpeexPlayer(file.getAbsolutePath(), activity);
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
        // Stored only after playback starts, so playMedia's toggle branch acts on this player.
        passPlayer=player;
    }

    @Override
    public void downFail(String sPath) {
        passPlayer=null;
    }

    @Override
    public void stop() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arrayList.get(currntPosition).isPlay=false;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onPause() {
        // Stops audio whenever the fragment leaves the foreground.
        super.onPause();
        if (passPlayer!=null){
            passPlayer.stopPaly();
        }
    }

    @Override
    public void onResume() {
        // When an upload succeeded, currentPage is reloaded as it stands, the flag is reset so
        // this happens once, and the playing row is forgotten.
        super.onResume();
        if ("1".equals(SPUtil.getString(activity,"upload_speak_success"))){
            getList();
            SPUtil.putString(activity,"upload_speak_success","0");
            currntPosition=-1;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterReceiver(commonReceiver);
    }

    @Override
    public void receiverDone() {
        onRefresh(refresh_layout);
    }

    /**
     * Returns the view's top edge in screen coordinates, which is the space the scroll offset in
     * showInputComment is worked out in.
     */
    private int getY(View v) {//获取视图的Y坐标
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Builds a new dialog on each call. et_msg is found only once the dialog is shown, so the send
     * handler relies on onShow having run first.
     */
    public void showInputComment() {
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_send);
        bt_send = (Button) dialog.findViewById(R.id.bt_send);
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is URL-encoded and posted under request id 3, whose answer is
                // handled by this fragment's onSucceed.
                FastJsonRequest request = new FastJsonRequest(HttpAddress.HOMETOWN_COMMEN);
                request.add("uid", mUid);
                request.add("content", StringUtil.urlEncode(et_msg.getText().toString().trim()));
                request.add("hid", clickBean.hid);
                if (!StringUtil.isEmpty(huifu_id))
                    request.add("nid", huifu_id);
                ((TopActivity) activity).request(3, request, SayingHallFragment.this, false, true);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                et_msg = (EditText) dialog.findViewById(R.id.et_msg);
                et_msg.setHint(hintText);
                ZoneActivity.showSoftInputFromWindow(activity,et_msg);
                // Waits 300 ms so the keyboard has resized the window before the dialog's position
                // is measured.
                et_msg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int y = getY(dialog.findViewById(R.id.dialog_layout_comment));
                        //软键盘弹起后，底部当前点击回复距离顶部距离
                        if (pos>=arrayList.size()-3)
                            footView.setVisibility(View.VISIBLE);
                        // Scrolls so the tapped view's bottom meets the dialog's top. For example,
                        // a view at 1200 with height 100 and a dialog at 800 scrolls by 1200 - 700
                        // = 500.
                        sv_cao.scrollBy(0, rvInputY - (y - rvInputHeight));
                    }
                }, 300);
            }
        });

        dialog.show();
    }

    @Override
    public void onSucceed(int whichRequest, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        String code = jsonObject.getString("code");
        if (whichRequest == 3) {
            if ("2000".equals(code)) {
                dialog.dismiss();
                downRefresh=true;
                currentPage=1;
                getList();
                com.nortatra.familytree.nohttp.ToastUtil.showToast(jsonObject.getString("msg"));
            } else {
                com.nortatra.familytree.nohttp.ToastUtil.showToast(jsonObject.getString("msg"));
            }
        }
    }

    @Override
    public void onFailed(int whichRequest, Response<JSONObject> response) {

    }

    /**
     * 键盘显示监听器
     */
    public static class KeyBoardShowListener {

        OnKeyboardVisibilityListener keyboardListener;
        private Context ctx;

        public interface OnKeyboardVisibilityListener {
            public void onVisibilityChanged(boolean visible);
        }

        /**
         * ctx is only stored. The detection works from the activity passed to setKeyboardListener.
         */
        public KeyBoardShowListener(Context ctx) {
            super();
            this.ctx = ctx;
        }

        /**
         * Returns keyboardListener, which setKeyboardListener never assigns, because that method
         * captures its listener in the layout callback instead.
         */
        public OnKeyboardVisibilityListener getKeyboardListener() {
            return keyboardListener;
        }

        public void setKeyboardListener(final OnKeyboardVisibilityListener listener , Activity activity) {
            // Watches the first child of the content frame, whose layout changes when the keyboard
            // resizes the window.
            final View activityRootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private final int DefaultKeyboardDP = 100;

                // Lollipop includes button bar in the root. Add height of button bar (48dp) to maxDiff
                private final int EstimatedKeyboardDP = DefaultKeyboardDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);

                private final Rect r = new Rect();
                private boolean wasOpened;
                @Override
                public void onGlobalLayout() {
                    // Turns the dp threshold into pixels. At density 3 on Lollipop or later, 148
                    // dp gives 444 px.
                    int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, activityRootView.getResources().getDisplayMetrics());
                    activityRootView.getWindowVisibleDisplayFrame(r);
                    // The part of the root view hidden below the visible frame. A gap at least as
                    // large as the threshold counts as the keyboard being shown.
                    int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                    boolean isShown = heightDiff >= estimatedKeyboardHeight;

                    // Only changes are reported. wasOpened starts false, so a keyboard that is
                    // closed at first produces no call.
                    if (isShown == this.wasOpened) {
                        Log.e("Keyboard state", "Ignoring global layout change...");
                        return;
                    }

                    this.wasOpened = isShown;
                    listener.onVisibilityChanged(isShown);
                }
            });
        }
    }
}
