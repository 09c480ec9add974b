/*
 * Shows another user's space: one request returns album, diary and video data, and three lists are
 * filled from it, each with links to a fuller page. The intent extras type, uid, name and sex
 * drive the request, the titles and what each page opened from here receives. initComponents must
 * run before initData because the video adapter wraps arraylist and every thumbnail size uses
 * mWindowWidth. initView must run before initListener and initData because they use the views it
 * finds. A pull-to-refresh sends the same request again. Each response rebuilds the photo and
 * diary adapters and refills the video list in place.
 */
package com.nortatra.familytree.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.photoslib.IgnoreGridView;
import com.nortatra.familytree.photoslib.ImageUtils;
import com.nortatra.familytree.vo.ZonePhotoBean;
import com.nortatra.familytree.vo.request.OtherZoneReqBean;
import com.nortatra.familytree.vo.response.ViedoBean;
import com.nortatra.familytree.vo.response.ZoneDiaryBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;
import commonutils.UrlEncodeJudge;

import customviews.CornerImageView;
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
 * 其他人的空间
 */
public class OtherZoneActivity extends BaseActivity implements View.OnClickListener, PullDownRefreshLayout.OnRefreshListener {
    /**
     * Alias of this activity, used as the Context inside anonymous listeners and adapters, where
     * this would mean the inner object.
     */
    private Activity activity = this;
    private RecyclerView rv_photos, rv_viedos;
    private RecyclerView rv_diarys;
    private MyTextView tv_look_more_photo;
    private MyTextView tv_look_more_diary;
    private MyTextView tv_hint_diary;
    private MyTextView tv_hint_photo;
    private MyTextView tv_diary;
    private MyTextView tv_zone;
    private MyTextView tv_sex_video;
    private MyTextView tv_look_more_viedo;
    private LinearLayout ll_vedio;
    private PullDownRefreshLayout refresh_layout;
    /**
     * Screen width in pixels, read once in initComponents; every thumbnail size in the lists is
     * derived from it.
     */
    private int mWindowWidth;
    /**
     * Sent as other_uid in both requests and passed on to the photo, diary and video pages; null
     * when the intent has no uid extra.
     */
    private String mUid = "";//所点击的用户uid
    //之后跳转到图片页面和日记页面需要用到
    private String name = "";
    /**
     * Defaults to 0 when the extra is absent. 0 selects the OTHER_ZONE endpoint and shows the
     * video section; any other value selects ZONGQIN_ZONE, hides videos and is forwarded to other
     * pages as 1.
     */
    private int type = 0;

    /**
     * Reads the intent extras and the screen width. It also creates the video list, which initData
     * then hands to its adapter.
     */
    @Override
    public void initComponents() {
        type = getIntent().getIntExtra("type", 0);
        mUid = getIntent().getStringExtra("uid");
        name = getIntent().getStringExtra("name");
        arraylist = new ArrayList<>();

        // A name that arrives URL-encoded is decoded once here, so the title and the forwarded
        // extras carry readable text; a null name skips the check.
        if (name != null && UrlEncodeJudge.hasUrlEncoded(name)) {
            name = StringUtil.urlDecode(name);
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWindowWidth = dm.widthPixels;
    }

    /**
     * Inflates act_zone and finds the views. The two "look more" texts for photos and diaries
     * route through onClick; the video one gets its own listener in initListener.
     */
    @Override
    public void initView() {
        setContentView(R.layout.act_zone);
        tv_look_more_photo = (MyTextView) findViewById(R.id.tv_look_more_photo);
        tv_look_more_diary = (MyTextView) findViewById(R.id.tv_look_more_diary);
        tv_look_more_viedo = (MyTextView) findViewById(R.id.tv_look_more_viedo);
        rv_photos = (RecyclerView) findViewById(R.id.rv_photos);
        rv_diarys = (RecyclerView) findViewById(R.id.rv_diarys);
        rv_viedos = (RecyclerView) findViewById(R.id.rv_viedos);
        tv_look_more_photo.setOnClickListener(this);
        tv_look_more_diary.setOnClickListener(this);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
        tv_hint_diary = (MyTextView) findViewById(R.id.tv_hint_diary);
        tv_hint_photo = (MyTextView) findViewById(R.id.tv_hint_photo);
        tv_diary = (MyTextView) findViewById(R.id.tv_diary);
        tv_zone = (MyTextView) findViewById(R.id.tv_zone);
        tv_sex_video = (MyTextView) findViewById(R.id.tv_sex_video);
        ll_vedio = (LinearLayout) findViewById(R.id.ll_vedio);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        // Opens the full video page with the same uid and decoded name this page received.
        tv_look_more_viedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ViedoActivity.class);
                intent.putExtra("uid", mUid);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets the titles and both grids, binds the video adapter, shows the video block only for type
     * 0 and then starts the first load.
     */
    @Override
    public void initData() {
        // The stored login uid is compared with the viewed uid. A match gives the fixed title,
        // otherwise the title is the decoded name followed by the space suffix.
        if (SPUtil.getString(this, "uid").equals(mUid)) {
            super.titleLeftAndCenter("他的空间");
        } else {
            super.titleLeftAndCenter(name + "的空间");
        }

        //2表示女性
        String sex = getIntent().getStringExtra("sex");
        // Only "2" gives the female labels. A null or any other value, such as "1", falls to the
        // male labels, and equals on the literal keeps a null sex from throwing.
        tv_diary.setMyText("2".equals(sex) ? "她的日记" : "他的日记");
        tv_zone.setMyText("2".equals(sex) ? "她的空间" : "他的空间");
        tv_sex_video.setMyText("2".equals(sex) ? "她的视频" : "他的视频");

        rv_photos.setLayoutManager(new GridLayoutManager(activity, 3));
        //添加分隔符
        rv_photos.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // In a 3-column grid, positions 0, 3, 6 start a row and get no left gap, while 1,
                // 2, 4, 5 get 5dp. Every item gets a 5dp top gap.
                int p = parent.getChildAdapterPosition(view);
                if (p % 3 != 0) {
                    outRect.left = GeneralUtil.DPtoPX(5, activity);
                }

                outRect.top = GeneralUtil.DPtoPX(5, activity);
            }
        });
        rv_viedos.setLayoutManager(new GridLayoutManager(activity, 3));
        //添加分隔符
        rv_viedos.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int p = parent.getChildAdapterPosition(view);
                if (p % 3 != 0) {
                    outRect.left = GeneralUtil.DPtoPX(5, activity);
                }

                outRect.top = GeneralUtil.DPtoPX(5, activity);
            }
        });

        // Bound once to arraylist. parseZoneData refills that same list and notifies this adapter,
        // so the adapter itself is never recreated.
        adapter = new CommonAdapter<ViedoBean>(activity, arraylist, R.layout.item_photo_zone) {
            @Override
            public void convert(ViewHolder holder, final ViedoBean viedoBean) {
                ImageView item_photo = (ImageView) holder.itemView.findViewById(R.id.iv_photo);
                ImageView iv_viedo = (ImageView) holder.itemView.findViewById(R.id.iv_viedo);
                iv_viedo.setVisibility(View.VISIBLE);
                //设置图片的宽高
                ViewGroup.LayoutParams params = item_photo.getLayoutParams();
                // Each cell is a square one third of the screen wide, for example 1080 px gives
                // 360 px.
                params.width = params.height = (int) (mWindowWidth / 3f);
                item_photo.setLayoutParams(params);
                //图片加载
                Glide.with(FamilyApplication.myApplication)
                        .load(viedoBean.img_path)
                        .error(R.drawable.photo_error)
                        .placeholder(R.drawable.diary_loading)
                        .into(item_photo);
                // The path and intro are copied into finals so the click listener plays the video
                // of this row, with the intro used as the player title.
                final String video_path = viedoBean.video_path;
                final String intro = viedoBean.intro;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playVideo(video_path, intro);
                    }
                });
            }
        };
        rv_viedos.setAdapter(adapter);
        // Only type 0 responses carry videos, which parseZoneData reads only for that type, so the
        // whole block is hidden otherwise.
        if (type == 0) {
            ll_vedio.setVisibility(View.VISIBLE);
        } else {
            ll_vedio.setVisibility(View.GONE);
        }
        loadData();
    }

    /**
     * Video adapter shared by initData and parseZoneData; unlike the photo and diary adapters it
     * is never replaced.
     */
    private CommonAdapter adapter;
    /**
     * Raw list holding ViedoBean items; it is cleared and refilled on every type 0 response.
     */
    private List arraylist;//视频列表

    //播放视频
    private void playVideo(String videoUrl, String title) {
        // Opens the library's fullscreen player directly, without an inline player view in this
        // layout; onPause and onBackPressed handle its cleanup.
        JZVideoPlayerStandard.startFullscreen(activity, JZVideoPlayerStandard.class,
                videoUrl,
                title);
    }

    /**
     * 根据type请求不同的空间接口
     */
    private void loadData() {
        // Type 0 sends the logged-in uid and the viewed uid to OTHER_ZONE. Any other type sends
        // only the viewed uid to ZONGQIN_ZONE. Both use flag 0 and zoneCallback.
        if (type == 0) {
            OtherZoneReqBean reqBean = new OtherZoneReqBean();
            reqBean.setUid(SPUtil.getString(FamilyApplication.myApplication, "uid"));
            reqBean.setOther_uid(mUid);
            HttpRequest instance = HttpRequest.getInstance();
            instance.setReqBean(reqBean);
            instance.setRequestFlag(0);
            instance.setUrl(HttpAddress.OTHER_ZONE);
            // The request bean, flag and URL are set on the instance first, because start uses
            // whatever is configured at that moment.
            instance.start(zoneCallback);
        } else {
            OtherZoneReqBean reqBean = new OtherZoneReqBean();
            reqBean.setOther_uid(mUid);
            HttpRequest instance = HttpRequest.getInstance();
            instance.setReqBean(reqBean);
            instance.setRequestFlag(0);
            instance.setUrl(HttpAddress.ZONGQIN_ZONE);
            instance.start(zoneCallback);
        }

    }

    //网络请求回调
    HttpRequestCallback zoneCallback = new HttpRequestCallback() {

        // A code of "2000" means success and passes the data string on for parsing.
        @Override
        protected void onSuccess(Headers headers, JSONObject response, int requestFlag) {
            super.onSuccess(headers, response, requestFlag);

            if ("2000".equals(response.getString("code"))) {
                String data = response.getString("data");
                //解析数据并进行数据更新
                parseZoneData(data);
            } else {
                // Any other code shows the server message and closes the page, so a rejected
                // request never leaves an empty space on screen.
                ToastUtil.showToast(FamilyApplication.myApplication, response.getString("msg"));
                finish();
            }

        }

        // A transport failure only shows the message; the page stays open with whatever it showed
        // before.
        @Override
        public void onFailure(int error, String msg, int requestFlag) {
            super.onFailure(error, msg, requestFlag);
            ToastUtil.showToast(activity, msg);
        }
    };

    //解析空间数据
    private void parseZoneData(String data) {
        // The data object holds pinfo for the album, dinfo for the diaries and, for type 0,
        // happyvideo for the videos. Each is parsed on its own.
        JSONObject jsonObj = JSON.parseObject(data);
        String pinfo = jsonObj.getString("pinfo");
        String dinfo = jsonObj.getString("dinfo");
        //解析相册数据
        parsePhotoData(pinfo);
        //解析日记数据
        parseDiaryJson(dinfo);

        //视频的数据
        if (type == 0) {
            try {
                // Clearing first makes a refresh replace the videos rather than append to them. A
                // missing happyvideo array leaves the list empty, and parse errors are swallowed
                // so the album and diaries still show.
                arraylist.clear();
                List<ViedoBean> viedoBeans = JSON.parseArray(jsonObj.getString("happyvideo"), ViedoBean.class);
                if (viedoBeans != null) {
                    arraylist.addAll(viedoBeans);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        }
    }

    //解析相册信息
    private void parsePhotoData(String pinfo) {
        // label_id from pinfo is copied onto every photo bean. imgurl may be an array or a
        // key-to-URL object.
        JSONObject jsonObj = JSON.parseObject(pinfo);
        String imgurl = jsonObj.getString("imgurl");

        String label_id = jsonObj.getString("label_id");
        // An empty imgurl array returns at once and leaves the photo grid and hint as they were. A
        // null or non-array value throws here, is caught, and falls through to the object parse.
        try {
            List listObj = JSON.parseArray(imgurl);
            if (listObj.size() == 0) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TreeMap treeMap = null;
        try {
            // TreeMap sorts keys as strings. For keys "1", "2", "10" the order is "1", "10", "2",
            // so the six photos kept below are the first six in that order. If imgurl can't be
            // read as such an object, treeMap stays null and the hint is shown.
            treeMap = JSON.parseObject(imgurl, new TypeReference<TreeMap<String, String>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<ZonePhotoBean> photos = new ArrayList<>();
        int i = 0;
        if (treeMap != null)
            for (Map.Entry<String, String> map : (Set<Map.Entry<String, String>>) treeMap.entrySet()) {
                String key = map.getKey();
                //value 时图片的url
                String value = map.getValue();
                ZonePhotoBean zonePhotoBean = new ZonePhotoBean();
                zonePhotoBean.imgurl = value;
                zonePhotoBean.label_id = label_id;
                zonePhotoBean.uid = mUid;
                photos.add(zonePhotoBean);
                i++;
                //只显示前6张图片
                if (i == 6) {
                    break;
                }
            }

        // With no photos the grid is hidden and the empty hint shown; otherwise a new adapter
        // holding up to six beans replaces the old one.
        if (photos.size() == 0) {
            rv_photos.setVisibility(View.GONE);
            tv_hint_photo.setVisibility(View.VISIBLE);
        } else {
            rv_photos.setVisibility(View.VISIBLE);
            tv_hint_photo.setVisibility(View.GONE);
            //相册适配器
            CommonAdapter commonAdapter = new CommonAdapter<ZonePhotoBean>(activity, photos, R.layout.item_photo_zone) {
                @Override
                public void convert(ViewHolder holder, final ZonePhotoBean zonePhotoBean) {
                    ImageView item_photo = (ImageView) holder.itemView.findViewById(R.id.iv_photo);
                    //设置图片的宽高
                    ViewGroup.LayoutParams params = item_photo.getLayoutParams();
                    params.width = params.height = (int) (mWindowWidth / 3f);
                    item_photo.setLayoutParams(params);
                    //图片加载
                    Glide.with(FamilyApplication.myApplication)
                            .load(zonePhotoBean.imgurl)
                            .error(R.drawable.photo_error)
                            .placeholder(R.drawable.diary_loading)
                            .into(item_photo);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // zonePhotoBean.uid is always mUid, so any thumbnail opens the same
                            // full album as the "look more" link.
                            inToPhotos(activity, zonePhotoBean.uid, name);
                        }
                    });
                }
            };

            rv_photos.setAdapter(commonAdapter);
        }
    }

    //解析日记
    private void parseDiaryJson(String dinfo) {
        List<ZoneDiaryBean> diarys = null;
        try {
            // A malformed dinfo is caught and leaves diarys null. The null or empty check below
            // then shows the empty hint instead of the list.
            diarys = JSON.parseArray(dinfo, ZoneDiaryBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (diarys == null || diarys.size() == 0) {//空tip
            rv_diarys.setVisibility(View.GONE);
            tv_hint_diary.setVisibility(View.VISIBLE);
        } else {
            rv_diarys.setVisibility(View.VISIBLE);
            tv_hint_diary.setVisibility(View.GONE);

            rv_diarys.setLayoutManager(new LinearLayoutManager(activity));
            CommonAdapter adapter = new CommonAdapter<ZoneDiaryBean>(activity, diarys, R.layout.item_my_diary) {
                @Override
                public void convert(ViewHolder holder, final ZoneDiaryBean zoneDiaryBean) {
                    CornerImageView ci_icon = (CornerImageView) holder.itemView.findViewById(R.id.head_photo);
                    ImageLoader.getInstance().displayImage(zoneDiaryBean.avatar,
                            ci_icon, GeneralUtil.getHeadOptions());

                    MyTextView tv_name = (MyTextView) holder.itemView.findViewById(R.id.tv_name);
                    tv_name.setMyText(zoneDiaryBean.title);
                    MyTextView tv_post_time = (MyTextView) holder.itemView.findViewById(R.id.tv_post_time);
                    // Shows only the first ten characters of post_time; the full value is passed
                    // to the detail page, and a post_time shorter than ten characters would throw
                    // here.
                    tv_post_time.setMyText(zoneDiaryBean.post_time.substring(0, 10));
                    MyTextView tv_content = (MyTextView) holder.itemView.findViewById(R.id.tv_content);
                    tv_content.setMyText(zoneDiaryBean.content);
                    MyTextView tv_label_id = (MyTextView) holder.itemView.findViewById(R.id.tv_label_id);
                    tv_label_id.setMyText(zoneDiaryBean.cate_name);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, DiaryDetailsActivity.class);
                            // The detail page receives the diary's id, title, avatar, time and
                            // status plus the owner uid, not this row's content or images.
                            intent.putExtra("id", zoneDiaryBean.id);
                            intent.putExtra("title", zoneDiaryBean.title);
                            intent.putExtra("avatar", zoneDiaryBean.avatar);
                            intent.putExtra("post_time", zoneDiaryBean.post_time);
                            intent.putExtra("status", zoneDiaryBean.status);
                            intent.putExtra("uid", mUid);
                            startActivity(intent);
                        }
                    });

                    //日记图片的GridView
                    IgnoreGridView gv_diary_photos = holder.getView(R.id.gv_diary_photos);
                    gv_diary_photos.setClickable(false);
                    gv_diary_photos.setPressed(false);
                    gv_diary_photos.setEnabled(false);
                    String imgurl = zoneDiaryBean.imgurl;
                    List listImgUrl = new ArrayList();
                    try {
                        // The images are a JSON string array inside imgurl. If it fails to parse,
                        // the empty list created above stays, and a null result is checked, so
                        // both cases hide the grid.
                        listImgUrl = JSON.parseArray(imgurl, String.class);
                    } catch (Exception e) {
                    }
                    if (listImgUrl != null && listImgUrl.size() != 0) {
                        gv_diary_photos.setVisibility(View.VISIBLE);
                        gv_diary_photos.setAdapter(new universadapter.lvgv.CommonAdapter<String>(activity, listImgUrl, R.layout.item_mydiary_img) {

                            @Override
                            public void convert(universadapter.lvgv.ViewHolder holder, String url, int position) {
                                ImageView iv_img = holder.getView(R.id.iv_img);
                                ViewGroup.LayoutParams params = iv_img.getLayoutParams();
                                // Each thumbnail is a square of (screen width minus 120dp) over 3.
                                // For example 1080 px with 120dp equal to 360 px gives 240 px.
                                params.height = (mWindowWidth - GeneralUtil.DPtoPX(120, FamilyApplication.myApplication)) / 3;
                                params.width = (mWindowWidth - GeneralUtil.DPtoPX(120, FamilyApplication.myApplication)) / 3;
                                iv_img.setLayoutParams(params);

                                ImageUtils.loadIntoUseFitWidth(activity, url, R.drawable.diary_error, iv_img);
                            }
                        });
                    } else {
                        gv_diary_photos.setVisibility(View.GONE);
                    }
                }
            };
            rv_diarys.setAdapter(adapter);
        }
    }

    /**
     * Handles only the album and diary "look more" texts; other ids fall through the switch
     * without effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_look_more_photo:
                inToPhotos(activity, mUid, name);
                break;
            case R.id.tv_look_more_diary:
                inToDiarys();
                break;
        }
    }

    /**
     * 跳转到查看更多日记页面
     */
    private void inToDiarys() {
        Intent intent = new Intent(activity, MyDiaryNewActivity.class);
        intent.putExtra("uid", mUid);
        intent.putExtra("name", name);
        // Any non-zero type is passed as 1, so for example type 2 reaches the diary page as 1.
        if (type == 0) {
            intent.putExtra("type", 0);
        } else {
            intent.putExtra("type", 1);
        }
        startActivity(intent);
    }

    /**
     * 到相册页面
     */
    private void inToPhotos(Activity activity, String uid, String name) {
        // Takes uid and name as parameters so both the "look more" link and a thumbnail click can
        // use it; type is mapped to 0 or 1 as for diaries.
        Intent intent = new Intent(activity, MyPhotosActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("name", name);
        if (type == 0) {
            intent.putExtra("type", 0);
        } else {
            intent.putExtra("type", 1);
        }
        startActivity(intent);
    }


    /**
     * Closes the pull-down indicator; 0 is passed as the result code to the refresh layout.
     */
    public void refreshFinsh() {
        refresh_layout.refreshFinish(0);
    }

    @Override
    public void onRefresh(PullDownRefreshLayout layout) {
        // The indicator is closed right after the request starts, not when zoneCallback returns,
        // so it doesn't wait for the new data.
        loadData();
        refreshFinsh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any video started with playVideo is released when the page leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When the player takes the back press, for example to leave fullscreen, the activity
        // stays open; otherwise normal back handling runs.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
