/*
 * Shows the launch image, then routes the app to the guide screen, the main screen or the phone
 * login screen. While no "YINSIZHENGCE" value is stored, onCreate stops after showing a
 * privacy-policy popup. Accepting stores the value, runs FamilyApplication.agreeProtocol and
 * continues, while declining exits the app. Later launches skip the popup and use two delayed
 * posts, agreeProtocol at 500 ms and routing at 3000 ms. Routing compares the saved version name
 * and checks the "uid" that PhoneLoginActivity saves after login.
 */
package com.nortatra.familytree.activity.assist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.MainActivity;
import com.nortatra.familytree.R;
import com.nortatra.familytree.attre.HttpAddress;

import commonutils.ActivityManager;
import commonutils.BitmapUtil;
import commonutils.GeneralUtil;
import commonutils.PhoneAndApkInfoUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * 闪屏界面
 */
public class SplashActivity extends InstrumentedActivity {
    private ImageView iv_launcher_image;
    /**
     * Created in getPopupWindow and used by showXieYi's delayed show and its accept button.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        iv_launcher_image = (ImageView) findViewById(R.id.iv_launcher_image);

        // A saved splash image path takes the place of the bundled image.
        String path = SPUtil.getString(this, "splashFilePath", "");
        if (!StringUtil.isEmpty(path)) {
            File imgFile = new File(path);
            // If a path is saved but the file is gone, neither branch sets an image and the view
            // keeps whatever the layout gives it.
            if (imgFile.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(path);
                    Bitmap bm1 = BitmapFactory.decodeStream(fis, null, BitmapUtil.getBitmapOption(1));
                    iv_launcher_image.setImageBitmap(bm1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            iv_launcher_image.setImageResource(R.mipmap.act_splash_back);
        }

        // Returning here skips both delayed posts; the popup's accept button does their work
        // instead.
        if(showXieYi()) return;

        // agreeProtocol runs only once the policy has been accepted, on this launch or an earlier
        // one.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                FamilyApplication.agreeProtocol();
                GeneralUtil.getWindowAttrribute(SplashActivity.this);
            }
        }, 500);
        // The two delays are independent, so routing comes 2500 ms after agreeProtocol.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                toWelcomOrMainActivity();// 正常启动实时走这个页面
            }
        }, 3000);
    }

    private void toWelcomOrMainActivity() {
        String versionName = PhoneAndApkInfoUtil.getVersionName(this);
        // 未保存版本号或版本号变化时进入引导页
        boolean isFirst = true;
        // An empty saved name, or one that differs from the installed name as after an update,
        // counts as first run: the guide shows once and the new name is saved so it does not show
        // again.
        if (!StringUtil.isEmpty(SPUtil.getString(this, "versionName"))) {
            if (SPUtil.getString(this, "versionName").equals(versionName)) {
                isFirst = false;
            }
        }
        if (isFirst) {
            SPUtil.putString(this, "versionName", versionName);
            Intent intent = new Intent(this, LeadingActivity.class);
            startActivity(intent);
        } else {
            // A saved uid, written by PhoneLoginActivity on login, skips the login screen.
            if (!TextUtils.isEmpty(SPUtil.getString(this, "uid"))) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, PhoneLoginActivity.class);
                startActivity(intent);
            }
        }
        // Finishing in every branch keeps back navigation from returning to the splash.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // JPushInterface gets both onPause and onResume; keep the two calls paired.
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    private boolean showXieYi(){
        // Any non-empty value counts as accepted; only the accept button writes one.
        if (StringUtil.isEmpty(SPUtil.getString(this, "YINSIZHENGCE"))) {
            View popQuestWindow = View.inflate(this, R.layout.pop_main_yinsi, null);//绑定弹出窗体布局
            final WebView web_show = (WebView) popQuestWindow.findViewById(R.id.web_show);
            TextView tv_cancel = (TextView) popQuestWindow.findViewById(R.id.tv_cancel);
            TextView tv_sure = (TextView) popQuestWindow.findViewById(R.id.tv_sure);
            web_show.getSettings().setDomStorageEnabled(true);
            web_show.getSettings().setJavaScriptEnabled(true);
            // Handling every link inside this WebView keeps the user in the popup rather than
            // leaving for a browser.
            web_show.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //使用本WebView处理点击事件
                    web_show.loadUrl(url);
                    return true;
                }
            });
            web_show.loadUrl(HttpAddress.PRIVACY_POLICY);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining exits through ActivityManager; the value stays empty, so the popup
                    // returns on the next launch.
                    ActivityManager.getActivityManager().exitSystem(SplashActivity.this);
                }
            });
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();//关闭弹窗
                    // Same 500 ms delay as the normal path, but routing follows at once instead of
                    // at 3000 ms, and the acceptance value is stored just before routing.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            FamilyApplication.agreeProtocol();
                            GeneralUtil.getWindowAttrribute(SplashActivity.this);
                            SPUtil.putString(SplashActivity.this, "YINSIZHENGCE", "1");
                            toWelcomOrMainActivity();// 正常启动实时走这个页面
                        }
                    }, 500);
                }
            });
            popupWindow = getPopupWindow(popQuestWindow);
            // A PopupWindow cannot be shown from onCreate before the activity's window is
            // attached, so showing is posted 300 ms later.
            FamilyApplication.mHandler.postDelayed(new Runnable() {
                public void run() {
                    popupWindow.showAtLocation(iv_launcher_image, Gravity.CENTER, 0, 0);
                }
            }, 300);
            return true;
        }
        return false;
    }

    public PopupWindow getPopupWindow(View view) {
        // Full-screen and focusable, so the policy covers the splash and takes key input; the
        // field is assigned here as well as returned.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopWDInAndOutStyle);
        popupWindow.update();
        return popupWindow;
    }
}
