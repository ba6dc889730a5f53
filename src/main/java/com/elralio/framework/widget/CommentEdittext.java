/*
 * EditText subclass with no added behaviour. It provides the two constructors needed to create it
 * in code or inflate it from XML layouts.
 */
package com.elralio.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** 评论/反馈输入框 */
public class CommentEdittext extends EditText {

    public CommentEdittext(Context context) {
        super(context);
    }

    public CommentEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
