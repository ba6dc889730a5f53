/*
 * Collects a phone number and password, checks them locally, and sends a login request that also
 * carries the push registration ID and a stored token. On success the annotated login callback
 * saves the user to the session. It then restarts the intent that asked for re-login, or starts
 * the wanted activity (the main screen by default); only in that second case does it save or blank
 * the remembered credentials, depending on the checkbox. Leaving by the title bar or the back key
 * posts a tab refresh event when tag is 1, and reopens the video detail screen if that was the
 * wanted target.
 */
package com.elralio.framework.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.elralio.framework.beans.UserInfo;
import com.elralio.framework.beans.UserInfoResult;
import com.elralio.framework.common.App;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.common.Session;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.core.cache.PreferencesManager;
import com.elralio.framework.core.util.MD5;
import com.elralio.framework.ui.main.MainActivity;
import com.elralio.framework.ui.main.VideoDetailActivity;
import com.elralio.framework.utils.ParamUtil;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

import org.simple.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
	private TextView tv_hint;
	private EditText login_tel_edit;
	private EditText login_pwd_edit;
	private TextView login_resetPwd;
	private CheckBox login_rememberPwd;
	/**
	 * Read from the "sourceIntent" extra that reLogin supplies. When it is non-null, a successful
	 * login restarts it instead of going to the default target.
	 */
	private Intent sourceIntent;
	/**
	 * Read from the "tag" extra, with 0 as the default. A value of 1 makes leaving this screen
	 * post "main_tabbar_refresh".
	 */
	private int tag=0;
	private boolean isChecked=false;
	/**
	 * Set from preferences on resume and from the fields in login(). The success callback stores
	 * these values, so they must match what was sent.
	 */
	private String tel="";
	private String pwd="";
	public static void login(Context ctx) {
		Intent intent = new Intent(ctx, LoginActivity.class);
		// Android requires NEW_TASK when an activity is started from a context that is not an
		// Activity.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	public static void login(Context ctx, int want_tag) {
		Intent intent = new Intent(ctx, LoginActivity.class);
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("tag", want_tag);
		ctx.startActivity(intent);
	}
	/**
	 * Passes the intent to resume after login as a parcelable extra.
	 */
	public static void reLogin(Context ctx, Intent sourceIntent) {
		Intent intent = new Intent(ctx, LoginActivity.class);
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("sourceIntent", sourceIntent);
		ctx.startActivity(intent);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_login;
	}

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
		getTitleBar().setTitleBackgroundRes(R.color.transparent);
		getTitleBar().setTitleTextColor(Color.parseColor("#ffffff"));
		getTitleBar().setLeftShow(R.drawable.white_back);
		findViewById(R.id.title_line).setVisibility(View.GONE);
		// This is null when the screen was opened through either login method, which selects the
		// default success path.
		sourceIntent = getIntent().getParcelableExtra("sourceIntent");
		tag=getIntent().getIntExtra("tag", 0);
		getTitleBar().setCenterShow("登录");
		initView();
	}

	private void initView() {
		login_tel_edit = (EditText) findViewById(R.id.login_tel_edit);
		login_pwd_edit = (EditText) findViewById(R.id.login_pwd_edit);
		login_resetPwd = (TextView) findViewById(R.id.login_resetPwd);
		login_rememberPwd = (CheckBox) findViewById(R.id.login_rememberPwd);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		setViewClick(R.id.login_resetPwd);
		setViewClick(R.id.login_lg_bt);
		setViewClick(R.id.login_reg_bt);
		setViewClick(R.id.tv_reg);
		login_rememberPwd.setOnCheckedChangeListener(listener);
		
		ToggleButton tb_password_type = (ToggleButton) findViewById(R.id.tb_password_type);
		tb_password_type.setOnCheckedChangeListener(passTypeListener);
		
		findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login_tel_edit.setText("");
				login_pwd_edit.setText("");
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so it replaces anything typed before leaving with the stored
		// values. The isEmpty checks turn a missing value into an empty field.
		tel = PreferencesManager.getInstance("personInfo").get("userName");
		pwd = PreferencesManager.getInstance("personInfo").get("userPwd");
		login_tel_edit.setText(TextUtils.isEmpty(tel)?"":tel);
		login_pwd_edit.setText(TextUtils.isEmpty(pwd)?"":pwd);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_lg_bt:
			login();
			break;
		case R.id.tv_reg :
		case R.id.login_reg_bt:
			RegActivity.reg(this);
			// Registration closes this screen, while forgot-password keeps it on the back stack.
			finish();
			break;
		case R.id.login_resetPwd:
			RegActivity.forgetPass(this);
			break;
		}
	}

	/**
	 * Switches the password field between visible and masked text as the toggle changes. The
	 * switch only ever selects the same field.
	 */
	CompoundButton.OnCheckedChangeListener passTypeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			EditText tmpEt = login_pwd_edit;
			switch (buttonView.getId()) {
				case R.id.tb_password_type:
					tmpEt = login_pwd_edit;
					break;
			}
			if (isChecked) {
				tmpEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				tmpEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Moves the cursor back to the end of the text after the input type changes.
			tmpEt.setSelection(tmpEt.getText().toString().length());
		}
	};


	/**
	 * The phone number is trimmed but the password is not, so spaces count toward the 6–16 length.
	 * Checks run in order and only the first failure is shown; for example, a 5-character password
	 * shows the too-short hint and sends no request.
	 */
	private void login() {
		tel = login_tel_edit.getText().toString().trim();
		pwd = login_pwd_edit.getText().toString();
		tv_hint.setVisibility(View.INVISIBLE);
		if (TextUtils.isEmpty(tel)) {
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("请输入手机号");
		} else if (!ParamUtil.isMobileNum(tel)) {
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("您输入的手机号格式不正确");
		} else if (TextUtils.isEmpty(pwd)) {
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("请输入密码");
		} else if (pwd.length() < 6) {
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("密码不能低于6位");
		} else if (pwd.length() > 16) {
			tv_hint.setVisibility(View.VISIBLE);
			tv_hint.setText("密码不能大于16位");

		}else {
			APIParams params = new APIParams();
			params.put("loginName", tel);
			params.put("password", pwd);
			
			//推送
			params.put("pushType", 2);
			params.put("pushId", JPushInterface.getRegistrationID(this));
			
			params.put("token", PreferencesManager.getInstance("token").get("token"));
			showProgressDialog("正在登录");
			
			// Passes this activity as the receiver; the reply comes back through the
			// login(APIResponse, boolean) method annotated with this URL.
			APIManager.getInstance().doGet("http://app.example/open/userinfo/login", params, this);
		}
	}
	
	

	@Override
	public void onTitleLeftClick() {
		super.onTitleLeftClick();
		if (tag == 1) {
			EventBus.getDefault().post("", "main_tabbar_refresh");
		}

		// Only the video detail screen is reopened; any other wanted activity is dropped when the
		// user leaves.
		Class<?> want_activity=App.getApp().getWantToActivity();
		if (want_activity!=null) {
			if (want_activity==VideoDetailActivity.class) {
				Intent intent = new Intent(this, want_activity);
				startActivity(intent);
			}
		}
		finish();
	}
	
	@Override
	public void onTitleRightClick() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tag == 1) {
				EventBus.getDefault().post("", "main_tabbar_refresh");
			}

			Class<?> want_activity=App.getApp().getWantToActivity();
			if (want_activity!=null) {
				if (want_activity==VideoDetailActivity.class) {
					Intent intent = new Intent(this, want_activity);
					startActivity(intent);
				}
			}
			finish();
			// Returning true consumes the back key, so the default back handling does not also
			// run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onApiCompleted() {

	}

	@APICallback(url = "http://app.example/open/userinfo/login", bean = UserInfoResult.class)
	public void login(APIResponse res, boolean isSuccess) {
		disMissDialog();
		tv_hint.setVisibility(View.INVISIBLE);
		if (isSuccess) {
			UserInfoResult userInfoResult = (UserInfoResult) res.getData();
			UserInfo userInfo = userInfoResult.getData();
			Session.getInstance().saveUser(userInfo);
			isChecked = login_rememberPwd.isChecked();
			if (sourceIntent != null) {
				// setFlags replaces any flags the source intent already had with BROUGHT_TO_FRONT.
				sourceIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(sourceIntent);
				finish();
			} else {
				Class<?> want_activity=App.getApp().getWantToActivity();
				Intent intent;
				if (want_activity!=null) {
					intent=new Intent(this, want_activity);
				} else {
					intent = new Intent(this, MainActivity.class);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				
				// finish() only schedules the close, so these preference writes still run.
				if (isChecked) {
					PreferencesManager.getInstance("personInfo").put("userName", tel);
					PreferencesManager.getInstance("personInfo").put("userPwd", pwd);
					// Also stores the lowercase MD5 hex of the password under HX_PWD.
					PreferencesManager.getInstance("personInfo").put("HX_PWD", MD5.encrypt(pwd).toLowerCase());
				}else {
					PreferencesManager.getInstance("personInfo").put("userName", "");
					PreferencesManager.getInstance("personInfo").put("userPwd", "");
					PreferencesManager.getInstance("personInfo").put("HX_PWD", "");
				}
			}
		} else {
			// An empty message is shown as a server-timeout hint.
			if (TextUtils.isEmpty(res.getMessage())) {
				tv_hint.setVisibility(View.VISIBLE);
				tv_hint.setText("连接服务器超时，请重新登陆");
			} else {
				tv_hint.setVisibility(View.VISIBLE);
				tv_hint.setText(res.getMessage());
			}
		}
	}
	/**
	 * Keeps isChecked in step with the remember checkbox.
	 */
	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			LoginActivity.this.isChecked = isChecked;
		}
	};
	
}
