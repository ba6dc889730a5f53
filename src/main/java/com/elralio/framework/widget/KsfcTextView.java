/*
 * A TextView whose three constructors each apply a custom typeface loaded from the app's assets.
 */
package com.elralio.framework.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class KsfcTextView extends TextView {

	public KsfcTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setTypeFace();
	}

	public KsfcTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
		setTypeFace();
	}

	public KsfcTextView(Context context) {
		super(context);
		setTypeFace();
	}
	
	// 自定义字体文件以 .MP3 名称存放在 assets 中
	private void setTypeFace() {
		// Runs once per instance, so every new view creates its own Typeface from this asset path.
		Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/A.MP3");
		setTypeface(customFont);
	}

}
