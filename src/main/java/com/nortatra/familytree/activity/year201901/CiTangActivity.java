/*
 * Shows one memorial hall: it loads the hall's detail, draws its members as a tree, rotates a
 * banner of recent gifts and shows three offering images. Three offering buttons open a popup grid
 * of gifts with a quantity, and the chosen gift is sent to the server. When the server returns
 * payment parameters, the user pays through WeChat or Alipay. Every request goes through
 * request(what, ...) and comes back to onSucceed, which branches on what: 0 is the hall detail, 1
 * is a gift catalogue and 2 is the send result. Responses for 1 and 2 are read using the current
 * value of type, which the offering buttons set before each request. A broadcast with the finish
 * action and a shared-preference flag checked in onResume both reload the detail.
 */
package com.nortatra.familytree.activity.year201901;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.nortatra.familytree.activity.DaoGaoListActivity;
import com.nortatra.familytree.activity.xinyuan.NewCiTangActivity;
import com.nortatra.familytree.activity.xinyuan.NewXianRenActivity;
import com.nortatra.familytree.activity.xinyuan.XianRenActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.pay.AliPayResult;
import com.nortatra.familytree.util.TreeView.HvScrollView;
import com.nortatra.familytree.util.ciTangTreeView.NodeView;
import com.nortatra.familytree.util.ciTangTreeView.TopTreeLayoutManager;
import com.nortatra.familytree.util.ciTangTreeView.TreeView;
import com.nortatra.familytree.util.ciTangTreeView.TreeViewItemClick;
import com.nortatra.familytree.util.ciTangTreeView.TreeViewItemLongClick;
import com.nortatra.familytree.util.ciTangTreeView.modal.NodeModel;
import com.nortatra.familytree.util.ciTangTreeView.modal.TreeModel;
import com.nortatra.familytree.util.ciTangTreeView.utils.DensityUtils;
import com.nortatra.familytree.vo.response.CiTangLiWuBean;
import com.nortatra.familytree.vo.response.CiTangListBean;
import com.nortatra.familytree.vo.response.XianRenDescBean;
import com.superluo.textbannerlibrary.TextBannerView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import universadapter.rv.CommonAdapter;
import universadapter.rv.ViewHolder;

/**
 * All server responses for this screen arrive in onSucceed; the what code passed to request tells
 * them apart.
 */
public class CiTangActivity extends BaseActivity implements HttpListener<JSONObject> {
    private RelativeLayout rl_shangxiang;
    private RelativeLayout rl_songhua;
    private RelativeLayout rl_gongguo;
    private RelativeLayout rl_daogao;

    private HvScrollView hsv_layout;
    private RelativeLayout rl_shangxiang2;
    private RelativeLayout rl_songhua2;
    private RelativeLayout rl_gongguo2;
    private RelativeLayout rl_daogao2;

    private TreeView tree_view;
    private TopTreeLayoutManager treeLayoutManager;
    private TextView tv_right;

    private View v_pop_liwu;
    private PopupWindow pop_select_liwu;
    private RecyclerView rv_liwu;

    private ImageView btn_jian;
    private TextView tv_count;//礼物数量
    private ImageView btn_add;

    private TextView tv_send;
    private RelativeLayout rl_dissmis;

    /**
     * Both ids come from the launching intent and are sent with the detail and gift requests. uid
     * is also compared with the hall owner's uid to decide whether the current user created the
     * hall.
     */
    private String uid;
    private String temple_id;
    public static final String NETWORK_ERR = "网络错误";
    public static final String UNKNOW_ERR = "未知错误";

    /**
     * type picks which cached catalogue, id list and offering image a response applies to. Values
     * outside 1 to 3 match no branch.
     */
    private int type = 1;//1香火 2献花 3供果
    /**
     * Each value list and its id list are filled together from the same map entry, so index i in
     * one matches index i in the other. sendLiWu relies on this to find gift_id from the popup
     * position.
     */
    private ArrayList list_xianghuo;//香火集合
    private ArrayList<String> list_xianghuo_id;//香火id集合

    private ArrayList list_xianhua;//香花集合
    private ArrayList<String> list_xianhua_id;//香花id集合

    private ArrayList list_gongguo;//供果集合
    private ArrayList<String> list_gongguo_id;//供果id集合

    /**
     * Backing list of the popup adapter. It is cleared and refilled with addAll from the catalogue
     * for the current type, so a position in it equals the same position in that catalogue and its
     * id list.
     */
    private ArrayList<CiTangLiWuBean> arrayList;
    private CommonAdapter<CiTangLiWuBean> adapter;
    private ImageView iv_1;
    private ImageView iv_2;
    private ImageView iv_3;
    private TextBannerView tvBanner;
    private boolean isCreateCiTang = false;//当前登录用户是否为此祠堂创建者
    private boolean isPublicCiTang = true;//此祠堂是否公开(默认为公开)

    private View payPopupView;
    private PopupWindow payPopup;
    private IWXAPI mWxApi;
    private String alipay_parameters;
    private JSONObject wx_parameters;
    /**
     * Alipay result status codes, compared in AliPayHandler. Any other code is reported as an
     * unknown error.
     */
    private static final String PAY_WAIT_CONFIRM = "8000";
    private static final String PAY_OK = "9000";
    private static final String PAY_FAILED = "4000";
    private static final String PAY_CANCLE = "6001";
    private static final String PAY_NET_ERR = "6002";
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it. The
     * activity is constructed on the main thread, so handleMessage runs there even though the
     * payment itself runs on a background thread.
     */
    private AliPayHandler mHandler = new AliPayHandler(this);

    private CiTangListBean infoBean;//祠堂信息
    /**
     * Quantity of the selected gift. The minus button keeps it at 1 or more, and it is reset to 1
     * each time the popup opens.
     */
    private int count = 1;

    /**
     * -1 means no gift is selected, and the send button refuses to send in that state.
     */
    private int selectedLiWu = -1;//保存当前的选中的礼物
    /**
     * Remembers the gift being sent so the what == 2 response can show its show_image.
     */
    private CiTangLiWuBean liwu_bean;

    @Override
    public void initComponents() {
        // initView reads v_pop_liwu and adapter, so both must be created here before it runs.
        Intent intent = getIntent();
        temple_id = intent.getStringExtra("temple_id");
        uid = intent.getStringExtra("uid");

        // Registered here and unregistered in onDestroy; the receiver reloads the hall detail.
        IntentFilter filter = new IntentFilter("com.nortatra.familytree.finish.citangactivity");
        registerReceiver(mBroadcastReceiver, filter);

        v_pop_liwu = View.inflate(this, R.layout.pop_select_liwu, null);
        pop_select_liwu = getPopupWindow(v_pop_liwu);

        list_xianghuo = new ArrayList();
        list_xianghuo_id = new ArrayList<>();

        list_xianhua = new ArrayList();
        list_xianhua_id = new ArrayList<>();

        list_gongguo = new ArrayList();
        list_gongguo_id = new ArrayList<>();

        arrayList = new ArrayList<CiTangLiWuBean>();
        // A row is drawn highlighted when its position equals selectedLiWu. A click records the
        // new position and redraws every row, so the old highlight clears.
        adapter = new CommonAdapter<CiTangLiWuBean>(this, arrayList, R.layout.item_citang_liwu) {
            @Override
            public void convert(final ViewHolder holder, final CiTangLiWuBean bean) {
                ImageView iv_img = holder.getView(R.id.iv_img);
                TextView tv_name = holder.getView(R.id.tv_name);
                TextView tv_money = holder.getView(R.id.tv_money);
                LinearLayout ll_bg = holder.getView(R.id.ll_bg);

                if(selectedLiWu == holder.getPosition()){
                    ll_bg.setBackgroundColor(getResources().getColor(R.color.p_grey_400));
                }else{
                    ll_bg.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                }

                Glide.with(CiTangActivity.this).load(bean.image).into(iv_img);
                tv_name.setText(bean.name);

                // money must be a numeric string, because Double.parseDouble throws otherwise. For
                // example, "0.00" parses to 0 and shows the free label, while "5" is shown as is.
                double money= Double.parseDouble(bean.money);
                tv_money.setText( money == 0 ?"免费" : bean.money);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition gives the row's position at click time rather than at
                        // bind time.
                        selectedLiWu = holder.getAdapterPosition();
                        notifyDataSetChanged();
                    }
                });
            }
        };

        payPopupView = LayoutInflater.from(this).inflate(R.layout.pop_payway,null);
        // Builds the WeChat PayReq from wx_parameters stored by the what == 2 response. If a field
        // lookup throws, the exception is printed and the request is still sent with whatever
        // fields were set.
        payPopupView.findViewById(R.id.ll_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayReq request = new PayReq(); //调起微信APP的对象
                try {
                    request.appId = wx_parameters.getString("appid");
                    request.partnerId = wx_parameters.getString("partnerid");
                    request.prepayId= wx_parameters.getString("prepayid");
                    request.nonceStr= wx_parameters.getString("noncestr");
                    request.timeStamp= wx_parameters.getString("timestamp");
                    request.packageValue = wx_parameters.getString("package");
                    request.sign= wx_parameters.getString("sign");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                mWxApi.sendReq(request);
                // Sets the application-wide payment kind to 3, which the field's comment marks as
                // gift giving.
                FamilyApplication.wxPayType = 3;//3 赠送礼物
                payPopup.dismiss();
            }
        });
        payPopupView.findViewById(R.id.ll_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PayTask.payV2 blocks until payment ends, so it runs on a new thread. The result
                // map is handed to mHandler, which processes it on the main thread.
                Thread payThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        PayTask alipay = new PayTask(CiTangActivity.this);
                        Map<String, String> result = alipay.payV2(alipay_parameters, true);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                payThread.start();
                // The chooser closes at once, without waiting for the payment thread.
                payPopup.dismiss();
            }
        });
        payPopup = getPopupWindow(payPopupView);
    }

    /**
     * Posts the send-gift request. The gift id is taken from the id list for the current type at
     * position i, and the total price is unit price times count as a string. Example: money "2.5"
     * with count 3 sends "7.5", and "0" with count 1 sends "0.0". The reply comes back to
     * onSucceed with what == 2.
     */
    private void sendLiWu(CiTangLiWuBean bean,int i) {
        liwu_bean = bean;
        FastJsonRequest request = new FastJsonRequest(HttpAddress.SEND_GIFT);
        request.add("uid",uid);
        request.add("temple_id",temple_id);
        if(type == 1){
            request.add("gift_id",list_xianghuo_id.get(i));
        }else if(type == 2){
            request.add("gift_id",list_xianhua_id.get(i));
        }else if(type == 3){
            request.add("gift_id",list_gongguo_id.get(i));
        }
        request.add("type",type);
        request.add("number",count);
        double money = Double.parseDouble(bean.money);
        request.add("money",""+money*count);
        request(2,request,this,false,true);
    }

    @Override
    public void initView() {
        // The layout must be set before any findViewById on the activity.
        setContentView(R.layout.activity_ci_tang);

        tv_right = findViewById(R.id.tv_right);

        hsv_layout = findViewById(R.id.hsv_layout);
        tree_view = (TreeView) findViewById(R.id.tree_view);

        rl_shangxiang = (RelativeLayout) findViewById(R.id.rl_shangxiang);
        rl_songhua = (RelativeLayout) findViewById(R.id.rl_songhua);
        rl_gongguo = (RelativeLayout) findViewById(R.id.rl_gongguo);
        rl_daogao = (RelativeLayout) findViewById(R.id.rl_daogao);

        rl_shangxiang2 = (RelativeLayout) findViewById(R.id.rl_shangxiang2);
        rl_songhua2 = (RelativeLayout) findViewById(R.id.rl_songhua2);
        rl_gongguo2 = (RelativeLayout) findViewById(R.id.rl_gongguo2);
        rl_daogao2 = (RelativeLayout) findViewById(R.id.rl_daogao2);

        // The popup's views live in v_pop_liwu, not in the activity layout, so they are looked up
        // from that view.
        rv_liwu = v_pop_liwu.findViewById(R.id.rv_liwu);
        rl_dissmis = v_pop_liwu.findViewById(R.id.rl_dissmis);
        btn_jian = v_pop_liwu.findViewById(R.id.btn_jian);
        tv_count = v_pop_liwu.findViewById(R.id.tv_count);
        btn_add = v_pop_liwu.findViewById(R.id.btn_add);
        tv_send = v_pop_liwu.findViewById(R.id.tv_send);

        // Gifts are laid out three per row.
        rv_liwu.setLayoutManager(new GridLayoutManager(this,3));
        rv_liwu.setAdapter(adapter);

        iv_1 = (ImageView) findViewById(R.id.iv_1);
        iv_2 = (ImageView) findViewById(R.id.iv_2);
        iv_3 = (ImageView) findViewById(R.id.iv_3);

        tvBanner = findViewById(R.id.tv_banner);

    }

    @Override
    public void initListener() {
        rl_dissmis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_select_liwu.dismiss();
            }
        });
        // Sets type first, because the catalogue response and the later send both read it. With no
        // cached gifts it requests the catalogue (what 1), and that response opens the popup.
        // Otherwise it shows the cached list with the quantity and selection reset.
        rl_shangxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 1;
                // Only an empty cache triggers a fetch, so if the server returns an empty map,
                // every click fetches again.
                if(list_xianghuo.size() == 0){
                    FastJsonRequest request = new FastJsonRequest(HttpAddress.PERFUME_LIST);
                    request(1,request,CiTangActivity.this,false,true);
                }else{
                    arrayList.clear();
                    arrayList.addAll(list_xianghuo);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(rl_shangxiang,Gravity.CENTER,0,0);
                }

            }
        });
        rl_songhua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 2;
                if(list_xianhua.size() == 0){
                    FastJsonRequest request = new FastJsonRequest(HttpAddress.FLOWER_LIST);
                    request(1,request,CiTangActivity.this,false,true);
                }else{
                    arrayList.clear();
                    arrayList.addAll(list_xianhua);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(rl_songhua,Gravity.CENTER,0,0);
                }

            }
        });
        rl_gongguo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 3;
                if(list_gongguo.size() == 0){
                    FastJsonRequest request = new FastJsonRequest(HttpAddress.FRUIT_LIST);
                    request(1,request,CiTangActivity.this,false,true);
                }else{
                    arrayList.clear();
                    arrayList.addAll(list_gongguo);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(rl_gongguo,Gravity.CENTER,0,0);
                }

            }
        });
        rl_daogao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(CiTangActivity.this,DaoGaoListActivity.class);
                intent.putExtra("temple_id",temple_id);
                startActivity(intent);
            }
        });
        // The second set of buttons calls performClick on the first set, so both share one
        // behaviour.
        rl_songhua2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_songhua.performClick();
            }
        });
        rl_shangxiang2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_shangxiang.performClick();
            }
        });
        rl_gongguo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_gongguo.performClick();
            }
        });
        rl_daogao2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_daogao.performClick();
            }
        });
        // Tapping a member opens its detail screen with the node's value and the creator and
        // public flags.
        tree_view.setTreeViewItemClick(new TreeViewItemClick() {
            @Override
            public void onItemClick(View view) {
                NodeView nodeView = (NodeView) view;
                NodeModel<XianRenDescBean> treeNode = nodeView.getTreeNode();

                Intent intent = new Intent(CiTangActivity.this,XianRenActivity.class);
                intent.putExtra("data",treeNode.getValue());
                intent.putExtra("isCreateCiTang",isCreateCiTang);
                intent.putExtra("isPublicCiTang",isPublicCiTang);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        });
        tree_view.setTreeViewItemLongClick(new TreeViewItemLongClick() {
            @Override
            public void onLongClick(View view) {
                // Only the hall's creator can long-press. The add-member screen receives the hall
                // info and, under the key pid, the pressed node's id.
                if(!isCreateCiTang){
                    return;
                }
                NodeView nodeView = (NodeView) view;
                NodeModel<XianRenDescBean> treeNode = nodeView.getTreeNode();

                Intent intent = new Intent(CiTangActivity.this,NewXianRenActivity.class);
                intent.putExtra("data",infoBean);
                intent.putExtra("pid",treeNode.getValue().id);
                startActivity(intent);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CiTangActivity.this,NewCiTangActivity.class);
                intent.putExtra("data",infoBean);
                startActivity(intent);
            }
        });
        btn_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clamps at 1, so the quantity never drops below one.
                if(count <= 1){
                    count = 1;
                }else{
                    --count;
                }
                tv_count.setText(""+count);
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper bound is applied to the quantity.
                ++count;
                tv_count.setText(""+count);
            }
        });

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedLiWu < 0){
                    com.nortatra.familytree.nohttp.ToastUtil.showToast("请选择要赠送的礼物");
                    return;
                }
                // The same index works in sendLiWu's id list because arrayList mirrors the current
                // type's catalogue.
                sendLiWu(arrayList.get(selectedLiWu),selectedLiWu);
            }
        });
    }

    @Override
    public void initData() {
        // Uses the title extra when present, otherwise a default title.
        if(StringUtil.isEmpty(getIntent().getStringExtra("title"))){
            titleLeftAndCenter("我的祠堂");
        }else{
            titleLeftAndCenter(getIntent().getStringExtra("title"));
        }


        tv_right.setText("修改祠堂");
        getData();

        // The WeChat API object is created and registered here, and the WeChat pay option uses it
        // later.
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        mWxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Requests the hall detail; the reply is handled in onSucceed under what == 0.
     */
    private void getData() {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.TEMPLE_DETAIL);
        request.add("temple_id",temple_id);
        request.add("uid",uid);
        request(0,request,CiTangActivity.this,false,true);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        String code = jsonObject.getString("code");
        String msg = jsonObject.getString("msg");
        if("2000".equals(code)){
            if(what == 0){
                JSONObject dataJO = jsonObject.getJSONObject("data");
                String member = dataJO.getString("member");//祠堂成员
                String info = dataJO.getString("info");//祠堂信息
                String perfume_img = dataJO.getString("perfume_img");//上香图片
                String flower_img = dataJO.getString("flower_img");//献花图片
                String fruit_img = dataJO.getString("fruit_img");//供果图片

                // Each gift entry becomes a line of the form sender + sent + number + gift name
                // for the banner. Any exception while reading the entries is caught, so the rest
                // of the detail still loads.
                JSONArray gift_list = dataJO.getJSONArray("gift_list");//礼物上滚
                try {
                    if(gift_list != null){
                        List<String> banner_str = new ArrayList<String>();
                        for (int i = 0; i < gift_list.size(); i++) {
                            JSONObject gift_jo = (JSONObject) gift_list.get(i);//礼物item
                            String send_user_name = gift_jo.getString("send_user_name");//赠送人昵称
                            String number = gift_jo.getString("number");//数量
                            String gift_name = gift_jo.getString("gift_name");//名称
                            String str = send_user_name + "送出了" + number +"个" + gift_name;
                            banner_str.add(str);
                        }
                        tvBanner.setDatas(banner_str);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


                Glide.with(this).load(perfume_img).into(iv_1);
                Glide.with(this).load(flower_img).into(iv_2);
                Glide.with(this).load(fruit_img).into(iv_3);

                // access equal to "1" marks the hall as public. The edit button is shown, and the
                // creator flag set, only when the owner uid equals uid.
                if(!StringUtil.isEmpty(info)){
                    infoBean = JSON.parseObject(info,CiTangListBean.class);
                    isPublicCiTang = "1".equals(infoBean.access);

                    if(uid.equals(infoBean.uid)){
                        tv_right.setVisibility(View.VISIBLE);
                        isCreateCiTang = true;
                    }else{
                        tv_right.setVisibility(View.GONE);
                        isCreateCiTang = false;
                    }
                }

                if(!StringUtil.isEmpty(member)){
                    List<XianRenDescBean> listDescs = JSON.parseArray(member,XianRenDescBean.class);
                    // The tree is built only when the member array has exactly one top entry.
                    // Otherwise the tree view keeps its previous content.
                    if(listDescs != null && listDescs.size() == 1){
                        NodeModel<XianRenDescBean> treeNode = new NodeModel<>(listDescs.get(0));

                        TreeModel<XianRenDescBean> treeModel = new TreeModel<>(treeNode);//树
                        // Adds every descendant by recursing through each entry's son list.
                        addNode(treeModel,treeNode,listDescs.get(0).son);

                        // Sets 20 dp of vertical and horizontal spacing and a 300 dp line length,
                        // converted to pixels for the layout manager.
                        int verticalSpac = DensityUtils.dp2px(CiTangActivity.this,20);
                        int horizontalSpac = DensityUtils.dp2px(CiTangActivity.this,20);
                        int lineLength = DensityUtils.dp2px(CiTangActivity.this,300);

                        /**创建一个顶部树的特定布局*/
                        treeLayoutManager = new TopTreeLayoutManager(verticalSpac,horizontalSpac,lineLength);
                        tree_view.setTreeLayoutManager(treeLayoutManager);
                        tree_view.setTreeModel(treeModel);

                        // The 500 ms delay lets the tree lay out before its bounds are read. The
                        // horizontal scroll target is left minus the callback's left minus half
                        // the viewport width. Example: 1200 - 200 - 800/2 gives 600.
                        tree_view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int scrollX = treeLayoutManager.onTreeLayoutCallBack().left;
                                hsv_layout.scrollTo(treeLayoutManager.left-scrollX-hsv_layout.getMeasuredWidth()/2,0);
                            }
                        },500);
                    }
                }

            }else if(what == 1){

                // data is an object keyed by gift id. Parsing it into a TreeMap orders the keys as
                // strings, so "10" comes before "2", and that order becomes the popup order.
                String data = jsonObject.getString("data");

                TreeMap<String,CiTangLiWuBean> map = null;
                try {
                    map = JSON.parseObject(data,new TypeReference<TreeMap<String,CiTangLiWuBean>>(){});
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Appends each entry's value and key to the current type's lists at the same
                // index, keeping the two lists aligned.
                if(map != null && map.size() != 0){
                    Set<Map.Entry<String, CiTangLiWuBean>> entrySet = map.entrySet();
                    for(Map.Entry<String, CiTangLiWuBean> entry : entrySet){
                        String key = entry.getKey();
                        CiTangLiWuBean value = entry.getValue();

                        if(type == 1){
                            list_xianghuo.add(value);
                            list_xianghuo_id.add(key);
                        }else if(type == 2){
                            list_xianhua.add(value);
                            list_xianhua_id.add(key);
                        }else if(type == 3){
                            list_gongguo.add(value);
                            list_gongguo_id.add(key);
                        }

                    }
                }

                // Opens the popup with the newly filled catalogue, resetting the quantity and
                // selection just as the cached path does.
                if(type == 1){
                    arrayList.clear();
                    arrayList.addAll(list_xianghuo);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(rl_shangxiang,Gravity.CENTER,0,0);
                }else if(type == 2){
                    arrayList.clear();
                    arrayList.addAll(list_xianhua);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(rl_shangxiang,Gravity.CENTER,0,0);
                }else if(type == 3){
                    arrayList.clear();
                    arrayList.addAll(list_gongguo);
                    adapter.notifyDataSetChanged();
                    tv_count.setText("1");
                    count = 1;
                    selectedLiWu = -1;
                    pop_select_liwu.showAtLocation(rl_shangxiang,Gravity.CENTER,0,0);
                }

            }else if(what == 2){
                // An empty data field means no payment step is needed: the gift's show_image
                // replaces the matching offering image and msg is shown. Otherwise data carries
                // the Alipay and WeChat parameters, and the payment chooser opens.
                JSONObject data = jsonObject.getJSONObject("data");

                if(StringUtil.isEmpty(jsonObject.getString("data"))){
                    if(type == 1){
                        Glide.with(this).load(liwu_bean.show_image).into(iv_1);
                    }else if(type == 2){
                        Glide.with(this).load(liwu_bean.show_image).into(iv_2);
                    }else if(type == 3){
                        Glide.with(this).load(liwu_bean.show_image).into(iv_3);
                    }

                    com.nortatra.familytree.nohttp.ToastUtil.showToast(msg);
                }else{

                    alipay_parameters = data.getString("alipay_parameters");
                    wx_parameters = data.getJSONObject("wx_parameters");
                    payPopup.showAtLocation(tv_right,Gravity.BOTTOM,0,0);
                }

                // The gift popup closes in both cases.
                pop_select_liwu.dismiss();
            }


        }else{
            com.nortatra.familytree.nohttp.ToastUtil.showToast(msg);
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    // 递归用于添加子节点

    /**
     * @param model     树图
     * @param node      主节点
     * @param childList 所有子节点集合
     */
    public void addNode(TreeModel<XianRenDescBean> model, NodeModel<XianRenDescBean> node, List<XianRenDescBean> childList) {
        // Recursion stops at a null or empty son list. Each child is attached under node before
        // its own children are added, so the tree keeps the server's nesting.
        if (null == childList || childList.size() == 0) {
            return;
        }
        for (XianRenDescBean itemNode : childList) {
            NodeModel<XianRenDescBean> tmpNode = new NodeModel<>(itemNode);
            model.addNode(node, tmpNode);
            addNode(model, tmpNode, itemNode.son);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner animates only while the screen is visible, and onStop stops it.
        tvBanner.startViewAnimator();

        // The flag is reset to "0" before reloading, so one update causes one reload.
        if("1".equals(SPUtil.getString(this, "citang_xianren_update"))){
            SPUtil.putString(this, "citang_xianren_update","0");
            getData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        tvBanner.stopViewAnimator();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initComponents.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Holds the activity through a SoftReference, so the pending payment message does not keep a
     * strong reference to it.
     */
    static class AliPayHandler extends Handler {
        private static final String TAG = "zyx_alipay";

        private SoftReference<CiTangActivity> activitySoftReference;

        public AliPayHandler(CiTangActivity activity) {
            super();
            this.activitySoftReference = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CiTangActivity activity = activitySoftReference.get();

            // Wraps the payV2 result map and reads its status code.
            AliPayResult result = new AliPayResult((Map<String, String>) msg.obj);
            // 返回码
            String resultCode = result.getResultStatus();
            Log.d(TAG, "statusCode = " + resultCode);

            // Maps each known Alipay code to a toast. Network error and any unknown code both go
            // to payFailed with different text.
            if (resultCode.equals(PAY_OK)) {
                activity.paySuccessed();
            } else if (resultCode.equals(PAY_CANCLE)) {
                activity.payCanceled();
            } else if (resultCode.equals(PAY_NET_ERR)) {
                activity.payFailed(NETWORK_ERR);
            } else if (resultCode.equals(PAY_WAIT_CONFIRM)) {
                activity.payWaitConfirm();
            } else {
                activity.payFailed(UNKNOW_ERR);
            }
        }

    }

    /**
     * 支付结果
     */
    private void payWaitConfirm() {
        // Each result toast uses the application context rather than the activity.
        ToastUtil.showToast(FamilyApplication.myApplication, "交易待确认");
    }

    private void payCanceled() {
        ToastUtil.showToast(FamilyApplication.myApplication, "订单已经取消");
    }
    private void paySuccessed(){
        ToastUtil.showToast(FamilyApplication.myApplication, "赠送礼物成功");
    }
    private void payFailed(String errMsg){
        ToastUtil.showToast(FamilyApplication.myApplication, "支付错误 : " + errMsg);
    }

    /**
     * On the finish action it reports a successful gift and reloads the detail. abortBroadcast
     * stops an ordered broadcast from reaching lower-priority receivers.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.nortatra.familytree.finish.citangactivity")){
                ToastUtil.showToast(FamilyApplication.myApplication, "赠送礼物成功");
                getData();
            }
            this.abortBroadcast();
        }
    };
}
