/*
 * Lists the diary entries of one category, set through setUrl, for one user, with pull-to-refresh
 * and page-by-page loading. The host must be MyDiaryNewActivity. Its type field chooses the
 * endpoint, and loadData supplies the uid and starts the first load once. onSucceed, with what 0,
 * stores totalPages, shows cate_count and passes the data array to parseDiaryListData. There, page
 * 1 replaces the rows and later pages append to them, and entries with status "3" are hidden
 * unless the stored uid equals uid. Each row shows avatar, title, date, text, label and a square
 * image grid, and tapping a row opens DiaryDetailsActivity.
 */
package com.nortatra.familytree.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.DiaryDetailsActivity;
import com.nortatra.familytree.activity.MyDiaryNewActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.photoslib.IgnoreGridView;
import com.nortatra.familytree.photoslib.ImageUtils;
import com.nortatra.familytree.vo.response.DiaryListBean;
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

/**
 * 日记界面
 */

public class DirayFragment extends BaseFragment implements HttpListener<JSONObject>, PullToRefreshLayout.OnRefreshListener {
    private TextView tv_count;
    ListView mLv_my_diary;
    private PullToRefreshLayout refresh_layout;
    private RelativeLayout rl_nodata;
    private List<DiaryListBean> arrayList;
    CommonAdapter adapter;
    private int currentPage = 1;
    /**
     * Set by either gesture. While it is true, every response or failure closes both indicators
     * through refreshFinsh.
     */
    private boolean refrashRun;
    /**
     * Filled from the response's totalPages. onLoadMore stops requesting once currentPage reaches
     * it.
     */
    private int mTotalPages; //所有页
    /**
     * Sent as cate_name with every list request.
     */
    String url; //当前指定的日记类型
    /**
     * The user whose diaries are listed, assigned only in loadData. loadNetData calls uid.equals,
     * so loadData must run before any other load.
     */
    private String uid;
    /**
     * Makes loadData fetch only on its first call.
     */
    public boolean isFirst = true;//是否初次执行.
    /**
     * Its type field selects which endpoint loadNetData calls.
     */
    private MyDiaryNewActivity myDiaryNewActivity;
    /**
     * Screen width in pixels, read when grid images are sized.
     */
    private int mWindowWidth;


    public DirayFragment() {
    }

    /**
     * Returns this so the category can be set in the same expression that creates the fragment.
     */
    public DirayFragment setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be MyDiaryNewActivity, or it throws ClassCastException.
        myDiaryNewActivity = (MyDiaryNewActivity) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_diray, container, false);
        tv_count = (TextView) rootView.findViewById(R.id.tv_count);
        mLv_my_diary = (ListView) rootView.findViewById(R.id.lv_my_diary);
        refresh_layout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);
        rl_nodata = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);
        // A new list and adapter are built each time the view is created, so a recreated view
        // starts empty until the next load.
        arrayList = new ArrayList<>();
        adapter = new CommonAdapter<DiaryListBean>(getContext(), arrayList, R.layout.item_my_diary) {
            @Override
            public void convert(ViewHolder holder, final DiaryListBean item, final int position) {
                ImageLoader.getInstance().displayImage(item.avatar, (CornerImageView) holder.getView(R.id.head_photo), GeneralUtil.getHeadOptions());
                MyTextView mTv_mydiary_author = (MyTextView) holder.getView(R.id.tv_name);
                MyTextView mTv_mydiary_create_time = (MyTextView) holder.getView(R.id.tv_post_time);
                MyTextView mTv_mydiary_content = (MyTextView) holder.getView(R.id.tv_content);
                MyTextView mTv_mydiary_type = (MyTextView) holder.getView(R.id.tv_label_id);
                // The URL-decoded title is shown in the tv_name slot.
                mTv_mydiary_author.setMyText(StringUtil.urlDecode(item.title));
                // Keeps the first ten characters of post_time. A shorter string throws
                // StringIndexOutOfBoundsException.
                mTv_mydiary_create_time.setMyText(item.post_time.substring(0, 10));
                mTv_mydiary_content.setMyText(item.content);
                mTv_mydiary_type.setMyText(item.name);


                // The grid is made non-clickable and disabled, and opening details is handled by
                // the row's own listener further down.
                IgnoreGridView ignoreGridView = (IgnoreGridView) holder.getView(R.id.gv_diary_photos);
                ignoreGridView.setClickable(false);
                ignoreGridView.setPressed(false);
                ignoreGridView.setEnabled(false);

                String imgurl = item.imgurl;
                List<String> list = new ArrayList<>();
                try {
                    // imgurl should be a JSON array of URL strings. A failed parse keeps the empty
                    // list, and the null check below also covers a parse that returns null.
                    list = JSON.parseArray(imgurl, String.class);
                } catch (Exception e) {
                }
                if (list != null && list.size() != 0) {
                    ignoreGridView.setVisibility(View.VISIBLE);
                    ignoreGridView.setAdapter(new CommonAdapter<String>(activity, list, R.layout.item_mydiary_img) {

                        @Override
                        public void convert(ViewHolder vh, String entity, int position) {
                            ImageView imageView = (ImageView) vh.getView(R.id.iv_img);

                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            // Each cell is square. For example, on a 1080 px screen at density 3,
                            // 120 dp is 360 px, so each side is (1080 - 360) / 3 = 240 px.
                            layoutParams.height = (mWindowWidth - GeneralUtil.DPtoPX(40 * 3, FamilyApplication.myApplication)) / 3;
                            layoutParams.width = (mWindowWidth - GeneralUtil.DPtoPX(40 * 3, FamilyApplication.myApplication)) / 3;
                            imageView.setLayoutParams(layoutParams);

                            ImageUtils.loadIntoUseFitWidth(activity, entity, R.drawable.diary_error, imageView);
                        }
                    });
                } else {
                    ignoreGridView.setVisibility(View.GONE);
                }


                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, DiaryDetailsActivity.class);
                        // The bean is read from arrayList by position when the row is clicked. The
                        // viewer's uid is passed along with the entry's fields.
                        DiaryListBean diaryListBean = arrayList.get(position);
                        intent.putExtra("id", diaryListBean.id);
                        intent.putExtra("title", diaryListBean.title);
                        intent.putExtra("avatar", diaryListBean.avatar);
                        intent.putExtra("post_time", diaryListBean.post_time);
                        intent.putExtra("label_id", diaryListBean.name);
                        intent.putExtra("status", diaryListBean.status);
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                    }
                });
            }
        };
        mLv_my_diary.setAdapter(adapter);

        // The width is measured after the adapter is attached. It is read only when grid cells are
        // bound, not during this setup.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mWidth = dm.widthPixels;
        mWindowWidth = mWidth; //窗口宽度

        rl_nodata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads using the current currentPage value with the loading dialog shown. The
                // page is not reset to 1.
                loadNetData((TopActivity) activity, true);
            }
        });
        return rootView;
    }

    //懒加载获取数据
    public void loadData(String data, TopActivity topActivity) {
        if (isFirst) {
            this.uid = data;
            loadNetData(topActivity, true);
            isFirst = false;
        }
    }

    /**
     * Type 0 lists the stored user's own diaries, or switches to the other-user endpoint when uid
     * differs. Type 1 sends other_uid to a separate endpoint. Any other type sends nothing.
     */
    public void loadNetData(TopActivity topActivity, boolean isShowLoading) {
        if (myDiaryNewActivity.type == 0) {
            FastJsonRequest request = new FastJsonRequest(HttpAddress.DIARY_LST_CATE);
            if (!uid.equals(SPUtil.getString(topActivity, "uid"))) {//看别人
                request = new FastJsonRequest(HttpAddress.DIARY_LST_OTHER_CATE);
            }
            request.add("cate_name", url);
            request.add("uid", uid);
            request.add("p", "" + currentPage);
            topActivity.request(0, request, this, false, isShowLoading);
        } else if (myDiaryNewActivity.type == 1) {
            FastJsonRequest request = new FastJsonRequest(HttpAddress.ZONGQIN_DIARY_LIST);
            request.add("cate_name", url);

            //其他人
            request.add("other_uid", uid);
            request.add("p", "" + currentPage);
            topActivity.request(0, request, this, false, isShowLoading);
        }


    }

    /**
     * Same endpoint choice as the two-argument overload, with start_time and end_time added as a
     * date filter.
     */
    public void loadNetData(TopActivity topActivity, boolean isShowLoading, String startTime, String endTime) {
        if (myDiaryNewActivity.type == 0) {
            FastJsonRequest request = new FastJsonRequest(HttpAddress.DIARY_LST_CATE);
            if (!uid.equals(SPUtil.getString(topActivity, "uid"))) {//看别人
                request = new FastJsonRequest(HttpAddress.DIARY_LST_OTHER_CATE);
            }
            request.add("cate_name", url);
            request.add("uid", uid);
            request.add("p", "" + currentPage);
            request.add("start_time", startTime);
            request.add("end_time", endTime);
            topActivity.request(0, request, this, false, isShowLoading);
        } else if (myDiaryNewActivity.type == 1) {
            FastJsonRequest request = new FastJsonRequest(HttpAddress.ZONGQIN_DIARY_LIST);
            request.add("cate_name", url);

            //其他人
            request.add("other_uid", uid);
            request.add("p", "" + currentPage);
            request.add("start_time", startTime);
            request.add("end_time", endTime);
            topActivity.request(0, request, this, false, isShowLoading);
        }


    }

    //json数据解析
    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        switch (what) {
            case 0:
                String code = jsonObject.getString("code");
                String result = jsonObject.getString("msg");
                if ("2000".equals(code)) {
                    try {
                        // If totalPages is missing, getInteger returns null and unboxing it
                        // throws. The catch then leaves mTotalPages at its previous value.
                        mTotalPages = jsonObject.getInteger("totalPages");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String cateCount = jsonObject.getString("cate_count");
                    tv_count.setText(cateCount);

                    String data = null;
                    try {
                        data = jsonObject.getString("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    parseDiaryListData(data);
                } else {
                    ToastUtil.showToast(activity, result);
                }
                // Indicators close whether or not the code was "2000".
                if (refrashRun) {
                    refreshFinsh();
                }
                break;
        }
    }

    private void parseDiaryListData(String data2) {
        if (currentPage == 1) {
            // The list is disabled while page 1 is rebuilt and enabled again once filtering ends.
            mLv_my_diary.setEnabled(false);
            arrayList.clear();
            List<DiaryListBean> diaryListObject = new ArrayList<>();
            try {
                diaryListObject = JSON.parseArray(data2, DiaryListBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The null check in the loop condition lets a failed or empty parse add nothing.
            for (int i = 0; diaryListObject != null && i < diaryListObject.size(); i++) {
                DiaryListBean bean = diaryListObject.get(i);
                // Status "3" entries are skipped whenever the viewer's stored uid differs from the
                // listed uid.
                if ("3".equals(bean.status) && !SPUtil.getString(activity, "uid").equals(uid)) {
                    continue;
                }
                arrayList.add(bean);
            }
            mLv_my_diary.setEnabled(true);
        } else {
            // Later pages append their filtered entries to the rows already shown.
            List<DiaryListBean> diaryListObject = new ArrayList<>();
            diaryListObject = JSON.parseArray(data2, DiaryListBean.class);
            for (int i = 0; i < diaryListObject.size(); i++) {
                DiaryListBean bean = diaryListObject.get(i);
                if ("3".equals(bean.status) && !SPUtil.getString(activity, "uid").equals(uid)) {
                    continue;
                }
                arrayList.add(bean);
            }

        }
        // setNodata gets false when no rows are left to show and true otherwise. The adapter is
        // notified in both cases.
        if (arrayList.size() == 0) {
            adapter.notifyDataSetChanged();
            setNodata(false, refresh_layout, rl_nodata);
        } else {
            setNodata(true, refresh_layout, rl_nodata);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        if (refrashRun) {
            refreshFinsh();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refrashRun = true;
        currentPage = 1;
        // Pull-down always restarts from page 1 without the loading dialog.
        loadNetData((TopActivity) activity, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        refrashRun = true;
        // Example: with 3 total pages and currentPage at 3, no request is sent, and the
        // load_finish toast is shown while the indicators close.
        if (currentPage < mTotalPages) {
            currentPage++;
            loadNetData((TopActivity) activity, false);
        } else {
            ToastUtil.showToast(activity, R.string.load_finish);
            refreshFinsh();
        }

    }

    public void refreshFinsh() {
        // Closes both the pull-down header and the load-more footer, whichever gesture started the
        // request.
        refresh_layout.refreshFinish(0);
        refresh_layout.loadmoreFinish(0);
    }
}
