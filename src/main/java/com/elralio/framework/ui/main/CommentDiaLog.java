/*
 * Dialog that collects a text comment and a star rating. Input passes an emoji-range filter and is
 * capped at 100 characters. The label under the stars follows the rating as it changes. All
 * constructors route through init, which inflates the layout and wires the filters and listeners.
 * On submit, non-empty content is posted on EventBus as a CommentEvent under the tag
 * "video_comment_input". The form is then reset to empty text and five stars, and the dialog is
 * dismissed.
 */
package com.elralio.framework.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elralio.meizhuang.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;

/**
 * 评论dialog
 */
public class CommentDiaLog extends Dialog implements View.OnClickListener {

    /**
     * 评论的内容
     */
    private EditText et_content;
    /**
     * 评价等级
     */
    private TextView tv_level;
    /**
     * 判断评分的控件
     */
    private RatingBar star;
    /**
     * 上下文
     */
    private Context mContext;

    /**
     * Uses the DialogStyle_black theme when no theme is given.
     */
    public CommentDiaLog(Context context) {
        super(context, R.style.DialogStyle_black);
        mContext = context;
        init();
    }

    public CommentDiaLog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        init();
    }

    protected CommentDiaLog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        init();
    }

    /**
     * mContext must be set before this runs, because View.inflate uses it.
     */
    private void init() {
        View view = View.inflate(mContext, R.layout.dialog_comment, null);
        star = (RatingBar) view.findViewById(R.id.star);
        tv_level = (TextView) view.findViewById(R.id.tv_level);
        et_content = (EditText) view.findViewById(R.id.et_content);
        // Filters run in array order: the emoji filter can reject the whole insertion first, and
        // LengthFilter then truncates whatever remains so the total never exceeds 100 characters.
        et_content.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(100)});
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length filter caps text at 100, so the toast fires whenever an edit leaves
                // the text at exactly 100, for example when typing past the limit is truncated
                // back to 100.
                if(s.toString().length()>=100){
                    Toast.makeText(mContext,"最多输入100字",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button bt_submit = (Button) view.findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
        star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Uses the integer progress, not the float rating argument. Any value outside 1–5,
            // such as 0, keeps the default label "极佳".
            int progress = CommentDiaLog.this.star.getProgress();
            String text="极佳";
                switch (progress) {
                    case 1:
                        text = "极差";
                        break;
                    case 2:
                        text = "一般";
                        break;
                    case 3:
                        text = "良好";
                        break;
                    case 4:
                        text = "优秀";
                        break;
                    case 5:
                        text = "极佳";
                        break;
                }
                tv_level.setText(text);
            }
        });
        // The view is set as content only after all listeners are attached.
        setContentView(view);
        initData();
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                // 判断非空
                String content = et_content.getText().toString();
                // Only an empty string is rejected; whitespace-only content still gets posted.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                    break;
                }
                CommentEvent event = new CommentEvent();
                event.content = content;
                event.star = star.getProgress();
                // Subscribers must use this exact tag to receive the comment. The event carries
                // the rating as the bar's integer progress.
                EventBus.getDefault().post(event, "video_comment_input");
                // Resets text, rating and label before dismissing, so the dialog starts clean if
                // shown again.
                et_content.setText("");
                star.setProgress(5);
                tv_level.setText("极佳");
                CommentDiaLog.this.dismiss();
                break;
        }
    }

    /**
     * 重置数据
     */
    public void restData() {
        // Resets only the rating and its label; any typed text is kept.
        if(star!= null) {
            star.setProgress(5);
        }
        if(tv_level!=null){
            tv_level.setText("极佳");
        }
    }

    /**
     * Payload posted on submit: the comment text and the star progress.
     */
    public static class CommentEvent{
        public String content;
        public int star;
    }

    /**
     * 屏蔽特殊表情
     */
    private InputFilter inputFilter = new InputFilter() {
        // Matches surrogate pairs in two high-surrogate ranges and BMP characters U+2600–U+27FF.
        Pattern emoji = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            // If any character in the inserted chunk matches, the whole chunk is dropped, not just
            // that character: pasting two letters plus one matched symbol inserts nothing.
            // Returning null accepts the input unchanged.
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };
}
