/*
 * Lists a user's voice recordings page by page, with pull-to-refresh, playback, sharing and
 * deletion. The uid extra picks whose recordings are loaded, or the stored uid when that extra is
 * empty. The type extra switches between the own list with an upload button (0) and another user's
 * list. Pages are fetched with the singleton HttpRequest into one callback, where the downRefresh
 * and upRefresh flags decide whether the list is replaced or appended and which pull indicator to
 * close. Playback is driven by PlayEvent objects posted on the default EventBus. Deletion goes
 * through the base class request method with this activity as listener.
 */
package com.nortatra.familytree.activity.ryan;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.zyx.UploadMyVoiceActivity;
import com.nortatra.familytree.adapter.VoiceAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.mp3.PlayEvent;
import com.nortatra.familytree.mp3.PlayerService;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.MyVoiceRep;
import com.nortatra.familytree.vo.response.VoiceBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.WrapListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;

import refreshframe.PullToRefreshLayout;

public class MyVoiceActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, VoiceAdapter.VoiceCallBack, VoiceAdapter.ShareCallBack, HttpListener<JSONObject> {
    private WrapListView lv_list;
    private PullToRefreshLayout refresh_layout;

    /**
     * One-based page number sent with each list request; refreshes and reloads reset it to 1, and
     * onLoadMore advances it.
     */
    private int currentPage = 1;
    /**
     * Page count from the last reply that carried totalPages. It is 0 until then, so a load-more
     * before such a reply fetches nothing.
     */
    private int totalPages;
    /**
     * Set while a load-more or pull-down is pending; the list reply uses them to close the
     * matching indicator and, for a pull-down, to clear the list first.
     */
    private boolean upRefresh;
    private boolean downRefresh;
    private ArrayList<VoiceBean> arrayList;
    private VoiceAdapter adapter;
    private String uid;

    private int oldPosition = -1;
    private PlayEvent oldEvent;
    private PlayEvent newEvent;
    /**
     * One list reused for every PlayEvent: it holds the single recording to play, or nothing to
     * stop playback.
     */
    private List<VoiceBean> queue;
    private int type = 0;
    private TextView tv_right;

    @Override
    public void initComponents() {
        if (StringUtil.isEmpty(getIntent().getStringExtra("uid"))) {
            uid = SPUtil.getString(this, "uid");
        } else {
            uid = getIntent().getStringExtra("uid");
        }
        type = getIntent().getIntExtra("type", 0);
        queue = new ArrayList<>();
        // PlayerService is started here, before any PlayEvent is posted from this screen.
        startService(new Intent(this, PlayerService.class));
        arrayList = new ArrayList<>();
        adapter = new VoiceAdapter(this, arrayList, R.layout.item_voice);
        adapter.type = type;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_voice);
        lv_list = (WrapListView) findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        tv_right = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyVoiceActivity.this, UploadMyVoiceActivity.class));
            }
        });
    }

    @Override
    public void initData() {
        if (type == 0) {
            titleLeftAndCenter("我的声音");
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText("上传声音");
        } else {
            titleLeftAndCenter("他的声音");
        }
        lv_list.setAdapter(adapter);
        getList();
    }

    public void getList() {
        MyVoiceRep req = new MyVoiceRep();
        req.setUid(uid);
        req.setP(currentPage);
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.MY_VOICE);
        request.setReqBean(req);
        request.setRequestFlag(0);
        request.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int requestCode) {
            super.onSuccess(headers, response, requestCode);
            String code = response.getString("code");
            // totalPages is read before the code is checked. A reply without it leaves the
            // previous value in place.
            Integer pages = response.getInteger("totalPages");
            if (pages != null) {
                totalPages = pages;
            }
            if (0 == requestCode) {
                if ("2000".equals(code)) {
                    if (response.get("data") != null && response.get("data") instanceof JSONArray) {
                        List<VoiceBean> data = JSON.parseArray(response.getJSONArray("data").toString(), VoiceBean.class);
                        // For example, after a pull-down the list is emptied and page 1's rows are
                        // added; after a load-more, the rows of page currentPage are appended to
                        // those already shown.
                        if (downRefresh) {
                            arrayList.clear();
                            downFinsh(0);
                        }
                        if (upRefresh) {
                            upFinsh(0);
                        }
                        downRefresh = false;
                        upRefresh = false;
                        arrayList.addAll(data);
                        adapter.notifyDataSetChanged();
                    }
                }
            }


        }


        // A failed request clears both flags and closes both indicators with 1, the value this
        // class passes on failure, against 0 on success.
        @Override
        public void onFailure(int s, String response, int what) {
            super.onFailure(s, response, what);
            downRefresh = false;
            upRefresh = false;
            downFinsh(1);
            upFinsh(1);
        }
    };

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        downRefresh = true;
        currentPage = 1;
        getList();
    }

    /**
     * Example: with totalPages 3 and currentPage 2, the page moves to 3 and is fetched. At
     * currentPage 3 nothing is fetched, a finished-loading toast shows, and the indicator closes
     * at once, while upRefresh stays set until the next list reply clears it.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        upRefresh = true;
        if (currentPage < totalPages) {
            currentPage = currentPage + 1;
            getList();
        } else {
            ToastUtil.showToast(MyVoiceActivity.this, R.string.load_finish);
            upFinsh(0);
        }
    }

    public void downFinsh(int sucess) {
        refresh_layout.refreshFinish(sucess);
    }

    public void upFinsh(int sucess) {
        refresh_layout.loadmoreFinish(sucess);
    }

    /**
     * Posts a PLAY event whose queue holds only the chosen recording, then marks that row as
     * playing and redraws.
     */
    @Override
    public void startPlay(int position) {
        newEvent = new PlayEvent();
        queue.clear();
        queue.add(arrayList.get(position));
        newEvent.setQueue(queue);
        newEvent.setAction(PlayEvent.Action.PLAY);
        EventBus.getDefault().post(newEvent);

        arrayList.get(position).setPlay(true);
        adapter.notifyDataSetChanged();

    }

    /**
     * Stopping also posts a PLAY action, but with an empty queue, and marks the row as not
     * playing.
     */
    @Override
    public void stopPlay(int position) {
        newEvent = new PlayEvent();
        queue.clear();
        newEvent.setQueue(queue);
        newEvent.setAction(PlayEvent.Action.PLAY);
        EventBus.getDefault().post(newEvent);

        arrayList.get(position).setPlay(false);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        //发送空队列停止播放
        newEvent = new PlayEvent();
        queue.clear();
        newEvent.setQueue(queue);
        newEvent.setAction(PlayEvent.Action.PLAY);
        EventBus.getDefault().post(newEvent);
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A "1" under upload_voice triggers one reload, and the key is reset to "0" right after
        // the request starts.
        if ("1".equals(SPUtil.getString(this, "upload_voice"))) {
            // currentPage is reset here, so this reload fetches page 1 and replaces the list
            // with it.
            downRefresh = true;
            currentPage = 1;
            getList();
            SPUtil.putString(this, "upload_voice", "0");
        }
    }

    /**
     * 分享
     */
    private void showShare(String url) {
        // The title and text are fixed strings, and the image path points at ic_launcher.png in
        // the app's private files directory.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle("姓氏传承");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText("他不只是一个APP,而是您家庭传承的生活印记");
        oks.setImagePath(this.getFilesDir().toString() + "/ic_launcher.png");
        // 分享链接
        oks.setUrl(url);
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Stores the recording id and share type 3 in static fields of FamilyApplication before
     * opening the share panel. The shared link is built from BASE_URL with the recording id as vid
     * and the list owner's uid.
     */
    @Override
    public void share(int position) {
        VoiceBean bean = arrayList.get(position);
        FamilyApplication.share_vid = bean.getId();
        FamilyApplication.share_type = 3;
        showShare(HttpAddress.BASE_URL + "/note/sharevoice?vid=" + bean.getId() + "&uid=" + uid);
    }

    /**
     * Sent with what 1000, which onSucceed matches. The reply carries no position, so on success
     * the whole list is reloaded from page 1 instead of one row being removed.
     */
    @Override
    public void delete(int position) {
        VoiceBean bean = arrayList.get(position);
        FastJsonRequest request = new FastJsonRequest(HttpAddress.DELETE_VOICES);
        request.add("id", bean.getId());
        request.add("uid", uid);
        request(1000, request, this, false, true);

    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jo = response.get();
        // On code "2000" the flags and page are set as for a pull-down, so the reload replaces the
        // list and closes the refresh indicator; the server's msg is shown on either outcome.
        if (what == 1000) {
            if ("2000".equals(jo.getString("code"))) {
                downRefresh = true;
                currentPage = 1;
                getList();
                ToastUtil.showToast(this,jo.getString("msg"));
            } else {
                ToastUtil.showToast(this,jo.getString("msg"));
            }
        }

    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }
}
