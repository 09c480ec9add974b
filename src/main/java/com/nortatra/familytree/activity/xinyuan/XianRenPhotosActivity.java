/*
 * Shows the photo albums of one member of a temple in a two-column grid, paging through the album
 * list endpoint. initComponents reads the launching intent and builds the adapter, initView and
 * initListener bind the views, and initData adds spacing, attaches the adapter and requests page
 * 1. Pull-to-refresh resets currentPage to 1 and load-more advances it. onSucceed clears the
 * shared list only for page 1, appends the parsed items and ends both refresh indicators. Album
 * taps open the photo screen, the add and settings icons open XianRenPhotosEditActivity, and a
 * success flag that screen stores in SPUtil triggers a reload in onResume.
 */
package com.nortatra.familytree.activity.xinyuan;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.CompilePhotosActivity;
import com.nortatra.familytree.activity.PhotosPhotoActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.RvMyPhotosBean1;
import com.nortatra.familytree.vo.response.XianRenDescBean;
import com.nortatra.familytree.vo.response.XianRenPhotosListBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;

import universadapter.rv.CommonAdapter;
import universadapter.rv.ViewHolder;

public class XianRenPhotosActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener, HttpListener<JSONObject> {

    private RecyclerView mRv_my_photos;
    private ImageView iv_right;
    /**
     * Backing list shared with the adapter; onSucceed changes it in place and then notifies the
     * adapter, so it must not be replaced with a new instance.
     */
    private ArrayList<XianRenPhotosListBean> list;
    private CommonAdapter<XianRenPhotosListBean> adapter;
    private String mUid;
    private PullToRefreshLayout refresh_layout;
    private RelativeLayout rl_nodata;
    /**
     * Page sent as the "p" parameter; it starts at 1 and is the only thing onSucceed checks to
     * decide whether to clear the list first.
     */
    private int currentPage = 1;
    private boolean state;
    private boolean refrashRun;
    private String temple_id;
    private String member_id;
    private boolean isCreateCiTang;
    private XianRenDescBean data;
    private boolean isPublicCiTang;

    @Override
    public void initComponents() {
        Intent intent = getIntent();
        mUid = intent.getStringExtra("uid");
        // Missing flags default to not-creator and public, the most restrictive case: both the add
        // icon and the settings icons then stay hidden.
        isCreateCiTang = intent.getBooleanExtra("isCreateCiTang", false);
        isPublicCiTang = intent.getBooleanExtra("isPublicCiTang", true);
        // The "data" extra is required: its temple_id and id become the keys for every request,
        // and without it the next line throws NullPointerException.
        data = (XianRenDescBean) intent.getSerializableExtra("data");
        temple_id = data.temple_id;
        member_id = data.id;
        list = new ArrayList<>();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A quarter of the screen width left after subtracting DPtoPX(96). For example, a 1080 px
        // screen where DPtoPX(96) is 288 gives (1080 - 288) / 4 = 198, so each cover is drawn 396
        // px tall.
        final int photoWidth = (displayMetrics.widthPixels - GeneralUtil.DPtoPX(96, this)) / 4;
        adapter = new CommonAdapter<XianRenPhotosListBean>(this, list, R.layout.item_photo) {
            @Override
            public void convert(ViewHolder holder, final XianRenPhotosListBean bean) {
                final ImageView iv_photo = (ImageView) holder.getView(R.id.iv_photo);
                final ImageView iv_setting = (ImageView) holder.getView(R.id.iv_setting);
                MyTextView tv_name = (MyTextView) holder.getView(R.id.tv_name);
                MyTextView tv_num = (MyTextView) holder.getView(R.id.tv_num);
                tv_num.setMyText(bean.number);
                ViewGroup.LayoutParams params = iv_photo.getLayoutParams();
                params.height = photoWidth * 2;
                iv_photo.setLayoutParams(params);
                Glide.with(XianRenPhotosActivity.this).load(bean.image).placeholder(R.drawable.photo_loading).error(R.drawable.photo_error).dontAnimate().into(iv_photo);
                tv_name.setMyText(bean.name);
                // In a public temple only the creator sees the settings icon; in a private one the
                // creator does, and so does the user whose stored uid matches the album's uid.
                if (isPublicCiTang) {
                    iv_setting.setVisibility(isCreateCiTang ? View.VISIBLE : View.GONE);
                } else {
                    if (isCreateCiTang) {
                        iv_setting.setVisibility(View.VISIBLE);
                    } else {
                        if (SPUtil.getString(XianRenPhotosActivity.this, "uid").equals(bean.uid)) {
                            iv_setting.setVisibility(View.VISIBLE);
                        } else {
                            iv_setting.setVisibility(View.GONE);
                        }
                    }
                }

                // Passes the whole bean so the photo screen knows which album to show, along with
                // the uid and permission flags this screen received.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(XianRenPhotosActivity.this, XianRenPhotosPhotoActivity.class);
                        intent.putExtra("uid", mUid);
                        intent.putExtra("data", bean);
                        intent.putExtra("isCreateCiTang", isCreateCiTang);
                        intent.putExtra("isPublicCiTang", isPublicCiTang);
                        startActivity(intent);
                    }
                });

                // Including "data" puts XianRenPhotosEditActivity into edit mode for this album;
                // the add icon in initListener leaves it out to create a new one.
                iv_setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(XianRenPhotosActivity.this, XianRenPhotosEditActivity.class);
                        intent.putExtra("uid", mUid);
                        intent.putExtra("data", bean);
                        intent.putExtra("temple_id", temple_id);
                        intent.putExtra("member_id", member_id);
                        startActivity(intent);
                    }
                });
            }
        };
    }


    @Override
    public void initView() {
        setContentView(R.layout.act_my_photos);
        mRv_my_photos = (RecyclerView) findViewById(R.id.rv_my_photos);
        // Two columns, which the item decoration in initData relies on when it pads only even
        // adapter positions on the left.
        mRv_my_photos.setLayoutManager(new GridLayoutManager(this, 2));
        iv_right = (ImageView) findViewById(R.id.iv_right);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
    }

    @Override
    public void initListener() {
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No "data" extra, so the edit screen opens in create mode.
                Intent intent = new Intent(XianRenPhotosActivity.this, XianRenPhotosEditActivity.class);
                intent.putExtra("uid", mUid);
                intent.putExtra("temple_id", temple_id);
                intent.putExtra("member_id", member_id);
                startActivity(intent);
            }
        });
        refresh_layout.setOnRefreshListener(this);
        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the current page with isShow true, unlike the pull gestures, which pass
                // false.
                loadPhotosData(true);
            }
        });
    }


    @Override
    public void initData() {
        super.titleLeftAndCenter("先人相册");
        iv_right.setImageResource(R.mipmap.icon_add);
        // Follows the settings-icon rule, except that in a private temple anyone may add an album.
        if (isPublicCiTang) {
            iv_right.setVisibility(isCreateCiTang ? View.VISIBLE : View.GONE);
        } else {
            iv_right.setVisibility(View.VISIBLE);
        }
        mRv_my_photos.addItemDecoration(new RecyclerView.ItemDecoration() {
            /**
             * @param outRect  边界
             * @param view     recyclerView ItemView
             * @param parent   recyclerView
             * @param state    recycler 内部数据管理
             */
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                //左列加左边距，每项加顶部边距（12dp）
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    outRect.left = GeneralUtil.DPtoPX(12, FamilyApplication.myApplication);
                }
                outRect.top = GeneralUtil.DPtoPX(12, FamilyApplication.myApplication);
            }
        });
        mRv_my_photos.setAdapter(adapter);
        // The first fetch uses currentPage, which is still 1 here.
        loadPhotosData(true);
    }


    private void loadPhotosData(boolean isShow) {
        // Every call sends request id 0, the only what value onSucceed handles. The page number is
        // read at send time, so callers set currentPage first.
        FastJsonRequest fsRequest = new FastJsonRequest(HttpAddress.TEMPLE_MEMBER_ALBUM_LIST);
        fsRequest.add("temple_id", temple_id);
        fsRequest.add("member_id", member_id);
        fsRequest.add("p", currentPage);
        request(0, fsRequest, this, false, isShow);
    }

    /**
     * Binds clicks for an RvMyPhotosBean1 item by label id and name, opening PhotosPhotoActivity
     * or CompilePhotosActivity.
     */
    private void setItem1ClickListener(ViewHolder holder, final RvMyPhotosBean1 item) {
        //点击进入相册照片页
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(XianRenPhotosActivity.this, PhotosPhotoActivity.class);
                intent.putExtra("uid", mUid);
                intent.putExtra("name", item.getPhotosName());
                intent.putExtra("label_id", item.getLabel_id());
                startActivity(intent);
            }
        });

        //点击编辑按钮进入编辑相册页
        holder.setOnClickListener(R.id.iv_setting, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(XianRenPhotosActivity.this, CompilePhotosActivity.class);
                intent.putExtra("label_id", item.getLabel_id());
                intent.putExtra("uid", mUid);
                intent.putExtra("name", item.getPhotosName());
                intent.putExtra("desc", item.getDesc());
                intent.putExtra("status", item.getStatus());
                startActivity(intent);
            }
        });
    }


    /**
     * 刷新相册列表
     */
    @Override
    protected void onResume() {
        String isS = SPUtil.getString(XianRenPhotosActivity.this, "add_xianren_photo_success");
        String updata = SPUtil.getString(XianRenPhotosActivity.this, "xianren_photo_updata");
        // Either flag set to "1" by the edit screen means the list is stale.
        if ("1".equals(isS) || "1".equals(updata)) {
            // This reloads from page 1, so onSucceed clears the list before adding, because it
            // clears only on page 1.
            currentPage = 1;
            loadPhotosData(false);
            // Both flags are reset to "0" so the next resume does not reload again.
            SPUtil.putString(XianRenPhotosActivity.this, "add_xianren_photo_success", "0");
            SPUtil.putString(XianRenPhotosActivity.this, "xianren_photo_updata", "0");
        }
        super.onResume();
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        currentPage = 1;
        loadPhotosData(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Advances before sending; because currentPage is no longer 1, the response is appended
        // instead of replacing the list.
        currentPage++;
        loadPhotosData(false);
    }

    public void refreshFinsh() {
        // Both indicators are ended because the response does not record which gesture started the
        // request.
        refresh_layout.refreshFinish(0);
        refresh_layout.loadmoreFinish(0);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject json = response.get();
        String code = json.getString("code");
        String msg = json.getString("msg");
        // Only code "2000" counts as success; any other code shows the server's msg and leaves the
        // list untouched.
        if ("2000".equals(code)) {
            if (what == 0) {
                // Must run before appending so that a refresh replaces the items instead of
                // duplicating them.
                if (currentPage == 1) list.clear();

                try {
                    // Items come from data.list as a JSON array of XianRenPhotosListBean; an
                    // exception while parsing skips both the append and the notify.
                    JSONObject jsonObject = json.getJSONObject("data");
                    String data = jsonObject.getString("list");
                    List<XianRenPhotosListBean> temp = JSON.parseArray(data, XianRenPhotosListBean.class);
                    list.addAll(temp);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        } else {
            ToastUtil.showToast(this, msg);
        }
        // Runs for success and error codes alike, so the indicators stop either way.
        refreshFinsh();
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
    }
}
