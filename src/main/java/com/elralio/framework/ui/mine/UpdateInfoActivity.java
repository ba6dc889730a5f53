/*
 * Edits one user-profile field whose title, hint, request parameter name and starting value all
 * come from the Intent extras set by update. The title bar's right button submits the text under
 * that parameter name, together with the session user's id and the token. The response user
 * replaces the one stored in Session before the screen closes.
 */
package com.elralio.framework.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elralio.framework.beans.UserInfo;
import com.elralio.framework.beans.UserInfoResult;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.common.Session;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

/**
 * Description：修改个人信息Activity
 */
public class UpdateInfoActivity extends BaseActivity {

    private String title;
    private String hint;
    /**
     * Request parameter name under which the edited text is posted; it is supplied by the caller,
     * so one screen serves several fields.
     */
    private String key;
    private String value;

    private EditText mEt;
    private ImageView clear_input;

    /**
     * Puts all four strings into extras that onActivityCreate reads back. A non-Activity context
     * gets FLAG_ACTIVITY_NEW_TASK, which Android requires.
     */
    public static void update(Context context,String title,String hint,String key,String value) {
        Intent intent = new Intent(context, UpdateInfoActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("hint",hint);
        intent.putExtra("key",key);
        intent.putExtra("value",value);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onTitleRightClick() {
        String value = mEt.getText().toString();
        // The text is not trimmed, so spaces alone pass this check and are submitted.
        if(TextUtils.isEmpty(value)){
            showToast("输入不能为空");
        }else{
            modify();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.clear_input:
                mEt.setText("");
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_update_info;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        hint = intent.getStringExtra("hint");
        key = intent.getStringExtra("key");
        value = intent.getStringExtra("value");

        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_TEXT);
        getTitleBar().setCenterShow(title);
        getTitleBar().setRightShow("完成");

        mEt = (EditText) findViewById(R.id.et_value);
        clear_input = (ImageView) findViewById(R.id.clear_input);
        mEt.setHint(hint);
        // A null or empty starting value leaves the field blank so the hint shows.
        if (!TextUtils.isEmpty(value))
            mEt.setText(value);

        // Input is limited to 8 characters.
        mEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // The warning fires once the length reaches 8, e.g. typing the eighth character
                // shows it.
                if (s.toString().length() >= 8) {
                    showToast("亲，最多输入8个字~");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setViewClick(R.id.clear_input);
    }

    private void modify(){
        // Expects a logged-in user, since the user id is read from the session user.
        UserInfo me = Session.getInstance().getUserInfo();
        APIParams params = new APIParams();
        // The field's value is sent under the caller-supplied key.
        params.put(key,mEt.getText().toString());
        params.put("id",me.getUserId());
        params.put("token",getToken());
        APIManager.getInstance().doPost("http://app.shop.example/notOpen/userinfo/updateUserInfo",params,this);
        showProgressDialog("正在提交");
    }

    @Override
    public void onApiCompleted() {

    }

    @APICallback( bean = UserInfoResult.class,url = "http://app.shop.example/notOpen/userinfo/updateUserInfo")
    public void onModify(APIResponse resp) {
        showToast("修改成功");
        UserInfoResult res = (UserInfoResult) resp.getData();
        UserInfo info = res.getData();
        // The user object returned by the server replaces the session copy, so other screens see
        // the edited field.
        Session.getInstance().saveUser(info);
        finish();
    }
}
