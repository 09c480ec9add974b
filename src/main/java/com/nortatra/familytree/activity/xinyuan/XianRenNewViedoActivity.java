/*
 * Uploads a new video with a title and thumbnail, or, when "isEdit" is set, renames an existing
 * video. A bottom popup offers recording through the small-video recorder or picking from the
 * system gallery. A gallery pick is mapped to a file path through MediaStore and compressed on a
 * new thread. That thread fills videoUri, videoScreenshot and bitmap, and posts the preview update
 * to the UI. flag records that a video is ready, which switches the preview tap from opening the
 * popup to playing the video. Both upload modes use "what" 0 and this activity as listener, so
 * onSucceed handles every response.
 */
package com.nortatra.familytree.activity.xinyuan;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.SendSmallVideoActivity;
import com.nortatra.familytree.activity.VideoPlayerActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.XianRenDescBean;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.mabeijianxi.smallvideorecord2.LocalMediaCompress;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.mabeijianxi.smallvideorecord2.model.AutoVBRMode;
import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class XianRenNewViedoActivity extends BaseActivity implements HttpListener<JSONObject> {

    private TextView tv_right;
    private EditText et_name;
    private ImageView iv_viedo;
    private LinearLayout ll_new;
    private PopupWindow popupWindow;
    private TextView tv_camera, tv_album, tv_cancle_head, tv_again;
    /**
     * Path of the video to upload and to play. It stays empty until a result sets it, which blocks
     * the add-mode upload.
     */
    private String videoUri = "";
    /**
     * Path of the thumbnail, decoded for the preview and uploaded as "img".
     */
    private String videoScreenshot = "";
    /**
     * Becomes true once a video path is set. From then on, tapping iv_viedo plays the video
     * instead of showing the popup.
     */
    private boolean flag;
    /**
     * Decoded thumbnail shown in iv_viedo, recycled in onDestroy.
     */
    private Bitmap bitmap;
    private XianRenDescBean data;
    /**
     * Comes from the intent, default false. Edit mode hides ll_new and sends only the new title.
     */
    private boolean isEdit;
    private String id;
    private String title;

    /**
     * One popup is built here and shared by tv_again and iv_viedo.
     */
    @Override
    public void initComponents() {
        // Sets the recorder's cache path and initializes it before the camera option can launch
        // it.
        initSmallVideo();
        /**
         * 录视频界面
         */
        View inflate = View.inflate(XianRenNewViedoActivity.this, R.layout.pop_transe_vidio, null);
        tv_camera = (TextView) inflate.findViewById(R.id.tv_camera);
        tv_album = (TextView) inflate.findViewById(R.id.tv_album);
        tv_cancle_head = (TextView) inflate.findViewById(R.id.tv_cancle_head);
        popupWindow = getPopupWindow(inflate);
        tv_cancle_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go(iv_viedo);
                popupWindow.dismiss();
            }
        });
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system picker for external videos with request code 66, handled in
                // onActivityResult.
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 66);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void initView() {
        data = (XianRenDescBean) getIntent().getSerializableExtra("data");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");

        setContentView(R.layout.activity_xianren_new_viedo);
        tv_right = (TextView) findViewById(R.id.tv_right);
        et_name = (EditText) findViewById(R.id.et_name);
        iv_viedo = (ImageView) findViewById(R.id.iv_viedo);
        tv_again = (TextView) findViewById(R.id.tv_again);
        ll_new = (LinearLayout) findViewById(R.id.ll_new);
    }

    @Override
    public void initListener() {
        // Reopens the same popup so the chosen video can be replaced.
        tv_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralUtil.hideKeyboard(XianRenNewViedoActivity.this);
                popupWindow.showAtLocation(tv_again, Gravity.BOTTOM, 0, 0);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认上传
                GeneralUtil.hideKeyboard(XianRenNewViedoActivity.this);
                uploadViedo();
            }
        });
        iv_viedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    startActivity(new Intent(XianRenNewViedoActivity.this, VideoPlayerActivity.class).putExtra("path", videoUri));
                } else {
                    popupWindow.showAtLocation(iv_viedo, Gravity.BOTTOM, 0, 0);
                }
            }
        });
    }

    /**
     * Edit mode needs only a non-empty name. Add mode checks for a video first, then the name.
     * Both modes read data.temple_id, so the "data" extra must be present.
     */
    private void uploadViedo() {
        String name = et_name.getText().toString().trim();
        if (isEdit) {
            if (StringUtil.isEmpty(name)) {
                ToastUtil.showToast(this, "请输入视频标题");
                return;
            }
            FastJsonRequest request = new FastJsonRequest(HttpAddress.TEMPLE_MEMBER_VIDEO_EDIT);
            request.add("id", id);
            request.add("title", name);
            request.add("temple_id", data.temple_id);
            request.add("uid", SPUtil.getString(this, "uid"));
            request(0, request, this, false, true);
        } else {
            if (StringUtil.isEmpty(videoUri)) {
                ToastUtil.showToast(this, "请录制视频");
                return;
            }
            if (StringUtil.isEmpty(name)) {
                ToastUtil.showToast(this, "请输入视频标题");
                return;
            }
            FastJsonRequest request = new FastJsonRequest(HttpAddress.TEMPLE_MEMBER_VIDEO_ADD);
            request.add("uid", SPUtil.getString(this, "uid"));
            request.add("temple_id", data.temple_id);
            request.add("member_id", data.id);
            request.add("title", name);
            // In add mode these are whatever paths the last recorder or gallery result set.
            FileBinary fileBinary = new FileBinary(new File(videoUri));
            FileBinary fileBinary2 = new FileBinary(new File(videoScreenshot));
            request.add("video", fileBinary);
            request.add("img", fileBinary2);
            request(0, request, this, false, true);
        }
    }

    @Override
    public void initData() {
        if (isEdit) {
            titleLeftAndCenter("编辑视频");
            tv_right.setText("确认");
            ll_new.setVisibility(View.GONE);
            et_name.setText(title);
            // In edit mode the "title" extra must be non-null, because its length places the
            // cursor at the end.
            et_name.setSelection(title.length());
        } else {
            titleLeftAndCenter("上传视频");
            tv_right.setText("上传");
        }
        tv_right.setVisibility(View.VISIBLE);
    }

    public void go(View view) {

        // Recorder settings are parsed from string literals into ints, with a thumbnail capture
        // time of 1.
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(false)
                .smallVideoWidth(Integer.valueOf("1280"))
                .smallVideoHeight(Integer.valueOf("1960"))
                .recordTimeMax(Integer.valueOf("60000"))
                .recordTimeMin(Integer.valueOf("10000"))
                .maxFrameRate(Integer.valueOf("30"))
                .videoBitrate(Integer.valueOf("600000"))
                .captureThumbnailsTime(1)
                .build();
        MediaRecorderActivity.goSmallVideoRecorder(this, SendSmallVideoActivity.class.getName(), config);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1000 only a null intent is checked. It reads the "video_uri" and
        // "video_screenshot" extras, shows the thumbnail and reveals tv_again.
        if (requestCode == 1000) {
            if (data != null) {
                videoUri = data.getStringExtra("video_uri");
                videoScreenshot = data.getStringExtra("video_screenshot");
                bitmap = BitmapFactory.decodeFile(videoScreenshot);
                iv_viedo.setImageBitmap(bitmap);
                flag = true;
                tv_again.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 66) {
            // Only RESULT_OK is handled. A cancelled gallery pick leaves the current video
            // unchanged.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    //查询选择的视频
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};
                    // Queries the DATA column to turn the content URI into a file path. It returns
                    // early on a null cursor, a missing column or an empty result.
                    Cursor cursor = getContentResolver().query(
                            uri, filePathColumn, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    String path = null;
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                        path = cursor.getString(columnIndex);//获取视频路径
                    }
                    // The cursor is closed before the null-path check, so no early return leaves
                    // it open.
                    cursor.close();
                    if (path == null) {
                        return;
                    }
                    final String localurl = path;
                    // Shown on the main thread here, and dismissed by the runnable the compression
                    // thread posts.
                    showProgressDialog(this, "视频压缩中...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // startCompress returns only when compression is done, so it runs on
                            // its own thread. The settings are AutoVBR H.264, 15 frames, scale
                            // 4.0f and a thumbnail at 1.
                            LocalMediaConfig config = new LocalMediaConfig.Buidler()
                                    .setVideoPath(localurl)
                                    .captureThumbnailsTime(1)
                                    .doH264Compress(new AutoVBRMode())
                                    .setFramerate(15)
                                    .setScale(4.0f)
                                    .build();
                            OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(config).startCompress();
                            // The compressed output replaces both paths, so the upload sends the
                            // compressed copy, not the picked original.
                            videoUri = onlyCompressOverBean.getVideoPath();
                            videoScreenshot = onlyCompressOverBean.getPicPath();
                            bitmap = BitmapFactory.decodeFile(videoScreenshot);
                            flag = true;

                            // Views may only be touched on the UI thread, so the preview update
                            // and dialog dismissal are posted through iv_viedo.
                            iv_viedo.post(new Runnable() {
                                @Override
                                public void run() {
                                    iv_viedo.setImageBitmap(bitmap);
                                    tv_again.setVisibility(View.VISIBLE);
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }).start();

                }


            }
        }
    }

    /**
     * Static and touches no instance state. The cache goes in a fixed subfolder of DCIM. When
     * DeviceUtils.isZte() is true and DCIM is missing, the "/sdcard/" segment of the path is
     * replaced with "/sdcard-ext/".
     */
    public static void initSmallVideo() {
        // 设置拍摄视频缓存路径
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (DeviceUtils.isZte()) {
            if (dcim.exists()) {
                JianXiCamera.setVideoCachePath(dcim+"/mabeijianxi/");
            } else {
                JianXiCamera.setVideoCachePath(dcim.getPath().replace("/sdcard/","/sdcard-ext/")+"/mabeijianxi/");
            }
        } else {
            JianXiCamera.setVideoCachePath(dcim+"/mabeijianxi/");
        }
        // 初始化拍摄
        JianXiCamera.initialize(false,null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the thumbnail bitmap and clears the field.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        // Only "what" 0 is handled. Code "2000" shows the message, writes "1" under
        // xianren_edit_viedo and finishes. Any other code only shows the message.
        if (what == 0) {
            JSONObject obj = response.get();
            String code = obj.getString("code");
            if ("2000".equals(code)) {
                ToastUtil.showToast(this, obj.getString("msg"));
                SPUtil.putString(XianRenNewViedoActivity.this, "xianren_edit_viedo", "1");
                finish();
            } else {
                ToastUtil.showToast(this, obj.getString("msg"));
            }
        }

    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    // 把文件插入到系统图库
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // Writes bmp as a quality-100 JPEG to a fixed file name in a fixed DCIM subfolder, which
        // mkdir creates when missing, so each call overwrites the last. It points videoScreenshot
        // at that file, then asks the media scanner to scan DCIM.
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pic = new File(appDir, "nortatra");

        if (!pic.exists()) {
            pic.mkdir();
        }
        File file = new File(pic, "vedio.jpg");
        videoScreenshot = file.getAbsolutePath();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + appDir)));

    }
}
