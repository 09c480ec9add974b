/*
 * Wraps an HTML fragment in a full page and loads it into the given WebView with JavaScript
 * enabled. The page has a device-width viewport with zoom turned off, and CSS that keeps images
 * within the screen width.
 */
package commonutils;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebUtil {

    /**
     * 在 WebView 中显示一段 HTML（如商品详情），图片按屏宽缩放
     */
    public static void webLoadHtml(WebView webView, String html) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        String page = "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100%;height:auto;}body{margin:0;padding:0;word-wrap:break-word;}</style>"
                + "</head><body>" + html + "</body></html>";
        // The page is passed as a string declared utf-8, the same as the default encoding set
        // above. The base URL is null, so relative paths inside html have nothing to resolve
        // against.
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }
}
