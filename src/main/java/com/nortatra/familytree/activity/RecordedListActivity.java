/*
 * Lists an ancestor's recorded videos in a grid, fetched from the server one page at a time;
 * tapping a cell plays that video full screen with the JZ player. Pull-to-refresh resets to page 1
 * and replaces the list, while load-more advances the page and appends. The loadMore flag records
 * which gesture started the request, so onSucceed and refreshFinsh act on the matching mode. A
 * popup behind the title's right button offers creating a live broadcast, though initData hides
 * that button.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.RecordedListBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.WrapGridView;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * 录播视频（历史）
 */
public class RecordedListActivity extends BaseActivity implements HttpListener<JSONObject>, PullToRefreshLayout.OnRefreshListener {

    private String uid;
    /**
     * Sent to the server as ancestor_id and passed on to the create-live screen.
     */
    private String id;
    private TextView tv_right;
    private PopupWindow popRight;
    private View pop_live_right;
    private TextView tv_right_1;
    private TextView tv_right_2;
    private WrapGridView wrap_gv;
    private PullToRefreshLayout refresh_layout;
    private ArrayList<RecordedListBean> arrayList;
    private CommonAdapter<RecordedListBean> adapter;
    /**
     * Page number sent as "p"; starts at 1 and is reset to 1 by every refresh.
     */
    private int currentPage = 1;
    /**
     * True while a load-more request is in flight, false for the first load and refreshes; decides
     * append vs replace and which indicator to stop.
     */
    private boolean loadMore = false;

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        id = intent.getStringExtra("id");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_recorded);
        wrap_gv = (WrapGridView) findViewById(R.id.wrap_gv);
        pop_live_right = View.inflate(this, R.layout.pop_live_right, null);
        // The popup fills the screen; its background view rl_bg closes it when tapped.
        popRight = new PopupWindow(pop_live_right, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tv_right_1 = (TextView) pop_live_right.findViewById(R.id.tv_right_1);
        tv_right_2 = (TextView) pop_live_right.findViewById(R.id.tv_right_2);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        tv_right = (TextView) findViewById(R.id.tv_right);
        refresh_layout.setOnRefreshListener(this);
        arrayList = new ArrayList<>();
        adapter = new CommonAdapter<RecordedListBean>(this, arrayList, R.layout.item_recorded_list) {
            @Override
            public void convert(ViewHolder holder, final RecordedListBean t, int position) {
                ImageView iv_img = holder.getView(R.id.iv_img);
                MyTextView tv_name = holder.getView(R.id.tv_name);
                MyTextView tv_address = holder.getView(R.id.tv_address);
                MyTextView tv_status = holder.getView(R.id.tv_status);

                Glide.with(RecordedListActivity.this).load(t.cover)
                        .placeholder(R.drawable.photo_loading)
                        .error(R.drawable.photo_error)
                        .dontAnimate()
                        .into(iv_img);

                tv_name.setMyText(t.title);
                // create_time is treated as seconds, and appending "000" turns it into
                // milliseconds; for example 1234567890 becomes "1234567890000".
                tv_address.setMyText(DateUtil.starmpToData(t.create_time + "000", "yyyy-MM-dd"));

                //点击播放录播视频
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playVideo(t.video,t.title);
                    }
                });
            }
        };
        wrap_gv.setAdapter(adapter);

    }

    private void playVideo(String video, String title) {
        JZVideoPlayerStandard.startFullscreen(this, JZVideoPlayerStandard.class,video, title);
    }

    @Override
    public void initListener() {

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popRight.showAtLocation(tv_right, Gravity.CENTER, 0, 0);
            }
        });
        //创建直播
        tv_right_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the same uid and ancestor id this screen received.
                Intent intent = new Intent(RecordedListActivity.this, CreateLiveActivity.class);
                intent.putExtra("uid",uid);
                intent.putExtra("id",id);
                startActivity(intent);

                popRight.dismiss();
            }
        });
        tv_right_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popRight.dismiss();
            }
        });
        pop_live_right.findViewById(R.id.rl_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popRight.dismiss();
            }
        });

    }

    @Override
    public void initData() {
        titleLeftAndCenter("\u5f55\u64ad\u5217\u8868");
        tv_right.setText("");
        tv_right.setVisibility(View.GONE);

        // Only the first load shows a dialog; refresh and load-more pass false.
        getList(true);
    }

    private void getList(boolean isShowDialog) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.ANCESTOR_ANCESTOR_PLAYBACK_LIST);
        request.add("ancestor_id", id);
        request.add("p", currentPage);
        // Request id 0; onSucceed and onFailed do not check it.
        request(0, request, this, false, isShowDialog);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject body = response.get();
        if ("2000".equals(body.getString("code"))) {
            String list = null;
            try {
                // A missing or non-object data field throws here; it is caught, list stays null
                // and the grid keeps its current items.
                list = body.getJSONObject("data").getString("list");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtil.isEmpty(list)) {
                List<RecordedListBean> recordedListBeans = JSON.parseArray(list, RecordedListBean.class);
                if (recordedListBeans != null) {
                    // A refresh or first load replaces the items; a load-more appends the new page
                    // after them.
                    if (!loadMore) {
                        arrayList.clear();
                    }
                    arrayList.addAll(recordedListBeans);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            ToastUtil.showToast(this, body.getString("msg"));
        }
        // This runs on any code in a success response. The matching refresh or load-more
        // indicator is stopped.
        refreshFinsh();
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // A failed request only stops the indicator; the list is left unchanged.
        refreshFinsh();
    }

    /**
     * Stops only the indicator matching the gesture in loadMore.
     */
    public void refreshFinsh() {
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key goes to the player first; if the player handles it, the event is
        // consumed, otherwise it falls through to default handling, including onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && JZVideoPlayer.backPress()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player when the screen pauses so playback does not continue in the
        // background.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // Gives the player the first chance to handle back, such as leaving full screen, before
        // the activity closes.
        if (JZVideoPlayer.backPress())
            return;
        super.onBackPressed();
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resets paging so the response replaces the list starting from page 1.
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        // The page is advanced before the request, so the response is for the next page and is
        // appended.
        currentPage++;
        getList(false);
    }
}
