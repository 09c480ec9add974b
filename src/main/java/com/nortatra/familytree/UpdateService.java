/*
 * Downloads an APK from a URL given in the starting intent, shows download progress in a
 * notification, and opens the package installer when the download finishes. onCreate prepares the
 * download folder, and onStartCommand starts an xUtils download into a file named by the current
 * millisecond time. The download callback then drives everything else. Its onStart creates the
 * notification manager and builder that onLoading, onSuccess and onFailure reuse, and all of them
 * share one notification id.
 */
package com.nortatra.familytree;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;

public class UpdateService extends Service {
    /**
     * Set in onCreate, before any start command arrives, and ends in a slash, so a file name is
     * appended to it directly.
     */
    private String APK_dir = "";
    private String APK_url = "";
    /**
     * Every notify and cancel call uses this id, so each update replaces the previous notification
     * instead of adding another.
     */
    private final int NotificationID = 0x10000;
    private NotificationManager mNotificationManager = null;
    private HttpHandler<File> mDownLoadHelper;
    private NotificationCompat.Builder builder;


    @Override
    public void onCreate() {
        super.onCreate();
        //初始化创建目录
        initAPKDir();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the service after its process was
        // killed; there is no URL then, so this start is stopped and not scheduled again.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        //接收apk地址
        APK_url = intent.getStringExtra("apk_url");
        // Naming the file by the millisecond time gives each start its own target file under
        // APK_dir.
        long tmp = System.currentTimeMillis();
        DownFile(APK_url, APK_dir + tmp);
        return super.onStartCommand(intent, flags, startId);
    }

    private void initAPKDir() {
        if (isHasSdcard()) {
            APK_dir = getApplicationContext().getFilesDir().getAbsolutePath() + "/apk/download/";
        } else {
            //默认外存目录
            APK_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apk/download/";
        }
        // mkdirs also creates any missing parent folders, and runs only when the folder is absent.
        File file = new File(APK_dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    //是否有sd卡
    private boolean isHasSdcard() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    //初始化通知内容

    private NotificationCompat.Builder getNotificationBuilder(NotificationManager mNotificationManager, String title, String tip) {
        // Channels exist only from API 26, and there a notification posted to a channel id that
        // was never created is not shown. Creating an existing channel id again leaves its
        // importance unchanged, so repeated downloads can call this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Download_APK", "download_apk", NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);  //不闪灯
            channel.enableVibration(false); //是否震动通道默认是true
            channel.setBypassDnd(false);//可否绕过 请勿打扰模式,默认false
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(this,"Download_APK");
        Notification notification = localBuilder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        localBuilder.setContentTitle(title);
        localBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        // Progress updates call notify many times, and this limits any alert to the first post.
        localBuilder.setOnlyAlertOnce(true);
        localBuilder.setContentText(tip);
        localBuilder.setSmallIcon(R.mipmap.ic_launcher);
        localBuilder.setAutoCancel(false);
        localBuilder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        return localBuilder;
    }

    //下载文件方法
    private void DownFile(String Url, String filePath) {
        HttpUtils httpUtils = new HttpUtils();
        // The returned handler can cancel the transfer. The callbacks below run as the transfer
        // proceeds, starting with onStart.
        mDownLoadHelper = httpUtils.download(Url, filePath, true, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                // Later callbacks read these fields, so they depend on onStart having run first.
                mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                builder = getNotificationBuilder(mNotificationManager,getApplicationName(), "\u6b63\u5728\u4e0b\u8f7d,\u8bf7\u7a0d\u540e...");

                mNotificationManager.notify(NotificationID, builder.build());
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // setProgress takes ints, so the byte counts are narrowed. For example, total 2048
                // and current 512 draw a quarter-full bar.
                int percents = Long.valueOf(current).intValue();
                int max = Long.valueOf(total).intValue();
                builder.setProgress(max, percents, false);
                builder.setContentInfo(getPercent(percents, max));
                mNotificationManager.notify(NotificationID, builder.build());
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //如果 SDK 版本 >= 24，即：Build.VERSION.SDK_INT >= 24，使用下面的方式
                    uri = FileProvider.getUriForFile(UpdateService.this, getPackageName()+".fileprovider",
                            new File(responseInfo.result.getPath()));
                } else {
                    // 如果 SDK 版本 < 24，即：Build.VERSION.SDK_INT < 24，使用以前的方式
                    uri = Uri.fromFile(new File(responseInfo.result.getPath()));
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 下载完自动打开
                // The read grant lets the installer open the content URI, and NEW_TASK is required
                // to start an activity from a Service.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                // Tapping the notification sends this same install intent.
                PendingIntent contentIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
                builder.setContentText("\u4e0b\u8f7d\u5b8c\u6210,\u8bf7\u70b9\u51fb\u5b89\u88c5");
                builder.setContentIntent(contentIntent);
                mNotificationManager.notify(NotificationID, builder.build());
                //震动提示
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // vibrate needs the VIBRATE permission, and the argument is the duration in
                // milliseconds.
                vibrator.vibrate(1000);
                // The installer opens at once, then the service stops and the notification that
                // was just updated is removed.
                startActivity(intent);
                stopSelf();
                mNotificationManager.cancel(NotificationID);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                mNotificationManager.cancel(NotificationID);
                Toast.makeText(getApplicationContext(), "\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                mDownLoadHelper.cancel();
            }
        });
    }


    // 格式化进度
    private String getPercent(int value, int max) {
        // The pattern multiplies by 100 and keeps two decimals, so getPercent(512, 2048) turns
        // 0.25 into 25.00%. With max 0, the division is on doubles, so it does not throw.
        DecimalFormat df2 = new DecimalFormat("0.00%");
        double fenmu = value * 1.0;
        double fenzi = max * 1.0;
        String percent = df2.format(fenmu / fenzi);
        return percent;
    }

    //获取你应用的名字
    private String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            // Flags 0 request no extra metadata, and only the label is read from the result.
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }
}
