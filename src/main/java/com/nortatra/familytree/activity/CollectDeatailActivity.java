/*
 * Shows one collection item, chosen by the "eid" extra, and lets the user like it, call its owner
 * or open it for editing. Two requests, detail (flag 0) and like toggle (flag 1), share one
 * callback that branches on requestFlag and only acts on code "2000". The detail reply's "imgurl"
 * string is parsed into a key-to-URL map, ordered by numeric key into imageList, and fed to a
 * cycling banner whose taps open a zoom gallery. The "showtype" extra read in initComponents is
 * dereferenced in initView, so it must be read first. A receiver registered in initComponents and
 * removed in onDestroy lets the edit screen close this screen or make it reload.
 */
package com.nortatra.familytree.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.photoslib.PopZoomGallery;
import com.nortatra.familytree.photoslib.ZoomGalleryAdapter;
import com.nortatra.familytree.photoslib.ZoomImageModel;
import com.nortatra.familytree.vo.request.CollectDetailReq;
import com.nortatra.familytree.vo.request.ThumbCollectReq;
import com.nortatra.familytree.vo.response.CollectDetilRsp;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.CstWarnDialog;
import customviews.ImageAutoCycle;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import refreshframe.PullDownRefreshLayout;

import uk.co.senab.photoview.PhotoView;

public class CollectDeatailActivity extends BaseActivity implements PullDownRefreshLayout.OnRefreshListener, View.OnClickListener, CstWarnDialog.DialogAction {
    private LinearLayout ll_bottom;
    private PullDownRefreshLayout refresh_layout;
    /**
     * True only while a pull-down refresh is running: it hides the progress dialog and makes the
     * callback close the refresh indicator; the like action and broadcast reloads reset it to
     * false.
     */
    private boolean refreshRun;
    private ImageAutoCycle image_cycle;
    private MyTextView tv_title, tv_right, tv_desc, tv_nickname, tv_position;
    private CornerImageView iv_head;
    private ImageView iv_zhan, iv_phone;

    /**
     * Either "mine_collect", which shows the edit button, or "house_collect", which shows the
     * bottom bar; any other value keeps the layout defaults.
     */
    private String showType;
    private String eid;
    private CollectDetilRsp collectDetilRsp;
    /**
     * URLs ordered by numeric key; both the banner and the zoom gallery index into this list by
     * position.
     */
    private ArrayList<String> imageList;
    private PopZoomGallery mPopZoomGallery;

    private CstWarnDialog cstWarnDialog;

    /**
     * Handles both requests: requestFlag 0 carries the detail and any other flag the like toggle;
     * a code other than "2000" only shows the server message.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject jSONObject, int requestFlag) {
            super.onSuccess(headers, jSONObject, requestFlag);
            dismissProgressDialog();
            String code = jSONObject.getString("code");
            String msg = jSONObject.getString("msg");
            if ("2000".equals(code)) {
                if (requestFlag == 0) {
                    JSONObject jso = jSONObject.getJSONObject("data");
                    if (jso != null) {
                        collectDetilRsp = JSON.parseObject(jso.toString(), CollectDetilRsp.class);
                    } else {
                        // A reply without "data" leaves the screen as it was.
                        if (refreshRun) refresh_layout.refreshFinish(0);
                        return;
                    }

                    //图片
                    String imgurl = jso.getString("imgurl");
                    Map<String, String> map = null;
                    // If parsing fails the map stays null and imageList keeps its previous value,
                    // which is null on the first load, and that value is what gets stored below.
                    try {
                        map = JSON.parseObject(imgurl, new TypeReference<Map<String, String>>() {
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (map != null) {
                        List<Map.Entry<String, String>> mapList = new ArrayList<Map.Entry<String, String>>();
                        mapList.addAll(map.entrySet());
                        // Sorting by the integer value of the key gives keys "10","2","1" the
                        // order "1","2","10"; plain string order would put "10" before "2".
                        Collections.sort(mapList, new KeyComparator());
                        imageList = new ArrayList<String>();
                        for (Map.Entry<String, String> entry1 : mapList) {
                            String key = entry1.getKey();
                            String value = entry1.getValue();
                            imageList.add(value);
                        }
                    }
                    // Stores the list on the response so setData and the edit screen read it from
                    // one place.
                    collectDetilRsp.setArrayList(imageList);
                    setData();
                } else {
                    // The like reply returns the new state: "0" shows the unliked icon and any
                    // other value shows the liked one.
                    JSONObject data = jSONObject.getJSONObject("data");
                    String favorites = data.getString("favorites");
                    if (favorites.equals("0")) {
                        iv_zhan.setImageResource(R.mipmap.icon_zhan);
                    } else {
                        iv_zhan.setImageResource(R.mipmap.icon_zhan_yet);
                    }
                    ToastUtil.showToast(CollectDeatailActivity.this, msg);
                }
            } else {
                ToastUtil.showToast(CollectDeatailActivity.this, msg);
            }
            // Success and non-"2000" replies both close the refresh with 0; only a transport
            // failure closes it with 1.
            if (refreshRun) refresh_layout.refreshFinish(0);
        }

        @Override
        public void onFailure(int statusCode, String error_msg, int requestFlag) {
            super.onFailure(statusCode, error_msg, requestFlag);
            if (refreshRun) refresh_layout.refreshFinish(1);

        }
    };
    private ImageAutoCycle.ImageCycleViewListener mainActivityListener = new ImageAutoCycle.ImageCycleViewListener() {
        @Override
        public void onImageClick(final int position, View imageView) {
            // Builds one zoom model per image, and every model gets the same rect, the window
            // bounds of the banner view that was tapped.
            ArrayList<ZoomImageModel> zoomImageModels = new ArrayList<ZoomImageModel>();
            for (int i = 0; i < imageList.size(); i++) {
                ZoomImageModel imageModel = new ZoomImageModel();
                if (imageView != null) {
                    int[] location = new int[2];
                    imageView.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                    int location_x = location[0];
                    int location_y = location[1];
                    // Right and bottom come from left and top plus size: a view at (0,200) sized
                    // 1080x600 gives Rect(0,200,1080,800).
                    int location_x2 = location[0] + imageView.getWidth();
                    int location_y2 = location[1] + imageView.getHeight();
                    imageModel.rect = new Rect(location_x, location_y, location_x2, location_y2);
                } else {
                    imageModel.rect = new Rect();
                }
                // The same URL serves as both the small and the big image path.
                imageModel.smallImagePath = imageList.get(i);
                imageModel.bigImagePath = imageList.get(i);
                zoomImageModels.add(imageModel);
            }

            ZoomGalleryAdapter.PopWindowLongClickListener listener = new ZoomGalleryAdapter.PopWindowLongClickListener() {
                @Override
                public void onLongClick(int position) {

                }
            };

            ZoomGalleryAdapter.ZoomGalleryInstantiateItem itemListener = new ZoomGalleryAdapter.ZoomGalleryInstantiateItem() {
                @Override
                public void onItemInstantiate(ViewGroup container, int position, PhotoView imageView, final ZoomImageModel model) {
                    // Each gallery page loads its image by position from imageList only when that
                    // page is created.
                    Glide.with(CollectDeatailActivity.this).load(imageList.get(position)).centerCrop().into(imageView);
                }
            };

            mPopZoomGallery = new PopZoomGallery(listener, CollectDeatailActivity.this, zoomImageModels, itemListener);
            // The popup is anchored to the banner and opens at the tapped index.
            mPopZoomGallery.showPop(image_cycle, position);
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Banner slides load through Universal Image Loader, while gallery pages use Glide.
            ImageLoader.getInstance().displayImage(imageURL, imageView);// 使用ImageLoader加载图片
        }
    };

    @Override
    public void initComponents() {
        cstWarnDialog = new CstWarnDialog(this);
        // The edit screen sends this action; the receiver must be unregistered in onDestroy to
        // match this registration.
        IntentFilter filter = new IntentFilter("com.nortatra.familytree.finish.editcollectactivity");
        registerReceiver(mBroadcastReceiver, filter);
        Intent intent = getIntent();
        if (intent != null) {
            showType = intent.getStringExtra("showtype");
            eid = intent.getStringExtra("eid");
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_collect_detail);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
        image_cycle = (ImageAutoCycle) findViewById(R.id.image_cycle);
        tv_title = (MyTextView) findViewById(R.id.tv_name);
        tv_right = (MyTextView) findViewById(R.id.tv_right);
        tv_desc = (MyTextView) findViewById(R.id.tv_desc);
        tv_nickname = (MyTextView) findViewById(R.id.tv_nickname);
        tv_position = (MyTextView) findViewById(R.id.tv_position);
        iv_head = (CornerImageView) findViewById(R.id.iv_head);
        iv_zhan = (ImageView) findViewById(R.id.iv_zhan);
        iv_phone = (ImageView) findViewById(R.id.iv_phone);
        // Calls equals on showType, so the "showtype" extra must be present.
        if (showType.equals("mine_collect")) {
            ll_bottom.setVisibility(View.GONE);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText("编辑");
        } else if (showType.equals("house_collect")) {
            ll_bottom.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        tv_right.setOnClickListener(this);
        iv_zhan.setOnClickListener(this);
        iv_phone.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleLeftAndCenter("收藏详细");
        getCollectDetails();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    private void getCollectDetails() {
        // During a pull-down refresh the layout shows its own indicator, so the dialog is skipped.
        if (!refreshRun) showProgressDialog(this);
        CollectDetailReq req = new CollectDetailReq();
        req.setEid(eid);
        req.setUid(SPUtil.getString(this, "uid"));
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.COLLECT_DETAIL);
        httpRequest.setReqBean(req);
        // Flag 0 sends the reply into the detail branch of the callback.
        httpRequest.setRequestFlag(0);
        httpRequest.start(callback);
    }

    private void thumbCollect() {
        // The dialog is always shown here; flag 1 sends the reply to the like branch, which
        // updates only the icon.
        showProgressDialog(this);
        ThumbCollectReq req = new ThumbCollectReq();
        req.setEid(eid);
        req.setUid(SPUtil.getString(this, "uid"));
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.COLLECT_THUMB);
        httpRequest.setRequestFlag(1);
        httpRequest.setReqBean(req);
        httpRequest.start(callback);
    }

    private void setData() {
        // Expects the image list already set on the response by the callback.
        image_cycle.setImageResources(this, collectDetilRsp.getArrayList(), mainActivityListener);
        tv_title.setMyText(collectDetilRsp.title);
        tv_desc.setMyText(collectDetilRsp.desc);
        tv_nickname.setMyText(collectDetilRsp.user_login);
        // Province and city are joined with no separator.
        tv_position.setMyText(collectDetilRsp.province + collectDetilRsp.city);
        ImageLoader.getInstance().displayImage(collectDetilRsp.avatar, iv_head, GeneralUtil.getHeadOptions());
        String favorites = collectDetilRsp.favorites;
        // A null favorites value, or any value other than "0" or "1", leaves the icon as it is.
        if (favorites != null) {
            if (favorites.equals("0")) {
                iv_zhan.setImageResource(R.mipmap.icon_zhan);
            } else if (favorites.equals("1")) {
                iv_zhan.setImageResource(R.mipmap.icon_zhan_yet);
            }
        }
    }

    @Override
    public void onRefresh(PullDownRefreshLayout layout) {
        refreshRun = true;
        getCollectDetails();
    }


    // 按数字键升序排列图片
    private static class KeyComparator implements Comparator<Map.Entry<String, String>> {
        @Override
        public int compare(Map.Entry<String, String> mp1, Map.Entry<String, String> mp2) {
            String key1 = mp1.getKey();
            String key2 = mp2.getKey();

            // Keys must be decimal integers, since parseInt throws NumberFormatException otherwise
            // and that exception leaves Collections.sort; the larger number sorts later.
            if (Integer.parseInt(key1) > Integer.parseInt(key2)) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // Nothing to edit until the detail has loaded.
                if (collectDetilRsp == null) break;
                Intent intent = new Intent();
                // Hands the edit screen both the ordered URLs and the whole response object.
                intent.putStringArrayListExtra("imglist", collectDetilRsp.getArrayList());
                intent.putExtra("collectDetilRsp", collectDetilRsp);
                intent.setClass(this, EditCollectActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_zhan:
                // Clearing refreshRun keeps the callback from closing a refresh that is not
                // running and makes the like request show the dialog.
                refreshRun = false;
                thumbCollect();
                break;
            case R.id.iv_phone:
                if (collectDetilRsp != null && !StringUtil.isEmpty(collectDetilRsp.mobile)) {
                    // The user's confirmation arrives in sureAndCancleAction; this branch only
                    // runs when a number exists.
                    cstWarnDialog.showDialogAndSureOrCancel("您确认要拨打电话‘" + collectDetilRsp.mobile + "’吗？", 0, null, null, this);
                } else {
                    ToastUtil.showToast(this, "该收藏暂无联系方式");
                }
                break;
        }
    }

    @Override
    public void sureAndCancleAction(int type) {
        // Only reached from the dialog opened above, after mobile was checked to be non-empty;
        // ACTION_DIAL opens the dialer with the number but does not place the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + collectDetilRsp.mobile.toString().trim())));
    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAction() {

    }

    /**
     * A "type" extra of "finish" closes this screen, and "update" reloads the detail with the
     * progress dialog.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.nortatra.familytree.finish.editcollectactivity")) {
                String extra = intent.getStringExtra("type");
                if ("finish".equals(extra)) {
                    finish();
                }
                if ("update".equals(extra)) {
                    refreshRun = false;
                    getCollectDetails();
                }
            }
            // Stops an ordered broadcast from reaching lower-priority receivers.
            abortBroadcast();
        }
    };
}
