/*
 * Asks the server for the latest version and, depending on the reply, either starts a background
 * download of a new APK or asks the user first. versionUpdateRequest sends the request. The
 * callback reads the reply, stores the download URL in apkUrl and shows the dialog, whose buttons
 * come back to this class through the DialogAction methods. updateType 1 marks a check the user
 * asked for, and only that kind of check gets a toast when no update is offered.
 */
package com.nortatra.familytree.util;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.UpdateService;
import com.nortatra.familytree.attre.HttpAddress;
import com.nortatra.familytree.base.TopActivity;
import com.nortatra.familytree.callback.HttpCallBack;
import com.nortatra.familytree.okhttp.https.HttpRequest;
import com.nortatra.familytree.vo.request.VersionReqBean;

import commonutils.ActivityManager;
import commonutils.NetWorkUtil;
import commonutils.PhoneAndApkInfoUtil;
import commonutils.SPUtil;
import commonutils.StringUtil;

import customviews.CstWarnDialog;
import customviews.ToastUtil;

import okhttp3.Headers;

/**
 * 类描述：软件版本更新
 */
public class VersionUpdateUtil implements CstWarnDialog.DialogAction{

	/**activity*/
	private TopActivity activity ;

	/**提示框*/
	private CstWarnDialog cstWarnDialog;

	/**apk更新下载地址*/
	private String apkUrl = "" ;

	/**更新类型*/
	private int updateType = 0 ;

	HttpCallBack callback = new HttpCallBack(activity){
		@Override
		protected void onSuccess(Headers headers, JSONObject json, int id) {
			super.onSuccess(headers, json, id);
			activity.dismissProgressDialog();
			// Type "1" forces the update whatever the version. Otherwise an update is offered only
			// when the reply's version differs from the installed version name.
			if("2000".equals(json.getString("code"))){
				JSONObject data = json.getJSONObject("data");
				if(data!=null){
					String version = data.getString("version");
					String type = data.getString("type");
					String notice = data.getString("notice");
					if(type.equals("1")){//强制更新
						apkUrl = data.getString("url");
						SPUtil.putString(activity,"mew_version",apkUrl);
						// This flag makes cancelAction exit the app, and nothing here sets it back
						// to false.
						SPUtil.putBoolean(activity,FamilyApplication.app_version,true);
						cstWarnDialog.showDialogAndSureOrCancel(notice+"当前为强制更新",0,null,null,VersionUpdateUtil.this);
					}else if(!StringUtil.isEmpty(version) && !PhoneAndApkInfoUtil.getVersionName(activity).equals(version)){
						apkUrl = data.getString("url");
						// Connected type 1 is Android's WIFI type, matching the dialog text, so on
						// WIFI the download starts without asking and on other networks the user
						// is asked first.
						if(NetWorkUtil.getConnectedType(activity)==1){
							toUpService();
						}else{
							cstWarnDialog.showDialogAndSureOrCancel("发现新版本，您当前处于非WIFI环境，是否更新？",0,null,null,VersionUpdateUtil.this);
						}
					}
				}else {
					if (updateType == 1){
						ToastUtil.showToast(activity,"当前已是最新版本");
					}
				}
			}
		}
		@Override
		public void onFailure(int statusCode, String error_msg, int id) {
			if(activity!=null){
				super.onFailure(statusCode, error_msg, id);
				activity.dismissProgressDialog();
				ToastUtil.showToast(activity,"版本更新请求失败");
			}
		}
	};

	public VersionUpdateUtil(TopActivity activity, int updateType){
		this.activity = activity ;
		cstWarnDialog = new CstWarnDialog(activity) ;
		this.updateType = updateType;
	}

	/**
	 * 版本更新请求
	 */
	public void versionUpdateRequest(){
		VersionReqBean params = new VersionReqBean() ;
		HttpRequest httpRequest = HttpRequest.getInstance()  ;
		httpRequest.setUrl(HttpAddress.UPDATE_VERSION);
		httpRequest.setReqBean(params);
		httpRequest.start(callback);
	}

	public void toUpService(){
		Intent updateIntent = new Intent(activity,UpdateService.class);
		updateIntent.putExtra("apk_url", apkUrl);
		activity.startService(updateIntent);
		ToastUtil.showToast(activity,"正在后台进行下载，稍后会自动安装");
	}

	@Override
	public void sureAction() {

	}

	@Override
	public void sureAndCancleAction(int param) {
		toUpService();
	}

	@Override
	public void cancelAction() {
		// Once the forced-update flag is stored, cancelling calls exitSystem instead of just
		// closing the dialog.
		if(SPUtil.getBoolean(activity,FamilyApplication.app_version)){
			ActivityManager.getActivityManager().exitSystem(activity);
		}
	}
}
