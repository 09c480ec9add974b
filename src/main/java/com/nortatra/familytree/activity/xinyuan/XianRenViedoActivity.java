/*
 * Shows a paged, pull-to-refresh list of videos for one ancestor member, with upload, edit and
 * delete controls shown or hidden by the viewer's role. The launching intent supplies the member
 * descriptor, the hall flags and a uid, and initData then fetches page 1. onSucceed routes each
 * reply by its request code: 0 for a list page, 1 for a delete. Paging state (currentPage,
 * loadMore) is shared by the refresh callbacks, getList and onSucceed, and a row's delete goes
 * through the warning dialog, whose callback stores the row index in deletePos before the delete
 * request is sent. Video playback is released on pause and gets first claim on back presses.
 */
package com.nortatra.familytree.activity.xinyuan;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.vo.XianRenViedoBean;
import com.nortatra.familytree.vo.response.XianRenDescBean;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;

import java.util.ArrayList;
import java.util.List;

import refreshframe.PullToRefreshLayout;
import refreshframe.PullableListView;

import universadapter.lvgv.CommonAdapter;
import universadapter.lvgv.ViewHolder;

public class XianRenViedoActivity extends BaseActivity implements
        PullToRefreshLayout.OnRefreshListener,HttpListener<JSONObject>, CstWarnDialog.DialogAction{
    private TextView tv_right;
    private PullableListView lv_list;
    private PullToRefreshLayout refresh_layout;
    /**
     * Set by onRefresh or onLoadMore so that refreshFinsh ends the same gesture that started the
     * request.
     */
    private boolean loadMore;
    /**
     * 1-based page number sent as "p"; a reply for page 1 replaces the rows, and a reply for any
     * later page is appended.
     */
    private int currentPage=1;
    private ArrayList<XianRenViedoBean> arrayList;
    private CommonAdapter<XianRenViedoBean> adapter;
    private boolean isPublicCiTang;
    private boolean isCreateCiTang;
    /**
     * Row index saved when a delete is confirmed; onSucceed removes this index once request 1
     * comes back with code 2000.
     */
    private int deletePos;
    private String uid;
    private CstWarnDialog cstWarnDialog;
    /**
     * Member descriptor from the intent; its temple_id and id key the list and delete requests,
     * and it is forwarded to the upload and edit screens.
     */
    private XianRenDescBean data;

    @Override
    public void initComponents() {
        uid = getIntent().getStringExtra("uid");
        isCreateCiTang = getIntent().getBooleanExtra("isCreateCiTang", false);
        // With these defaults, a bare intent counts as a public hall viewed by a non-creator,
        // which hides upload, edit and delete.
        isPublicCiTang = getIntent().getBooleanExtra("isPublicCiTang", true);
        data = (XianRenDescBean) getIntent().getSerializableExtra("data");
        cstWarnDialog = new CstWarnDialog(XianRenViedoActivity.this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_xianren_viedo);
        tv_right = (TextView) findViewById(R.id.tv_right);
        lv_list = (PullableListView) findViewById(R.id.lv_list);
        refresh_layout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(this);

        arrayList=new ArrayList<>();
        adapter = new CommonAdapter<XianRenViedoBean>(this, arrayList, R.layout.item_videoview) {
            @Override
            public void convert(final ViewHolder holder, final XianRenViedoBean bean, int pos) {
                TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                ImageView iv_fen = (ImageView) holder.getView(R.id.iv_fen);
                ImageView iv_delete = (ImageView) holder.getView(R.id.iv_delete);
                ImageView iv_edit = (ImageView) holder.getView(R.id.iv_edit);

                iv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the upload screen in edit mode with this row's id and title
                        // alongside the member descriptor.
                        Intent intent = new Intent(XianRenViedoActivity.this,XianRenNewViedoActivity.class);
                        intent.putExtra("isEdit",true);
                        intent.putExtra("data",data);
                        intent.putExtra("id",bean.id);
                        intent.putExtra("title",bean.title);
                        startActivity(intent);
                    }
                });

                tv_time.setText(bean.create_time);
                iv_fen.setVisibility(View.GONE);

                // In a public hall only the creator may edit or delete. In a private hall the
                // creator may change any row, and other users only rows whose uid equals the uid
                // stored in SPUtil; e.g. stored "u5" and bean.uid "u5" shows both buttons, while
                // "u6" hides them.
                if(isPublicCiTang){
                    iv_delete.setVisibility(isCreateCiTang?View.VISIBLE:View.GONE);
                    iv_edit.setVisibility(isCreateCiTang?View.VISIBLE:View.GONE);
                }else{
                    if(isCreateCiTang){
                        iv_delete.setVisibility(View.VISIBLE);
                        iv_edit.setVisibility(View.VISIBLE);
                    }else{
                        if(SPUtil.getString(XianRenViedoActivity.this, "uid").equals(bean.uid)){
                            iv_delete.setVisibility(View.VISIBLE);
                            iv_edit.setVisibility(View.VISIBLE);
                        }else{
                            iv_delete.setVisibility(View.GONE);
                            iv_edit.setVisibility(View.GONE);
                        }
                    }
                }
                tv_title.setText(""+bean.title);
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row position travels through the dialog and comes back in
                        // sureAndCancleAction, which deletes that entry.
                        cstWarnDialog.showDialogAndSureOrCancel("确认删除该视频吗",holder.getPosition(),"确定","取消",XianRenViedoActivity.this);
                    }
                });

                JZVideoPlayerStandard jzVideoPlayerStandard = (JZVideoPlayerStandard) holder.getView(R.id.videoplayer);
                jzVideoPlayerStandard.setUp(bean.video
                        , 1, "");
                // Center-crop fills the thumbnail area before Glide loads bean.img into it.
                jzVideoPlayerStandard.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(holder.getConvertView().getContext()).load(bean.img).into(jzVideoPlayerStandard.thumbImageView);
            }
        };
        lv_list.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XianRenViedoActivity.this,XianRenNewViedoActivity.class);
                intent.putExtra("data",data);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        tv_right.setText("上传视频");
        titleLeftAndCenter("先人视频");
        if(isPublicCiTang){
            // The upload button follows the same rule as row editing: in a public hall only the
            // creator sees it, and in a private hall everyone does.
            tv_right.setVisibility(isCreateCiTang?View.VISIBLE:View.GONE);
        }else{
            tv_right.setVisibility(View.VISIBLE);
        }
        getList(true);
    }

    @Override
    public void sureAction() {
    }

    /**
     * Sends the list request under code 0 for currentPage; the first load and onResume reloads
     * pass true for isShowLoading, and pull gestures pass false.
     */
    private void getList(boolean isShowLoading){
        FastJsonRequest request = new FastJsonRequest(HttpAddress.TEMPLE_MEMBER_VIDEO_LIST);
        request.add("temple_id",data.temple_id);
        request.add("member_id",data.id);
        request.add("p",currentPage);
        request(0, request, this, false,isShowLoading);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down restarts at page 1, so the reply clears the rows before adding new ones.
        loadMore=false;
        currentPage=1;
        getList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        loadMore=true;
        // Pull-up asks for the next page; e.g. after pages 1 and 2 are shown, currentPage becomes
        // 3 and that reply is appended.
        currentPage++;
        getList(false);
    }

    /**
     * Ends whichever pull gesture set loadMore last; onSucceed calls this after every reply,
     * delete replies included.
     */
    public void refreshFinsh(){
        if(loadMore){
            refresh_layout.loadmoreFinish(0);
        }else{
            refresh_layout.refreshFinish(0);
        }
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject result = response.get();
        String code = result.getString("code");
        String msg = result.getString("msg");
        if("2000".equals(code)){
            if(what==0){//列表
                // Only a first-page reply resets the rows, and the clear comes before parsing, so
                // a first page with an empty or unparsable list leaves the screen empty.
                if(currentPage==1){
                    arrayList.clear();
                }
                try{
                    // The rows sit under data.list as a JSON array string; an empty string adds
                    // nothing, and a parse error is swallowed, keeping the rows already shown.
                    String data = result.getJSONObject("data").getString("list");
                    if(!StringUtil.isEmpty(data)){
                        List<XianRenViedoBean> accountLists=JSON.parseArray(data,XianRenViedoBean.class);
                        arrayList.addAll(accountLists);
                    }
                }catch (Exception e){}
                adapter.notifyDataSetChanged();
            }else if (what==1){//删除
                // Removes the row locally instead of reloading, so currentPage is unchanged.
                arrayList.remove(deletePos);
                adapter.notifyDataSetChanged();
                ToastUtil.showToast(msg);
            }
        }else{
            ToastUtil.showToast(msg);
        }
        refreshFinsh();
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops and frees any playing video when the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first, e.g. to leave fullscreen; the activity closes only
        // when the player does not consume it.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored "xianren_edit_viedo" value other than "0" (absent counts as "0") triggers a
        // reload from page 1, and the flag is then reset so the next resume does not reload again.
        if(!"0".equals(SPUtil.getString(this, "xianren_edit_viedo", "0"))){
            currentPage = 1;
            getList(true);
            SPUtil.putString(this, "xianren_edit_viedo", "0");
        }
    }

    @Override
    public void cancelAction() {
    }

    @Override
    public void sureAndCancleAction(int position) {
        // position is the row index captured when the delete icon was tapped.
        deletePos = position;
        deleteViedo(arrayList.get(position));
    }

    private void deleteViedo(XianRenViedoBean bean){
        FastJsonRequest request = new FastJsonRequest(HttpAddress.TEMPLE_MEMBER_VIDEO_DELETE);
        request.add("temple_id",data.temple_id);
        // The delete request sends the uid from the launching intent, not the SPUtil uid that
        // decides button visibility.
        request.add("uid",uid);
        request.add("id",bean.id);
        // Code 1 makes onSucceed remove deletePos instead of treating the reply as a list page.
        request(1, request, this, false,true);
    }
}
