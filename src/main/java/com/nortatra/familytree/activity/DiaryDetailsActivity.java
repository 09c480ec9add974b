/*
 * Shows one diary entry. The intent supplies the id, title, avatar, post time, author uid and
 * status, and initData requests the full entry from the server by id. The callback parses the
 * reply into title, content, category name, status, default flag and an ordered image list that
 * fills the nine-photo grid. Pull-to-refresh and returning from the editor both rerun the same
 * request. When the logged-in uid matches the author's uid, the edit icon and a share label are
 * set up. The edit button itself appears only when the reply's is_edit is nonzero, and it hands
 * the current fields and images to CompileDiaryActivity.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.DiaryDetailsReqBean;
import com.nortatra.familytree.vo.response.DiaryDetailRspBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Headers;

import refreshframe.PullDownRefreshLayout;

/**
 * 日记详情
 */

public class DiaryDetailsActivity extends BaseActivity implements View.OnClickListener, PullDownRefreshLayout.OnRefreshListener, BGANinePhotoLayout.Delegate {


    /**
     * Edit button in the title bar; it gets the edit icon only for the author and becomes visible
     * only when a parsed reply has a nonzero is_edit.
     */
    private ImageView mIv_right;

    private ImageView head_photo;
    /**
     * tv_title is bound to the tv_name view; tv_label_id never shows label_id text here, and its
     * click opens the share panel.
     */
    private MyTextView tv_title, tv_post_time, tv_label_id, tv_content;
    private String avatar;
    /**
     * 日记的标题
     */
    private String title;
    /**
     * 时间
     */
    private String post_time;
    /**
     * 分类id
     */
    private String label_id;

    /**
     * Author's uid from the intent; it is compared with the stored login uid to decide the
     * owner-only controls, and it is forwarded to the editor.
     */
    private String uid;
    /**
     * 日记id
     */
    private String id;
    /** 下拉刷新 */
    private PullDownRefreshLayout refresh_layout;
    /** 是否为下拉刷新发起的请求 */
    private boolean refrashRun;
    /** 是否默认 */
    private String is_default = "1";
    /** 九宫格 */
    private BGANinePhotoLayout ninePhotoLayout;
    /**
     * Diary status, first taken from the intent and then replaced by each parsed reply; it is
     * forwarded to the editor.
     */
    private String mStatus;
    /** 存放图片地址 */
    private ArrayList<String> mImgurl;
    /**
     * Diary body from the last parsed reply; it stays null until a reply has been parsed.
     */
    private String mContent;
    /**
     * Base of the shared link; showShare appends "?id=" and the diary id.
     */
    private String url = HttpAddress.NOTEDETAIL;
    /**
     * Grid whose item was tapped last; photoPreviewWrapper reads its data and click position.
     */
    private BGANinePhotoLayout mCurrentClickNpl;

    @Override
    public void initComponents() {
        // Initialises the share SDK so that showShare can build a share panel later.
        ShareSDK.initSDK(this);

        Intent intent = getIntent();
        // Diary id from the intent; it is the only field sent in the detail request, and it is
        // also used in the share link and the editor extras.
        id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        avatar = intent.getStringExtra("avatar");
        post_time = intent.getStringExtra("post_time");
        label_id = intent.getStringExtra("label_id");
        uid = intent.getStringExtra("uid");
        mStatus = intent.getStringExtra("status");
    }


    @Override
    public void initView() {
        setContentView(R.layout.act_diary_details);

        mIv_right = (ImageView) findViewById(R.id.iv_right);
        head_photo = (ImageView) findViewById(R.id.head_photo);
        tv_title = (MyTextView) findViewById(R.id.tv_name);
        tv_post_time = (MyTextView) findViewById(R.id.tv_post_time);
        tv_content = (MyTextView) findViewById(R.id.tv_content);
        tv_label_id = (MyTextView) findViewById(R.id.tv_label_id);

        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
        ninePhotoLayout = (BGANinePhotoLayout) findViewById(R.id.npl_item_moment_photos);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        mIv_right.setOnClickListener(this);
        // Tapping stores this diary's id and type 1 in application-wide fields before the share
        // panel opens, so other code reading FamilyApplication.share_vid and share_type sees this
        // diary.
        tv_label_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FamilyApplication.share_vid = DiaryDetailsActivity.this.id;
                FamilyApplication.share_type = 1;
                showShare();
            }
        });
    }

    @Override
    public void initData() {
        String share_uid = SPUtil.getString(this, "uid");
        // Owner check: the uid saved at login must equal the author uid from the intent. Both
        // branches set the same title, and only the owner gets the edit icon and the share label.
        if (share_uid.equals(uid)) {
            super.titleLeftAndCenter("日记详情");
            mIv_right.setImageResource(R.mipmap.icon_edit);
            tv_label_id.setVisibility(View.VISIBLE);

        } else {
            super.titleLeftAndCenter("日记详情");
            tv_label_id.setVisibility(View.GONE);
        }

        // The intent values shown below are placeholders; a parsed reply later fills in the title
        // and content and overwrites the post time.
        loadDiaryDetailsData(); //请求数据

        if (!StringUtil.isEmpty(avatar)) {
            ImageLoader.getInstance().displayImage(avatar, head_photo, GeneralUtil.getHeadOptions());
        }

        if (!StringUtil.isEmpty(post_time)) {
            // Shows only the first ten characters of the time string; a parsed reply is cut the
            // same way.
            tv_post_time.setMyText(post_time.substring(0, 10));
        }
        mImgurl = new ArrayList<>();
        // 设置代理
        ninePhotoLayout.setDelegate(this);
    }


    /**
     * 日记详情请求
     */
    private void loadDiaryDetailsData() {
        // Pull-to-refresh has its own spinner, so the modal progress dialog is shown only for
        // requests not started by onRefresh.
        if (!refrashRun) {
            showProgressDialog(this);
        }
        DiaryDetailsReqBean reqBean = new DiaryDetailsReqBean();
        reqBean.setId(id);

        // The request bean, flag and URL are set on the instance before start; flag 0 is handed
        // back as requestFlag in the callback.
        HttpRequest instance = HttpRequest.getInstance();
        instance.setReqBean(reqBean);
        instance.setRequestFlag(0);
        instance.setUrl(HttpAddress.DIARY_DETAIL);
        instance.start(callback);
    }


    /**
     * 处理日记详情数据
     */
    private void parseDiaryDetailsData(String data) {
        // A parse failure is only printed; rspBean stays null, and every field below keeps its
        // earlier value.
        DiaryDetailRspBean rspBean = null;
        try {
            //解析json
            rspBean = JSON.parseObject(data, DiaryDetailRspBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //把解析到的数据放到界面上
        if (rspBean != null) {
            // is_edit can only turn the button on; a zero value leaves its visibility as it was.
            if (rspBean.is_edit != 0) {
                mIv_right.setVisibility(View.VISIBLE);
            }
            mContent = rspBean.content;
            tv_content.setMyText(mContent);
            title = rspBean.title;
            tv_title.setMyText(title);
            tv_post_time.setMyText(rspBean.post_time.substring(0, 10));
            // label_id now holds the category name, not an id, and that name is what the editor
            // receives as label_id.
            label_id = rspBean.cate_name;
            //解析图片
            String imgurl = rspBean.imgurl;
            mStatus = rspBean.status;
            is_default = rspBean.is_default;
            // imgurl is itself a JSON object string mapping keys to image addresses. A TreeMap
            // orders the entries by key string, so keys "1", "10" and "2" give the images in
            // exactly that order.
            TreeMap<String, String> imgMap = null;
            try {
                imgMap = JSON.parseObject(imgurl, new TypeReference<TreeMap<String, String>>() {
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imgMap != null) {
                Iterator<Map.Entry<String, String>> iter = imgMap.entrySet().iterator();
                // The list is cleared only after the image map parses, so a bad imgurl keeps the
                // previous images instead of emptying the grid.
                mImgurl.clear();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String val = entry.getValue();
                    mImgurl.add(val);
                }
            }
        }
        // Runs even when parsing fails, re-showing whatever mImgurl holds.
        ninePhotoLayout.setData(mImgurl);
    }


    /**
     * 日记详情请求的回调
     */
    HttpCallBack callback = new HttpCallBack(this) {

        // The dialog is dismissed before the code check, so it closes on any server reply. Only
        // code "2000" leads to parsing data; any other code shows the server's msg as a toast.
        protected void onSuccess(Headers headers, JSONObject jsonObj, int requestFlag) {
            super.onSuccess(headers, jsonObj, requestFlag);
            dismissProgressDialog();
            String code = jsonObj.getString("code");
            if ("2000".equals(code)) {
                String data = jsonObj.getString("data");
                parseDiaryDetailsData(data);
            } else {
                ToastUtil.showToast(DiaryDetailsActivity.this, jsonObj.getString("msg"));
            }

            // refreshFinish gets 0 on any server reply and 1 on a failed request.
            if (refrashRun) {
                //如果是下拉刷新调用的请求，结束刷新
                refresh_layout.refreshFinish(0);
            }
        }

        @Override
        public void onFailure(int statusCode, String message, int requestFlag) {
            super.onFailure(statusCode, message, requestFlag);
            dismissProgressDialog();
            if (refrashRun) {
                //如果是下拉刷新调用的请求，结束刷新
                refresh_layout.refreshFinish(1);
            }
        }
    };


    @Override
    public void onClick(View v) {
        int widget_id = v.getId();
        switch (widget_id) {
            case R.id.iv_right:
                // Passes every field the editor needs. Images go as extras keyed by index string
                // plus a count, so three images give size 3 and keys "0", "1" and "2".
                Intent intent = new Intent(this, CompileDiaryActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("id", id);
                intent.putExtra("title", title);
                intent.putExtra("default", is_default);
                intent.putExtra("content", mContent);
                intent.putExtra("status", mStatus);
                intent.putExtra("size", mImgurl.size());
                intent.putExtra("label_id", label_id);
                for (int i = 0; i < mImgurl.size(); i++) {
                    intent.putExtra(i + "", mImgurl.get(i));
                }
                // Request code 0; onActivityResult looks only at the result code.
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 equals Android's RESULT_CANCELED, so leaving the editor with the back key
        // also reloads the details.
        if (resultCode == 0) {
            //重新加载日记详情
            loadDiaryDetailsData();
        } else if (resultCode == 1) {
            //日记已删除，记录标记后关闭页面
            SPUtil.putString(this, "del_diary", "1");
            finish();
        }
    }

    @Override
    public void onRefresh(PullDownRefreshLayout refreshLayout) {  //下拉刷新
        // The flag is set before the request so that loadDiaryDetailsData skips the progress
        // dialog and the callback ends the refresh animation.
        refrashRun = true;
        loadDiaryDetailsData();
    }

    /** 点击了某一个图片的回调 */
    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    /** 图片预览 */
    private void photoPreviewWrapper() {
        // Nothing can be previewed until a grid item has been tapped.
        if (mCurrentClickNpl == null)
            return;
        // FamilyTree directory under external storage, handed to the preview as its download
        // directory.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "FamilyTree");

        // One image opens the single-image preview on the tapped item; more than one opens the
        // full list at the tapped position; an empty grid opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir,
                    mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }

    /** 点击分享时回调 */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle("姓氏传承");
        // The title link and the content link are identical: url followed by the diary id as the
        // id query parameter.
        oks.setTitleUrl(url + "?id=" + id);
        oks.setText("他不只是一个APP,而是您家庭传承的生活印记");
        oks.setImagePath(getFilesDir().toString() + "/ic_launcher.png");//确保应用文件目录下存在此张图片
        oks.setUrl(url + "?id=" + id);
        // 启动分享GUI
        oks.show(this);
    }
}
