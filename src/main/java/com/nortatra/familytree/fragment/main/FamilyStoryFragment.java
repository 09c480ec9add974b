/*
 * Shows a paged, sortable list of family stories under a banner carousel, inside a pull-to-refresh
 * layout. Every request goes through the singleton HttpRequest with a flag (0 banner, 1 list, 2
 * like), and one shared callback branches on that flag. The fields currentPage, order, totalPage,
 * downRefresh and upRefresh are shared by the click, refresh and callback code; they decide which
 * page is asked for and which indicator is closed. Without a network, loadData falls back to the
 * list JSON cached under "family_story_frg". A broadcast registered in initData and unregistered
 * in onDestroyView triggers a pull-down refresh.
 */
package com.nortatra.familytree.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.CommonWebActivity;
import com.nortatra.familytree.activity.FamousDetailActivity;
import com.nortatra.familytree.activity.NewGuShiActivity;
import com.nortatra.familytree.activity.familyadd.FamilyIntroActivity;
import com.nortatra.familytree.activity.xiehui.UnionDetailPreviewActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.okhttp.https.bean.ReqBean;
import com.nortatra.familytree.util.CommonReceiver;
import com.nortatra.familytree.vo.request.SayingHallReq;
import com.nortatra.familytree.vo.response.FamilyStoryVO;
import com.nortatra.familytree.vo.response.HomeBannerBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.DateUtil;
import commonutils.GeneralUtil;
import commonutils.NetWorkUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.ImageAutoCycle;
import customviews.ToastUtil;
import customviews.WrapGridView;
import customviews.WrapListView;
import customviews.cstview.MyTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;

public class FamilyStoryFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, View.OnClickListener, CommonReceiver.CommonReceiverCallBack {
    /**
     * Root view inflated in onCreateView; every view lookup in initView goes through it.
     */
    private View frag_saying;
    /**
     * Banner beans kept in the same order as the image paths given to the carousel, so a click
     * position indexes straight into this list.
     */
    private ArrayList<HomeBannerBean> imageList;
    private ImageAutoCycle image_cycle;
    private FamilyStoryAdapter adapter;
    /**
     * Backing list shared with the adapter; parseData changes it in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<FamilyStoryVO> arrayList;
    private CommonReceiver commonReceiver;
    private WrapListView lv_list;
    /**
     * One-based page sent as "p". Load-more increments it; refresh, sort tabs, resume and a
     * successful like reset it to 1; a failed or offline load-more decrements it.
     */
    public int currentPage = 1;
    private PullToRefreshLayout refresh_layout;
    /**
     * Set by pull-down and by the sort tabs; in this class only the rl_nodata click sets it back
     * to false.
     */
    private boolean downRefresh;
    /**
     * True while a load-more is pending; upFinsh clears it.
     */
    private boolean upRefresh;
    /**
     * Taken from "totalPages" of a list response. It starts at 0, so a load-more before any list
     * response only shows the load_finish toast.
     */
    private int totalPage;
    private LinearLayout ll_need;
    private TextView tv_default;
    private TextView tv_day;
    private TextView tv_year;
    /**
     * Sort key sent with the list request: "0" default tab, "1" day tab, "2" year tab.
     */
    private String order = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frag_saying = inflater.inflate(R.layout.frag_family_story, null);
        // The order matters: lists and adapter exist before views are found, listeners are
        // attached once views exist, and initData comes last because it sets the adapter and
        // starts requests.
        initComponents();
        initView();
        initListener();
        initData();
        return frag_saying;
    }

    private void initComponents() {
        arrayList = new ArrayList<>();
        imageList = new ArrayList<>();
        // The adapter wraps arrayList itself, so changes to the list show after
        // notifyDataSetChanged.
        adapter = new FamilyStoryAdapter(activity, arrayList, R.layout.item_family_story);
    }

    private void initView() {
        refresh_layout = (PullToRefreshLayout) frag_saying.findViewById(R.id.refresh_layout);
        image_cycle = (ImageAutoCycle)frag_saying.findViewById(R.id.image_cycle);
        lv_list = (WrapListView)frag_saying.findViewById(R.id.lv_list);
        ll_need = (LinearLayout)frag_saying.findViewById(R.id.ll_need);
        tv_default = (TextView)frag_saying.findViewById(R.id.tv_default);
        tv_day = (TextView)frag_saying.findViewById(R.id.tv_day);
        tv_year = (TextView)frag_saying.findViewById(R.id.tv_year);
    }

    private void initListener() {
        refresh_layout.setOnRefreshListener(this);
        ll_need.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_default.setOnClickListener(this);
        tv_year.setOnClickListener(this);
    }

    private void initData() {
        commonReceiver = new CommonReceiver();
        // Broadcasts with this action reach receiverDone, which runs a pull-down refresh.
        IntentFilter intentFilter = new IntentFilter("com.sayinghall.refresh.zhan");
        commonReceiver.setCallBack(this);
        activity.registerReceiver(commonReceiver, intentFilter);
        lv_list.setAdapter(adapter);
        // The default tab starts selected to match order "0".
        tv_default.setSelected(true);
        // Banner and list requests run at once; their responses are told apart by request flag.
        getBanner();
        loadData();
    }

    private void loadData() {
        boolean isRefresh = NetWorkUtil.isNetworkConnected(activity);
        if(isRefresh){
            getList();
        } else {
            // 无网络时使用缓存
            if(upRefresh){
                // Nothing was loaded offline, so the page moves back, e.g. 3 becomes 2, and
                // load-more closes with failure state 1.
                currentPage--;
                upFinsh(1);
                return;
            }
            // The cache holds only the last page parsed. On pull-down currentPage is 1, so
            // parseData replaces the list with that page.
            String json = FamilyApplication.jsonCache.getAsString("family_story_frg");
            if(!StringUtil.isEmpty(json)){
                parseData(JSON.parseArray(json));
            }
            if(downRefresh){
                downFinsh(0);
            }
        }
    }

    private void getBanner() {
        ReqBean reqBean = new ReqBean();
        HttpRequest httpReq = HttpRequest.getInstance();
        httpReq.setUrl(HttpAddress.FAMILY_STORY_BANNER);
        httpReq.setReqBean(reqBean);
        // Flag 0 sends the response to the banner branch of the callback.
        httpReq.setRequestFlag(0);
        httpReq.start(callback);
    }

    public void getList() {
        SayingHallReq sayingHallBean = new SayingHallReq();
        // A name still equal to its placeholder label means no filter and is sent as an empty
        // string; the same holds for city and area.
        sayingHallBean.setProvince(mCurrentProviceName.equals("省份") ? "" : mCurrentProviceName);
        sayingHallBean.setCity(mCurrentCityName.equals("城市") ? "" : mCurrentCityName);
        sayingHallBean.setArea(mCurrentDistrictName.equals("地区") ? "" : mCurrentDistrictName);
        sayingHallBean.setP(currentPage + "");
        sayingHallBean.setOrder(order);
        // Search text comes from the static inputContent on SayingFragment.
        sayingHallBean.setContent(SayingFragment.inputContent);
        HttpRequest httpReq = HttpRequest.getInstance();
        httpReq.setUrl(HttpAddress.FAMILY_STORY_LIST);
        // Flag 1 routes the response to parseData.
        httpReq.setRequestFlag(1);
        httpReq.setReqBean(sayingHallBean);
        httpReq.start(callback);
    }

    public void pointLike(String id){
        SayingHallReq sayingHallBean = new SayingHallReq();
        // The user id is read from shared preferences under "uid".
        sayingHallBean.setUid( SPUtil.getString(activity, "uid") );
        sayingHallBean.setId(id);
        HttpRequest httpReq = HttpRequest.getInstance();
        httpReq.setUrl(HttpAddress.POINT_LIKE);
        // Flag 2 routes the response to the like branch.
        httpReq.setRequestFlag(2);
        httpReq.setReqBean(sayingHallBean);
        httpReq.start(callback);
    }

    /**
     * One callback serves all three requests, so any change to a flag must match the branch here.
     */
    HttpRequestCallback callback = new HttpRequestCallback() {
        @Override
        protected void onSuccess(Headers responseHeaders, JSONObject jsResult, int requestFlag) {
            super.onSuccess(responseHeaders, jsResult, requestFlag);
            dismissProgressDialog();
            // Code "2000" means success for list and like responses; the banner branch does not
            // check it.
            String code = jsResult.getString("code");
            String message = jsResult.getString("msg");
            if(0 == requestFlag){
                // Cleared before repopulating so positions keep matching the new paths. With empty
                // data the carousel is left as it was.
                imageList.clear();
                JSONArray data = jsResult.getJSONArray("data");
                if(data != null && data.size() != 0){
                    ArrayList<String> listPath = new ArrayList<>();
                    for(int i = 0 ; i < data.size() ; i++){
                        HomeBannerBean bean = JSON.parseObject(data.get(i).toString(), HomeBannerBean.class);
                        imageList.add(bean);
                        listPath.add(bean.imgurl);
                    }
                    image_cycle.setImageResources(getContext(), listPath, mainActivityListener);
                }
            } else if(1 == requestFlag){
                if("2000".equals(code)){
                    // getInteger returns an Integer, and the null check avoids unboxing null;
                    // without it the previous totalPage is kept.
                    if(jsResult.getInteger("totalPages") != null){
                        totalPage = jsResult.getInteger("totalPages");
                    }
                    JSONArray data = jsResult.getJSONArray("data");
                    parseData(data);
                } else {
                    ToastUtil.showToast(activity, message);
                }
            } else if(2 == requestFlag){
                if("2000".equals(code)){
                    // After a successful like the list is requested again from page 1 so the
                    // row shows the new count. The server message is shown whether the like
                    // succeeded or not.
                    currentPage = 1;
                    getList();
                }
                ToastUtil.showToast(activity, message);
            }
            // The refresh and load-more indicators are closed after every response type, including
            // banner and like responses. upFinsh clears the load-more flag; the pull-down flag stays set.
            if(downRefresh){
                downFinsh(0);
            }
            if(upRefresh){
                upFinsh(0);
            }
        }

        @Override
        public void onFailure(int state, String errorInfo, int falg) {
            // The flag is not consulted, so a failed banner or like request also closes whichever
            // indicator is active.
            super.onFailure(state, errorInfo, falg);
            dismissProgressDialog();
            ToastUtil.showToast(FamilyApplication.myApplication, R.string.request_fail);
            if(downRefresh){
                downFinsh(1);
            }
            if(upRefresh){
                // The page rolls back, e.g. 2 becomes 1, so the next load-more asks for page 2
                // again.
                currentPage--;
                upFinsh(1);
            }
        }
    };

    /**
     * Page 1 replaces the list and later pages append. The list is disabled while cleared and
     * enabled again only when data is non-null.
     */
    private void parseData(JSONArray data){
        if(currentPage == 1){
            arrayList.clear();
            lv_list.setEnabled(false);
        }
        if(data != null){
            for(int i = 0 ; i < data.size() ; i++){
                FamilyStoryVO bean = JSON.parseObject(data.get(i).toString(),FamilyStoryVO.class);
                arrayList.add(bean);
            }
            lv_list.setEnabled(true);
            // Overwritten with this page's array only, so the offline fallback shows whichever
            // page was parsed last, even a later one.
            FamilyApplication.jsonCache.put("family_story_frg", data.toString());
        }
        adapter.notifyDataSetChanged();
    }

    // 轮播图点击
    private ImageAutoCycle.ImageCycleViewListener mainActivityListener = new ImageAutoCycle.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View thisView) {
            // cate picks the target: "1" opens the web page with title and id, "2" the detail
            // screen, "3" the family intro with type "1", "4" any app that views the URL.
            String cate = imageList.get(position).cate;
            String linkurl = imageList.get(position).linkurl;
            // An empty linkurl ends the click for every category, even those that only take digits
            // from it.
            if (StringUtil.isEmpty(linkurl)) {
                return;
            }
            Intent in = new Intent();
            if (!StringUtil.isEmpty(cate)) {
                if (cate.equals("1")) { // h5图文模块
                    if (StringUtil.isEmpty(linkurl)) {
                        return;
                    }
                    in.putExtra("title", imageList.get(position).title);
                    in.putExtra("link", linkurl);
                    in.putExtra("id",imageList.get(position).id);
                    in.setClass(activity, CommonWebActivity.class);
                }
                if (cate.equals("2")) { // 详情
                    // The trailing digits of linkurl are passed as the id, for example ".../17"
                    // gives "17".
                    in.putExtra("cid", StringUtil.trailingId(linkurl));
                    in.setClass(activity, FamousDetailActivity.class);
                }
                if (cate.equals("3")) { //家族详情
                    // Same rule as the detail case: the trailing digits of linkurl become the
                    // gid.
                    in.putExtra("gid",StringUtil.trailingId(linkurl));
                    in.putExtra("type","1");
                    in.setClass(activity, FamilyIntroActivity.class);
                }
                if (cate.equals("4")) { // 链接
                    in.setAction(Intent.ACTION_VIEW);
                    in.setData(Uri.parse(linkurl));
                }
                // Starts nothing unless some activity can handle the intent, e.g. a link with no
                // app to open it.
                if (in.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(in);
                }
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Carousel images are loaded through Universal Image Loader.
            ImageLoader.getInstance().displayImage(imageURL, imageView);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the screen for adding a new story.
            case R.id.ll_need:
                startActivity(new Intent(activity,NewGuShiActivity.class));
                break;
            case R.id.tv_default:
                // Each sort tab selects itself and clears the others, resets to page 1 and sets
                // downRefresh so the callback closes the refresh indicator. Tabs call getList
                // directly, so there is no offline cache fallback.
                tv_default.setSelected(true);
                tv_day.setSelected(false);
                tv_year.setSelected(false);
                downRefresh = true;
                order = "0";
                currentPage = 1;
                getList();
                break;
            case R.id.tv_day:
                tv_default.setSelected(false);
                tv_day.setSelected(true);
                tv_year.setSelected(false);
                downRefresh = true;
                currentPage = 1;
                order = "1";
                getList();
                break;
            case R.id.tv_year:
                tv_default.setSelected(false);
                tv_day.setSelected(false);
                tv_year.setSelected(true);
                downRefresh = true;
                order = "2";
                currentPage = 1;
                getList();
                break;
            case R.id.rl_nodata:
                // Clears both flags and shows a progress dialog that the callback dismisses, then
                // reloads through loadData so the cache is used when offline.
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
        // Page 1 through loadData, so offline it shows the cached page.
        downRefresh = true;
        currentPage = 1;
        loadData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        upRefresh = true;
        // E.g. currentPage 2 with totalPage 3 asks for page 3; at 3 of 3 it only shows the toast
        // and closes with state 0.
        if(currentPage < totalPage){
            currentPage++;
            loadData();
        } else {
            ToastUtil.showToast(activity, R.string.load_finish);
            upFinsh(0);
        }
    }

    public void downFinsh(int state){
        // State goes straight to refreshFinish; callers pass 0 after a response or cached data and
        // 1 after a failure.
        refresh_layout.refreshFinish(state);
    }

    public void upFinsh(int state){
        // The flag is cleared first so later responses do not close load-more again.
        upRefresh = false;
        refresh_layout.loadmoreFinish(state);
    }

    /**
     * Binds each story row: author, avatar, place, date, like count and a photo grid.
     */
    class FamilyStoryAdapter extends CommonAdapter<FamilyStoryVO> {
        public FamilyStoryAdapter(final Context context, List<FamilyStoryVO> arrayList, int layoutId) {
            super(context, arrayList, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder holder, FamilyStoryVO item, int position) {
            CornerImageView iv_head = (CornerImageView)holder.getView(R.id.iv_head);
            MyTextView tv_name = (MyTextView)holder.getView(R.id.tv_name);
            MyTextView tv_content = (MyTextView)holder.getView(R.id.tv_content);
            TextView tv_address = (TextView)holder.getView(R.id.tv_address);
            TextView tv_time = (TextView)holder.getView(R.id.tv_time);
            TextView tv_hands = (TextView)holder.getView(R.id.tv_hands);
            WrapGridView wgv_photos = (WrapGridView)holder.getView(R.id.wgv_photos);

            tv_address.setText(item.province + item.city + item.area);
            if(!StringUtil.isEmpty(item.avatar)){
                // The avatar is loaded only when its URL is non-empty.
                ImageLoader.getInstance().displayImage(item.avatar, iv_head, GeneralUtil.getHeadOptions());
            }
            // A new inner adapter is built on each bind for this item's photo list.
            ItemInnerAdapter itemInnerAdapter = new ItemInnerAdapter(activity, item.getImage(), R.layout.item_ryanphoto);
            wgv_photos.setAdapter(itemInnerAdapter);
            tv_name.setMyText(item.user_login);
            tv_content.setMyText(item.content);
            // create_time is in seconds; appending "000" turns it into milliseconds, e.g.
            // "1600000000" becomes "1600000000000", before formatting as a day.
            tv_time.setText(DateUtil.starmpToData(item.create_time + "000", "yyyy-MM-dd"));
            tv_hands.setText(item.like_num);
            tv_hands.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A like sends this story's id; on success the callback reloads page 1.
                    pointLike(item.id);
                }
            });
        }
    }

    /**
     * Shows one story's photo thumbnails. mDatas keeps the whole list so a tap can open the
     * preview on the full set.
     */
    class ItemInnerAdapter extends CommonAdapter<String>{
        List<String> mDatas;
        public ItemInnerAdapter(Context context, List<String> arrayList, int layoutId) {
            super(context, arrayList, layoutId);
            mDatas = arrayList;
        }

        @Override
        public void convert(AdapterViewHolder holder, String item, final int position) {
            ImageView ivItem = (ImageView)holder.getView(R.id.iv_item_photo);
            // Glide shows a loading drawable until the image arrives and an error drawable if it
            // fails.
            Glide.with(activity).load(item)
                    .placeholder(R.drawable.icon_preview_loading)
                    .error(R.drawable.icon_preview_error)
                    .into(ivItem);
            ivItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The full photo list goes in a Bundle as Serializable, with the tapped
                    // position, so the preview opens on that photo.
                    bundle.putSerializable("arrayList", (Serializable) mDatas);
                    Intent intent = new Intent();
                    intent.setClass(activity, UnionDetailPreviewActivity.class);
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void receiverDone() {
        // A received broadcast acts like a user pull-down: downRefresh is set and page 1 is
        // loaded.
        onRefresh(refresh_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested from page 1 on every resume, with the current sort order. The
        // ADD_STORY marker is reset to "0" once it has been seen.
        currentPage = 1;
        getList();
        // The marker comes from shared preferences; nothing else here depends on it.
        String isAddStory = SPUtil.getString(activity, "ADD_STORY");
        if("1".equals(isAddStory)){
            SPUtil.putString(activity, "ADD_STORY", "0");
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerReceiver in initData and runs before super.onDestroyView.
        activity.unregisterReceiver(commonReceiver);
        super.onDestroyView();
    }

}
