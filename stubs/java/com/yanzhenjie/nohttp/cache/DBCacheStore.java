// Working replacement for NoHttp's DBCacheStore: holds only the enabled flag; answers are not cached.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

public class DBCacheStore {

    private boolean mEnable = true;

    /**
     * The context is ignored here, where NoHttp's store opens its database with it.
     */
    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        this.mEnable = enable;
        return this;
    }
}
