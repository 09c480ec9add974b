/*
 * Hands every caller the same cached thread pool, created on the first request under the class
 * lock. Such a pool reuses idle threads and starts new ones with no upper limit.
 */
package commonutils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static ExecutorService threadPool;

    /**
     * 全局共用的线程池，首次使用时创建
     */
    public static synchronized ExecutorService getThreadPool() {
        if (threadPool == null) {
            threadPool = Executors.newCachedThreadPool();
        }
        return threadPool;
    }
}
