/*
 * Composes and posts a family-circle entry made of text, up to nine photos and a visibility level.
 * Each of the four popup options writes a label into tv_quanxian. The publish button checks that
 * the text is not empty and then runs requestHttp on the application's thread pool. requestHttp
 * maps the label to a status from 0 to 3, loads each chosen photo as a 500×500 bitmap, compresses
 * it to a file and attaches it, and posts the finished request back through the main handler. The
 * picker and preview screens feed the photo layout through onActivityResult, and a "2000" response
 * sets the "zone_update" flag and closes the screen.
 */
package com.nortatra.familytree.activity.zone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import commonutils.SPUtil;
import commonutils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * 新建家族圈
 */
public class NewZoneActivity extends BaseActivity implements BGASortableNinePhotoLayout.Delegate, HttpListener<JSONObject> {

    private TextView tv_right;
    private BGASortableNinePhotoLayout mPhotosSnpl;
    private EditText et_content;
    private ImageView iv_pic;
    private TextView tv_quanxian;

    /**
     * Inflated in initComponents, because initView attaches click listeners to this popup's
     * children and needs it to exist first.
     */
    private View pop;
    private PopupWindow pop_zone_quanxian;

    /**
     * Request codes that tell picker results apart from preview results in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;

    @Override
    public void initComponents() {
        pop = View.inflate(this, R.layout.pop_zone_quanxian, null);
        pop_zone_quanxian = getPopupWindow(pop);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_new_zone);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_quanxian = (TextView) findViewById(R.id.tv_quanxian);
        mPhotosSnpl = (BGASortableNinePhotoLayout) findViewById(R.id.snpl_moment_add_photos);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        et_content = (EditText) findViewById(R.id.et_content);

        // requestHttp maps this label back to a status by exact string comparison, so each
        // option's text must match the strings checked there.
        pop.findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_quanxian.setText("公开");
                pop_zone_quanxian.dismiss();
            }
        });
        pop.findViewById(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_quanxian.setText("好友可见");
                pop_zone_quanxian.dismiss();
            }
        });
        pop.findViewById(R.id.tv_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_quanxian.setText("宗亲好友可见");
                pop_zone_quanxian.dismiss();
            }
        });
        pop.findViewById(R.id.tv_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_quanxian.setText("仅自己可见");
                pop_zone_quanxian.dismiss();
            }
        });
        pop.findViewById(R.id.tv_miss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_zone_quanxian.dismiss();
            }
        });
    }

    @Override
    public void initListener() {

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed text is checked here; requestHttp reads and trims the field
                // again on its own.
                String content = et_content.getText().toString().trim();
                if (StringUtil.isEmpty(content)) {
                    ToastUtil.showToast("发布内容不能为空");
                    return;
                }
                // Runs off the main thread because requestHttp blocks on a Glide get() for each
                // photo.
                FamilyApplication.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        requestHttp();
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

        tv_quanxian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_zone_quanxian.showAtLocation(tv_quanxian, Gravity.CENTER, 0, 0);
            }
        });
    }

    //上传网络
    private void requestHttp() {
        String content = et_content.getText().toString().trim();
        String quanxian = tv_quanxian.getText().toString().trim();
        // Maps the label to a status: "公开" and any unmatched label give 0, and "好友可见" gives 1,
        // "宗亲好友可见" gives 2 and "仅自己可见" gives 3.
        int status = 0;
        if (!quanxian.equals("公开")) {
            if (quanxian.equals("好友可见")) {
                status = 1;
            }else if (quanxian.equals("宗亲好友可见")) {
                status = 2;
            }else if (quanxian.equals("仅自己可见")) {
                status = 3;
            }
        }
        FastJsonRequest request = new FastJsonRequest(HttpAddress.ADD_CIRCLE);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("status", status);
        // The text is URL-encoded before it is added to the request.
        request.add("content", StringUtil.urlEncode(content));
        //图片
        ArrayList<String> circle_images = mPhotosSnpl.getData();
        for (int i = 0; i < circle_images.size(); i++) {
            Bitmap bit = null;
            try {
                // get() blocks until the image is decoded to fit a 500×500 target, which is why
                // this loop runs on the thread pool.
                bit = Glide.with(this)
                        .load(circle_images.get(i))
                        .asBitmap()
                        .into(500, 500)
                        .get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            File file = null;
            // A failed or interrupted load leaves bit null and that photo is skipped, so the
            // indices can have gaps, for example circle_image[0] followed by circle_image[2].
            if (bit != null) {
                file = BitmapUtil.compressBitmapToFile(bit);
                FileBinary img_file = new FileBinary(file);
                request.add("circle_image[" + i + "]", img_file);
            }
        }
        final FastJsonRequest finalRequest = request;
        // After the blocking image work finishes, the actual send is posted through the
        // application's main handler.
        FamilyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                request(0, finalRequest, NewZoneActivity.this, false, true);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("发布家族圈");

        tv_right.setText("发布");
        tv_right.setVisibility(View.VISIBLE);

        // Allows at most 9 photos. With the plus cell disabled, photos are added only by tapping
        // iv_pic.
        mPhotosSnpl.setMaxItemCount(9);
        mPhotosSnpl.setEditable(true);
        mPhotosSnpl.setPlusEnable(false);
        mPhotosSnpl.setSortable(true);
        mPhotosSnpl.setDelegate(this);

    }

    private void choicePhotoWrapper() {
        // 拍照后照片的存放目录
        File takePhotoDir = new File(Environment.getExternalStorageDirectory(), "FamilyTree");
        // The picker only allows as many picks as there are slots left, for example 9 − 4 = 5 when
        // four photos are already chosen.
        startActivityForResult(BGAPhotoPickerActivity.newIntent(this, takePhotoDir, mPhotosSnpl.getMaxItemCount() - mPhotosSnpl.getItemCount(), null, false), REQUEST_CODE_CHOOSE_PHOTO);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result is appended only on RESULT_OK. A preview result replaces the whole list
        // with the preview's selection.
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
        // Removes the photo at the tapped position; later photos shift down and take lower upload
        // indices.
        mPhotosSnpl.removeItem(position);
    }

    @Override
    public void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models) {
        // Passes models as both the full list and the selected list and starts the preview at the
        // tapped position.
        startActivityForResult(BGAPhotoPickerPreviewActivity.newIntent(this, mPhotosSnpl.getMaxItemCount(), models, models, position, false), REQUEST_CODE_PHOTO_PREVIEW);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject result = response.get();
        String msg = result.getString("msg");
        switch (what) {
            case 0:
                // "2000" is the success code. On success the keyboard is hidden, "zone_update" is
                // stored as "1" for other code that reads it, and the screen closes. Any other
                // code only shows the message.
                if ("2000".equals(result.getString("code"))) {
                    GeneralUtil.hideKeyboard(this);
                    ToastUtil.showToast(msg);
                    SPUtil.putString(this, "zone_update", "1");
                    finish();
                } else {
                    ToastUtil.showToast(msg);
                }
                break;
        }
    }

    /**
     * Failures are ignored, and the screen stays open with its input intact.
     */
    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }
}
