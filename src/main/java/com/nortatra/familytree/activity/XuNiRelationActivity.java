/*
 * Drives one screen for creating, viewing or editing a virtual family relation: an avatar image, a
 * name, a generation relation, a birthday or memorial date and a remark, all posted to the server.
 * If the starting intent carries a non-empty "id", the screen loads that record with request code
 * 2. Editing and deleting are then allowed only when the stored "uid" equals the intent's "mUid";
 * without an id the screen adds a new record. Three popups (avatar source, relation picker, date
 * wheels) share state through fields: falg is sent as "gid", isBirth picks which date row the
 * wheels write, and headFile holds the cropped avatar. Server replies come back to onSucceed keyed
 * by request code: 0 add, 1 update, 2 load, 3 delete.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.FastJsonRequest;
import com.nortatra.familytree.nohttp.HttpListener;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.util.CircleImageView;
import com.nortatra.familytree.util.DateUtils;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import commonutils.CameraUtil;
import commonutils.GeneralUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;
import customviews.cstview.MyEditText;
import customviews.cstview.MyTextView;

import java.io.File;

import wheelpicker.NumericWheelAdapter;
import wheelpicker.OnWheelScrollListener;
import wheelpicker.WheelView;

/**
 * Serves as its own click handler for almost every view, its own HTTP listener for all four
 * requests, and the warn dialog's callback target, so each incoming event is told apart by view id
 * or request code.
 */
public class XuNiRelationActivity extends BaseActivity implements View.OnClickListener, HttpListener<JSONObject>, CstWarnDialog.DialogAction {

    private RelativeLayout rl_person, rl_mingcheng, rl_birthday, rl_souvenir, rl_head;
    private CircleImageView iv_head;
    private TextView tv_mingcheng, tv_right;
    private LinearLayout ll_setrelation;
    private MyTextView tv_relation;
    private MyTextView tv_birthday_num;
    private MyTextView tv_souvenir_num;
    private MyEditText et_remark;// 备注，用来说明关系
    private MyTextView tv_ok;//选好头像以后的确定按钮
    /**
     * Copied into tv_relation only when the relation popup's confirm button is pressed; the close
     * button leaves tv_relation unchanged.
     */
    private String selectRelation; // 选中的关系
    private boolean isBirth = true; // 是否是生日true，纪念日false
    private CstWarnDialog dialog;

    /**
     * The value -10 means no relation chosen yet, and both addRelation and updateRelation refuse
     * to send while it is still -10. The picker and the load reply set values from 4 down to -4.
     */
    private int falg = -10;// 用来存储父子的标记,0代表自己 1代表父 2代表爷爷 -1代表儿子 -2代表孙子
    private String id;//虚拟关系id通过id判断是否是查看详情（不为空）或者添加关系（id为空）

    private CameraUtil cameraUtil;//工具类

    //图片
    private PopupWindow headPopupWindow;
    private View headView;
    private MyTextView tv_camera, tv_album, tv_cancle_head;

    //设置关系
    private PopupWindow setrelationPopupWindow;
    private View setrelationView;
    private MyTextView tv_father, tv_me, tv_son, tv_ye, tv_sun;
    private MyTextView tv_zengzubei, tv_zengsunbei,tv_xuansunbei,tv_gaozubei;
    private MyTextView tv_beizhu_sure,tv_upload;

    //时间设置
    private PopupWindow birthdayPopupWindow;
    private View birthdayView, birth_view;
    private MyTextView tv_sure, tv_cancle_birth;

    // 日期选择中的组件
    private WheelView day;
    private WheelView month;
    private WheelView year;
    /**
     * The three wheel positions start at today's date and are read only once, in
     * getDatePickerView, to place the wheels.
     */
    private int mYear = DateUtils.getYear(System.currentTimeMillis());
    private int mMonth = DateUtils.getMonth(System.currentTimeMillis());
    private int mDay = DateUtils.getDay(System.currentTimeMillis());
    /**
     * Starts as today, so pressing confirm in the date popup without scrolling writes today's date
     * into the chosen row.
     */
    private String selectedBirthDay = DateUtils.getCurrentDate("yyyy-MM-dd");
    /**
     * Set only from a crop result in onActivityResult. addRelation requires it, updateRelation
     * sends it only if non-null, and onDestroy deletes the file.
     */
    private File headFile;


    @Override
    public void initComponents() {
        // Read before initData, which uses it to choose between detail mode and add mode.
        id = getIntent().getStringExtra("id");

        cameraUtil = new CameraUtil(this);
        // Each popup view is inflated once here and reused. initView looks up the popups' child
        // views from these objects, so this method has to run before initView.
        headView = LayoutInflater.from(this).inflate(R.layout.pop_transe_photo, null);
        headPopupWindow = getPopupWindow(headView);


        birthdayView = LayoutInflater.from(this).inflate(R.layout.pop_date_picker, null);
        birthdayPopupWindow = getPopupWindow(birthdayView);

        setrelationView = LayoutInflater.from(this).inflate(R.layout.pop_sexrelatiob_photo, null);
        setrelationPopupWindow = getPopupWindow(setrelationView);

        // Wires the year, month and day wheels inside birthdayView. The wheels attach
        // scrollListener, a field initializer that is already set before any method runs.
        getDatePickerView();
    }

    @Override
    public void initView() {

        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing in the activity's own views.
        setContentView(R.layout.activity_xu_ni_relation);

        //虚拟关系
        rl_person = (RelativeLayout) findViewById(R.id.rl_person);
        rl_mingcheng = (RelativeLayout) findViewById(R.id.rl_mingcheng);
        rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
        rl_souvenir = (RelativeLayout) findViewById(R.id.rl_souvenir);
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        tv_mingcheng = (TextView) findViewById(R.id.tv_mingcheng);
        ll_setrelation = (LinearLayout) findViewById(R.id.ll_setrelation);
        tv_relation = (MyTextView) findViewById(R.id.tv_relation);
        tv_birthday_num = (MyTextView) findViewById(R.id.tv_birthday_num);
        tv_souvenir_num = (MyTextView) findViewById(R.id.tv_souvenir_num);
        et_remark = (MyEditText) findViewById(R.id.et_remark);
        tv_ok = (MyTextView) findViewById(R.id.tv_ok);


        //选择头像图片
        tv_camera = (MyTextView) headView.findViewById(R.id.tv_camera);
        tv_album = (MyTextView) headView.findViewById(R.id.tv_album);
        tv_cancle_head = (MyTextView) headView.findViewById(R.id.tv_cancle_head);
        rl_head = (RelativeLayout) headView.findViewById(R.id.rl_head);

        //时间选择
        tv_sure = (MyTextView) birthdayView.findViewById(R.id.tv_sure);
        tv_cancle_birth = (MyTextView) birthdayView.findViewById(R.id.tv_cancle_birth);
        birth_view = birthdayView.findViewById(R.id.birth_view);

        //关系选择

        tv_father = (MyTextView) setrelationView.findViewById(R.id.tv_father);
        tv_me = (MyTextView) setrelationView.findViewById(R.id.tv_me);
        tv_son = (MyTextView) setrelationView.findViewById(R.id.tv_son);
        tv_ye = (MyTextView) setrelationView.findViewById(R.id.tv_ye);
        tv_sun = (MyTextView) setrelationView.findViewById(R.id.tv_sun);
        tv_zengzubei = (MyTextView) setrelationView.findViewById(R.id.tv_zengzubei);
        tv_zengsunbei = (MyTextView) setrelationView.findViewById(R.id.tv_zengsunbei);
        tv_gaozubei = (MyTextView) setrelationView.findViewById(R.id.tv_gaozubei);
        tv_xuansunbei = (MyTextView) setrelationView.findViewById(R.id.tv_xuansunbei);
        // The relation popup's confirm button uses the same R.id.tv_sure as the date popup's
        // confirm button. It therefore gets its own listener below; routed through onClick it
        // would run the date-confirm case instead.
        tv_beizhu_sure = (MyTextView) setrelationView.findViewById(R.id.tv_sure);
        tv_upload = (MyTextView) setrelationView.findViewById(R.id.tv_upload);

        //删除
        tv_right = (TextView) findViewById(R.id.tv_right);

    }

    @Override
    public void initListener() {
        //虚拟关系
        rl_person.setOnClickListener(this);
        rl_mingcheng.setOnClickListener(this);
        rl_birthday.setOnClickListener(this);
        ll_setrelation.setOnClickListener(this);
        rl_souvenir.setOnClickListener(this);
        tv_ok.setOnClickListener(this);


        //头像照片
        tv_camera.setOnClickListener(this);
        tv_album.setOnClickListener(this);
        tv_cancle_head.setOnClickListener(this);
        rl_head.setOnClickListener(this);

        //时间选择
        tv_cancle_birth.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        birth_view.setOnClickListener(this);

        //关系选择
        tv_father.setOnClickListener(this);
        tv_me.setOnClickListener(this);
        tv_son.setOnClickListener(this);
        tv_ye.setOnClickListener(this);
        tv_sun.setOnClickListener(this);
        tv_zengsunbei.setOnClickListener(this);
        tv_zengzubei.setOnClickListener(this);
        tv_xuansunbei.setOnClickListener(this);
        tv_gaozubei.setOnClickListener(this);
        // Confirming a relation only copies the last tapped label into tv_relation. falg was
        // already set when the option was tapped.
        tv_beizhu_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_relation.setText(selectRelation);
                setrelationPopupWindow.dismiss();
            }
        });
        // Goes through onClick, where it only dismisses the popup without copying selectRelation.
        tv_upload.setOnClickListener(this);

        //删除
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created only in detail mode, which is also the only mode in which
                // this button is visible. Its confirm callback reaches sureAndCancleAction, which
                // sends the delete request.
                dialog.showDialogAndSureOrCancel("确认删除虚拟关系吗", 0, "确定", "取消", XuNiRelationActivity.this);

            }
        });


    }

    @Override
    public void initData() {

        // A non-empty id means an existing record is shown; otherwise the screen starts empty for
        // adding.
        if (!StringUtil.isEmpty(id)) {
            titleLeftAndCenter("虚拟关系详情");
            tv_right.setText("删除关系");
            // The owner check is a String.equals against the "mUid" extra. A missing extra yields
            // false, which hides the delete and confirm buttons.
            tv_right.setVisibility(SPUtil.getString(this, "uid").equals(getIntent().getStringExtra("mUid")) ? View.VISIBLE : View.GONE);
            tv_ok.setVisibility(SPUtil.getString(this, "uid").equals(getIntent().getStringExtra("mUid")) ? View.VISIBLE : View.GONE);
            tv_ok.setText("确认修改");
            //网络请求数据
            loadData(id);

            dialog = new CstWarnDialog(this);

            // Disabling these rows stops non-owners from opening the avatar, relation and date
            // popups or the name screen, and from typing a remark.
            rl_person.setEnabled(SPUtil.getString(this, "uid").equals(getIntent().getStringExtra("mUid")));
            rl_mingcheng.setEnabled(SPUtil.getString(this, "uid").equals(getIntent().getStringExtra("mUid")));
            ll_setrelation.setEnabled(SPUtil.getString(this, "uid").equals(getIntent().getStringExtra("mUid")));
            rl_birthday.setEnabled(SPUtil.getString(this, "uid").equals(getIntent().getStringExtra("mUid")));
            rl_souvenir.setEnabled(SPUtil.getString(this, "uid").equals(getIntent().getStringExtra("mUid")));
            et_remark.setEnabled(SPUtil.getString(this, "uid").equals(getIntent().getStringExtra("mUid")));

        } else {
            titleLeftAndCenter("添加虚拟关系");
            // In add mode the confirm button keeps its layout text and every row stays enabled.
            tv_right.setVisibility(View.GONE);

        }

    }

    private void loadData(String id) {
        // Request code 2 routes the reply to the load branch of onSucceed.
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.VIRTUALRELATION_INFO);
        request.add("id", id);
        request(2, request, this, false, true);
    }

    @Override
    public void onClick(View view) {
        // Every click first hides the soft keyboard, which the remark field may have opened,
        // before any popup is shown at the bottom.
        GeneralUtil.hideKeyboard(this);
        switch (view.getId()) {
            /**上传头像*/
            case R.id.rl_person:
                headPopupWindow.showAtLocation(rl_person, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_camera:
                // The camera and album screens return through onActivityResult with request codes
                // 0 and 1, which then start cropping.
                cameraUtil.selectFromCamera();
                headPopupWindow.dismiss();
                break;
            case R.id.tv_album:
                cameraUtil.selectFromeAlbum();
                headPopupWindow.dismiss();
                break;

            case R.id.tv_cancle_head:
                headPopupWindow.dismiss();
                break;
            case R.id.rl_head:
                headPopupWindow.dismiss();
                break;

            /**名称*/
            case R.id.rl_mingcheng:
                Intent intent = new Intent(this, SetNameActivity.class);
                String name = tv_mingcheng.getText().toString().trim();
                // If the name row still shows its prompt text, no "name" extra is passed, so the
                // name screen does not receive the prompt as a value.
                if (!"请填写用户名称".equals(name)) {
                    intent.putExtra("name", name);
                }
                // The reply is read in the else branch of onActivityResult, which runs when
                // resultCode is not RESULT_OK and data is non-null.
                startActivityForResult(intent, 10086);
                break;


            /**关系设置*/
            case R.id.ll_setrelation:
                setrelationPopupWindow.showAtLocation(ll_setrelation, Gravity.BOTTOM, 0, 0);
                break;
            /**自己*/
            case R.id.tv_me:
                // Each relation option follows the same pattern: store its label, set falg to its
                // code, and select only itself. The nine setSelected calls keep exactly one option
                // highlighted.
                selectRelation = tv_me.getText().toString();
                falg = 0;
                tv_me.setSelected(true);
                tv_father.setSelected(false);
                tv_son.setSelected(false);
                tv_ye.setSelected(false);
                tv_sun.setSelected(false);
                tv_zengzubei.setSelected(false);
                tv_zengsunbei.setSelected(false);
                tv_xuansunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                break;
            /**父亲*/
            case R.id.tv_father:
                selectRelation = tv_father.getText().toString();
                falg = 1;
                tv_father.setSelected(true);
                tv_me.setSelected(false);
                tv_son.setSelected(false);
                tv_ye.setSelected(false);
                tv_sun.setSelected(false);
                tv_zengzubei.setSelected(false);
                tv_zengsunbei.setSelected(false);
                tv_xuansunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                break;
            /**祖父*/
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
                tv_xuansunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                break;
            /**高祖父*/
            case R.id.tv_gaozubei:
                selectRelation = tv_gaozubei.getText().toString();
                // Here 高祖 is 4 and 曾祖 is 3, even though these cases are not listed in numeric
                // order.
                falg = 4;
                tv_sun.setSelected(false);
                tv_ye.setSelected(false);
                tv_son.setSelected(false);
                tv_father.setSelected(false);
                tv_me.setSelected(false);
                tv_zengzubei.setSelected(false);
                tv_zengsunbei.setSelected(false);
                tv_xuansunbei.setSelected(false);
                tv_gaozubei.setSelected(true);
                break;
            /**曾祖父*/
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
                tv_xuansunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                break;
            /**儿子*/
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
                tv_xuansunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                break;
            /**孙子*/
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
                tv_xuansunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                break;
            /**曾孙*/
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
                tv_xuansunbei.setSelected(false);
                tv_gaozubei.setSelected(false);
                break;
            /**玄孙*/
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
                tv_xuansunbei.setSelected(true);
                tv_gaozubei.setSelected(false);
                break;
            /**关闭关系选择*/
            case R.id.tv_upload:
                setrelationPopupWindow.dismiss();
                break;

            /**出生日期和纪念日*/
            case R.id.tv_sure:
                // Writes selectedBirthDay, which changes only when a wheel finishes scrolling.
                // isBirth, set when the popup was opened, picks the birthday or memorial row.
                birthdayPopupWindow.dismiss();
                if (isBirth) {
                    tv_birthday_num.setText(selectedBirthDay);
                } else {
                    tv_souvenir_num.setText(selectedBirthDay);
                }
                break;
            case R.id.tv_cancle_birth:
                birthdayPopupWindow.dismiss();
                break;

            case R.id.birth_view:
                birthdayPopupWindow.dismiss();
                break;


            /**选好头像以后，确定添加*/
            case R.id.tv_ok:
                /**有 id即修改关系，id没有即添加点击后的操作*/
                if (!StringUtil.isEmpty(id)) {
                    updateRelation();
                } else {
                    addRelation();
                }

                break;
            /**生日*/
            case R.id.rl_birthday:
                // isBirth must be set before the popup opens so that the confirm case writes into
                // the correct row.
                isBirth = true;
                birthdayPopupWindow.showAtLocation(rl_birthday, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.rl_souvenir:
                // Uses the same popup and the same anchor as the birthday row; only isBirth
                // differs.
                isBirth = false;
                birthdayPopupWindow.showAtLocation(rl_birthday, Gravity.BOTTOM, 0, 0);
                break;

            default:
                break;
        }
    }

    /**
     * 修改关系
     */
    private void updateRelation() {
        // Editing needs only a non-empty name and a chosen relation; avatar, remark and dates are
        // optional here.
        String username = tv_mingcheng.getText().toString().trim();
        if (StringUtil.isEmpty(username)) {
            ToastUtil.showToast("账号名不能为空");
            return;
        }
        if (falg == -10) {
            ToastUtil.showToast(FamilyApplication.myApplication, "请设置好友关系");
            return;
        }
        String birthday = tv_birthday_num.getText().toString().trim();
        String memorialday = tv_souvenir_num.getText().toString().trim();
        String remark = et_remark.getText().toString().trim();


        Request<JSONObject> request = new FastJsonRequest(HttpAddress.VIRTUALRELATION_EDIT);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("id", id);
        // The relation is sent as falg in decimal text; for example, a grandson gives falg -2,
        // which is sent as "-2".
        request.add("gid", falg + "");
        // An empty remark is simply left out on update, although addRelation rejects it.
        if (!StringUtil.isEmpty(remark)) {
            request.add("identity", remark);
        }
        request.add("username", username);
        // A row still showing its prompt text counts as not chosen, so the field is omitted and
        // the server value is left as it was.
        if (!"请选择生日".equals(birthday)) {
            request.add("birthday", birthday);
        }
        if (!"请选择纪念日".equals(memorialday)) {
            request.add("memorialday", memorialday);
        }
        // A new avatar is uploaded only if one was cropped on this screen; otherwise the current
        // one is kept.
        if (headFile != null) {
            request.add("avatar", new FileBinary(headFile));
        }
        // Request code 1 routes the reply to the shared add/update/delete branch of onSucceed.
        request(1, request, this, false, true);
    }

    private void addRelation() {
        // Checks run in order: avatar, name, relation, remark. The first failure shows a toast and
        // returns, so only one message appears per tap.
        if (headFile == null || !headFile.exists()) {
            ToastUtil.showToast("请选择上传头像或者头像图片不存在");
            return;
        }
        String username = tv_mingcheng.getText().toString().trim();
        if (StringUtil.isEmpty(username)) {
            ToastUtil.showToast("账号名不能为空");
            return;
        }

        if (falg == -10) {
            ToastUtil.showToast(FamilyApplication.myApplication, "请设置好友关系");
            return;
        }
        String birthday = tv_birthday_num.getText().toString().trim();
        String memorialday = tv_souvenir_num.getText().toString().trim();
        String remark = et_remark.getText().toString().trim();

        if (StringUtil.isEmpty(remark)) {
            ToastUtil.showToast("请添加备注");
            return;
        }




        Request<JSONObject> request = new FastJsonRequest(HttpAddress.VIRTUALRELATION_ADD);
        request.add("uid", SPUtil.getString(this, "uid"));
        request.add("gid", falg + "");
        // Unlike update, identity is always sent here, because an empty remark was already
        // rejected above.
        request.add("identity", remark);
        request.add("username", username);
        if (!"请选择生日".equals(birthday)) {
            request.add("birthday", birthday);
        }
        if (!"请选择纪念日".equals(memorialday)) {
            request.add("memorialday", memorialday);
        }
        request.add("avatar", new FileBinary(headFile));
        // Request code 0 routes the reply to the shared add/update/delete branch of onSucceed.
        request(0, request, this, false, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results drive the camera, album and crop steps. A cancelled pick leaves
        // headFile unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0://相机返回来
                    // A camera return starts cropping with code 0, and an album return starts
                    // cropping with code 1. Per the case comments, the cropped image comes back as
                    // request code 2 or 3.
                    cameraUtil.cutPhoto(cameraUtil.getCropUri(), 0);
                    break;
                case 1://相册返回来
                    // The picked image's URI is stored on cameraUtil, and the crop target is
                    // derived from it before cropping starts.
                    cameraUtil.imageUri = data.getData();
                    cameraUtil.imageCutUri = cameraUtil.getCutUri(cameraUtil.imageUri);
                    cameraUtil.cutPhoto(cameraUtil.imageCutUri, 1);
                    break;
                case 2://裁剪返回来
                    headFile = cameraUtil.returnFile(2);
                    // Glide shows the default head icon while loading and if loading fails;
                    // dontAnimate stops a fade on the circular view.
                    Glide.with(this).load(headFile).placeholder(R.mipmap.icon_head_defult).error(R.mipmap.icon_head_defult).dontAnimate().into(iv_head);
                    break;
                case 3://裁剪返回来
                    headFile = cameraUtil.returnFile(3);
                    Glide.with(this).load(headFile).placeholder(R.mipmap.icon_head_defult).error(R.mipmap.icon_head_defult).dontAnimate().into(iv_head);
                    break;
            }
        } else if (requestCode == 10086 && data != null) {
            tv_mingcheng.setText(data.getStringExtra("name"));
        }

    }

    private View getDatePickerView() {
        // Local copies of today's date, used to set the wheels' starting positions below.
        int year2 = mYear;
        int month2 = mMonth;
        int day2 = mDay;

        year = (WheelView) birthdayView.findViewById(R.id.year);
        // Years run from 1800 to the current year, and the wheel index is year minus 1800; for
        // example, 2024 is index 224.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, 1800, DateUtils.getYear(System.currentTimeMillis()));
        yearAdapter.setLabel("年");
        year.setViewAdapter(yearAdapter);
        // Cyclic wheels wrap around, so scrolling past the current year continues at 1800.
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);

        month = (WheelView) birthdayView.findViewById(R.id.month);
        // "%1d" shows months without padding. The two-digit form is built only in scrollListener.
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this, 1, 12, "%1d");
        monthAdapter.setLabel("月");
        month.setViewAdapter(monthAdapter);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        day = (WheelView) birthdayView.findViewById(R.id.day);
        // The day count starts from the starting year and month. It is rebuilt when the year or
        // month wheel settles.
        initDay(year2, month2);
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        // Converts the date to indexes: year minus 1800, month minus 1, day minus 1. For example,
        // 15 March 2024 gives indexes 224, 2 and 14.
        year.setCurrentItem(year2 - 1800);
        month.setCurrentItem(month2 - 1);
        day.setCurrentItem(day2 - 1);
        return birthdayView;
    }

    /**
     * 填充指定年份和月份的天数
     */
    private void initDay(int year, int month) {

        // Replaces the day wheel's adapter with one that runs from 1 to the month length from
        // getDay. For example, April gives 1 to 30.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, getDay(year, month), "%1d");
        dayAdapter.setLabel("日");
        day.setViewAdapter(dayAdapter);
    }

    /**
     * Month lengths are 31 for months 1, 3, 5, 7, 8, 10 and 12, and 30 for the others. February
     * gets 29 when year % 4 is 0, otherwise 28; for example, (2024, 2) gives 29 and (2023, 2)
     * gives 28.
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    /**
     * 年、月、日滚动监听事件
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Turns the year index back into a year; for example, index 224 gives 2024.
            int n_year = year.getCurrentItem() + 1800;
            // Only a settled year or month wheel rebuilds the day list, so a February or leap-year
            // change updates the number of days.
            if (wheel != day) {
                initDay(n_year, month.getCurrentItem() + 1);
            }
            // Builds the date as yyyy-MM-dd with zero padding. For example, indexes 224, 2 and 4
            // give "2024-03-05".
            String tmpDay = n_year + "-" +
                    ((month.getCurrentItem() + 1) < 10 ? ("0" + (month.getCurrentItem() + 1)) : (month.getCurrentItem() + 1)) + "-" +
                    ((day.getCurrentItem() + 1) < 10 ? ("0" + (day.getCurrentItem() + 1)) : (day.getCurrentItem() + 1));
            selectedBirthDay = tmpDay;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cropped avatar file is deleted when the screen is destroyed, so headFile is only
        // valid while this screen lives.
        if (headFile != null && headFile.exists()) {
            headFile.delete();
        }
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {

        // The parsed JSON body; every branch below reads "code" and "msg" from it.
        JSONObject object = response.get();
        switch (what) {
            case 2://查询虚拟关系
                // The value "2000" in "code" marks success; any other value shows the server's
                // "msg" as a toast.
                if ("2000".equals(object.getString("code"))) {
                    JSONObject data = object.getJSONObject("data");
                    if (data != null) {
                        tv_mingcheng.setText(data.getString("username"));
                        et_remark.setText(data.getString("identity"));
                        // Moves the cursor to the end of the loaded remark so that typing appends
                        // to it.
                        et_remark.setSelection(et_remark.getText().length());
                        Glide.with(this).load(data.getString("avatar")).placeholder(R.mipmap.icon_head_defult).error(R.mipmap.icon_head_defult).dontAnimate().into(iv_head);
                        tv_birthday_num.setText(data.getString("birthday"));
                        // An all-zero memorial date is shown as the prompt text, so updateRelation
                        // leaves memorialday out unless a new date is picked.
                        tv_souvenir_num.setText("0000-00-00 00:00:00".equals(data.getString("memorialday")) ? "请选择纪念日" : data.getString("memorialday"));
                        String gid = data.getString("gid");
                        // Shows the gid value itself, for example "-2", not the option's label,
                        // until the user confirms a choice in the picker.
                        tv_relation.setText(gid);
                        // Maps gid back to falg and highlights the matching picker option. A gid
                        // not listed here leaves falg at -10, so saving then asks for a relation.
                        switch (gid) {
                            case "0":
                                falg = 0;
                                tv_me.setSelected(true);
                                break;
                            case "1":
                                falg = 1;
                                tv_father.setSelected(true);
                                break;
                            case "-1":
                                falg = -1;
                                tv_son.setSelected(true);
                                break;
                            case "2":
                                falg = 2;
                                tv_ye.setSelected(true);
                                break;
                            case "-2":
                                falg = -2;
                                tv_sun.setSelected(true);
                                break;
                            case "-3":
                                falg = -3;
                                tv_zengsunbei.setSelected(true);
                                break;
                            case "3":
                                falg = 3;
                                tv_zengzubei.setSelected(true);
                                break;
                            case "4":
                                falg = 4;
                                tv_gaozubei.setSelected(true);
                                break;
                            case "-4":
                                falg = -4;
                                tv_xuansunbei.setSelected(true);
                                break;
                        }
                    }

                } else {
                    ToastUtil.showToast(object.getString("msg"));
                }
                break;
            case 0://添加虚拟关系
            case 1://更新虚拟关系
            case 3://删除虚拟关系
                // Add, update and delete share one outcome: on success, show the server message
                // and close the screen; on failure, show the message and stay.
                if ("2000".equals(object.getString("code"))) {
                    ToastUtil.showToast(object.getString("msg"));
                    finish();
                } else {
                    ToastUtil.showToast(object.getString("msg"));
                }
                break;
        }
    }


    @Override
    public void onFailed(int what, Response<JSONObject> response) {

    }

    //删除关系
    @Override
    public void sureAndCancleAction(int what) {
        // Deletes the record by id alone with request code 3. The what argument from the dialog is
        // not used.
        Request<JSONObject> request = new FastJsonRequest(HttpAddress.VIRTUALRELATION_DEL);
        request.add("id", id);
        request(3, request, this, false, true);
    }

    @Override
    public void sureAction() {

    }

    @Override
    public void cancelAction() {

    }
}
