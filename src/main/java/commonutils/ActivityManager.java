/*
 * Tracks open activities in one process-wide stack so they can be closed together.
 * finishAllActivity pops and finishes every entry. exitSystem also ends the process, either
 * directly or after a second back press within two seconds.
 */
package commonutils;

import android.app.Activity;
import android.os.Process;
import android.view.KeyEvent;

import java.util.Stack;

import customviews.ToastUtil;

/**
 * 打开中的 Activity 栈：基类在 onCreate 时 addActivity，在 onDestroy 时 removeActivity
 */
public class ActivityManager {

    private static ActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();
    private long lastBackTime;

    private ActivityManager() {
    }

    public static synchronized ActivityManager getActivityManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Adding the same activity twice is ignored.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 关闭栈中全部 Activity
     */
    public void finishAllActivity() {
        while (!activityStack.isEmpty()) {
            // Popping empties the stack here, so a later removeActivity from onDestroy finds
            // nothing to remove.
            Activity activity = activityStack.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用：关闭全部 Activity 并结束进程
     */
    public void exitSystem(Activity activity) {
        finishAllActivity();
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * 返回键按两次（间隔 2 秒内）退出应用，第一次只提示
     */
    public void exitSystem(Activity activity, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        long now = System.currentTimeMillis();
        // lastBackTime starts at 0, so the first press always warns; presses at 1000 ms and then
        // 2500 ms are 1500 apart and exit.
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            ToastUtil.showToast(activity, "再按一次退出程序");
        } else {
            exitSystem(activity);
        }
    }
}
