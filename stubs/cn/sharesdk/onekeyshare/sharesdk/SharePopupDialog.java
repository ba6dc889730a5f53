// Stand-in for ShareSDK's share popup: a plain list of platforms and 取消; a platform reports onComplete, 取消 onCancel.
package cn.sharesdk.onekeyshare.sharesdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SharePopupDialog extends Dialog {
    public interface RespanseActionListener {
        void onComplete();

        void onError();

        void onCancel();
    }

    private static final String[] PLATFORMS = {"微信好友", "微信朋友圈", "QQ", "新浪微博"};
    private final RespanseActionListener listener;

    public SharePopupDialog(Context context, RespanseActionListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        for (String p : PLATFORMS) {
            box.addView(item(context, p, true));
        }
        box.addView(item(context, "取消", false));
        setContentView(box);
        // 返回键取消
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SharePopupDialog.this.listener.onCancel();
            }
        });
    }

    private TextView item(Context context, String name, final boolean platform) {
        TextView tv = new TextView(context);
        tv.setText(name);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(40, 30, 40, 30);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (platform) listener.onComplete();
                else listener.onCancel();
            }
        });
        return tv;
    }
}
