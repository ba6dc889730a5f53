/*
 * Downloads an APK from the url intent extra on a background task while showing percent progress,
 * then opens the system installer and finishes. download runs off the main thread. Every UI change
 * is posted back with runOnUiThread, including progress updates and the final install or failure
 * toast. The App's download flag is cleared on both success and failure before the screen closes.
 */
package com.elralio.framework.utils.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elralio.framework.common.App;
import com.elralio.framework.common.BaseActivity;
import com.elralio.framework.core.util.TaskManager;
import com.elralio.framework.widget.TitleBar;
import com.elralio.meizhuang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本并安装
 */
public class NotificationUpdateActivity extends BaseActivity {
    private ProgressBar pb_update;
    private TextView tv_percent;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_notification_update;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        getTitleBar().setMode(TitleBar.TitleMode.IMG_TEXT_NULL);
        getTitleBar().setCenterShow("下载新版本");
        pb_update = (ProgressBar) findViewById(R.id.pb_update);
        tv_percent = (TextView) findViewById(R.id.tv_update_percent);
        // Declared final so the background Runnable can capture it. A null url makes new URL
        // throw, which ends in the failure path.
        final String url = getIntent().getStringExtra("url");
        TaskManager.back(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        });
    }

    private void download(String url) {
        File file = null;
        try {
            // Uses app-specific external storage first, and falls back to the external storage
            // root when that is unavailable.
            File dir = getExternalFilesDir(null);
            if (dir == null) {
                dir = Environment.getExternalStorageDirectory();
            }
            // The file name is fixed, so each download overwrites the previous APK.
            file = new File(dir, getPackageName() + ".apk");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // getContentLength returns -1 when the server sends no length; progress then stays at
            // 0 until the download ends.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len, done = 0, last = -1;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                // Multiplying by 100L keeps the product in long, so large files do not overflow
                // int. For example, 5000000 of 20000000 bytes gives 25.
                int p = total > 0 ? (int) (done * 100L / total) : 0;
                // Posts only when the whole percent changes, so there are at most about 101 UI
                // updates however many chunks arrive.
                if (p != last) {
                    last = p;
                    showProgress(p);
                }
            }
            out.close();
            in.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, even after part of the file was written, nulls the file so the UI
            // step reports failure.
            file = null;
        }
        final File apk = file;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared on both outcomes before the result is shown.
                App.getApp().setDownload(false);
                if (apk == null) {
                    showToast("下载失败");
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // Finishes in both cases, so the screen closes once the download ends.
                finish();
            }
        });
    }

    private void showProgress(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb_update.setProgress(percent);
                tv_percent.setText(percent + "%");
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onApiCompleted() {
    }

    @Override
    public void onTitleRightClick() {
    }
}
