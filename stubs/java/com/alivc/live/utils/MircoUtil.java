// Stand-in for the Alivc live SDK's MircoUtil: the assertion helper.
package com.alivc.live.utils;

public class MircoUtil {

    private MircoUtil() {
    }

    public static void ASSERT(boolean condition) {
        if (!condition) {
            throw new AssertionError("Alivc ASSERT failed");
        }
    }
}
