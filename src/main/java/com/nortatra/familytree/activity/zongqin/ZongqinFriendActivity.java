/*
 * Lists the user's clan friends page by page and lets each row be followed, unfollowed, deleted,
 * opened or navigated to. initData starts a one-shot AMap location fix. Its callback, or a failed
 * client construction, triggers the first page request, which sends whatever latitude and
 * longitude are held (0.0 with no fix). Responses return to onSucceed keyed by what: 0 for list
 * pages, 1 for follow or unfollow, 2 for delete. A long-press stores currentLongPointPosition,
 * which the popup actions and the delete confirmation read. Pull-to-refresh and load-more share
 * currentPage and loadMore with onSucceed to decide whether a page replaces or extends arrayList.
 */
package com.nortatra.familytree.activity.zongqin;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.zyx.MapNavigationActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.vo.response.ZongqinBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.CstWarnDialog;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

public class ZongqinFriendActivity extends BaseActivity implements HttpListener, PullToRefreshLayout.OnRefreshListener, CstWarnDialog.DialogAction {

    private PullableListView lv_list;
    private PullToRefreshLayout refresh_layout;
    private InnerAdapter adapter;
    private ArrayList<ZongqinBean> arrayList;
    /**
     * One-based page number sent as "p". Refresh and follow changes reset it to 1, and load-more
     * increments it.
     */
    private int currentPage = 1;
    /**
     * True while the latest list request came from load-more. onSucceed then appends instead of
     * clearing, and refreshFinsh ends the load-more spinner instead of the refresh one.
     */
    private boolean loadMore;

    private View focusView;
    private PopupWindow popFoucus;
    private TextView tv_foucus;
    private TextView tv_delete;
    private TextView tv_cancle;
    /**
     * Index into arrayList of the last long-pressed row. The follow and delete actions look up
     * their uid through it when tapped.
     */
    private int currentLongPointPosition = 0;
    /**
     * Set just before the delete request so that its response can find the row by uid.
     */
    private String deleteUid;
    private CstWarnDialog cstWarnDialog;
    /**
     * Latitude and longitude stay 0.0 until a fix succeeds and are sent as 0.0 until then.
     */
    private double latitude; //纬度

    private double longitude; //经度

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // A fix with error code 0 sets the coordinates; on failure the error is shown and
                // the list is requested without them.
                if (aMapLocation.getErrorCode() == 0) {
                    latitude = aMapLocation.getLatitude();
                    longitude = aMapLocation.getLongitude();
                    getList(true);
                } else {
                    if (!StringUtil.isEmpty(aMapLocation.getErrorInfo())) {
                        ToastUtil.showToast(aMapLocation.getErrorInfo());
                    }
                    getList(true);
                }
            } else
                return;
        }
    };
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    @Override
    public void initComponents() {
        cstWarnDialog = new CstWarnDialog(this);
        // The popup view is inflated once and reused for every long-press; its three buttons get
        // their listeners in initListener, which must therefore run after this.
        focusView = LayoutInflater.from(this).inflate(R.layout.pop_zongqinselect, null);
        tv_foucus = (TextView) focusView.findViewById(R.id.tv_foucus);
        tv_delete = (TextView) focusView.findViewById(R.id.tv_delete);
        tv_cancle = (TextView) focusView.findViewById(R.id.tv_cancle);

        popFoucus = getPopupWindow(focusView);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_zongqin_friend);

        lv_list = (PullableListView) findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);


        arrayList = new ArrayList<>();
        // The adapter holds the same list instance that onSucceed clears and fills, so
        // notifyDataSetChanged is enough to redraw it.
        adapter = new InnerAdapter(this, arrayList, R.layout.item_zongqin);
        lv_list.setAdapter(adapter);

    }

    @Override
    public void initListener() {
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The coordinates travel as strings built with "" + double, so a screen with no
                // fix passes "0.0".
                intent.putExtra("lat", "" + latitude);
                intent.putExtra("lng", "" + longitude);
                intent.setClass(ZongqinFriendActivity.this, NeerestFriendActivity.class);
                startActivity(intent);
            }
        });
        tv_foucus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The row's follow state picks the call: is_attention 0 follows, and any other
                // value unfollows.
                if (arrayList.get(currentLongPointPosition).is_attention == 0) {//未关注
                    foucusZongqin(arrayList.get(currentLongPointPosition).other_uid);
                } else {
                    unFoucusZongqin(arrayList.get(currentLongPointPosition).other_uid);
                }
                // The list is reloaded from page 1 once the follow response arrives.
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The confirmation reports back through this activity's DialogAction methods, and
                // sureAndCancleAction performs the delete.
                cstWarnDialog.showDialogAndSureOrCancel("您确认要删除该宗亲好友吗？", 0, null, null, ZongqinFriendActivity.this);
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFoucus.dismiss();
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter(("宗亲好友"));
        findViewById(R.id.tv_right).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_right)).setText("附近好友");
        // The list is loaded from the location callback, or by getLocation when no client can be built.
        getLocation();

    }

    /**
     * 单次定位，定位成功后加载列表
     */
    private void getLocation() {
        try {
            // If construction throws, mLocationClient stays null and the list is loaded without
            // a location.
            mLocationClient = new AMapLocationClient(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }
        if (mLocationClient == null) {
            getList(true);
            return;
        }
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
//初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
//设置定位模式为高精度
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//仅定位一次
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
//给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        //设置定位场景为签到
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        if (null != mLocationClient) {
            mLocationClient.setLocationOption(mLocationOption);
            //设置场景模式后最好调用一次stop，再调用start以保证场景模式生效
            mLocationClient.stopLocation();
            // Starting the client triggers the single fix whose callback loads the first page.
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onDestroy() {
        // Skipped if client construction failed in getLocation.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
            mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
        }
        super.onDestroy();
    }

    private void getList(boolean showLoading) {
        Request request = new FastJsonRequest(HttpAddress.ZONGQIN_LIST);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("p", currentPage);
        // Latitude and longitude are sent on every page, including 0.0 when no fix was obtained.
        request.add("lat", latitude);
        request.add("lng", longitude);
        // The what code is 0. showLoading is true only for the first load from the location path;
        // refresh, load-more and reloads after a follow change pass false.
        request(0, request, this, false, showLoading);
    }

    private void foucusZongqin(String uid) {
        Request request = new FastJsonRequest(HttpAddress.FOUCUS_ZONGQIN_FRIEND);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("other_uid", uid);
        // Follow and unfollow share what 1, so onSucceed handles both responses the same way.
        request(1, request, this, false, true);
    }

    private void unFoucusZongqin(String uid) {
        Request request = new FastJsonRequest(HttpAddress.UNFOUCUS_ZONGQIN_FRIEND);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("other_uid", uid);
        request(1, request, this, false, true);
    }

    private void deleteZongqin(String uid) {
        deleteUid = uid;
        Request request = new FastJsonRequest(HttpAddress.DELETE_ZONGQIN_FRIEND);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("other_uid", uid);
        // The delete uses what 2, and its response removes the row locally instead of reloading.
        request(2, request, this, false, true);
    }


    @Override
    public void onSucceed(int what, Response response) {
        try {
            JSONObject jsonObject = (JSONObject) response.get();
            String msg = jsonObject.getString("msg");
            if ("2000".equals(jsonObject.getString("code"))) {
                if (what == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // A missing data object throws here, and the exception goes to the catch
                    // below.
                    JSONArray arr = data.getJSONArray("list");
                    // An empty or missing list leaves arrayList untouched, for refresh and
                    // load-more alike. currentPage is not rolled back, so after an empty page 3
                    // the next load-more asks for page 4.
                    if (arr != null && arr.size() != 0) {
                        List list = JSON.parseArray(arr.toString(), ZongqinBean.class);
                        // Refresh replaces the rows and load-more appends to them; clearing
                        // happens only once a non-empty page has arrived.
                        if (!loadMore) {
                            arrayList.clear();
                        }
                        if (list != null) {
                            arrayList.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    refreshFinsh();
                } else if (what == 1) {//关注或取消关注
                    if (!StringUtil.isEmpty(msg)) {
                        ToastUtil.showToast(msg);
                    }
                    // A follow change reloads from page 1 in replace mode, so every row shows the
                    // new is_attention state.
                    currentPage = 1;
                    loadMore = false;
                    getList(false);
                } else if (what == 2) {//删除
                    if (!StringUtil.isEmpty(msg)) {
                        ToastUtil.showToast(msg);
                    }
                    // Removes the row by the uid that was sent, so a reload since the long-press
                    // does not matter.
                    for (int i = 0; i < arrayList.size(); i++) {
                        if (deleteUid != null && deleteUid.equals(arrayList.get(i).other_uid)) {
                            arrayList.remove(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (what == 0) {
                refreshFinsh();
            }
        } catch (Exception e) {
            // Any parse error still ends the spinner.
            refreshFinsh();
        }
    }

    @Override
    public void onFailed(int what, Response response) {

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

    /**
     * 刷新完成
     */
    public void refreshFinsh() {
        // loadMore selects which spinner to end, and both always report a result of 0.
        if (loadMore)
            refresh_layout.loadmoreFinish(0);
        else
            refresh_layout.refreshFinish(0);
    }

    /**
     * Ends the pull-down refresh with a result chosen by the caller, unlike refreshFinsh's fixed
     * 0.
     */
    public void downFinsh(int result) {
        refresh_layout.refreshFinish(result);
    }

    /**
     * Ends load-more with a result chosen by the caller.
     */
    public void upFinsh(int result) {
        refresh_layout.loadmoreFinish(result);
    }


    class InnerAdapter extends CommonAdapter<ZongqinBean> {

        public InnerAdapter(Context mContext, List<ZongqinBean> list, int layoutId) {
            super(mContext, list, layoutId);
        }

        @Override
        public void convert(AdapterViewHolder viewHolder, final ZongqinBean item, final int position) {
            // The row binding reads fields from item, and the listeners capture item and position.
            final RelativeLayout rl_item = (RelativeLayout) viewHolder.getView(R.id.rl_item);
            CornerImageView ivHead = (CornerImageView) viewHolder.getView(R.id.iv_head);
            ImageView ivGo = (ImageView) viewHolder.getView(R.id.iv_go);
            TextView tvName = (TextView) viewHolder.getView(R.id.tv_name);
            TextView tvTime = (TextView) viewHolder.getView(R.id.tv_time);
            tvName.setText(item.username);
            if (!StringUtil.isEmpty(item.create_time)) {
                // Appending "000" multiplies the seconds count by 1000 as text, turning it into
                // milliseconds; "1500000000" becomes "1500000000000".
                tvTime.setText(DateUtil.starmpToData(item.create_time + "000", "yyyy-MM-dd"));
            }
            if (!StringUtil.isEmpty(item.avatar)) {
                ImageLoader.getInstance().displayImage(item.avatar, ivHead, GeneralUtil.getHeadOptions());
            }

            rl_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The popup label is set from this row's follow state at the moment of the
                    // press.
                    if (item.is_attention == 0) {//未关注
                        tv_foucus.setText("关注");
                    } else {
                        tv_foucus.setText("取消关注");
                    }
                    // The position is stored so that the popup's follow and delete actions apply
                    // to this row.
                    currentLongPointPosition = position;
                    popFoucus.showAtLocation(rl_item, Gravity.BOTTOM, 0, 0);
                    return true;
                }
            });
            rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ZongqinFriendActivity.this, ZongqinDetailsActivity.class);
                    intent.putExtra("other_uid", arrayList.get(position).other_uid);
                    // Type 1 opens the details screen in chat mode.
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            });
            ivGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty lat or lng blocks navigation. Otherwise both are parsed as doubles,
                    // and a non-numeric string would throw NumberFormatException here.
                    if (StringUtil.isEmpty(item.lat) || StringUtil.isEmpty(item.lng)) {
                        ToastUtil.showToast("对象还未设置位置");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(ZongqinFriendActivity.this, MapNavigationActivity.class);
                    intent.putExtra("name", arrayList.get(position).username);
                    // Latitude is passed as "x" and longitude as "y".
                    intent.putExtra("x", Double.parseDouble(item.lat));
                    intent.putExtra("y", Double.parseDouble(item.lng));
                    startActivity(intent);
                }
            });
        }
    }


    @Override
    public void sureAction() {

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAndCancleAction(int which) {
        // The uid comes from the last long-pressed row, and deleteZongqin records it in deleteUid
        // for the response. getList then re-requests the current page with the current loadMore
        // flag. The which argument is not read.
        deleteZongqin(arrayList.get(currentLongPointPosition).other_uid);
        getList(false);
    }
}
