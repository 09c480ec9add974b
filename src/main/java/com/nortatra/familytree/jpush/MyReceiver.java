/*
 * Raises the launcher badge count on every broadcast it receives, whatever the action. When the
 * broadcast is a JPush notification being opened, it reads the JSON extra payload and starts a
 * screen chosen by the payload's "url" field. An empty payload object opens the message list
 * instead. The count lives in the static Constant.TOTAL_MESSAGE_NUMER, so it keeps growing across
 * broadcasts until other code resets it. Any exception from parsing or starting a screen is
 * swallowed.
 */
package com.nortatra.familytree.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.nortatra.familytree.activity.MyMassageActivity;
import com.nortatra.familytree.activity.TixianActivity;
import com.nortatra.familytree.activity.ryan.MemorialDayActivity;
import com.nortatra.familytree.activity.zyx.TixianBalanceActivity;
import com.nortatra.familytree.attre.Constant;

import commonutils.StringUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//角标处理：每收到一条消息数量 + 1
		Constant.TOTAL_MESSAGE_NUMER ++ ;
		// The badge is updated before the action is checked, so every broadcast delivered here
		// counts, not only opened notifications.
		ShortcutBadger.applyCount(context,Constant.TOTAL_MESSAGE_NUMER);
		try {
		Bundle bundle = intent.getExtras();
		//极光推送推送给我的数据
		String extarData = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// The payload is parsed before the action check, so a broadcast without a parseable
		// payload ends in the catch below and starts nothing.
		JSONObject extarJson = new JSONObject(extarData);

			if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Intent topIntent = new Intent();
                topIntent.putExtras(bundle);
                // 从非 Activity 的上下文启动页面需要新任务标记
                topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A payload of exactly "{}" opens the message list. A non-empty payload without a
				// "url" key makes getString throw, and the catch swallows it.
				if (!extarJson.toString().equals("{}")) {
					/**
					 * 根据JPush推送走向跳转到指定页面
					 */
					String url = extarJson.getString("url");

					if (!StringUtil.isEmpty(url) && url.equals("birthday_list"))
					{
						topIntent.setClass(context, MemorialDayActivity.class);//这里写要跳到的页面
					}
					if (!StringUtil.isEmpty(url) && url.equals("money_take"))
					{
						//提现
						topIntent.setClass(context, TixianBalanceActivity.class);//这里写要跳到的页面
						// Both withdrawal screens receive "is_bind_wechat" as the string "1".
						topIntent.putExtra("is_bind_wechat","1");
					}
					if (!StringUtil.isEmpty(url) && url.equals("coin_take"))
					{ //提现到余额
						topIntent.setClass(context, TixianActivity.class);//这里写要跳到的页面
						topIntent.putExtra("is_bind_wechat","1");
					}
					
				}else{
					topIntent.setClass(context, MyMassageActivity.class);//这里写要跳到的页面
				}
				context.startActivity(topIntent);

	        }

		} catch (Exception e) {}
	}
}
