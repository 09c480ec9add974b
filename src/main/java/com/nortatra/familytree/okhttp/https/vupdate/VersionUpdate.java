/*
 * Downloads an APK into an apk folder and can resume a partial download, reporting to the
 * activity, which must implement VersionUpdateCallBack. executeDownloadApk picks the folder and
 * derives the file name from the URL. It gets the expected size from SPUtil or from the server,
 * then calls down with the number of bytes already on disk. down requests the rest with an HTTP
 * Range header and appends it. Success and failure are posted to the UI thread, while progress is
 * reported on the downloading thread.
 */
package com.nortatra.familytree.okhttp.https.vupdate;

import android.app.Activity;
import android.os.Environment;

import commonutils.GeneralUtil;
import commonutils.SPUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述：版本升级下载
 */
public class VersionUpdate {
	private File file;
	private String apk_dir;
	private String apkPath;
	private String fileName;
	public long remoteFileSize = 0;
	public  long localFileSize;

	private VersionUpdateCallBack callBack = null;
	private Activity activity;

	/**
	 * 
	 * @param activity
	 *            :和及VersionUpdateCallBack
	 */
	public VersionUpdate(Activity activity) {
		this.activity = activity;
		// The cast throws ClassCastException at construction if the activity does not implement
		// VersionUpdateCallBack.
		this.callBack = (VersionUpdateCallBack) activity;
	}

	/**
	 * apk下载的路径
	 */
	private void initApkDir() {
		if (GeneralUtil.isHasSdcard()) {
			apk_dir = activity.getFilesDir().getAbsolutePath() + "/apk/";
		} else {
			apk_dir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/apk/";
		}
		File dir = new File(apk_dir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * @param url
	 *            :apk的下载地址
	 * 
	 * */
	public void executeDownloadApk(final String url) {
		try {
			initApkDir();
			// The name is everything after the last slash, e.g. ".../files/app-2.apk" gives
			// "app-2.apk". It is both the file name on disk and the SPUtil key for the remote
			// size.
			fileName = url.substring(url.lastIndexOf("/") + 1);
			apkPath = apk_dir + fileName;
			file = new File(apkPath);
			//获取远程文件大小
			long tmpFileSize=SPUtil.getLong(activity,fileName,0);
			// A stored 0 means no size is cached yet, so the server is asked once and its answer
			// is kept under the file name for later resumes.
			if(tmpFileSize==0){
				remoteFileSize = getRemoteFileSize(url);
				SPUtil.putLong(activity,fileName,remoteFileSize);
			}else{
				remoteFileSize =SPUtil.getLong(activity,fileName);
			}
			//如果本地文件存在，进行大小校验
			if (file.exists()) {
				long existingSize = file.length();
				// A partial file resumes from its length, e.g. 4096 bytes on disk sends
				// "bytes=4096-". A file at least as large as the remote size is reported as done
				// without any request.
				if (existingSize < remoteFileSize) {
					down(url, existingSize, apkPath);//从已有位置继续下载
				} else {
					runSuccess();
				}
			} else {
				file.createNewFile();
				down(url, 0, apkPath);//开始下载
			}
			localFileSize = file.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分段下载
	 * @param url
	 * @param localFileSize
	 * @param apkPath
	 */
	public void down(final String url, final long localFileSize,
			final String apkPath) {
		long currentSize = localFileSize;
		HttpURLConnection connection = null;
		InputStream is = null;
		try {
			URL murl = new URL(url);
			connection = (HttpURLConnection) murl.openConnection();
			connection.setRequestProperty("User-Agent", "NetFox");
			connection.setRequestProperty("Range", "bytes="
					+ currentSize + "-");
			is = connection.getInputStream();

			byte buf[] = new byte[1024];
			RandomAccessFile as = new RandomAccessFile(apkPath, "rw");
			// Writing starts at the resume offset, so bytes already on disk stay and the new data
			// follows them.
			as.seek(currentSize);
			int len = 0;
			while ((len = is.read(buf, 0, 1024)) > 0) {
				as.write(buf, 0, len);
				// This runs on the calling thread, not through runOnUiThread, and reports the
				// file's current length against the cached remote size.
				callBack.downProgress(remoteFileSize, file.length());
			}
			// Success needs the file length to equal the cached size exactly; a shorter or longer
			// file reports failure.
			if (file.length() == remoteFileSize) {
				runSuccess();
			}else{
				runFail("下载失败");
			}
		} catch (Exception e) {
			runFail("网络连接异常");
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 获取远程文件的大小 */
	public long getRemoteFileSize(String url) {
		long size = 0;
		try {
			URL hrlUrl = null;
			HttpURLConnection connection = null;
			hrlUrl = new URL(url);
			connection = (HttpURLConnection) hrlUrl.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept-Language", "zh-CN");
			connection.setRequestProperty("Charset", "UTF-8");
			// getContentLength returns -1 when the server sends no length, and size stays 0 if the
			// request throws.
			size = connection.getContentLength();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	/** 下载成功后的方法 */
	public void runSuccess() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				callBack.downSuccess(file);
			}
		});
	}

	/** 下载失败后的方法 */
	public void runFail(final String msg) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				callBack.downFail(msg);
			}
		});
	}

	/** 回调下载的：成功、失败、进度 */
	public interface VersionUpdateCallBack {
		void downSuccess(File file);
		void downProgress(Long allsize, Long size);
		void downFail(String msg);
	}
}
