/*
 * Loading dialog that uses the progress_hud layout under the loadingDialogStyle theme, set up in
 * the constructor.
 */
package com.elralio.framework.lib.dialog;

import android.app.Dialog;
import android.content.Context;

import com.elralio.meizhuang.R;

/** 加载中对话框, 文字在 R.id.message */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context, R.style.loadingDialogStyle);
        setContentView(R.layout.progress_hud);
    }
}
