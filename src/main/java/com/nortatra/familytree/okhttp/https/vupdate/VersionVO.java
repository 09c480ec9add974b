/*
 * Plain holder for one version-check result, read and written directly through public fields:
 * numeric version code, version name, download URL, update log and string flags.
 */
package com.nortatra.familytree.okhttp.https.vupdate;

/**
 * 描述：版本升级的实体对象
 */
public class VersionVO {
    public int version_code;
    public String version;
    public String download_url;
    public String is_show_guide;
    public String update_log;
    public String is_mandatory_update;
    public String app_type;
}
