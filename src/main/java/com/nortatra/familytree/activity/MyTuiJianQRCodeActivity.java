/*
 * Fetches the signed-in user's recommendation profile, shows the avatar and login name, and
 * renders one of two returned URLs as a QR code, depending on which tab is selected. The numeric
 * flag picks the tab: 0 uses linkurl and bm, 1 uses payee_url and bm2. The request is started from
 * initData and again on pull-to-refresh. Its callback fills the profile views and URLs, then calls
 * twocode, which encodes the bitmap off the UI thread once per tab and posts it to the image view.
 * Long-pressing the code opens a popup whose save button writes the current tab's bitmap into the
 * gallery.
 */
package com.nortatra.familytree.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.zyx.MyTuiGuangDetailActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.vo.request.CoinReqBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.SPUtil;

import customviews.CornerImageView;
import customviews.ToastUtil;
import customviews.cstview.MyImageView;
import customviews.cstview.MyTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import okhttp3.Headers;

import refreshframe.PullDownRefreshLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Implementing the refresh listener lets the pull gesture call onRefresh, which reloads the same
 * data as the first screen.
 */
public class MyTuiJianQRCodeActivity extends BaseActivity implements PullDownRefreshLayout.OnRefreshListener{

    private MyImageView iv_twocode;
    /**
     * The QR bitmap for linkurl. It stays null until first generated, and it is recycled in
     * onDestroy.
     */
    private Bitmap bm;
    private CornerImageView mIv_head;
    private MyTextView mTv_name;
    private MyTextView mTv_address;
    private String linkurl;
    private PullDownRefreshLayout refresh_layout;
    /**
     * Set to true by onRefresh and not reset anywhere here. Once set, later loads skip the
     * progress dialog, and the callbacks call refreshFinish on the layout.
     */
    private boolean refrashRun;
    /**
     * Built in initComponents from the pop_two_code layout. initListener finds the popup's buttons
     * inside inflate, so it needs initComponents to have run first.
     */
    private PopupWindow saveTwoCode;
    private View inflate;
    private TextView tv_desc;
    private LinearLayout ll_friend;
    private LinearLayout ll_shoukuan;
    private TextView tv_friend;
    private TextView tv_shoukuan;
    private String payee_url;
    /**
     * Read by twocode, by every posted runnable and by the save button, so it must be set before
     * any of them runs.
     */
    private int flag=0;
    private Bitmap bm2;
    private TextView tv_right;

    @Override
    public void initComponents() {
        // Inflated without a parent because its only host is the popup window.
        inflate = View.inflate(this,R.layout.pop_two_code,null);
        saveTwoCode = getPopupWindow(inflate);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_mytwocode_tuijian);
        iv_twocode= (MyImageView) findViewById(R.id.iv_twocode);
        mIv_head= (CornerImageView) findViewById(R.id.iv_head);
        mTv_name= (MyTextView) findViewById(R.id.tv_name);
        mTv_address= (MyTextView) findViewById(R.id.tv_address);
        refresh_layout= (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
        tv_desc= (TextView) findViewById(R.id.tv_desc);
        ll_friend= (LinearLayout) findViewById(R.id.ll_friend);
        ll_shoukuan = (LinearLayout) findViewById(R.id.ll_shoukuan);
        tv_friend= (TextView) findViewById(R.id.tv_friend);
        tv_shoukuan= (TextView) findViewById(R.id.tv_shoukuan);
        tv_right = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        ll_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is assigned before calling twocode because twocode chooses which bitmap
                // to build or show from it.
                flag=0;
                tv_friend.setSelected(true);
                tv_shoukuan.setSelected(false);
                twocode(linkurl);
                tv_desc.setText("扫一扫上面的二维码图案,加为好友");
            }
        });
        ll_shoukuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag=1;
                tv_shoukuan.setSelected(true);
                tv_friend.setSelected(false);
                twocode(payee_url);
                tv_desc.setText("扫一扫上面的二维码图案,赠送家宝金");
            }
        });
        // Tapping the popup's backdrop closes it, just as the cancel button does.
        inflate.findViewById(R.id.rl_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTwoCode.dismiss();
            }
        });
        inflate.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTwoCode.dismiss();
            }
        });

        inflate.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves only the bitmap of the tab now shown. If that bitmap has not been
                // generated yet, nothing is written, but the popup still closes.
                if (flag==0){
                    if (bm!=null) saveImageToGallery(MyTuiJianQRCodeActivity.this,bm);
                }else {
                    if (bm2!=null) saveImageToGallery(MyTuiJianQRCodeActivity.this,bm2);
                }
                saveTwoCode.dismiss();
            }
        });
        iv_twocode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no ordinary click fires after it.
                saveTwoCode.showAtLocation(iv_twocode, Gravity.BOTTOM,0,0);
                return true;
            }
        });

    }

    @Override
    public void initData() {
        super.titleLeftAndCenter("我的推广二维码");
        // The request is asynchronous, so the profile views and QR code fill in later, from
        // myTwoCodeCallBack.
        loadTwoCode();
        ll_friend.setSelected(true);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("推广详情");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyTuiJianQRCodeActivity.this, MyTuiGuangDetailActivity.class));
            }
        });
    }

    /**
     * A spinner is shown only when the load is not driven by pull-to-refresh, because the refresh
     * layout shows its own indicator.
     */
    private void loadTwoCode() {
        if (!refrashRun){
            showProgressDialog(this);
        }
        CoinReqBean coinReqBean = new CoinReqBean();
        // The request body carries only the uid kept in shared preferences.
        coinReqBean.setUid(SPUtil.getString(FamilyApplication.myApplication, "uid"));
        HttpRequest instance = HttpRequest.getInstance();
        instance.setReqBean(coinReqBean);
        instance.setRequestFlag(0);
        instance.setUrl(HttpAddress.MYRECOMMEND_INDEX);
        // Request flag 0 is passed back to the callback as requestFlag. The callback does not
        // branch on it.
        instance.start(myTwoCodeCallBack);
    }

    /**
     * The url argument is used only when the current tab's bitmap is still null. Otherwise the
     * cached bitmap is shown again and the argument is ignored.
     */
    private void twocode(final String url) {
        if (flag==0 && bm==null) {
            // Encoding a 1080 by 1080 matrix and filling about 1.17 million pixels runs on a
            // worker thread to keep the UI responsive.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int width = iv_twocode.getWidth();
                        int height = iv_twocode.getHeight();
                        // The output size is fixed at 1080 by 1080, whatever size the image view
                        // has.
                        bm = qr_code(url, BarcodeFormat.QR_CODE, 1080, 1080);
                        // Views may only be touched on the UI thread, hence the post. The flag is
                        // checked again because the user may have switched tabs while encoding
                        // ran.
                        iv_twocode.post(new Runnable() {
                            @Override
                            public void run() {
              if (flag==0){
                  iv_twocode.setImageBitmap(bm);
              }else {
                  iv_twocode.setImageBitmap(bm2);
              }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
        else if (flag==1 && bm2==null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int width = iv_twocode.getWidth();
                        int height = iv_twocode.getHeight();
                        bm2 = qr_code(url, BarcodeFormat.QR_CODE, 1080, 1080);
                        iv_twocode.post(new Runnable() {
                            @Override
                            public void run() {
                                if (flag==0){
                                    iv_twocode.setImageBitmap(bm);
                                }else {
                                    iv_twocode.setImageBitmap(bm2);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // Posts at once so a cached bitmap appears without waiting. While generation is still
        // pending, this shows whatever the field holds, possibly null, and the worker's later post
        // replaces it.
        iv_twocode.post(new Runnable() {
            @Override
            public void run() {

                if (flag==0){
                    iv_twocode.setImageBitmap(bm);
                }else {
                    iv_twocode.setImageBitmap(bm2);
                }
            }
        });
    }

    /**
     * The UTF-8 hint lets non-ASCII characters in the text be encoded. Each set module becomes
     * opaque black and each unset one opaque white, stored row by row.
     */
    public Bitmap qr_code(String url, BarcodeFormat format, int width, int height) throws WriterException {
        Bitmap createBitmap = null;
        MultiFormatWriter writerUtil = new MultiFormatWriter();
        Hashtable<EncodeHintType, String> writerUtilParam = new Hashtable<EncodeHintType, String>();
        writerUtilParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix encode = writerUtil.encode(url, format, width, height, writerUtilParam);
        int beMapWidth = encode.getWidth();
        int beMapHeight = encode.getHeight();
        int[] pixels = new int[beMapWidth * beMapHeight];
        for (int i = 0; i < beMapHeight; i++) {
            for (int j = 0; j < beMapWidth; j++) {
                if (encode.get(j, i)) {
                    // Row-major index: in a matrix 1080 wide, module (j=5, i=2) lands at 2 × 1080
                    // + 5 = 2165.
                    pixels[i * beMapWidth + j] = 0xff000000;
                } else {
                    pixels[i * beMapWidth + j] = 0xffffffff;
                }
            }
        }
        createBitmap = Bitmap.createBitmap(beMapWidth, beMapHeight, Bitmap.Config.ARGB_8888);
        // The row stride comes from the matrix width, while the region written uses the width and
        // height passed in.
        createBitmap.setPixels(pixels, 0, beMapWidth, 0, 0, width, height);
        return createBitmap;
    }

    /**
     * Held in a field so that every call to loadTwoCode reuses the same handler.
     */
    HttpRequestCallback myTwoCodeCallBack =new HttpRequestCallback() {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsObjResult, int requestFlag) {
            super.onSuccess(headers, jsObjResult, requestFlag);
            dismissProgressDialog();
            // Comparing with the literal on the left makes a missing code fall through to the
            // error toast instead of throwing.
            if ("2000".equals(jsObjResult.getString("code"))){
                String chatString = jsObjResult.getString("data");
                JSONObject myTTwoCode=null;
                    try {
                        // A data value that is not a JSON object leaves myTTwoCode null. The views
                        // are then left unchanged, but the refresh still finishes below.
                        myTTwoCode = JSON.parseObject(chatString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                if (myTTwoCode!=null){

                    ImageLoader.getInstance().displayImage(myTTwoCode.getString("avatar"),mIv_head,GeneralUtil.getHeadOptions());
                    mTv_name.setMyText(myTTwoCode.getString("user_login"));
                    linkurl = myTTwoCode.getString("url");
                    payee_url = myTTwoCode.getString("payee_url");
                    // This generates the code of the current tab. While its bitmap already exists,
                    // a refreshed URL does not regenerate it.
                    twocode(flag==0 ? linkurl : payee_url);
                }

            }else {
                ToastUtil.showToast(FamilyApplication.myApplication,"获取数据错误");
            }
            // Status 0 is passed on every successful response, even when the server code is not
            // 2000. Only network failure passes 1.
            if (refrashRun){
                refresh_layout.refreshFinish(0);
            }
        }

        @Override
        public void onFailure(int failType, String errMsg, int requestFlag) {
            super.onFailure(failType, errMsg, requestFlag);
            dismissProgressDialog();
            ToastUtil.showToast(FamilyApplication.myApplication,"网络请求失败");
            if (refrashRun){
                refresh_layout.refreshFinish(1);
            }
        }
    };

    @Override
    public void onRefresh(PullDownRefreshLayout view) {
        // Set before loadTwoCode so that loadTwoCode skips the progress dialog for this load.
        refrashRun=true;
        loadTwoCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each bitmap is recycled and then nulled, so no later reference reaches recycled pixel
        // memory through these fields.
        if (bm!=null){
            bm.recycle();
            bm=null;
        }
        if (bm2!=null){
            bm2.recycle();
            bm2 = null;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a treeapp folder under the public DCIM
     * directory, then asks the media scanner to index it.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(appDir,"treeapp");
        if (!file.exists()) {
          // The mkdir result is ignored. If the folder still cannot be made, opening the stream
          // throws FileNotFoundException, which shows the failure toast.
          file.mkdir();
        }
        // Named by the current millisecond count, so two saves in the same millisecond would
        // overwrite the same file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file1 = new File(file, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file1);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(FamilyApplication.myApplication,"保存二维码失败");
            // Returning here means the scan broadcast and the success toast happen only after the
            // file was written.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(FamilyApplication.myApplication,"保存二维码失败");
            return;
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1)));
        ToastUtil.showToast(FamilyApplication.myApplication,"保存二维码成功");
    }

}
