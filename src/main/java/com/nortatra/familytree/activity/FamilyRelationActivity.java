/*
 * Shows a family tree centred on the user passed in the "uid" extra, and reloads it from the
 * server each time the screen resumes. loadHomeTreeData posts the uid to the tree endpoint, and
 * the shared callback hands the response's "data" string to parseData. parseData flattens the user
 * and nine relative groups into mPeopleModelList, each tagged with a group index, sizes the
 * HomeTree view from the largest group and from which outer generations are empty, installs the
 * node click handler and scrolls the container. When the viewer is the tree's owner, a top-right
 * button opens a popup menu for scanning, sharing and adding relations. Sharing uses the link that
 * getUrl fetches once into url.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.okhttp.https.HttpRequestCallback;
import com.nortatra.familytree.okhttp.https.bean.ReqBean;
import com.nortatra.familytree.util.TreeView.HomeTree;
import com.nortatra.familytree.util.TreeView.HvScrollView;
import com.nortatra.familytree.util.TreeView.PeopleModel;
import com.nortatra.familytree.util.TreeView.TreeViewItemClick;
import com.nortatra.familytree.vo.request.CoinReqBean;
import com.nortatra.familytree.vo.response.HomeTreeRspBean;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;
import commonutils.UrlEncodeJudge;

import customviews.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;

/**
 * 家族关系主界面
 */
public class FamilyRelationActivity extends BaseActivity implements View.OnClickListener {

    private HomeTree mHt_hometree;
    private HvScrollView hsv_layout;
    private String mUid;
    private RelativeLayout rl_layout;
    private View pop_relation_right;
    private TextView tv_sao;
    private TextView tv_fen;
    private TextView tv_tian;
    private TextView tv_xuni;
    private TextView tv_chuancheng;
    private ImageView mIv_right;
    private PopupWindow popRight;
    /**
     * Starts as the address constant and is replaced by the server's "url" when getUrl succeeds;
     * showShare reads whatever value it holds at click time.
     */
    private String url = HttpAddress.USER_SHARELINKS;
    private String name;

    @Override
    public void initComponents() {
        //在使用SDK各组件之前初始化
        ShareSDK.initSDK(this);

        mUid = getIntent().getStringExtra("uid");
        name = getIntent().getStringExtra("name");
        // The name extra may arrive URL-encoded; it is decoded only when non-empty and detected as
        // encoded, so the title shows readable text.
        if(!StringUtil.isEmpty(name) && UrlEncodeJudge.hasUrlEncoded(name)) {
            name = StringUtil.urlDecode(name);
        }

        // Created before any response arrives, because parseData clears and refills this same list
        // on every load.
        mPeopleModelList = new ArrayList<>();
        // The menu is inflated here because initView looks up the menu's TextViews inside
        // pop_relation_right, so it relies on this having run first.
        pop_relation_right = View.inflate(this, R.layout.pop_relation_right, null);
        popRight = getPopupWindow(pop_relation_right);
    }

    @Override
    public void initView() {

        setContentView(R.layout.act_family_relations);
        mIv_right = (ImageView) findViewById(R.id.iv_right);
        mHt_hometree = (HomeTree) findViewById(R.id.ht_hometree);
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        tv_sao = (TextView) pop_relation_right.findViewById(R.id.tv_sao);
        tv_fen = (TextView) pop_relation_right.findViewById(R.id.tv_fen);
        tv_tian = (TextView) pop_relation_right.findViewById(R.id.tv_tian);
        tv_xuni = (TextView) pop_relation_right.findViewById(R.id.tv_xuni);
        tv_chuancheng = (TextView) pop_relation_right.findViewById(R.id.tv_chuancheng);
        hsv_layout = (HvScrollView) findViewById(R.id.hsv_layout);
    }

    @Override
    public void initListener() {
        mIv_right.setOnClickListener(this);
        tv_sao.setOnClickListener(this);
        tv_fen.setOnClickListener(this);
        tv_tian.setOnClickListener(this);
        tv_xuni.setOnClickListener(this);
        tv_chuancheng.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // The add button, and with it the whole popup menu, appears only when the stored login uid
        // equals the tree owner's uid; for anyone else's tree the title uses the passed name
        // instead.
        if(SPUtil.getString(this, "uid").equals(mUid)) {
            super.titleLeftAndCenter("家族关系");
            mIv_right.setImageResource(R.mipmap.icon_add);
            mIv_right.setVisibility(View.VISIBLE);
        } else {
            super.titleLeftAndCenter(name + "的家族关系");
        }
        getUrl();
    }

    private void getUrl(){
        ReqBean info = new ReqBean();

        // The request is given its bean and URL before start; here the bean is empty and only the
        // link is wanted.
        HttpRequest request = HttpRequest.getInstance();
        request.setReqBean(info);

        request.setUrl(HttpAddress.USER_SHARELINKS);

        request.start(new HttpCallBack(this){
            @Override
            protected void onSuccess(Headers headers, JSONObject jsonReturned, int requestFlag) {
                super.onSuccess(headers, jsonReturned, requestFlag);

                JSONObject data = jsonReturned.getJSONObject("data");
                // If the response has no "data" object, url keeps its default.
                if(data != null) {
                    url = data.getString("url");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes the tree show changes made on the screens this one
        // opens, once the user comes back.
        loadHomeTreeData();
    }

    /**
     * 加载家族关系数据
     */
    private void loadHomeTreeData() {
        // The shared callback dismisses this dialog on both success and failure.
        showProgressDialog(this);
        CoinReqBean coinReqBean = new CoinReqBean();
        coinReqBean.setUid(mUid);
        HttpRequest request = HttpRequest.getInstance();
        request.setReqBean(coinReqBean);
        request.setRequestFlag(0);
        request.setUrl(HttpAddress.SHOW_TREE);
        request.start(callback);
    }

    /**
     * Flattened tree nodes; index 0 is always the user from myinfo, followed by the relative
     * groups in a fixed order.
     */
    private List<PeopleModel> mPeopleModelList;

    /**
     * 解析得到数据,存到PeopleModel里
     * @param json
     */
    private void parseData(String json) {
        HomeTreeRspBean rspBean = JSON.parseObject(json, HomeTreeRspBean.class);

        HomeTreeRspBean.MyinfoBean myinfoBean = rspBean.myinfo;

        // Group index 0 marks the user; identity, id and inherit type are empty and type is "0",
        // so a tap on this node takes the non-"1" branch of the click handler.
        PeopleModel myModel = new PeopleModel(0, myinfoBean.uid, myinfoBean.user_login, myinfoBean.avatar, "", "0", "", "");
        // Cleared before refilling so that repeated loads on each resume do not pile up duplicate
        // nodes.
        mPeopleModelList.clear();
        mPeopleModelList.add(myModel);

        List<HomeTreeRspBean.AncestorsBean> ancestors = rspBean.ancestors;
        List<HomeTreeRspBean.ParentBean> parent = rspBean.parent;
        List<HomeTreeRspBean.CompeerBean> compeer = rspBean.compeer;
        List<HomeTreeRspBean.SonBean> son = rspBean.son;
        List<HomeTreeRspBean.GrandchildrenBean> grandchildren = rspBean.grandchildren;

        List<HomeTreeRspBean.GrandancestorsBean> grandancestors = rspBean.grandancestors;//曾祖父等
        List<HomeTreeRspBean.GrandgrandchildrenBean> grandgrandchildren = rspBean.grandgrandchildren;//曾孙等

        List<HomeTreeRspBean.GrandancestorsBean> gaozu = rspBean.gaozu;//高祖等
        List<HomeTreeRspBean.GrandgrandchildrenBean> xuansun = rspBean.xuansun;// 玄孙等


        // Slot counts per group; each is the group's size plus one, except the peer row, which
        // gets two extra, so an empty group still counts 1 (peer row 2).
        int ancestorsSize = 1;
        int parentslListSize = 1;
        int compeerListSize = 2;
        int childrenListSize = 1;
        int grandchildrenslListSize = 1;
        int grandgrandparentsListSize = 1;
        int grandgrandchildrenListSize = 1;
        int greatgreatgrandparentsListSize = 1;
        int greatgreatgrandchildrenListSize = 1;

        // 为true表示对应的一代为空
        boolean hasGreatgreatgrandparents = true;
        // These flags are cleared only by a non-empty ancestors, grandchildren, grandancestors,
        // grandgrandchildren, gaozu or xuansun list, never by parent, compeer or son; note that
        // hasParents follows ancestors and hasChildren follows grandchildren.
        boolean hasParents = true;
        boolean hasGrandparents = true;
        boolean hasGreatgreatgrandchildren = true;
        boolean hasChildren = true;
        boolean hasGrandchildren = true;

        // A null list and an empty list give the same count here, since 0 + 1 equals the default
        // of 1.
        if (parent != null) {
            parentslListSize = parent.size() + 1;
        }
        if (compeer != null) {
            compeerListSize = compeer.size() + 2;
        }
        if (son != null) {
            childrenListSize = son.size() + 1;
        }
        if (ancestors != null && ancestors.size() != 0) {
            ancestorsSize = ancestors.size() + 1;
            hasParents = false;
        }
        if (grandchildren != null && grandchildren.size() != 0) {
            grandchildrenslListSize = grandchildren.size() + 1;
            hasChildren = false;
        }
        if (grandancestors != null && grandancestors.size() != 0) {
            grandgrandparentsListSize = grandancestors.size() + 1;
            hasGrandparents = false;
        }
        if (grandgrandchildren != null && grandgrandchildren.size() != 0) {
            grandgrandchildrenListSize = grandgrandchildren.size() + 1;
            hasGrandchildren = false;
        }
        if (gaozu != null && gaozu.size() != 0) {
            greatgreatgrandparentsListSize = gaozu.size() + 1;
            hasGreatgreatgrandparents = false;
        }
        if (xuansun != null && xuansun.size() != 0) {
            greatgreatgrandchildrenListSize = xuansun.size() + 1;
            hasGreatgreatgrandchildren = false;
        }

        ViewGroup.LayoutParams params = mHt_hometree.getLayoutParams();

        List<Integer> listWidth = new ArrayList<Integer>();
        listWidth.add(parentslListSize);
        listWidth.add(compeerListSize);
        listWidth.add(childrenListSize);
        listWidth.add(ancestorsSize);
        listWidth.add(grandchildrenslListSize);
        listWidth.add(grandgrandchildrenListSize);
        listWidth.add(grandgrandparentsListSize);
        listWidth.add(greatgreatgrandparentsListSize);
        listWidth.add(greatgreatgrandchildrenListSize);
        // Sorted ascending, so the last element is the largest slot count; e.g. 3 parents give 4,
        // 5 peers give 7 and 2 sons give 3, so 7 is used.
        Collections.sort(listWidth);

        // Each slot is 100dp wide, so 7 slots give 700dp; the result is raised to the stored
        // window width so a small tree still fills the screen.
        int widthPx = GeneralUtil.DPtoPX(listWidth.get(listWidth.size() - 1) * 100, this);
        if (widthPx < SPUtil.getInt(this, "windowWidth")) {
            widthPx = SPUtil.getInt(this, "windowWidth");
        }
        params.width = widthPx;

        // Height drops in tiers only while generations are empty from the outside in: 1350dp by
        // default, 1050dp when gaozu and xuansun are both empty, 750dp when grandancestors and
        // grandgrandchildren are also empty, and the window height minus 70dp when ancestors and
        // grandchildren are empty too. A single non-empty xuansun list keeps the full 1350dp.
        int heightPx = GeneralUtil.DPtoPX(1350, this);
        if (hasGreatgreatgrandparents && hasGreatgreatgrandchildren) {
            heightPx = GeneralUtil.DPtoPX(1050, this);
            if (hasGrandparents && hasGrandchildren) {
                heightPx = GeneralUtil.DPtoPX(750, this);
                if (hasParents && hasChildren) {
                    heightPx = SPUtil.getInt(this, "windowHeight") - GeneralUtil.DPtoPX(70, this);
                }
            }
        }

        params.height = heightPx;

        mHt_hometree.setLayoutParams(params);
        mHt_hometree.invalidate();

        // The first constructor argument records the source group: parent 1, compeer 2, son 3,
        // ancestors 4, grandchildren 5, grandgrandchildren 6, grandancestors 7, xuansun 8, gaozu
        // 9.
        if (parent != null) {
            for (int i = 0; i < parent.size(); i++) {
                HomeTreeRspBean.ParentBean parentBean = parent.get(i);
                PeopleModel peopleModel = new PeopleModel(1, parentBean.uid, parentBean.name, parentBean.avatar, parentBean.identity, parentBean.type, parentBean.id, parentBean.inherit_type);
                mPeopleModelList.add(peopleModel);
            }
        }

        if (compeer != null) {
            for (int i = 0; i < compeer.size(); i++) {
                HomeTreeRspBean.CompeerBean compeerBean = compeer.get(i);
                PeopleModel peopleModel = new PeopleModel(2, compeerBean.uid, compeerBean.name, compeerBean.avatar, compeerBean.identity, compeerBean.type, compeerBean.id, compeerBean.inherit_type);
                mPeopleModelList.add(peopleModel);
            }
        }

        if (son != null) {
            for (int i = 0; i < son.size(); i++) {
                HomeTreeRspBean.SonBean chirld = son.get(i);
                PeopleModel peopleModel = new PeopleModel(3, chirld.uid, chirld.name, chirld.avatar, chirld.identity, chirld.type, chirld.id, chirld.inherit_type);
                mPeopleModelList.add(peopleModel);
            }
        }

        if (ancestors != null) {
            for (int i = 0; i < ancestors.size(); i++) {
                HomeTreeRspBean.AncestorsBean ances = ancestors.get(i);
                PeopleModel peopleModel = new PeopleModel(4, ances.uid, ances.name, ances.avatar, ances.identity, ances.type, ances.id, ances.inherit_type);
                mPeopleModelList.add(peopleModel);
            }
        }

        if (grandchildren != null) {
            for (int i = 0; i < grandchildren.size(); i++) {
                HomeTreeRspBean.GrandchildrenBean grandChildren = grandchildren.get(i);
                PeopleModel peopleModel = new PeopleModel(5, grandChildren.uid, grandChildren.name, grandChildren.avatar, grandChildren.identity, grandChildren.type, grandChildren.id, grandChildren.inherit_type);
                mPeopleModelList.add(peopleModel);
            }
        }

        if(grandgrandchildren != null){
            for (int i = 0; i < grandgrandchildren.size(); i++) {
                HomeTreeRspBean.GrandgrandchildrenBean grandGrandChildren = grandgrandchildren.get(i);
                PeopleModel peopleModel = new PeopleModel(6, grandGrandChildren.uid, grandGrandChildren.name, grandGrandChildren.avatar, grandGrandChildren.identity, grandGrandChildren.type, grandGrandChildren.id, grandGrandChildren.inherit_type);
                mPeopleModelList.add(peopleModel);
            }
        }

        if(grandancestors != null){
            for (int i = 0; i < grandancestors.size(); i++) {
                HomeTreeRspBean.GrandancestorsBean grandAnces = grandancestors.get(i);
                PeopleModel peopleModel = new PeopleModel(7, grandAnces.uid, grandAnces.name, grandAnces.avatar, grandAnces.identity, grandAnces.type, grandAnces.id, grandAnces.inherit_type);
                mPeopleModelList.add(peopleModel);
            }
        }

        if(xuansun != null){
            for (int i = 0; i < xuansun.size(); i++) {
                HomeTreeRspBean.GrandgrandchildrenBean xuansunItem = xuansun.get(i);
                PeopleModel peopleModel = new PeopleModel(8, xuansunItem.uid, xuansunItem.name, xuansunItem.avatar, xuansunItem.identity, xuansunItem.type, xuansunItem.id, xuansunItem.inherit_type);
                mPeopleModelList.add(peopleModel);
            }
        }

        if(gaozu != null){
            for (int i = 0; i < gaozu.size(); i++) {
                HomeTreeRspBean.GrandancestorsBean gaozuItem = gaozu.get(i);
                PeopleModel peopleModel = new PeopleModel(9, gaozuItem.uid, gaozuItem.name, gaozuItem.avatar, gaozuItem.identity, gaozuItem.type, gaozuItem.id, gaozuItem.inherit_type);
                mPeopleModelList.add(peopleModel);
            }
        }

        try{
            // The tree is handed a separate list, so clearing mPeopleModelList on the next load
            // does not change the list it received; any exception from setList is printed and the
            // method goes on to attach the click handler.
            List<PeopleModel> peopleModelList = new ArrayList<PeopleModel>();
            for (int i = 0; i < mPeopleModelList.size(); i++) {
                peopleModelList.add(mPeopleModelList.get(i));
            }
            mHt_hometree.setList(peopleModelList);
        }catch(Exception e){
            e.printStackTrace();
        }

        mHt_hometree.setTreeViewItemClick(new TreeViewItemClick() {

            @Override
            public void onItemClick(View view, PeopleModel model) {
                // Nodes of type "1" open XuNiRelationActivity with the node's record id. Any other
                // type opens DataDetailsActivity, except that tapping the logged-in user shows a
                // toast and tapping the tree's owner does nothing.
                if(!"1".equals(model.type)){
                    String uid = model.uid;
                    if (uid.equals(SPUtil.getString(FamilyApplication.myApplication, "uid"))) {
                        ToastUtil.showToast(FamilyApplication.myApplication, "请查看他人的空间");
                        return;
                    }
                    if(uid.equals(mUid)){
                        return;
                    }
                    String user_login = model.user_login;
                    Intent intent = new Intent(FamilyRelationActivity.this, DataDetailsActivity.class);
                    intent.putExtra("info", uid);
                    intent.putExtra("mUid", mUid);
                    intent.putExtra("name", user_login);
                    startActivity(intent);
                } else {
                    String id = model.id;
                    Intent intent = new Intent(FamilyRelationActivity.this, XuNiRelationActivity.class);
                    intent.putExtra("mUid", mUid);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            }
        });

        // Posting defers the scroll until the current message has finished, so getWidth is read
        // after the new layout params have had a chance to apply. E.g. a 2800px width at density 2
        // scrolls to x = 700 - 70 = 630px, y = 50px.
        FamilyApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                int realWidth = mHt_hometree.getWidth();
                hsv_layout.scrollTo(realWidth / 4 - GeneralUtil.DPtoPX(35, FamilyRelationActivity.this), GeneralUtil.DPtoPX(25, FamilyRelationActivity.this));
            }
        });

    }

    /**
     * Shared by every tree load. Only code "2000" with a non-null data string is parsed; any other
     * code just closes the dialog without a message. The data is passed on as a string and parsed
     * again by parseData.
     */
    HttpRequestCallback callback = new HttpRequestCallback() {

        @Override
        protected void onSuccess(Headers headers, JSONObject jsonReturned, int requestFlag) {
            super.onSuccess(headers, jsonReturned, requestFlag);
            dismissProgressDialog();
            String code = jsonReturned.getString("code");
            if ("2000".equals(code)) {
                if(jsonReturned.getString("data") != null) {
                    String data = (jsonReturned.getString("data"));
                    parseData(data);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, String responseStr, int requestFlag) {
            super.onFailure(statusCode, responseStr, requestFlag);
            dismissProgressDialog();
            ToastUtil.showToast(FamilyRelationActivity.this, "网络请求失败");
        }
    };

    private int lastX = 0;
    private int lastY = 0;

    /**
     * The share card's title link and its url are both set to the current value of url; the image
     * path points into the app's private files directory.
     */
    private void showShare() {
        ShareSDK.initSDK(FamilyRelationActivity.this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("姓氏传承");
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText("他不只是一个APP,而是您家庭传承的生活印记");
        // imagePath是图片的本地路径
        oks.setImagePath(getFilesDir().toString() + "/ic_launcher.png");
        oks.setUrl(url);

        // 启动分享GUI
        oks.show(FamilyRelationActivity.this);
    }

    @Override
    public void onClick(View v) {
        // The right icon opens the menu centred on screen; each menu item starts its action and
        // then dismisses the popup.
        switch (v.getId()) {
            case R.id.iv_right:
                popRight.showAtLocation(mIv_right, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_sao:
                Intent intentScan = new Intent();
                intentScan.setClass(this, ScanActivity.class);
                // ScanActivity is opened with the extra "type" set to 0.
                intentScan.putExtra("type", 0);
                startActivity(intentScan);
                popRight.dismiss();
                break;
            case R.id.tv_fen:
                showShare();
                popRight.dismiss();
                break;
            case R.id.tv_tian:
                Intent intent = new Intent(this, AddRelationActivity.class);
                startActivity(intent);
                popRight.dismiss();
                break;
            case R.id.tv_xuni:
                Intent intentXuni = new Intent(this, XuNiRelationActivity.class);
                startActivity(intentXuni);
                popRight.dismiss();
                break;
            case R.id.tv_chuancheng:
                Intent intentJieName = new Intent(this, ChuanChengActivity.class);
                startActivity(intentJieName);
                popRight.dismiss();
                break;
        }
    }
}
