// Stand-in for ShareSDK's OnekeyShare: show() shares nothing, it keeps what would be shared in lastShare.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {

    /**
     * The parameters of the last show(): "title", "titleUrl", "text", "imagePath", "url" (String),
     * "hiddenPlatforms" (List of String), "disableSSO" (Boolean). Null until something is shown.
     */
    public static volatile HashMap<String, Object> lastShare;

    private HashMap<String, Object> params = new HashMap<>();
    private List<String> hiddenPlatforms = new ArrayList<>();

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    /**
     * Shows no share dialog, unlike ShareSDK's; it only copies the settings into lastShare, so
     * later setter calls leave that map unchanged.
     */
    public void show(Context context) {
        HashMap<String, Object> share = new HashMap<>(params);
        share.put("hiddenPlatforms", new ArrayList<>(hiddenPlatforms));
        lastShare = share;
    }
}
