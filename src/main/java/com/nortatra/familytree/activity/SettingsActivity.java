/*
 * Settings screen that sends each row to another screen or action. The help, user agreement and
 * privacy rows open CommonWebActivity with a title and a link. The two password rows choose a set
 * or edit screen from FamilyApplication.isSetPassword or the stored is_have_paypass value. The
 * version row starts a check through VersionUpdateUtil. The cache row empties the image caches and
 * reads the size again after a short delay. Logout is confirmed through CstWarnDialog: its
 * callback sureAndCancleAction wipes stored preferences and caches, opens the phone login screen
 * and finishes all activities.
 */
package com.nortatra.familytree.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.activity.assist.EditPassWordActivity;
import com.nortatra.familytree.activity.assist.EditPayPassWordActivity;
import com.nortatra.familytree.activity.assist.EditPersonInfoActivity;
import com.nortatra.familytree.activity.assist.PhoneLoginActivity;
import com.nortatra.familytree.activity.assist.WxSettingPWActivity;
import com.nortatra.familytree.activity.ryan.KeySetActivity;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.BaseActivity;
import com.nortatra.familytree.nohttp.ToastUtil;
import com.nortatra.familytree.util.VersionUpdateUtil;

import commonutils.ActivityManager;
import commonutils.GeneralUtil;
import commonutils.GlideUtils;
import commonutils.PhoneAndApkInfoUtil;
import commonutils.SPUtil;

import customviews.CstWarnDialog;
import customviews.cstview.MyTextView;

/**
 * “设置”页面
 */
public class SettingsActivity extends BaseActivity  implements View.OnClickListener, CstWarnDialog.DialogAction {


    private RelativeLayout rl_userhelp;
    private RelativeLayout rl_exit;
    private RelativeLayout rl_version_up;
    private RelativeLayout rl_clear_cache;
    private RelativeLayout rl_edit_pay_password;
    //数据量提示
    private MyTextView tv_cache, tv_data_scale;

    private TextView tv_version_name;

    //提示框
    private CstWarnDialog cstWarnDialog;
    private VersionUpdateUtil versionUpdateUtil;

    private TextView tv_edit_pass;
    private RelativeLayout rl_alterpass;
    private RelativeLayout rl_data;

    private RelativeLayout rl_yonghu,rl_yinsi;


    @Override
    public void initComponents() {
        // Built here so the version row can start a check without creating it on each click.
        versionUpdateUtil = new VersionUpdateUtil(this, 1);
        //初始化退出登录确认框
        cstWarnDialog = new CstWarnDialog(this);


    }

    @Override
    public void initView() {
        setContentView(R.layout.act_settings);
        //帮助中心
        rl_userhelp = (RelativeLayout) findViewById(R.id.rl_userhelp);
        //退出登录
        rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);
        //版本检查更新
        rl_version_up = (RelativeLayout) findViewById(R.id.rl_version_up);
        //清除缓存
        rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        //修改支付密码
        rl_edit_pay_password = (RelativeLayout)findViewById(R.id.rl_edit_pay_password);
        //缓存
        tv_cache = (MyTextView) findViewById(R.id.tv_cache);
        tv_data_scale = (MyTextView) findViewById(R.id.tv_data_scale);
        tv_version_name = (TextView) findViewById(R.id.tv_version_name);
        tv_edit_pass = (TextView)findViewById(R.id.tv_edit_pass);
        rl_alterpass = (RelativeLayout)findViewById(R.id.rl_alterpass);
        rl_data = (RelativeLayout)findViewById(R.id.rl_data);
        rl_yonghu= (RelativeLayout)findViewById(R.id.rl_yonghu);
        rl_yinsi= (RelativeLayout)findViewById(R.id.rl_yinsi);
    }

    @Override
    public void initListener() {

        rl_userhelp.setOnClickListener(this);
        rl_exit.setOnClickListener(this);
        rl_version_up.setOnClickListener(this);
        rl_clear_cache.setOnClickListener(this);
        rl_edit_pay_password.setOnClickListener(this);
        rl_alterpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A login password already set leads to the edit screen; otherwise the
                // set-password screen opens.
                if (FamilyApplication.isSetPassword){
                    startActivity(new Intent(SettingsActivity.this,EditPassWordActivity.class));
                }else {
                    startActivity(new Intent(SettingsActivity.this,WxSettingPWActivity.class));
                }
            }
        });
        rl_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this,EditPersonInfoActivity.class));
            }
        });

        rl_yonghu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(SettingsActivity.this,CommonWebActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("link", HttpAddress.USER_AGREEMENT);
                startActivity(intent);
            }
        });

        rl_yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(SettingsActivity.this,CommonWebActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("link", HttpAddress.PRIVACY_POLICY);
                startActivity(intent);
            }
        });


    }

    @Override
    public void initData() {
        // The data size text comes from the caller's intent, not from this screen.
        tv_data_scale.setText(getIntent().getStringExtra("tv_data_scale"));
        titleLeftAndCenter("设置");
        tv_version_name.setText(PhoneAndApkInfoUtil.getVersionName(this));

        String cacheSize = GlideUtils.getInstance().getCacheSize(FamilyApplication.myApplication);
        // Any size text ending in 'e' is displayed as "0 kb"; the same rule is applied again after
        // clearing.
        if ('e' == cacheSize.charAt(cacheSize.length() - 1)) {
            cacheSize = "0 kb";
        }
        tv_cache.setMyText(cacheSize);

    }



    /**
     * 刷新登录密码入口文字
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back, so after returning from either password screen the
        // label matches the current isSetPassword value.
        tv_edit_pass.setText(FamilyApplication.isSetPassword?"修改登录密码":"设置登录密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //帮助中心
            case R.id.rl_userhelp:
                Intent intent = new Intent();
                intent.setClass(this, CommonWebActivity.class);
                intent.putExtra("title", "帮助中心");
                // The help link is built from BASE_URL plus a path, unlike the agreement and
                // privacy rows, which use fixed address constants.
                intent.putExtra("link", HttpAddress.BASE_URL + "/note/userhelp");
                startActivity(intent);
                break;
            //退出登录
            case R.id.rl_exit:
                // The dialog reports back through this activity's DialogAction methods; confirming
                // leads to sureAndCancleAction, which performs the logout.
                cstWarnDialog.showDialogAndSureOrCancel("您确认要退出登录吗？", 0, null, null, this);
                break;
            //版本更新
            case R.id.rl_version_up:
                // The progress dialog is shown before the version request starts.
                showProgressDialog(this);
                versionUpdateUtil.versionUpdateRequest();
                break;
            //清除缓存
            case R.id.rl_clear_cache:
                GlideUtils.getInstance().clearImageAllCache(FamilyApplication.myApplication);
                tv_cache.setMyText("清除缓存中...");
                // The size is read again 500 ms later rather than right away; until then the label
                // shows the in-progress text.
                FamilyApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String cacheSize = GlideUtils.getInstance().getCacheSize(FamilyApplication.myApplication);
                        if ('e' == cacheSize.charAt(cacheSize.length() - 1)) {
                            cacheSize = "0 kb";
                        }
                        tv_cache.setMyText(cacheSize);
                    }
                }, 500);
                break;
            case R.id.rl_edit_pay_password:
                int is_have_pay_password=SPUtil.getInt(this, "is_have_paypass");
                // A stored value of 0 sends the user to create a pay password; any other value
                // opens the edit screen.
                if (is_have_pay_password==0){
                    ToastUtil.showToast("您还没有支付密码，请设置");
                    Intent intent2=new Intent();
                    intent2.setClass(this, KeySetActivity.class);
                    // The type value is passed exactly as spelled here.
                    intent2.putExtra("type","fromeSetting");
                    startActivity(intent2);
                }else {
                    Intent intent3 = new Intent();
                    intent3.setClass(this, EditPayPassWordActivity.class);
                    startActivity(intent3);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void sureAndCancleAction(int i) {
        // The order matters: preferences are wiped first, and versionName is written back only
        // afterwards so it survives logout; writing it before clearSP would erase it.
        SPUtil.putString(this, "uid", "");
        SPUtil.clearSP(SettingsActivity.this);
        GlideUtils.getInstance().clearImageAllCache(FamilyApplication.myApplication);
        // The shared JSON cache is emptied as well, so data cached by this login is not shown
        // after the next login.
        FamilyApplication.jsonCache.clear();
        GeneralUtil.getWindowAttrribute(this);
        SPUtil.putString(SettingsActivity.this, "versionName", PhoneAndApkInfoUtil.getVersionName(this));

        // The login screen is started before the open activities are finished, so the app is left
        // on that screen.
        startActivity(new Intent(this, PhoneLoginActivity.class));
        ActivityManager.getActivityManager().finishAllActivity();

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void sureAction() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
