/*
 * Shows the live streams of one ancestor in a grid and lets the user open one of them or open
 * related screens from a popup menu. initComponents reads uid and id from the launching intent.
 * initView builds the grid, its adapter and the popup, and initListener wires the popup's options.
 * initData shows the title bar and loads the list through getList. onSucceed refills the adapter's
 * list in place, and a pull-down refresh calls getList again. Both uid and id are passed on to
 * every screen opened here.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.LiveListBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.WrapGridView;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullDownRefreshLayout;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * 直播列表
 */
public class LiveListActivity extends BaseActivity implements HttpListener<JSONObject>, PullDownRefreshLayout.OnRefreshListener {
    private WrapGridView wrap_gv;

    private TextView tv_right; // 右侧按钮
    private TextView tv_right_1; // 右侧选项1：开启直播
    private TextView tv_right_2; // 右侧选项2：录播列表
    private TextView tv_right_3; // 右侧选项3：发红包
    private TextView tv_right_4; // 右侧选项4：发礼物
    /**
     * Holds the four options. It is shown from tv_right and dismissed by any option or by a tap on
     * rl_bg.
     */
    private PopupWindow popRight;
    private View pop_live_right;
    private PullDownRefreshLayout refresh_layout;

    private String uid;
    private String id;

    /**
     * Backing list of adapter. onSucceed changes its contents in place, so the adapter keeps the
     * same reference.
     */
    private ArrayList<LiveListBean> arrayList;
    private CommonAdapter<LiveListBean> adapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_live_list);
        wrap_gv = (WrapGridView) findViewById(R.id.wrap_gv);
        pop_live_right = View.inflate(this, R.layout.pop_live_right, null);
        // MATCH_PARENT in both directions makes the popup cover the whole window, so rl_bg can act
        // as the tap-outside area.
        popRight = new PopupWindow(pop_live_right, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        tv_right_1 = (TextView) pop_live_right.findViewById(R.id.tv_right_1);
        tv_right_2 = (TextView) pop_live_right.findViewById(R.id.tv_right_2);
        tv_right_3 = (TextView) pop_live_right.findViewById(R.id.tv_right_3);
        tv_right_4 = (TextView) pop_live_right.findViewById(R.id.tv_right_4);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
        tv_right = (TextView) findViewById(R.id.tv_right);
        refresh_layout.setOnRefreshListener(this);

        arrayList = new ArrayList<>();
        // convert binds one grid cell per entry of arrayList, loading the cover image, the title
        // and the status tag.
        adapter = new CommonAdapter<LiveListBean>(this, arrayList, R.layout.item_live_list) {
            @Override
            public void convert(ViewHolder holder, final LiveListBean bean, int position) {
                ImageView iv_img = (ImageView) holder.getView(R.id.iv_img);
                MyTextView tv_name = (MyTextView) holder.getView(R.id.tv_name);
                MyTextView tv_address = (MyTextView) holder.getView(R.id.tv_address);
                MyTextView tv_status = (MyTextView) holder.getView(R.id.tv_status);

                // 使用Glide图片框架加载图片
                Glide.with(LiveListActivity.this).load(bean.image).placeholder(R.drawable.photo_loading).error(R.drawable.photo_error).dontAnimate().into(iv_img);
                tv_name.setMyText(bean.title);
                // "1".equals is null-safe. Only status "1" shows the tag; null or any other value
                // hides it.
                tv_status.setVisibility("1".equals(bean.status) ? View.VISIBLE : View.GONE);

                // The listener is set again on every convert, so a recycled cell always opens the
                // bean it currently shows.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LiveListActivity.this, LivePlayActivity.class);
                        // uid is the activity's own extra; the stream id, play URL, room number,
                        // share URL and title come from the tapped bean.
                        intent.putExtra("uid", uid);
                        intent.putExtra("id", bean.id);
                        intent.putExtra("play_url", bean.rtmp_play_url);
                        intent.putExtra("roomID", bean.room_number);
                        intent.putExtra("share_url", bean.share_url);
                        intent.putExtra("title", bean.title);
                        startActivity(intent);
                    }
                });
            }
        };
        wrap_gv.setAdapter(adapter);
    }

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        id = intent.getStringExtra("id");
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a full-size popup, Gravity.CENTER and zero offsets fill the window;
                // tv_right only supplies the window token.
                popRight.showAtLocation(tv_right, Gravity.CENTER, 0, 0);
            }
        });

        tv_right_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LiveListActivity.this, CreateLiveActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("id", id);
                startActivity(intent);

                popRight.dismiss();
            }
        });

        tv_right_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LiveListActivity.this, RecordedListActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("id", id);
                startActivity(intent);

                popRight.dismiss();
            }
        });

        pop_live_right.findViewById(R.id.rl_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popRight.dismiss();
            }
        });


        // Options 3 and 4 open the same screen with the same extras and differ only in type: 0
        // here, 1 below.
        tv_right_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LiveListActivity.this, SendLiWuActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("id", id);
                intent.putExtra("type", 0);
                startActivity(intent);

                popRight.dismiss();
            }
        });

        tv_right_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LiveListActivity.this, SendLiWuActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("id", id);
                intent.putExtra("type", 1);
                startActivity(intent);

                popRight.dismiss();
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("直播列表");
        tv_right.setText("开启直播/录播");
        tv_right.setVisibility(View.VISIBLE);

        // The first load passes true for the dialog flag; pull-down refresh passes false.
        getList(true);
    }

    /**
     * 直播列表
     */
    private void getList(boolean dialog) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.ANCESTOR_ANCESTOR_LIVE_LIST);
        // id is sent as ancestor_id, so initComponents must have run before the first load.
        request.add("ancestor_id", id);
        // Request code 0; onSucceed does not check what, so every response is treated as a list
        // response.
        request(0, request, this, false, dialog);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject object = response.get();
        // Only code "2000" counts as success; any other code shows the server's msg as a toast.
        if ("2000".equals(object.getString("code"))) {
            String dataStr = null;
            // If data is missing or is not an object, the exception is caught and dataStr stays
            // null, so the grid keeps its old items.
            try {
                dataStr = object.getJSONObject("data").getString("list");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!StringUtil.isEmpty(dataStr)) {
                List<LiveListBean> listSource = JSON.parseArray(dataStr, LiveListBean.class);
                if (listSource != null) {
                    // Clearing and then adding keeps the adapter's list reference. An empty array
                    // "[]" therefore empties the grid.
                    arrayList.clear();
                    arrayList.addAll(listSource);
                    adapter.notifyDataSetChanged();
                }

            }
        } else {
            ToastUtil.showToast(this, object.getString("msg"));
        }

        // Runs on both branches of the code check, ending the pull-down refresh state.
        refreshFinsh();
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    @Override
    public void onRefresh(PullDownRefreshLayout layout) {
        getList(false);
    }

    public void refreshFinsh() {
        refresh_layout.refreshFinish(0);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
