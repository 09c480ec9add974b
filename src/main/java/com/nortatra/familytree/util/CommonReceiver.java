/*
 * Broadcast receiver that hands every received broadcast to up to two optional listeners, one
 * called with no arguments and one given the action string, and then aborts the broadcast.
 * Listeners are set through the setters before the receiver is registered, and either may stay
 * null.
 */
package com.nortatra.familytree.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;

public class CommonReceiver extends BroadcastReceiver {


    private CommonReceiverCallBack commonReceiverCallBack;
    private CommonReceiverIntentCallBack commonReceiverIntentCallBack;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i("收到了广播--->"+intent.getAction());
        String action = intent.getAction();
        if(commonReceiverCallBack!=null){
            commonReceiverCallBack.receiverDone();
        }
        if(commonReceiverIntentCallBack!=null){
            commonReceiverIntentCallBack.receiverDone(action);
        }
        // This only takes effect for an ordered broadcast, where it keeps lower-priority receivers
        // from getting it.
        abortBroadcast();
    }

    public interface CommonReceiverCallBack{
        void receiverDone();
    }

    // 广播回调
    public void setCallBack(CommonReceiverCallBack commonReceiverCallBack){
        this.commonReceiverCallBack = commonReceiverCallBack;
    }

    public interface CommonReceiverIntentCallBack{
        void receiverDone(String action);
    }

    // 广播回调
    public void setCallBackIntent(CommonReceiverIntentCallBack commonReceiverIntentCallBack){
        this.commonReceiverIntentCallBack = commonReceiverIntentCallBack;
    }

}
