/*
 * Guide screen whose only handled tap, the start button, opens the main screen and finishes the
 * guide so it leaves the back stack.
 */
package com.elralio.framework.ui.login;

import android.os.Bundle;
import android.view.View;

import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.ui.main.MainActivity;
import com.elralio.meizhuang.R;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected int getLayoutID() {
        return R.layout.activity_guide;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Sends taps on the start button to onClick; no other view is registered.
        setViewClick(R.id.guide_start);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_start) {
            startActivity(MainActivity.class);
            finish();
        }
    }

    @Override
    public void onApiCompleted() {
    }

    @Override
    public void onTitleRightClick() {
    }
}
