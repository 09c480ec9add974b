package commonutils.counttimmer;

/**
 * 倒计时回调
 */
public interface CountTimerCallBack {

    /**
     * 倒计时结束
     */
    void timerDone();

    /**
     * 每个间隔回调一次，remainTime 为剩余毫秒数
     */
    void timerDoing(long remainTime);
}
