/*
 * Runs once at process start and sets up state that the rest of the app reads through public
 * static fields. onCreate stores the instance in myApplication and configures the OkHttpFinal and
 * NoHttp HTTP clients and the ImageLoader. It then opens the ACache, copies the launcher icon into
 * private storage, and creates a main-thread Handler and a five-thread pool. Device data and
 * third-party SDK setup wait for agreeProtocol, which dereferences myApplication and so only works
 * after onCreate has run. attachBaseContext installs MultiDex before any of this.
 */
package com.nortatra.familytree;

import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocationClient;
import com.nortatra.familytree.okhttp.https.OkHttpFinal;
import com.nortatra.familytree.okhttp.https.OkHttpFinalConfiguration;
import com.nortatra.familytree.okhttp.https.Part;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import commonutils.ACache;
import commonutils.PhoneAndApkInfoUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.Interceptor;

public class FamilyApplication extends MultiDexApplication {

    /**
     * Assigned at the start of onCreate and null before that; agreeProtocol and other static users
     * depend on it being set.
     */
    public static FamilyApplication myApplication;
    //分享方式
    public static int share_type;

    public static int is_show_mall;

    public static IWXAPI mWxApi;

    public static Handler mHandler;
    //系统版本号
    public static String system_version;
    //系统类型
    public static String system;
    //App应用版本号
    public static String app_version;
    //app name
    public static String app_name;
    //设备型号
    public static String device_name;

    public static String device_id;

    public static int WX_PAY_TYPE;

    public static int wxPayType;

    public static int WX_FLAG;

    public static boolean isSetPassword;//用户是否设置了操作密码

    public static boolean isOpenBook;

    public static ACache jsonCache;

    public static String share_vid = "";

    public static ExecutorService threadPool;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        initOkHttpFinal();
        initNoHttp();
        initImage();
        jsonCache = ACache.get(this);
        readShareIcon();
        init();
        // Fixed pool of five threads shared app-wide; a sixth task submitted while five are
        // running waits in the queue until a thread frees up.
        threadPool = Executors.newFixedThreadPool(5);
    }

    /**
     * Fills the device and app fields below, records the location privacy consent, creates and
     * registers the IWXAPI and starts JPushInterface. It is static and reaches everything through
     * myApplication, so calling it before onCreate would fail.
     */
    public static void agreeProtocol() {
        // 文件应用名称
        FamilyApplication.app_name = "" + PhoneAndApkInfoUtil.getApplicationName(myApplication.getApplicationContext());
        // 应用版本信息
        FamilyApplication.app_version = "" + PhoneAndApkInfoUtil.getVersionName(myApplication.getApplicationContext());
        // 手机imei号
        FamilyApplication.device_id = PhoneAndApkInfoUtil.getPhoneImmi(myApplication.getApplicationContext());
        // 手机系统版本号
        FamilyApplication.system_version = PhoneAndApkInfoUtil.getSystemVersion();
        FamilyApplication.system = "android";
        FamilyApplication.device_name = PhoneAndApkInfoUtil.getPhoneModel();
        //如果用户同意
        AMapLocationClient.updatePrivacyAgree(myApplication, true);
        AMapLocationClient.updatePrivacyShow(myApplication, true, true);
        //微信
        FamilyApplication.mWxApi = WXAPIFactory.createWXAPI(myApplication, "WX_APP_ID_PLACEHOLDER",true);
        // 将该app注册到微信
        FamilyApplication.mWxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        //极光推送
        JPushInterface.setDebugMode(false);
        JPushInterface.init(myApplication);
    }

    private void init() {
        // onCreate runs on the main thread, so this Handler is bound to the main looper and
        // anything posted to it runs on the UI thread.
        mHandler = new Handler();
    }

    public Handler getHandler() {
        return mHandler;
    }

    private void initOkHttpFinal() {
        // Empty common params, empty headers and no interceptors, so requests through OkHttpFinal
        // carry nothing extra; the 8000 timeout is configured apart from NoHttp's 15 * 1000 and 30
        // * 1000 below.
        ArrayList<Part> commenParams = new ArrayList<Part>();
        Headers commenHeaders = new Headers.Builder().build();
        ArrayList<Interceptor> interceptors = new ArrayList<Interceptor>();
        OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder()
                .setCommenParams(commenParams)//设置公有参数
                .setCommenHeaders(commenHeaders)//设置公有头
                .setTimeout(8000)//设置连接超时时间
                .setInterceptors(interceptors)//添加拦截器
                .setDebug(false);//设置是否是调试模式
        OkHttpFinal.getInstance().init(builder.build());
    }

    private void initImage() {
        // Loader threads run two steps below normal priority; only one size per image is kept in
        // memory; disk cache files are named by MD5. The disk cap is 100 * 1024 * 1024 =
        // 104,857,600 bytes, and LIFO order serves the most recently requested image first.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        ImageLoader.getInstance().init(configuration);
    }


    // 将assets中的图标复制到内部存储
    private void readShareIcon() {
        try {
            // The asset is rewritten into private files under the same name on every launch, since
            // MODE_PRIVATE replaces an existing file. Any IOException is only printed.
            InputStream is = getAssets().open("ic_launcher.png");
            FileOutputStream fos = this.openFileOutput("ic_launcher.png",Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                // read returns the count actually filled, so a final chunk of, say, 300 bytes
                // writes 300 bytes, not the whole 1024-byte buffer; -1 ends the loop at end of
                // stream.
                fos.write(buffer, 0, length);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes from secondary dex files can be
        // loaded by the time onCreate initialises the libraries.
        MultiDex.install(this);
    }

    private void initNoHttp() {
        Logger.setTag("NoHttp");
        Logger.setDebug(false);
        // Both responses and cookies persist in the database, so they survive restarts;
        // OkHttpNetworkExecutor makes OkHttp the transport under NoHttp.
        NoHttp.initialize(this, new NoHttp.Config()
                .setConnectTimeout(15 * 1000)//设置连接超时时间
                .setReadTimeout(30 * 1000)//设置服务器超时时间
                .setCacheStore(
                        new DBCacheStore(this)//数据库缓存
                                .setEnable(true)//启用数据库缓存
                )
                .setCookieStore(
                        new DBCookieStore(this)//数据库cookie存储
                                .setEnable(true)//启用数据库cookie存储
                )
                .setNetworkExecutor(new OkHttpNetworkExecutor())//使用okHttp作为底层
        );
    }
}
