/*
 * Adapts the platform CountDownTimer to a CountTimerCallBack: each tick forwards the remaining
 * milliseconds, and the end calls timerDone. The callback is fixed at construction and must not be
 * null.
 */
package commonutils.counttimmer;

import android.os.CountDownTimer;

/**
 * 倒计时（如获取验证码后的 60 秒），进度与结束交给 CountTimerCallBack
 */
public class CountTimer extends CountDownTimer {

    private CountTimerCallBack callBack;

    public CountTimer(long millisInFuture, long countDownInterval, CountTimerCallBack callBack) {
        super(millisInFuture, countDownInterval);
        this.callBack = callBack;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        callBack.timerDoing(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        callBack.timerDone();
    }
}
