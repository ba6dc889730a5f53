/*
 * Collects free-text feedback and posts it with the token and session user id to the feedback
 * endpoint. The input is capped at 500 characters by a length filter, and a text watcher shows the
 * current length in a counter. The reply comes back to onTousuSuccess, which closes the screen
 * only on server code 1000 and shows the server's message otherwise.
 */
package com.elralio.framework.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.common.Session;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.core.api.KsfcBaseResult;
import com.elralio.framework.widget.CommentEdittext;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

/**
 * 投诉（意见反馈）Activity
 */
public class TousuActivity extends BaseActivity {

    private CommentEdittext et;
    private TextView currentSize;

    /**
     * Starts this screen from any Context. A non-Activity context gets FLAG_ACTIVITY_NEW_TASK,
     * which Android requires when starting an activity from outside an activity.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, TousuActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public void onTitleRightClick() {

    }

    /**
     * Only the submit view is registered in initView, so any click here is a submit. The text is
     * trimmed first, so whitespace-only input counts as empty.
     */
    @Override
    public void onClick(View view) {
        String content = et.getText().toString().trim();
        if (content.length() == 0) {
            showToast("请输入您的意见");

        } else {
            APIParams params = new APIParams();
            params.put("token", getToken());
            params.put("userId", Session.getInstance().getUserId());
            params.put("content", content);
            APIManager.getInstance().doPost("http://app.shop.example/open/feedback/saveFeedback", params, this);
            showProgressDialog();
        }

    }


    //回调结果

    @APICallback(bean = KsfcBaseResult.class, url = "http://app.shop.example/open/feedback/saveFeedback")
    public void onTousuSuccess(APIResponse resp, boolean issuccess) {


        // Success is decided only by code 1000; the issuccess flag is not consulted. The progress
        // dialog is dismissed on both paths.
        if (resp.getCode() == 1000) {

            showToast("投诉成功，我们会认真听取您的意见");

            finish();
        } else {

            showToast(resp.getMessage());

        }
        disMissDialog();

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_tousu;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
        getTitleBar().setCenterShow("意见反馈");
        initView();
        //添加文本输入监听者
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // The counter shows the current character count, e.g. typing "abc" sets it to 3.
                if (text.toString().length() > 500) {

                    showToast("亲，最多输入500个字~");

                } else {

                    currentSize.setText("" + text.toString().length());

                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

    @Override
    public void onApiCompleted() {

    }

    private void initView() {
        et = (CommentEdittext) findViewById(R.id.fankui_et);
        // The length filter caps the input at 500 characters.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        currentSize = (TextView) findViewById(R.id.fankui_num);
        setViewClick(R.id.fankui_submit);
    }

}
