/*
 * Downloads a URL into the app's external cache directory, resumes from the bytes already on disk,
 * and reports the outcome on the UI thread through a callback. The expected size is fetched once
 * and cached in SPUtil under the file name, so later calls compare the local length with that
 * cached size and don't ask the server again. All network work runs on the calling thread, so
 * executeDownloadFile must be called off the main thread.
 */
package com.nortatra.familytree.util;

import android.app.Activity;

import commonutils.SPUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownSpxPlay{

	public long localFileSize;

	private File file;

	private String fileName;

	private Activity activity;

	public long remoteFileSize = 0;

	private DownSpxPlayCallBack callBack;

	public DownSpxPlay(Activity activity,DownSpxPlayCallBack callBack) {

		this.activity = activity;
		this.callBack = callBack;
	}

	public void executeDownloadFile(String path) {
		fileName = path.substring(path.lastIndexOf("/") + 1);
		file = new File(activity.getExternalCacheDir() + "/" + fileName);
		// A stored size of 0 or less means no size has been cached yet. When the server reports
		// its length as unknown (-1), the call also takes the failure branch.
		if (SPUtil.getLong(activity, fileName,0) <= 0){
			remoteFileSize = getRemoteFileSize(path);
			if (remoteFileSize <= 0) {
				localFileSize = file.length();
				runFail("下载失败");
				return;
			}
			SPUtil.putLong(activity, fileName, remoteFileSize);
		}
		else {
			remoteFileSize = SPUtil.getLong(activity, fileName);
		}
		if (file.exists()) {
			// Resumes a partial file. With 2000 of 5000 bytes present, down requests bytes=2000-
			// and writes from offset 2000. A file at or beyond the cached size counts as done.
			if (file.length() < remoteFileSize) {
				down(path, file.length(), activity.getExternalCacheDir() + "/" + fileName);
			}else{
				try {
					runSuccess();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				file.createNewFile();
				down(path, 0, activity.getExternalCacheDir() + "/" + fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		localFileSize = file.length();
	}

	public void down(String dlw, long start, String targetFileName) {
		HttpURLConnection con = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(dlw);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("User-Agent", "NetFox");
			con.setRequestProperty("Range", "bytes=" + start + "-");
			inputStream = con.getInputStream();
			RandomAccessFile oSavedFile = new RandomAccessFile(targetFileName, "rw");
			oSavedFile.seek(start);
			byte[] b = new byte[1024];
			int nRead;
			while ((nRead = inputStream.read(b, 0, 1024)) > 0) {
				oSavedFile.write(b, 0, nRead);
			}
			// The whole file length must match the cached size, not just the bytes read in this
			// call. A server that ignores Range and sends the full body therefore makes the file
			// too long, and the result is reported as a failure.
			if (file.length() == remoteFileSize) {
				runSuccess();
			}else{
				runFail("下载失败");
			}
		} catch (Exception e) {
			runFail("下载异常");
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (con != null) {
					con.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public long getRemoteFileSize(String dlw) {
		int fileSize = 0;
		try {
			URL url = new URL(dlw);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setRequestProperty("Accept-Language", "zh-CN");
			con.setRequestProperty("Charset", "UTF-8");
			fileSize = con.getContentLength();
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSize;
	}

	public void runSuccess(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callBack.downSuccess(file);
			}
		});
	}

	public void runFail(final String msg){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callBack.downFail(msg);
			}
		});
	}

	public interface  DownSpxPlayCallBack{
		public void downSuccess(File file);
		public void downFail(String msg);
	}

}
