/*
 * Builds the home screen: a banner carousel, up to four recommended families, a famous-person list
 * and a paid culture-video list, all filled from one home-data response. onCreateView runs
 * initComponents, initView, initListener and initData in that order. initData ends in loadData,
 * which fetches over the network or, when offline, replays the last cached data object through the
 * same parseData path. parseData refills in place the lists that the adapters were built around,
 * then notifies each adapter. A locked video is bought through a confirm dialog, a server check
 * for a payment key, a bottom popup with a custom number keyboard, and a pay request whose reply
 * marks the row as paid.
 */
package com.nortatra.familytree.fragment.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.CommonWebActivity;
import com.nortatra.familytree.activity.FamilyListActivity;
import com.nortatra.familytree.activity.FamilyRelationActivity;
import com.nortatra.familytree.activity.FamousDetailActivity;
import com.nortatra.familytree.activity.FamousListActivity;
import com.nortatra.familytree.activity.SearchActivity;
import com.nortatra.familytree.activity.familyadd.FamilyIntroActivity;
import com.nortatra.familytree.activity.familyadd.MakeOrEditFamilyActivity;
import com.nortatra.familytree.activity.familyadd.OpenFamilyIntroActivity;
import com.nortatra.familytree.activity.ryan.KeySetActivity;
import com.nortatra.familytree.activity.zyx.WenHuaViedoActivity;
import com.nortatra.familytree.adapter.HomeFamousAdapter;
import com.nortatra.familytree.adapter.RecommendFamilyAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.manager.CheckFamilyIntroManager;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.util.CommonReceiver;
import com.nortatra.familytree.vo.request.CheckReq;
import com.nortatra.familytree.vo.request.FamilyReq;
import com.nortatra.familytree.vo.response.FamilyBean;
import com.nortatra.familytree.vo.response.FamousBean;
import com.nortatra.familytree.vo.response.HomeBannerBean;
import com.nortatra.familytree.vo.response.WenHuaViedo;
import com.nortatra.familytree.zyxpassword.CustomerKeyboard;
import com.nortatra.familytree.zyxpassword.PasswordEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.NetWorkUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;
import customviews.ImageAutoCycle;
import customviews.ToastUtil;
import customviews.WrapGridView;
import customviews.WrapListView;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import refreshframe.PullDownRefreshLayout;

/**
 * 主界面
 */
public class FamilyFragment extends BaseFragment implements View.OnClickListener, PullDownRefreshLayout.OnRefreshListener, CommonReceiver.CommonReceiverCallBack, CstWarnDialog.DialogAction, HttpListener<JSONObject>, CustomerKeyboard.CustomerKeyboardClickListener, PasswordEditText.PasswordFullListener {
    /**
     * Root view inflated in onCreateView; also the anchor the password popup is shown against.
     */
    private View frag_home;
    private PullDownRefreshLayout refresh_layout;
    private CommonReceiver commonReceiver;
    private RelativeLayout rl_famous, rl_family;
    private ImageAutoCycle image_cycle;
    private RelativeLayout rl_viedo; //文化视频
    private MyTextView tv_make,//创建or我的族谱
            tv_family, tv_font;

    private WrapGridView wrap_gv;
    private WrapListView lv_famous;

    private HomeFamousAdapter famousAdapter;
    private RecommendFamilyAdapter recommendFamilyAdapter;

    /**
     * These three lists and arrayList are created once and handed to their adapters, so parseData
     * only clears and refills them; giving a field a new list object would leave its adapter
     * showing the old one.
     */
    private ArrayList<FamousBean> famousList;
    private ArrayList<HomeBannerBean> imageList;
    private ArrayList<FamilyBean> recommendFamilyArrayList;
    private WrapListView listView;
    private int goType = 0; //0创建族谱 1我的族谱

    /**
     * Set from the server's zustatus; when it is not "0" it is also passed as the gid for the
     * user's own family page.
     */
    private String zustatus = "";
    /**
     * Set by onRefresh; when true, getHomeData skips the progress dialog and homeCallback finishes
     * the pull-down layout.
     */
    private boolean refrashRun;

    /**
     * Culture videos shown in listView; payPos indexes into it.
     */
    private List<WenHuaViedo> arrayList;
    /**
     * Raw CommonAdapter built in initData; it is notified after each parseData and after a
     * successful payment.
     */
    CommonAdapter adapter;
    private CstWarnDialog cstWarnDialog;
    /**
     * Position of the last video row whose play was started from its overlay; -1 means none yet,
     * so the first tap on any row counts a play.
     */
    private int startPos = -1;

    /**
     * Popup content holding the close button, password field, custom keyboard and forgot-password
     * link.
     */
    private View pop_tixian;

    private TextView tv_forget_password;
    private ImageView iv_close;
    private PopupWindow popupWindow_password;
    private CustomerKeyboard ck_keyboard;
    private PasswordEditText pet_password;
    /**
     * Row position of the video being paid for, stored when the confirm dialog's sure action fires
     * and read in passwordFull and onSucceed.
     */
    private int payPos;
    private LinearLayout ll_mains;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        frag_home = inflater.inflate(R.layout.frag_home, null);
        // The order matters: the popup and adapters must exist before initView looks up views in
        // pop_tixian and initData attaches the adapters, and initListener needs the views found by
        // initView.
        initComponents();
        initView();
        initListener();
        initData();
        return frag_home;
    }


    private void initComponents() {
        // Inflated here rather than in initView because initView looks up the popup's child views
        // in it.
        pop_tixian = View.inflate(activity, R.layout.pop_tixian, null);
        popupWindow_password = getPopupWindow(pop_tixian);

        cstWarnDialog = new CstWarnDialog(activity);
        arrayList = new ArrayList<>();
        // The receiver listens for the refresh broadcast and calls receiverDone, which reloads the
        // home data; it is unregistered in onDestroy.
        commonReceiver = new CommonReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nortatra.familyintro.refreshmain");
        activity.registerReceiver(commonReceiver, filter);
        commonReceiver.setCallBack(this);

        imageList = new ArrayList<>();
        famousList = new ArrayList<>();
        recommendFamilyArrayList = new ArrayList<>();
        recommendFamilyAdapter = new RecommendFamilyAdapter(getContext(), recommendFamilyArrayList, R.layout.item_home_recommend_family);
        famousAdapter = new HomeFamousAdapter(getContext(), famousList, R.layout.item_home_famous);

    }

    private void initView() {
        refresh_layout = (PullDownRefreshLayout) frag_home.findViewById(R.id.refresh_layout);
        image_cycle = (ImageAutoCycle) frag_home.findViewById(R.id.image_cycle);
        rl_famous = (RelativeLayout) frag_home.findViewById(R.id.rl_famous);
        rl_family = (RelativeLayout) frag_home.findViewById(R.id.rl_family);
        rl_viedo = (RelativeLayout) frag_home.findViewById(R.id.rl_viedo);
        
        wrap_gv = (WrapGridView) frag_home.findViewById(R.id.wrap_gv);
        lv_famous = (WrapListView) frag_home.findViewById(R.id.lv_famous);
        listView = (WrapListView) frag_home.findViewById(R.id.listview);

        tv_make = (MyTextView) frag_home.findViewById(R.id.tv_make);
        tv_family = (MyTextView) frag_home.findViewById(R.id.tv_family);
        tv_font = (MyTextView) frag_home.findViewById(R.id.tv_font);

        iv_close = (ImageView) pop_tixian.findViewById(R.id.iv_close);
        pet_password = (PasswordEditText) pop_tixian.findViewById(R.id.pet_password);
        tv_forget_password = (TextView) pop_tixian.findViewById(R.id.tv_forget_password);
        ck_keyboard = (CustomerKeyboard) pop_tixian.findViewById(R.id.ck_keyboard);
        ll_mains = (LinearLayout) pop_tixian.findViewById(R.id.ll_mains);
    }

    private void initListener() {
        refresh_layout.setOnRefreshListener(this);
        rl_famous.setOnClickListener(this);
        rl_family.setOnClickListener(this);
        tv_make.setOnClickListener(this);
        tv_family.setOnClickListener(this);
        // The position indexes recommendFamilyArrayList, which backs this grid's adapter; gid plus
        // type "1" opens the same family page as a cate 3 banner.
        wrap_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("gid", recommendFamilyArrayList.get(position).id);
                intent.putExtra("type", "1");
                intent.setClass(getContext(), FamilyIntroActivity.class);
                startActivity(intent);
            }
        });
        // Opens the detail page for the tapped famous person by its id, like a cate 2 banner.
        lv_famous.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("cid", famousList.get(position).id);
                intent.setClass(getContext(), FamousDetailActivity.class);
                startActivity(intent);
            }
        });
        tv_font.setOnClickListener(this);

        rl_viedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, WenHuaViedoActivity.class));
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the popup; the password field is reset in passwordFull.
                popupWindow_password.dismiss();
            }
        });
        tv_forget_password.setOnClickListener(this);
        ck_keyboard.setOnClickListener(this);
        // The fragment serves as the keyboard's key listener and the field's full listener, so
        // digit taps go through click and delete, and a complete entry reaches passwordFull.
        ck_keyboard.setOnCustomerKeyboardClickListener(this);
        pet_password.setOnPasswordFullListener(this);

    }

    private void initData() {
        // Each bind resets the row: the pay overlay fl_isPay is shown and the share, delete, edit
        // and time views are hidden, so a recycled row starts from the same state whatever video
        // it held before.
        adapter = new CommonAdapter<WenHuaViedo>(getContext(), arrayList, R.layout.item_videoview) {

            @Override
            public void convert(AdapterViewHolder helper, WenHuaViedo bean, final int position) {
                TextView tv_title = (TextView) helper.getView(R.id.tv_title);
                TextView tv_time = (TextView) helper.getView(R.id.tv_time);
                TextView tv_num = (TextView) helper.getView(R.id.tv_num);
                ImageView iv_fen = (ImageView) helper.getView(R.id.iv_fen);
                ImageView iv_delete = (ImageView) helper.getView(R.id.iv_delete);
                ImageView iv_edit = (ImageView) helper.getView(R.id.iv_edit);
                FrameLayout fl_isPay = (FrameLayout) helper.getView(R.id.fl_isPay);
                fl_isPay.setVisibility(View.VISIBLE);
                iv_fen.setVisibility(View.GONE);
                iv_delete.setVisibility(View.GONE);
                iv_edit.setVisibility(View.GONE);
                tv_time.setVisibility(View.GONE);
                tv_title.setText(bean.title + "");
                tv_num.setVisibility(View.VISIBLE);
                tv_num.setText("播放量: " + bean.play_num);
                final JZVideoPlayerStandard videoplayer = (JZVideoPlayerStandard) helper.getView(R.id.videoplayer);
                // Setup only; playback starts when the overlay tap calls performClick on the
                // player's start button.
                videoplayer.setUp(bean.video_path, 1, "");
                videoplayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(helper.getConvertView().getContext()).load(bean.img_path).into(videoplayer.thumbImageView);
                fl_isPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unpaid: the confirm dialog gets this row's position and this fragment as
                        // its action, and its sure action lands in sureAndCancleAction, which
                        // starts the key check.
                        if (bean.is_pay == 0) {
                            cstWarnDialog.showDialogAndSureOrCancel("确认支付" + bean.coin_num + "家宝金观看视频吗", helper.getPosition(), "确定", "取消", FamilyFragment.this);
                        } else {
                            videoplayer.startButton.performClick();
                            // Counts a play only when a different row is started: tapping row 2
                            // twice sends one request, since startPos is 2 after the first tap,
                            // and tapping row 3 next sends another.
                            if (startPos != position) {
                                requestStratNum(bean.id);
                            }
                            startPos = position;
                            // Stays hidden only until the next bind; any notifyDataSetChanged
                            // shows the overlay again on every row.
                            fl_isPay.setVisibility(View.GONE);
                        }
                    }
                });

                
            }
        };
        // Adapters are attached before loadData so the first parseData notifications reach them.
        listView.setAdapter(adapter);
        wrap_gv.setAdapter(recommendFamilyAdapter);
        lv_famous.setAdapter(famousAdapter);
        loadData();
    }

    /**
     * Reports a play to the server under what code 1; both listener methods are empty, so the
     * reply is ignored.
     */
    private void requestStratNum(String id) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.ADD_PLAY_NUM);
        request.add("video_id", id);
        ((TopActivity) activity).request(1, request, new HttpListener<JSONObject>() {
            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {
            }
        }, false, false);
    }


    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in initComponents.
        activity.unregisterReceiver(commonReceiver);
        super.onDestroy();
    }

    private void loadData() {
        // Online it always asks the server; offline it parses the cached data object saved by
        // homeCallback, and does nothing when nothing is cached yet.
        if (NetWorkUtil.isNetworkConnected(activity)) {
            getHomeData();
        } else {
            String jsonstr = FamilyApplication.jsonCache.getAsString("my_family_frg");
            if (!StringUtil.isEmpty(jsonstr)) {
                JSONObject jBean = JSON.parseObject(jsonstr);
                parseData(jBean);
            }
        }
    }

    //获取首页数据
    public void getHomeData() {
        if(!refrashRun){
            showProgressDialog(getContext());
        }
        FamilyReq reqObject = new FamilyReq();
        // The request carries only the uid stored in SPUtil under "uid".
        reqObject.setUid(SPUtil.getString(getContext(), "uid"));
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.HOME_DATA);
        request.setReqBean(reqObject);
        request.start(homeCallback);
    }

    /**
     * Any reply makes the view visible and dismisses the dialog; only code "2000" updates the
     * screen and the cache, and any other code shows msg as a toast.
     */
    HttpRequestCallback homeCallback = new HttpRequestCallback() {
        @Override
        protected void onSuccess(Headers headers, JSONObject jBean, int resultCode) {
            super.onSuccess(headers, jBean, resultCode);
            frag_home.setVisibility(View.VISIBLE);
            dismissProgressDialog();
            String code = jBean.getString("code");
            String msg = jBean.getString("msg");
            if ("2000".equals(code)) {
                JSONObject jsonObject = jBean.getJSONObject("data");
                parseData(jsonObject);
                // Caches the raw data string under the same key loadData reads offline, so the
                // cached value is already the data object parseData expects.
                FamilyApplication.jsonCache.put("my_family_frg", jBean.getString("data"));
            } else {
                ToastUtil.showToast(activity, msg);
            }
            // A reply that arrives finishes the refresh with 0 even when code was not "2000";
            // onFailure finishes it with 1.
            if (refrashRun) {
                refresh_layout.refreshFinish(0);
            }
        }

        @Override
        public void onFailure(int httpCode, String errorDesc, int resultCode) {
            super.onFailure(httpCode, errorDesc, resultCode);
            dismissProgressDialog();
            if (refrashRun) {
                refresh_layout.refreshFinish(1);
            }
        }
    };


    /**
     * Does nothing for null; otherwise it sets the two button labels and goType, then rebuilds
     * each list in place and notifies its adapter.
     */
    private void parseData(JSONObject jsonObject) {
        if (jsonObject != null) {
            String mystatus = jsonObject.getString("mystatus");
            zustatus = jsonObject.getString("zustatus");
            // mystatus "0" gives the create label and any other value the plain one; tv_family
            // opens FamilyRelationActivity either way.
            if (mystatus.equals("0")) {
                tv_family.setText("创建我的关系");
            } else {
                tv_family.setText("我的关系");
            }
            // Any zustatus other than "0" is saved to SPUtil and sets goType 1, so onClick later
            // opens the family page with zustatus as its gid.
            if (zustatus.equals("0")) {
                goType = 0;
                tv_make.setText("创建我的族谱");
            } else {
                SPUtil.putString(activity, "zustatus", zustatus);
                goType = 1;
                tv_make.setText("我的族谱");
            }
            // imageList and the URL list are filled in the same loop, so a banner's position in
            // the carousel is also its index in imageList, which onImageClick relies on.
            imageList.clear();
            JSONArray jsonArray = jsonObject.getJSONArray("banner");
            if (jsonArray != null && jsonArray.size() != 0) {
                ArrayList<String> stringArrayList = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    HomeBannerBean bean = JSON.parseObject(jsonArray.get(i).toString(), HomeBannerBean.class);
                    imageList.add(bean);
                    stringArrayList.add(bean.imgurl);
                }
                image_cycle.setImageResources(getContext(), stringArrayList, mainActivityListener);
                image_cycle.setVisibility(View.VISIBLE);
            } else {
                image_cycle.setVisibility(View.GONE);
            }

            recommendFamilyArrayList.clear();
            JSONArray gldata = jsonObject.getJSONArray("gldata");
            if (gldata != null && gldata.size() != 0) {
                for (int i = 0; i < gldata.size(); i++) {
                    // Keeps at most four families: with six entries, only indices 0 to 3 are
                    // parsed, though the loop still walks the rest.
                    if (i < 4) {
                        FamilyBean bean = JSON.parseObject(gldata.getJSONObject(i).toString(), FamilyBean.class);
                        recommendFamilyArrayList.add(bean);
                    }
                }
            }
            recommendFamilyAdapter.notifyDataSetChanged();
            famousList.clear();
            Object cbdata = jsonObject.get("cbdata");
            // cbdata is used only when it is a JSON array, and entries that are not objects are
            // skipped; any other shape leaves the famous list empty after the clear.
            if (cbdata != null && cbdata instanceof JSONArray) {
                JSONArray cbArray = (JSONArray) cbdata;
                for (int i = 0; i < cbArray.size(); i++) {
                    if (cbArray.get(i) != null && cbArray.get(i) instanceof JSONObject) {
                        FamousBean bean = JSON.parseObject(cbArray.get(i).toString(), FamousBean.class);
                        famousList.add(bean);
                    }
                }
            }
            famousAdapter.notifyDataSetChanged();
            // culture_data is read as a string and parsed again as a list; an empty or missing
            // value leaves the video list empty after the clear.
            String culture_data = jsonObject.getString("culture_data");
            arrayList.clear();
            if (!StringUtil.isEmpty(culture_data)) {
                List<WenHuaViedo> people = JSON.parseArray(culture_data, WenHuaViedo.class);
                arrayList.addAll(people);
            }
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Handles banner taps. cate selects the target: 1 opens an in-app web page, 2 a famous person,
     * 3 a family, and 4 the system viewer for the link. An empty or any other cate does nothing.
     */
    private ImageAutoCycle.ImageCycleViewListener mainActivityListener = new ImageAutoCycle.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {

            // position indexes imageList, which parseData fills in the carousel's order.
            String type = imageList.get(position).cate;
            Intent intent = new Intent();
            if (StringUtil.isEmpty(type)) {
                return;
            }
            if (type.equals("1")) {
                if (StringUtil.isEmpty(imageList.get(position).linkurl)) {
                    return;
                }
                intent.putExtra("title", imageList.get(position).title);
                intent.putExtra("link", imageList.get(position).linkurl);
                intent.putExtra("id", imageList.get(position).id);
                intent.setClass(activity, CommonWebActivity.class);
            }
            if (type.equals("2")) {
                String url = imageList.get(position).linkurl;
                // The id is taken from the trailing digits of linkurl. For example,
                // ".../detail/7" gives "7" and ".../detail/17" gives "17".
                intent.putExtra("cid", trailingDigits(url));
                intent.setClass(activity, FamousDetailActivity.class);
            }
            if (type.equals("3")) {
                String url = imageList.get(position).linkurl;
                intent.putExtra("gid", trailingDigits(url));
                intent.putExtra("type", "1");
                intent.setClass(activity, FamilyIntroActivity.class);
            }
            // cate 4 sets no component and hands linkurl to whichever app handles ACTION_VIEW for
            // it.
            if (type.equals("4")) {
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(imageList.get(position).linkurl));
            }
            // An intent with neither a component nor an action has nothing to resolve, so this
            // check turns the unmatched cases into a no-op instead of a start call.
            if (intent.getComponent() == null && intent.getAction() == null) {
                return;
            }
            startActivity(intent);
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Carousel images are loaded through Universal Image Loader, while video thumbnails
            // use Glide.
            ImageLoader.getInstance().displayImage(imageURL, imageView);
        }
    };

    /**
     * Scans backward from the end while characters are digits and returns that suffix; a URL
     * ending in a non-digit, such as ".../detail/7a", gives an empty string.
     */
    private static String trailingDigits(String url) {
        int start = url.length();
        while (start > 0 && Character.isDigit(url.charAt(start - 1))) {
            start--;
        }
        return url.substring(start);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_famous:
                startActivity(new Intent(getContext(), FamousListActivity.class));
                break;
            case R.id.rl_family:
                startActivity(new Intent(getContext(), FamilyListActivity.class));
                break;
            case R.id.tv_make:
                // CheckFamilyIntroManager decides which callback runs; onSuccess uses goType from
                // the latest parseData, so before any data arrives it opens the create page.
                CheckFamilyIntroManager.check((TopActivity) activity, new CheckFamilyIntroManager.onCheckListener() {
                    @Override
                    public void onSuccess() {
                        Intent intent1 = new Intent();
                        if (goType == 0) {
                            intent1.putExtra("type", "add");
                            intent1.setClass(activity, MakeOrEditFamilyActivity.class);
                        }
                        if (goType == 1) {
                            intent1.putExtra("type", "3");
                            intent1.putExtra("gid", zustatus);
                            intent1.setClass(activity, FamilyIntroActivity.class);
                        }
                        startActivity(intent1);
                    }

                    @Override
                    public void onGoOpen() {
                        Intent intent1 = new Intent();
                        intent1.setClass(activity, OpenFamilyIntroActivity.class);
                        startActivity(intent1);
                    }
                });

                break;
            case R.id.tv_family: //创建我的关系
                Intent intent2 = new Intent(getContext(), FamilyRelationActivity.class);
                intent2.putExtra("uid", SPUtil.getString(activity, "uid"));
                startActivity(intent2);
                break;
            case R.id.tv_font:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh(PullDownRefreshLayout view) {
        refrashRun = true;
        getHomeData();
    }

    @Override
    public void receiverDone() {
        // Called through commonReceiver when the refresh broadcast arrives, and reloads the home
        // data.
        getHomeData();
    }

    @Override
    public void sureAndCancleAction(int pos) {
        // pos is the row position the adapter gave the dialog; storing it lets passwordFull and
        // onSucceed act on that video after the async key check and the popup.
        payPos = pos;
        checkKey();
    }

    /**
     * Asks the server whether the user has a payment key; checkKeyCallback picks the next step.
     */
    public void checkKey() {
        CheckReq reqObject = new CheckReq();
        reqObject.setUid(SPUtil.getString(activity, "uid"));
        HttpRequest request = HttpRequest.getInstance();
        request.setUrl(HttpAddress.CHECK_KEY);
        request.setReqBean(reqObject);
        request.setRequestFlag(0);
        request.start(checkKeyCallback);
    }

    /**
     * Acts only on resultCode 0, code "2000" and a data object; any other reply shows nothing.
     */
    HttpCallBack checkKeyCallback = new HttpCallBack((TopActivity) activity) {

        @Override
        protected void onSuccess(Headers headers, JSONObject jBean, int resultCode) {
            super.onSuccess(headers, jBean, resultCode);
            String code = jBean.getString("code");
            String msg = jBean.getString("msg");
            if (resultCode == 0 && "2000".equals(code) && jBean.get("data") != null && jBean.get("data") instanceof JSONObject) {
                Integer is_have = jBean.getJSONObject("data").getInteger("is_have");
                // is_have 0 opens KeySetActivity with type "fromeLocal"; any other value hides the
                // soft keyboard and shows the password popup at the bottom of frag_home.
                if (is_have == 0) {
                    Intent intent = new Intent();
                    intent.setClass(activity, KeySetActivity.class);
                    intent.putExtra("type", "fromeLocal");
                    startActivity(intent);
                } else {
                    GeneralUtil.hideKeyboard(activity);
                    popupWindow_password.showAtLocation(frag_home, Gravity.BOTTOM, 0, 0);

                }
            }
        }

        @Override
        public void onFailure(int httpCode, String errorDesc, int resultCode) {
            super.onFailure(httpCode, errorDesc, resultCode);
        }
    };

    @Override
    public void click(String number) {
        // Digits from the custom keyboard go straight into the password field.
        pet_password.addPassword(number);
    }

    @Override
    public void delete() {
        pet_password.deleteLastPassword();
    }

    @Override
    public void passwordFull(String password) {
        // Sends uid, the video id at payPos and the typed password with what code 100, which
        // onSucceed uses to recognise this reply; this fragment is the listener.
        FastJsonRequest request = new FastJsonRequest(HttpAddress.CULTUREVIDEO_PAY_VIDEO);
        request.add("uid", SPUtil.getString(getContext(), "uid"));
        request.add("video_id", arrayList.get(payPos).id);
        request.add("password", password);
        ((MainActivity) activity).request(100, request, this, false, true);
        // The field is cleared and the popup dismissed right away, before the reply, so a failed
        // payment means starting again from the overlay.
        pet_password.deleteAll();
        popupWindow_password.dismiss();
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        // Only the what 100 pay reply is handled; other codes fall through.
        JSONObject jBean = response.get();
        if (what == 100) {
            String code = jBean.getString("code");
            String msg = jBean.getString("msg");
            if ("2000".equals(code)) {
                // Marks the row paid locally and rebinds, so the next overlay tap plays the video
                // instead of opening the dialog; msg is shown as a toast in both branches.
                arrayList.get(payPos).is_pay = 1;
                adapter.notifyDataSetChanged();
                ToastUtil.showToast(activity, msg);
            } else {
                ToastUtil.showToast(activity, msg);
            }
        }

    }

    /**
     * A failed pay request shows no message from this method.
     */
    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    /**
     * This and cancelAction are required by CstWarnDialog.DialogAction but do nothing; the pay
     * flow goes through sureAndCancleAction.
     */
    @Override
    public void sureAction() {

    }

    @Override
    public void cancelAction() {

    }
}
