/*
 * Shows the current user's own recorded voice posts in a pull-to-refresh list, loads them page by
 * page from the server, and lets the user play, delete, like and comment on each post. Paging and
 * deleting use the shared HttpRequest instance with request flag 0 or 1, and one callback tells
 * the answers apart by that flag. Likes and comments go through the hosting TopActivity's request
 * method instead. To play a post, its file is downloaded on a worker thread and handed to a
 * SpeexPlayer held in a static field, and each new player stops the one before it. A nested
 * keyboard watcher closes the comment dialog and hides the spacer footer once the soft keyboard
 * goes away.
 */
package com.nortatra.familytree.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.zone.ZoneActivity;
import com.nortatra.familytree.adapter.SayingAdapter;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.util.DownSpxPlay;
import com.nortatra.familytree.util.speex.encode.SpeexDecoder;
import com.nortatra.familytree.util.speex.media.SpeexPlayer;
import com.nortatra.familytree.vo.request.SayingHallDeleteReq;
import com.nortatra.familytree.vo.request.SayingHallReq;
import com.nortatra.familytree.vo.response.SayingBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;
import commonutils.ThreadUtil;

import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.WrapListView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Headers;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableScrollView;

public class MySayingHallFragment extends BaseFragment implements SayingAdapter.SayingAdapterCallBack, PullToRefreshLayout.OnRefreshListener, View.OnClickListener, DownSpxPlay.DownSpxPlayCallBack, SpeexDecoder.PlayStopCallBack, CstWarnDialog.DialogAction, HttpListener<JSONObject> {


    private PullToRefreshLayout refresh_layout;
    private RelativeLayout rl_nodata;
    private WrapListView lv_list;
    private LinearLayout footView;
    private PullableScrollView sv_cao;
    private Dialog dialog;
    private EditText et_msg;
    private Button bt_send;
    private SayingAdapter adapter;
    private String mUid;
    private ArrayList<SayingBean> arrayList;
    private String huifu_id;
    private SayingBean clickBean;

    /**
     * The page to request next, counted from 1. It is reset to 1 for a full reload, raised by one
     * for load-more, and lowered again when a load-more request fails.
     */
    public int currentPage = 1;

    /**
     * Taken from "totalPages" in the last successful list answer. It stays 0 until then, so a
     * load-more before the first answer only shows the finish toast.
     */
    private int totalPage;
    /**
     * downRefresh and upRefresh record which pull gesture started the pending list request, so the
     * answer finishes the matching refresh animation.
     */
    private boolean downRefresh;
    private boolean upRefresh;

    private CstWarnDialog cstWarnDialog;

    /**
     * 点击删除时候当前的位置
     */
    private int currentDletePosition = -1;
    /**
     * Static, so every instance of this fragment sees the same player, and onRefresh, onLoadMore
     * and onPause can stop it.
     */
    public static SpeexPlayer passPlayer;
    /**
     * Index of the item whose playback was started last, or -1 before any play. The stop callback
     * uses it to clear that item's isPlay flag.
     */
    private int currntPosition = -1;
    /**
     * Screen Y and height of the view tapped to comment. They are used to scroll that view so it
     * sits just above the input dialog.
     */
    private int rvInputY;
    private int rvInputHeight;
    /**
     * The position argument of the last comment tap. For clickComment it is an item index, for
     * clickCommentItem it is an index into the comment list.
     */
    private int pos;

    private String hintText = "";


    /**
     * Handles both HttpRequest calls: flag 0 carries list pages and flag 1 carries the answer to a
     * delete.
     */
    HttpRequestCallback callback = new HttpRequestCallback() {
        @Override
        protected void onSuccess(Headers responseHeaders, JSONObject responseBody, int flag) {
            super.onSuccess(responseHeaders, responseBody, flag);
            dismissProgressDialog();
            String code = responseBody.getString("code");
            String msg = responseBody.getString("msg");
            if (flag == 0) {
                // A list page is applied only when code equals "2000". Any other code just shows
                // the server's msg.
                if ("2000".equals(code)) {

                    // "totalPages" may be absent from the answer, in which case the previous page
                    // count is kept.
                    if (responseBody.getInteger("totalPages") != null)
                        totalPage = responseBody.getInteger("totalPages");

                    JSONArray array = responseBody.getJSONArray("data");
                    parseData(array);
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            } else if (1 == flag) {
                if ("2000".equals(code)) {
                    // Removes the row locally by the index stored in deleteCurrent rather than
                    // reloading, so that index must still point at the same row.
                    arrayList.remove(currentDletePosition);
                    adapter.notifyDataSetChanged();
                }
                ToastUtil.showToast(getContext(), msg);
            }
            // Result 0 marks the refresh as succeeded and 1 as failed. The flags are not cleared
            // here, so a later answer with the same flag set finishes the animation again.
            if (downRefresh) {
                downFinsh(0);
            }
            if (upRefresh) {
                upFinsh(0);
            }
        }

        @Override
        public void onFailure(int flag, String message, int responseCode) {
            super.onFailure(flag, message, responseCode);
            dismissProgressDialog();
            ToastUtil.showToast(FamilyApplication.myApplication, R.string.request_fail);
            if (downRefresh) {
                downFinsh(1);
            }
            if (upRefresh) {
                // Rolls back the page raised in onLoadMore, so a retry asks for the same page. For
                // example, page 2 fails, currentPage goes back to 1, and the next pull asks for 2
                // again.
                currentPage--;
                upFinsh(1);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_saying_hall, null);
        mUid = SPUtil.getString(getContext(), "uid");
        cstWarnDialog = new CstWarnDialog(getActivity());

        arrayList = new ArrayList<>();
        adapter = new SayingAdapter(activity, arrayList, R.layout.item_family_saying, this, 1);

        refresh_layout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        lv_list = (WrapListView) view.findViewById(R.id.lv_list);
        rl_nodata = (RelativeLayout) view.findViewById(R.id.rl_nodata);
        //设置刷新监听
        refresh_layout.setOnRefreshListener(this);
        rl_nodata.setOnClickListener(this);
        sv_cao = (PullableScrollView) view.findViewById(R.id.sv_cao);
        footView = new LinearLayout(activity);
        // A 2000-pixel spacer footer that starts hidden. It is shown when the comment target is
        // near the end of the list, so the scroll view has room to lift that row above the dialog.
        footView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.addView(footView);
        lv_list.addFooterView(frameLayout);
        footView.setVisibility(View.GONE);
        lv_list.setAdapter(adapter);
        // The first page is requested as soon as the view is built, with both refresh flags false,
        // so no animation is finished afterwards.
        getList();

        // When the keyboard closes, the spacer added for commenting is hidden again and the
        // comment dialog is dismissed.
        new KeyBoardShowListener(activity).setKeyboardListener(new KeyBoardShowListener.OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible == false) {
                    if (footView.getVisibility() == View.VISIBLE) {
                        footView.setVisibility(View.GONE);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }, activity);
        return view;
    }


    /**
     * Requests page currentPage for the uid saved in preferences. Flag 0 routes the answer to the
     * list branch of the callback.
     */
    protected void getList() {
        SayingHallReq hallReq = new SayingHallReq();
        hallReq.setP("" + currentPage);
        hallReq.setUid(SPUtil.getString(activity, "uid"));
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.MY_VOICES);
        httpRequest.setRequestFlag(0);
        httpRequest.setReqBean(hallReq);
        httpRequest.start(callback);
    }

    /**
     * Precondition: currentDletePosition must be a valid index, as set by deleteCurrent before the
     * confirmation. Flag 1 routes the answer to the delete branch.
     */
    private void delete() {
        SayingHallDeleteReq deleteReq = new SayingHallDeleteReq();
        deleteReq.setId(arrayList.get(currentDletePosition).hid);
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.DELETE_SYAINGHALL_ITEM);
        httpRequest.setRequestFlag(1);
        httpRequest.setReqBean(deleteReq);
        httpRequest.start(callback);
    }

    /**
     * Page 1 replaces the list and later pages are appended. The list view is disabled while page
     * 1 is cleared and is re-enabled only when a non-null array arrives. A null array on page 1
     * therefore leaves the list empty, shows the no-data view, and keeps the list disabled.
     */
    private void parseData(JSONArray jasonArray) {
        if (currentPage == 1) {
            arrayList.clear();
            lv_list.setEnabled(false);
        }
        if (jasonArray != null) {
            for (int i = 0; i < jasonArray.size(); i++) {
                // Each entry is converted back to text and then parsed as a SayingBean. isPlay is
                // forced to false, so a reload never shows a row as playing.
                SayingBean bean = JSON.parseObject(jasonArray.get(i).toString(), SayingBean.class);
                bean.isPlay = false;
                arrayList.add(bean);
            }
            lv_list.setEnabled(true);
            // Only the most recent page is cached under this key, because each call overwrites it.
            FamilyApplication.jsonCache.put("saying_hall_frg", jasonArray.toString());
        }
        if (arrayList.size() == 0) {
            setNodata(false, refresh_layout, rl_nodata);
        } else {
            setNodata(true, refresh_layout, rl_nodata);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the no-data or failure view reloads page 1. Both flags are cleared first so that
        // no refresh animation is finished for this request.
        if (v.getId() == R.id.rl_nodata) {  //无网络或加载失败
            upRefresh = false;
            downRefresh = false;
            currentPage = 1;
            getList();
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // Playback is stopped before a reload, since the rows, and so the positions stored for
        // playback, are about to be replaced.
        if (passPlayer != null) passPlayer.stopPaly();
        downRefresh = true;
        upRefresh = false;
        currentPage = 1;
        getList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (passPlayer != null) passPlayer.stopPaly();
        upRefresh = true;
        // For example, with totalPage 3 and currentPage 3 no request is sent. The finish toast is
        // shown and the load-more animation is ended as succeeded.
        if (currentPage < totalPage) {
            currentPage++;
            getList();
        } else {
            ToastUtil.showToast(activity, R.string.load_finish);
            upFinsh(0);
        }
    }

    public void downFinsh(int result) {
        refresh_layout.refreshFinish(result);
    }

    public void upFinsh(int result) {
        refresh_layout.loadmoreFinish(result);
    }

    /**
     * 点击播放
     *
     * @param filePath
     */
    @Override
    public void playMedia(final String filePath, final int position) {
        // Tapping the row that is already playing, while a player exists, toggles that player and
        // flips the row's isPlay flag instead of downloading again.
        if (currntPosition == position && passPlayer != null) {
            passPlayer.startOrStopPlay();
            if (arrayList.get(currntPosition).isPlay) {
                arrayList.get(currntPosition).isPlay = false;
            } else {
                arrayList.get(currntPosition).isPlay = true;
            }

            adapter.notifyDataSetChanged();
            return;
        }

        // The old player's callback is swapped for an empty one before stopping it. That way a
        // stop notification from it cannot reach this fragment's stop(), which clears the flag at
        // currntPosition.
        if (passPlayer != null) {
            passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
                @Override
                public void stop() {
                }
            });
            passPlayer.stopPaly();
        }

        if (currntPosition != -1) {
            arrayList.get(currntPosition).isPlay = false;
        }
        arrayList.get(position).isPlay = true;
        adapter.notifyDataSetChanged();

        // The download runs on the shared thread pool. currntPosition is assigned on that worker
        // thread, not before the task is queued.
        ThreadUtil.getThreadPool().execute(new Runnable() {
            public void run() {
                currntPosition = position;
                spxFileUrls.add(filePath);
                try {
                    new DownSpxPlay(activity, MySayingHallFragment.this).executeDownloadFile(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Only stores the position and asks for confirmation. The delete itself runs from
     * sureAndCancleAction once the user confirms.
     */
    @Override
    public void deleteCurrent(int position) {
        currentDletePosition = position;
        cstWarnDialog.showDialogAndSureOrCancel("您确认要删除该家乡话吗？", 0, null, null, this);

    }


    /**
     * Creates a player for the downloaded file and waits 500 ms on the calling thread. It then
     * silences and stops any previous player, starts the new one, and keeps it in passPlayer.
     */
    @Override
    public void downSuccess(File file) {
        SpeexPlayer player = new SpeexPlayer(file.getAbsolutePath(), activity);
        player.setCallBack(MySayingHallFragment.this);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (passPlayer != null) {
            passPlayer.setCallBack(new SpeexDecoder.PlayStopCallBack() {
                @Override
                public void stop() {

                }
            });
            passPlayer.stopPaly();
        }
        player.startPaly();
        passPlayer = player;
    }

    /**
     * Dropping the player means the next tap on the same row starts a fresh download instead of
     * toggling.
     */
    @Override
    public void downFail(String filePath) {
        passPlayer = null;
    }

    /**
     * Called by the player when playback ends. The flag change is posted to the UI thread because
     * the adapter must be refreshed there.
     */
    @Override
    public void stop() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                arrayList.get(currntPosition).isPlay = false;
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (passPlayer != null) passPlayer.stopPaly();
    }

    /**
     * Runs the delete for the position stored by deleteCurrent. The flag argument is not checked.
     */
    @Override
    public void sureAndCancleAction(int flag) {
        delete();
    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAction() {

    }

    /**
     * On code "2000" the row is marked liked and its count is raised by one locally, with no list
     * reload. A failed request is ignored.
     */
    @Override
    public void clickLike(SayingBean sayingBean, int position) {
        final int pos = position;
        FastJsonRequest request = new FastJsonRequest(HttpAddress.HALL_ZHAN);
        request.add("uid", SPUtil.getString(activity, "uid"));
        request.add("hid", sayingBean.hid);
        ((TopActivity) activity).request(0, request, new HttpListener<JSONObject>() {

            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                JSONObject responseBody = response.get();
                String code = responseBody.getString("code");
                if (what == 0) {
                    if ("2000".equals(code)) {
                        arrayList.get(pos).is_like = 1;
                        arrayList.get(pos).like_num = arrayList.get(pos).like_num + 1;
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast(activity, responseBody.getString("msg"));
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {

            }
        }, false, true);
    }

    /**
     * An empty huifu_id makes the send button post a top-level comment without the "nid" field.
     */
    @Override
    public void clickComment(SayingBean clickBean, int position, View view) {
        hintText = "评论:";
        rvInputY = getY(view);
        this.clickBean = clickBean;
        rvInputHeight = view.getHeight();
        pos = position;
        huifu_id = "";
        showInputComment();
    }

    @Override
    public void clickCommentItem(SayingBean clickBean, int position, View v) {
        hintText = "回复:" + clickBean.comment.get(position).comment_username;
        this.clickBean = clickBean;

        // Tapping one's own comment does nothing. hintText and clickBean have already been updated
        // by then.
        if (clickBean.comment.get(position).uid.equals(mUid)) {
            return;
        }

        // The uid of the comment's author, which the send button sends as "nid".
        huifu_id = clickBean.comment.get(position).uid;

        rvInputY = getY(v);
        rvInputHeight = v.getHeight();
        pos = position;
        showInputComment();
    }

    /**
     * Returns the view's top edge in screen coordinates, which is the same frame as the dialog
     * position measured in showInputComment.
     */
    private int getY(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1];
    }


    /**
     * A new dialog is built on every call. et_msg is looked up only in onShow, so the send button
     * depends on the dialog having been shown.
     */
    public void showInputComment() {
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_send);
        bt_send = (Button) dialog.findViewById(R.id.bt_send);
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastJsonRequest request = new FastJsonRequest(HttpAddress.HOMETOWN_COMMEN);
                request.add("uid", mUid);
                request.add("content", StringUtil.urlEncode(et_msg.getText().toString().trim()));
                request.add("hid", clickBean.hid);
                if (!StringUtil.isEmpty(huifu_id)) {
                    request.add("nid", huifu_id);
                }
                ((TopActivity) activity).request(3, request, MySayingHallFragment.this, false, true);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                et_msg = (EditText) dialog.findViewById(R.id.et_msg);
                et_msg.setHint(hintText);
                ZoneActivity.showSoftInputFromWindow(activity, et_msg);
                // Waits 300 ms so the dialog has been laid out above the keyboard before its
                // position is measured.
                et_msg.postDelayed(new Runnable() {
                    public void run() {
                        int dialogY = getY(dialog.findViewById(R.id.dialog_layout_comment));
                        // Shows the spacer when pos is one of the last three indices. For example,
                        // with 10 rows this applies from pos 7.
                        if (pos >= arrayList.size() - 3) {
                            footView.setVisibility(View.VISIBLE);
                        }
                        // Scrolls the tapped view's bottom edge to the dialog's top edge. For
                        // example, rvInputY 1200, height 100 and dialogY 900 give a scroll of 1200
                        // - 800 = 400, which moves the bottom from 1300 to 900.
                        sv_cao.scrollBy(0, rvInputY - (dialogY - rvInputHeight));
                    }
                }, 300);
            }
        });

        dialog.show();
    }

    /**
     * Handles only request 3, the comment send. On success it closes the dialog and reloads page 1
     * with downRefresh set, so the list shows the new comment.
     */
    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject responseBody = response.get();
        String code = responseBody.getString("code");
        String msg = responseBody.getString("msg");
        if (what == 3) {

            if ("2000".equals(code)) {
                dialog.dismiss();
                downRefresh = true;
                upRefresh = false;
                currentPage = 1;
                getList();
                com.nortatra.familytree.nohttp.ToastUtil.showToast(msg);
            } else {
                com.nortatra.familytree.nohttp.ToastUtil.showToast(msg);
            }
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    /**
     * Detects the soft keyboard by comparing the root view's height with the visible window frame
     * after each layout pass.
     */
    public static class KeyBoardShowListener {
        public interface OnKeyboardVisibilityListener {
            void onVisibilityChanged(boolean visible);
        }

        OnKeyboardVisibilityListener keyboardListener;

        private Context ctx;

        public KeyBoardShowListener(Context ctx) {
            this.ctx = ctx;
        }

        public OnKeyboardVisibilityListener getKeyboardListener() {
            return keyboardListener;
        }

        public void setKeyboardListener(final OnKeyboardVisibilityListener listener, Activity activity) {
            // Watches the first child of the activity's content frame, which is the root of the
            // activity's own layout.
            final View activityRootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private final int DefaultKeyboardDP = 100;

                // Add 48dp on Lollipop and later
                private final int EstimatedKeyboardDP = DefaultKeyboardDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);

                private final Rect r = new Rect();
                private boolean wasOpened;

                @Override
                public void onGlobalLayout() {

                    int MyEstimatedKeyboardDP = EstimatedKeyboardDP;

                    DisplayMetrics displayMetrics = activityRootView.getResources().getDisplayMetrics();
                    int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MyEstimatedKeyboardDP, displayMetrics);


                    activityRootView.getWindowVisibleDisplayFrame(r);
                    // The height hidden from the window. Once it reaches the threshold, the
                    // keyboard is taken to be open.
                    int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                    boolean isOpen = heightDiff >= estimatedKeyboardHeight;

                    // Only changes are reported. wasOpened starts false, so the first report is
                    // always an opening.
                    if (isOpen == wasOpened) {
                        Log.e("Keyboard state", "Ignoring global layout change...");
                        return;
                    }

                    wasOpened = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            });
        }

    }

}
