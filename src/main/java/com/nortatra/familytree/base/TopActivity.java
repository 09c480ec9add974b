/*
 * Base for every screen: onCreate registers the activity with ActivityManager, creates a NoHttp
 * queue, then runs the four init hooks in a fixed order, and onDestroy undoes all of this. request
 * tags each request with the activity so that teardown can cancel whatever is still pending before
 * stopping the queue. A single loading dialog is created lazily and reused, and the title helper
 * wires the back control to finish and shortens long titles.
 */
package com.nortatra.familytree.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.nohttp.CstProgressDialog;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.HttpResponseListener;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import commonutils.ActivityManager;
import commonutils.StringUtil;
import commonutils.UrlEncodeJudge;

/**
 * 所有界面的基类：生命周期 initComponents -> initView -> initListener -> initData，
 * NoHttp 请求队列，加载框和标题栏。
 */
public abstract class TopActivity extends AppCompatActivity {

    private RequestQueue mQueue;

    private CstProgressDialog progressDialog;

    /** 最近一次 getPopupWindow 创建的弹窗 */
    protected PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getActivityManager().addActivity(this);
        // Created before the hooks so that initData, or any earlier hook, can already call
        // request.
        mQueue = NoHttp.newRequestQueue();
        initComponents();
        initView();
        initListener();
        initData();
    }

    /** 初始化界面无关的对象（Intent 参数、适配器等） */
    public abstract void initComponents();

    /** setContentView 及控件查找 */
    public abstract void initView();

    public abstract void initListener();

    /**
     * Runs after the views and listeners exist, so loaded data can update them directly.
     */
    public abstract void initData();

    /**
     * 发起请求，界面销毁时取消。
     *
     * @param canCancel 加载框能否取消（取消即取消请求）
     * @param isLoading 是否显示加载框
     */
    public <T> void request(int what, Request<T> request, HttpListener<T> listener, boolean canCancel, boolean isLoading) {
        // The cancel sign ties the request to this activity, so cancelBySign(this) in onDestroy
        // drops it if it is still running.
        request.setCancelSign(this);
        mQueue.add(what, request, new HttpResponseListener<T>(this, request, listener, canCancel, isLoading));
    }

    public void showProgressDialog(Context context) {
        showProgressDialog(context, null);
    }

    public void showProgressDialog(Context context, String msg) {
        // A finishing activity can no longer show a window, so the call does nothing then.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            // 对话框需要 Activity 的窗口，传入 Application 时用本界面
            progressDialog = CstProgressDialog.createDialog(context instanceof Activity ? context : this);
        }
        // A null message leaves whatever text the reused dialog already shows.
        if (msg != null) {
            progressDialog.setMessage(msg);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Dropping the instance means the next show builds a new dialog with the context
            // passed then.
            progressDialog = null;
        }
    }

    /**
     * 标题栏：tv_left 返回，tv_center 显示标题（URL 编码的先解码，超过10个字截断）
     */
    public void titleLeftAndCenter(String center) {
        View tv_left = findViewById(R.id.tv_left);
        if (tv_left != null) {
            tv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView tv_center = (TextView) findViewById(R.id.tv_center);
        if (tv_center == null) {
            return;
        }
        if (center == null) {
            center = "";
        }
        // Decoding happens before the length check, so the ten-character limit counts decoded
        // characters.
        if (UrlEncodeJudge.hasUrlEncoded(center)) {
            center = StringUtil.urlDecode(center);
        }
        // A twelve-character title shows its first ten characters plus "...", a ten-character
        // title shows unchanged, and null shows nothing.
        if (center.length() > 10) {
            tv_center.setText(center.substring(0, 10) + "...");
        } else {
            tv_center.setText(center);
        }
    }

    /**
     * 铺满屏幕、点外部可关闭的弹窗，view 自带半透明背景和内容位置
     */
    public PopupWindow getPopupWindow(View view) {
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // An empty background drawable is set because PopupWindow only dismisses on outside
        // touches and the back key when it has one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopWDInAndOutStyle);
        popupWindow.update();
        return popupWindow;
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        if (mQueue != null) {
            // Cancels only the requests signed with this activity, then stops this screen's own
            // queue, which no other screen uses.
            mQueue.cancelBySign(this);
            mQueue.stop();
        }
        ActivityManager.getActivityManager().removeActivity(this);
        super.onDestroy();
    }
}
