/*
 * Adapts NoHttp's OnResponseListener to the app's HttpListener and runs a loading dialog around
 * the request. The dialog is created only when an activity is given and isLoading is true; onStart
 * shows it and onFinish dismisses it and drops it. onSucceed forwards HTTP status 200 as success
 * and sends any other status to the callback's onFailed. Transport failures first show a toast
 * chosen by the exception type, then call onFailed.
 */
package com.nortatra.familytree.nohttp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.nortatra.familytree.R;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.NotFoundCacheError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * <p>
 * 响应监听。
 * </p>
 */
public class HttpResponseListener<T> implements OnResponseListener<T> {

    private Activity mActivity;
    private Request<?> mRequest;
    private HttpListener<T> callback;
    /**
     * Null when no loading dialog was requested or after one has been dismissed.
     */
    private CstProgressDialog progressDialog = null;

    /**
     * @param activity            上下文
     * @param request             请求对象
     * @param httpCallback        回调对象
     * @param canCancel           是否允许用户取消请求
     * @param isLoading           是否显示dialog
     */
    public HttpResponseListener(Activity activity, Request<?> request, HttpListener<T> httpCallback,
                                boolean canCancel, boolean isLoading) {
        this.mActivity = activity;
        this.mRequest = request;

        if (activity != null && isLoading) {
            progressDialog = CstProgressDialog.createDialog(mActivity);
            progressDialog.setCancelable(canCancel);
            // Cancelling the dialog, which is possible only when canCancel is true, also cancels
            // the request it belongs to.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mRequest.cancel();
                }
            });
        }
        this.callback = httpCallback;
    }

    /**
     * 开始请求, 这里显示一个dialog.
     */
    @Override
    public void onStart(int what) {
        if (progressDialog != null) {
            // The dialog is not shown for an activity that is finishing, or shown a second time if
            // it is already visible.
            if (!mActivity.isFinishing() && !progressDialog.isShowing())
                showProgressDialog(mActivity);
        }
    }

    /**
     * 结束请求, 这里关闭dialog.
     */
    @Override
    public void onFinish(int what) {
        if (progressDialog != null && progressDialog.isShowing())
            dismissProgressDialog();
    }

    /**
     * 成功回调.
     */
    @Override
    public void onSucceed(int what, Response<T> response) {
        if (callback != null) {
            // A non-200 reply such as 404 arrives here, not in onFailed below, so the callback's
            // onFailed receives it without any error toast.
            if (response.responseCode() == 200) {
                callback.onSucceed(what, response);
            } else {
                callback.onFailed(what, response);
            }
        }
    }

    /**
     * 失败回调.
     */
    @Override
    public void onFailed(int what, Response<T> response) {
        // The instanceof checks pick the toast in a fixed order. Any other exception, including a
        // null one, shows error_unknow. The toast always comes before the callback.
        Exception exception = response.getException();
        if (exception instanceof NetworkError) {
            ToastUtil.showToast(mActivity, R.string.error_please_check_network);
            // 网络挂了
        } else if (exception instanceof TimeoutError) {
            // 服务器挂了
            ToastUtil.showToast(mActivity, R.string.error_timeout);
        } else if (exception instanceof UnKnownHostError) {
            // DNS错误
            ToastUtil.showToast(mActivity, R.string.error_not_found_server);
        } else if (exception instanceof URLError) {
            // URL错误
            ToastUtil.showToast(mActivity, R.string.error_url_error);
        } else if (exception instanceof NotFoundCacheError) {
            // 没有缓存
            ToastUtil.showToast(mActivity, R.string.error_not_found_cache);
        } else {
            ToastUtil.showToast(mActivity, R.string.error_unknow);
        }
        if (callback != null)
            callback.onFailed(what, response);
    }

    protected void showProgressDialog(Context act) {
        // onStart calls this only when the dialog already exists, so the creation branch matters
        // only for other callers.
        if (progressDialog == null) {
            progressDialog = CstProgressDialog.createDialog(act);
        }
        progressDialog.show();
    }

    /**
     * 显示进度框。
     */
    protected void showProgressDialog(Context context, String msg) {
        if (progressDialog == null) {
            progressDialog = CstProgressDialog.createDialog(context);
        }
        // The message is set before show, so the dialog first appears with the given text rather
        // than the default one.
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Nulling the field makes a later onStart or onFinish of this listener do nothing with
            // the dialog.
            progressDialog = null;
        }
    }
}
