/*
 * Shows one association notice. onResume posts the notice id, user id and union_id to the detail
 * endpoint with request code 0. onSucceed parses the "data" JSON into UnionNoticeDetailBean and
 * fills the avatar, title, content, date and an image grid. For admins the edit button passes the
 * last loaded notice to UnionNoticeEditActivity, and a result code 1 from there closes this page.
 * The parsed bean is shared state, read later by the edit button and by taps on grid images.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.base.baseadapter.AdapterViewHolder;
import com.nortatra.familytree.base.baseadapter.CommonAdapter;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.vo.response.UnionNoticeDetailBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.DateUtil;
import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.WrapGridView;

import java.io.Serializable;
import java.util.List;

/**
 * 商会通知详情
 */
public class UnionNoticeDetailActivity extends BaseActivity implements HttpListener {
    private ImageView iv_head;//头像
    private TextView tv_title;//标题
    private TextView tv_time;//时间
    private TextView tv_content;//内容
    private TextView tv_edit;//编辑
    /**
     * Read once in initData from the launching intent; 1 shows the edit button, and any other
     * value or a missing extra (default 0) hides it.
     */
    private int is_admin;

    /**
     * Null until the first successful detail response and replaced on each reload; the edit button
     * and grid taps read it at tap time.
     */
    private UnionNoticeDetailBean unionNoticeDetailBean;
    private WrapGridView wgv_photos;

    @Override
    public void initComponents() {
        setContentView(R.layout.activity_union_notice_detail);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        wgv_photos = (WrapGridView) findViewById(R.id.wgv_photos);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到编辑页面，传递通知数据
                // This reads the last loaded detail, so a tap before the first successful response
                // does nothing.
                if (unionNoticeDetailBean == null || unionNoticeDetailBean.getInfo() == null) {
                    return;
                }
                Intent intent = new Intent(UnionNoticeDetailActivity.this,UnionNoticeEditActivity.class);
                intent.putExtra("id", unionNoticeDetailBean.getInfo().getId());//公告id
                intent.putExtra("union_id", unionNoticeDetailBean.getInfo().getUnion_id());//商会id
                intent.putExtra("title", unionNoticeDetailBean.getInfo().getTitle());
                intent.putExtra("content", unionNoticeDetailBean.getInfo().getContent());
                // Images travel as extras: size holds the count and each URL sits under its index
                // as a string key, e.g. two images give size=2 plus keys "0" and "1". With no
                // images, size is not put at all.
                if (unionNoticeDetailBean.getImage()!=null&&unionNoticeDetailBean.getImage().size()>0){
                    intent.putExtra("size", unionNoticeDetailBean.getImage().size());//照片数量
                    for (int i=0; i<unionNoticeDetailBean.getImage().size();i++){
                        intent.putExtra(i+"", unionNoticeDetailBean.getImage().get(i));
                    }                }

                // Request code 0 is passed, but onActivityResult looks only at the result code.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("商会通知详情");
        is_admin = getIntent().getIntExtra("is_admin",0);
        if(is_admin==1){
            tv_edit.setVisibility(View.VISIBLE);
        }else{
            tv_edit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 closes this page; with any other result the page stays and onResume
        // reloads the detail.
        if (resultCode==1){
            //编辑页返回1时
            finish();//关闭本页面
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the request is built in onResume, it runs on first display and again each time
        // the page returns to the foreground, e.g. after the editor or the image preview closes.
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.UNION_NOTICE_DETAIL);
        request.add("id",getIntent().getStringExtra("id"));
        request.add("uid", SPUtil.getString(this,"uid"));
        request.add("union_id", getIntent().getStringExtra("union_id"));
        request(0, request, this, false, true);
    }

    @Override
    public void onSucceed(int what, Response response) {
        JSONObject jsonobject = (JSONObject) response.get();
        String code = jsonobject.getString("code");
        if ("2000".equals(code)) {
            if (what == 0){
                //通知详情
                String data = jsonobject.getString("data");
                // Empty data leaves the previous bean and views in place.
                if (!StringUtil.isEmpty(data)){
                    unionNoticeDetailBean = JSON.parseObject(data,UnionNoticeDetailBean.class);

                    // Without info the new bean is kept but no view changes. Appending "000" to
                    // create_time multiplies it by 1000 in string form, e.g. 1500000000 becomes
                    // 1500000000000, before DateUtil formats it as yyyy-MM-dd.
                    if (unionNoticeDetailBean.getInfo()!=null){
                        //头像
                        if (!StringUtil.isEmpty(unionNoticeDetailBean.getInfo().getAvatar())){
                            // An empty avatar skips loading, so iv_head keeps whatever it already
                            // showed.
                            ImageLoader.getInstance().displayImage(unionNoticeDetailBean.getInfo().getAvatar(), iv_head, GeneralUtil.getHeadOptions());
                        }

                        //标题
                        tv_title.setText(unionNoticeDetailBean.getInfo().getTitle());

                        //内容
                        tv_content.setText(unionNoticeDetailBean.getInfo().getContent());

                        //时间
                        tv_time.setText(DateUtil.starmpToData(unionNoticeDetailBean.getInfo().getCreate_time()+"000","yyyy-MM-dd"));

                        // An empty or missing image list leaves any adapter from an earlier load
                        // in place; otherwise a new adapter replaces it.
                        if (unionNoticeDetailBean.getImage()!=null&&unionNoticeDetailBean.getImage().size()!=0){
                            InnerAdapter adapterPosition = new InnerAdapter(this, unionNoticeDetailBean.getImage(), R.layout.item_ryanphoto);
                            wgv_photos.setAdapter(adapterPosition);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFailed(int what, Response response) {

    }

    /**
     * Each item is one image URL, loaded with Glide, which shows icon_preview_loading until the
     * image arrives and icon_preview_error if the load fails.
     */
    class InnerAdapter extends CommonAdapter<String>{

        public InnerAdapter(Context context, List<String> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(AdapterViewHolder holder, String item, int position) {
            ImageView iv_pic = (ImageView) holder.getView(R.id.iv_item_photo);
            Glide.with(UnionNoticeDetailActivity.this)
                    .load(item)
                    .placeholder(R.drawable.icon_preview_loading)
                    .error(R.drawable.icon_preview_error)
                    .into(iv_pic);

            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //传递当前图片在集合中的下标以及图片集合
                    Bundle bundle = new Bundle();
                    // The list comes from the current bean at tap time. The preview receives it in
                    // a Bundle under arrayList, together with the tapped index under position.
                    bundle.putSerializable("arrayList", (Serializable) unionNoticeDetailBean.getImage());//ImageList
                    Intent intent = new Intent();
                    intent.setClass(UnionNoticeDetailActivity.this,UnionDetailPreviewActivity.class);
                    intent.putExtra("bundle",bundle);
                    //当前点击的下标
                    intent.putExtra("position",position);
                    startActivity(intent);
                }
            });
        }
    }
}
