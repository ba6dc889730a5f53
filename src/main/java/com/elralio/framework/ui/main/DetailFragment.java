/*
 * Fills the video detail views from EventBus events instead of making its own requests.
 * "video_detail_load" sets the title, the teacher and model line, the usage count, the
 * remaining-days line and the HTML description. "video_buy" rewrites only the days line after a
 * purchase. Views are looked up in onViewCreated, and both handlers write to them.
 */
package com.elralio.framework.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralio.framework.beans.Video;
import com.elralio.framework.common.BaseFragment;
import com.elralio.meizhuang.R;

import org.simple.eventbus.Subcriber;

public class DetailFragment extends BaseFragment {
	private TextView tv_title;
	private TextView tv_teacher;
	private TextView tv_cur;
	private TextView tv_date;
	private int mDay;

	/**
	 * Stores the day count; nothing else in this class reads it.
	 */
	public void setDay(int day) {
		mDay = day;
	}

	private WebView webview;

	private LinearLayout mViewById;
	private TextView tv_webview;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_video_detail;
	}

	@Override
	public void onApiCompleted() {

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are found after super.onViewCreated so the event handlers below have non-null
		// targets.
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_teacher = (TextView) findViewById(R.id.tv_teacher);
		tv_cur = (TextView) findViewById(R.id.tv_cur);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_webview = (TextView) findViewById(R.id.tv_webview);
		webview = (WebView) findViewById(R.id.webview);
		mViewById = (LinearLayout) findViewById(R.id.youxiaoqi_ll);
	}

	@Override
	public void onClick(View v) {

	}

	@Subcriber(tag = "video_buy")
	private void OnBuy(Video video) {
		// After purchase, the days line shows the expiry period as the remaining days.
		tv_date.setText("还可以观看" + video.getExpiryDate() + "天");
	}

	@Subcriber(tag = "video_detail_load")
	private void onDetailLoaded(Video video) {
		tv_title.setText(video.getTitle());
		tv_teacher.setText("讲师:" + video.getTeacher() + " | 模特:"
				+ video.getModel());
		tv_cur.setText("" + video.getUseCurNum());

		// The days line is hidden when the count is zero or less, but its text is still updated
		// below.
		if (video.getUseCurNum() <= 0) {
			tv_date.setVisibility(View.GONE);
		} else {
			tv_date.setVisibility(View.VISIBLE);
		}
		// "0" marks a video not yet bought, so the line shows the days granted after purchase. Any
		// other value, including null, shows timeLeft; the constant-first equals call avoids a
		// null dereference.
		if ("0".equals(video.getIsBuy())) {
			tv_date.setText("购买后可免费观看" + video.getExpiryDate() + "天");
		}else {
			tv_date.setText("还可以观看" + video.getTimeLeft() + "天");
		}
		// The base URL lets relative links and images in the description resolve against the host.
		webview.loadDataWithBaseURL("http://app.host.example", video.getContent(), "text/html",
				"UTF-8", null);
	}

}
