/*
 * Shows one diary entry passed in the "data" intent extra, then reloads it from the server and
 * lets permitted users edit, delete or share it. Both network calls go through
 * BaseActivity.request with this activity as listener, and onSucceed tells them apart by what
 * code: 0 is the detail reload and 1 is the delete. parseDiaryDetailsData is the single place that
 * fills the views and swaps in the current bean, so edit and delete always act on the latest copy.
 * A successful delete sets the "xian_ren_diary_update" preference to "1" before finishing, and
 * XianRenDiaryListActivity reads that flag in onResume to reload its list.
 */
package com.nortatra.familytree.activity.xinyuan;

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
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.XianRenDiaryBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import refreshframe.PullDownRefreshLayout;

public class XianRenDiaryDetailActivity extends BaseActivity  implements View.OnClickListener,PullDownRefreshLayout.OnRefreshListener, BGANinePhotoLayout.Delegate,HttpListener<JSONObject> , CstWarnDialog.DialogAction{
    private boolean refrashRun = false;
    private ImageView mIv_right;
    private ImageView head_photo;
    private MyTextView tv_title;
    private MyTextView tv_post_time;
    private MyTextView tv_content;
    private PullDownRefreshLayout refresh_layout;
    private BGANinePhotoLayout ninePhotoLayout;
    /**
     * Bean currently on screen; it starts as the intent extra and is replaced by each non-null
     * server copy that parseDiaryDetailsData receives.
     */
    private XianRenDiaryBean data;
    private ImageView iv_exit;
    private MyTextView tv_label_id;
    private String mContent;
    /**
     * Shared with ninePhotoLayout through setData; it is cleared and refilled on every parse
     * instead of being replaced.
     */
    private ArrayList<String> mImgurl;
    private BGANinePhotoLayout mCurrentClickNpl;
    /**
     * Fixed from the intent bean; the detail reload and the share link both use it, and later
     * reloads do not update it.
     */
    private String id;
    private CstWarnDialog cstWarnDialog;
    private String uid;
    private boolean isCreateCiTang;
    private boolean isPublicCiTang;
    private String url = HttpAddress.NOTEDETAIL;

    @Override
    public void initComponents() {
        mImgurl = new ArrayList<>();
        cstWarnDialog = new CstWarnDialog(this);
        ShareSDK.initSDK(this);
        Intent intent = getIntent();
        isCreateCiTang = getIntent().getBooleanExtra("isCreateCiTang", false);
        // The default is true, so a caller that sends no flag gets the public rules, where only a
        // creator sees the edit and delete buttons.
        isPublicCiTang = getIntent().getBooleanExtra("isPublicCiTang", true);
        data = (XianRenDiaryBean) intent.getSerializableExtra("data");
        // The screen needs the "data" extra: without it this dereference throws a
        // NullPointerException.
        id = data.id;
        uid = intent.getStringExtra("uid");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_xian_ren_diary_detail);
        mIv_right = (ImageView) findViewById(R.id.iv_right);
        head_photo = (ImageView) findViewById(R.id.head_photo);
        tv_title = (MyTextView) findViewById(R.id.tv_name);
        tv_post_time = (MyTextView) findViewById(R.id.tv_post_time);
        tv_content = (MyTextView) findViewById(R.id.tv_content);
        tv_label_id = (MyTextView) findViewById(R.id.tv_label_id);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
        ninePhotoLayout = (BGANinePhotoLayout) findViewById(R.id.npl_item_moment_photos);
        iv_exit = (ImageView) findViewById(R.id.iv_exit);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        mIv_right.setOnClickListener(this);
        tv_label_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the dialog calls back into sureAndCancleAction, which sends the
                // delete request.
                cstWarnDialog.showDialogAndSureOrCancel("您确认要删除日志吗？",0,null,null,XianRenDiaryDetailActivity.this);
            }
        });
    }



    @Override
    public void initData() {
        super.titleLeftAndCenter("日志详情");
        mIv_right.setImageResource(R.mipmap.icon_edit);

        // Public: only a creator sees edit and delete. Private: a creator, or the author whose uid
        // in preferences equals the bean's uid, sees them. For example, a non-creator viewing
        // their own entry in a private hall sees both buttons.
        if (isPublicCiTang) {
            mIv_right.setVisibility(isCreateCiTang? View.VISIBLE : View.GONE);
            iv_exit.setVisibility(isCreateCiTang ? View.VISIBLE : View.GONE);
        } else {
            if (isCreateCiTang) {
                mIv_right.setVisibility(View.VISIBLE);
                iv_exit.setVisibility(View.VISIBLE);
            } else {
                if (SPUtil.getString(this,"uid").equals(data.uid)) {
                    mIv_right.setVisibility(View.VISIBLE);
                    iv_exit.setVisibility(View.VISIBLE);
                } else {
                    mIv_right.setVisibility(View.GONE);
                    iv_exit.setVisibility(View.GONE);
                }
            }
        }

        // Renders the intent copy at once so the screen is filled before the server reply, which
        // parseDiaryDetailsData then applies over it.
        parseDiaryDetailsData(data);
        loadDiaryDetailsData(true);
        if (!StringUtil.isEmpty(data.image))
            ImageLoader.getInstance().displayImage(data.image, head_photo, GeneralUtil.getHeadOptions());
        if (!StringUtil.isEmpty(data.create_time)) {
            // Keeps only the first ten characters; a string shorter than ten throws
            // StringIndexOutOfBoundsException.
            tv_post_time.setMyText(data.create_time.substring(0,10));
        }
        ninePhotoLayout.setDelegate(this);
    }

    private void loadDiaryDetailsData(boolean showDialog) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.TEMPLE_TEMPLE_MEMBER_DIARY_DETAIL);
        request.add("id",id);
        // What code 0 sends the reply to case 0 in onSucceed.
        request(0,request,this,false,true);
    }

    @Override
    public void onSucceed(int whatCode, Response<JSONObject> response) {
        JSONObject json = response.get();
        String code = json.getString("code");
        String msg = json.getString("msg");
        // Only code "2000" counts as success; any other code just shows the server's msg as a
        // toast.
        if ("2000".equals(code)) {
            switch (whatCode) {
                case 0:{
                    // The entry is read from the "info" string inside the "data" object.
                    parseDiaryDetailsData(JSON.parseObject(json.getJSONObject("data").getString("info"), XianRenDiaryBean.class));
                }break;
                case 1:{
                    ToastUtil.showToast(this,msg);
                    // Raises the flag that the list screen's onResume checks, so the deleted entry
                    // disappears from the list.
                    SPUtil.putString(this,"xian_ren_diary_update","1");
                    finish();
                }
                break;
            }
        } else {
            ToastUtil.showToast(this, msg);
        }
        // Runs for every reply, successful or not, so the pull-down indicator always stops.
        refresh_layout.refreshFinish(0);
    }

    /**
     * A null bean leaves the text and the current bean unchanged, but the photo layout is still
     * rebound to mImgurl.
     */
    private void parseDiaryDetailsData(XianRenDiaryBean data) {
        if (data != null) {
            mContent = data.content;
            tv_content.setMyText(mContent);
            tv_title.setMyText(data.title);
            // Throws if create_time is null or shorter than ten characters.
            tv_post_time.setMyText(data.create_time.substring(0, 10));
            mImgurl.clear();
            if (data.img != null) {
                mImgurl.addAll(data.img);
            }
            // Replacing the field means the edit and delete that follow send the server's values.
            this.data = data;
        }
        ninePhotoLayout.setData(mImgurl);
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
        // A failed request only stops the refresh indicator and shows no message.
        refresh_layout.refreshFinish(0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_right) {
            Intent intent = new Intent(this, XianRenNewDiaryActivity.class);
            intent.putExtra("data",data);
            intent.putExtra("uid",uid);
            // Request code 0; only the result code is checked in onActivityResult.
            intent.putExtra("temple_id",data.temple_id);
            startActivityForResult(intent, 0);
            // The images are cleared here; parseDiaryDetailsData refills them when the page
            // reloads after editing.
            mImgurl.clear();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 0 is also Activity.RESULT_CANCELED, so leaving the editor with back reloads the
        // entry too; result 1 closes this screen as well.
        if (resultCode == 0) {
            loadDiaryDetailsData(false);
        }
        else if (resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onRefresh(PullDownRefreshLayout refreshView) {
        refrashRun = true;
        loadDiaryDetailsData(false);
    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {

        // Remembers the tapped layout so that the preview reads its images and the clicked
        // position.
        mCurrentClickNpl = ninePhotoLayout;
        photoPreviewWrapper();
    }

    private void photoPreviewWrapper() {
        if (mCurrentClickNpl == null) {
            return;
        }
        // Folder handed to the preview screen as its download directory.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "FamilyTree");
        // One image opens the single-image preview, more than one opens a pager at the clicked
        // position, and zero opens nothing.
        if (mCurrentClickNpl.getItemCount() == 1) {
            // 预览单张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir, mCurrentClickNpl.getCurrentClickItem()));
        } else if (mCurrentClickNpl.getItemCount() > 1) {
            // 预览多张图片
            startActivity(BGAPhotoPreviewActivity.newIntent(this, downloadDir, mCurrentClickNpl.getData(), mCurrentClickNpl.getCurrentClickItemPosition()));
        }
    }


    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("姓氏传承");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url + "?id=" + id);
        // text是分享文本
        oks.setText("他不只是一个APP,而是您家庭传承的生活印记");
        // imagePath是图片的本地路径
         oks.setImagePath(getFilesDir().toString() + "/ic_launcher.png");
        // The title link and the shared link are the same: url plus "?id=" and the entry id.
        oks.setUrl(url + "?id=" + id);

        // 启动分享GUI
        oks.show(this);
    }

    @Override
    public void sureAndCancleAction(int whatCode) {
        // Each call deletes whatever the code; the delete-confirmation dialog is the only one that
        // uses this callback.
        deleteDiary();
    }

    private void deleteDiary() {
        // What code 1 sends the reply to case 1 in onSucceed, which shows a toast, raises the
        // update flag and finishes.
        FastJsonRequest request = new FastJsonRequest(HttpAddress.TEMPLE_MEMBER_DIARY_DELETE);
        request.add("uid",uid);
        // temple_id and id come from the current bean, and uid comes from the intent.
        request.add("temple_id",data.temple_id);
        request.add("id",data.id);
        request(1,request,this,false,true);
    }

    @Override
    public void sureAction() {
        
    }

    @Override
    public void cancelAction() {

    }
}
