/*
 * Stateless static helpers for screen units, avatar image options, the soft keyboard, percent
 * text, saving the screen size and storage state.
 */
package commonutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nortatra.familytree.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;

public class GeneralUtil {

    /**
     * dp 转 px
     */
    public static int DPtoPX(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5
        // px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 头像的 ImageLoader 显示选项，加载中、空地址和失败时显示默认头像
     */
    public static DisplayImageOptions getHeadOptions() {
        // Cached in memory and on disk; RGB_565 uses two bytes per pixel instead of four and has
        // no alpha.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_head_defult)
                .showImageForEmptyUri(R.mipmap.icon_head_defult)
                .showImageOnFail(R.mipmap.icon_head_defult)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 收起软键盘
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies a window token for the hide
            // request.
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 百分比文本，如 (1, 4) -> "25.00%"
     */
    public static String getPercent(int value, int max) {
        DecimalFormat format = new DecimalFormat("0.00%");
        // Multiplying by 1.0 forces floating-point division, since int division would turn 1 / 4
        // into 0.
        return format.format(value * 1.0 / max);
    }

    /**
     * 把屏幕宽、高（px）和密度存入 SPUtil："windowWidth"、"windowHeight"、"windowDensity"
     */
    public static void getWindowAttrribute(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Sizes are in pixels of the default display, and density is the scale factor, e.g. 2.0.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        SPUtil.putInt(activity, "windowWidth", metrics.widthPixels);
        SPUtil.putInt(activity, "windowHeight", metrics.heightPixels);
        SPUtil.putFloat(activity, "windowDensity", metrics.density);
    }

    /**
     * 外部存储是否已挂载
     */
    public static boolean isHasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
