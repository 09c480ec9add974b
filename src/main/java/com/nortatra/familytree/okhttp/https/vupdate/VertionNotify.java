/*
 * Shows one notification that follows an APK download. startNotify creates the manager and builder
 * that the other methods reuse, so it must run first. progressNotify updates the same notification
 * with a progress bar and percentage. successNotify makes the notification open the installer,
 * vibrates, launches the installer itself and then removes the notification.
 */
package com.nortatra.familytree.okhttp.https.vupdate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.nortatra.familytree.R;

import commonutils.GeneralUtil;
import commonutils.PhoneAndApkInfoUtil;

import java.io.File;

/**
 * 描述：版本跟新的通知工具类
 */
public class VertionNotify {
	/**
	 * Every notify and the cancel use this one id, 65536, so each call replaces the previous
	 * notification instead of adding another.
	 */
	private final int NotificationID = 1 << 16;
	private Context context;
	private NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager = null;

	public VertionNotify(Context context) {
		this.context = context;
	}

	/** 通知栏通知 */
	public void startNotify() {
		mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setTicker("正在下载新版本");
		builder.setContentTitle(PhoneAndApkInfoUtil.getApplicationName(context));
		builder.setContentText("正在下载,请稍后...");
		builder.setNumber(0);
		builder.setAutoCancel(true);
		mNotificationManager.notify(NotificationID, builder.build());
	}

	/** 下载成功通知 */
	public void successNotify(File file) {
		Uri uri = Uri.fromFile(new File(file.getPath()));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);
		builder.setContentText("下载完成,请点击安装");
		builder.setContentIntent(pendingIntent);
		mNotificationManager.notify(NotificationID, builder.build());
		// 下载成功时震动提示，震动时长500毫秒
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(500);
		// The installer opens right away. The notification is then cancelled and the manager
		// cleared, so startNotify must run again before another progress or success update.
		context.startActivity(intent);
		mNotificationManager.cancel(NotificationID);
		mNotificationManager = null;
	}

	/** 通知栏进度更新 */
	public void progressNotify(Long allSize, Long downSize) {
		// Both sizes are narrowed to int, so they must fit in an int for the bar to be right. For
		// example, 5,000,000 total and 1,250,000 done puts the bar at one quarter.
		int dCount = Long.valueOf(downSize).intValue();
		int tCount = Long.valueOf(allSize).intValue();
		builder.setProgress(tCount, dCount, false);
		builder.setContentInfo(GeneralUtil.getPercent(dCount, tCount));
		mNotificationManager.notify(NotificationID, builder.build());
	}
}
