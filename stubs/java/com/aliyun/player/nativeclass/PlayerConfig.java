// Stand-in for the Aliyun player's PlayerConfig: the settings the app changes.
package com.aliyun.player.nativeclass;

public class PlayerConfig {

    /** Largest allowed live delay, in ms. */
    public int mMaxDelayTime = 5000;
}
