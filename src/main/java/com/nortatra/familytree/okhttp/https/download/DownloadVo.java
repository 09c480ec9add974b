package com.nortatra.familytree.okhttp.https.download;

/**
 * 版本更新的vo
 */
public class DownloadVo {

    // 是否强制升级
    public String is_mandatory_update;
    // 是否提示用户选择更新
    public String is_show_guide;
    // 更新说明
    public String update_log;
    // 升级版本
    public String version;
    //app类型
    public String app_type;
    //文件下载地址
    public String download_url;
    //apk code
    public int version_code;
}
