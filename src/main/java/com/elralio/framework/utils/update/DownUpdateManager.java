/*
 * Decides whether to offer an app upgrade and shows the prompt for it. The constructor stores the
 * version data reported by the server. checkVersion compares the server version code with the
 * installed one and records the result in the shared App.upgrade flag. When the server version is
 * newer, it builds a non-cancelable dialog whose confirm button starts NotificationUpdateActivity
 * with the download URL and sets the App download flag. up_url is static, so each new instance
 * replaces the URL that every other instance reads.
 */
package com.elralio.framework.utils.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elralio.framework.common.App;
import com.elralio.framework.utils.CommonUtils;
import com.elralio.meizhuang.R;

public class DownUpdateManager {
	
	private static final String TAG = "DownUpdateManager";
	
	private Context mContext;
	
	private Dialog mDialog;
	
	
	private App app = null;
	
	private boolean isInstall;
	

	/**
	 * apk应用的下载地址
	 */
	public static String up_url = "";

	/**
	 * service 返回来的最新的版本号
	 */
	private int up_sversion = 0;

	/**
	 * service 返回的新版本更新信息
	 */
	private String up_msg = "";

	private String version_string = "";

	public DownUpdateManager(Context context, String version_string,
			String url, int versionid, String msg, boolean isInstall) {
		mContext = context;
		up_url = url;
		up_sversion = versionid;
		up_msg = msg;
		this.version_string = version_string;
		this.isInstall = isInstall;
		// The App instance is captured once here; checkVersion and the confirm button both write
		// flags on it.
		this.app = App.getApp();
	}

	/**
	 * 进行下载文件版本 如果服务的sversion大于本机版本则提示更新
	 * 如果服务版本小于本机版本则不提示更新
	 * 
	 * @param activity
	 */
	public void checkVersion(final Activity activity) {
		try {
			// Example: server code 12 against installed 11 gives true and shows the dialog; 11
			// against 11 gives false, so equal codes never prompt.
			if (isUpdate(up_sversion)) {
				app.upgrade = true;
				showUpdateDialog(activity);
			} else {
				app.upgrade = false;
			}
		} catch (Exception e) {
			Log.e(TAG, "版本更新异常");
			e.printStackTrace();
		}
	}

	public void showUpdateDialog(Context context) {
		// Replaces the constructor context, so the dialog and the later startActivity both use
		// this one.
		mContext = context;
		showNoticeDialog(version_string, up_url, up_sversion, up_msg);
	}
	
	private boolean isUpdate(int ver) throws Exception {
		int v = CommonUtils.getVersionCode();
		return ver > v;
	}

	/**
	 * 更新提醒 对话框
	 */
	private void showNoticeDialog(String version_string, final String url,
			final int sversion, String updateMsg) {
		mDialog = new Dialog(mContext,R.style.loadingDialogStyle);
		View view = View.inflate(mContext, R.layout.update_version, null);
		mDialog.setContentView(view);

		TextView update_message = (TextView) view
				.findViewById(R.id.update_message);
		TextView update_version_string = (TextView) view
				.findViewById(R.id.update_version_string);
		update_version_string.setText("更新提示" + version_string);

		Button btn_update_cancel = (Button) view
				.findViewById(R.id.btn_update_cancel);
		btn_update_cancel.setText("以后再说");

		Button btn_update_ok = (Button) view.findViewById(R.id.btn_update_ok);
		btn_update_ok.setText("现在更新");

		update_message.setText(updateMsg);
		// Together with setCanceledOnTouchOutside(false), this keeps the back key and taps outside
		// from closing the dialog; only the two buttons close it.
		mDialog.setCancelable(false);

		btn_update_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The dialog is dismissed first, then the download screen is launched with the URL
				// under the "url" extra.
				mDialog.dismiss();
				Intent it = new Intent(mContext,
						NotificationUpdateActivity.class);
				it.putExtra("url", url);
				mContext.startActivity(it);
				app.setDownload(true);
			}
		});

		btn_update_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isInstall) {
				}
				mDialog.dismiss();
			}
		});
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}
	
}
