/*
 * Shows the stored user's avatar, name, region and one of two QR codes, fetched by uid on first
 * display and on each pull-down refresh. The success callback saves two URLs. The two tabs set
 * flag to 0 or 1, which picks both the URL that is encoded and the cached bitmap, bm or bm2, that
 * is shown and saved. twocode encodes a missing bitmap with ZXing on a new thread and posts it to
 * the image view. A long press opens a popup whose save button writes the active bitmap as a JPEG
 * under DCIM.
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
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.vo.request.CoinReqBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;
import commonutils.UrlEncodeJudge;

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

public class MyQRCodeActivity extends BaseActivity implements PullDownRefreshLayout.OnRefreshListener{

    private MyImageView iv_twocode;
    private CornerImageView mIv_head;
    private MyTextView mTv_name;
    private MyTextView mTv_address;
    private PullDownRefreshLayout refresh_layout;
    private TextView tv_desc;
    private LinearLayout ll_friend;
    private LinearLayout ll_shoukuan;
    private TextView tv_friend;
    private TextView tv_shoukuan;
    /**
     * Active tab: 0 is the friend code built from linkurl into bm, and 1 is the code built from
     * payee_url into bm2. The tab listeners set it; twocode, its posted runnables and the save
     * button read it.
     */
    private int flag=0;

    /**
     * initListener calls findViewById on inflate, so the popup layout and its PopupWindow must
     * already exist by then.
     */
    @Override
    public void initComponents() {
        inflate = View.inflate(this, R.layout.pop_two_code, null);
        saveTwoCode=getPopupWindow(inflate);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_myteocode);
        iv_twocode = (MyImageView) findViewById(R.id.iv_twocode);
        mIv_head = (CornerImageView) findViewById(R.id.iv_head);
        mTv_name = (MyTextView) findViewById(R.id.tv_name);
        mTv_address = (MyTextView) findViewById(R.id.tv_address);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        ll_friend = (LinearLayout) findViewById(R.id.ll_friend);
        ll_shoukuan = (LinearLayout) findViewById(R.id.ll_shoukuan);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        tv_shoukuan = (TextView) findViewById(R.id.tv_shoukuan);
    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        ll_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab switch only changes flag and the selected states. twocode reuses bm when
                // it is already built and encodes linkurl only while bm is still null.
                flag=0;
                tv_friend.setSelected(true);
                tv_shoukuan.setSelected(false);
                twocode(linkurl);
                tv_desc.setText("扫一扫上面的二维码图案,加为好友");
            }
        });
        ll_shoukuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag=1;
                tv_shoukuan.setSelected(true);
                tv_friend.setSelected(false);
                twocode(payee_url);
                tv_desc.setText("扫一扫上面的二维码图案,赠送家宝金");
            }
        });
        inflate.findViewById(R.id.rl_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTwoCode.dismiss();
            }
        });
        inflate.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTwoCode.dismiss();
            }
        });
        inflate.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the bitmap of the active tab. If that bitmap has not been generated yet,
                // saveImageToGallery returns at its null check, and the popup is still dismissed.
                if(flag==0){
                    saveImageToGallery(MyQRCodeActivity.this, bm);
                }else{
                    saveImageToGallery(MyQRCodeActivity.this, bm2);
                }
                saveTwoCode.dismiss();
            }
        });
        iv_twocode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveTwoCode.showAtLocation(iv_twocode, Gravity.BOTTOM, 0, 0);
                return true;
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("我的二维码");
        loadTwoCode();
        ll_friend.setSelected(true);
    }

    private void loadTwoCode() {
        // Only loads started before any pull-down show the progress dialog. onRefresh sets
        // refrashRun and nothing in this class clears it, so every later load relies on
        // refresh_layout's indicator instead.
        if(!refrashRun){
            showProgressDialog(this);
        }
        CoinReqBean coinReq = new CoinReqBean();
        coinReq.setUid(SPUtil.getString(FamilyApplication.myApplication,"uid"));
        HttpRequest  request = HttpRequest.getInstance();
        request.setReqBean(coinReq);
        request.setRequestFlag(0);
        request.setUrl(HttpAddress.MY_TWO_CODE);
        request.start(myTwoCodeCallBack);
    }

    HttpRequestCallback myTwoCodeCallBack = new HttpRequestCallback() {

        @Override
        protected void onSuccess(Headers headers, JSONObject json, int msgFlag) {
            super.onSuccess(headers, json, msgFlag);
            dismissProgressDialog();
            // Only a code string equal to "2000" counts as success. Any other value, including a
            // missing code, shows the error toast and leaves the screen unchanged.
            if("2000".equals(json.getString("code"))){
                String data = json.getString("data");
                JSONObject jsonObject = null;
                // If the data field is missing or is not a JSON object, jsonObject stays null,
                // either from the parse result or from the caught exception, and nothing on screen
                // is updated.
                try {
                    jsonObject = JSON.parseObject(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsonObject != null){
                    ImageLoader.getInstance().displayImage(jsonObject.getString("avatar"), mIv_head, GeneralUtil.getHeadOptions());
                    mTv_name.setMyText(jsonObject.getString("user_login"));
                    String province = jsonObject.getString("province");
                    String city = jsonObject.getString("city");
                    // Each region part is decoded only when it is non-empty and UrlEncodeJudge
                    // reports it encoded. A null part is still concatenated, so province "X" with
                    // no city shows as "X null".
                    if(!StringUtil.isEmpty(province) && UrlEncodeJudge.hasUrlEncoded(province)){
                        province = StringUtil.urlDecode(province);
                    }
                    if(!StringUtil.isEmpty(city) && UrlEncodeJudge.hasUrlEncoded(city)){
                        city = StringUtil.urlDecode(city);
                    }
                    mTv_address.setMyText(province + " " + city);
                    // Both URLs are overwritten on every successful load. twocode only encodes
                    // into a null bitmap, so after a refresh the screen keeps showing the codes
                    // built from the first URLs received.
                    linkurl = jsonObject.getString("linkurl");
                    payee_url = jsonObject.getString("payee_url");
                    // This passes the URL that matches flag, so the flag==1 branch in twocode
                    // builds bm2 from payee_url if bm2 is still null.
                    twocode(flag==0 ? linkurl : payee_url);
                }
            }else{
                ToastUtil.showToast(FamilyApplication.myApplication,"获取数据错误");
            }
            // A pull-down ends with mode 0 after any server reply, whether or not the code was
            // "2000". Only onFailure ends it with mode 1.
            if(refrashRun){
                refresh_layout.refreshFinish(0);
            }
        }

        @Override
        public void onFailure(int errorNo, String strMsg, int msgFlag) {
            super.onFailure(errorNo, strMsg, msgFlag);
            dismissProgressDialog();
            ToastUtil.showToast(FamilyApplication.myApplication,"网络请求失败");
            if(refrashRun){
                refresh_layout.refreshFinish(1);
            }
        }
    };

    private String linkurl;
    private String payee_url;

    /**
     * Cached QR bitmaps for flag 0 and flag 1. Each is null until its first successful encode.
     */
    private Bitmap bm;
    private Bitmap bm2;
    private View inflate;
    private PopupWindow saveTwoCode;
    /**
     * Set true by the first pull-down and never reset. After that, loads skip the progress dialog
     * and close the refresh indicator.
     */
    private boolean refrashRun;

    /**
     * Shows the active tab's bitmap and encodes it at most once. Only when that slot is null does
     * it start a thread that encodes url and posts a display runnable. The unconditional post at
     * the end shows whatever is cached now, which is null until the worker's post lands. Every
     * posted runnable reads flag when it runs, so a tab switched during encoding shows its own
     * bitmap rather than the one just built.
     */
    private void twocode(final String url) {
        if(flag==0&&bm==null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int wid = iv_twocode.getWidth();
                        int height = iv_twocode.getHeight();
                        bm = qr_code(url, BarcodeFormat.QR_CODE, 1080, 1080);
                        iv_twocode.post(new Runnable() {
                            @Override
                            public void run() {
                                if(flag==0){
                                    iv_twocode.setImageBitmap(bm);
                                }else{
                                    iv_twocode.setImageBitmap(bm2);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // An encode failure is only logged. The slot stays null, nothing is posted
                        // from this thread, and the next twocode call for this tab tries again.
                        e.printStackTrace();
                    }
                }
            }).start();
        }else if(flag==1&&bm2==null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int wid = iv_twocode.getWidth();
                        int height = iv_twocode.getHeight();
                        bm2 = qr_code(url, BarcodeFormat.QR_CODE, 1080, 1080);
                        iv_twocode.post(new Runnable() {
                            @Override
                            public void run() {
                                if(flag==0){
                                    iv_twocode.setImageBitmap(bm);
                                }else{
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
        iv_twocode.post(new Runnable() {
            @Override
            public void run() {
                if(flag==0){
                    iv_twocode.setImageBitmap(bm);
                }else{
                    iv_twocode.setImageBitmap(bm2);
                }
            }
        });
    }

     /**
      * Encodes url at the requested size with a UTF-8 character-set hint, then copies the
      * BitMatrix into an ARGB_8888 bitmap: opaque black for set modules, opaque white for the
      * rest. It throws WriterException when ZXing cannot encode the content, and its callers here
      * run it on a worker thread.
      */
     public Bitmap qr_code(String url, BarcodeFormat barcodeFormat,
            int width, int height) throws WriterException {
        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Hashtable hst = new Hashtable();
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = multiFormatWriter.encode(url, barcodeFormat, width,
                height, hst);
        // 二维矩阵转为一维像素数组
        int bmWidth = matrix.getWidth();
        int bmHeight = matrix.getHeight();
        // Pixels are stored row by row, so module (x, y) goes to index y * bmWidth + x. In a
        // 1080-wide matrix, x = 3 and y = 2 land at 2 * 1080 + 3 = 2163.
        int[] pixels = new int[bmWidth * bmHeight];
        for (int y = 0; y < bmHeight; y++) {
            for (int x = 0; x < bmWidth; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * bmWidth + x] = 0xff000000;
                } else {
                    pixels[y * bmWidth + x] = 0xffffffff;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(bmWidth, bmHeight,Bitmap.Config.ARGB_8888);
        // 通过像素数组生成bitmap,具体参考api
        bitmap.setPixels(pixels, 0, bmWidth, 0, 0, width, height);
        return bitmap;
    }

    @Override
    public void onRefresh(PullDownRefreshLayout refreshLayout) {
        refrashRun = true;
        loadTwoCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bm!=null){
            bm.recycle();
            bm=null;
        }
        if (bm2 != null){
            bm2.recycle();
            bm2=null;
        }
    }

    /**
     * Static and needing only a Context. It writes bmp1 at JPEG quality 100 into
     * DCIM/qrcode_album, named by the current time in milliseconds, so a save at 1234 ms becomes
     * 1234.jpg. It then broadcasts a media-scan intent for that file. The toasts go through the
     * application context, not the passed one.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp1) {
        // 二维码尚未生成时无可保存
        if (bmp1 == null) {
            return;
        }
        // 首先保存图片
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file = new File(appDir, "qrcode_album");
        if (!file.exists()) {
            // The result of mkdir is ignored. If the folder still cannot be created, opening the
            // FileOutputStream below fails with FileNotFoundException and the failure toast is
            // shown.
            file.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file2 = new File(file, fileName);
        try {
            // If opening or writing the file fails, the exception is logged and the method
            // returns before the scan broadcast and the success toast below.
            FileOutputStream fos = new FileOutputStream(file2);
            bmp1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(FamilyApplication.myApplication,"保存二维码失败");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(FamilyApplication.myApplication,"保存二维码失败");
            return;
        }

        //最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file2)));
        ToastUtil.showToast(FamilyApplication.myApplication,"保存二维码成功");
    }
}
