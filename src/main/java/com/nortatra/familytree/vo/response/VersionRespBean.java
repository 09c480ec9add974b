/*
 * RspBean subclass whose seven fields are all Strings, so is_mandatory_update and version_code
 * need parsing before any numeric or flag test.
 */
package com.nortatra.familytree.vo.response;

import com.nortatra.familytree.okhttp.https.bean.RspBean;

public class VersionRespBean extends RspBean{

    public String is_mandatory_update;
    public String is_show_guide;
    public String version_code;
    public String version;
    public String update_log;
    public String app_type;
    public String download_url;
}
