/*
 * Shows a dialog with take, choose and cancel options and hands the chosen action to a PhotoUtils
 * helper. The helper gets either the params set through setParam or a fresh default PhotoParams.
 * The host activity must forward its onActivityResult to this dialog so the helper can pass
 * results to the listener set through setOnPhotoResultListener. The context must be an Activity,
 * because it is cast when the helper is built and again on each click.
 */
package com.elralio.framework.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elralio.framework.lib.widget.wheel.WheelView;
import com.elralio.meizhuang.R;

public class SelectPhotoDiaLog extends Dialog implements View.OnClickListener {
	private TextView songda_shijian_select_cancle;
	private TextView songda_shijian_select_ok;
	private PhotoUtils photoUtils;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private Context mContext;
	PhotoParams mParam;

	public SelectPhotoDiaLog(Context context) {
		super(context, R.style.DialogStyle_black);
		mContext = context;
		init();
	}

	public SelectPhotoDiaLog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
		init();
	}

	protected SelectPhotoDiaLog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		init();
	}

	private void init() {
		View view = View.inflate(mContext, R.layout.dialog_choice_pic, null);
		TextView take = (TextView) view.findViewById(R.id.tv_take);
		TextView choice = (TextView) view.findViewById(R.id.tv_choice);
		TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
		
		photoUtils = new PhotoUtils((Activity)mContext);
		take.setOnClickListener(this);
		choice.setOnClickListener(this);
		cancel.setOnClickListener(this);
		setContentView(view);
		
	}
	public void setParam(PhotoParams params) {
		mParam = params;
	}
	
	
	
	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the switch for every option, so the cancel option needs
		// no case of its own.
		cancel();
		switch (v.getId()) {
		case R.id.tv_take:
			PhotoParams params = new PhotoParams();
			// When params were set, that same instance is reused on every click. Otherwise each
			// click builds new defaults, which also means new file URIs.
			if(mParam != null){
				params = mParam;
			}
			photoUtils.takePicture((Activity)mContext, params);
			break;
		case R.id.tv_choice: 
			PhotoParams photoParams = new PhotoParams();
			if(mParam != null){
				photoParams = mParam;
			}
			
			photoUtils.selectPicture((Activity)mContext, photoParams);
			break;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		photoUtils.onActivityResult(requestCode, resultCode, data);
	}
	
	public void setOnPhotoResultListener(PhotoUtils.OnPhotoResultListener onPhotoResultListener) {
		photoUtils.setOnPhotoResultListener(onPhotoResultListener);
	}
}
