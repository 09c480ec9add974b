/*
 * Creates a diary entry, or edits the one passed in as the "data" extra, from a title, a body and
 * up to nine sortable photos. The "data" extra chooses the mode in two places: initData pre-fills
 * the fields, and sendWriteDiaryReq picks the edit endpoint with "id" or the add endpoint with
 * "member_id". Saving checks the input on the UI thread. A pool thread then turns each photo into
 * a compressed file, and the request is handed back to the main handler to be sent. The photo
 * grid's contents are kept in step with the picker and preview screens through the two request
 * codes.
 */
package com.nortatra.familytree.activity.xinyuan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.nortatra.familytree.vo.response.XianRenDiaryBean;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.BitmapUtil;
import commonutils.GeneralUtil;
import commonutils.SPUtil;

import customviews.ToastUtil;
import customviews.cstview.MyEditText;
import customviews.cstview.MyTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 创建或修改先人日志
 */
public class XianRenNewDiaryActivity extends BaseActivity implements View.OnClickListener, BGASortableNinePhotoLayout.Delegate {
    private MyTextView mTv_right;
    private MyEditText et_title;
    private MyEditText et_content;
    private ImageView iv_pic;

    /**
     * Holds the ordered list of image paths. It is both what gets uploaded and what the picker and
     * preview results update.
     */
    private BGASortableNinePhotoLayout mPhotosSnpl;
    /**
     * Tells onActivityResult whether a result came from the picker (append) or from the preview
     * (replace).
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    private View v_focus;        // 点击后让内容框获取焦点并弹出软键盘
    private List<File> files = new ArrayList<>();
    /**
     * Read from the intent and passed unchanged into every request.
     */
    private String mUid, temple_id, member_id;
    /**
     * Null means create mode; non-null means edit mode and supplies id, title, content and img.
     */
    private XianRenDiaryBean data;

    @Override
    public void initComponents() {
        mUid = getIntent().getStringExtra("uid");
        temple_id = getIntent().getStringExtra("temple_id");
        member_id = getIntent().getStringExtra("member_id");
        data = (XianRenDiaryBean) getIntent().getSerializableExtra("data");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_xian_ren_new_diary);
        mTv_right = (MyTextView) findViewById(R.id.tv_right);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        et_title = (MyEditText) findViewById(R.id.et_title);
        et_content = (MyEditText) findViewById(R.id.et_content);
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        v_focus = findViewById(R.id.v_focus);
    }

    @Override
    public void initListener() {
        mTv_right.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        v_focus.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mTv_right.setText("完成");
        mTv_right.setVisibility(View.VISIBLE);
        mPhotosSnpl.setMaxItemCount(9);
        mPhotosSnpl.setEditable(true);
        // The grid's plus cell is turned off, so photos are added through iv_pic instead.
        mPhotosSnpl.setPlusEnable(false);
        mPhotosSnpl.setSortable(true);
        mPhotosSnpl.setDelegate(this);
        if (data == null) {
            titleLeftAndCenter("创建先人日志");
        } else {
            titleLeftAndCenter("修改先人日志");
            et_title.setMyText(data.title);
            et_content.setMyText(data.content);
            mPhotosSnpl.setData(data.img);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both fields are trimmed, so whitespace-only input counts as empty and is rejected
            // before any dialog is shown.
            case R.id.tv_right:
                final String title = et_title.getText().toString().trim();
                final String content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(XianRenNewDiaryActivity.this, "内容或者标题不能为空");
                    return;
                }
                showProgressDialog(XianRenNewDiaryActivity.this);
                GeneralUtil.hideKeyboard(XianRenNewDiaryActivity.this);
                // Glide's blocking get() in sendWriteDiaryReq must not run on the main thread, so
                // the whole upload preparation goes to the shared pool.
                FamilyApplication.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendWriteDiaryReq(title, content);
                    }
                });
                break;
            case R.id.iv_pic:
                choicePhotoWrapper();
                break;
            // Tapping the blank area below the body focuses the content field and forces the soft
            // keyboard open.
            case R.id.v_focus:
                et_content.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a pool thread. It builds the whole multipart request, including the photo files,
     * then posts the send back through FamilyApplication.mHandler.
     */
    private void sendWriteDiaryReq(String title, String content) {
        String url;
        FastJsonRequest request;
        if (data == null) {
            url = HttpAddress.TEMPLE_MEMBER_DIARY_ADD;
            request = new FastJsonRequest(url);
            request.add("member_id", member_id);
        } else {
            url = HttpAddress.TEMPLE_MEMBER_DIARY_EDIT;
            request = new FastJsonRequest(url);
            request.add("id", data.id);
        }
        request.add("uid", mUid);
        request.add("temple_id", temple_id);
        request.add("title", title);
        request.add("content", content);
        // 添加图片数据
        ArrayList<String> photos = mPhotosSnpl.getData();
        // Photos follow the grid's current order, so the user's sorting sets the index; three
        // photos give img[0], img[1], img[2].
        for (int i = 0; i < photos.size(); i++) {
            Bitmap bitmap = null;
            try {
                // Blocks until Glide decodes the image into a bitmap of at most 500x500.
                bitmap = Glide.with(this)
                        .load(photos.get(i))
                        .asBitmap()
                        .into(500, 500).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // A failed load leaves bitmap null and that index is skipped, so keys can have gaps; a
            // failure at index 1 sends img[0] and img[2].
            if (bitmap != null) {
                File file = BitmapUtil.compressBitmapToFile(bitmap);
                FileBinary fileBinary = new FileBinary(file);
                request.add("img[" + i + "]", fileBinary);
            }
        }

        final FastJsonRequest finalRequest = request;
        // Once every file is attached, the request is started from the main thread.
        FamilyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                request(0, finalRequest, new HttpListener<JSONObject>() {
                    @Override
                    public void onSucceed(int what, Response<JSONObject> response) {
                        JSONObject jsonObject = response.get();
                        String msg = jsonObject.getString("msg");
                        String code = jsonObject.getString("code");
                        // Only code "2000" finishes the screen. Any other code shows the server's
                        // message and keeps the user's input.
                        if ("2000".equals(code)) {
                            ToastUtil.showToast(FamilyApplication.myApplication, msg);
                            if (data == null) {
                                // Both success branches write "1" under xian_ren_diary_update.
                                // Edit mode also sets result 0 with an empty intent before
                                // finishing.
                                SPUtil.putString(XianRenNewDiaryActivity.this, "xian_ren_diary_update", "1");
                                finish();
                            } else {
                                Intent intent = new Intent();
                                setResult(0, intent); //设置返回数据
                                SPUtil.putString(XianRenNewDiaryActivity.this, "xian_ren_diary_update", "1");
                                finish();
                            }
                        } else {
                            ToastUtil.showToast(FamilyApplication.myApplication, msg);
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<JSONObject> response) {

                    }
                }, false, true);
            }
        });
    }

    /**
     * Deletes from disk every file in files that still exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void choicePhotoWrapper() {
        // Limits the picker to the free slots; with 4 photos already in the grid it allows 9 - 4 =
        // 5 more.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, new File(Environment.getExternalStorageDirectory(), "FamilyTree"), mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result is appended only on RESULT_OK. A preview result replaces the whole grid
        // with the selection it returns.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
            ArrayList<String> photos = BGAPhotoPickerActivity.getSelectedImages(data);
            mPhotosSnpl.addMoreData(photos);
        } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
            mPhotosSnpl.setData(BGAPhotoPickerPreviewActivity.getSelectedImages(data));
        }
    }

    @Override
    public void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models) {
        // Opens the picker the same way iv_pic does.
        choicePhotoWrapper();
    }

    @Override
    public void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Passes the grid's list as both the full set and the selection, starting at the tapped
        // position. onActivityResult then replaces the grid with what comes back.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }
}
