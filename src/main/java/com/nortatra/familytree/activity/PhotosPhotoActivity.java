/*
 * Shows one album's photos in a two-column grid, fetched from the server by album id or, when
 * offline, parsed from a cached JSON string. Both paths end in parseData, which rebuilds two
 * lists, photo URLs and photo ids, kept at matching indexes; the grid adapter and the zoom gallery
 * read the URL list. Tapping a cell opens a zoom gallery. When the stored uid matches the album
 * owner's, a long press there opens a bottom popup to download or delete that photo, and its index
 * is recorded for those actions. One shared callback handles both requests and tells them apart by
 * flag: 5 for delete, 0 for the list load.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.photoslib.PopZoomGallery;
import com.nortatra.familytree.photoslib.ZoomGalleryAdapter;
import com.nortatra.familytree.photoslib.ZoomImageModel;
import com.nortatra.familytree.vo.request.DelOnePhotoReqBean;
import com.nortatra.familytree.vo.request.PhotoDetailsReq;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import commonutils.GeneralUtil;
import commonutils.NetWorkUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableGridView;

import uk.co.senab.photoview.PhotoView;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * 相册===》点进某个相册展示的照片
 */
public class PhotosPhotoActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    private PullableGridView mGridView;
    /**
     * Photo URLs in the order parseData adds them; index i here, in mPidList and in the grid
     * adapter all refer to the same photo.
     */
    private List<String> mImgurls;
    private CommonAdapter<String> mAdapter;
    private String mName; // 相册名字
    private MyTextView mTv_right;
    private PopupWindow popDelete;
    /**
     * Photo ids, index-aligned with mImgurls; only read to find the id to delete.
     */
    private List<String> mPidList;
    private String mUid;
    private String label_id; //相册的id号
    /**
     * Screen width in pixels, read by the adapter to size each grid cell.
     */
    private int mWindowWidth;
    private PullToRefreshLayout refresh_layout;
    private RelativeLayout rl_nodata;
    /**
     * Set to true by pull-to-refresh and not set back to false in this class, so after the first
     * refresh no load shows the progress dialog and every response stops the refresh indicator.
     */
    private boolean refrashRun;
    /**
     * Index of the photo last long-pressed in the zoom gallery; downLoad and sendDelSinglePhotoReq
     * both use it to pick the URL or id.
     */
    private int mMPopPicPostion;
    /**
     * Replaced on every grid tap; kept so a successful delete can close the gallery that showed
     * the deleted photo.
     */
    private PopZoomGallery mPopZoomGallery;
    private DownloadRequest mDownloadRequest;

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        mUid = intent.getStringExtra("uid");
        label_id = intent.getStringExtra("label_id");
        mName = intent.getStringExtra("name");

        // Built once here; its click handlers act on whatever mMPopPicPostion holds when they
        // fire.
        initPopupWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWindowWidth = dm.widthPixels;
    }

    /**
     * Builds the bottom popup with delete, download and cancel actions; tapping the background
     * area also closes it.
     */
    private void initPopupWindow() {
        View popDeleteView = View.inflate(this,R.layout.pop_deletephoto,null);
        popDeleteView.findViewById(R.id.tv_pop_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request goes out before the popup closes; the success branch for flag 5
                // dismisses it again along with the gallery.
                sendDelSinglePhotoReq();
                popDelete.dismiss();
            }
        });

        popDeleteView.findViewById(R.id.rl_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popDelete.dismiss();
            }
        });
        popDeleteView.findViewById(R.id.tv_pop_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downLoad();
                popDelete.dismiss();
            }
        });

        //宽度填满父布局, 高度取决于内容
        popDelete = new PopupWindow(popDeleteView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置空背景, 使点击外部可以关闭popWindow
        popDelete.setBackgroundDrawable(new BitmapDrawable());
        popDelete.setFocusable(true);
        popDelete.setOutsideTouchable(true);
        popDelete.setAnimationStyle(R.style.PopWDInAndOutStyle);
        popDelete.update();
    }

    /**
     * Downloads the selected photo into a FamilyTree folder under the public DCIM directory,
     * naming the file from the current time in milliseconds plus ".jpg" so each download gets a
     * new name.
     */
    private void downLoad() {

        mDownloadRequest = NoHttp.createDownloadRequest(mImgurls.get(mMPopPicPostion), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/FamilyTree", System.currentTimeMillis()+".jpg", true, true);
        // Only onFinish does anything; errors and cancels give the user no message.
        NoHttp.getDownloadQueueInstance().add(0, mDownloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, com.yanzhenjie.nohttp.Headers headers,
                                long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                // Asks the media scanner to index the new file so it appears in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
                ToastUtil.showToast(PhotosPhotoActivity.this,"\u4e0b\u8f7d\u6210\u529f");
            }


            @Override
            public void onCancel(int what) {
            }
        });

    }

    /**
     * Sends a delete for the photo at mMPopPicPostion; if that index is outside mPidList the
     * exception is caught and the request goes out with a null pid.
     */
    private void sendDelSinglePhotoReq() {
        DelOnePhotoReqBean delOnePhotoReqBean = new DelOnePhotoReqBean();
        delOnePhotoReqBean.setUid(mUid);
        String pid = null;
        try {
            pid = mPidList.get(mMPopPicPostion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        delOnePhotoReqBean.setPid(pid);
        HttpRequest instance = HttpRequest.getInstance();
        instance.setReqBean(delOnePhotoReqBean);
        // Flag 5 routes the response into the delete branch of callback.
        instance.setRequestFlag(5); // 删除照片
        instance.setUrl(HttpAddress.DEL_ONE_PHOTO);
        // The request object comes from getInstance and is configured by setters, so the bean,
        // flag and URL must be set before start.
        instance.start(callback);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_photo_details);
        mTv_right = (MyTextView) findViewById(R.id.tv_right);
        mGridView = (PullableGridView) findViewById(R.id.rv_my_photos);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                ArrayList<ZoomImageModel> data = new ArrayList<ZoomImageModel>();

                // Builds one gallery model per adapter item. getChildAt returns null for indexes
                // past the attached children, and those items get an empty Rect.
                for (int i = 0; i < mGridView.getCount(); i++) {

                    View v = mGridView.getChildAt(i);

                    ZoomImageModel model = new ZoomImageModel();
                    if (v != null) {
                        int[] location = new int[2];
                        v.getLocationInWindow(location);

                        int left = location[0];
                        int top = location[1];
                        int right = location[0] + v.getWidth();
                        int bottom = location[1] + v.getHeight();
                        // The cell's bounds in window coordinates; for example a cell at (20, 300)
                        // sized 330 by 462 gives Rect(20, 300, 350, 762).
                        model.rect = new Rect(left, top, right, bottom);

                    } else {
                        model.rect = new Rect();
                    }

                    // The same URL serves as both small and big image.
                    model.smallImagePath = mImgurls.get(i);
                    model.bigImagePath = mImgurls.get(i);

                    data.add(model);
                }
                ZoomGalleryAdapter.PopWindowLongClickListener longClickListener = new ZoomGalleryAdapter.PopWindowLongClickListener() {
                    @Override
                    public void onLongClick(int position) {
                        // Only the album owner gets the delete/download popup; for others a long
                        // press does nothing.
                        if(SPUtil.getString(FamilyApplication.myApplication,"uid").equals(mUid)){
                            popDelete.showAtLocation(mGridView, Gravity.BOTTOM, 0, 0);
                            // The gallery position matches the list index because data was built
                            // from mImgurls in the same order.
                            mMPopPicPostion = position;
                        }
                    }

                };
                ZoomGalleryAdapter.ZoomGalleryInstantiateItem instantiateItem = new ZoomGalleryAdapter.ZoomGalleryInstantiateItem() {
                    @Override
                    public void onItemInstantiate(ViewGroup container, int position, PhotoView photoView, ZoomImageModel data) {

                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Glide.with(PhotosPhotoActivity.this).load(data.bigImagePath).into(photoView);
                    }
                };
                mPopZoomGallery = new PopZoomGallery(longClickListener, PhotosPhotoActivity.this, data, instantiateItem);
                mPopZoomGallery.showPop(mGridView, position);
            }
        });
        mTv_right.setOnClickListener(this);
        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPhotosData();
            }
        });
    }

    @Override
    public void initData() {
        super.titleLeftAndCenter(mName);
        // The upload button is shown only when the stored uid equals the album owner's.
        if (SPUtil.getString(FamilyApplication.myApplication, "uid").equals(mUid)){
            mTv_right.setVisibility(View.VISIBLE);
            mTv_right.setText("\u4e0a\u4f20\u7167\u7247");
        }
        mImgurls = new ArrayList<>();
        mPidList = new ArrayList<>();
        mAdapter = new CommonAdapter<String>(PhotosPhotoActivity.this, mImgurls, R.layout.item_photo_details) {
            @Override
            public void convert(ViewHolder holder, String imgUrl, int position) {
                ImageView imageView = holder.getView(R.id.iv_photo);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Two cells per row after 36dp of spacing, with height 1.4 times width; for
                // example if the screen is 1080px and 36dp converts to 108px, width is (1080 -
                // 108) / 2 = 486 and height is (int) 680.4 = 680.
                int width = (mWindowWidth - GeneralUtil.DPtoPX(36, PhotosPhotoActivity.this)) / 2;
                layoutParams.width = width;
                layoutParams.height = (int) ((double)width * 1.4);
                imageView.setLayoutParams(layoutParams);
                Glide.with(PhotosPhotoActivity.this).load(imgUrl).error(R.drawable.photo_error).placeholder(R.drawable.photo_loading).into(imageView);
            }
        };
        mGridView.setAdapter(mAdapter);
        loadData();
    }

    /**
     * Online it asks the server; offline it parses the string cached under "photo_photo", and if
     * nothing is cached the grid stays as it is with no request.
     */
    private void loadData() {
        if (NetWorkUtil.isNetworkConnected(PhotosPhotoActivity.this)) {
            // 加载网络数据
            loadPhotosData();
        } else {
            // 取出缓存数据进行解析
            String diary = FamilyApplication.jsonCache.getAsString("photo_photo");
            if (!StringUtil.isEmpty(diary)) {
                parseData(diary);
            }
        }
    }

    private void loadPhotosData() {
        // A pull-to-refresh already shows its own indicator, so the dialog is skipped then.
        if (!refrashRun) {
            showProgressDialog(PhotosPhotoActivity.this);
        }
        PhotoDetailsReq req = new PhotoDetailsReq();
        req.setLabel_id(label_id);
        HttpRequest instance = HttpRequest.getInstance();
        instance.setReqBean(req);
        // Flag 0 routes the response into the list branch of callback.
        instance.setRequestFlag(0);
        instance.setUrl(HttpAddress.PHOTO_PHOTOS);
        instance.start(callback);
    }

    /**
     * Shared by the list and delete requests; both branches close the progress dialog, and a
     * non-"2000" code shows the server's msg.
     */
    HttpCallBack callback = new HttpCallBack(PhotosPhotoActivity.this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject body, int flag) {
            super.onSuccess(headers, body, flag);
            dismissProgressDialog();
            if ("2000".equals(body.getString("code"))) {
                if (flag == 5) {
                    ToastUtil.showToast(FamilyApplication.myApplication, body.getString("msg"));
                    // Reloads the album so the deleted photo leaves the grid.
                    loadPhotosData();
                    mPopZoomGallery.dismiss();
                    // Sets the "photo_updata" preference to "1" after a successful delete.
                    SPUtil.putString(FamilyApplication.myApplication,"photo_updata","1");
                    popDelete.dismiss();
                } else {
                    String response = body.getString("data");
                    PhotosPhotoActivity.this.parseData(response);
                    // Only the raw data string is cached, under a single key, so an offline open
                    // parses whatever album was last loaded.
                    FamilyApplication.jsonCache.put("photo_photo", response);
                }
            } else {
                ToastUtil.showToast(FamilyApplication.myApplication, body.getString("msg"));
            }
            if (refrashRun) {
                refreshFinsh();
            }
        }

        @Override
        public void onFailure(int flag, String message, int code) {
            super.onFailure(flag, message, code);
            dismissProgressDialog();
            if (refrashRun) {
                refreshFinsh();
            }
            ToastUtil.showToast(PhotosPhotoActivity.this, "\u670d\u52a1\u5668\u65e0\u54cd\u5e94\u6216\u8fde\u63a5\u5f02\u5e38");
        }
    };

    /**
     * Parses {"imgurl": {pid: url, ...}}. Malformed JSON is logged and ignored. A missing or empty
     * map clears the current lists. The no-data view is shown only when the lists end up
     * empty.
     */
    private void parseData(String response) {
        JSONObject body = null;
        try {
            body = JSON.parseObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (body != null) {
            String imgurl = body.getString("imgurl");
            // The result is discarded.
            body.getString("name");
            TreeMap<String, String> map = null; // key--pic_id 唯一标识 , value--图片地址
            try {
                // A TreeMap orders entries by pid as strings, so the grid follows that order; for
                // example pid "10" comes before "9".
                map = JSON.parseObject(imgurl, new TypeReference<TreeMap<String, String>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (map != null && map.size() != 0) {
                Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                Map.Entry<String, String> entity;
                String value;
                // The grid is disabled while its backing lists are cleared and refilled, then
                // enabled again.
                mGridView.setEnabled(false);
                mImgurls.clear();
                mPidList.clear();
                while (iterator.hasNext()) {
                    entity = iterator.next();
                    String key = entity.getKey();
                    value = entity.getValue();
                    mImgurls.add(value);
                    mPidList.add(key);
                }
                mGridView.setEnabled(true);
            } else {
                mImgurls.clear();
                mPidList.clear();
            }
            // This check runs even when the map was empty, so it reflects the lists as just set.
            if (mImgurls.size() == 0) {
                setNodata(false, refresh_layout, rl_nodata);
                mAdapter.notifyDataSetChanged();
            } else {
                setNodata(true, refresh_layout, rl_nodata);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The only click handled is the upload button, which opens the upload screen for this
        // album id.
        switch (v.getId()) {
            case R.id.tv_right:
                Intent intent = new Intent(PhotosPhotoActivity.this, UpLoadPhotoActivity.class);
                intent.putExtra("label_id", label_id);
                startActivity(intent);
                break;
        }
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever is running.
     */
    public void refreshFinsh() {
        refresh_layout.refreshFinish(0);
        refresh_layout.loadmoreFinish(0);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refrashRun = true;
        loadPhotosData();
    }

    /**
     * The album is not paged, so load-more stops at once and tells the user there is nothing more.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        refreshFinsh();
        ToastUtil.showToast(PhotosPhotoActivity.this, "\u6ca1\u6709\u66f4\u591a\u7167\u7247");
    }


    @Override
    protected void onResume() {
        super.onResume();
        String renfresh_photo = SPUtil.getString(this, "refresh_photo");
        if ("1".equals(renfresh_photo)) {
            loadPhotosData();
            SPUtil.putString(this, "refresh_photo", "0");
        }
    }
}
