/*
 * Shows one ancestor's worship page and lets the user send incense, flower or fruit offerings,
 * paying through WeChat or Alipay when the server asks for payment. initComponents must run before
 * initView, because initView reads views from v_pop_liwu and attaches the gift adapter, both built
 * in initComponents. Each network call carries a request code that onSucceed switches on: 0 loads
 * the detail (member rows, gift banner, altar images), 1 loads a gift catalog for the current
 * type, and 2 sends the chosen gift. The fields type, arrayList, selectedLiWu, count and liwu_bean
 * link a click, its request and its response. A payment-success broadcast and the Alipay handler
 * close the loop after payment.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.bean.RspBean;
import com.nortatra.familytree.pay.AliPayResult;
import com.nortatra.familytree.util.TreeView.HvScrollView;
import com.nortatra.familytree.vo.response.BaiZuListBean;
import com.nortatra.familytree.vo.response.CiTangLiWuBean;
import com.superluo.textbannerlibrary.TextBannerView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.StringUtil;

import customviews.ToastUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import universadapter.rv.CommonAdapter;
import universadapter.rv.ViewHolder;

/**
 * 拜祖详情
 */
public class BaiZudetailsActivity extends BaseActivity implements HttpListener<JSONObject> {

    private TextView tv_right;
    /**
     * Read from the "uid" intent extra. It is sent with the detail and gift requests and passed on
     * to the live and video list screens.
     */
    private String uid;
    /**
     * Read from the "id" intent extra and used as ancestor_id in every request and in the web
     * detail link.
     */
    private String ancestor_id;
    private View pop_baizu_right;
    private PopupWindow popRight;
    private TextView tv_right_1;
    private TextView tv_right_2;
    private TextView tv_right_3;
    private TextBannerView tvBanner;
    private HvScrollView hsv_layout;
    private RecyclerView rv_1;
    private RecyclerView rv_2;
    private RecyclerView rv_3;
    private CommonAdapter<MemberBean> adapter_1;
    /**
     * Backing lists for rv_1..rv_3. They are filled from the "1", "2" and "3" keys of the detail
     * response's member object.
     */
    private ArrayList<MemberBean> list_1;
    private ArrayList<MemberBean> list_2;
    private ArrayList<MemberBean> list_3;
    private CommonAdapter<MemberBean> adapter_2;
    private CommonAdapter<MemberBean> adapter_3;
    private LinearLayout ll_container;

    /**
     * Gift selection popup. Its grid, quantity buttons and send button are looked up in initView
     * from v_pop_liwu.
     */
    private PopupWindow pop_select_liwu;
    private View v_pop_liwu;
    private RecyclerView rv_liwu;
    private RelativeLayout rl_dissmis;
    private ImageView btn_jian;
    private TextView tv_count;
    private ImageView btn_add;
    private TextView tv_send;

    private RelativeLayout rl_shangxiang;
    private ImageView iv_1;
    private ImageView iv_2;
    private ImageView iv_3;
    private RelativeLayout rl_songhua;
    private RelativeLayout rl_gongguo;
    /**
     * Read again when a request 1 or request 2 response arrives, so each response is filed under
     * whichever offering was clicked last.
     */
    private int type = 1;//1上香2送花 3供果
    /**
     * Parallel to list_xianghuo: index i in both lists comes from the same catalog map entry, the
     * key here and the gift bean there. The list_xianhua and list_gongguo pairs follow the same
     * rule.
     */
    private ArrayList<String> list_xianghuo_id;
    private ArrayList<CiTangLiWuBean> list_xianghuo;
    private ArrayList<CiTangLiWuBean> list_gongguo;
    private ArrayList<CiTangLiWuBean> list_xianhua;
    private ArrayList<String> list_xianhua_id;
    private ArrayList<String> list_gongguo_id;
    /**
     * Replaced only when the detail response has a non-empty info string. Otherwise it keeps its
     * previous value.
     */
    private BaiZuListBean infoBean;
    private RelativeLayout rl_shangxiang2;
    private RelativeLayout rl_songhua2;
    private RelativeLayout rl_gongguo2;

    @Override
    public void initComponents() {
        // Both extras are read before any request is built, so getData in initData already has
        // them.
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        ancestor_id = intent.getStringExtra("id");
        list_1 = new ArrayList<>();
        list_2 = new ArrayList<>();
        list_3 = new ArrayList<>();
        //注册广播接收支付，修改祭拜
        IntentFilter filter = new IntentFilter("com.nortatra.familytree.finish.baizuactivity");
        // Paired with unregisterReceiver in onDestroy. The action string must match the one
        // checked in mBroadcastReceiver.
        registerReceiver(mBroadcastReceiver, filter);

        // Inflated here rather than in initView because initView looks up rv_liwu and the count
        // and send views inside it.
        v_pop_liwu = View.inflate(this, R.layout.pop_select_liwu, null);
        pop_select_liwu = getPopupWindow(v_pop_liwu);
        list_xianghuo = new ArrayList<>();
        list_xianghuo_id = new ArrayList<>();
        list_xianhua = new ArrayList<>();
        list_xianhua_id = new ArrayList<>();
        list_gongguo = new ArrayList<>();
        list_gongguo_id = new ArrayList<>();
        arrayList = new ArrayList<>();
        // One grid adapter serves all three offering types. arrayList is refilled from the
        // matching cache each time the popup opens, and the adapter re-reads it on
        // notifyDataSetChanged.
        adapter = new CommonAdapter<CiTangLiWuBean>(this, arrayList, R.layout.item_citang_liwu) {
            @Override
            public void convert(ViewHolder viewHolder, CiTangLiWuBean liWuBean) {
                final ViewHolder holder = viewHolder;
                ImageView iv_img = viewHolder.getView(R.id.iv_img);
                TextView tv_name = viewHolder.getView(R.id.tv_name);
                TextView tv_money = viewHolder.getView(R.id.tv_money);
                LinearLayout ll_bg = viewHolder.getView(R.id.ll_bg);
                // The row at selectedLiWu gets the grey background and every other row gets white.
                // A value of -1 matches no row, so nothing is highlighted.
                ll_bg.setBackgroundColor(selectedLiWu == viewHolder.getPosition() ? getResources().getColor(R.color.p_grey_400) : getResources().getColor(R.color.colorWhite));
                Glide.with(BaiZudetailsActivity.this).load(liWuBean.image).into(iv_img);
                tv_name.setText(liWuBean.name);
                // money is compared as a number, so "0" and "0.00" both show 免费. Any other value
                // is shown as the raw string, for example "5.5".
                tv_money.setText(Double.parseDouble(liWuBean.money)==0?"免费":liWuBean.money);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at click time because recycled holders are
                        // rebound to other positions. The full refresh that follows rebinds every
                        // row, which also clears the previous highlight.
                        selectedLiWu = holder.getAdapterPosition();
                        notifyDataSetChanged();
                    }
                });
            }
        };
        // Payment-method sheet, shown from the request 2 handler when the server returns payment
        // data.
        payPopupView = LayoutInflater.from(this).inflate(R.layout.pop_payway, null);
        //微信支付
        payPopupView.findViewById(R.id.ll_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are copied from wx_parameters, which the last request 2 response set. An
                // exception while reading them is caught and printed, and the request is still
                // sent with whatever fields were filled.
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
                // Uses mWxApi, which initData creates and registers, so this click works only
                // after initData has run.
                mWxApi.sendReq(req);
                FamilyApplication.wxPayType = 4;
                payPopup.dismiss();
            }
        });

        payPopupView.findViewById(R.id.ll_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result
                // map goes back through mHandler with what = 1.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        PayTask aliPay = new PayTask(BaiZudetailsActivity.this);
                        // The second argument asks the Alipay SDK to show its own loading
                        // indicator during the call.
                        Map<String, String> result = aliPay.payV2(alipay_parameters, true);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                thread.start();
                // The sheet is dismissed right away. It does not wait for the payment thread to
                // finish.
                payPopup.dismiss();
            }
        });
        payPopup = getPopupWindow(payPopupView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in initComponents. Without this the activity would keep
        // receiving broadcasts after destruction.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_bai_zudetails);
        tv_right = findViewById(R.id.tv_right);

        pop_baizu_right = View.inflate(this, R.layout.pop_baizu_right, null);
        // Full-screen popup. Tapping its background (rl_bg) closes it, and each menu entry closes
        // it after starting its screen.
        popRight = new PopupWindow(pop_baizu_right, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
        tv_right_1 = pop_baizu_right.findViewById(R.id.tv_right_1);
        tv_right_2 = pop_baizu_right.findViewById(R.id.tv_right_2);
        tv_right_3 = pop_baizu_right.findViewById(R.id.tv_right_3);

        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_2 = (ImageView) findViewById(R.id.iv_2);
        iv_3 = (ImageView) findViewById(R.id.iv_3);

        tvBanner = findViewById(R.id.tv_banner);
        hsv_layout = findViewById(R.id.hsv_layout);
        rv_1 = findViewById(R.id.rv_1);
        rv_2 = findViewById(R.id.rv_2);
        rv_3 = findViewById(R.id.rv_3);
        ll_container = findViewById(R.id.ll_container);

        // These lookups depend on v_pop_liwu already being inflated in initComponents.
        rv_liwu = v_pop_liwu.findViewById(R.id.rv_liwu);
        rl_dissmis = v_pop_liwu.findViewById(R.id.rl_dissmis);
        btn_jian = v_pop_liwu.findViewById(R.id.btn_jian);
        tv_count = v_pop_liwu.findViewById(R.id.tv_count);
        btn_add = v_pop_liwu.findViewById(R.id.btn_add);
        tv_send = v_pop_liwu.findViewById(R.id.tv_send);

        rl_shangxiang = (RelativeLayout) findViewById(R.id.rl_shangxiang);
        rl_shangxiang2 = (RelativeLayout) findViewById(R.id.rl_shangxiang2);
        rl_songhua = (RelativeLayout) findViewById(R.id.rl_songhua);
        rl_songhua2 = (RelativeLayout) findViewById(R.id.rl_songhua2);
        rl_gongguo = (RelativeLayout) findViewById(R.id.rl_gongguo);
        rl_gongguo2 = (RelativeLayout) findViewById(R.id.rl_gongguo2);

        // Three-column grid. Clicking a cell only records selectedLiWu; sending happens through
        // tv_send.
        rv_liwu.setLayoutManager(new GridLayoutManager(this, 3));
        rv_liwu.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the right-hand menu, whose three entries are wired below.
                popRight.showAtLocation(tv_right, Gravity.CENTER, 0, 0);
            }
        });
        tv_right_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the same uid and id extras this screen received, so the live list opens
                // for the same ancestor.
                Intent intent = new Intent(BaiZudetailsActivity.this, LiveListActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("id", ancestor_id);
                startActivity(intent);
                popRight.dismiss();
            }
        });
        tv_right_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaiZudetailsActivity.this, BaizuVideoListActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("id", ancestor_id);
                startActivity(intent);
                popRight.dismiss();
            }
        });
        tv_right_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BaiZudetailsActivity.this, CommonWebActivity.class);
                intent.putExtra("title", "拜祖详情");
                // Builds the page address from the ancestor id, for example id 12 gives BASE_URL +
                // "/note/ancestor_detail?id=12".
                intent.putExtra("link", HttpAddress.BASE_URL + "/note/ancestor_detail?id=" + ancestor_id);
                startActivity(intent);
                popRight.dismiss();
            }
        });
        pop_baizu_right.findViewById(R.id.rl_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popRight.dismiss();
            }
        });

        rl_dissmis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_select_liwu.dismiss();

            }
        });

        // The first click with an empty cache sends request 1, and the popup is opened later by
        // onSucceed. Later clicks reuse the cache, reset the quantity to 1 and the selection to
        // none, then show the popup. If the catalog arrives empty, the cache stays empty and the
        // next click requests it again.
        rl_shangxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                if (list_xianghuo.size() == 0) {
                    FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.PERFUME_LIST);
                    request(1, fastJsonRequest, BaiZudetailsActivity.this, false, true);

                } else {
                    arrayList.clear();
                    arrayList.addAll(list_xianghuo);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu= -1;
                    pop_select_liwu.showAtLocation(rl_shangxiang, Gravity.CENTER, 0, 0);
                }
            }
        });
        // Delegates to rl_shangxiang so both views share one handler and one type setting.
        // rl_songhua2 and rl_gongguo2 do the same for their offerings.
        rl_shangxiang2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_shangxiang.performClick();
            }
        });
        rl_songhua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                if (list_xianhua.size() == 0) {
                    FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.FLOWER_LIST);
                    request(1, fastJsonRequest,BaiZudetailsActivity.this, false, true);

                } else {
                    arrayList.clear();
                    arrayList.addAll(list_xianhua);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(rl_songhua, Gravity.CENTER, 0, 0);

                }
            }
        });
        rl_songhua2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_songhua.performClick();
            }
        });
        rl_gongguo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 3;
                if (list_gongguo.size() == 0) {
                    FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.FRUIT_LIST);
                    request(1, fastJsonRequest, BaiZudetailsActivity.this, false, true);
                } else {
                    arrayList.clear();
                    arrayList.addAll(list_gongguo);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(rl_gongguo, Gravity.CENTER, 0, 0);

                }
            }
        });
        rl_gongguo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_gongguo.performClick();
            }
        });
        btn_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps count at 1 or more. A click at 1 leaves it at 1.
                if (count <= 1) {
                    count = 1;
                } else {
                    count--;
                }
                tv_count.setText(count + "");
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increment, so the label shows the new value: from 3 the label becomes "4".
                tv_count.setText(++count + "");
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 1上香2送花 3供果
                // -1 means no gift is picked. The value is reset to -1 each time the popup opens
                // for a type.
                if (selectedLiWu < 0) {
                    com.nortatra.familytree.nohttp.ToastUtil.showToast("请选择要赠送的礼物");
                    return;
                }
                // selectedLiWu indexes arrayList, which holds the current type's cache in the same
                // order. sendLiWu therefore reuses the same index for the matching id list.
                sendLiWu(arrayList.get(selectedLiWu), selectedLiWu);

            }
        });
    }

    /**
     * Sends request 2 for the picked gift. liwu_bean is kept so the success branch can show its
     * show_image. The gift_id comes from the id list for the current type at the same index. The
     * total is the unit price times count, turned into text by Double: "2.5" × 3 gives "7.5", and
     * "10" × 2 gives "20.0".
     */
    private void sendLiWu(CiTangLiWuBean liWuBean, int position) {
        liwu_bean = liWuBean;
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.ANCESTOR_SEND_GIFT);
        fastJsonRequest.add("uid", uid);
        fastJsonRequest.add("ancestor_id", ancestor_id);
        if (type == 1) {
            fastJsonRequest.add("gift_id", list_xianghuo_id.get(position));
        } else if (type == 2) {
            fastJsonRequest.add("gift_id", list_xianhua_id.get(position));
        } else if (type == 3) {
            fastJsonRequest.add("gift_id", list_gongguo_id.get(position));
        }
        fastJsonRequest.add("type", type);
        fastJsonRequest.add("number", count);
        fastJsonRequest.add("money", (Double.parseDouble(liWuBean.money) * count)+"");
        request(2, fastJsonRequest, BaiZudetailsActivity.this, false, true);
    }

    @Override
    public void initData() {
        // Sets up the three horizontal member rows and their adapters before getData runs, so the
        // request 0 response can notify them.
        titleLeftAndCenter("拜祖详情");
        tv_right.setText("直播");
        tv_right.setVisibility(View.VISIBLE);
        rv_1.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_3.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        adapter_1 = new CommonAdapter<MemberBean>(this, list_1, R.layout.item_baidu_details_list) {
            @Override
            public void convert(ViewHolder viewHolder, MemberBean memberBean) {
                ImageView iv_img = viewHolder.getView(R.id.iv_img);
                TextView tv_name = viewHolder.getView(R.id.tv_name);
                Glide.with(BaiZudetailsActivity.this).load(memberBean.avatar).into(iv_img);
                tv_name.setText(memberBean.name);
            }
        };
        rv_1.setAdapter(adapter_1);

        adapter_2 = new CommonAdapter<MemberBean>(this, list_2, R.layout.item_baidu_details_list) {
            @Override
            public void convert(ViewHolder viewHolder, MemberBean memberBean) {
                ImageView iv_img = viewHolder.getView(R.id.iv_img);
                TextView tv_name = viewHolder.getView(R.id.tv_name);
                Glide.with(BaiZudetailsActivity.this).load(memberBean.avatar).into(iv_img);
                tv_name.setText(memberBean.name);
            }
        };
        rv_2.setAdapter(adapter_2);

        adapter_3 = new CommonAdapter<MemberBean>(this, list_3, R.layout.item_baidu_details_list) {
            @Override
            public void convert(ViewHolder viewHolder, MemberBean memberBean) {
                ImageView iv_img = viewHolder.getView(R.id.iv_img);
                TextView tv_name = viewHolder.getView(R.id.tv_name);
                Glide.with(BaiZudetailsActivity.this).load(memberBean.avatar).into(iv_img);
                tv_name.setText(memberBean.name);
            }
        };
        rv_3.setAdapter(adapter_3);

        getData();
        // Creates and registers the WeChat API used by the payment sheet's WeChat button.
        mWxApi = WXAPIFactory.createWXAPI(BaiZudetailsActivity.this, "WX_APP_ID_PLACEHOLDER", true);
        mWxApi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * Request 0. Called once from initData and again from the payment-success broadcast to refresh
     * the page.
     */
    private void getData() {
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.ANCESTOR_DETAIL);
        fastJsonRequest.add("ancestor_id", ancestor_id);
        fastJsonRequest.add("uid", uid);
        request(0, fastJsonRequest, BaiZudetailsActivity.this, false, true);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject resultObj = response.get();
        String code = resultObj.getString("code");
        String msg = resultObj.getString("msg");
        if ("2000".equals(code)) {
            if (what == 0) {
                JSONObject dataObj = resultObj.getJSONObject("data");
                JSONObject member = dataObj.getJSONObject("member");
                String info = dataObj.getString("info");
                String perfume_img = dataObj.getString("perfume_img");
                String flower_img = dataObj.getString("flower_img");
                String fruit_img = dataObj.getString("fruit_img");
                JSONArray list_gift = dataObj.getJSONArray("gift_list");
                // Builds one banner line per entry as name + 送出了 + number + 个 + gift. For example,
                // sender A, number 2 and gift X give "A送出了2个X". Any exception leaves the banner
                // with its previous data.
                if (list_gift != null) {
                    try {
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < list_gift.size(); i++) {
                            JSONObject jsonObject = (JSONObject) list_gift.get(i);
                            String send_user_name = jsonObject.getString("send_user_name");
                            String number = jsonObject.getString("number");
                            String gift_name = jsonObject.getString("gift_name");

                            list.add(send_user_name + "送出了" + number + "个" + gift_name);
                        }
                        tvBanner.setDatas(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Glide.with(BaiZudetailsActivity.this).load(perfume_img).into(iv_1);
                Glide.with(BaiZudetailsActivity.this).load(flower_img).into(iv_2);
                Glide.with(BaiZudetailsActivity.this).load(fruit_img).into(iv_3);
                if (!StringUtil.isEmpty(info))
                    infoBean = JSON.parseObject(info, BaiZuListBean.class);

                // The rows are cleared before refilling, so a refresh from the broadcast does not
                // duplicate members.
                list_1.clear();
                list_2.clear();
                list_3.clear();
                if (member != null) {
                    // A missing key makes getString return null and parseArray return null, which
                    // the checks below skip, leaving that row empty.
                    List<MemberBean> members_1 = JSON.parseArray(member.getString("1"), MemberBean.class);
                    List<MemberBean> members_2 = JSON.parseArray(member.getString("2"), MemberBean.class);
                    List<MemberBean> members_3 = JSON.parseArray(member.getString("3"), MemberBean.class);
                    if (members_1 != null) {
                        list_1.addAll(members_1);
                    }
                    if (members_2 != null) {
                        list_2.addAll(members_2);
                    }
                    if (members_3 != null) {
                        list_3.addAll(members_3);
                    }
                    // scroll to the middle of the widest row
                    rv_1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<Integer> bYSortList = new ArrayList<>();
                            bYSortList.add(rv_1.getMeasuredWidth());
                            bYSortList.add(rv_2.getMeasuredWidth());
                            bYSortList.add(rv_3.getMeasuredWidth());
                            hsv_layout.scrollTo(Collections.max(bYSortList) / 2, 0);
                        }
                    }, 500);
                }
                adapter_1.notifyDataSetChanged();
                adapter_2.notifyDataSetChanged();
                adapter_3.notifyDataSetChanged();

            } else if (what == 1) {//礼物列表
                // Parsed into a TreeMap, so entries come out in string key order ("10" before
                // "2"), and that order fixes the grid's index order. A parse error leaves the map
                // null; nothing is cached, but the popup below still opens.
                String data = resultObj.getString("data");
                TreeMap<String, CiTangLiWuBean> liwuBeanTreeMap = null;
                try {
                    liwuBeanTreeMap = JSON.parseObject(data, new TypeReference<TreeMap<String, CiTangLiWuBean>>() {
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Appends each entry to the current type's cache and its key to the matching id
                // list, keeping the two lists aligned by index.
                if (liwuBeanTreeMap != null && liwuBeanTreeMap.size() != 0) {
                    Set<Map.Entry<String, CiTangLiWuBean>> entrySet = liwuBeanTreeMap.entrySet();
                    Iterator<Map.Entry<String, CiTangLiWuBean>> iterator = entrySet.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, CiTangLiWuBean> entry = iterator.next();
                        String key = entry.getKey();
                        CiTangLiWuBean value = entry.getValue();
                        if (type == 1) {
                            list_xianghuo.add(value);
                            list_xianghuo_id.add(key);
                        } else if (type == 2) {
                            list_xianhua.add(value);
                            list_xianhua_id.add(key);
                        } else if (type == 3) {
                            list_gongguo.add(value);
                            list_gongguo_id.add(key);
                        }
                    }
                }
                // Does the same reset and show as the cached path in the click handlers: load the
                // grid, set the quantity to 1, clear the selection, then open the popup.
                if (type == 1) {
                    arrayList.clear();
                    arrayList.addAll(list_xianghuo);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(rl_shangxiang, Gravity.CENTER, 0, 0);
                } else if (type == 2) {
                    arrayList.clear();
                    arrayList.addAll(list_xianhua);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(rl_shangxiang, Gravity.CENTER, 0, 0);
                } else if (type == 3) {
                    arrayList.clear();
                    arrayList.addAll(list_gongguo);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(rl_shangxiang, Gravity.CENTER, 0, 0);
                }

            } else if (what == 2) { //拜祖送礼物
                // An empty data value means the gift was sent with no payment needed. Otherwise
                // data carries the payment parameters.
                JSONObject dataObj = resultObj.getJSONObject("data");
                String data = resultObj.getString("data");
                if (StringUtil.isEmpty(data)) {
                    //成功
                    if (type == 1) {
                        // Replaces the altar image for the sent offering type with the sent gift's
                        // show_image.
                        Glide.with(BaiZudetailsActivity.this).load(liwu_bean.show_image).into(iv_1);
                    } else if (type == 2) {
                        Glide.with(BaiZudetailsActivity.this).load(liwu_bean.show_image).into(iv_2);
                    } else if (type == 3) {
                        Glide.with(BaiZudetailsActivity.this).load(liwu_bean.show_image).into(iv_3);
                    }
                    com.nortatra.familytree.nohttp.ToastUtil.showToast(msg);
                } else {//需要支付
                    // Stored for the payment sheet's click handlers. The WeChat button reads
                    // wx_parameters and the Alipay button passes alipay_parameters to payV2.
                    alipay_parameters = dataObj.getString("alipay_parameters");
                    wx_parameters = dataObj.getJSONObject("wx_parameters");
                    payPopup.showAtLocation(tv_right, Gravity.BOTTOM, 0, 0);
                }
                // The gift popup closes in both branches.
                pop_select_liwu.dismiss();
            }
        } else {
            com.nortatra.familytree.nohttp.ToastUtil.showToast(msg);
        }

    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    @Override
    protected void onResume() {
        // The banner animation starts here and stops in onStop, so it runs only while the screen
        // is visible.
        super.onResume();
        tvBanner.startViewAnimator();
    }

    @Override
    protected void onStop() {
        super.onStop();
        tvBanner.stopViewAnimator();
    }

    /**
     * Filled by fastjson parseArray from the detail response. avatar and name keep their initial
     * values when the JSON has no such field.
     */
    public static class MemberBean extends RspBean {
        public String id;
        public String ancestor_id;
        public String avatar = "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fb.zol-img.com.cn%2Fdesk%2Fbizhi%2Fimage%2F1%2F1680x1050%2F1349289433496.jpg&refer=http%3A%2F%2Fb.zol-img.com.cn&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=jpeg?sec=1618392106&t=f3305e2668a162d83fd2c5830dd4aec7";
        public String name = "美女耶";
        public String level;
        public String create_time;
    }


    /**
     * The gift list currently shown in the popup grid. It is refilled from one of the three caches
     * on each open.
     */
    private ArrayList<CiTangLiWuBean> arrayList;
    private CommonAdapter<CiTangLiWuBean> adapter;
    /**
     * Quantity to send, kept at 1 or more by btn_jian. It is reset to 1 on each popup open.
     */
    private int count = 1;
    private PopupWindow payPopup;
    private View payPopupView;
    private int selectedLiWu = -1;
    private IWXAPI mWxApi;
    private String alipay_parameters;
    /**
     * The gift passed to the last sendLiWu call. The request 2 success branch reads its
     * show_image.
     */
    private CiTangLiWuBean liwu_bean;
    private JSONObject wx_parameters;

    //支付成功，广播拜祖动页面
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.nortatra.familytree.finish.baizuactivity")) {
                ToastUtil.showToast(FamilyApplication.myApplication, "赠送礼物成功");
                getData();
            }
            abortBroadcast();
        }
    };

    public static final String NETWORK_ERR = "网络错误";
    public static final String UNKNOW_ERR = "未知错误";
    /**
     * Alipay resultStatus values checked by AliPayHandler. A status other than 9000, 6001, 6002 or
     * 8000 is reported as UNKNOW_ERR.
     */
    private static final String PAY_OK = "9000";
    private static final String PAY_CANCLE = "6001";
    private static final String PAY_NET_ERR = "6002";
    private static final String PAY_WAIT_CONFIRM = "8000";
    private static final String PAY_FAILED = "4000";
    /**
     * Built during field initialization, so it is bound to the looper of the thread creating the
     * activity, and handleMessage runs there instead of on the payment thread.
     */
    private AliPayHandler mHandler = new AliPayHandler(this);

    /**
     * Static, so it holds no implicit reference to the activity. It reaches the activity only
     * through the SoftReference.
     */
    static class AliPayHandler extends Handler {
        private static final String TAG = "zyx_alipay";
        private SoftReference<BaiZudetailsActivity> activitySoftReference;

        public AliPayHandler(BaiZudetailsActivity activity) {
            activitySoftReference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BaiZudetailsActivity activity = activitySoftReference.get();
            // The result map that payV2 returned on the payment thread. AliPayResult reads
            // resultStatus from it.
            Map<String, String> payResultObj = (Map<String, String>) msg.obj;
            AliPayResult payResult = new AliPayResult(payResultObj);
            String statusCode = payResult.getResultStatus();
            Log.d(TAG, "statusCode = " + statusCode);
            // Each status goes to one toast method. Success only toasts here; the page refresh
            // happens in mBroadcastReceiver.
            if (statusCode.equals(PAY_OK)) {
                activity.paySuccessed();
            } else if (statusCode.equals(PAY_CANCLE)) {
                activity.payCanceled();
            } else if (statusCode.equals(PAY_NET_ERR)) {
                activity.payFailed(NETWORK_ERR);
            } else if (statusCode.equals(PAY_WAIT_CONFIRM)) {
                activity.payWaitConfirm();
            } else {
                activity.payFailed(UNKNOW_ERR);
            }

        }
    }

    private void payWaitConfirm() {
        ToastUtil.showToast(FamilyApplication.myApplication, "交易待确认");
    }

    private void payCanceled() {
        ToastUtil.showToast(FamilyApplication.myApplication, "订单已经取消");
    }

    private void paySuccessed() {
        ToastUtil.showToast(FamilyApplication.myApplication, "赠送礼物成功");
    }

    /**
     * The reason is added after the fixed prefix: a network error shows "支付错误 : 网络错误".
     */
    private void payFailed(String err) {
        ToastUtil.showToast(FamilyApplication.myApplication, "支付错误 : " + err);
    }
}
