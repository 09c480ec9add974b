/*
 * Shows a two-column grid of photo albums, either the signed-in user's own or another person's,
 * and lets the owner open, add or edit albums. The flow starts in initComponents, which reads the
 * type and uid extras. initData then picks the title, the add button and the ownership flag, adds
 * spacing, and calls loadData. loadData either asks the server through PhotosCallback or parses
 * the cached JSON. parsePhotosListJson turns the album array into single-cover or four-thumbnail
 * items and installs a fresh adapter. Pull-to-refresh, the empty-layout click and onResume flags
 * all re-run the load; initData needs initView and initComponents to have run first, since it uses
 * the views and mUid.
 */
package com.nortatra.familytree.activity;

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
import com.alibaba.fastjson.TypeReference;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.RvMyPhotosBean1;
import com.nortatra.familytree.vo.RvMyPhotosBean2;
import com.nortatra.familytree.vo.request.MyPhotoListReqBean;
import com.nortatra.familytree.vo.response.PhotosListBean;

import commonutils.GeneralUtil;
import commonutils.NetWorkUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;

import universadapter.rv.ViewHolder;
import universadapter.rv.mul.BaseMulTypeAdapter;
import universadapter.rv.mul.IMulTypeHelper;

/**
 * 展示我的相册/宗亲相册Activity
 */

public class MyPhotosActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private RecyclerView mRv_my_photos;
    private String mUid;
    private ImageView iv_right;
    //刷新加载更多控件
    private PullToRefreshLayout refresh_layout;
    /**
     * Set to true by onRefresh. While it is true, loadPhotosData skips the progress dialog, and
     * both callback outcomes end the pull animation through refreshFinsh.
     */
    private boolean refrashRun;
    /**
     * Assigned in initData: true when the stored "uid" equals mUid. It also decides whether status
     * "3" albums survive parsing and whether item setting icons may appear.
     */
    private boolean state;//判断是否是我的相册还是宗亲的相册  宗亲的相册就不显示小齿轮
    private RelativeLayout rl_nodata;//无数据空布局
    /**
     * Read from the "type" extra in initComponents. 1 requests a relative's album list; any value
     * other than 0 or 1 makes loadPhotosData send no request.
     */
    private int type = 0;//0表示我的相册
    //相册列表
    HttpCallBack PhotosCallback = new HttpCallBack(this) {

        @Override
        protected void onSuccess(Headers headers, JSONObject response, int code) {
            super.onSuccess(headers, response, code);
            dismissProgressDialog();
            // The server code is compared as a string, and only "2000" counts as success. Only
            // then is the raw data array parsed and written to the cache that loadData falls back
            // to offline. Any other code shows the server's msg and leaves the current grid as it
            // is.
            String ecode = response.getString("code");
            if ("2000".equals(ecode)) {
                String jsondata = response.getString("data");
                parsePhotosListJson(jsondata);
                //缓存存一份
                FamilyApplication.jsonCache.put("photo_list_key", jsondata);
            } else {
                ToastUtil.showToast(MyPhotosActivity.this, response.getString("msg"));
            }
            //刷新刷新完成
            if (refrashRun) {
                refreshFinsh();
            }
        }

        @Override
        public void onFailure(int statusCode, String error_msg, int flag) {
            // On a failed request the grid keeps its previous content. Only the toast, the dialog
            // and any running refresh animation are handled.
            super.onFailure(statusCode, error_msg, flag);
            ToastUtil.showToast(FamilyApplication.myApplication, "请求服务器失败");
            dismissProgressDialog();
            //刷新刷新失败
            if (refrashRun) {
                refreshFinsh();
            }
        }
    };

    @Override
    public void initComponents() {
        type = getIntent().getIntExtra("type", 0);
        // mUid may name the signed-in user or someone else. initData and loadPhotosData compare it
        // with the stored "uid" to choose the title, the add button and the request URL.
        mUid = getIntent().getStringExtra("uid");
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_my_photos);
        mRv_my_photos = (RecyclerView) findViewById(R.id.rv_my_photos);
        mRv_my_photos.setLayoutManager(new GridLayoutManager(this, 2));
        iv_right = (ImageView) findViewById(R.id.iv_right);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

    }

    @Override
    public void initListener() {
        //添加相册
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPhotosActivity.this, NewPhotosActivity.class);
                intent.putExtra("uid", mUid);
                startActivity(intent);
            }
        });
        //刷新加载更多
        refresh_layout.setOnRefreshListener(MyPhotosActivity.this);
        //空布局点击事件
        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPhotosData();
            }
        });
    }

    @Override
    public void initData() {
        // Ownership test: only this branch shows the add icon and sets state to true. Another
        // person's view gets a title built from the "name" extra and no add icon.
        if (SPUtil.getString(FamilyApplication.myApplication, "uid").equals(mUid)) {
            super.titleLeftAndCenter("家庭相册");
            iv_right.setVisibility(View.VISIBLE);
            iv_right.setImageResource(R.mipmap.icon_add);
            state = true;
        } else {//进入宗亲的相册
            String mStudentName = getIntent().getStringExtra("name");
            super.titleLeftAndCenter(mStudentName + "的相册");
            state = false;
        }
        mRv_my_photos.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // With two spans, even adapter positions (0, 2, 4…) land in the left column, so
                // only they get the 12dp left inset. Every item gets the 12dp top inset.
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    outRect.left = GeneralUtil.DPtoPX(12, FamilyApplication.myApplication);
                }
                outRect.top = GeneralUtil.DPtoPX(12, FamilyApplication.myApplication);
            }
        });

        loadData();
    }


    private void loadData() {
        //直接判断网络状态 从网络服务器获取数据
        if (NetWorkUtil.isNetworkConnected(MyPhotosActivity.this)) {
            loadPhotosData();
        } else {
            //从缓存中获取
            String json = FamilyApplication.jsonCache.getAsString("photo_list_key");
            if (!StringUtil.isEmpty(json)) {
                parsePhotosListJson(json);
            }
        }
    }

    /**
     * 解析相册列表
     */
    private void parsePhotosListJson(String json) {
        // Stays null if the JSON is not an array of PhotosListBean, and that leads to an empty
        // list below.
        List<PhotosListBean> photosListBeen = null;
        try {
            photosListBeen = JSON.parseArray(json, PhotosListBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<IMulTypeHelper> data = new ArrayList<IMulTypeHelper>();
        if (photosListBeen != null && photosListBeen.size() != 0) {
            for (int i = 0; i < photosListBeen.size(); i++) {
                PhotosListBean photosListBean = photosListBeen.get(i);
                String status = photosListBean.status;
                //状态为3的相册只在自己的相册中显示
                if ("3".equals(status) && !state) {
                    continue;
                }
                String is_default = photosListBean.is_default;
                //描述
                String desc = photosListBean.desc;

                String imgurl = photosListBean.imgurl;

                String name = photosListBean.name;

                String length = photosListBean.length;

                String label_id = photosListBean.label_id;

                Map<String, String> tempAllPic = null;
                try {
                    // imgurl holds a JSON object of key to photo path. TreeMap orders keys as
                    // strings, so keys "1", "2", "10" iterate as "1", "10", "2", and the cover is
                    // the path under "1".
                    tempAllPic = JSON.parseObject(imgurl, new TypeReference<TreeMap<String, String>>() {
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tempAllPic != null) {
                    Set<Map.Entry<String, String>> entrySet = tempAllPic.entrySet();//键值对set集合
                    // Fewer than 4 photos give a single-image RvMyPhotosBean1 with the first path,
                    // or null when the map is empty. Four or more give an RvMyPhotosBean2 with the
                    // first four paths in key order; any further photos are not shown.
                    if (tempAllPic.size() < 4) {//不足4张时只显示第一张
                        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
                        List<String> listPath = new ArrayList<String>();//用于存放相片路径
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            String key = entry.getKey();//键
                            String value = entry.getValue();//值--对应的是值相片路径
                            listPath.add(value);
                        }
                        if (listPath.size() != 0) {
                            data.add(new RvMyPhotosBean1(listPath.get(0), name, length, label_id, status, desc, is_default));
                        } else {
                            //如果该相册中没有相片则显示相片的默认图片
                            data.add(new RvMyPhotosBean1(null, name, length, label_id, status, desc, is_default));
                        }
                    } else {
                        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
                        List<String> listPath = new ArrayList<String>();//用于存放相片路径
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            String key = entry.getKey();//键
                            String value = entry.getValue();//值--对应的是值相片路径
                            listPath.add(value);
                        }
                        data.add(new RvMyPhotosBean2(listPath.get(0), listPath.get(1), listPath.get(2), listPath.get(3), name, length, label_id, status, desc, is_default));
                    }
                } else {
                    // An imgurl that failed to parse is still listed, as a single-image item with
                    // no path.
                    data.add(new RvMyPhotosBean1(null, name, length, label_id, status, desc, is_default));
                }
            }
        }

        // An empty result also covers the case where every album was filtered out or nothing
        // parsed. The no-data layout's click listener retries through loadPhotosData.
        if (data.size() == 0) {
            setNodata(false, refresh_layout, rl_nodata);
        } else {
            setNodata(true, refresh_layout, rl_nodata);
            // Every parse installs a new adapter, so each load or refresh rebuilds the whole grid
            // rather than updating items.
            mRv_my_photos.setAdapter(new BaseMulTypeAdapter(MyPhotosActivity.this, data) {
                @Override
                public void convert(ViewHolder holder, IMulTypeHelper mulTypeHelper) {
                    super.convert(holder, mulTypeHelper);
                    // 测量屏幕长度
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Four thumbnail heights are fitted to the screen width minus 96dp of spacing.
                    // For example, a width of 1080px with DPtoPX(96) = 288 gives (1080 - 288) / 4
                    // = 198px per thumbnail, and 396px for the single cover below. Integer
                    // division drops any remainder.
                    int defItemHeight = (dm.widthPixels - GeneralUtil.DPtoPX(96, MyPhotosActivity.this))/4;

                    switch (mulTypeHelper.getItemLayoutId()) {
                        case R.layout.item_photo2:
                            final RvMyPhotosBean2 mulTypeMulBean2 = (RvMyPhotosBean2) mulTypeHelper;

                            ImageView iv_1 = (ImageView) holder.itemView.findViewById(R.id.iv_1);
                            ImageView iv_2 = (ImageView) holder.itemView.findViewById(R.id.iv_2);
                            ImageView iv_3 = (ImageView) holder.itemView.findViewById(R.id.iv_3);
                            ImageView iv_4 = (ImageView) holder.itemView.findViewById(R.id.iv_4);

                            ViewGroup.LayoutParams layoutParams1 = iv_1.getLayoutParams();
                            layoutParams1.height = defItemHeight;
                            ViewGroup.LayoutParams layoutParams2 = iv_2.getLayoutParams();
                            layoutParams2.height = defItemHeight;
                            ViewGroup.LayoutParams layoutParams3 = iv_3.getLayoutParams();
                            layoutParams3.height = defItemHeight;
                            ViewGroup.LayoutParams layoutParams4 = iv_4.getLayoutParams();
                            layoutParams4.height = defItemHeight;

                            iv_1.setLayoutParams(layoutParams1);
                            iv_2.setLayoutParams(layoutParams2);
                            iv_3.setLayoutParams(layoutParams3);
                            iv_4.setLayoutParams(layoutParams4);

                            ImageView iv_setting = (ImageView) holder.itemView.findViewById(R.id.iv_setting);
                            // The setting icon appears only on the owner's albums, and even there
                            // it is hidden when is_default is "2". The single-image branch applies
                            // the same rule.
                            iv_setting.setVisibility(state ? View.VISIBLE : View.GONE);
                            //is_default为2的相册不显示设置按钮
                            if(state){
                                iv_setting.setVisibility("2".equals(mulTypeMulBean2.getIs_default())?View.GONE:View.VISIBLE);
                            }

                            setItem2ClickListener(holder, mulTypeMulBean2);
                            break;
                        case R.layout.item_photo:
                            RvMyPhotosBean1 mulTypeMulBean1 = (RvMyPhotosBean1) mulTypeHelper;
                            //相片少于4张的时候

                            ImageView iv_photo = (ImageView) holder.itemView.findViewById(R.id.iv_photo);

                            ViewGroup.LayoutParams layoutParams = iv_photo.getLayoutParams();
                            // The single cover takes the height of two thumbnail rows, so both
                            // item types stand equally tall in the grid.
                            layoutParams.height = defItemHeight * 2;
                            iv_photo.setLayoutParams(layoutParams);
                            ImageView iv_setting1 = (ImageView) holder.itemView.findViewById(R.id.iv_setting);
                            iv_setting1.setVisibility(state ? View.VISIBLE : View.GONE);
                            //is_default为2的相册不显示设置按钮
                            if(state){
                                iv_setting1.setVisibility("2".equals(mulTypeMulBean1.getIs_default())?View.GONE:View.VISIBLE);
                            }

                            setItem1ClickListener(holder, mulTypeMulBean1);
                            break;
                    }
                }
            });
        }
    }

    private void loadPhotosData() {
        // The dialog is shown only for loads not started by a pull refresh. PhotosCallback
        // dismisses it on success and on failure.
        if(!refrashRun){
            showProgressDialog(this);
        }
        // Type 0 sends mUid as uid, using the own-list URL when mUid is the signed-in user and the
        // other-user URL otherwise. Type 1 sends mUid as other_uid to the relatives' list URL.
        if (type == 0) {
            MyPhotoListReqBean myPhotoListReqBean = new MyPhotoListReqBean();
            myPhotoListReqBean.setUid(mUid);
            HttpRequest httpRequest = HttpRequest.getInstance();
            httpRequest.setReqBean(myPhotoListReqBean);
            httpRequest.setRequestFlag(0);
            if (mUid.equals(SPUtil.getString(MyPhotosActivity.this, "uid"))) {
                httpRequest.setUrl(HttpAddress.MY_PHOTO_LIST);
            } else {
                httpRequest.setUrl(HttpAddress.MY_PHOTO_OTHER_LIST);
            }
            httpRequest.start(PhotosCallback);
        } else if (type == 1) {//宗亲相册
            MyPhotoListReqBean myPhotoListReqBean = new MyPhotoListReqBean();
            myPhotoListReqBean.setOther_uid(mUid);
            HttpRequest httpRequest = HttpRequest.getInstance();
            httpRequest.setReqBean(myPhotoListReqBean);
            httpRequest.setRequestFlag(0);
            httpRequest.setUrl(HttpAddress.ZONGQIN_PHOTO_LIST);
            httpRequest.start(PhotosCallback);
        }
    }

    /**
     * Tapping the card opens the album's photos with label_id, name and uid. Tapping the setting
     * icon opens album editing and also passes desc and status. setItem1ClickListener sends the
     * same extras for single-image items.
     */
    private void setItem2ClickListener(ViewHolder holder, final RvMyPhotosBean2 mulTypeMulBean2) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPhotosActivity.this, PhotosPhotoActivity.class);
                intent.putExtra("label_id", mulTypeMulBean2.getLabel_id());
                intent.putExtra("name", mulTypeMulBean2.getPhotosName());
                intent.putExtra("uid", mUid);
                startActivity(intent);
            }
        });

        holder.setOnClickListener(R.id.iv_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPhotosActivity.this, CompilePhotosActivity.class);
                intent.putExtra("label_id", mulTypeMulBean2.getLabel_id());
                intent.putExtra("uid", mUid);
                intent.putExtra("name", mulTypeMulBean2.getPhotosName());
                intent.putExtra("desc", mulTypeMulBean2.getDesc());
                intent.putExtra("status", mulTypeMulBean2.getStatus());
                startActivity(intent);
            }
        });
    }

    private void setItem1ClickListener(ViewHolder holder, final RvMyPhotosBean1 mulTypeMulBean1) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPhotosActivity.this, PhotosPhotoActivity.class);
                intent.putExtra("uid", mUid);
                intent.putExtra("name", mulTypeMulBean1.getPhotosName());
                intent.putExtra("label_id", mulTypeMulBean1.getLabel_id());
                startActivity(intent);
            }
        });
        holder.setOnClickListener(R.id.iv_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPhotosActivity.this, CompilePhotosActivity.class);

                intent.putExtra("label_id", mulTypeMulBean1.getLabel_id());
                intent.putExtra("uid", mUid);
                intent.putExtra("name", mulTypeMulBean1.getPhotosName());
                intent.putExtra("desc", mulTypeMulBean1.getDesc());
                intent.putExtra("status", mulTypeMulBean1.getStatus());

                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Either flag at "1" triggers a reload through loadData, so the offline cache fallback
        // applies here too. Both are then reset to "0", so the reload happens once per change
        // rather than on every resume.
        String addSuccess = SPUtil.getString(MyPhotosActivity.this, "add_photo_success");

        String photoUpdata = SPUtil.getString(MyPhotosActivity.this, "photo_updata");
        //添加相册成功后或者更改相册信息便刷新数据
        if ("1".equals(addSuccess) || "1".equals(photoUpdata)) {
            loadData();
            SPUtil.putString(MyPhotosActivity.this, "add_photo_success", "0");
            SPUtil.putString(MyPhotosActivity.this, "photo_updata", "0");
        }
        super.onResume();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Unlike loadData, a refresh always goes straight to the server without checking
        // connectivity, so offline it ends through onFailure.
        refrashRun = true;
        loadPhotosData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The list arrives whole with no paging, so load-more ends at once and tells the user
        // there is nothing more.
        refreshFinsh();
        ToastUtil.showToast(MyPhotosActivity.this, "没有更多数据");
    }

    public void refreshFinsh() {
        // Ends both the refresh and the load-more states, so one call serves either gesture and
        // both callback outcomes.
        refresh_layout.refreshFinish(0);
        refresh_layout.loadmoreFinish(0);
    }
}
