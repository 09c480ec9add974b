/*
 * Builds the wish tab: a header titled 心愿, four entries that open hall-related screens, and an
 * auto-cycling banner filled from the server. onCreateView binds the views, and initData then
 * reads the uid stored in SPUtil and requests the banner through the host activity. onSucceed
 * turns the reply into bannerList and hands its image URLs to the cycle view. The click listener
 * later reads the same bannerList by position to decide which screen or link to open.
 */
package com.nortatra.familytree.activity.xinyuan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.BaiZuListActivity;
import com.nortatra.familytree.activity.CommonWebActivity;
import com.nortatra.familytree.activity.FamousDetailActivity;
import com.nortatra.familytree.activity.familyadd.FamilyIntroActivity;
import com.nortatra.familytree.activity.year201901.CiTangActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseFragment;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.vo.response.HomeBannerBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.ImageAutoCycle;

import java.util.ArrayList;
import java.util.List;

// 心愿
public class XinYuanFragment extends BaseFragment implements HttpListener<JSONObject> {
    // 头部
    private TextView tv_left,
            tv_center;//心愿
    // 中部
    private RelativeLayout rl_jiancitang,//建祠堂
            rl_gongkaicitang,//公开祠堂
            rl_citang,//祠堂
            rl_citangshoucangguan;//百祖

    private TextView tv_citang;
    // banner
    private ImageAutoCycle image_cycle;
    /**
     * Read from SPUtil in initData and passed to the hall, public-hall and 百祖 screens on click.
     */
    private String uid;
    // 头部banner
    private List<HomeBannerBean> bannerList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_xin_yuan, null);
        initView(contentView);
        // initView must run first, because initData writes to tv_left and tv_center.
        initData();
        return contentView;
    }

    private void initData() {
        // Stored before any click can happen; the entry listeners read this field at tap time, not
        // when they are created.
        uid = SPUtil.getString(activity,"uid");
        getList();
        tv_left.setVisibility(View.GONE);
        tv_center.setText("心愿");
    }

    private void initView(View contentView) {
        // 头部
        tv_left = (TextView) contentView.findViewById(R.id.tv_left);
        tv_center = (TextView) contentView.findViewById(R.id.tv_center);
        // 中部
        rl_jiancitang = (RelativeLayout) contentView.findViewById(R.id.rl_jiancitang);//建祠堂
        rl_gongkaicitang = (RelativeLayout) contentView.findViewById(R.id.rl_gongkaicitang);//公开祠堂
        rl_citang = (RelativeLayout) contentView.findViewById(R.id.rl_citang);//祠堂
        tv_citang = (TextView) contentView.findViewById(R.id.tv_citang);
        rl_citangshoucangguan = (RelativeLayout) contentView.findViewById(R.id.rl_citangshoucangguan);//百祖
        // banner
        image_cycle = (ImageAutoCycle) contentView.findViewById(R.id.image_cycle);

        // 中部监听
        rl_jiancitang.setOnClickListener(new View.OnClickListener() {//建祠堂
            @Override
            public void onClick(View v) {
                // Unlike the other three entries, this one passes no uid.
                Intent intent = new Intent(activity,NewCiTangActivity.class);
                startActivity(intent);
            }
        });
        rl_citang.setOnClickListener(new View.OnClickListener() {//祠堂
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,CiTangActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        });
        rl_gongkaicitang.setOnClickListener(new View.OnClickListener() {//公开祠堂
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,CiTangListActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        });
        rl_citangshoucangguan.setOnClickListener(new View.OnClickListener() {//百祖
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,BaiZuListActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        });
    }

    // 获取数据
    private void getList() {
        // Request code 0 is the only one this fragment sends, and the call goes through the host
        // activity, so the fragment must be attached to a TopActivity or the cast fails.
        FastJsonRequest request = new FastJsonRequest(HttpAddress.ANCESTOR_BANNER);
        ((TopActivity)activity).request(0, request, this, true, false);
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        JSONObject jsonObject = response.get();
        // Code "2000" marks success; any other code shows the server's msg as a toast.
        if ("2000".equals(jsonObject.getString("code"))) {
            String data = jsonObject.getString("data");
            ArrayList<String> imageUrls = new ArrayList<>();
            try {
                // A parse error is swallowed, so bannerList keeps its earlier value (null on the
                // first load) and the URL list is built from that.
                bannerList = JSON.parseArray(data, HomeBannerBean.class);
            } catch (Exception e) {
            }
            if (bannerList != null) {
                // URLs are added in list order, so cycle position i matches bannerList index i;
                // e.g. three banners give URLs at positions 0, 1 and 2.
                for (int i = 0; i < bannerList.size(); i++) {
                    imageUrls.add(bannerList.get(i).imgurl);
                }
            }
            // Runs even when there are no banners, passing an empty URL list.
            image_cycle.setImageResources(activity, imageUrls, mainActivityListener);
        } else {
            ToastUtil.showToast(jsonObject.getString("msg"));
        }
    }

    @Override
    public void onFailed(int what, Response<JSONObject> response) {
    }

    // 轮询监听器
    private ImageAutoCycle.ImageCycleViewListener mainActivityListener = new ImageAutoCycle.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            // position indexes bannerList, which matches the URL order built in onSucceed.
            String cate = bannerList.get(position).cate;
            String linkurl = bannerList.get(position).linkurl;
            // A banner without a link is not clickable, whatever its cate.
            if(StringUtil.isEmpty(linkurl)){
                return;
            }
            Intent intent = new Intent();
            // cate picks the target: "1" an in-app web page with title, link and id, "2" a
            // famous-person detail, "3" a family intro with type "1", and "4" the link handed to
            // any app that handles a view intent; an empty cate opens nothing.
            if (!StringUtil.isEmpty(cate)) {
                if (cate.equals("1")) {
                    if(StringUtil.isEmpty(linkurl)){
                        return;
                    }
                    intent.putExtra("title",bannerList.get(position).title);
                    intent.putExtra("link", linkurl);
                    intent.putExtra("id", bannerList.get(position).id);
                    intent.setClass(activity, CommonWebActivity.class);
                }
                if (cate.equals("2")) {
                    // 名人
                    intent.putExtra("cid", StringUtil.trailingId(linkurl));
                    // cid holds what StringUtil.trailingId derives from linkurl rather than the
                    // full link, and gid in the next branch is built the same way.
                    intent.setClass(activity, FamousDetailActivity.class);
                }
                if (cate.equals("3")) {
                    // 族谱
                    intent.putExtra("gid", StringUtil.trailingId(linkurl));
                    intent.putExtra("type", "1");
                    intent.setClass(activity, FamilyIntroActivity.class);
                }
                if (cate.equals("4")) {
                    // 跳转网络地址
                    intent.setAction("android.intent.action.VIEW");
                    // The raw link becomes the intent data, so the system picks the app that opens
                    // it.
                    Uri contentUrl = Uri.parse(linkurl);
                    intent.setData(contentUrl);
                }
                // An unknown cate value has no target set and opens nothing.
                if (intent.getComponent() == null && intent.getAction() == null) {
                    return;
                }
                startActivity(intent);
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Each cycled image is loaded through the shared Universal Image Loader instance.
            ImageLoader.getInstance().displayImage(imageURL, imageView);
        }
    };
}
