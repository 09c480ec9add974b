/*
 * Shows a paged, pull-to-refresh grid of videos for one ancestor, plays a tapped video full
 * screen, and offers a popup that leads to CreateLiveActivity. Paging works as in the ancestor
 * list: onRefresh and onLoadMore set currentPage and loadMore, getList sends both page and
 * ancestor id, and onSucceed, onFailed and refreshFinsh read loadMore to replace or extend
 * arrayList and stop the right indicator. Playback is tied to the screen's lifecycle, since
 * onPause releases every player and onBackPressed lets the player handle Back first.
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
import com.nortatra.familytree.vo.response.BaiZuVideoListBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.WrapGridView;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class BaizuVideoListActivity extends BaseActivity implements HttpListener<JSONObject>, PullToRefreshLayout.OnRefreshListener {
    private PullToRefreshLayout refresh_layout;
    private WrapGridView wrap_gv;
    private TextView tv_right;
    private CommonAdapter<BaiZuVideoListBean> adapter;
    private ArrayList<BaiZuVideoListBean> arrayList;
    /**
     * 1-based page sent as "p" together with ancestor_id.
     */
    private int currentPage = 1;
    /**
     * True while the latest request is a load-more. It picks between appending and replacing rows,
     * and between the two finish calls.
     */
    private boolean loadMore;
    private View pop_live_right;
    private PopupWindow popRight;
    private TextView tv_right_1;
    private TextView tv_right_2;
    private String uid;
    /**
     * Ancestor id from the intent. It filters the video request and is forwarded with uid when the
     * popup opens CreateLiveActivity.
     */
    private String id;

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        id = intent.getStringExtra("id");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_baizu_video_list);
        wrap_gv = (WrapGridView) findViewById(R.id.wrap_gv);
        // The popup view is inflated once and fills the screen. Its buttons are looked up here and
        // wired in initListener, so this must run first.
        pop_live_right = View.inflate(this, R.layout.pop_live_right, null);
        popRight = new PopupWindow(pop_live_right, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tv_right_1 = (TextView) pop_live_right.findViewById(R.id.tv_right_1);
        tv_right_2 = (TextView) pop_live_right.findViewById(R.id.tv_right_2);

        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        tv_right = (TextView) findViewById(R.id.tv_right);
        refresh_layout.setOnRefreshListener(this);
        arrayList = new ArrayList<>();
        // Uses the same list-backed adapter pattern, showing each video's title and create_time in
        // the name and address views.
        adapter = new CommonAdapter<BaiZuVideoListBean>(this, arrayList, R.layout.item_recorded_list) {
            @Override
            public void convert(ViewHolder viewHolder, final BaiZuVideoListBean bean, int postion) {
                ImageView iv_img = (ImageView) viewHolder.getView(R.id.iv_img);
                MyTextView tv_name = (MyTextView) viewHolder.getView(R.id.tv_name);
                MyTextView tv_address = (MyTextView) viewHolder.getView(R.id.tv_address);
                MyTextView tv_status = (MyTextView) viewHolder.getView(R.id.tv_status);
                Glide.with(BaizuVideoListActivity.this).load(bean.image).placeholder(R.drawable.photo_loading)
                        .error(R.drawable.photo_error).dontAnimate().into(iv_img);
                tv_name.setMyText(bean.title);
                tv_address.setMyText(bean.create_time);

                viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap passes the row's own video path and title to the full-screen
                        // player.
                        playVideo(bean.video, bean.title);
                    }
                });
            }
        };
        wrap_gv.setAdapter(adapter);
    }

    private void playVideo(String path, String title) {
        JZVideoPlayerStandard.startFullscreen(this, JZVideoPlayerStandard.class, path, title);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen popup is centred over the window, anchored to tv_right.
                popRight.showAtLocation(tv_right, Gravity.CENTER, 0, 0);
            }
        });
        tv_right_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaizuVideoListActivity.this, CreateLiveActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("id", id);
                startActivity(intent);
                // The next screen is started first, then the popup is dismissed so it is gone when
                // the user returns.
                popRight.dismiss();
            }
        });
        tv_right_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popRight.dismiss();
            }
        });
        // Tapping the popup's background also dismisses it, acting like a cancel action.
        pop_live_right.findViewById(R.id.rl_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popRight.dismiss();
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("拜祖视频列表");
        tv_right.setText("");
        // tv_right is cleared and hidden, so its popup listener cannot fire while it stays GONE.
        tv_right.setVisibility(View.GONE);
        getList(true);
    }

    private void getList(boolean show) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.ANCESTOR_VIDEO_LIST);
        request.add("ancestor_id", id);
        request.add("p", currentPage);
        request(0, request, this, false, show);
    }

    @Override
    public void onSucceed(int i, Response<JSONObject> response) {
        JSONObject object = response.get();
        // Only a code of "2000" touches the list. Any other code toasts msg, and a missing
        // data.list leaves the rows unchanged.
        if ("2000".equals(object.getString("code"))) {
            String list = null;
            try {
                list = object.getJSONObject("data").getString("list");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!StringUtil.isEmpty(list)) {
                List<BaiZuVideoListBean> listBeen = JSON.parseArray(list, BaiZuVideoListBean.class);
                if (listBeen != null) {
                    // A refresh clears the old rows before adding page 1; a load-more appends
                    // after what is shown.
                    if (!loadMore) {
                        arrayList.clear();
                    }
                    arrayList.addAll(listBeen);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            ToastUtil.showToast(this, object.getString("msg"));
        }
        refreshFinsh();
    }

    @Override
    public void onFailed(int i, Response<JSONObject> response) {
        // Rolls back the load-more increment: page 3 failing returns to 2, so the next load-more
        // asks for 3 again.
        if (loadMore) {
            currentPage--;
        }
        refreshFinsh();
    }

    public void refreshFinsh() {
        if (loadMore) {
            refresh_layout.loadmoreFinish(0);
        } else {
            refresh_layout.refreshFinish(0);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = false;
        currentPage = 1;
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore = true;
        currentPage++;
        getList(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys use the default handling; Back reaches onBackPressed, which lets the player handle it
        // first.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases all players whenever the screen loses focus, so playback does not continue in
        // the background.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // backPress returning true means the player consumed Back, for example to leave full
        // screen, so the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
