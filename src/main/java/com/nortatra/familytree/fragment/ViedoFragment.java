/*
 * Lists the videos of one category, named by url, and lets the user play, edit, share or delete
 * each one. setUrl must run before onCreateView, because it creates the list that the adapter is
 * built on. loadData sends the first list request (what 0) and creates the delete dialog, so it
 * must run before any delete icon is tapped. onSucceed refills that shared list and refreshes the
 * adapter. A confirmed delete sends a what 1 request, and on success the list is fetched again.
 */
package com.nortatra.familytree.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.NewViedoActivity;
import com.nortatra.familytree.activity.ViedoActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.ViedoBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;

import customviews.CstWarnDialog;
import customviews.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ViedoFragment extends BaseFragment implements HttpListener<JSONObject>, CstWarnDialog.DialogAction {

    /**
     * Assigned only during the first loadData call.
     */
    private CstWarnDialog cstWarnDialog;
    /**
     * Sent as cate_name in list requests and passed on to the edit screen.
     */
    String url;
    CommonAdapter adapter;
    /**
     * Set to false by loadNetData, so loadData works only once.
     */
    private boolean isFirst = true;
    private String uid;
    private List<ViedoBean> arrayList;
    private TextView tv_count;
    /**
     * Sends the requests, and its flag decides whether the per-item action icons show.
     */
    private ViedoActivity activity;

    public ViedoFragment setActivity(ViedoActivity activity) {
        this.activity = activity;
        return this;
    }

    ListView listView;

    public ViedoFragment setUrl(String url) {
        this.url = url;
        // Replacing the list here detaches any adapter already built on the old one.
        arrayList = new ArrayList<>();
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.layout_list, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        // The adapter holds arrayList itself, so onSucceed changes it in place and then calls
        // notifyDataSetChanged.
        adapter = new CommonAdapter<ViedoBean>(getContext(), arrayList, R.layout.item_videoview) {
            @Override
            public void convert(AdapterViewHolder helper, final ViedoBean bean, int position) {
                TextView tv_title = (TextView) helper.getView(R.id.tv_title);
                TextView tv_time = (TextView) helper.getView(R.id.tv_time);
                ImageView iv_fen = (ImageView) helper.getView(R.id.iv_fen);
                ImageView iv_delete = (ImageView) helper.getView(R.id.iv_delete);
                ImageView iv_edit = (ImageView) helper.getView(R.id.iv_edit);
                iv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the editor in edit mode with this item's vid, its category and its
                        // current intro.
                        Intent intent = new Intent(activity, NewViedoActivity.class);
                        intent.putExtra("isEdit", true);
                        intent.putExtra("id", bean.vid);
                        intent.putExtra("cate_name", url);
                        intent.putExtra("intro", bean.intro);
                        startActivity(intent);
                    }
                });
                tv_time.setText(bean.create_time);
                // Read on every bind, so toggling flag and then refreshing the adapter shows or
                // hides the delete, share and edit icons together.
                if (activity.flag) {
                    iv_delete.setVisibility(View.VISIBLE);
                    iv_fen.setVisibility(View.VISIBLE);
                    iv_edit.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                    iv_fen.setVisibility(View.GONE);
                    iv_edit.setVisibility(View.GONE);
                }
                // Concatenating with an empty string shows a null intro as the text "null" rather
                // than failing.
                tv_title.setText(bean.intro + "");
                iv_fen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stores the shared video and type 2 in static application fields before
                        // the share screen opens, e.g. vid 15 is shared as SHAREVIDEO + "?vid=15".
                        FamilyApplication.share_vid = bean.vid;
                        FamilyApplication.share_type = 2;
                        showShare(HttpAddress.SHAREVIDEO + "?vid=" + bean.vid);
                    }
                });
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position is handed back through sureAndCancleAction, where it
                        // indexes arrayList.
                        cstWarnDialog.showDialogAndSureOrCancel("确认删除该视频吗", helper.getPosition(), "确定", "取消",ViedoFragment.this);
                    }
                });
                JZVideoPlayerStandard viedoplayer = (JZVideoPlayerStandard) helper.getView(R.id.videoplayer);
                // Sets the list-window screen mode with an empty title, then Glide loads the cover
                // image into the center-cropped thumbnail.
                viedoplayer.setUp(bean.video_path, JZVideoPlayer.SCREEN_WINDOW_LIST, "");
                viedoplayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(helper.getConvertView().getContext()).load(bean.img_path).into(viedoplayer.thumbImageView);
            }
        };
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void sureAction() {

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAndCancleAction(int position) {
        // Takes the item at the dialog's position in the list as it stands at confirmation time.
        deleteViedo(arrayList.get(position));
    }

    private void deleteViedo(ViedoBean bean) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.DEL_VIDEO);
        // The uid comes from shared preferences here, not from the uid field.
        request.add("uid", SPUtil.getString(activity, "uid"));
        request.add("vid", bean.vid);
        // Request code 1 sends the reply to the delete branch of onSucceed.
        activity.request(1, request, this, false, true);
    }

    /**
     * 首次调用时加载数据
     *
     * @param uid
     */
    public void loadData(String uid, TopActivity activity) {
        // The request goes out with the passed activity before the field is assigned, so the
        // request does not depend on setActivity having run.
        if (isFirst) {
            this.loadNetData(uid, activity);
            this.activity = (ViedoActivity) activity;
            cstWarnDialog=new CstWarnDialog(activity);
        }
    }

    /**
     * Also called after each successful delete to fetch the whole list again.
     */
    public void loadNetData(String uid, TopActivity activity) {
        this.uid = uid;
        FastJsonRequest request = new FastJsonRequest(HttpAddress.HAPPYVIDEO_DETAIL);
        request.add("cate_name", url);
        request.add("uid", uid);
        // Request code 0 sends the reply to the list branch of onSucceed.
        activity.request(0, request, this, false, true);
        isFirst = false;
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject resObj = response.get();
        // The what value tells a list reply (0) from a delete reply (1).
        if (what == 0) {
            if ("2000".equals(resObj.getString("code"))) {
                String obj = resObj.getString("data");
                List<ViedoBean> list = null;
                // If parsing fails, list stays null, so the old items are still cleared and the
                // count shows 0.
                try {
                    list = JSON.parseArray(obj, ViedoBean.class);
                } catch (Exception e) {

                }
                if (arrayList != null) {
                    arrayList.clear();
                }
                if (list != null) {
                    arrayList.addAll(list);
                }
                // Before onCreateView the adapter is null, so the list is filled but the count and
                // rows are not updated until the view is created.
                if (adapter != null) {
                    tv_count.setText(arrayList.size() + "");
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastUtil.showToast(getContext(), resObj.getString("msg"));
            }
        } else if (what == 1) {
            if ("2000".equals(resObj.getString("code"))) {
                ToastUtil.showToast(getContext(), resObj.getString("msg"));
                // A successful delete reloads the whole list rather than removing the one row.
                loadNetData(SPUtil.getString(activity, "uid"), activity);
            } else {
                ToastUtil.showToast(getContext(), resObj.getString("msg"));
            }
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    /**
     * Shares the given link as both the title link and the page link, with a fixed title and text
     * and the launcher icon from the app's files directory.
     */
    private void showShare(String url) {
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

// title标题
        oks.setTitle("姓氏传承");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText("他不只是一个APP,而是您家庭传承的生活印记");

        oks.setImagePath(activity.getFilesDir().toString()+"/ic_launcher.png");
// 分享链接
        oks.setUrl(url);
// 启动分享GUI
        oks.show(activity);
    }
}
