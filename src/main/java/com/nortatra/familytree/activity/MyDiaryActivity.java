/*
 * Shows a paged list of diary entries for the user whose uid comes in the launching intent, above
 * a header with two fixed rows whose ids come from the server response. initData attaches the
 * header, picks the title by comparing that uid with the stored "uid" preference, and loads the
 * first page, either from the network or, when offline, from the "diary_my" cache. One shared
 * callback parses each reply into diaryList, which MyDiaryAdapter renders. Pull-to-refresh,
 * load-more and preference flags read in onResume set currentPage before sending the same request.
 * Entries with status "3" are kept only when the viewer owns the diary.
 */
package com.nortatra.familytree.activity;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.nortatra.familytree.photoslib.IgnoreGridView;
import com.nortatra.familytree.photoslib.ImageUtils;
import com.nortatra.familytree.vo.request.DiaryListReqBean;
import com.nortatra.familytree.vo.response.DiaryListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.NetWorkUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

/**
 * 我的日记
 *
 */
public class MyDiaryActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Owner of the diary being shown, read from the intent's "uid" extra; equality with the stored
     * "uid" preference marks the owner's own view.
     */
    private String mUid;
    /**
     * Screen width in pixels, later used to size the photo thumbnails in each row.
     */
    private int mWindowWidth;
    private ListView mLv_my_diary;
    private View headview;
    private ImageView mIv_right;
    // 日记列表数据集合
    private List<DiaryListBean> diaryList;
    /**
     * Ids of the two header entries, refreshed from each successful response's data and passed as
     * "id" when a header row is tapped; both stay null until a response arrives.
     */
    private String migrate;
    private String family;
    private RelativeLayout rl_qianxi;
    private RelativeLayout rl_gushi;
    private PullToRefreshLayout refresh_layout;
    private CommonAdapter<DiaryListBean> mAdapter;
    /**
     * 1-based page number sent as "p"; page 1 replaces the list, any higher page appends to it.
     */
    private int currentPage = 1;
    /**
     * Set from the response's "totalPages"; while it is still 0, load-more never requests and just
     * reports that loading is finished.
     */
    private int mTotalPages;
    /**
     * Set to true by either pull gesture and never reset here; once set, every later load skips
     * the progress dialog and collapses the pull indicators when it ends.
     */
    private boolean refrashRun;
    private RelativeLayout rl_nodata;

    @Override
    public void initComponents() {
        this.mUid = getIntent().getStringExtra("uid");
        // 获取屏幕的宽
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.mWindowWidth = dm.widthPixels;
        // initView looks up rl_qianxi and rl_gushi inside this header, so the header must be
        // inflated before those lookups run.
        headview = View.inflate(this, R.layout.headview_diary, null);

    }

    @Override
    public void initView() {
        this.setContentView(R.layout.act_my_diary);
        mIv_right = (ImageView) this.findViewById(R.id.iv_right);
        mLv_my_diary = (ListView) this.findViewById(R.id.lv_my_diary);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        rl_qianxi = (RelativeLayout) headview.findViewById(R.id.rl_qianxi);
        rl_gushi = (RelativeLayout) headview.findViewById(R.id.rl_gushi);
    }


    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        mIv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyDiaryActivity.this, WriteDiaryActivity.class);
                intent.putExtra("uid", mUid);
                startActivity(intent);
            }
        });
        // Tapping the empty-state view retries the request for the current page.
        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDiaryListData();
            }
        });
        rl_qianxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyDiaryActivity.this, DiaryDetailsActivity.class);
                intent.putExtra("id", migrate);
                intent.putExtra("uid", mUid);
                startActivity(intent);
            }
        });
        rl_gushi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyDiaryActivity.this, DiaryDetailsActivity.class);
                intent.putExtra("id", family);
                intent.putExtra("uid", mUid);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // Added before setAdapter because older ListView versions reject header views added after
        // an adapter is set.
        mLv_my_diary.addHeaderView(headview);
        if (SPUtil.getString(this, "uid").equals(mUid)) {
            this.titleLeftAndCenter("家庭故事");
            mIv_right.setVisibility(View.VISIBLE);
            mIv_right.setImageResource(R.mipmap.icon_edit);
        } else {
            String name = getIntent().getStringExtra("name");
            this.titleLeftAndCenter(name + "的日记");
        }
        diaryList = new ArrayList<>();
        mAdapter = new MyDiaryAdapter(this, diaryList, R.layout.item_my_diary);
        mLv_my_diary.setAdapter(mAdapter);
        loadData();
    }

    private void loadData() {
        if (NetWorkUtil.isNetworkConnected(this)) {
            loadDiaryListData();
        } else {
            // Offline, the cached "lstinfo" of the last successful response is parsed as if it
            // were page 1, since currentPage is still 1 here.
            String jsonString = FamilyApplication.jsonCache.getAsString("diary_my");
            if (!StringUtil.isEmpty(jsonString)) {
                parseDiaryListData(jsonString);
            }
        }
    }


    /**
     * 加载列表数据
     */
    private void loadDiaryListData() {
        // The blocking dialog is shown only for loads not started by a pull gesture, which already
        // shows its own indicator.
        if (!refrashRun) {
            showProgressDialog(this);
        }
        // 请求数据
        DiaryListReqBean diaryListReqBean = new DiaryListReqBean();
        diaryListReqBean.setUid(mUid);
        diaryListReqBean.setP(currentPage + "");
        HttpRequest request = HttpRequest.getInstance();
        request.setReqBean(diaryListReqBean);
        // Flag 0 is the only request flag used, so the callback does not need to tell responses
        // apart.
        request.setRequestFlag(0);
        request.setUrl(HttpAddress.MY_DIARY_LIST);
        request.start(callback);
    }

    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int requestFlag) {
            super.onSuccess(headers, response, requestFlag);
            dismissProgressDialog();
            String ret = response.getString("code");
            String msg = response.getString("msg");
            // "2000" is treated as success; any other code shows the server's msg.
            if ("2000".equals(ret)) {
                try {
                    // A missing "totalPages" makes unboxing throw, and the catch leaves
                    // mTotalPages at its previous value.
                    mTotalPages = response.getInteger("totalPages");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = response.getJSONObject("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cache always holds the most recently fetched page, whichever page number
                // that was.
                if (jsonObject != null) {
                    String lstinfo = jsonObject.getString("lstinfo");
                    migrate = jsonObject.getString("migrate");
                    family = jsonObject.getString("family");
                    parseDiaryListData(lstinfo);
                    FamilyApplication.jsonCache.put("diary_my", lstinfo);
                }
            } else {
                // Undoes the increment made by onLoadMore so the same page is requested again next
                // time; for example, a failed load of page 3 sets currentPage back to 2.
                if (currentPage > 1) currentPage--;
                ToastUtil.showToast(MyDiaryActivity.this, msg);
            }
            if (refrashRun) {
                refreshFinsh();
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg, int requestFlag) {
            super.onFailure(errorNo, strMsg, requestFlag);
            dismissProgressDialog();
            if (refrashRun) {
                refreshFinsh();
            }
            if (currentPage > 1) currentPage--;
            ToastUtil.showToast(MyDiaryActivity.this, "服务器无响应或连接异常");
        }
    };


    /**
     * 解析日记列表数据
     *
     * @param dayListString
     */
    private void parseDiaryListData(String dayListString) {
        // Page 1 clears the list and rebuilds it, with the ListView disabled until the rebuild
        // ends.
        if (currentPage == 1) {
            mLv_my_diary.setEnabled(false);
            diaryList.clear();
            List<DiaryListBean> objects = new ArrayList<>();
            try {
                // If parsing fails, objects stays the empty list, so the rows are cleared and
                // nothing is added.
                objects = JSON.parseArray(dayListString, DiaryListBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; objects != null && i < objects.size(); i++) {
                DiaryListBean diaryListBean = objects.get(i);
                // Status "3" entries are added only when the viewer's stored uid equals mUid;
                // every other status is always added.
                if ("3".equals(diaryListBean.status)) {
                    if (SPUtil.getString(this, "uid").equals(mUid)) {
                        diaryList.add(diaryListBean);
                    }
                } else {
                    diaryList.add(diaryListBean);
                }
            }
            mLv_my_diary.setEnabled(true);
        } else {
            // Later pages are appended after the existing rows with the same status filter.
            List<DiaryListBean> objects = new ArrayList<>();
            objects = JSON.parseArray(dayListString, DiaryListBean.class);
            for (int i = 0; objects != null && i < objects.size(); i++) {
                DiaryListBean diaryListBean = objects.get(i);
                if ("3".equals(diaryListBean.status)) {
                    if (SPUtil.getString(this, "uid").equals(mUid)) {
                        diaryList.add(diaryListBean);
                    }
                } else {
                    diaryList.add(diaryListBean);
                }
            }

        }
        // Both branches only refresh the adapter; an empty list just leaves the header.
        if (diaryList.size() == 0) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flags set to "1" by other screens force a reload of page 1; each is reset to "0" so it
        // fires only once, and if both are set, two requests go out.
        if ("1".equals(SPUtil.getString(this, "del_diary"))) {
            currentPage = 1;
            loadDiaryListData();
            SPUtil.putString(this, "del_diary", "0");
        }
        if ("1".equals(SPUtil.getString(this, "diary_update"))) {
            currentPage = 1;
            loadDiaryListData();
            SPUtil.putString(this, "diary_update", "0");
        }

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        refrashRun = true;
        currentPage = 1;
        loadDiaryListData();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        refrashRun = true;
        // Example: with mTotalPages 3 and currentPage 2, page 3 is requested; at currentPage 3 the
        // user is told loading is finished and the indicators collapse.
        if (currentPage < mTotalPages) {
            currentPage++;
            loadDiaryListData();
        } else {
            ToastUtil.showToast(MyDiaryActivity.this, R.string.load_finish);
            refreshFinsh();
        }
    }

    // 刷新收起操作
    public void refreshFinsh() {
        // Both indicators are finished because one method serves both pull-to-refresh and
        // load-more.
        refresh_layout.refreshFinish(0);
        refresh_layout.loadmoreFinish(0);
    }


    /**
     * Binds one diary row: avatar, decoded title, date, content, label and a photo grid.
     */
    class MyDiaryAdapter extends CommonAdapter<DiaryListBean> {

        public MyDiaryAdapter(Context context, List<DiaryListBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final DiaryListBean data, final int position) {
            ImageLoader.getInstance().displayImage(data.avatar, (CornerImageView) holder.getView(R.id.head_photo), GeneralUtil.getHeadOptions());
            MyTextView tvName = holder.getView(R.id.tv_name);
            MyTextView tvPostTime = holder.getView(R.id.tv_post_time);
            MyTextView tvContent = holder.getView(R.id.tv_content);
            MyTextView tvLabelId = holder.getView(R.id.tv_label_id);
            tvName.setMyText(StringUtil.urlDecode(data.title));
            // post_time must be at least 10 characters long, and only its first 10 are shown.
            tvPostTime.setMyText(data.post_time.substring(0, 10));
            tvContent.setMyText(data.content);
            tvLabelId.setMyText(data.name);
            IgnoreGridView gridView = holder.getView(R.id.gv_diary_photos);
            // The photo grid is made non-interactive so it does not handle taps or show a pressed
            // state itself.
            gridView.setClickable(false);
            gridView.setPressed(false);
            gridView.setEnabled(false);

            String imgurl = data.imgurl;
            // imgurl is a JSON object of key to image URL; a TreeMap orders the keys as strings,
            // so "10" comes before "2", and the keys themselves are then dropped.
            TreeMap<String, String> treeMap = null;
            try {
                treeMap = JSON.parseObject(imgurl,
                        new TypeReference<TreeMap<String, String>>() {
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<String> mDlist = new ArrayList<>();
            if (treeMap != null) {
                for (Map.Entry<String, String> entry : treeMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    mDlist.add(value);
                }
            }
            // The grid is hidden when imgurl is empty, fails to parse or has no entries.
            if (mDlist.size() != 0) {
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new CommonAdapter<String>(MyDiaryActivity.this, mDlist, R.layout.item_mydiary_img) {
                    @Override
                    public void convert(ViewHolder holder, String data2, int position2) {
                        ImageView ivImg = holder.getView(R.id.iv_img);
                        ViewGroup.LayoutParams layoutParams = ivImg.getLayoutParams();
                        // Each thumbnail is a square one third of the screen width minus
                        // DPtoPX(120); for example, a 1080 px screen where that margin is 360 px
                        // gives 240 by 240 px.
                        layoutParams.height = (mWindowWidth - GeneralUtil.DPtoPX(4 * 30, FamilyApplication.myApplication)) / 3;
                        layoutParams.width = (mWindowWidth - GeneralUtil.DPtoPX(4 * 30, FamilyApplication.myApplication)) / 3;
                        ivImg.setLayoutParams(layoutParams);
                        ImageUtils.loadIntoUseFitWidth(MyDiaryActivity.this, data2, R.drawable.diary_error, ivImg);
                    }
                });
            } else {
                gridView.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, and it reads diaryList at tap time by the
            // adapter position, which ignores the ListView header offset.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(MyDiaryActivity.this, DiaryDetailsActivity.class);
                    DiaryListBean bean = diaryList.get(position);
                    in.putExtra("id", bean.id);
                    in.putExtra("title", bean.title);
                    in.putExtra("avatar", bean.avatar);
                    in.putExtra("post_time", bean.post_time);
                    // The entry's name is passed under the "label_id" key.
                    in.putExtra("label_id", bean.name);
                    in.putExtra("status", bean.status);
                    in.putExtra("uid", mUid);
                    startActivity(in);
                }
            });
        }
    }
}
