/*
 * Lets the user record or pick a video, give it a title and a category, and upload it; when
 * launched with isEdit, it instead changes the title and category of an existing video. A recorded
 * clip returns file paths through request code 1000. A picked clip (code 66) is first resolved to
 * a file path and compressed on a background thread. Both routes fill videoUri, videoScreenshot
 * and the preview. uploadViedo checks the input and sends a FastJsonRequest, and onSucceed stores
 * a category number in preferences and closes the screen.
 */
package com.nortatra.familytree.activity;

import android.content.ContentResolver;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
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

public class NewViedoActivity extends BaseActivity implements HttpListener<JSONObject> {

    private TextView tv_right;
    private ImageView iv_viedo;
    private EditText et_name;
    private TextView tv_again;
    private TextView tv_cancle_head;
    private TextView tv_camera;
    private TextView tv_album;
    private PopupWindow popupWindow;
    /**
     * Local file paths of the video and its preview image. Both stay empty until a clip is
     * recorded or picked, and an empty videoUri blocks a new upload.
     */
    private String videoUri = "";
    private String videoScreenshot = "";
    private Bitmap bitmap;
    /**
     * Becomes true once a video is loaded, which switches the preview tap from opening the chooser
     * popup to playing videoUri.
     */
    private boolean flag;
    private PopupWindow popSelect;
    private RelativeLayout rl_fenlei;
    private TextView tv_fenlei;
    private LinearLayout ll_new;
    /**
     * Edit mode, read from the isEdit extra. It hides the upload section and sends only id, title
     * and category.
     */
    private boolean isEdit;
    private String id;
    /**
     * The category read from the label at submit time; onSucceed maps it to the new_viedo
     * preference value.
     */
    private String cate_name;
    /**
     * The category passed in when editing; onSucceed maps it to the edit_viedo preference value.
     */
    private String edit_cate_name;
    private String intro;

    @Override
    public void initComponents() {
        // The recorder's cache path is set here, before the camera option in the popup can start
        // recording.
        initSmallVideo();
        View view = View.inflate(NewViedoActivity.this, R.layout.pop_transe_vidio, null);
        tv_camera = (TextView) view.findViewById(R.id.tv_camera);
        tv_album = (TextView) view.findViewById(R.id.tv_album);
        tv_cancle_head = (TextView) view.findViewById(R.id.tv_cancle_head);
        popupWindow = getPopupWindow(view);
        tv_cancle_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go(iv_viedo);
                popupWindow.dismiss();
            }
        });
        tv_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                // Code 66 is matched in onActivityResult to handle the picked video.
                startActivityForResult(intent, 66);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void initView() {
        // The extras are read before the layout is set, so initData can fill the fields in edit
        // mode.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        id = getIntent().getStringExtra("id");
        edit_cate_name = getIntent().getStringExtra("cate_name");
        intro = getIntent().getStringExtra("intro");
        setContentView(R.layout.activity_new_viedo);
        tv_right = (TextView) findViewById(R.id.tv_right);
        et_name = (EditText) findViewById(R.id.et_name);
        iv_viedo = (ImageView) findViewById(R.id.iv_viedo);
        tv_again = (TextView) findViewById(R.id.tv_again);
        ll_new = (LinearLayout) findViewById(R.id.ll_new);
        rl_fenlei = (RelativeLayout) findViewById(R.id.rl_fenlei);
        tv_fenlei = (TextView) findViewById(R.id.tv_fenlei);
        View view = View.inflate(this, R.layout.pop_select_viedo_cate, null);
        view.findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option only sets the label text; uploadViedo later reads the category back
                // from this label.
                tv_fenlei.setText("家人");
                popSelect.dismiss();
            }
        });
        view.findViewById(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_fenlei.setText("父母");
                popSelect.dismiss();
            }
        });
        view.findViewById(R.id.tv_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_fenlei.setText("孩子");
                popSelect.dismiss();
            }
        });
        view.findViewById(R.id.tv_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_fenlei.setText("朋友");
                popSelect.dismiss();
            }
        });
        view.findViewById(R.id.rl_dissmis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelect.dismiss();
            }
        });
        popSelect = getPopupWindow(view);
    }

    @Override
    public void initListener() {
        tv_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.showAtLocation(tv_again, Gravity.BOTTOM, 0, 0);
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadViedo();
                GeneralUtil.hideKeyboard(NewViedoActivity.this);
            }
        });
        rl_fenlei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popSelect.showAtLocation(rl_fenlei, Gravity.BOTTOM, 0, 0);
                GeneralUtil.hideKeyboard(NewViedoActivity.this);
            }
        });
        iv_viedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag) {
                    startActivity(new Intent(NewViedoActivity.this, VideoPlayerActivity.class)
                            .putExtra("path", videoUri));
                } else {
                    popupWindow.showAtLocation(iv_viedo, Gravity.BOTTOM, 0, 0);
                }
            }
        });
    }

    private void uploadViedo() {
        // The title field is et_name, and its trimmed text is sent as intro.
        String intro = et_name.getText().toString().trim();
        cate_name = tv_fenlei.getText().toString().trim();
        if (isEdit) { //是否是编辑视频
            if (StringUtil.isEmpty(intro)) {
                ToastUtil.showToast(NewViedoActivity.this, "请输入视频标题");
                return;
            }
            // If the label still shows the prompt text, no category option was picked.
            if (cate_name.equals("请选择视频分类")) {
                ToastUtil.showToast(NewViedoActivity.this, "请选择视频分类");
                return;
            }
            FastJsonRequest request = new FastJsonRequest(HttpAddress.edit_video);
            request.add("cate_name", cate_name);
            request.add("id", id);
            request.add("intro", intro);
            // Request id 0 routes the reply to the what == 0 branch in onSucceed.
            request(0, request, NewViedoActivity.this, false, true);
        } else {
            // Only new uploads need a clip; edit requests never send files.
            if (StringUtil.isEmpty(videoUri)) {
                ToastUtil.showToast(NewViedoActivity.this, "请录制视频");
                return;
            }
            if (StringUtil.isEmpty(intro)) {
                ToastUtil.showToast(NewViedoActivity.this, "请输入视频标题");
                return;
            }
            if (cate_name.equals("请选择视频分类")) {
                ToastUtil.showToast(NewViedoActivity.this, "请选择视频分类");
                return;
            }
            FastJsonRequest request = new FastJsonRequest(HttpAddress.UPLOAD_VIDEO);
            request.add("cate_name", cate_name);
            request.add("uid", SPUtil.getString(NewViedoActivity.this, "uid"));
            request.add("intro", intro);
            // Both files are attached as parts named video and img. videoScreenshot comes from the
            // same result that set videoUri.
            FileBinary binary = new FileBinary(new File(videoUri));
            FileBinary binary1 = new FileBinary(new File(videoScreenshot));
            request.add("video", binary);
            request.add("img", binary1);
            request(0, request, NewViedoActivity.this, false, true);
        }

    }

    @Override
    public void initData() {
        if (isEdit) {
            titleLeftAndCenter("编辑视频");
            tv_right.setText("确认");
            ll_new.setVisibility(View.GONE);
            et_name.setText(intro);
            // Places the cursor after the existing title.
            et_name.setSelection(intro.length());//光标默认在内容后
            tv_fenlei.setText(edit_cate_name);
        } else {
            titleLeftAndCenter("上传视频");
            tv_right.setText("上传");
        }
        tv_right.setVisibility(View.VISIBLE);
    }

    /**
     * 录像
     *
     * @param view
     */
    public void go(View view) {
        // The recorder settings are kept as strings and parsed with Integer.valueOf, so each must
        // stay a plain decimal number or the builder chain throws NumberFormatException.
        boolean fullScreen = false;//是否全屏
        String smallVideoWidth = "1280";//宽度
        String smallVideoHeight = "1960";//高度
        String recordTimeMax = "60000";//最长录制时间
        String recordTimeMin = "10000";//最短录制时间
        AutoVBRMode mode = new AutoVBRMode();
        String maxFrameRate = "30";//帧频率
        String bitrate = "600000";
        final MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(fullScreen)
                .smallVideoWidth(Integer.valueOf(smallVideoWidth))
                .smallVideoHeight(Integer.valueOf(smallVideoHeight))
                .recordTimeMax(Integer.valueOf(recordTimeMax))
                .recordTimeMin(Integer.valueOf(recordTimeMin))
                .maxFrameRate(Integer.valueOf(maxFrameRate))
                .videoBitrate(Integer.valueOf(bitrate))
                .captureThumbnailsTime(1)
                .build();
        // Starts the recorder and passes SendSmallVideoActivity's class name as the screen to open
        // after recording.
        MediaRecorderActivity.goSmallVideoRecorder(NewViedoActivity.this, SendSmallVideoActivity.class.getName(), config);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 delivers ready file paths in the video_uri and video_screenshot extras, so
        // no compression happens on this route.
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
            // A cancelled pick returns no data or a non-OK code and leaves the current video
            // unchanged.
            if (data != null && resultCode == RESULT_OK) {
                Uri url = data.getData();
                ContentResolver cr = this.getContentResolver();
                String[] columns = {MediaStore.Video.VideoColumns.DATA};
                // The content URI is mapped to a file path through the DATA column. With no row or
                // no such column, path stays null and the pick is dropped.
                Cursor cursor = cr.query(url, columns, null, null, null);
                if (cursor == null) {
                    return;
                }
                String path = null;
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(columns[0]);
                        if (columnIndex != -1) {
                            path = cursor.getString(columnIndex);
                        }
                    }
                } finally {
                    cursor.close();
                }
                if (path == null) {
                    return;
                }
                final String url1 = path;
                showProgressDialog(NewViedoActivity.this, "视频压缩中...");
                // Compression runs off the main thread because startCompress returns only when it
                // is done. The fields are set on that thread, while the view updates and the
                // dismissal of the progress dialog are posted back to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LocalMediaConfig.Buidler buidler = new LocalMediaConfig.Buidler();
                        final LocalMediaConfig config = buidler
                                .setVideoPath(url1)
                                .captureThumbnailsTime(1)
                                .doH264Compress(new AutoVBRMode())
                                .setFramerate(15)
                                .setScale(4)
                                .build();
                        OnlyCompressOverBean onlyCompressOverBean = new LocalMediaCompress(config).startCompress();
                        // The compressed output replaces the picked file, so the upload sends the
                        // smaller copy and its extracted thumbnail.
                        videoUri = onlyCompressOverBean.getVideoPath();
                        videoScreenshot = onlyCompressOverBean.getPicPath();
                        bitmap = BitmapFactory.decodeFile(videoScreenshot);
                        flag = true;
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

    /**
     * Static, so it can run without an instance. It sets where the recorder caches clips, in a
     * subfolder of the public DCIM directory, and then initialises the recorder.
     */
    public static void initSmallVideo() {
        // 设置拍摄视频缓存路径
        File dcim = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // On devices matched by this check whose DCIM directory does not exist, any /sdcard/
        // segment of the path is swapped for /sdcard-ext/, e.g. /sdcard/DCIM becomes
        // /sdcard-ext/DCIM.
        if (DeviceUtils.isZte()) {
            if (dcim.exists()) {
                JianXiCamera.setVideoCachePath(dcim + "/mabeijianxi/");
            } else {
                JianXiCamera.setVideoCachePath(dcim.getPath().replace("/sdcard/",
                        "/sdcard-ext/")
                        + "/mabeijianxi/");
            }
        } else {
            JianXiCamera.setVideoCachePath(dcim + "/mabeijianxi/");
        }
        // 初始化拍摄
        JianXiCamera.initialize(false, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the preview bitmap's pixels when the screen is destroyed and clears the reference.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        if (what == 0) {
            JSONObject object = response.get();
            // Only code 2000 counts as success; any other code shows the server message and keeps
            // the screen open.
            if ("2000".equals(object.getString("code"))) {
                ToastUtil.showToast(NewViedoActivity.this, object.getString("msg"));
                int i = -1;

                // Category names map to preference values 1 to 4 in the order 家人, 父母, 孩子, 朋友. For
                // example, 孩子 gives i = 2 and stores new_viedo as "3". An unmatched name leaves i
                // at -1 and writes nothing.
                switch (cate_name) {
                    case "家人":
                        i = 0;
                        break;
                    case "父母":
                        i = 1;
                        break;
                    case "孩子":
                        i = 2;
                        break;
                    case "朋友":
                        i = 3;
                        break;
                }
                switch (i) {
                    case 0:
                        SPUtil.putString(NewViedoActivity.this, "new_viedo", "1");
                        break;
                    case 1:
                        SPUtil.putString(NewViedoActivity.this, "new_viedo", "2");
                        break;
                    case 2:
                        SPUtil.putString(NewViedoActivity.this, "new_viedo", "3");
                        break;
                    case 3:
                        SPUtil.putString(NewViedoActivity.this, "new_viedo", "4");
                        break;
                }
                int j = -1;
                // edit_cate_name is null when the launching intent carried no cate_name, so a
                // plain upload skips this part. When editing, it stores the category the video had
                // before as edit_viedo, using the same 1 to 4 mapping.
                if (edit_cate_name != null) {
                    switch (edit_cate_name) {
                        case "家人":
                            j = 0;
                            break;
                        case "父母":
                            j = 1;
                            break;
                        case "孩子":
                            j = 2;
                            break;
                        case "朋友":
                            j = 3;
                            break;
                    }
                    switch (j) {
                        case 0:
                            SPUtil.putString(NewViedoActivity.this, "edit_viedo", "1");
                            break;
                        case 1:
                            SPUtil.putString(NewViedoActivity.this, "edit_viedo", "2");
                            break;
                        case 2:
                            SPUtil.putString(NewViedoActivity.this, "edit_viedo", "3");
                            break;
                        case 3:
                            SPUtil.putString(NewViedoActivity.this, "edit_viedo", "4");
                            break;
                    }
                }

                finish();
            } else {
                ToastUtil.showToast(NewViedoActivity.this, object.getString("msg"));
            }

        }
    }

    /**
     * Writes bmp as a quality-100 JPEG into a folder under DCIM, points videoScreenshot at that
     * file, then asks the media scanner to index the DCIM folder. Write errors are only printed,
     * so videoScreenshot is set even if the file was not written.
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(appDir, "nortatra");
        // mkdir creates only this last folder, so DCIM itself must already exist.
        if (!file.exists()) {
            file.mkdir();
        }
        File file2 = new File(file, "vedio.jpg");
        // The screenshot path is set to DCIM/nortatra/vedio.jpg. This fixed name overwrites the
        // previous image each time.
        videoScreenshot = file2.getAbsolutePath();
        try {
            FileOutputStream fos = new FileOutputStream(file2);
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

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }
}
