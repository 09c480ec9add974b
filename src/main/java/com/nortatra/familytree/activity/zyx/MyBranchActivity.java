/*
 * Lists the user's branches from BRANCH_INDEX. Each row can open the branch's coin records, edit
 * the branch, delete it after confirmation, or show a QR code built from its code_url. initView
 * and initListener look up child views of the popup layouts inflated in initComponents, so
 * initComponents has to run first. List loading (request id 0) and deletion (id 1) both return to
 * onSucceed, which branches on the id. The QR bitmap is drawn on a worker thread into bm and shown
 * in a popup. Long-pressing it lets the user save it to the public DCIM folder, and onDestroy
 * recycles it.
 */
package com.nortatra.familytree.activity.zyx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.BranchBean;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.CstWarnDialog;
import customviews.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import refreshframe.PullDownRefreshLayout;
import refreshframe.PullableListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class MyBranchActivity extends BaseActivity implements PullDownRefreshLayout.OnRefreshListener, HttpListener, CstWarnDialog.DialogAction {
    private PullableListView lv_list;
    private PullDownRefreshLayout refresh_layout;
    private String mUid;
    private TextView tv_1, tv_2, tv_name, tv_address, tv_right;
    private List<BranchBean> arrayList;
    CommonAdapter adapter;
    private int totalPages;
    private int currentPage = 1;
    /**
     * pop_code shows a branch's QR code; saveTwoCode offers to save that image.
     */
    private PopupWindow pop_code, saveTwoCode;
    private ImageView iv_twocode;
    private int width;
    private int height;
    private CstWarnDialog cstWarnDialog;
    private View inflate;//保存二维码

    @Override
    public void initComponents() {
        mUid = SPUtil.getString(this, "uid");
        // QR popup layout; initView finds tv_name, tv_address and iv_twocode inside it, not in the
        // activity layout.
        v_twocode = View.inflate(this, R.layout.pop_twocode, null);
        pop_code = getPopupWindow(v_twocode);

        inflate = View.inflate(this, R.layout.pop_two_code, null);//保存二维码
        saveTwoCode = getPopupWindow(inflate);


        arrayList = new ArrayList();
        // convert binds one BranchBean per row, and each listener captures the bean and position
        // of that binding.
        adapter = new CommonAdapter<BranchBean>(this, arrayList, R.layout.item_branch) {
            @Override
            public void convert(AdapterViewHolder holder, final BranchBean bean, final int position) {
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tap opens BranchCoinRecordActivity with the branch id.
                        OnItemClick(bean.id);
                    }
                });
                TextView tv_twocode = holder.getView(R.id.tv_twocode);
                TextView tv_name = holder.getView(R.id.tv_1);
                TextView tv_num = holder.getView(R.id.tv_2);
                TextView tv_address = holder.getView(R.id.tv_3);
                TextView tv_edit = holder.getView(R.id.tv_4);
                TextView tv_delete = holder.getView(R.id.tv_5);

                tv_name.setText(bean.name);
                tv_num.setText("家宝金数量 " + bean.coin_num);
                // The address is the four parts joined with no separator: province, city, area,
                // then street address.
                tv_address.setText(bean.province + bean.city + bean.area + bean.address);
                tv_twocode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lookCode(bean);
                    }
                });
                tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editItem(bean);
                    }
                });
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the position goes to the dialog, which hands it back to
                        // sureAndCancleAction; that method reads the id from arrayList at that
                        // index.
                        deleteItem(position);
                    }
                });
            }
        };
    }

    private void OnItemClick(String id) {
        Intent intent = new Intent(this, BranchCoinRecordActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    private void editItem(BranchBean bean) {
        Intent intent = new Intent(this, AddBranchActivity.class);
        // Reuses the AddBranchActivity that tv_2 opens, passing the bean and an "edit" value of
        // true.
        intent.putExtra("BranchBean", bean);
        intent.putExtra("edit", true);
        startActivity(intent);
    }

    private void deleteItem(int position) {
        // On confirm, the dialog calls sureAndCancleAction with this position as param.
        cstWarnDialog.showDialogAndSureOrCancel("确认删除该分店吗", position, "确定", "取消", this);
    }

    private void lookCode(final BranchBean bean) {
        // Name and address are filled at once, while the image is replaced only when the worker
        // thread posts the new bitmap.
        pop_code.showAtLocation(lv_list, Gravity.CENTER, 0, 0);
        tv_name.setText(bean.name);
        tv_address.setText(bean.province + bean.city + bean.area + bean.address);
        //根据内容生成二维码
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Encoding a 1000 by 1000 code runs off the main thread; keeping the result in
                    // bm lets the save button write the same bitmap.
                    bm = qr_code(bean.code_url, BarcodeFormat.QR_CODE, 1000, 1000);
                    // post moves setImageBitmap onto the UI thread, since views may only be
                    // changed there.
                    iv_twocode.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_twocode.setImageBitmap(bm);
                        }
                    });
                } catch (WriterException e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    private View v_twocode;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_branch);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);

        tv_name = (TextView) v_twocode.findViewById(R.id.tv_name);
        tv_address = (TextView) v_twocode.findViewById(R.id.tv_address);
        iv_twocode = (ImageView) v_twocode.findViewById(R.id.iv_twocode);

        tv_right = (TextView) findViewById(R.id.tv_right);


    }

    @Override
    public void initListener() {
        refresh_layout.setOnRefreshListener(this);
        tv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyBranchActivity.this, AddBranchActivity.class));
            }
        });
        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyBranchActivity.this, BranchSortActivity.class));
            }
        });

        //保存二维码；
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
                // Writes bm, the most recently generated QR bitmap, then closes the popup.
                saveImageToGallery(MyBranchActivity.this, bm);
                saveTwoCode.dismiss();
            }
        });
        iv_twocode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press opens the save popup at the bottom; tapping its backdrop rl_pop or
                // the cancel button closes it.
                saveTwoCode.showAtLocation(tv_1, Gravity.BOTTOM, 0, 0);
                return true;
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("我的分店");
        // tv_right is given text but stays hidden.
        tv_right.setVisibility(View.GONE);
        tv_right.setText("消费记录");
        lv_list.setAdapter(adapter);
        // The first load shows a progress dialog; pull-down refreshes pass false.
        getList(true);
        // deleteItem uses this dialog, so the dialog exists once initData has run.
        cstWarnDialog = new CstWarnDialog(this);

    }

    private void getList(boolean showProgress) {
        Request<JSONObject> r = new FastJsonRequest(HttpAddress.BRANCH_INDEX);
        r.add("uid", mUid);
        // Request id 0 marks a list load; onSucceed and onFailed branch on it.
        request(0, r, this, false, showProgress);
    }


    /**
     * 生成二维码
     *
     * @param format 编码格式
     */
    public Bitmap qr_code(String str, BarcodeFormat format, int width, int height) throws WriterException {
        //生成二维矩阵,编码时指定大小

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        // The UTF-8 hint makes non-ASCII characters in the content encode as UTF-8.
        Hashtable<EncodeHintType, String> hst = new Hashtable();
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = multiFormatWriter.encode(str, format, width, height, hst);

        //二维矩阵转为一维像素数组,也就是一直横着排了
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        // Each set module becomes opaque black 0xff000000 and each unset one opaque white
        // 0xffffffff, row by row at index y * matrixWidth + x; in a 1000-wide matrix, point (3, 2)
        // lands at index 2003.
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * matrixWidth + x] = 0xff000000;
                } else {
                    pixels[y * matrixWidth + x] = 0xffffffff;
                }
            }
        }

        // ARGB_8888 keeps the alpha channel of the pixel values above.
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        // 通过像素数组生成bitmap
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, width, height);

        return bitmap;
    }

    private Bitmap bm;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the QR bitmap's pixel memory on close; nulling bm keeps later code from touching a
        // recycled bitmap.
        if (bm != null) {
            bm.recycle();
            bm = null;
        }
    }

    @Override
    public void onRefresh(PullDownRefreshLayout pullDownRefreshLayout) {
        downRefresh = true;
        currentPage = 1;
        getList(false);
    }

    private boolean downRefresh, upRefresh;

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject result = (JSONObject) response.get();
        if (what == 0) {
            String code = result.getString("code");
            if ("2000".equals(code)) {
                // data is read as raw text and parsed as a BranchBean array; a parse error leaves
                // list null, and the list is then simply emptied.
                String data = result.getString("data");
                List<BranchBean> list = null;
                try {
                    list = JSON.parseArray(data, BranchBean.class);
                } catch (Exception e) {

                }
                // Full replacement: the list is cleared even when parsing failed, so rows never
                // pile up across reloads.
                if (arrayList != null) {
                    arrayList.clear();
                }
                if (list != null) {
                    arrayList.addAll(list);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastUtil.showToast(this, result.getString("msg"));
            }
            // Runs for any code, so the pull-down indicator is closed after every list response.
            refresh_layout.refreshFinish(0);
        } else if (what == 1) {
            String code = result.getString("code");
            if ("2000".equals(code)) {
                ToastUtil.showToast(this, result.getString("msg"));
                // Removes the row at the index saved when the delete was confirmed, but only once
                // the server returns "2000".
                arrayList.remove(delete_posiyion);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast(this, result.getString("msg"));
            }
        }

    }

    @Override
    public void onFailed(int what, Response response) {
        // Every failed request shows a toast, but only the list load (id 0) has an indicator to
        // close.
        ToastUtil.showToast(this, "请求失败");
        if (what == 0) {
            refresh_layout.refreshFinish(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the stored "update_branch" value is "1", the list reloads and the value is reset to
        // "0", so the reload happens once.
        if ("1".equals(SPUtil.getString(this, "update_branch"))) {
            getList(true);
            SPUtil.putString(this, "update_branch", "0");
        }
    }

    @Override
    public void sureAction() {

    }

    private int delete_posiyion;

    @Override
    public void sureAndCancleAction(int param) {
        Request<JSONObject> r = new FastJsonRequest(HttpAddress.BRANCH_DELETE);
        // The id is read now and the index saved, so onSucceed can remove that row once the server
        // confirms.
        r.add("id", arrayList.get(param).id);
        delete_posiyion = param;
        // Request id 1 marks a delete in onSucceed.
        request(1, r, this, false, true);
    }

    @Override
    public void cancelAction() {

    }

    /**
     * 保存Bitmap到图库
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Images go into DCIM/nortatra, which is created if missing; mkdir creates only this last
        // level.
        File path = new File(appDir, "nortatra");
        if (!path.exists()) {
            path.mkdir();
        }
        // The name is the current time in milliseconds, so each save writes a new file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(path, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // 其次把文件插入到系统图库
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
        ToastUtil.showToast(FamilyApplication.myApplication, "保存二维码成功");
    }
}
