/*
 * Publishes a notice for the union_id this screen was opened with, carrying a title, content and
 * up to nine photos. Photos are chosen through the BGA picker and preview screens and come back
 * through onActivityResult into the nine-photo layout, which holds their paths. On publish, the
 * request is built on FamilyApplication.threadPool: each photo is loaded through Glide at 500×500,
 * compressed to a file and attached as img[i]. The finished request is then posted through
 * FamilyApplication.mHandler to be sent, and a "2000" reply closes the screen.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.BitmapUtil;
import commonutils.GeneralUtil;
import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * 商会通知发布（UnionNoticeListActivity 传入 union_id）
 */
public class PublishNoticeActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate {
    /**
     * These request codes tell picker results apart from preview results in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    private MyTextView tv_right;
    private EditText et_title, et_content;
    private ImageView iv_pic;
    private BGASortableNinePhotoLayout mPhotosSnpl;
    private String union_id;

    @Override
    public void initComponents() {
        union_id = getIntent().getStringExtra("union_id");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_publish_notice);
        tv_right = (MyTextView) findViewById(R.id.tv_right);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read here and passed in as finals, so the worker thread never
                // touches the EditTexts.
                final String title = et_title.getText().toString().trim();
                final String content = et_content.getText().toString().trim();
                // Trimmed values are checked, so a title or content of only spaces is refused
                // before any work starts.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(PublishNoticeActivity.this, "内容或者标题不能为空");
                    return;
                }
                GeneralUtil.hideKeyboard(PublishNoticeActivity.this);
                // 图片用 Glide 的阻塞 get() 读取，不能在主线程
                FamilyApplication.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendPublishReq(title, content);
                    }
                });
            }
        });
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicePhotoWrapper();
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("发布商会通知");
        tv_right.setText("发布");
        tv_right.setVisibility(View.VISIBLE);
        // Nine is also the cap the picker uses to work out how many more photos may be chosen.
        mPhotosSnpl.setMaxItemCount(9);
        mPhotosSnpl.setEditable(true);
        // The layout's own add cell is turned off, and iv_pic opens the picker instead. Editable
        // and sortable enable deleting and drag reordering.
        mPhotosSnpl.setPlusEnable(false);
        mPhotosSnpl.setSortable(true);
        mPhotosSnpl.setDelegate(this);
    }

    /**
     * This runs on a worker thread; only image loading and compression happen here before the send
     * is posted.
     */
    private void sendPublishReq(String title, String content) {
        final FastJsonRequest request = new FastJsonRequest(HttpAddress.UNION_NOTICE_ADD);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("union_id", union_id);
        request.add("title", title);
        request.add("content", content);
        // Paths are read in the layout's current order, so drag sorting decides each photo's img
        // index.
        ArrayList<String> photos = mPhotosSnpl.getData();
        for (int i = 0; i < photos.size(); i++) {
            // A photo that fails to load leaves bitmap null and is skipped without reusing its
            // index, so the keys can be img[0] and img[2] with nothing at 1.
            Bitmap bitmap = null;
            try {
                // get() blocks until the bitmap is decoded at the 500×500 target, which is why
                // this method must not run on the main thread.
                bitmap = Glide.with(this).load(photos.get(i)).asBitmap().into(500, 500).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                File file = BitmapUtil.compressBitmapToFile(bitmap);
                request.add("img[" + i + "]", new FileBinary(file));
            }
        }
        FamilyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                request(0, request, new HttpListener<JSONObject>() {
                    @Override
                    public void onSucceed(int what, Response<JSONObject> response) {
                        JSONObject jsonObject = response.get();
                        // On "2000" the screen closes; any other code keeps the entered text and
                        // shows the server's msg.
                        if ("2000".equals(jsonObject.getString("code"))) {
                            ToastUtil.showToast(PublishNoticeActivity.this, "商会通知发布成功");
                            // 列表页在 onResume 中重新加载
                            finish();
                        } else {
                            ToastUtil.showToast(PublishNoticeActivity.this, jsonObject.getString("msg"));
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<JSONObject> response) {
                        ToastUtil.showToast(PublishNoticeActivity.this, "商会通知发布失败");
                    }
                }, false, true);
            }
        });
    }

    private void choicePhotoWrapper() {
        // Photos taken from within the picker are stored in a "FamilyTree" folder on external
        // storage.
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "FamilyTree");
        // Only the remaining slots are offered: with 4 photos already added, the picker may return
        // at most 5.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir,
                mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are added only on RESULT_OK. Preview results replace the whole list with
        // the preview's selection, whatever the result code.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            mPhotosSnpl.addMoreData(BGAPhotoPickerActivity.getSelectedImages(data));
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Removes the photo at the tapped position from the layout, so it is not uploaded.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview at the tapped photo, with the current list as both all items and
        // selected items; its result replaces the list in onActivityResult.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }
}
