/*
 * Serves both account registration and password reset on one screen, chosen by the boolean
 * "isforget" extra that forgetPass sets and reg leaves unset. On every click, onClick reads the
 * phone, code and password fields and checks them in a fixed order, showing the first failure in
 * error_toast. Once the checks pass, it posts requests through APIManager with this activity as
 * receiver, and each reply reaches the @APICallback method whose url matches the request address.
 * A MyCount timer locks the get-code button for 60 seconds after each code request, and onDestroy
 * cancels it.
 */
package com.elralio.framework.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elralio.framework.beans.UserInfo;
import com.elralio.framework.beans.UserInfoResult;
import com.elralio.framework.common.App;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.common.Session;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.core.api.KsfcBaseResult;
import com.elralio.framework.core.cache.PreferencesManager;
import com.elralio.framework.ui.main.MainActivity;
import com.elralio.framework.utils.ParamUtil;
import com.elralio.framework.utils.UIUtil;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

public class RegActivity extends BaseActivity
{


    private Button reg_getCode_bt;
    private EditText reg_tel_edit;
    private EditText reg_pwd_edit;
    private EditText reg_rePwd_edit;
    private EditText et_yaoqingma;

    private EditText reg_code_edit;
    private TextView reg_log;
    private TextView error_toast;
    private LinearLayout reg_login;
    /**
     * Set once in onActivityCreate from the intent extra. It picks the title, button text,
     * password hint, visible rows, SMS bizcode and the endpoint that the submit button posts to.
     */
    private boolean isForget = false;
    /**
     * Holds the most recently started timer so onDestroy can cancel it; stays null until a phone
     * number first passes the get-code checks.
     */
    private MyCount countDown;

    /**
     * Starts without the "isforget" extra, so getBooleanExtra falls back to false and the screen
     * opens in registration mode.
     */
    public static void reg(Context context)
    {
        Intent intent = new Intent(context, RegActivity.class);
        context.startActivity(intent);
    }

    /**
     * The extra key must match the one read in onActivityCreate, or the screen silently opens in
     * registration mode.
     */
    public static void forgetPass(Context context)
    {
        Intent intent = new Intent(context, RegActivity.class);
        intent.putExtra("isforget", true);
        context.startActivity(intent);
    }

    @Override
    public void onTitleRightClick()
    {

    }

    @Override
    protected int getLayoutID()
    {

        return R.layout.activity_regist;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState)
    {
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
        getTitleBar().setTitleBackgroundRes(R.color.transparent);
        findViewById(R.id.title_line).setVisibility(View.GONE);

        isForget = getIntent().getBooleanExtra("isforget", false);
        getTitleBar().setTitleTextColor(Color.parseColor("#ffffff"));
        getTitleBar().setLeftShow(R.drawable.white_back);

        // Must run before the mode branch below, because that branch calls setHint and
        // setVisibility on reg_pwd_edit and reg_login, which initView assigns.
        initView();

        if (isForget)
        {
            getTitleBar().setCenterShow("忘记密码");
            UIUtil.setTextView(this, R.id.reg_bt, "提交");
            // The invite-code row and its divider are hidden because the reset request built in
            // onClick sends no inviteCode.
            findViewById(R.id.ll_yaoqing).setVisibility(View.GONE);
            findViewById(R.id.view_yaoqing).setVisibility(View.GONE);

            reg_pwd_edit.setHint("请输入新密码");
            reg_login.setVisibility(View.GONE);
        } else
        {
            getTitleBar().setCenterShow("注册");
            UIUtil.setTextView(this, R.id.reg_bt, "注册");
            reg_pwd_edit.setHint("请输入密码");
            reg_login.setVisibility(View.VISIBLE);
        }
    }

    private void initView()
    {
        reg_tel_edit = (EditText) findViewById(R.id.reg_tel_edit);
        reg_code_edit = (EditText) findViewById(R.id.reg_code_edit);
        reg_pwd_edit = (EditText) findViewById(R.id.reg_pwd_edit);
        reg_rePwd_edit = (EditText) findViewById(R.id.reg_rePwd_edit);
        et_yaoqingma = (EditText) findViewById(R.id.et_yaoqingma);

        reg_getCode_bt = (Button) findViewById(R.id.reg_getCode_bt);
        reg_log = (TextView) findViewById(R.id.reg_log);
        error_toast = (TextView) findViewById(R.id.error_toast);
        reg_login = (LinearLayout) findViewById(R.id.reg_login);
        // These three ids are exactly the ones handled by the switch in onClick.
        setViewClick(R.id.reg_getCode_bt);
        setViewClick(R.id.reg_bt);
        setViewClick(R.id.reg_log);

        //密码可见性
        ToggleButton tb_password_type = (ToggleButton) findViewById(R.id.tb_password_type);
        tb_password_type.setOnCheckedChangeListener(passTypeListener);

        //清空输入框
        findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reg_pwd_edit.setText("");
                reg_tel_edit.setText("");
                reg_code_edit.setText("");
            }
        });
    }

    /**
     * Switches the password field between visible and masked text. Both the tb_password_type case
     * and the fallback target reg_pwd_edit, so any button using this listener affects that field.
     */
    CompoundButton.OnCheckedChangeListener passTypeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            EditText tmpEt = reg_pwd_edit;
            switch (buttonView.getId())
            {
                case R.id.tb_password_type:
                    tmpEt = reg_pwd_edit;
                    break;
            }
            if (isChecked)
            {
                tmpEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else
            {
                tmpEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Puts the cursor at the end after the input type changes, so typing continues after
            // the last character; for "abc123" the selection is set to 6.
            tmpEt.setSelection(tmpEt.getText().toString().length());
        }
    };

    @Override
    public void onApiCompleted()
    {

    }

    /**
     * tel, code and pwd are overwritten at the start of every onClick, so the handlers always work
     * on the current field contents.
     */
    private String tel = "", code = "", pwd = "", rePwd = "";

    @Override
    public void onClick(View v)
    {
        tel = reg_tel_edit.getText().toString().trim();
        code = reg_code_edit.getText().toString().trim();
        // Unlike tel and code, the password is not trimmed, so leading and trailing spaces count
        // toward the 6 to 16 length check and are sent to the server.
        pwd = reg_pwd_edit.getText().toString();
        switch (v.getId())
        {
            case R.id.reg_getCode_bt://获取验证码
                // Hides any earlier error first, so a stale message does not stay on screen when
                // the checks now pass.
                error_toast.setVisibility(View.INVISIBLE);
                if (TextUtils.isEmpty(tel))
                {
                    error_toast.setVisibility(View.VISIBLE);
                    error_toast.setText("请输入手机号");
                } else if (!ParamUtil.isMobileNum(tel))
                {
                    error_toast.setVisibility(View.VISIBLE);
                    error_toast.setText("请输入正确的手机号");
                } else
                {
                    //倒计时
                    countDown = new MyCount(60 * 1000, 1000);
                    countDown.start();
                    //获取验证码
                    APIParams params = new APIParams();
                    params.put("p", tel);
                    params.put("token", PreferencesManager.getInstance("token").get("token"));
                    // Follows isForget, so the code is requested for a password reset or for
                    // registration to match the endpoint used later on submit.
                    params.put("bizcode", isForget ? "resetLoginPwd" : "register");
                    // The reply is routed to onSms through the matching url in its @APICallback
                    // annotation.
                    APIManager.getInstance().doPost("http://app.service.example/open/sendMessage/sendMessage", params, RegActivity.this);

                }

                break;
            case R.id.reg_bt://注册
                error_toast.setVisibility(View.INVISIBLE);
                // Checks run in this order: empty phone, phone format, empty code, empty password,
                // length under 6, length over 16, and only the first failure is shown. A valid
                // phone and code with a 5-character password shows the too-short message; lengths
                // 6 through 16 pass.
                if (TextUtils.isEmpty(tel))
                {
                    error_toast.setVisibility(View.VISIBLE);
                    error_toast.setText("请输入手机号");
                } else if (!ParamUtil.isMobileNum(tel))
                {
                    error_toast.setVisibility(View.VISIBLE);
                    error_toast.setText("请输入正确的手机号");
                } else if (TextUtils.isEmpty(code))
                {
                    error_toast.setVisibility(View.VISIBLE);
                    error_toast.setText("请输入验证码");
                } else if (TextUtils.isEmpty(pwd))
                {
                    error_toast.setVisibility(View.VISIBLE);
                    error_toast.setText("请输入密码");

                } else if (pwd.length() < 6)
                {
                    error_toast.setVisibility(View.VISIBLE);
                    error_toast.setText("密码不能低于6位");
                } else if (pwd.length() > 16)
                {
                    error_toast.setVisibility(View.VISIBLE);
                    error_toast.setText("密码不能大于16位");

                }
                else
                {
                    //注册或重置密码
                    APIParams p = new APIParams();
                    p.put("loginName", tel);
                    p.put("smscode", code);
                    p.put("token", PreferencesManager.getInstance("token").get("token"));
                    if (!isForget)
                    {
                        // The invite code is sent untrimmed and may be empty; only registration
                        // sends it, along with the password under the key "password".
                        p.put("inviteCode", et_yaoqingma.getText().toString());
                        p.put("password", pwd);
                        // The reply is handled by onReg.
                        APIManager.getInstance().doPost("http://app.service.example/open/userinfo/register", p, RegActivity.this);
                    } else
                    {
                        p.put("newPassword", pwd);
                        // A reset sends the password under "newPassword", and the reply is handled
                        // by onFindPwd.
                        APIManager.getInstance().doPost("http://app.service.example/open/userinfo/resetPassword", p, RegActivity.this);
                    }

                }
                break;
            case R.id.reg_log://去登录
                LoginActivity.login(mContext);
                break;
        }
    }

    @APICallback(bean = UserInfoResult.class, url = "http://app.service.example/open/userinfo/register")
    public void onReg(APIResponse r, boolean isuccess)
    {
        error_toast.setVisibility(View.INVISIBLE);
        if (isuccess)
        {
            showToast("注册成功");

            UserInfoResult user = (UserInfoResult) r.getData();
            UserInfo userInfo = user.getData();
            Session.getInstance().saveUser(userInfo);
            // A destination recorded on the App singleton takes precedence; when it is null,
            // MainActivity opens instead.
            Class clazz = App.getApp().getWantToActivity();
            Intent intent;
            if (clazz != null)
            {
                intent = new Intent(this, clazz);
            } else
            {
                intent = new Intent(this, MainActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Closing this screen keeps the back button from returning to the filled-in form after
            // a successful registration.
            finish();
        } else
        {
            error_toast.setVisibility(View.VISIBLE);
            // A blank server message is replaced by a fixed timeout text asking the user to try
            // again; otherwise the server's message is shown as is.
            if (TextUtils.isEmpty(r.getMessage()))
            {
                error_toast.setText("连接服务器超时，请重新注册");
            } else
            {
                error_toast.setText(r.getMessage());
            }
        }

    }


    @APICallback(bean = UserInfoResult.class, url = "http://app.service.example/open/userinfo/resetPassword")
    public void onFindPwd(APIResponse r, boolean issuccess)
    {
        error_toast.setVisibility(View.INVISIBLE);
        if (issuccess)
        {
            showToast("找回密码成功");
            UserInfoResult user = (UserInfoResult) r.getData();
            UserInfo userInfo = user.getData();
            Session.getInstance().saveUser(userInfo);
            finish();
        } else
        {
            error_toast.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(r.getMessage()))
            {
                error_toast.setText("连接服务器超时，请重新注册");
            } else
            {
                error_toast.setText(r.getMessage());
            }
        }

    }

    @APICallback(bean = KsfcBaseResult.class, url = "http://app.service.example/open/sendMessage/sendMessage")
    public void onSms(APIResponse resp, boolean issuccess)
    {
        if (!issuccess)
        {

            if (TextUtils.isEmpty(resp.getMessage()))
            {
                showToast("连接服务器超时，请重新获取");
            } else
            {
                showToast(resp.getMessage());
            }
        } else
        {
            showToast(resp.getMessage());
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling stops later onTick and onFinish calls from touching the button after the
        // activity is gone.
        if (countDown != null)
        {
            countDown.cancel();
        }
        super.onDestroy();
    }

    /**
     * An inner (non-static) class, so its callbacks reach the enclosing activity's reg_getCode_bt.
     */
    class MyCount extends CountDownTimer
    {
        public MyCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            reg_getCode_bt.setText("重新获取验证码");
            reg_getCode_bt.setClickable(true);

        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Uses integer division, so 59 400 ms left shows 59 and values below 1 000 ms show 0.
            reg_getCode_bt.setClickable(false);
            reg_getCode_bt.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }
    }


}
