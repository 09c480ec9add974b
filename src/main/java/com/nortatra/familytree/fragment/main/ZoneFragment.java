/*
 * Shows the signed-in user's zone page: a banner carousel, up to six album photos, recent diaries
 * and videos, plus a one-time advert video popup and a scan/AR popup menu. onCreateView builds the
 * views and adapters, then every onResume or pull-down refresh calls loadData or loadZoneData, and
 * the JSON that comes back is split by parseZoneData into parsePhotoData, parseDiaryJson, the
 * banner list and the shared video list. A successful network response is cached under "my_zone",
 * and loadData reads that cache back when there is no connection. On creation the stored uid is
 * also posted to a Handler that registers it as the JPush alias, and the alias callback re-posts
 * it after a timeout.
 */
package com.nortatra.familytree.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jzvd.JZVideoPlayerStandard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.CommonWebActivity;
import com.nortatra.familytree.activity.DiaryDetailsActivity;
import com.nortatra.familytree.activity.FamousDetailActivity;
import com.nortatra.familytree.activity.MyDiaryNewActivity;
import com.nortatra.familytree.activity.MyPhotosActivity;
import com.nortatra.familytree.activity.ScanActivity;
import com.nortatra.familytree.activity.ViedoActivity;
import com.nortatra.familytree.activity.familyadd.FamilyIntroActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.jpush.ExampleUtil;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.photoslib.IgnoreGridView;
import com.nortatra.familytree.photoslib.ImageUtils;
import com.nortatra.familytree.vo.ZonePhotoBean;
import com.nortatra.familytree.vo.request.CoinReqBean;
import com.nortatra.familytree.vo.response.HomeBannerBean;
import com.nortatra.familytree.vo.response.ViedoBean;
import com.nortatra.familytree.vo.response.ZoneDiaryBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.unity3d.player.UnityPlayerActivity;

import commonutils.GeneralUtil;
import commonutils.NetWorkUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CornerImageView;
import customviews.ImageAutoCycle;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Headers;

import refreshframe.PullDownRefreshLayout;

import universadapter.rv.CommonAdapter;
import universadapter.rv.ViewHolder;

/**
 * 描述：空间
 * */
public class ZoneFragment extends BaseFragment implements View.OnClickListener,PullDownRefreshLayout.OnRefreshListener {

    private MyTextView tv_hint_photo;
    private MyTextView tv_look_more_photo;
    private MyTextView tv_hint_diary;
    private MyTextView tv_look_more_diary;
    private ImageView iv_right;
    private RecyclerView rv_photos;
    private RecyclerView rv_diarys;
    /**
     * User id read from SharedPreferences key "uid" in initData; it goes into the zone request,
     * every navigation intent and each photo bean.
     */
    private String mUid;
    /**
     * Rebuilt by parsePhotoData whenever the photo JSON parses, and capped at six entries.
     */
    private List<ZonePhotoBean> mUrlList;
    private CommonAdapter<ZonePhotoBean> mAdapter;
    /**
     * Screen width in pixels, read once in initData; the grid adapters size their cells from it,
     * so a 1080 px screen gives 360 px square photo and video cells.
     */
    private int mWindowWidth;
    /**
     * Full-screen popup with scan, AR and close actions; its button listeners are attached in
     * onClick each time it is shown.
     */
    private PopupWindow popRight;
    private PullDownRefreshLayout refresh_layout; // 下拉刷新布局

    /**
     * Cleared the first time parseZoneData gets parseable JSON, from cache or network, so the
     * advert popup is tried at most once per fragment instance.
     */
    private boolean firstFlag = true; // 控制广告是否是第一次出现
    private JZVideoPlayerStandard videoplayer;
    private PopupWindow pop_video;
    private View pop_scan_right;
    private RecyclerView rv_viedos;
    /**
     * Raw list that backs the video adapter; parseZoneData clears and refills this same object, so
     * the adapter only needs notifyDataSetChanged.
     */
    private List arraylist;
    private CommonAdapter adapter;
    private MyTextView tv_look_more_viedo;
    private RelativeLayout rl_pop_bg;
    private FrameLayout fl_bg_1;
    private FrameLayout fl_bg_2;
    /**
     * Advert title, link and id, filled from the "slide_video" object and read by both advert
     * click handlers; they stay null when no advert was shown.
     */
    private String guanggao_title;
    private String guanggao_url;
    private String guanggao_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because initData builds the video adapter around
        // arraylist and configures RecyclerViews that initView looks up.
        View view = inflater.inflate(R.layout.frag_zone, null);
        frag_zone = view;
        initView(view);
        initData(view);
        return view;
    }

    private View frag_zone;

    private List<HomeBannerBean> homeBannerList;
    private ImageAutoCycle image_cycle;
    private void initView(View view) {
        // Dismissing the video popup, by any route, calls JZVideoPlayerStandard.backPress to leave
        // the playback started in parseZoneData.
        View popVideoView = View.inflate(activity, R.layout.pop_video, null);
        pop_video = getPopupWindow(popVideoView);
        pop_video.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                JZVideoPlayerStandard.backPress();
            }
        });

        // The scan/AR menu fills the whole window with MATCH_PARENT in both directions.
        pop_scan_right = View.inflate(activity, R.layout.pop_scan_right, null);
        popRight = new PopupWindow(pop_scan_right,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopWDInAndOutStyle);
        popupWindow.update();

        // These views belong to the popup layout, not to the fragment view, so they are looked up
        // on popVideoView.
        rl_pop_bg = (RelativeLayout) popVideoView.findViewById(R.id.rl_pop_bg);
        fl_bg_1 = (FrameLayout) popVideoView.findViewById(R.id.fl_bg_1);
        fl_bg_2 = (FrameLayout) popVideoView.findViewById(R.id.fl_bg_2);
        videoplayer =  (JZVideoPlayerStandard) popVideoView.findViewById(R.id.videoplayer);

        // Both lists are created here so the video adapter in initData and the banner click
        // listener always have a non-null list to read.
        arraylist = new ArrayList();
        homeBannerList = new ArrayList<>();
        tv_look_more_photo = (MyTextView) view.findViewById(R.id.tv_look_more_photo);
        tv_look_more_diary = (MyTextView) view.findViewById(R.id.tv_look_more_diary);
        tv_look_more_viedo = (MyTextView) view.findViewById(R.id.tv_look_more_viedo);
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
        rv_photos = (RecyclerView) view.findViewById(R.id.rv_photos);
        rv_diarys = (RecyclerView) view.findViewById(R.id.rv_diarys);
        rv_viedos = (RecyclerView) view.findViewById(R.id.rv_viedos);
        refresh_layout = (PullDownRefreshLayout) view.findViewById(R.id.refresh_layout);
        tv_hint_diary = (MyTextView) view.findViewById(R.id.tv_hint_diary);
        tv_hint_photo = (MyTextView) view.findViewById(R.id.tv_hint_photo);
        tv_viedo_hiht = (MyTextView) view.findViewById(R.id.tv_viedo_hiht);
        tv_hint_diary.setOnClickListener(this);
        tv_hint_photo.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(this);
        tv_look_more_photo.setOnClickListener(this);
        tv_look_more_diary.setOnClickListener(this);
        iv_right.setOnClickListener(this);

        image_cycle = (ImageAutoCycle) view.findViewById(R.id.image_cycle);

        // The "more" link and the empty-list hint both open ViedoActivity with the same uid extra.
        tv_look_more_viedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viedoIntent = new Intent(activity,ViedoActivity.class);
                viedoIntent.putExtra("uid",mUid);
                startActivity(viedoIntent);
            }
        });

        tv_viedo_hiht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viedoIntent = new Intent(activity,ViedoActivity.class);
                viedoIntent.putExtra("uid",mUid);
                startActivity(viedoIntent);
            }
        });

        // Tapping the popup background or the player's tiny back button dismisses the popup, which
        // in turn fires the dismiss listener above.
        rl_pop_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_video.dismiss();
            }
        });

        videoplayer.tinyBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_video.dismiss();
            }
        });

        // Either advert area opens the advert link in CommonWebActivity and reports the advert id
        // to VIDEO_SLIDE_CLICK; the cast requires the host activity to be a MainActivity.
        fl_bg_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("title", guanggao_title);
                intent.putExtra("link", guanggao_url);
                intent.setClass(activity, CommonWebActivity.class);
                startActivity(intent);
                FastJsonRequest request = new FastJsonRequest(HttpAddress.VIDEO_SLIDE_CLICK);
                request.add("id", guanggao_id);
                ((MainActivity) activity).request(0, request, null, false, true);// 添加数据
            }
        });
        fl_bg_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("title", guanggao_title);
                intent.putExtra("link", guanggao_url);
                intent.setClass(activity, CommonWebActivity.class);
                startActivity(intent);
                FastJsonRequest request = new FastJsonRequest(HttpAddress.VIDEO_SLIDE_CLICK);
                request.add("id", guanggao_id);
                ((MainActivity) activity).request(0, request, null, false, true);// 添加数据
            }
        });

    }

    private void initData(View view) {
        // Posts message 1001 carrying the stored uid; mHandler then registers it as the push
        // alias. mHandler is a field initialised before onCreateView runs, so it already exists
        // here.
        mHandler.sendMessage(mHandler.obtainMessage(1001, SPUtil.getString(getContext(),"uid")));

        super.titleLeftAndCenter("姓氏传承", view);
        mUid = SPUtil.getString(activity, "uid");
        // 获取屏幕宽度
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = activity.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        mWindowWidth = metrics.widthPixels;
        // 照片
        rv_photos.setLayoutManager(new GridLayoutManager(activity, 3));
        // Only items outside the first column (position % 3 != 0) get a 5 dp left gap, while every
        // item gets a 5 dp top gap. Positions 0 and 3 sit flush left, and 1, 2, 4 and 5 are
        // spaced.
        rv_photos.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) % 3 != 0) {
                    outRect.left = GeneralUtil.DPtoPX(5, activity);
                }
                outRect.top = GeneralUtil.DPtoPX(5, activity);
            }
        });
        rv_diarys.setLayoutManager(new LinearLayoutManager(activity));
        // 视频
        rv_viedos.setLayoutManager(new GridLayoutManager(activity, 3));
        // Same three-column spacing rule as the photo grid.
        rv_viedos.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) % 3 != 0) {
                    outRect.left = GeneralUtil.DPtoPX(5, activity);
                }
                outRect.top = GeneralUtil.DPtoPX(5, activity);
            }
        });

        // Binds each ViedoBean into the shared photo cell layout, shows the video overlay icon,
        // loads the thumbnail with Glide, and plays the video full screen on tap.
        adapter = new CommonAdapter<ViedoBean>(activity, arraylist, R.layout.item_photo_zone) {
            @Override
            public void convert(ViewHolder holder, final ViedoBean viedoBean) {
                int windowWidth = mWindowWidth;
                ImageView iv_photo = (ImageView) holder.itemView.findViewById(R.id.iv_photo);
                ImageView iv_viedo = (ImageView) holder.itemView.findViewById(R.id.iv_viedo);
                iv_viedo.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = iv_photo.getLayoutParams();
                // Division is done in float and then truncated, so a 1000 px screen gives 333 px
                // cells and 1080 px gives 360 px.
                params.width = (int) ((float) windowWidth / 3);
                params.height = (int) ((float) windowWidth / 3);
                iv_photo.setLayoutParams(params);
                Glide.with(FamilyApplication.myApplication)
                        .load(viedoBean.img_path)
                        .error(R.drawable.photo_error) // 加载错误图片
                        .placeholder(R.drawable.diary_loading) // 过渡动画
                        .into(iv_photo);
                // Copied into finals so the click listener captures this bean's values.
                final String video_path = viedoBean.video_path;
                final String intro = viedoBean.intro;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(video_path,intro);
                    }
                });
            }
        };

        rv_viedos.setAdapter(adapter);
    }
    private MyTextView tv_viedo_hiht;

    private void playVideo(String path,String intro) {
        // intro is passed as the title for the full-screen player.
        JZVideoPlayerStandard.startFullscreen(activity, JZVideoPlayerStandard.class, path, intro);
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so returning from the photo, diary or video screens shows fresh
        // data.
        super.onResume();
        loadData();
    }

    private void loadData() {
        // When offline, the cached "my_zone" JSON is parsed instead; with no cache, the views keep
        // whatever they already show.
        if (NetWorkUtil.isNetworkConnected(activity)) {
            loadZoneData();
        } else {
            String json = FamilyApplication.jsonCache.getAsString("my_zone");
            if (!StringUtil.isEmpty(json)) {
                // 解析缓存json数据
                parseZoneData(json);
            }

        }
    }

    /**
     * Parses the zone object; if the string is not valid JSON, nothing is changed. Otherwise it
     * handles the advert, photos, diaries, banners and videos in that order.
     */
    private void parseZoneData(String zoneJson) {
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(zoneJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            if(firstFlag) {
                firstFlag = false;
                // The advert needs a "slide_video" object with a non-empty video_path. The popup
                // is shown centred over the fragment and playback starts at once.
                JSONObject guanggaoObj = jsonObject.getJSONObject("slide_video");
                if(guanggaoObj != null && !StringUtil.isEmpty(guanggaoObj.getString("video_path"))) {
                    pop_video.showAtLocation(tv_look_more_viedo, Gravity.CENTER, 0, 0);
                    videoplayer.setUp(guanggaoObj.getString("video_path"), 3, "");
                    videoplayer.startVideo();
                    guanggao_title = guanggaoObj.getString("name");
                    guanggao_url = guanggaoObj.getString("url");
                    guanggao_id = guanggaoObj.getString("id");
                }
            }

            // Both lists are emptied before refilling, so repeated loads from resume and refresh
            // do not pile up duplicates.
            homeBannerList.clear();// 首页轮播
            arraylist.clear();// 视频瞄点


            // pinfo and dinfo are passed on as raw JSON strings, and each parser shows its hint
            // text when its part is missing or malformed.
            String pinfo = jsonObject.getString("pinfo");
            String dinfo = jsonObject.getString("dinfo");
            parsePhotoData(pinfo);
            parseDiaryJson(dinfo);

            String json = jsonObject.getString("banner");
            // Banner URLs are collected in list order, so carousel position n matches
            // homeBannerList index n in onImageClick.
            ArrayList<String> imageList = new ArrayList<String>();

            // If "banner" fails to parse, the cleared list stays in place. If JSON.parseArray
            // returns null, the cleared list also stays in place.
            try {
                List<HomeBannerBean> parsedBanners = JSON.parseArray(json, HomeBannerBean.class);
                if (parsedBanners != null) {
                    homeBannerList = parsedBanners;
                }
            } catch (Exception ex) {
            }


            if (homeBannerList != null) {
                for (int i = 0; i < homeBannerList.size(); i++) {
                    imageList.add(homeBannerList.get(i).imgurl);
                }
            }

            // Called even with an empty list, so the carousel is always reset to the latest banner
            // set.
            image_cycle.setImageResources(getContext(),imageList, mainActivityListener); // 加载轮播图片

            String viedo = jsonObject.getString("happyvideo");
            // 视频
            List<ViedoBean> videolist = null;
            // A parse failure or a null result leaves the video list empty, which shows the video
            // hint instead of the grid.
            try {
                videolist = JSON.parseArray(viedo, ViedoBean.class);
            } catch (Exception ex) {
                videolist = null;
            }
            if(videolist!=null) {
                arraylist.addAll(videolist);
            }

            if(arraylist.size() == 0) {
                tv_viedo_hiht.setVisibility(View.VISIBLE);
                rv_viedos.setVisibility(View.GONE);
            } else {
                tv_viedo_hiht.setVisibility(View.GONE);
                rv_viedos.setVisibility(View.VISIBLE);
            }

            // Needed because arraylist was changed in place rather than swapped for a new list.
            adapter.notifyDataSetChanged();
        }
    }

    // 相册
    private void parsePhotoData(String photo) {
        // pinfo is an object whose "imgurl" holds a JSON map from photo key to URL, and whose
        // "label_id" applies to every photo.
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(photo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonObject != null) {
            String imgurl = jsonObject.getString("imgurl");
            String label_id = jsonObject.getString("label_id");
            TreeMap<String, String> photoList = null;
            try {
                // A TreeMap iterates keys in ascending string order, so the six photos kept are
                // the first six by key; for example, "10" sorts before "9".
                photoList = JSON.parseObject(imgurl, new TypeReference<TreeMap<String, String>>() {});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Replaced with a fresh list whenever pinfo parses, so photos from an earlier load are
            // not kept.
            mUrlList = new ArrayList<>();
            if (photoList != null) {// 有数据
                Set<Map.Entry<String, String>> entrys = photoList.entrySet();
                int size = photoList.size();
                // At most the first six photos are listed.
                if (size > 0) {
                    for (Map.Entry<String, String> entry : entrys) {
                        if (mUrlList.size() >= 6) {
                            break;
                        }
                        String id_img = entry.getKey();
                        String url = entry.getValue();
                        ZonePhotoBean photoBean = new ZonePhotoBean();
                        photoBean.imgurl = url;
                        photoBean.label_id = label_id;
                        // Each bean carries the current uid, so tapping any photo opens this
                        // user's album.
                        photoBean.uid = mUid;
                        mUrlList.add(photoBean);
                    }
                }
            }
        }
        // 判断
        if (mUrlList == null || mUrlList.size() == 0) {
            rv_photos.setVisibility(View.GONE);
            tv_hint_photo.setVisibility(View.VISIBLE);
        } else {
            // A new adapter is built on each parse and shares mUrlList; any cell opens
            // MyPhotosActivity for the bean's uid.
            mAdapter = new CommonAdapter<ZonePhotoBean>(activity, mUrlList, R.layout.item_photo_zone) {
                @Override
                public void convert(ViewHolder holder, final ZonePhotoBean uid) {
                    int windowWidth = mWindowWidth;
                    ImageView iv_photo = (ImageView) holder.itemView.findViewById(R.id.iv_photo);
                    ViewGroup.LayoutParams params = iv_photo.getLayoutParams();
                    params.width = (int) ((float) windowWidth / 3);
                    params.height = (int) ((float) windowWidth / 3);
                    iv_photo.setLayoutParams(params);
                    Glide.with(FamilyApplication.myApplication)
                            .load(uid.imgurl)
                            .error(R.drawable.photo_error) // 加载错误图片
                            .placeholder(R.drawable.diary_loading) // 过渡动画
                            .into(iv_photo);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inToPhotos(activity,uid.uid);
                        }
                    });
                }
            };
            rv_photos.setVisibility(View.VISIBLE);
            tv_hint_photo.setVisibility(View.GONE);
            rv_photos.setAdapter(mAdapter);
        }

    }

    /**
     * Parses dinfo as a list of diaries. A parse failure, null or an empty list hides the diary
     * list and shows the hint.
     */
    private void parseDiaryJson(String diary) {
        List<ZoneDiaryBean> diaryBeanlist = null;
        try {
            diaryBeanlist = JSON.parseArray(diary, ZoneDiaryBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 判断
        if (diaryBeanlist == null || diaryBeanlist.size() == 0) {
            rv_diarys.setVisibility(View.GONE);
            tv_hint_diary.setVisibility(View.VISIBLE);
        } else {
            rv_diarys.setVisibility(View.VISIBLE);
            tv_hint_diary.setVisibility(View.GONE);
            // Each diary row shows avatar, title, date, content and category, opens
            // DiaryDetailsActivity on tap, and shows up to three of its photos in a grid.
            CommonAdapter<ZoneDiaryBean> mDiaryAdapter = new CommonAdapter<ZoneDiaryBean>(activity, diaryBeanlist, R.layout.item_my_diary) {
                @Override
                public void convert(ViewHolder holder, final ZoneDiaryBean zoneDiaryBean) {
                    CornerImageView head_photo = (CornerImageView) holder.itemView.findViewById(R.id.head_photo);
                    ImageLoader.getInstance().displayImage(zoneDiaryBean.avatar, head_photo, GeneralUtil.getHeadOptions());
                    MyTextView tv_name = (MyTextView) holder.itemView.findViewById(R.id.tv_name);
                    tv_name.setMyText(zoneDiaryBean.title);
                    MyTextView tv_post_time = (MyTextView) holder.itemView.findViewById(R.id.tv_post_time);
                    // Only the first ten characters of post_time are shown.
                    tv_post_time.setMyText(zoneDiaryBean.post_time.substring(0, 10));
                    MyTextView tv_content = (MyTextView) holder.itemView.findViewById(R.id.tv_content);
                    tv_content.setMyText(zoneDiaryBean.content);
                    MyTextView tv_label_id = (MyTextView) holder.itemView.findViewById(R.id.tv_label_id);
                    tv_label_id.setMyText(zoneDiaryBean.cate_name);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The detail screen receives the diary's id, title, avatar, full
                            // post_time and status, plus the viewer's uid.
                            Intent intent = new Intent(activity, DiaryDetailsActivity.class);
                            intent.putExtra("id", zoneDiaryBean.id);
                            intent.putExtra("title", zoneDiaryBean.title);
                            intent.putExtra("avatar", zoneDiaryBean.avatar);
                            intent.putExtra("post_time", zoneDiaryBean.post_time);
                            intent.putExtra("status", zoneDiaryBean.status);
                            intent.putExtra("uid", mUid);
                            startActivity(intent);
                        }
                    });
                    //设置gridview
                    IgnoreGridView gv_diary_photos = (IgnoreGridView) holder.getView(R.id.gv_diary_photos);
                    //设置默认不能点击
                    gv_diary_photos.setClickable(false);
                    gv_diary_photos.setPressed(false);
                    gv_diary_photos.setEnabled(false);
                    String diary_photos = zoneDiaryBean.imgurl;

                    // Starts empty, so if imgurl does not parse as a string array, the grid is
                    // hidden. subList(0, 3) keeps only the first three of a longer list.
                    List<String> diary_photosList = new ArrayList<String>();
                    try {
                        List<String> parsedPhotos = JSON.parseArray(diary_photos, String.class);
                        if (parsedPhotos.size() > 3) { // 只显示三条数据
                            diary_photosList = parsedPhotos.subList(0, 3);
                        } else {
                            diary_photosList = parsedPhotos;
                        }
                    } catch (Exception ex) {}

                    // 判断照片是否为空
                    if (diary_photosList.size() == 0) {
                        gv_diary_photos.setVisibility(View.GONE);
                    } else {
                        gv_diary_photos.setVisibility(View.VISIBLE);
                        gv_diary_photos.setAdapter(new universadapter.lvgv.CommonAdapter<String>(activity, diary_photosList, R.layout.item_mydiary_img) {
                            @Override
                            public void convert(universadapter.lvgv.ViewHolder holder, String mydiaryImgBean, int position) {
                                ImageView iv_img = (ImageView) holder.getView(R.id.iv_img);
                                ViewGroup.LayoutParams para = iv_img.getLayoutParams();
                                // Cell side is (screen width − 120 dp in px) / 3; if 120 dp
                                // converts to 360 px on a 1080 px screen, each cell is (1080 −
                                // 360) / 3 = 240 px square.
                                para.height = (mWindowWidth - GeneralUtil.DPtoPX(120, FamilyApplication.myApplication)) / 3;
                                para.width = (mWindowWidth - GeneralUtil.DPtoPX(120, FamilyApplication.myApplication)) / 3;
                                iv_img.setLayoutParams(para);
                                ImageUtils.loadIntoUseFitWidth(activity, mydiaryImgBean, R.drawable.diary_error, iv_img);
                            }
                        });
                    }

                }
            };
            rv_diarys.setAdapter(mDiaryAdapter);
        }
    }

    // 空间数据回调
    HttpRequestCallback zoneCallback = new HttpRequestCallback() {
        @Override
        protected void onSuccess(Headers headers, JSONObject responseJsons, int requestFlag) {
            super.onSuccess(headers, responseJsons, requestFlag);
            if ("2000".equals(responseJsons.getString("code"))) {
                String data = responseJsons.getString("data");
                parseZoneData(data);
                // The raw data string is cached, not the parsed objects, so the offline path
                // reparses it with the same code.
                FamilyApplication.jsonCache.put("my_zone",data);
            } else {
                ToastUtil.showToast(FamilyApplication.myApplication, responseJsons.getString("msg"));
            }
            refreshFinsh(); // 无论刷新或时get请求这都要有
        }

        @Override
        public void onFailure(int responseCode, String responseMessage, int requestFlag) {
            super.onFailure(responseCode, responseMessage, requestFlag);
            // The network failure message is shown as a toast, and nothing on screen changes.
            ToastUtil.showToast(activity, responseMessage);
            refreshFinsh(); // 无论刷新或时get请求这都要有
        }
    };

    /**
     * Sends the uid in a CoinReqBean to MY_ZONE with request flag 0; the reply is handled by
     * zoneCallback.
     */
    private void loadZoneData() {
        // 获取列表数据
        CoinReqBean reqBean = new CoinReqBean();
        // The uid set in initData is used, so this must not run before onCreateView.
        reqBean.setUid(mUid);
        HttpRequest request = HttpRequest.getInstance();
        request.setReqBean(reqBean);
        request.setRequestFlag(0);
        request.setUrl(HttpAddress.MY_ZONE);
        request.start(zoneCallback);
    }

    @Override
    public void onClick(View v) {
        // The hint texts and the "more" links lead to the same screens: the diary list or the
        // user's album.
        switch (v.getId()) {
            case R.id.tv_hint_diary:
                inToDiarys();
                break;
            case R.id.tv_hint_photo:
                inToPhotos(activity,mUid);
                break;
            case R.id.tv_look_more_photo:
                inToPhotos(activity,mUid);
                break;
            case R.id.tv_look_more_diary:
                inToDiarys();
                break;
            case R.id.iv_right:
                // The three menu listeners are set again on every show; setOnClickListener
                // replaces the previous listener, so they do not pile up.
                popRight.showAtLocation(iv_right, Gravity.CENTER, 0, 0);

                //弹出的时候按钮逻辑
                pop_scan_right.findViewById(R.id.tv_sao).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent scanIntent= new Intent();
                            scanIntent.setClass(activity, ScanActivity.class);
                            // Opens ScanActivity with extra "type" set to 1.
                            scanIntent.putExtra("type", 1);
                            startActivity(scanIntent);
                            popRight.dismiss();
                        }
                    });
                //AR交际
                pop_scan_right.findViewById(R.id.tv_ar).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The AR entry starts UnityPlayerActivity with no extras and closes
                            // the menu.
                            Intent playerIntent= new Intent(activity,UnityPlayerActivity.class);
                            startActivity(playerIntent);
                            popRight.dismiss();
                        }
                    });
                //弹出时关闭
                pop_scan_right.findViewById(R.id.rl_bg).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popRight.dismiss();
                        }
                    });
                break;
        }
    }

    private void inToDiarys() {
        // Opens the diary list for the current uid.
        Intent intent = new Intent(activity, MyDiaryNewActivity.class);
        intent.putExtra("uid", mUid);
        startActivity(intent);
    }

    private void inToPhotos(Activity act,String uid) {
        // Opens the album for the given uid, which is mUid for every caller here.
        Intent intent = new Intent(act, MyPhotosActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * 刷新完成
     */
    public void refreshFinsh() {
        // Called from both zoneCallback paths, so the pull-down indicator stops on success, server
        // error and network failure alike.
        refresh_layout.refreshFinish(0);
    }

    @Override
    public void onRefresh(PullDownRefreshLayout view) {
        // 下拉刷新
        loadZoneData();
    }

    /**
     * Loads carousel images with Universal Image Loader and routes banner taps by the banner's
     * "cate" value.
     */
    private ImageAutoCycle.ImageCycleViewListener mainActivityListener = new ImageAutoCycle.ImageCycleViewListener() {
        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL, imageView);
        }

        @Override
        public void onImageClick(int position, View imageView) {
            // position indexes homeBannerList, which lines up with the imageList order built in
            // parseZoneData.
            String info = homeBannerList.get(position).cate; // 广告类型 1:链接，2:名人，3:群组,4:跳转应用
            String linkUrl = homeBannerList.get(position).linkurl;// 广告链接
            // A banner with an empty link does nothing, whatever its type.
            if(StringUtil.isEmpty(linkUrl)) {
                return ;
            }
            Intent intent = new Intent();
            // A banner with no type, or a type other than 1 to 4, starts no activity.
            if(!StringUtil.isEmpty(info)) {
                if(info.equals("1")) { // 链接
                    if(StringUtil.isEmpty(linkUrl)) return ;
                    // Type 1 opens the link in CommonWebActivity with the banner's title and id.
                    intent.putExtra("title",homeBannerList.get(position).title);// 链接的标题
                    intent.putExtra("link",linkUrl);// 链接地址
                    intent.putExtra("id",homeBannerList.get(position).id);
                    intent.setClass(activity, CommonWebActivity.class);
                }
                if(info.equals("2")) { // 名人
                    // Takes the trailing digits of the link as the celebrity id, so a link
                    // ending in "...cid=17" yields "17"; an empty link never reaches here because of
                    // the check above.
                    String cid = StringUtil.trailingId(linkUrl);
                    intent.putExtra("cid", cid);
                    intent.setClass(activity, FamousDetailActivity.class);
                }
                if(info.equals("3")) { // 群组
                    // Same rule as the celebrity case: the group id is the trailing digits of the
                    // link, sent with type "1".
                    String gid = StringUtil.trailingId(linkUrl);
                    intent.putExtra("gid", gid);
                    intent.putExtra("type", "1");
                    intent.setClass(activity, FamilyIntroActivity.class);
                }
                if(info.equals("4")) { // 跳转
                    // Type 4 hands the link URI to the system as a VIEW intent, with no explicit
                    // component.
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(linkUrl);
                    intent.setData(content_url);
                }
                // Reached with neither a component nor an action only when the type matched none
                // of the four cases.
                if(intent.getComponent() == null && intent.getAction() == null) {
                    return ;
                }
                startActivity(intent);
            }
        }
    };

    //=============================Jpush设置别名========================================
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // Registers the uid as the JPush alias with null tags; the result arrives in
                    // mAliasCallback.
                    JPushInterface.setAliasAndTags(activity, (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };

    /**
     * Code 0 does nothing. On code 6002 with a network, the same alias is re-posted as message
     * 1001 after 1000 * 60 = 60000 ms, so timeouts keep retrying while the device stays online.
     * Any other code only builds a log string.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    break;
                case 6002:
                    // 超时，60秒后重试
                    if (ExampleUtil.isConnected(getContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1001, alias), 1000 * 60);
                    } else {
                        Log.i("jpush", "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
        }
    };
}
