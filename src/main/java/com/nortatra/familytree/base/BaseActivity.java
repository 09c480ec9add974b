/*
 * Adds three helpers on top of TopActivity for ordinary screens: switching between a list and its
 * empty-state view, binding province, city and district spinners whose choices land in the
 * mCurrent fields, and deleting downloaded voice files. Screens append each played voice URL to
 * spxFileUrls, and onDestroy maps every entry to a file in the external cache and deletes it
 * before TopActivity's own teardown runs. The district data comes from the shared cache in
 * DistrictDatas, so repeated calls reuse the same arrays and maps.
 */
package com.nortatra.familytree.base;

import android.view.View;
import android.widget.Spinner;

import com.nortatra.familytree.FamilyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 普通界面的基类：在 TopActivity 之上加无数据视图、省市区选择和语音缓存清理。
 */
public abstract class BaseActivity extends TopActivity {

    /** 省市区的当前选择，未选时为占位文字 */
    protected String mCurrentProviceName = DistrictDatas.PROVINCE_HINT;
    protected String mCurrentCityName = DistrictDatas.CITY_HINT;
    protected String mCurrentDistrictName = DistrictDatas.DISTRICT_HINT;

    /** initDistrictDatas 填充：所有省、省 -> 市、市 -> 区 */
    protected String[] mProvinceDatas;
    protected Map<String, String[]> mCitisDatasMap;
    protected Map<String, String[]> mDistrictDatasMap;

    /** 本界面下载播放过的语音地址（下载到应用外部缓存目录/文件名），界面销毁时删除 */
    protected List<String> spxFileUrls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * 有数据时显示列表，否则显示无数据视图
     */
    public void setNodata(boolean hasData, View refresh_layout, View rl_nodata) {
        refresh_layout.setVisibility(hasData ? View.VISIBLE : View.GONE);
        rl_nodata.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    /**
     * 无数据时显示无数据视图，否则显示列表
     */
    public void isNodata(boolean noData, View refresh_layout, View rl_nodata) {
        // Inverts the flag and delegates, so isNodata(true, …) hides refresh_layout and shows
        // rl_nodata.
        setNodata(!noData, refresh_layout, rl_nodata);
    }

    /**
     * Fills the three fields from the DistrictDatas cache; the first call in the process parses
     * the data, and later calls get the same objects back.
     */
    public void initDistrictDatas() {
        mProvinceDatas = DistrictDatas.provinces(this);
        mCitisDatasMap = DistrictDatas.citiesMap(this);
        mDistrictDatasMap = DistrictDatas.districtsMap(this);
    }

    /**
     * 省市区三级联动，选择写入 mCurrentProviceName/mCurrentCityName/mCurrentDistrictName
     */
    public void initDistrictLink(Spinner sp_province, Spinner sp_city, Spinner sp_area) {
        initDistrictDatas();
        DistrictDatas.link(this, sp_province, sp_city, sp_area, new DistrictDatas.OnDistrictSelected() {
            @Override
            public void onSelected(String province, String city, String district) {
                mCurrentProviceName = province;
                mCurrentCityName = city;
                mCurrentDistrictName = district;
            }
        });
    }

    /**
     * 省市两级联动
     */
    public void initCityLink(Spinner sp_province, Spinner sp_city) {
        initDistrictDatas();
        // No district spinner is passed, so the callback receives null for the district and
        // mCurrentDistrictName keeps whatever it held before.
        DistrictDatas.link(this, sp_province, sp_city, null, new DistrictDatas.OnDistrictSelected() {
            @Override
            public void onSelected(String province, String city, String district) {
                mCurrentProviceName = province;
                mCurrentCityName = city;
            }
        });
    }

    @Override
    protected void onDestroy() {
        deleteSpxFiles(spxFileUrls);
        super.onDestroy();
    }

    /**
     * Package-private and static so that BaseFragment.onDestroy can reuse it on its own list.
     */
    static void deleteSpxFiles(List<String> urls) {
        // Iterating a Collections.synchronizedList requires holding its lock; without it, an add
        // from another thread during the loop could throw ConcurrentModificationException.
        synchronized (urls) {
            for (String url : urls) {
                if (url == null) {
                    continue;
                }
                // Only the part after the last slash is used: "a/b/c.spx" maps to c.spx in the
                // external cache directory, and a URL without any slash is used whole.
                File file = new File(FamilyApplication.myApplication.getExternalCacheDir() + "/" + url.substring(url.lastIndexOf("/") + 1));
                if (file.exists()) {
                    file.delete();
                }
            }
            // Cleared after deleting, so a second call finds nothing to delete.
            urls.clear();
        }
    }
}
