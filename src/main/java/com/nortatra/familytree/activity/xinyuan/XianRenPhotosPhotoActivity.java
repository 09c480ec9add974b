/*
 * Shows one ancestor album's photos in a two-column pull-to-refresh grid, fetched page by page and
 * appended to mImgurls, the list the adapter renders. Tapping a photo opens a zoom gallery built
 * from the grid cells' on-screen bounds. A long press in that gallery opens a bottom popup with
 * delete and download, but only when the stored login uid equals the uid passed in. Server replies
 * arrive in onSucceed and onFailed and are told apart by request code: 0 for page loads, 1 for
 * deletes. A preference flag set by the upload screen makes onResume reload from page 1.
 */
package com.nortatra.familytree.activity.xinyuan;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.photoslib.PopZoomGallery;
import com.nortatra.familytree.photoslib.ZoomGalleryAdapter;
import com.nortatra.familytree.photoslib.ZoomImageModel;
import com.nortatra.familytree.vo.response.XianRenPhotosBean;
import com.nortatra.familytree.vo.response.XianRenPhotosListBean;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableGridView;

import uk.co.senab.photoview.PhotoView;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * @desc：先人相册详情  长按删除
 */
public class XianRenPhotosPhotoActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject> {
    /**
     * Album passed in the "data" extra; its id keys every page request and its name becomes the
     * screen title.
     */
    private XianRenPhotosListBean data;
    private MyTextView mTv_right;
    private PullableGridView mGridView;
    private PullToRefreshLayout refresh_layout;
    private RelativeLayout rl_nodata;
    /**
     * Page number sent as "p", starting at 1; page 1 replaces the list, later pages append to it.
     */
    private int currentPage = 1;
    private CommonAdapter<XianRenPhotosBean> mAdapter;
    /**
     * Backing list shared by the adapter, the gallery and the popup actions; a gallery position
     * indexes straight into it.
     */
    private List<XianRenPhotosBean> mImgurls;
    private PopZoomGallery mPopZoomGallery;
    private int mWindowWidth;
    private boolean refrashRun;
    private PopupWindow popDelete;
    /**
     * Index into mImgurls of the photo the popup acts on; set by the gallery long press and read
     * by downLoad and sendDelSinglePhotoReq.
     */
    private int mMPopPicPostion;
    private boolean isCreateCiTang;
    /**
     * Album owner's uid from the intent; compared with the logged-in uid to gate the popup, and
     * sent with delete requests.
     */
    private String uid;
    private boolean isPublicCiTang;
    private DownloadRequest mDownloadRequest;

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        isCreateCiTang = getIntent().getBooleanExtra("isCreateCiTang", false);
        // Defaults to true, so without this extra the upload button's visibility follows
        // isCreateCiTang.
        isPublicCiTang = getIntent().getBooleanExtra("isPublicCiTang", true);
        uid = intent.getStringExtra("uid");
        Serializable serializableExtra = intent.getSerializableExtra("data");
        data = (XianRenPhotosListBean) serializableExtra;
        initPopupWindow();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWindowWidth = dm.widthPixels;
    }

    /**
     * Builds the delete/download popup once; its buttons act on whichever photo the latest long
     * press recorded in mMPopPicPostion.
     */
    private void initPopupWindow() {
        View inflate = View.inflate(this, R.layout.pop_deletephoto, null);
        TextView tv_pop_delete = (TextView) inflate.findViewById(R.id.tv_pop_delete);
        RelativeLayout rl_pop = (RelativeLayout) inflate.findViewById(R.id.rl_pop);
        TextView tv_pop_download = (TextView) inflate.findViewById(R.id.tv_pop_download);
        tv_pop_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDelSinglePhotoReq();
                popDelete.dismiss();
            }
        });
        // Tapping the popup's background area only dismisses it.
        rl_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDelete.dismiss();
            }
        });

        tv_pop_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downLoad();
                popDelete.dismiss();
            }
        });
        popDelete = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popDelete.setBackgroundDrawable(new BitmapDrawable());// 设置PopupWindow外部区域是否可触摸
        popDelete.setFocusable(true); //设置PopupWindow可获得焦点
        popDelete.setOutsideTouchable(true); //设置PopupWindow外部可触摸
        popDelete.setAnimationStyle(R.style.PopWDInAndOutStyle);
        popDelete.update();

    }

    /**
     * Saves the selected photo into a FamilyTree folder under the public DCIM directory, naming it
     * by the current millisecond count so repeated downloads of the same photo get distinct files.
     */
    private void downLoad() {
        String image = mImgurls.get(mMPopPicPostion).image;
        String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/FamilyTree";
        String fileName = System.currentTimeMillis() + ".jpg";
        mDownloadRequest = NoHttp.createDownloadRequest(image, savePath, fileName, true, true);
        // Queued with what code 0; only onFinish does anything, the other callbacks are empty.
        NoHttp.getDownloadQueueInstance().add(0, mDownloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {

            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {

            }

            @Override
            public void onFinish(int what, String filePath) {
                // The media-scan broadcast makes the saved file appear in the device's gallery
                // apps.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath));
                sendBroadcast(intent);
                ToastUtil.showToast(XianRenPhotosPhotoActivity.this, "下载成功");
            }

            @Override
            public void onCancel(int what) {

            }
        });
    }

    /**
     * Sends the delete as request 1 with the owner uid and the selected photo's id; onSucceed then
     * reloads from page 1.
     */
    private void sendDelSinglePhotoReq() {
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.TEMPLE_MEMBER_ALBUM_PHOTO_DELETE);
        fastJsonRequest.add("uid", uid);
        fastJsonRequest.add("id", mImgurls.get(mMPopPicPostion).id);
        request(1, fastJsonRequest, this, false, true);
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
                // Builds one zoom model per photo, each holding its cell's window bounds for the
                // gallery's opening animation; the same URL serves as small and big image.
                ArrayList<ZoomImageModel> zoomImageModelList = new ArrayList<>();
                // getCount is the adapter's item count; getChildAt returns null for cells not
                // currently laid out, and those get an empty Rect.
                for (int i = 0; i < mGridView.getCount(); i++) {
                    View childAt = mGridView.getChildAt(i);
                    ZoomImageModel zoomImageModel = new ZoomImageModel();
                    if (null != childAt) {
                        int[] location = new int[2];
                        childAt.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
                        int left = location[0];
                        int top = location[1];
                        int right = left + childAt.getWidth();
                        int bottom = top + childAt.getHeight();
                        zoomImageModel.rect = new Rect(left, top, right, bottom);
                    } else {
                        zoomImageModel.rect = new Rect();
                    }
                    zoomImageModel.smallImagePath = mImgurls.get(i).image;
                    zoomImageModel.bigImagePath = mImgurls.get(i).image;
                    zoomImageModelList.add(zoomImageModel);
                }
                // The popup appears only when the uid stored in preferences equals the album
                // owner's uid; otherwise a long press does nothing.
                ZoomGalleryAdapter.PopWindowLongClickListener mPopWindowLongClickListener = new ZoomGalleryAdapter.PopWindowLongClickListener() {
                    @Override
                    public void onLongClick(int position) {
                        String uids = SPUtil.getString(FamilyApplication.myApplication, "uid");
                        String uid = uids;
                        if (uid.equals(XianRenPhotosPhotoActivity.this.uid)) {
                            popDelete.showAtLocation(mGridView, Gravity.BOTTOM, 0, 0);
                            mMPopPicPostion = position;
                        }
                    }
                };

                // Each gallery page loads its image through Glide, fitted to the centre; showPop
                // opens the gallery at the tapped position.
                mPopZoomGallery = new PopZoomGallery(mPopWindowLongClickListener, XianRenPhotosPhotoActivity.this, zoomImageModelList, new ZoomGalleryAdapter.ZoomGalleryInstantiateItem() {

                    @Override
                    public void onItemInstantiate(ViewGroup container, int position, PhotoView photoView, ZoomImageModel zoomImageModel) {
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Glide.with(XianRenPhotosPhotoActivity.this).load(zoomImageModel.bigImagePath).into(photoView);
                    }
                });
                mPopZoomGallery.showPop(mGridView, position);
            }
        });
        mTv_right.setOnClickListener(this);
        // Tapping the empty-state view retries the current page with a dialog.
        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPhotosData(true);
            }
        });


    }

    @Override
    public void initData() {
        super.titleLeftAndCenter(data.name);
        mTv_right.setText("上传照片");
        // 当是公开的祠堂，自己没有创建，那么就隐藏右上角的上传照片

        if (isPublicCiTang) {
            mTv_right.setVisibility(isCreateCiTang ? View.VISIBLE : View.GONE);
        } else {
            mTv_right.setVisibility(View.VISIBLE);
        }
        mImgurls = new ArrayList<>();
        mAdapter = new CommonAdapter<XianRenPhotosBean>(this, mImgurls, R.layout.item_photo_details) {
            @Override
            public void convert(ViewHolder holder, XianRenPhotosBean itemData, int position) {
                ImageView iv_photo = (ImageView) holder.getView(R.id.iv_photo);
                ViewGroup.LayoutParams layoutParams = iv_photo.getLayoutParams();
                // Two cells per row: the screen width minus a 36 dp margin, halved, with height
                // 1.4 times width. For example, a 1080 px screen where 36 dp comes to 108 px gives
                // (1080 - 108) / 2 = 486 px wide and 680 px tall.
                int width = (int) (mWindowWidth - GeneralUtil.DPtoPX(15 + 21, XianRenPhotosPhotoActivity.this)) / 2;
                layoutParams.width = width;
                layoutParams.height = (int) (((double) width) * 1.4);
                iv_photo.setLayoutParams(layoutParams);
                Glide.with(XianRenPhotosPhotoActivity.this).load(itemData.image).error(R.drawable.photo_error).placeholder(R.drawable.photo_loading).into(iv_photo);
            }
        };
        mGridView.setAdapter(mAdapter);
        // The first load shows a dialog; pull-to-refresh and load-more pass false.
        loadPhotosData(true);
    }

    /**
     * Requests page currentPage of the album as request 0; the flag is passed on to request as its
     * dialog argument.
     */
    private void loadPhotosData(boolean dialog) {
        FastJsonRequest fastJsonRequest = new FastJsonRequest(HttpAddress.TEMPLE_MEMBER_ALBUM_DETAIL);
        fastJsonRequest.add("album_id", data.id);
        fastJsonRequest.add("p", currentPage);
        request(0, fastJsonRequest, this, false, dialog);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        // A code other than "2000" only shows the server's msg; both refresh indicators are
        // stopped on every path.
        JSONObject jsonObject = response.get();
        String code = jsonObject.getString("code");
        String msg = jsonObject.getString("msg");
        if ("2000".equals(code)) {
            if (what == 0) {
                // This local shadows the album field and holds the raw JSON array text of the
                // page.
                String data = jsonObject.getString("data");
                parseData(data);
            } else if (what == 1) {
                ToastUtil.showToast(FamilyApplication.myApplication, jsonObject.getString("msg"));
                // After a delete, the list reloads from page 1, so the pages already shown are
                // replaced. The zoom gallery and
                // popup are closed because their positions no longer match the list.
                currentPage = 1;
                loadPhotosData(true);
                mPopZoomGallery.dismiss();
                // Stores "1" under "xianren_photo_updata" after a delete, as the upload screen
                // does after a successful form upload.
                SPUtil.putString(FamilyApplication.myApplication, "xianren_photo_updata", "1");
                popDelete.dismiss();
            }
        } else {
            ToastUtil.showToast(FamilyApplication.myApplication, msg);
        }
        refreshFinsh();
    }

    private void parseData(String data) {
        // Page 1 clears first so a refresh or post-delete reload does not duplicate items; a parse
        // exception leaves the list as it stands after that clear.
        if (currentPage == 1) {
            mImgurls.clear();
        }
        try {
            List<XianRenPhotosBean> xianRenPhotosBeans = JSON.parseArray(data, XianRenPhotosBean.class);
            mImgurls.addAll(xianRenPhotosBeans);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // Rolls back the page bump made by onLoadMore so the next attempt asks for the same page:
        // loading page 3 fails and currentPage returns to 2. Page 1 never drops to 0.
        if (what == 0 && currentPage > 1) {
            currentPage--;
        }
        refreshFinsh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_right:
                // Passes the album id to the upload screen, which sets the refresh flag that
                // onResume reads.
                Intent intent = new Intent(this, XianRenUpLoadPhotoActivity.class);
                intent.putExtra("album_id", data.id);
                startActivity(intent);
                break;
        }
    }

    /**
     * Ends both the pull-down and load-more indicators, since a response does not record which one
     * started it.
     */
    public void refreshFinsh() {
        refresh_layout.refreshFinish(PullToRefreshLayout.SUCCEED);
        refresh_layout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down restarts at page 1 without a dialog.
        refrashRun = true;
        currentPage = 1;
        loadPhotosData(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Advances the page before requesting; onFailed undoes it if the load fails.
        currentPage++;
        loadPhotosData(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Consumes the flag set by the upload screen: reloads from page 1, then resets it to "0"
        // so a later resume does not reload again.
        String xianren_refresh_photo = SPUtil.getString(this, "xianren_refresh_photo");
        if ("1".equals(xianren_refresh_photo)) {
            currentPage = 1;
            loadPhotosData(true);
            SPUtil.putString(this, "xianren_refresh_photo", "0");
        }
    }
}
