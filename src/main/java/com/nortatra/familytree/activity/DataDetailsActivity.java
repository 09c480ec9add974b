/*
 * Shows another user's profile to the signed-in user and lets them send a friend request, accept
 * an incoming one, change the generation relation between them, or delete that relation. iniFriend
 * loads the profile through the shared HttpRequest with flag 1. callback1 fills the views, chooses
 * the friend or non-friend layout from the power field, and stores the current generation in falg
 * and lastFlag. The relation popup's buttons set falg to a generation offset from 4 down to -4.
 * btn_cancel sends that offset as an add (flag 1) or a pass (flag 3), and tv_upload sends it as an
 * update (flag 2); callback answers all three by their flag. Deleting goes through the confirm
 * dialog to a NoHttp request whose reply arrives in onSucceed with what 0.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.familyadd.FamilyIntroActivity;
import com.nortatra.familytree.activity.ryan.MemorialDayActivity;
import com.nortatra.familytree.activity.ryan.MyVoiceActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.util.DYJsonUtil;
import com.nortatra.familytree.vo.FriendDataBean;
import com.nortatra.familytree.vo.request.AddFriendReBean;
import com.nortatra.familytree.vo.request.FriendDataReBean;
import com.nortatra.familytree.vo.request.PassFriendReBean;
import com.nortatra.familytree.vo.request.UpDateFriendShipReqBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;
import commonutils.UrlEncodeJudge;

import customviews.CstWarnDialog;
import customviews.ToastUtil;
import customviews.cstview.MyTextView;

import okhttp3.Headers;

import refreshframe.PullDownRefreshLayout;

/**
 * The activity is its own click, pull-refresh, NoHttp and dialog listener. Each view click and
 * each server reply is dispatched by view id, request flag or what code inside the methods below.
 */
public class DataDetailsActivity extends BaseActivity implements
        View.OnClickListener, PullDownRefreshLayout.OnRefreshListener, HttpListener<JSONObject>,
        CstWarnDialog.DialogAction {

    private LinearLayout ll_main;
    private RelativeLayout rl_birthday, rl_souvenir, rl_video;
    private MyTextView btn_cancel, tv_father, tv_me, tv_son, tv_sure, tv_upload,
            tv_name, tv_address, tv_relation, tv_jiapu, tv_family, tv_video,
            tv_zone, tv_birthday_num, tv_souvenir_num, tv_id, tv_zengsunbei,
            tv_zengzubei, tv_ye, tv_sun, tv_gaozubei, tv_xuansunbei, tv_phone,
            tv_birthday, tv_souvenir, tv_remark;
    private TextView tv_right;
    private LinearLayout ll_setrelation, ll_remark;
    private ImageView iv_head;
    private PopupWindow setrelationPopupWindow;
    private View setrelationView;
    /**
     * True when the screen was opened to answer an incoming request; btn_cancel then accepts via
     * passFriendPost instead of sending a new request via addFriendPost.
     */
    private boolean isPassReq;
    /**
     * Generation offset currently chosen, from 4 (高祖辈) through 0 (同辈) down to -4 (玄孙辈). The value
     * -10 means nothing is chosen yet, and addFriendPost and passFriendPost refuse to send while
     * it holds -10.
     */
    private int falg = -10;
    /**
     * selectRelation holds the label of the last tapped popup button and is copied to tv_relation
     * by tv_sure. mInfo is the other user's uid, read from the "info" extra in iniFriend and used
     * by every request and every launched screen.
     */
    private String selectRelation, mInfo;
    /**
     * Set by callback1 from the power field and passed to RemarkActivity.
     */
    private boolean isFriend = false;
    private PullDownRefreshLayout refresh_layout;
    /**
     * Set by onRefresh. While true, iniFriend skips the progress dialog and callback1 ends the
     * pull-refresh animation.
     */
    private boolean refrashRun;
    private FriendDataBean friendDataBean;
    private String user_login;
    private RelativeLayout rl_hefamily, rl_hehome, rl_heJiapu, rl_person;
    /**
     * "0" marks a user with no genealogy; rl_heJiapu checks it before opening FamilyIntroActivity.
     * It is overwritten with the server's other_gid on each load.
     */
    private String other_gid = "0";
    private CstWarnDialog dialog;
    private String mSex;
    /**
     * Generation last confirmed by the server, either from the profile load or from a successful
     * update. upDateFriendRFelation compares falg against it. It starts at 0 until one of those
     * sets it.
     */
    private int lastFlag;

    @Override
    public void initComponents() {
        // Confirmation dialog for deleting the relation; it reports back through
        // sureAndCancleAction.
        dialog = new CstWarnDialog(this);
        isPassReq = getIntent().getBooleanExtra("isPassReq", false);
        // 设置关系
        setrelationView = LayoutInflater.from(this).inflate(
                R.layout.pop_sexrelatiob_photo, null);
        // getPopupWindow is inherited; the same popup is shown again each time ll_setrelation is
        // tapped.
        setrelationPopupWindow = getPopupWindow(setrelationView);

    }

    @Override
    public void initView() {
        setContentView(R.layout.act_datadetails);
        refresh_layout = (PullDownRefreshLayout) findViewById(R.id.refresh_layout);
        rl_hefamily = (RelativeLayout) findViewById(R.id.rl_hefamily);
        rl_heJiapu = (RelativeLayout) findViewById(R.id.rl_heJiapu);
        rl_person = (RelativeLayout) findViewById(R.id.rl_person);
        tv_phone = (MyTextView) findViewById(R.id.tv_phone);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (MyTextView) findViewById(R.id.tv_name);
        tv_address = (MyTextView) findViewById(R.id.tv_address);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        rl_hehome = (RelativeLayout) findViewById(R.id.rl_hehome);
        tv_relation = (MyTextView) findViewById(R.id.tv_relation);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        tv_video = (MyTextView) findViewById(R.id.tv_video);
        ll_setrelation = (LinearLayout) findViewById(R.id.ll_setrelation);
        btn_cancel = (MyTextView) findViewById(R.id.btn_cancel);
        // These views belong to the popup layout, not the activity layout, so they are found
        // through setrelationView.
        tv_father = (MyTextView) setrelationView.findViewById(R.id.tv_father);
        tv_me = (MyTextView) setrelationView.findViewById(R.id.tv_me);
        tv_son = (MyTextView) setrelationView.findViewById(R.id.tv_son);
        tv_ye = (MyTextView) setrelationView.findViewById(R.id.tv_ye);
        tv_sun = (MyTextView) setrelationView.findViewById(R.id.tv_sun);
        tv_sure = (MyTextView) setrelationView.findViewById(R.id.tv_sure);
        tv_upload = (MyTextView) setrelationView.findViewById(R.id.tv_upload);
        tv_zengzubei = (MyTextView) setrelationView
                .findViewById(R.id.tv_zengzubei);
        tv_zengsunbei = (MyTextView) setrelationView
                .findViewById(R.id.tv_zengsunbei);
        tv_gaozubei = (MyTextView) setrelationView
                .findViewById(R.id.tv_gaozubei);
        tv_xuansunbei = (MyTextView) setrelationView
                .findViewById(R.id.tv_xuansunbei);
        tv_family = (MyTextView) findViewById(R.id.tv_family);
        tv_jiapu = (MyTextView) findViewById(R.id.tv_jiapu);
        tv_zone = (MyTextView) findViewById(R.id.tv_zone);
        tv_id = (MyTextView) findViewById(R.id.tv_id);
        rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
        rl_souvenir = (RelativeLayout) findViewById(R.id.rl_souvenir);
        tv_birthday = (MyTextView) findViewById(R.id.tv_birthday);
        tv_birthday_num = (MyTextView) findViewById(R.id.tv_birthday_num);
        tv_souvenir = (MyTextView) findViewById(R.id.tv_souvenir);
        tv_souvenir_num = (MyTextView) findViewById(R.id.tv_souvenir_num);
        ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
        tv_remark = (MyTextView) findViewById(R.id.tv_remark);
        tv_right = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    public void initListener() {
        // Every view registered with this goes through the onClick switch below. rl_souvenir and
        // rl_video get their own anonymous listeners instead.
        ll_setrelation.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        rl_hehome.setOnClickListener(this);
        tv_father.setOnClickListener(this);
        tv_me.setOnClickListener(this);
        tv_son.setOnClickListener(this);
        tv_ye.setOnClickListener(this);
        tv_sun.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
        tv_zengsunbei.setOnClickListener(this);
        tv_zengzubei.setOnClickListener(this);
        tv_xuansunbei.setOnClickListener(this);
        tv_gaozubei.setOnClickListener(this);
        refresh_layout.setOnRefreshListener(this);
        rl_hefamily.setOnClickListener(this);
        rl_heJiapu.setOnClickListener(this);
        ll_remark.setOnClickListener(this);
        // Opens the other user's memorial days. mInfo is only filled once iniFriend has run, which
        // happens in initData.
        rl_souvenir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DataDetailsActivity.this, MemorialDayActivity.class);
                intent.putExtra("flag", false);
                intent.putExtra("uid", mInfo);
                startActivity(intent);
            }
        });
        // Opens the other user's voice recordings, passing type 1 along with the uid.
        rl_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DataDetailsActivity.this, MyVoiceActivity.class);
                intent.putExtra("uid", mInfo);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        titleLeftAndCenter("资料详情");
        // Starts the profile load first. The views it fills are already bound by initView.
        iniFriend();
        tv_right.setText("删除关系");
        // The delete button is shown only when the stored uid equals the "mUid" extra. A missing
        // "mUid" extra therefore hides it, because equals(null) is false.
        tv_right.setVisibility(SPUtil.getString(this, "uid").equals(getIntent().getStringExtra("mUid")) ? View.VISIBLE : View.GONE);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request flag 0 is passed to the dialog; sureAndCancleAction receives it back but
                // does not read it.
                dialog.showDialogAndSureOrCancel("确认删除好友关系吗", 0, "确定", "取消", DataDetailsActivity.this);
            }
        });
    }

    /**
     * Shared by the first load and by every pull-to-refresh. The reply is handled by callback1
     * under request flag 1.
     */
    private void iniFriend() {
        if (!refrashRun)
            showProgressDialog(this);
        FriendDataReBean friendDataReBean = new FriendDataReBean();
        friendDataReBean.setUid(SPUtil.getString(this, "uid"));
        // mInfo is reassigned from the intent on every load, so it always matches the "info" extra
        // the screen was opened with.
        mInfo = getIntent().getStringExtra("info");
        friendDataReBean.setOther_uid(mInfo);
        // HttpRequest is a shared instance, so URL, body and flag must all be set immediately
        // before start. The flag comes back as what in the callback.
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.TOTAL_FRIENDDATA_LIST);
        httpRequest.setReqBean(friendDataReBean);
        httpRequest.setRequestFlag(1);
        httpRequest.start(callback1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The same button sends a new friend request or accepts an incoming one, depending on
            // isPassReq. It is only visible in the non-friend layout.
            case R.id.btn_cancel:// 通过或者请求
                if (isPassReq) {
                    passFriendPost();
                } else {
                    addFriendPost();
                }
                break;
            case R.id.ll_remark:
                Intent intent = new Intent(this, RemarkActivity.class);
                String remark = tv_remark.getText().toString().trim();
                // The placeholder text "关系备注 (必填)" counts as no remark, so RemarkActivity is not
                // pre-filled with it.
                if (!StringUtil.isEmpty(remark)
                        && !"关系备注 (必填)".equals(remark)) {
                    intent.putExtra("remark", remark);
                }
                intent.putExtra("info", getIntent().getStringExtra("info"));
                intent.putExtra("isFriend", isFriend);
                // Request code 0; onActivityResult does not check it and takes the remark from any
                // returned data.
                startActivityForResult(intent, 0);
                break;
            case R.id.ll_setrelation:
                setrelationPopupWindow.showAtLocation(ll_main, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.rl_heJiapu:
                // The "0" default, or a server value of "0", means there is no genealogy to open,
                // so a toast is shown instead.
                if (other_gid.equals("0")) {
                    ToastUtil.showToast(this, "他暂无族谱");
                    return;
                }
                Intent intent1 = new Intent(this, FamilyIntroActivity.class);
                intent1.putExtra("gid", other_gid);
                intent1.putExtra("type", "2");
                startActivity(intent1);
                break;
            case R.id.rl_hefamily: // 亲戚关系
                Intent intent2 = new Intent(this, FamilyRelationActivity.class);
                intent2.putExtra("uid", mInfo);
                intent2.putExtra("name", user_login);
                startActivity(intent2);
                break;
            case R.id.rl_hehome: // 空间主页
                Intent intent3 = new Intent(this, OtherZoneActivity.class);
                intent3.putExtra("uid", mInfo);
                intent3.putExtra("name", user_login);
                intent3.putExtra("sex", mSex);
                startActivity(intent3);
                break;
            // Each of the nine relation buttons follows the same pattern. It stores its own label
            // and generation offset, marks itself selected and clears the other eight, so exactly
            // one looks selected. For example, tapping 父辈 gives falg 1.
            case R.id.tv_father:// 父辈
                selectRelation = tv_father.getText().toString();
                falg = 1;
                tv_father.setSelected(true);
                tv_me.setSelected(false);
                tv_son.setSelected(false);
                tv_ye.setSelected(false);
                tv_sun.setSelected(false);
                tv_zengzubei.setSelected(false);
                tv_zengsunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                tv_xuansunbei.setSelected(false);
                break;
            // 高祖辈 is four generations up, so falg is 4.
            case R.id.tv_gaozubei:
                selectRelation = tv_gaozubei.getText().toString();
                falg = 4;
                tv_sun.setSelected(false);
                tv_ye.setSelected(false);
                tv_son.setSelected(false);
                tv_father.setSelected(false);
                tv_me.setSelected(false);
                tv_zengzubei.setSelected(false);
                tv_zengsunbei.setSelected(false);
                tv_gaozubei.setSelected(true);
                tv_xuansunbei.setSelected(false);
                break;
            // Same generation: offset 0.
            case R.id.tv_me:
                selectRelation = tv_me.getText().toString();
                falg = 0;
                tv_me.setSelected(true);
                tv_father.setSelected(false);
                tv_son.setSelected(false);
                tv_ye.setSelected(false);
                tv_sun.setSelected(false);
                tv_zengzubei.setSelected(false);
                tv_zengsunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                tv_xuansunbei.setSelected(false);
                break;
            // One generation down: offset -1.
            case R.id.tv_son:
                selectRelation = tv_son.getText().toString();
                falg = -1;
                tv_son.setSelected(true);
                tv_father.setSelected(false);
                tv_me.setSelected(false);
                tv_ye.setSelected(false);
                tv_sun.setSelected(false);
                tv_zengzubei.setSelected(false);
                tv_zengsunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                tv_xuansunbei.setSelected(false);
                break;
            // Two generations down: offset -2.
            case R.id.tv_sun:
                selectRelation = tv_sun.getText().toString();
                falg = -2;
                tv_sun.setSelected(true);
                tv_ye.setSelected(false);
                tv_son.setSelected(false);
                tv_father.setSelected(false);
                tv_me.setSelected(false);
                tv_zengzubei.setSelected(false);
                tv_zengsunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                tv_xuansunbei.setSelected(false);
                break;
            // Shown only in the non-friend layout. It changes the label locally and sends nothing;
            // the chosen falg is sent later by btn_cancel with the add or pass request.
            case R.id.tv_sure:

                // If no button was tapped since the screen opened, selectRelation is still null.
                tv_relation.setText(selectRelation);
                setrelationPopupWindow.dismiss();
                break;
            // Shown only in the friend layout. It sends the change at once; upDateFriendRFelation
            // may refuse before any request is made. The popup closes either way.
            case R.id.tv_upload:
                upDateFriendRFelation();
                setrelationPopupWindow.dismiss();
                break;
            // Four generations down: offset -4.
            case R.id.tv_xuansunbei:
                selectRelation = tv_xuansunbei.getText().toString();
                falg = -4;
                tv_sun.setSelected(false);
                tv_ye.setSelected(false);
                tv_son.setSelected(false);
                tv_father.setSelected(false);
                tv_me.setSelected(false);
                tv_zengzubei.setSelected(false);
                tv_zengsunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                tv_xuansunbei.setSelected(true);
                break;
            // Two generations up: offset 2.
            case R.id.tv_ye:
                selectRelation = tv_ye.getText().toString();
                falg = 2;
                tv_ye.setSelected(true);
                tv_son.setSelected(false);
                tv_father.setSelected(false);
                tv_me.setSelected(false);
                tv_sun.setSelected(false);
                tv_zengzubei.setSelected(false);
                tv_zengsunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                tv_xuansunbei.setSelected(false);
                break;
            // Three generations down: offset -3.
            case R.id.tv_zengsunbei:
                selectRelation = tv_zengsunbei.getText().toString();
                falg = -3;
                tv_sun.setSelected(false);
                tv_ye.setSelected(false);
                tv_son.setSelected(false);
                tv_father.setSelected(false);
                tv_me.setSelected(false);
                tv_zengzubei.setSelected(false);
                tv_zengsunbei.setSelected(true);
                tv_gaozubei.setSelected(false);
                tv_xuansunbei.setSelected(false);
                break;
            // Three generations up: offset 3.
            case R.id.tv_zengzubei:
                selectRelation = tv_zengzubei.getText().toString();
                falg = 3;
                tv_sun.setSelected(false);
                tv_ye.setSelected(false);
                tv_son.setSelected(false);
                tv_father.setSelected(false);
                tv_me.setSelected(false);
                tv_zengzubei.setSelected(true);
                tv_zengsunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                tv_xuansunbei.setSelected(false);
                break;

        }
    }

    /**
     * Any returned intent replaces the remark text, whatever the result code. A returned intent
     * without a "remark" extra sets the text from a null value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String remark = data.getStringExtra("remark");
            tv_remark.setText(remark);
        }
    }

    /**
     * 从服务器拉取数据
     */
    HttpCallBack callback1 = new HttpCallBack(this) {
        // Handles only the profile load (what 1). A code other than "2000" shows the server
        // message. The pull-refresh animation is finished with status 0 whenever a refresh is
        // running, success or not.
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int what) {
            super.onSuccess(headers, jsonObject, what);
            dismissProgressDialog();
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");

            if ("2000".equals(code)) {
                    switch (what) {
                        case 1:
                            JSONObject dataJo = null;
                            // If "data" is not a JSON object, the exception is only logged and
                            // dataJo stays null. The following break then leaves the inner switch
                            // without changing any view.
                            try {
                                dataJo = jsonObject.getJSONObject("data");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (dataJo == null) {
                                break;
                            }
                            String relation = dataJo.getString("relation");
                            tv_relation.setMyText(relation);
                            // A switch on a null String throws NullPointerException, so a missing
                            // relation is mapped to "". That case matches nothing, leaving falg,
                            // lastFlag and the popup selection unchanged.
                            switch (relation == null ? "" : relation) {
                                // Each label sets both falg and lastFlag to the same offset used
                                // by the popup buttons, and pre-selects the matching button. An
                                // immediate tv_upload without changes is then rejected as
                                // unchanged.
                                case "父辈":
                                    falg = 1;
                                    lastFlag = 1;
                                    tv_father.setSelected(true);
                                    break;
                                case "同辈":
                                    falg = 0;
                                    lastFlag = 0;
                                    tv_me.setSelected(true);
                                    break;
                                case "子辈":
                                    falg = -1;
                                    lastFlag = -1;
                                    tv_son.setSelected(true);
                                    break;
                                case "祖辈":
                                    falg = 2;
                                    lastFlag = 2;
                                    tv_ye.setSelected(true);
                                    break;
                                case "孙辈":
                                    falg = -2;
                                    lastFlag = -2;
                                    tv_sun.setSelected(true);
                                    break;
                                case "曾孙辈":
                                    falg = -3;
                                    lastFlag = -3;
                                    tv_zengsunbei.setSelected(true);
                                    break;
                                case "曾祖辈":
                                    falg = 3;
                                    lastFlag = 3;
                                    tv_zengzubei.setSelected(true);
                                    break;
                                case "玄孙辈":
                                    falg = -4;
                                    lastFlag = -4;
                                    tv_xuansunbei.setSelected(true);
                                    break;
                                case "高祖辈":
                                    falg = 4;
                                    lastFlag = 4;
                                    tv_gaozubei.setSelected(true);
                                    break;
                            }
                            // dataJo was already checked for null above, so this block always runs
                            // when reached.
                            if (dataJo != null) {
                                other_gid = dataJo.getString("other_gid");
                                JSONObject data = null;
                                try {
                                    data = dataJo.getJSONObject("info");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (data != null) {
                                    // The "info" object is re-serialised and bound to
                                    // FriendDataBean by fastjson field names.
                                    friendDataBean = JSON.parseObject(data.toJSONString(), FriendDataBean.class);
                                    if (friendDataBean != null) {
                                        tv_id.setMyText("ID: " + friendDataBean.number);
                                        // An empty identity keeps the current remark text, for
                                        // example the layout's placeholder.
                                        if (!StringUtil.isEmpty(friendDataBean.identity)) {
                                            tv_remark.setMyText(friendDataBean.identity);
                                        }
                                        tv_birthday_num.setMyText(friendDataBean.birthday);
                                        ImageLoader.getInstance().displayImage(friendDataBean.avatar,
                                                iv_head, GeneralUtil.getHeadOptions());
                                        user_login = friendDataBean.user_login;
                                        tv_name.setMyText(user_login);
                                        mSex = friendDataBean.sex;

                                        // Sex "2" selects the 她 wording; every other value,
                                        // including null, selects 他.
                                        tv_zone.setMyText("2".equals(mSex) ? "她的家庭" : "他的家庭");
                                        tv_family.setMyText("2".equals(mSex) ? "她的关系" : "他的关系");
                                        tv_video.setMyText("2".equals(mSex) ? "她的声音" : "他的声音");
                                        tv_birthday.setMyText("2".equals(mSex) ? "她的生日" : "他的生日");
                                        tv_souvenir.setMyText("2".equals(mSex) ? "她的纪念日" : "他的纪念日");
                                        tv_jiapu.setMyText("2".equals(mSex) ? "她的家谱" : "他的家谱");

                                        String province = friendDataBean.province;
                                        String city = friendDataBean.city;
                                        String province1 = province;
                                        String city1 = city;
                                        // Province and city may arrive URL-encoded; each is
                                        // decoded only when UrlEncodeJudge detects encoding. The
                                        // value is otherwise shown as received.
                                        if (UrlEncodeJudge.hasUrlEncoded(province)) {
                                            province1 = StringUtil.urlDecode(province);
                                        }
                                        if (UrlEncodeJudge.hasUrlEncoded(city)) {
                                            city1 = StringUtil.urlDecode(city);
                                        }
                                        tv_address.setMyText(province1 + " " + city1);
                                        tv_phone.setMyText(friendDataBean.mobile);

                                        // Power "0" selects the non-friend layout. The confirm
                                        // button and the add/pass button are shown, and all
                                        // friend-only rows are hidden. Any other value, including
                                        // null, gives the friend layout with tv_upload and those
                                        // rows visible.
                                        if ("0".equals(friendDataBean.power)) {
                                            tv_sure.setVisibility(View.VISIBLE);
                                            tv_upload.setVisibility(View.GONE);
                                            btn_cancel.setVisibility(View.VISIBLE);
                                            // Only the accept flow relabels the button; the
                                            // send-request flow keeps the layout's text.
                                            if (isPassReq) {
                                                btn_cancel.setMyText("通 过");
                                            }
                                            rl_hefamily.setVisibility(View.GONE);
                                            rl_heJiapu.setVisibility(View.GONE);
                                            rl_birthday.setVisibility(View.GONE);
                                            rl_souvenir.setVisibility(View.GONE);
                                            rl_hehome.setVisibility(View.GONE);
                                            rl_video.setVisibility(View.GONE);
                                            isFriend = false;
                                        } else {
                                            tv_sure.setVisibility(View.GONE);
                                            tv_upload.setVisibility(View.VISIBLE);
                                            btn_cancel.setVisibility(View.GONE);
                                            rl_hefamily.setVisibility(View.VISIBLE);
                                            rl_heJiapu.setVisibility(View.VISIBLE);
                                            rl_birthday.setVisibility(View.VISIBLE);
                                            rl_souvenir.setVisibility(View.VISIBLE);
                                            rl_hehome.setVisibility(View.VISIBLE);
                                            rl_video.setVisibility(View.VISIBLE);
                                            isFriend = true;
                                        }
                                    }
                                }
                            }
                            break;
                    }
            } else {
                    ToastUtil.showToast(DataDetailsActivity.this, jsonObject.getString("msg"));
            }

            if (refrashRun) {
                refresh_layout.refreshFinish(0);
            }
        }

        @Override
        public void onFailure(int what, String strTip, int eCode) {
            // On failure the refresh animation ends with status 1. The progress dialog is not
            // dismissed here.
            super.onFailure(what, strTip, eCode);
            if (refrashRun) {
                refresh_layout.refreshFinish(1);
            }
        }
    };

    /**
     * Handles the update (what 2), the friend request (what 1) and the accept (what 3, via
     * default). Only the default branch closes the screen. A non-"2000" code just shows the server
     * message.
     */
    HttpCallBack callback = new HttpCallBack(this) {
        @Override
        protected void onSuccess(Headers headers, JSONObject jsonObject, int what) {
            super.onSuccess(headers, jsonObject, what);
            dismissProgressDialog();
            String code = jsonObject.getString("code");
            if ("2000".equals(code)) {
                    switch (what) {
                        case 2:
                            ToastUtil.showToast(DataDetailsActivity.this, "修改好友关系成功");
                            // Every generation is re-labelled. lastFlag records the new value.
                            switch (falg) {
                                case 1:
                                    tv_relation.setMyText("父辈");
                                    break;
                                case 2:
                                    tv_relation.setMyText("祖辈");
                                    break;
                                case 0:
                                    tv_relation.setMyText("同辈");
                                    break;
                                case -1:
                                    tv_relation.setMyText("子辈");
                                    break;
                                case -2:
                                    tv_relation.setMyText("孙辈");
                                    break;
                                case -3:
                                    tv_relation.setMyText("曾孙辈");
                                    break;
                                case 3:
                                    tv_relation.setMyText("曾祖辈");
                                    break;
                                case -4:
                                    tv_relation.setMyText("玄孙辈");
                                    break;
                                case 4:
                                    tv_relation.setMyText("高祖辈");
                                    break;
                            }
                            // Recording the confirmed value means a second upload of the same
                            // choice is rejected locally as unchanged.
                            lastFlag = falg;
                            break;
                        case 1:
                            ToastUtil.showToast(DataDetailsActivity.this, "提交好友申请成功");
                            break;
                        default:
                            // The accept request uses flag 3, which reaches this branch. The
                            // screen is closed after the server message is shown.
                            ToastUtil.showToast(DataDetailsActivity.this, DYJsonUtil.parserJsonWithMsg(jsonObject));
                            DataDetailsActivity.this.finish();
                            break;
                    }
            } else {
                    ToastUtil.showToast(DataDetailsActivity.this, jsonObject.getString("msg"));
            }
        }
    };

    // 更新好友关系
    private void upDateFriendRFelation() {
        // Sending is skipped when the choice equals the last confirmed generation. For example, a
        // profile loaded as 父辈 gives lastFlag 1, and tapping 父辈 again leaves falg 1, so only the
        // toast is shown.
        if (falg == lastFlag) {
            ToastUtil
                    .showToast(FamilyApplication.myApplication, "关系没有改变");
            return;
        }
        showProgressDialog(this);
        UpDateFriendShipReqBean upDateFriendShipReqBean = new UpDateFriendShipReqBean();
        upDateFriendShipReqBean.setUid(SPUtil.getString(this, "uid"));
        upDateFriendShipReqBean.setOther_uid(mInfo);
        // The update request carries the offset as a string, for example "-2" for 孙辈. The add and
        // pass requests pass it as an int.
        upDateFriendShipReqBean.setGid(falg + "");
        upDateFriendShipReqBean.setIdentity("");
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.UPDATE_FRIENDSHIP);
        httpRequest.setRequestFlag(2);
        httpRequest.setReqBean(upDateFriendShipReqBean);
        httpRequest.start(callback);
    }

    // 添加好友请求
    private void addFriendPost() {
        // -10 is the initial value of falg; it means no relation button has been tapped and none
        // came from the server.
        if (falg == -10) {
            ToastUtil.showToast(FamilyApplication.myApplication, "请设置好友关系");
            return;
        }
        String remark = tv_remark.getText().toString().trim();
        // The remark is required, and the layout's placeholder text is treated the same as an
        // empty remark.
        if (StringUtil.isEmpty(remark)
                || "关系备注 (必填)".equals(remark)) {
            ToastUtil.showToast(FamilyApplication.myApplication, "请设置备注");
            return;
        }
        showProgressDialog(this);
        AddFriendReBean addFriendReBean = new AddFriendReBean();
        addFriendReBean.setUid(SPUtil.getString(this, "uid"));
        addFriendReBean.setOther_uid(mInfo);
        addFriendReBean.setIdentity(remark);
        addFriendReBean.setGid(falg);
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.APP_ADDFRIEND_URL);
        // Flag 1 here is answered by callback, not callback1, so it shows the request-sent toast
        // and does not collide with the profile load.
        httpRequest.setRequestFlag(1);
        httpRequest.setReqBean(addFriendReBean);
        httpRequest.start(callback);
    }

    @Override
    public void onRefresh(PullDownRefreshLayout pullDownRefreshLayout) {
        refrashRun = true;
        iniFriend();
    }

    /**
     * Same checks as addFriendPost, but sent to the accept endpoint under flag 3, so a successful
     * reply closes the screen. No progress dialog is shown before this request.
     */
    private void passFriendPost() {
        if (falg == -10) {
            ToastUtil.showToast(FamilyApplication.myApplication, "请设置好友关系");
            return;
        }
        String remark = tv_remark.getText().toString().trim();
        if (StringUtil.isEmpty(remark)
                || "关系备注 (必填)".equals(remark)) {
            ToastUtil.showToast(FamilyApplication.myApplication, "请设置备注");
            return;
        }
        PassFriendReBean passFriendReBean = new PassFriendReBean();
        passFriendReBean.setUid(SPUtil.getString(this, "uid"));
        passFriendReBean.setOther_uid(mInfo);
        passFriendReBean.setGid(falg);
        passFriendReBean.setIdentity(remark);
        HttpRequest httpRequest = HttpRequest.getInstance();
        httpRequest.setUrl(HttpAddress.PASS);
        httpRequest.setReqBean(passFriendReBean);
        httpRequest.setRequestFlag(3);
        httpRequest.start(callback);
    }

    /**
     * NoHttp replies arrive here; only what 0, the delete request sent by sureAndCancleAction, is
     * handled. A "2000" code shows the message and closes the screen, and any other code only
     * shows the message.
     */
    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        switch (what) {
            case 0:
                JSONObject jsonObject = response.get();
                String code = jsonObject.getString("code");
                if ("2000".equals(code)) {
                    ToastUtil.showToast(this, jsonObject.getString("msg"));
                    finish();
                } else {
                    ToastUtil.showToast(this, jsonObject.getString("msg"));
                }
                break;
        }
    }

    /**
     * Failed NoHttp requests, including a failed delete, give no feedback from this class.
     */
    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    @Override
    public void sureAndCancleAction(int requestFlag) {
        FastJsonRequest request = new FastJsonRequest(HttpAddress.DEL_RELATION);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("other_uid", mInfo);
        request(0, request, this, false, true);
    }


    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAction() {

    }
}
