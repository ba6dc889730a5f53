// Stand-in for UniversalMediaController (com.universalvideoview): a bar with a play/pause toggle, the title and a fullscreen toggle.
package com.universalvideoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar is always visible and offers only a play/pause text toggle, the title and a fullscreen
 * text toggle; the library's controller also has a seek bar and time labels and hides itself after
 * a timeout.
 */
public class UniversalMediaController extends FrameLayout {
    private final TextView play;
    private final TextView title;
    private final TextView scale;
    private UniversalVideoView videoView;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0x80000000);
        play = text(context, "播放/暂停");
        title = text(context, "");
        scale = text(context, "全屏");
        bar.addView(play);
        bar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(scale);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView == null) return;
                if (videoView.isPlaying()) videoView.pause();
                else videoView.start();
            }
        });
        scale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) videoView.setFullscreen(!videoView.isFullscreen());
            }
        });
    }

    private static TextView text(Context context, String s) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(Color.WHITE);
        tv.setSingleLine(true);
        tv.setPadding(20, 12, 20, 12);
        return tv;
    }

    public void setTitle(String s) {
        title.setText(s);
    }

    void attach(UniversalVideoView view) {
        videoView = view;
    }

    void update() {
        scale.setText(videoView != null && videoView.isFullscreen() ? "退出全屏" : "全屏");
    }
}
