/*
 * Shows a paged, pull-to-refresh list of culture videos and runs a password-protected pay flow
 * before a locked video can be watched. List pages come from loadNetData with request tag 0, and
 * the shared currentPage decides whether onSucceed replaces or appends rows. Tapping a row's
 * overlay either plays a paid video and reports a play with tag 1, or asks for confirmation,
 * records payPos in sureAndCancleAction and checks for a payment password through checkKey. The
 * password popup's keyboard fills pet_password, and passwordFull sends the payment with tag 100,
 * whose success marks that row as paid. initView reads v_filter, which initComponents creates, so
 * initComponents has to run first.
 */
package com.nortatra.familytree.activity.zyx;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.ryan.KeySetActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.CheckReq;
import com.nortatra.familytree.vo.response.WenHuaViedo;
import com.nortatra.familytree.zyxpassword.CustomerKeyboard;
import com.nortatra.familytree.zyxpassword.PasswordEditText;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;

public class WenHuaViedoActivity extends BaseActivity implements PullToRefreshLayout
        .OnRefreshListener, HttpListener<JSONObject>, CstWarnDialog.DialogAction, View
        .OnClickListener, CustomerKeyboard.CustomerKeyboardClickListener, PasswordEditText
        .PasswordFullListener {

    ListView lv_list;
    private PullToRefreshLayout refresh_layout;
    private RelativeLayout rl_nodata;
    private List<WenHuaViedo> arrayList;
    CommonAdapter adapter;
    private int currentPage = 1;            //默认当前请求是首页
    /**
     * Not reassigned anywhere in this class, so onLoadMore keeps asking for the next page until
     * currentPage reaches 10000.
     */
    private int mTotalPages = 10000;
    /**
     * Set by pull-to-refresh and load-more; once set, every later list response or failure also
     * closes the refresh and load-more indicators.
     */
    private boolean refrashRun;
    private ImageView iv_right;
    private EditText et_wenhua;
    private TextView tv_filter;
    private View v_filter;
    private PopupWindow pop_filter;
    private RelativeLayout rl_pop;
    private PopupWindow popupWindow_password;
    private ImageView iv_close;
    private View pop_tixian;
    private PasswordEditText pet_password;
    private CustomerKeyboard ck_keyboard;
    private TextView tv_forget_password;
    private String mUid;
    private CstWarnDialog cstWarnDialog;
    /**
     * Index into arrayList of the video being paid for; passwordFull and the tag-100 response both
     * read it.
     */
    private int payPos;
    private LinearLayout ll_mains;
    /**
     * Position of the last row whose play was reported; -1 means none yet, so the first tap on any
     * row is always reported.
     */
    private int startPos = -1;

    @Override
    public void initComponents() {

        v_filter = View.inflate(this, R.layout.pop_wenhua_filter, null);
        pop_filter = getPopupWindow(v_filter);

        pop_tixian = View.inflate(this, R.layout.pop_tixian, null);
        popupWindow_password = getPopupWindow(pop_tixian);

        cstWarnDialog = new CstWarnDialog(this);

        iv_close = (ImageView) pop_tixian.findViewById(R.id.iv_close);
        pet_password = (PasswordEditText) pop_tixian.findViewById(R.id.pet_password);
        tv_forget_password = (TextView) pop_tixian.findViewById(R.id.tv_forget_password);
        ck_keyboard = (CustomerKeyboard) pop_tixian.findViewById(R.id.ck_keyboard);
        ll_mains = (LinearLayout) pop_tixian.findViewById(R.id.ll_mains);
        // Read once here and sent with the list and pay requests; checkKey reads the stored uid
        // again on its own.
        mUid = SPUtil.getString(this, "uid");

        arrayList = new ArrayList<>();
        adapter = new CommonAdapter<WenHuaViedo>(this, arrayList, R.layout.item_wenhua_videoview) {
            @Override
            public void convert(final AdapterViewHolder helper, final WenHuaViedo bean, final int position) {

                TextView tv_title = (TextView) helper.getView(R.id.tv_title);
                TextView tv_time = (TextView) helper.getView(R.id.tv_time);
                final TextView tv_num = (TextView) helper.getView(R.id.tv_num);

                ImageView iv_fen = (ImageView) helper.getView(R.id.iv_fen);
                ImageView iv_delete = (ImageView) helper.getView(R.id.iv_delete);
                ImageView iv_edit = (ImageView) helper.getView(R.id.iv_edit);
                final FrameLayout fl_isPay = (FrameLayout) helper.getView(R.id.fl_isPay);

                // Set on every bind, so the lock overlay comes back whenever a row is rebound,
                // including after notifyDataSetChanged, even for videos already paid for.
                fl_isPay.setVisibility(View.VISIBLE);   //上锁
                iv_fen.setVisibility(View.GONE);
                iv_delete.setVisibility(View.GONE);
                iv_edit.setVisibility(View.GONE);
                tv_time.setVisibility(View.GONE);

                tv_title.setText(bean.title + "");
                tv_num.setVisibility(View.VISIBLE);
                tv_num.setText("播放量: " + bean.play_num);

                final JZVideoPlayerStandard videoplayer = (JZVideoPlayerStandard) helper.getView(R
                        .id.videoplayer);        // 视频

                videoplayer.setUp(bean.video_path, 1, "");
                videoplayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The thumbnail comes from img_path, and CENTER_CROP fills the player's preview
                // area.
                Glide.with(helper.getConvertView().getContext())
                        .load(bean.img_path)
                        .into(videoplayer.thumbImageView);

                fl_isPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An unpaid video opens a confirm dialog that is given the row position
                        // and this activity as its action; sureAndCancleAction receives a position
                        // and starts the password check.
                        if (bean.is_pay == 0) {
                            // 确认是否付钱
                            cstWarnDialog.showDialogAndSureOrCancel("确认支付" + bean.coin_num + "家宝金观看视频吗", helper.getPosition(),
                                    "确定", "取消", WenHuaViedoActivity.this);

                        } else {
                            // Simulates a tap on the player's own start button, so a paid video
                            // starts from the overlay tap.
                            videoplayer.startButton.performClick();

                            // 连续点击防重复点击播放量
                            if (startPos != position) {
                                requestStratNum(bean.id);
                            }
                            startPos = position;
                            fl_isPay.setVisibility(View.GONE);
                        }

                    }
                });
            }
        };
    }

    /**
     * Sent with tag 1; onSucceed reads that response but changes nothing on screen.
     */
    private void requestStratNum(String videoId) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.ADD_PLAY_NUM);
        request.add("video_id", videoId);
        // The last argument is false here; it is the slot where loadNetData passes its isShowLoads
        // flag.
        request(1, request, this, false, false);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_wen_hua_viedo);
        lv_list = (ListView) findViewById(R.id.lv_list);

        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

        iv_right = (ImageView) findViewById(R.id.iv_right);
        // These views belong to the filter popup layout, not to the activity layout.
        rl_pop = (RelativeLayout) v_filter.findViewById(R.id.rl_pop);
        et_wenhua = (EditText) v_filter.findViewById(R.id.et_wenhua);
        tv_filter = (TextView) v_filter.findViewById(R.id.tv_filter);
    }

    @Override
    public void initListener() {
        tv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filtering starts again from page 1, so the list is cleared when the result
                // arrives.
                currentPage = 1;
                // loadNetData reads the search text from et_wenhua, so the query is taken before
                // the popup is dismissed.
                loadNetData(true);
                pop_filter.dismiss();
            }
        });

        // Tapping rl_pop in the filter popup closes it without searching.
        rl_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_filter.dismiss();
            }
        });

        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_filter.showAtLocation(iv_right, Gravity.CENTER, 0, 0);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow_password.dismiss();
            }
        });

        tv_forget_password.setOnClickListener(this);

        ck_keyboard.setOnClickListener(this);
        ck_keyboard.setOnCustomerKeyboardClickListener(this);
        pet_password.setOnPasswordFullListener(this);


        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the search text makes the reload request the list without a title
                // filter.
                et_wenhua.setText("");
                loadNetData(true);
            }
        });

    }

    @Override
    public void initData() {
        titleLeftAndCenter("文化视频");
        lv_list.setAdapter(adapter);

        // currentPage is still 1 here, so this first response fills the list from empty.
        loadNetData(true);

        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.mipmap.icon_filter);
    }

    @Override
    public void sureAction() {

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Builds the list request from uid, page and the trimmed search text. Text "  abc " is sent as
     * title=abc, while blank text leaves the title parameter out. The response arrives in
     * onSucceed under tag 0.
     */
    public void loadNetData(boolean isShowLoads) {

        String title = et_wenhua.getText().toString().trim();

        FastJsonRequest request = new FastJsonRequest(HttpAddress.CULTUREVIDEO_INDEX);
        request.add("uid", mUid);
        request.add("p", currentPage + "");
        if (!StringUtil.isEmpty(title)) {
            request.add("title", title);
        }
        request(0, request, this, false, isShowLoads);
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        refrashRun = true;
        // Going back to page 1 makes onSucceed clear the old rows before adding the new ones.
        currentPage = 1;
        loadNetData(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        refrashRun = true;
        // With currentPage at 3, page 4 is requested; at 10000 only a finish toast is shown and
        // the indicators are closed.
        if (currentPage < mTotalPages) {
            currentPage++;
            loadNetData(false);
        } else {
            customviews.ToastUtil.showToast(WenHuaViedoActivity.this,
                    R.string.load_finish);
            refreshFinsh();
        }
    }

    /**
     * The what tag picks the response: 0 for list pages, 100 for a payment, 1 for a play report.
     */
    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject2 = response.get();
        if (what == 0) {
            String code = jsonObject2.getString("code");
            String msg = jsonObject2.getString("msg");

            // Only the string code "2000" counts as success; any other code shows the server
            // message instead.
            if ("2000".equals(code)) {
                JSONObject jsonObject = jsonObject2.getJSONObject("data");

                if (jsonObject != null) {
                    // Later pages are appended. If data is null, even a page-1 response leaves the
                    // old rows in place.
                    if (currentPage == 1) {
                        arrayList.clear();
                    }

                    // The list is read as a JSON string and parsed with fastjson into WenHuaViedo
                    // objects; a missing or empty list adds nothing.
                    String pushlist = jsonObject.getString("list");
                    if (!StringUtil.isEmpty(pushlist)) {
                        List<WenHuaViedo> list = JSON.parseArray(pushlist, WenHuaViedo.class);
                        arrayList.addAll(list);
                    }
                }

                // An empty result shows the no-data view instead of the list. The adapter is
                // notified in both cases.
                if (arrayList.size() == 0) {
                    rl_nodata.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    rl_nodata.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

            } else {
                customviews.ToastUtil.showToast(this, msg);
            }
            // This runs whether or not the code was a success, so the indicators never stay open
            // after a reply.
            if (refrashRun) {
                refreshFinsh();
            }

        } else if (what == 100) {
            String code = jsonObject2.getString("code");
            String msg = jsonObject2.getString("msg");
            if ("2000".equals(code)) {
                // The row is marked paid locally without reloading; it still shows the lock until
                // tapped, but the next tap plays it directly.
                arrayList.get(payPos).is_pay = 1;
                adapter.notifyDataSetChanged();
                customviews.ToastUtil.showToast(this, msg);
            } else {
                customviews.ToastUtil.showToast(this, msg);
            }
        } else if (what == 1) {
            String code = jsonObject2.getString("code");
            String msg = jsonObject2.getString("msg");
        }

    }


    /**
     * A failed request only closes the indicators; the list stays unchanged and no message is
     * shown.
     */
    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        if (refrashRun) {
            refreshFinsh();
        }
    }

    /**
     * Closes both indicators, because one method serves refresh and load-more, and releases every
     * video, so any playing video stops after each list update.
     */
    public void refreshFinsh() {
        refresh_layout.refreshFinish(0);
        refresh_layout.loadmoreFinish(0);
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here stops playback when the activity leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }


    @Override
    public void onBackPressed() {
        // When the player consumes the back press, for example to leave full screen, the activity
        // stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Handles checkKey replies, which carry flag 0. Other flags show the message and finish the
     * activity on success, but this class sets only flag 0.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject o, int what) {
            super.onSuccess(headers, o, what);
            String code = o.getString("code");
            String msg = o.getString("msg");

            if (what == 0) {
                if ("2000".equals(code)) {
                    if (o.get("data") != null) {
                        if (o.get("data") instanceof JSONObject) {
                            JSONObject jsonObject = o.getJSONObject("data");
                            // An is_have of 0 sends the user to KeySetActivity to set a password;
                            // otherwise the soft keyboard is hidden and the password popup opens
                            // at the bottom.
                            if (jsonObject.getInteger("is_have") == 0) {
                                Intent intent = new Intent();
                                intent.setClass(WenHuaViedoActivity.this, KeySetActivity.class);
                                intent.putExtra("type", "fromeLocal");
                                WenHuaViedoActivity.this.startActivity(intent);
                            } else {
                                GeneralUtil.hideKeyboard(WenHuaViedoActivity.this);
                                popupWindow_password.showAtLocation(lv_list, Gravity.BOTTOM, 0, 0);
                            }
                        }
                    }
                }

            } else {
                ToastUtil.showToast(msg);
                if ("2000".equals(code)) {
                    ToastUtil.showToast(msg);
                    WenHuaViedoActivity.this.finish();
                } else {
                    ToastUtil.showToast(msg);
                }
            }
        }

        @Override
        public void onFailure(int what, String result, int errorCode) {
            super.onFailure(what, result, errorCode);
        }
    };

    /**
     * The position comes from the confirm dialog and is kept so that passwordFull knows which
     * video to pay for.
     */
    @Override
    public void sureAndCancleAction(int position) {
        payPos = position;
        checkKey();
    }

    /**
     * The shared HttpRequest instance is given its URL, request bean and flag before start, so the
     * callback sees flag 0.
     */
    public void checkKey() {
        CheckReq req = new CheckReq();
        req.setUid(SPUtil.getString(this, "uid"));

        HttpRequest instance = HttpRequest.getInstance();
        instance.setUrl(HttpAddress.CHECK_KEY);
        instance.setReqBean(req);
        instance.setRequestFlag(0);
        instance.start(callback);
    }

    /**
     * Each custom-keyboard digit is appended to the password field; once it is full, passwordFull
     * is called.
     */
    @Override
    public void click(String number) {
        pet_password.addPassword(number);
    }

    @Override
    public void delete() {
        pet_password.deleteLastPassword();
    }

    /**
     * Sends the payment for the video at payPos under tag 100 with a loading indicator. The field
     * is cleared and the popup closed at once, before the reply, so a retry starts with an empty
     * password.
     */
    @Override
    public void passwordFull(String password) {
        //输入完成密码后进行的操作
        FastJsonRequest request = new FastJsonRequest(HttpAddress.CULTUREVIDEO_PAY_VIDEO);
        request.add("uid", mUid);
        request.add("video_id", arrayList.get(payPos).id);
        request.add("password", password);
        request(100, request, this, false, true);

        pet_password.deleteAll();
        popupWindow_password.dismiss();
    }
}
