/*
 * Plays a live stream from the address passed in the launching intent and lets the viewer buy and
 * send gifts of three kinds while watching. initComponents must run before initView, which reads
 * the gift popup and adapter it builds, and initView, which creates the player, must run before
 * initData starts playback. A gift button loads that kind's list once over HTTP, caches it and
 * opens a picker popup. Sending posts an order whose reply carries Alipay and WeChat Pay
 * parameters for a second popup. Alipay results return through AliPayHandler on the main thread,
 * and a broadcast receiver reports a finished gift.
 */
package com.nortatra.familytree.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.bumptech.glide.Glide;
import com.cicada.player.utils.Logger;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.pay.AliPayResult;
import com.nortatra.familytree.vo.response.CiTangLiWuBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.StringUtil;

import customviews.ToastUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import universadapter.rv.CommonAdapter;
import universadapter.rv.ViewHolder;

/**
 * Serves as its own surface callback, binding the player to the SurfaceView's surface, and as the
 * single HTTP listener for both the gift-list and send-gift requests, which onSucceed tells apart
 * by the what value 1 or 2.
 */
public class LivePlayActivity extends BaseActivity implements SurfaceHolder.Callback, HttpListener<JSONObject> {
    //直播播放
    private FrameLayout mContainer;
    /**
     * Created in initPlayer, then released and set to null in onDestroy; the surface callbacks and
     * the play and stop methods check for null, so they do nothing once the activity is destroyed.
     */
    private AliPlayer mAliPlayer;

    private SurfaceView mSurfaceView;

    private ImageView btn_close, btn_jian, btn_add, iv_share;
    private TextView tv_count, tv_send, tv_finish_play;
    private LinearLayout ll_gongguo, ll_shangxiang, ll_songhua, ll_stop_play;
    /**
     * Filled from the launching intent in initComponents; id is sent as ancestor_id, roomID as
     * room, play_url is the stream address, and share_url and title feed the share panel.
     */
    private String uid, id, play_url, roomID, share_url, title;
    private RecyclerView rv_liwu;
    private PopupWindow pop_select_liwu;
    private View v_pop_liwu;
    /**
     * Draws arrayList, which is cleared and refilled from one of the three gift caches each time
     * the picker opens.
     */
    private CommonAdapter<CiTangLiWuBean> adapter;
    private ArrayList<CiTangLiWuBean> arrayList;
    /**
     * Also decides which cache a gift-list reply fills and which id list sendLiWu reads, so it
     * must stay unchanged between a list request and its reply.
     */
    private int type = 1;//礼物类型 1香火 2鲜花 3供果
    /**
     * One cache per gift type; an empty cache means that kind has not been loaded yet, and tapping
     * its button sends a request instead of opening the picker.
     */
    private ArrayList list_xianghuo, list_xianhua, list_gongguo;
    /**
     * Run parallel to the caches: each gift's map key sits at the same index as its bean, so a
     * picker position maps straight to the gift_id sent to the server.
     */
    private ArrayList<String> list_xianghuo_id, list_xianhua_id, list_gongguo_id;
    /**
     * count is the quantity, never below 1; selectedLiWu is an index into arrayList, or -1 for no
     * selection, and is reset to -1 whenever the picker opens.
     */
    private int count = 1, selectedLiWu = -1;
    private CiTangLiWuBean liwu_bean;
    private RelativeLayout rl_dissmis;

    /**
     * resultStatus values from the Alipay result, compared in AliPayHandler; any status not
     * matched there is reported as an unknown error.
     */
    private static final String PAY_OK = "9000";
    private static final String PAY_CANCLE = "6001";
    private static final String PAY_FAILED = "4000";
    private static final String PAY_NET_ERR = "6002";
    private static final String PAY_WAIT_CONFIRM = "8000";
    public static final String UNKNOW_ERR = "未知错误";
    public static final String NETWORK_ERR = "网络错误";
    private View payPopupView;
    private PopupWindow payPopup;
    private String alipay_parameters;
    /**
     * Set from the send-gift reply and read by the WeChat button in the pay popup.
     */
    private JSONObject wx_parameters;
    private IWXAPI mWxApi;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity, which is the main thread, so the Alipay result posted from a worker thread is
     * handled on the UI thread.
     */
    private AliPayHandler mHandler = new AliPayHandler(this);
    /**
     * isStopPullFlag records whether the stop button has been used; isPulling becomes true once
     * startPlay has run and picks which message startPull shows for an empty address.
     */
    private boolean isStopPullFlag;
    private boolean isPulling;

    public LivePlayActivity() {
        isStopPullFlag = false;
        isPulling = false;
    }

    /**
     * Must run before initView: it inflates the gift popup whose child views initView looks up,
     * and builds the adapter that initView attaches to the grid.
     */
    @Override
    public void initComponents() {
        //初始化数据
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        id = intent.getStringExtra("id");
        play_url = intent.getStringExtra("play_url");
        roomID = intent.getStringExtra("roomID");
        share_url = intent.getStringExtra("share_url");
        title = intent.getStringExtra("title");

        // Registered here and unregistered in onDestroy, so each activity instance registers it
        // exactly once.
        IntentFilter filter = new IntentFilter("com.nortatra.familytree.finish.livectivity");
        registerReceiver(mBroadcastReceiver, filter);

        //初始化popu界面
        v_pop_liwu = View.inflate(this, R.layout.pop_select_liwu, null);
        pop_select_liwu = getPopupWindow(v_pop_liwu);
        //礼物
        list_xianghuo = new ArrayList();
        list_xianghuo_id = new ArrayList();
        list_xianhua = new ArrayList();
        list_xianhua_id = new ArrayList();
        list_gongguo = new ArrayList();
        list_gongguo_id = new ArrayList();
        arrayList = new ArrayList<>();
        //初始化礼物布局
        adapter = new CommonAdapter<CiTangLiWuBean>(this, arrayList, R.layout.item_citang_liwu) {
            @Override
            public void convert(ViewHolder holder, CiTangLiWuBean ciTangLiWuBean) {
                ImageView iv_img = holder.getView(R.id.iv_img);
                TextView tv_name = holder.getView(R.id.tv_name);
                TextView tv_money = holder.getView(R.id.tv_money);
                LinearLayout ll_bg = holder.getView(R.id.ll_bg);
                // Grey background only for the row whose position equals selectedLiWu; with -1
                // every row stays white.
                ll_bg.setBackgroundColor(selectedLiWu == holder.getPosition() ? getResources().getColor(R.color.p_grey_400) : getResources().getColor(R.color.colorWhite));

                //给ImageView设置资源，网络或本地,gilde加载图片
                Glide.with(LivePlayActivity.this).load(ciTangLiWuBean.image).into(iv_img);
                tv_name.setText(ciTangLiWuBean.name);
                // A price that parses to zero shows as free: "0.00" gives 0.0 and shows the free
                // label, while "5" is shown as 5. A non-numeric string throws
                // NumberFormatException here.
                tv_money.setText(Double.parseDouble(ciTangLiWuBean.money) == 0 ? "免费" : ciTangLiWuBean.money);
                //点击事件
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the tapped position and redraws every row, so the old highlight
                        // clears and the new one appears.
                        selectedLiWu = holder.getAdapterPosition();
                        notifyDataSetChanged();
                    }
                });
            }
        };

        payPopupView = LayoutInflater.from(this).inflate(R.layout.pop_payway, null);
        payPopupView.findViewById(R.id.ll_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the seven WeChat Pay fields from the server's wx_parameters into the
                // request; an exception while reading is printed, and the request is sent with
                // whatever fields were set.
                PayReq req = new PayReq();
                try {
                    req.appId = wx_parameters.getString("appid");
                    req.partnerId = wx_parameters.getString("partnerid");
                    req.prepayId = wx_parameters.getString("prepayid");
                    req.nonceStr = wx_parameters.getString("noncestr");
                    req.timeStamp = wx_parameters.getString("timestamp");
                    req.packageValue = wx_parameters.getString("package");
                    req.sign = wx_parameters.getString("sign");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mWxApi.sendReq(req);
                FamilyApplication.wxPayType = 5;
                payPopup.dismiss();
            }
        });
        payPopupView.findViewById(R.id.ll_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //在子线程中调起支付宝支付
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        PayTask payTask = new PayTask(LivePlayActivity.this);
                        Map<String, String> result = payTask.payV2(alipay_parameters, true);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                }.start();
                payPopup.dismiss();
            }
        });
        payPopup = getPopupWindow(payPopupView);
    }


    /**
     * Sets the layout, creates the player, looks up the views and attaches the adapter to the gift
     * grid.
     */
    @Override
    public void initView() {
        //防止息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_live_play);

        // Runs before addCallback below, so surfaceCreated finds a player ready to take the
        // surface.
        initPlayer();

        btn_close = (ImageView) findViewById(R.id.iv_close);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        ll_stop_play = (LinearLayout) findViewById(R.id.ll_stop_play);//停止播放
        ll_shangxiang = (LinearLayout) findViewById(R.id.ll_shangxiang);
        ll_songhua = (LinearLayout) findViewById(R.id.ll_songhua);
        ll_gongguo = (LinearLayout) findViewById(R.id.ll_gongguo);
        tv_finish_play = (TextView) findViewById(R.id.tv_finish_play);

        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        mSurfaceView.getHolder().addCallback(this);

        // These views belong to the gift popup rather than the activity layout, so they are looked
        // up on v_pop_liwu.
        rv_liwu = (RecyclerView) v_pop_liwu.findViewById(R.id.rv_liwu);
        rl_dissmis = (RelativeLayout) v_pop_liwu.findViewById(R.id.rl_dissmis);
        btn_jian = (ImageView) v_pop_liwu.findViewById(R.id.btn_jian);
        tv_count = (TextView) v_pop_liwu.findViewById(R.id.tv_count);
        btn_add = (ImageView) v_pop_liwu.findViewById(R.id.btn_add);
        tv_send = (TextView) v_pop_liwu.findViewById(R.id.tv_send);
        ll_shangxiang = (LinearLayout) findViewById(R.id.ll_shangxiang);
        ll_songhua = (LinearLayout) findViewById(R.id.ll_songhua);
        ll_gongguo = (LinearLayout) findViewById(R.id.ll_gongguo);

//加载布局
        rv_liwu.setLayoutManager(new GridLayoutManager(this, 3));
        rv_liwu.setAdapter(adapter);

    }

    /**
     * Relies on every view found in initView; a missing lookup there would make these
     * setOnClickListener calls throw.
     */
    @Override
    public void initListener() {
        //关闭界面
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //停止播放
        ll_stop_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap stops the stream, sets the flag and closes the screen; the else
                // branch restarts from play_url only when the flag is already set.
                if (!isStopPullFlag) {
                    stopPull();
                    isStopPullFlag = true;
                    finish();
                } else {
                    startPull(play_url);
                    isStopPullFlag = false;
                }
            }

        });
        rl_dissmis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_select_liwu.dismiss();
            }
        });
        // Each gift button sets type first, then either requests that kind's list, whose reply
        // opens the picker in onSucceed, or, with the cache filled, reloads the adapter, resets
        // quantity to 1 and selection to none, and shows the picker centered.
        ll_shangxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 1;
                if (list_xianghuo.size() == 0) {
                    FastJsonRequest request = new FastJsonRequest(HttpAddress.PERFUME_LIST);
                    // what value 1 marks a gift-list request in onSucceed.
                    request(1, request, LivePlayActivity.this, false, true);
                } else {
                    arrayList.clear();
                    arrayList.addAll(list_xianghuo);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(ll_shangxiang, Gravity.CENTER, 0, 0);
                }
            }
        });
        // Same flow as the incense button, for flowers with type 2.
        ll_songhua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 2;
                if (list_xianhua.size() == 0) {
                    FastJsonRequest request = new FastJsonRequest(HttpAddress.FLOWER_LIST);
                    request(1, request, LivePlayActivity.this, false, true);
                } else {
                    arrayList.clear();
                    arrayList.addAll(list_xianhua);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(ll_songhua, Gravity.CENTER, 0, 0);
                }
            }
        });
        // Same flow again, for fruit offerings with type 3.
        ll_gongguo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 3;
                if (list_gongguo.size() == 0) {
                    FastJsonRequest request = new FastJsonRequest(HttpAddress.FRUIT_LIST);
                    request(1, request, LivePlayActivity.this, false, true);
                } else {
                    arrayList.clear();
                    arrayList.addAll(list_gongguo);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(ll_gongguo, Gravity.CENTER, 0, 0);
                }
            }
        });
        btn_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the quantity at least 1: from 3 it becomes 2, and from 1 it stays 1.
                if (count <= 1) {
                    count = 1;
                } else {
                    count--;
                }
                tv_count.setText("" + count);
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper limit; the total price in sendLiWu grows with each tap.
                count++;
                tv_count.setText("" + count);
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedLiWu stays -1 until a row is tapped after the picker opens, so a gift
                // must be chosen each time.
                if (selectedLiWu < 0) {
                    com.nortatra.familytree.nohttp.ToastUtil.showToast("请选择要赠送的礼物");
                    return;
                }
                // The position is passed along because it also indexes the id list that matches
                // the current type.
                sendLiWu(arrayList.get(selectedLiWu),selectedLiWu);
            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(share_url,title);
            }
        });

    }

    /*发送礼物*/
    private void sendLiWu(CiTangLiWuBean liwu_bean, int position) {
        // Keeps the chosen bean on the activity; position picks the gift_id from the id list for
        // the current type, which lines up with arrayList because both were filled in the same
        // loop.
        this.liwu_bean = liwu_bean;
        FastJsonRequest request = new FastJsonRequest(HttpAddress.ANCESTOR_SEND_LIVE_GIFT);
        request.add("uid", uid);
        request.add("ancestor_id", id);
        if (type == 1) {
            request.add("gift_id", list_xianghuo_id.get(position));
        } else if (type == 2) {
            request.add("gift_id", list_xianhua_id.get(position));
        } else if (type == 3) {
            request.add("gift_id", list_gongguo_id.get(position));
        }
        //礼物类型 1香火 2鲜花 3供果
        request.add("type", type);
        request.add("number", count);
        // Unit price times quantity, turned into a string: money "2.5" with count 3 sends "7.5",
        // and "10" with count 2 sends "20.0".
        request.add("money", "" + Double.parseDouble(liwu_bean.money) * count);
        request.add("room", roomID);
        // what value 2 marks the send request; its reply opens the pay popup in onSucceed.
        request(2, request, LivePlayActivity.this, false, true);
    }

    /**
     * Starts playback with the player created in initView, then builds and registers the WeChat
     * API that the pay popup's WeChat button uses.
     */
    @Override
    public void initData() {
        startPull(play_url);

        // The same app id string is used both to create the API object and to register it.
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");

    }

    /**
     * Console logging is turned off, autoplay lets prepare in startPlay begin playback without a
     * separate start call, and aspect fill scales the video to cover the whole surface.
     */
    private void initPlayer() {
        Logger.getInstance(this).enableConsoleLog(false);
        Logger.getInstance(this).setLogLevel(Logger.LogLevel.AF_LOG_LEVEL_TRACE);
        mAliPlayer = AliPlayerFactory.createAliPlayer(getApplicationContext());
        mAliPlayer.setAutoPlay(true);

        mAliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);
        //设置最大延迟时间
        PlayerConfig config = mAliPlayer.getConfig();
        // Caps live latency at 1000 ms; the config is fetched, edited and set back on the player.
        config.mMaxDelayTime = 1000;
        mAliPlayer.setConfig(config);

        // On any playback error the surface is hidden, the stream stopped and the player's message
        // shown as a centered toast.
        mAliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                mSurfaceView.setVisibility(View.GONE);
                stopPull();
                Toast toast = Toast.makeText(LivePlayActivity.this, errorInfo.getMsg(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    private void stopPull() {
        //停止拉流
        stopPlay();
    }

    /**
     * Only stops; the player stays usable, so startPlay can prepare it again, and it is released
     * only in onDestroy.
     */
    public void stopPlay() {
        if (mAliPlayer != null) {
            mAliPlayer.stop();
        }
    }

    /**
     * With an empty address it closes the screen if nothing has played yet, and only shows a toast
     * once playback has started; otherwise it calls startPlay.
     */
    private void startPull(String play_url) {
        if (TextUtils.isEmpty(play_url)) {
            if (!isPulling) {
                com.nortatra.familytree.nohttp.ToastUtil.showToast("拉流地址不存在...");
                finish();
            } else {
                com.nortatra.familytree.nohttp.ToastUtil.showToast("正在拉流中...");
            }
        } else {
            startPlay();
        }
    }

    /**
     * Reads the play_url field, not startPull's parameter; every call here passes that same field,
     * so they match.
     */
    public void startPlay() {
        // Set before the empty check, so after any attempt a later empty address in startPull
        // shows a toast instead of closing the screen.
        isPulling = true;
        mSurfaceView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(play_url)) {
            Toast.makeText(this, "拉流地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(play_url);
        // setDataSource then prepare; with autoplay on, a finished prepare starts playback.
        if (mAliPlayer != null) {
            mAliPlayer.setDataSource(urlSource);
            mAliPlayer.prepare();
        }
        // The stop button appears only after playback has been requested.
        ll_stop_play.setVisibility(View.VISIBLE);
    }

    /**
     * Stops, detaches the surface, releases and nulls the player so late surface callbacks skip
     * it, then unregisters the receiver; unregisterReceiver throws IllegalArgumentException if it
     * was never registered.
     */
    @Override
    public void onDestroy() {
        if (mAliPlayer != null) {
            stopPlay();
            mAliPlayer.setSurface(null);
            mAliPlayer.release();
            mAliPlayer = null;
        }
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /******************************************SurfaceHodler Callback*********************************************************/
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Hands the player each new surface, including when the surface is rebuilt after returning
        // to the screen.
        if (mAliPlayer != null) {
            mAliPlayer.setSurface(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        if (mAliPlayer != null) {
            // Tells the player the surface size or format changed so it can redraw to fit.
            mAliPlayer.surfaceChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mAliPlayer != null) {
            // Detaches the surface as it goes away so the player stops drawing to it.
            mAliPlayer.setSurface(null);
        }
    }
    /******************************************SurfaceHodler Callback*********************************************************/

    /*请求成功*/
    @Override
    public void onSucceed(int i, Response<JSONObject> response) {
        // code "2000" means success; any other code only shows the server's msg.
        JSONObject object = response.get();
        String code = object.getString("code");
        String msg = object.getString("msg");
        if ("2000".equals(code)) {
            // Gift-list reply: data is a JSON object keyed by gift id, parsed into a TreeMap so
            // entries come in sorted string order, so keys "1", "2", "10" iterate as "1", "10",
            // "2". A parse failure leaves the map null and nothing is added.
            if (i == 1) {
                String data = object.getString("data");
                TreeMap<String, CiTangLiWuBean> liwu_map = null;
                try {
                    liwu_map = JSON.parseObject(data, new TypeReference<TreeMap<String, CiTangLiWuBean>>() {
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (liwu_map != null && liwu_map.size() != 0) {
                    Iterator<Map.Entry<String, CiTangLiWuBean>> iterator = liwu_map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, CiTangLiWuBean> next = iterator.next();
                        String id = next.getKey();
                        CiTangLiWuBean liwu = next.getValue();
                        // Appends to the cache for the current type, keeping each bean and its id
                        // at the same index.
                        if (type == 1) {
                            list_xianghuo.add(liwu);
                            list_xianghuo_id.add(id);
                        } else if (type == 2) {
                            list_xianhua.add(liwu);
                            list_xianhua_id.add(id);
                        } else if (type == 3) {
                            list_gongguo.add(liwu);
                            list_gongguo_id.add(id);
                        }
                    }
                }
                // Then fills the adapter from that cache and opens the picker centered, as the
                // cached path in initListener does; with zero offsets the anchor view only
                // supplies the window.
                if (type == 1) {
                    arrayList.clear();
                    arrayList.addAll(list_xianghuo);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(ll_shangxiang, Gravity.CENTER, 0, 0);
                } else if (type == 2) {
                    arrayList.clear();
                    arrayList.addAll(list_xianhua);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(ll_shangxiang, Gravity.CENTER, 0, 0);
                } else if (type == 3) {
                    arrayList.clear();
                    arrayList.addAll(list_gongguo);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(ll_shangxiang, Gravity.CENTER, 0, 0);
                }
            } else if (i == 2) {//赠送礼物
                JSONObject jsondata = object.getJSONObject("data");
                if (StringUtil.isEmpty(object.getString("data"))) {
                    com.nortatra.familytree.nohttp.ToastUtil.showToast(msg);
                } else {
                    alipay_parameters = jsondata.getString("alipay_parameters");
                    wx_parameters = jsondata.getJSONObject("wx_parameters");
                    payPopup.showAtLocation(ll_gongguo, Gravity.BOTTOM, 0, 0);
                }
                // The gift picker closes in both cases.
                pop_select_liwu.dismiss();
            }
        } else {
            com.nortatra.familytree.nohttp.ToastUtil.showToast(msg);
        }
    }

    @Override
    public void onFailed(int i, Response<JSONObject> response) {

    }

    /**
     * The four payment outcome toasts below are called from AliPayHandler on the main thread and
     * use the application context.
     */
    private void payWaitConfirm() {
        ToastUtil.showToast(FamilyApplication.myApplication, "交易待确认");
    }

    private void payCanceled() {
        ToastUtil.showToast(FamilyApplication.myApplication, "订单已经取消");
    }

    private void paySuccessed() {
        ToastUtil.showToast(FamilyApplication.myApplication, "赠送礼物成功");
    }

    private void payFailed(String err_msg) {
        ToastUtil.showToast(FamilyApplication.myApplication, "支付错误 : " + err_msg);
    }

    /**
     * Static, and reaches the activity only through a SoftReference, so a queued message holds no
     * strong reference to the activity.
     */
    static class AliPayHandler extends Handler {
        private SoftReference<LivePlayActivity> activitySoftReference;
        private static final String TAG = "zyx_alipay";

        public AliPayHandler(LivePlayActivity activity) {
            activitySoftReference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LivePlayActivity mainActivity = activitySoftReference.get();
            // Wraps the result map from the worker thread; "9000" is success, "6001" cancel,
            // "6002" network error and "8000" awaiting confirmation, while any other status such
            // as "4000" reaches the last branch as an unknown error.
            AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
            String statusCode = payResult.getResultStatus();
            Log.d(TAG, "statusCode = " + statusCode);

            if (statusCode.equals(PAY_OK)) {        //支付成功
                mainActivity.paySuccessed();
            } else if (statusCode.equals(PAY_CANCLE)) {     //支付取消
                mainActivity.payCanceled();
            } else if (statusCode.equals(PAY_NET_ERR)) {        //网络错误
                mainActivity.payFailed(NETWORK_ERR);
            } else if (statusCode.equals(PAY_WAIT_CONFIRM)) {        //支付待确认
                mainActivity.payWaitConfirm();
            } else {        //其他错误
                mainActivity.payFailed(UNKNOW_ERR);
            }
        }
    }
//分享出去
    private void showShare(String url, String title) {
        // Initializes ShareSDK and opens the one-key share panel, with the live address as both
        // the title link and the shared link, the stream title inside the text, an icon from the
        // app's internal files folder, and QQ and Qzone hidden.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("姓氏传承");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText("邀请您观看拜祖直播( " + title + " )");
        // imagePath是图片的本地路径
                oks.setImagePath(getFilesDir().toString()+"/ic_launcher.png");
        // 分享链接
        oks.setUrl(url);
        // 隐藏QQ空间和QQ平台
        oks.addHiddenPlatform( QZone.NAME);
        oks.addHiddenPlatform(QQ.NAME);
        oks.show(this);
    }
    /**
     * Listens for the finish action registered in initComponents and shows the gift-success toast
     * when it arrives.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.nortatra.familytree.finish.livectivity")) {
                ToastUtil.showToast(FamilyApplication.myApplication,"赠送礼物成功");
            }
            // abortBroadcast stops an ordered broadcast from reaching lower-priority receivers.
            abortBroadcast(); // 终止广播
        }
    };



}
