/*
 * Base for all fragments: keeps the host activity from onAttach, shows one reusable loading
 * dialog, sets a title without a back control, builds full-screen popups, switches empty-state
 * views and binds district spinners. The district selection lives in static fields, so every
 * BaseFragment in the process reads and writes the same values, and a filter chosen in one
 * fragment is what a sibling's list request reads. onDestroy deletes the voice files recorded in
 * spxFileUrls through BaseActivity.deleteSpxFiles and closes the dialog.
 */
package com.nortatra.familytree.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortatra.familytree.R;
import com.nortatra.familytree.nohttp.CstProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 所有 Fragment 的基类：宿主 Activity、加载框、标题、弹窗和无数据视图。
 */
public class BaseFragment extends Fragment {

    /** 宿主 Activity，onAttach 时赋值 */
    protected Activity activity;

    /**
     * Created on the first show and dropped on dismiss, so the next show builds a new dialog for
     * the context passed at that time.
     */
    private CstProgressDialog progressDialog;

    /** 最近一次 getPopupWindow 创建的弹窗 */
    protected PopupWindow popupWindow;

    /**
     * 省市区筛选的当前选择，未选时为占位文字。静态：父 Fragment 的筛选弹窗选定后，
     * 子 Fragment 的列表请求读取同一份选择
     */
    protected static String mCurrentProviceName = DistrictDatas.PROVINCE_HINT;
    protected static String mCurrentCityName = DistrictDatas.CITY_HINT;
    protected static String mCurrentDistrictName = DistrictDatas.DISTRICT_HINT;

    /** 下载播放过的语音地址，销毁时删除下载的文件 */
    protected List<String> spxFileUrls = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    public void showProgressDialog(Context context) {
        // Either branch yields an Activity, so the cast below holds; with no host activity, or one
        // that is finishing, no dialog is shown.
        Context ctx = context instanceof Activity ? context : getActivity();
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = CstProgressDialog.createDialog(ctx);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * 标题栏：主页的 Fragment 无返回键，tv_center 显示标题
     */
    public void titleLeftAndCenter(String center, View view) {
        View tv_left = view.findViewById(R.id.tv_left);
        if (tv_left != null) {
            // Unlike TopActivity's version, the back control is hidden rather than wired to
            // finish, and the title is neither decoded nor shortened.
            tv_left.setVisibility(View.GONE);
        }
        TextView tv_center = (TextView) view.findViewById(R.id.tv_center);
        if (tv_center != null) {
            tv_center.setText(center);
        }
    }

    public PopupWindow getPopupWindow(View view) {
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // PopupWindow dismisses on outside touches and the back key only when it has a background
        // drawable, so an empty one is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopWDInAndOutStyle);
        popupWindow.update();
        return popupWindow;
    }

    /**
     * 有数据时显示列表，否则显示无数据视图（点击可重新加载）
     */
    public void setNodata(boolean hasData, View refresh_layout, View rl_nodata) {
        refresh_layout.setVisibility(hasData ? View.VISIBLE : View.GONE);
        rl_nodata.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    /**
     * 省市区三级联动，选择写入 mCurrentProviceName/mCurrentCityName/mCurrentDistrictName
     */
    public void initCityLink(Spinner sp_province, Spinner sp_city, Spinner sp_area) {
        // No initDistrictDatas step is needed here because link loads the cached data itself; its
        // first callback resets the shared static selection to the three hints.
        DistrictDatas.link(getActivity(), sp_province, sp_city, sp_area, new DistrictDatas.OnDistrictSelected() {
            @Override
            public void onSelected(String province, String city, String district) {
                mCurrentProviceName = province;
                mCurrentCityName = city;
                mCurrentDistrictName = district;
            }
        });
    }

    @Override
    public void onDestroy() {
        BaseActivity.deleteSpxFiles(spxFileUrls);
        dismissProgressDialog();
        super.onDestroy();
    }
}
