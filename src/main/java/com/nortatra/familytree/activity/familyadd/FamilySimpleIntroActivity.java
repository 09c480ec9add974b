/*
 * Shows or edits a text introduction with up to nine images and hands the result back to the
 * caller. initComponents reads "isEdit", "content" and a "|"-separated "image_path" list, and
 * initData decides whether the text, submit button and image grid can be changed. On submit with
 * no images, the text with its spaces removed returns at once via setResult(1). With images, a
 * pool thread loads each one into a bitmap, compresses it to a file and adds it to an upload
 * request, which is then started back on the main thread. onSucceed returns the text plus the
 * server's image_path.
 */
package com.nortatra.familytree.activity.familyadd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.nortatra.familytree.nohttp.ToastUtil;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.BitmapUtil;
import commonutils.GeneralUtil;
import commonutils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * @Description: 功能描述  族谱简介
 */
public class FamilySimpleIntroActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate, HttpListener<JSONObject> {

    private EditText et_intro;
    private TextView tv_submit;
    private BGASortableNinePhotoLayout mPhotosSnpl;

    private String content;

    /**
     * Initial image addresses for the grid; empty when no image_path extra was given.
     */
    private ArrayList<String> urlList;

    /**
     * Chooses editable or read-only mode for the text, the submit button and the image grid.
     */
    private boolean isEdit = false;

    private TextView tv_right;

    private List<File> files = new ArrayList<>();
    /**
     * 选择照片的请求码
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    /**
     * 预览照片的请求码
     */
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;


    @Override
    public void initComponents() {
        Intent intent = getIntent();

        isEdit = getIntent().getBooleanExtra("isEdit", false);
        content = getIntent().getStringExtra("content");

        // 图片地址以“|”分隔
        String imagePath = intent.getStringExtra("image_path");
        urlList = new ArrayList<>();
        if (!StringUtil.isEmpty(imagePath)) {
            // split takes a regex, so the bar is escaped; e.g. "a.jpg|b.jpg" becomes two entries.
            String[] split = imagePath.split("\\|");
            for (int i = 0; i < split.length; i++) {
                urlList.add(split[i]);
            }
        }

    }


    @Override
    public void initView() {
        setContentView(R.layout.activity_family_simple_intro);

        et_intro = (EditText) findViewById(R.id.et_intro);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_right = (TextView) findViewById(R.id.tv_right);
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
    }

    @Override
    public void initListener() {
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getData is the grid's current list after any adds, deletes, reordering or
                // preview changes.
                final ArrayList<String> data = mPhotosSnpl.getData();
                if (data.size() == 0) {
                    Intent intent = new Intent();
                    // replace removes every space, including those inside the text, e.g. "a b"
                    // becomes "ab".
                    intent.putExtra("content", et_intro.getText().toString().replace(" ", ""));
                    // The caller receives result code 1, not RESULT_OK, on both submit paths.
                    setResult(1, intent);
                    GeneralUtil.hideKeyboard(FamilySimpleIntroActivity.this);
                    finish();
                } else {
                    // Glide's blocking get() must not run on the main thread, so the images are
                    // loaded on the shared pool.
                    FamilyApplication.threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            final FastJsonRequest request = new FastJsonRequest(HttpAddress.UPLAOD_DESC_IMAGE);

                            // Part names follow the grid index, "img[0]", "img[1]" and so on; an
                            // image that fails to load is skipped and leaves a gap, e.g. a failure
                            // at index 1 sends img[0] and img[2].
                            for (int j = 0; j < data.size(); j++) {
                                Bitmap bit = null;
                                try {
                                    // Each image is decoded at a 500 by 500 target size before it
                                    // is compressed to a file.
                                    bit = Glide.with(FamilySimpleIntroActivity.this)
                                            .load(data.get(j))
                                            .asBitmap()
                                            .into(500, 500)
                                            .get();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }
                                if (bit != null) {
                                    File file = BitmapUtil.compressBitmapToFile(bit);
                                    FileBinary fileBinary = new FileBinary(file);
                                    request.add("img[" + j + "]", fileBinary);
                                }
                            }
                            // 回到主线程发起上传
                            tv_right.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The request starts only after every image has been tried, so
                                    // the server gets all parts that loaded in one upload.
                                    request(0, request, FamilySimpleIntroActivity.this, false, true);
                                }
                            });

                        }
                    });
                }
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choicePhotoWrapper();
            }
        });
    }

    @Override
    public void initData() {

        // Read-only mode disables the text box and hides submit, and the grid is locked by
        // setEditable below; tv_right then keeps its layout visibility.
        if (isEdit) {
            titleLeftAndCenter("编辑简介");
            et_intro.setEnabled(true);
            tv_submit.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText("上传图片");
        } else {
            titleLeftAndCenter("简介");
            et_intro.setEnabled(false);
            tv_submit.setVisibility(View.GONE);
        }

        if (!StringUtil.isEmpty(content)) {
            et_intro.setText(content);
        }

        // Nine is the cap; the picker in choicePhotoWrapper is only given the free slots.
        mPhotosSnpl.setMaxItemCount(9);
        mPhotosSnpl.setEditable(isEdit);
        // The grid's own plus tile is off, so images are added through tv_right.
        mPhotosSnpl.setPlusEnable(false);
        mPhotosSnpl.setSortable(true);
        // 设置拖拽排序控件的代理
        mPhotosSnpl.setDelegate(this);
        mPhotosSnpl.setData(urlList);
    }

    /**
     * @Description: 图片的选择
     */
    private void choicePhotoWrapper() {
        // 拍照后照片的存放目录
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "FamilyTree");

        // The count allowed is the cap minus the current items, e.g. 9 - 4 = 5 more images.
        Intent photoPickerIntent = BGAPhotoPickerActivity.newIntent(this, takePhotoDir, mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false);
        startActivityForResult(photoPickerIntent, REQUEST_CODE_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result is appended only when the user confirmed it; a preview result replaces
        // the whole list whatever its result code.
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
        // Deleting only changes the local grid; nothing reaches the server until submit.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Opens the preview with the current list as both the full and the selected images,
        // starting at the tapped one; its result comes back through onActivityResult.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        String code = jsonObject.getString("code");
        // On a "2000" code, the returned image_path is passed back with the text; any other code
        // shows msg and keeps the screen open.
        if ("2000".equals(code)) {
            JSONObject data = jsonObject.getJSONObject("data");
            String image_path = data.getString("image_path");
            Intent intent = new Intent();
            intent.putExtra("content", et_intro.getText().toString().replace(" ", ""));
            intent.putExtra("image_path", image_path);
            setResult(1, intent);
            GeneralUtil.hideKeyboard(FamilySimpleIntroActivity.this);
            finish();
        } else {
            ToastUtil.showToast(jsonObject.getString("msg"));
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }
}
