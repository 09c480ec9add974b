/*
 * Shows a paged, pull-to-refresh list of diary entries for one member of a hall, taken from the
 * temple_id and id of the "data" intent bean. loadNetData asks for page currentPage. onSucceed
 * replaces the list when the page is 1 and appends otherwise, and onFailed undoes a page step that
 * failed. Each row opens XianRenDiaryDetailActivity with the bean and the hall flags, and the edit
 * icon opens XianRenNewDiaryActivity. Neither screen is started for a result, so onResume reloads
 * from page 1 only when the "xian_ren_diary_update" preference is "1", then resets it to "0".
 */
package com.nortatra.familytree.activity.xinyuan;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.photoslib.IgnoreGridView;
import com.nortatra.familytree.vo.response.XianRenDescBean;
import com.nortatra.familytree.vo.response.XianRenDiaryBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class XianRenDiaryListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject> {

    private ListView mLv_my_diary;
    private PullToRefreshLayout refresh_layout;
    /**
     * Page number starting at 1, sent as the "p" parameter; onRefresh resets it and onLoadMore
     * steps it forward.
     */
    private int currentPage = 1;
    private boolean refrashRun = false;
    /**
     * Taken from the top-level "totalPages" of a list reply; if reading it fails, the previous
     * value stays.
     */
    private int mTotalPages;
    private ArrayList<XianRenDiaryBean> arrayList;
    private CommonAdapter<XianRenDiaryBean> adapter;
    private ImageView iv_right;
    private String uid;
    private String temple_id;
    private String member_id;
    /**
     * Screen width in pixels, set in initView and used to size the thumbnails in each row.
     */
    private int mWindowWidth;
    private XianRenDescBean data;
    private RelativeLayout rl_nodata;
    private boolean isCreateCiTang;
    private boolean isPublicCiTang;

    @Override
    public void initComponents() {
        // Rows pass this preference uid to the detail screen, which uses it for deletes.
        uid = SPUtil.getString(this, "uid");
        data = (XianRenDescBean) getIntent().getSerializableExtra("data");
        isCreateCiTang = getIntent().getBooleanExtra("isCreateCiTang", false);
        isPublicCiTang = getIntent().getBooleanExtra("isPublicCiTang", true);
        // Without the "data" extra this throws a NullPointerException.
        temple_id = data.temple_id;
        member_id = data.id;
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_xian_ren_diary_list);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        mLv_my_diary = (ListView) findViewById(R.id.lv_my_diary);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

        arrayList = new ArrayList<>();
        adapter = new CommonAdapter<XianRenDiaryBean>(this, arrayList, R.layout.item_my_diary) {

            @Override
            public void convert(ViewHolder holder, final XianRenDiaryBean bean, int position) {
                CornerImageView head_photo = holder.getView(R.id.head_photo);
                ImageLoader.getInstance().displayImage(bean.image, head_photo, GeneralUtil.getHeadOptions());
                MyTextView tv_name = holder.getView(R.id.tv_name);
                MyTextView tv_post_time = holder.getView(R.id.tv_post_time);
                MyTextView tv_content = holder.getView(R.id.tv_content);
                MyTextView tv_community = holder.getView(R.id.tv_label_id);
                // The title goes through StringUtil.urlDecode here before it is shown.
                tv_name.setMyText(StringUtil.urlDecode(bean.title));
                // Throws if create_time is null or shorter than ten characters.
                tv_post_time.setMyText(bean.create_time.substring(0, 10));
                tv_content.setMyText(bean.content);
                tv_community.setMyText(bean.name);
                IgnoreGridView gv_diary_photos = (IgnoreGridView) holder.getView(R.id.gv_diary_photos);
                // The thumbnail grid is made not clickable, not pressed and disabled so it takes
                // no taps itself; the row's click listener below opens the detail screen.
                gv_diary_photos.setClickable(false);
                gv_diary_photos.setPressed(false);
                gv_diary_photos.setEnabled(false);
                List<String> imgdata = bean.img;
                // A null or empty image list hides the grid instead of binding an empty adapter.
                if (imgdata == null || imgdata.size() == 0) {
                    gv_diary_photos.setVisibility(View.GONE);
                } else {
                    gv_diary_photos.setVisibility(View.VISIBLE);
                    // A new adapter is built on every bind, because recycled rows reuse the grid
                    // for a different entry.
                    gv_diary_photos.setAdapter(new CommonAdapter<String>(XianRenDiaryListActivity.this, imgdata, R.layout.item_mydiary_img) {

                        @Override
                        public void convert(ViewHolder holder, String data, int position) {
                            ImageView iv_img = holder.getView(R.id.iv_img);
                            ViewGroup.LayoutParams lp = iv_img.getLayoutParams();
                            // Three square cells fill the width left after DPtoPX(120); for
                            // example, with a width of 1080 and DPtoPX giving 360, each side is
                            // (1080 - 360) / 3 = 240.
                            int item_width = (mWindowWidth - GeneralUtil.DPtoPX(120, FamilyApplication.myApplication)) / 3;
                            lp.height = item_width;
                            lp.width = item_width;
                            iv_img.setLayoutParams(lp);

                            Glide.with(XianRenDiaryListActivity.this).load(data)
                                    .placeholder(R.drawable.photo_loading).error(R.drawable.photo_error)
                                    .dontAnimate().into(iv_img);

                        }
                    });
                }
                // Started without a result; a delete on the detail screen reaches this list only
                // through the update flag checked in onResume.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(XianRenDiaryListActivity.this, XianRenDiaryDetailActivity.class);
                        intent.putExtra("data", bean);
                        intent.putExtra("uid", uid);
                        intent.putExtra("isCreateCiTang", isCreateCiTang);
                        intent.putExtra("isPublicCiTang", isPublicCiTang);
                        startActivity(intent);
                    }
                });
            }

        };
        mLv_my_diary.setAdapter(adapter);
        // Reads the display width; the thumbnail sizes above use this value once rows are bound.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWindowWidth = dm.widthPixels;
        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the no-data area reloads the current page with the dialog shown.
                loadNetData(true);
            }
        });
    }

    @Override
    public void initListener() {
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is requested, so a new entry appears only after a pull refresh or when
                // onResume finds the update flag set.
                Intent intent = new Intent(XianRenDiaryListActivity.this, XianRenNewDiaryActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("temple_id", temple_id);
                intent.putExtra("member_id", member_id);
                startActivity(intent);
            }


        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("先人日志");
        iv_right.setImageResource(R.mipmap.icon_edit);
        // Public hall: only a creator may add entries. Private hall: everyone sees the add icon.
        if (isPublicCiTang) {
            iv_right.setVisibility(!isCreateCiTang ? View.GONE : View.VISIBLE);
        } else {
            iv_right.setVisibility(View.VISIBLE);
        }

        loadNetData(true);
    }


    public void loadNetData(boolean showDialog) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.TEMPLE_TEMPLE_MEMBER_DIARY_LIST);
        request.add("temple_id", temple_id);
        request.add("member_id", member_id);
        request.add("p", currentPage + "");
        // What code 0 sends the reply to case 0 in onSucceed.
        request(0, request, this, false, showDialog);

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refrashRun = true;
        currentPage = 1;
        loadNetData(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        refrashRun = true;
        // The page is increased before the request; onFailed steps it back, so a failed load of
        // page 3 leaves currentPage at 2.
        currentPage++;
        loadNetData(false);
    }

    /**
     * Stops both indicators, because the same reply handler serves refresh and load-more.
     */
    public void refreshFinsh() {
        refresh_layout.refreshFinish(0);
        refresh_layout.loadmoreFinish(0);
    }

    @Override
    public void onSucceed(int whatCode, Response<JSONObject> response) {
        JSONObject json = response.get();
        String code = json.getString("code");
        if ("2000".equals(code)) {
            switch (whatCode) {
                case 0: {
                    try {
                        // Wrapped in try because the reply may lack "totalPages"; the list is
                        // still processed when it is missing.
                        mTotalPages = json.getInteger("totalPages");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Page 1 replaces the rows, and any later page is appended.
                    if (currentPage == 1) {
                        arrayList.clear();
                    }
                    String stringData = json.getJSONObject("data").getString("list");
                    // An empty "list" string adds nothing, but the adapter is still notified.
                    if (!StringUtil.isEmpty(stringData)) {
                        List<XianRenDiaryBean> data = JSON.parseArray(stringData, XianRenDiaryBean.class);
                        arrayList.addAll(data);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;

            }

        } else {
            ToastUtil.showToast(this, json.getString("msg"));
        }
        // Runs for every successful HTTP reply, whatever the code.
        refreshFinsh();

    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // Page 1 is never decreased, so a failed refresh retries page 1 next time.
        if (currentPage > 1) {
            currentPage--;
        }
        refreshFinsh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag defaults to "0"; the detail screen sets "1" after a delete, which triggers one
        // reload from page 1.
        if ("1".equals(SPUtil.getString(this,"xian_ren_diary_update","0"))) {
            currentPage = 1;
            loadNetData(true);
            // Reset after the request is sent, so later resumes do not reload again.
            SPUtil.putString(this,"xian_ren_diary_update","0");
        }
    }
}
