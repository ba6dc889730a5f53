/*
 * A composite title bar that inflates a fixed layout into itself and exposes left, center and
 * right slots, each holding a text view, an image view or both. loadViews caches every child view
 * and wires the clicks, so all setters depend on initTitle having run in the constructor. A
 * TitleMode value decides visibility: setMode first hides every slot and child, then the mode
 * splits its own name into three parts and shows the matching views again. Slot clicks go to an
 * optional OnTitleActionListener, while tapping the hint text opens the wireless settings screen.
 * A loading row with a frame animation and a hint line are shown and hidden apart from the mode.
 */
package com.elralio.framework.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elralio.meizhuang.R;

/**
 * 标题栏 <br>
 * 使用方式
 * <p>
 * 第一步：<br>
 * 拖控件，TitleBar + id:titleBar + padding:0和标签内容一样 + 头部的不需要移动+fixed <br>
 * 第二步：<br>
 * 设置Title：TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);<br>
 * titleBar.setMode(mode); <br>
 * 第三步：使用方法 <br>
 * titleBar.setRightShow("完成");//设置右侧显示为文本:完成<br>
 * titleBar.setActionListener(this);//给titlebar 设置点击事件监听<br>
 * titleBar.setCenterShow(getString(R.string.title_item_info));//设置中间显示文本<br>
 * titleBar.setLeftShow(R.drawable.selector_back);//设置左侧的显示图片 <br>
 * </p>
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {
	private Context mContext;
	private View rl_titlecotainer;
	private View llLeft;
	private View llRight;
	private View llCenter;
	private ImageView ivLeftImage;
	private ImageView ivRightImage;
	private ImageView ivCenterImage;
	private TextView tvLeft;
	private TextView tvRight;
	private TextView tvTitle;
	private TextView tvTitleHint;
	
	/**
	 * Set by loadViews from the rlRoot child; initTitle inflates only while this is still null.
	 */
	private View mTitleViewRoot;
	private OnTitleActionListener mActionListener;
	/** 标题模式 */
	private TitleMode mMode = TitleMode.IMG_TEXT_TEXT;

	private View rlLoading;
	private TextView tvLoading;
	private ImageView ivLoading;
	/** 加载数据的动画 */
	private AnimationDrawable animLoading;
	/**
	 * Records the last showLoading or hideLoading call; the animation's running state is checked
	 * on its own.
	 */
	private boolean isShowLoading;

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		// Inflation has to happen here because every setter dereferences views cached by
		// loadViews.
		initTitle();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		// Both shorter constructors delegate here, so the layout is set up once per instance.
		this(context, attrs, 0);
	}

	public TitleBar(Context context) {
		this(context, null);
	}

	private void initTitle() {
		// The null guard keeps a second call from inflating the layout into this view twice.
		if (null == mTitleViewRoot) {
			// With attachToRoot true, the inflated views become children of this RelativeLayout
			// and the returned view is this bar, so the lookups search its own children.
			View titleView = LayoutInflater.from(mContext).inflate(
					R.layout.view_titlebar, this, true);// 将布局添加到主页面中

			loadViews(titleView);
		}
	}

	/** 得到整个titlebar */
	public View getTitleRootView() {
		return mTitleViewRoot;
	}

	/**
	 * 设置TitleBar的模式 <br>
	 * 可参考 {@link TitleMode}
	 * 
	 * @param mode
	 */
	public void setMode(TitleMode mode) {
		// A null mode is rejected before any visibility change, so the bar keeps its current
		// state.
		if (mode == null) {
			throw new IllegalArgumentException("必须设置标题模式");
		}
		// refreshTitle only turns children on, or hides whole slots, so without this step views
		// shown by the previous mode would stay visible.
		allViewsGone();
		mMode = mode;
		mMode.refreshTitle(TitleBar.this);
	}

	/**
	 * 设置左边的文本信息
	 * 
	 * @param text
	 */
	public void setLeftShow(String text) {
		// The content setters only change content; whether a view appears depends on the current
		// mode.
		tvLeft.setText(text);
	}

	/**
	 * 设置左边的图片
	 * 
	 * @param resId
	 */
	public void setLeftShow(int resId) {
		ivLeftImage.setImageResource(resId);
	}

	/**
	 * 设置中间的文本信息
	 * 
	 * @param text
	 */
	public void setCenterShow(String text) {
		tvTitle.setText(text);
	}

	/**
	 * 设置中间的图片
	 * 
	 * @param resId
	 */
	public void setCenterShow(int resId) {
		ivCenterImage.setImageResource(resId);
	}

	/**
	 * 设置右边的文本信息
	 * 
	 * @param text
	 */
	public void setRightShow(String text) {
		tvRight.setText(text);
	}

	/**
	 * 设置右边的图片
	 * 
	 * @param resId
	 */
	public void setRightShow(int resId) {
		ivRightImage.setImageResource(resId);
	}

	public void setTitleBackgroundRes(int resId) {
		rl_titlecotainer.setBackgroundResource(resId);
	}

	/**
	 * Applies one color to the left, right, title and hint text; the loading text and the images
	 * keep theirs.
	 */
	public void setTitleTextColor(int color) {
		tvLeft.setTextColor(color);
		tvRight.setTextColor(color);
		tvTitle.setTextColor(color);
		tvTitleHint.setTextColor(color);
	}

	public void showHint(String hint) {
		tvTitleHint.setVisibility(View.VISIBLE);
		tvTitleHint.setText(hint);
		// The parent is asked to lay out again because the hint line changes the bar's height;
		// getParent() returns null while the bar is detached, so this call needs the bar to be
		// attached.
		getParent().requestLayout();
	}

	public void showHint() {
		// The default hint is a network failure message, and tapping it opens wireless settings
		// through onClick.
		showHint("连接失败,请检查您的网络设置");
	}

	public void hideHint() {
		tvTitleHint.setVisibility(View.GONE);
		getParent().requestLayout();
	}

	/**
	 * 
	 * @param text
	 *            空 为加载中.. text
	 */
	public void showLoading(String text) {
		String loadingText;
		// Null or empty text falls back to the default loading message.
		if (TextUtils.isEmpty(text)) {
			loadingText = "加载中...";
		} else {
			loadingText = text;
		}
		rlLoading.setVisibility(View.VISIBLE);
		tvLoading.setText(loadingText);
		// animLoading is null when ivLoading has no background; the isRunning check leaves an
		// animation that is already running as it is.
		if (null != animLoading && !animLoading.isRunning()) {
			animLoading.start();
		}
		isShowLoading = true;
	}

	public void hideLoading() {
		if (null != animLoading && animLoading.isRunning()) {
			animLoading.stop();
		}
		rlLoading.setVisibility(View.GONE);
		isShowLoading = false;

	}

	public boolean isShowLoading() {

		return isShowLoading;
	}

	/**
	 * 设置标题栏的监听事件
	 * 
	 * @param listener
	 */
	public void setActionListener(OnTitleActionListener listener) {
		this.mActionListener = listener;
	}

	private void refreshViewsByMode(TitleMode mode) {
		// Called from loadViews, this leaves every slot and child hidden, so after construction
		// the bar shows no left, center or right content until setMode is called.
		allViewsGone();

	}

	public void hide() {
		// hide and show toggle rl_titlecotainer, the same container that NULL_NULL_NULL hides.
		rl_titlecotainer.setVisibility(View.GONE);
	}

	public void show() {
		rl_titlecotainer.setVisibility(View.VISIBLE);
	}

	private void loadViews(View titleView) {
		mTitleViewRoot = titleView.findViewById(R.id.rlRoot);
		rl_titlecotainer = titleView.findViewById(R.id.rl_titlecotainer);
		llLeft = titleView.findViewById(R.id.llLeft);
		llRight = titleView.findViewById(R.id.llRight);
		llCenter = titleView.findViewById(R.id.llCenter);
		ivLeftImage = (ImageView) titleView.findViewById(R.id.ivLeftImage);
		ivRightImage = (ImageView) titleView.findViewById(R.id.ivRightImage);
		ivCenterImage = (ImageView) titleView.findViewById(R.id.ivCenterImage);
		tvLeft = (TextView) titleView.findViewById(R.id.tvLeft);
		tvRight = (TextView) titleView.findViewById(R.id.tvRight);
		tvTitle = (TextView) titleView.findViewById(R.id.tvTitle);
		tvTitleHint = (TextView) titleView.findViewById(R.id.tv_title_hint);

		rlLoading = titleView.findViewById(R.id.rlLoading);
		tvLoading = (TextView) titleView.findViewById(R.id.tvLoading);
		ivLoading = (ImageView) titleView.findViewById(R.id.ivLoading);
		// The cast needs ivLoading's background in the layout to be an AnimationDrawable or null;
		// any other drawable throws ClassCastException.
		animLoading = (AnimationDrawable) ivLoading.getBackground();

		// 设置点击监听器
		llLeft.setOnClickListener(this);
		// The three slot containers and the hint share this bar as their listener, and onClick
		// tells them apart by view id.
		llRight.setOnClickListener(this);
		llCenter.setOnClickListener(this);
		tvTitleHint.setOnClickListener(this);

		// 初始化视图
		refreshViewsByMode(mMode);
	}

	// 将所有视图的显示状态设置为：不显示
	private void allViewsGone() {

		// 隐藏左、中、右布局
		llLeft.setVisibility(View.GONE);
		// The hint, the loading row and the container keep their visibility here; only the slots
		// and their children are hidden.
		llRight.setVisibility(View.GONE);
		llCenter.setVisibility(View.GONE);

		// 隐藏图片或文字
		ivLeftImage.setVisibility(View.GONE);
		ivRightImage.setVisibility(View.GONE);
		ivCenterImage.setVisibility(View.GONE);
		tvLeft.setVisibility(View.GONE);
		tvRight.setVisibility(View.GONE);
		tvTitle.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.llLeft:
			// A slot click is dropped when no listener has been set.
			if (null != mActionListener) {
				mActionListener.onTitleLeftClick();
			}
			break;
		case R.id.llCenter:
			if (null != mActionListener) {
				mActionListener.onTitleCenterClick();
			}
			break;
		case R.id.llRight:
			if (null != mActionListener) {
				mActionListener.onTitleRightClick();
			}
			break;
		case R.id.tv_title_hint:
			// Starting an activity this way needs an Activity context, because a non-Activity
			// context would require FLAG_ACTIVITY_NEW_TASK.
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			getContext().startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Callbacks for the three slot clicks; the hint click is handled inside TitleBar and never
	 * reaches the listener.
	 */
	public interface OnTitleActionListener {
		void onTitleLeftClick();

		void onTitleCenterClick();

		void onTitleRightClick();
	}

	/**
	 * TitleBar的显示模式 左_中_右 + TEXT文本 IMG图片 + NULL隐藏 + BLEND图文混合
	 */
	public enum TitleMode {
		/** 左_中_右 + TEXT文本 IMG图片 + NULL隐藏 */
		TEXT_TEXT_TEXT, TEXT_TEXT_IMG, TEXT_TEXT_NULL, TEXT_TEXT_BLEND, // 文本、文本、文本
		TEXT_IMG_TEXT, TEXT_IMG_IMG, TEXT_IMG_NULL, TEXT_IMG_BLEND, // 文本、图片、文本
		TEXT_NULL_TEXT, TEXT_NULL_IMG, TEXT_NULL_NULL, TEXT_NULL_BLEND, // 文本、无、文本
		TEXT_BLEND_TEXT, TEXT_BLEND_IMG, TEXT_BLEND_NULL, TEXT_BLEND_BLEND, // 文本、混合、文本
		IMG_TEXT_TEXT, IMG_TEXT_IMG, IMG_TEXT_NULL, IMG_TEXT_BLEND, // 图片、文本、文本
		IMG_IMG_TEXT, IMG_IMG_IMG, IMG_IMG_NULL, IMG_IMG_BLEND, // 图片、图片、文本
		IMG_NULL_TEXT, IMG_NULL_IMG, IMG_NULL_NULL, IMG_NULL_BLEND, // 图片、无、文本
		IMG_BLEND_TEXT, IMG_BLEND_IMG, IMG_BLEND_NULL, IMG_BLEND_BLEND, // 图片、混合、文本
		NULL_TEXT_TEXT, NULL_TEXT_IMG, NULL_TEXT_NULL, NULL_TEXT_BLEND, // 无、文本、文本
		NULL_IMG_TEXT, NULL_IMG_IMG, NULL_IMG_NULL, NULL_IMG_BLEND, // 无、图片、文本
		NULL_NULL_TEXT, NULL_NULL_IMG, NULL_NULL_NULL, NULL_NULL_BLEND, // 无、无、文本
		NULL_BLEND_TEXT, NULL_BLEND_IMG, NULL_BLEND_NULL, NULL_BLEND_BLEND, // 无、混合、文本
		BLEND_TEXT_TEXT, BLEND_TEXT_IMG, BLEND_TEXT_NULL, BLEND_TEXT_BLEND, // 混合、文本、文本
		BLEND_IMG_TEXT, BLEND_IMG_IMG, BLEND_IMG_NULL, BLEND_IMG_BLEND, // 混合、图片、文本
		BLEND_NULL_TEXT, BLEND_NULL_IMG, BLEND_NULL_NULL, BLEND_NULL_BLEND, // 混合、无、文本
		BLEND_BLEND_TEXT, BLEND_BLEND_IMG, BLEND_BLEND_NULL, BLEND_BLEND_BLEND, // 混合、混合、文本

		;

		public void refreshTitle(TitleBar bar) {
			// NULL_NULL_NULL hides the whole container instead of the three slots one by one.
			if (this == NULL_NULL_NULL) {
				bar.rl_titlecotainer.setVisibility(View.GONE);
			} else {
				// 标题栏模式的命名规则，下划线"_"分隔，
				// 从左开始，每个部分分别表示："左" "中" "右"
				String[] modes = this.toString().split("_");
				String modeLeft = modes[0];
				String modeCenter = modes[1];
				String modeRight = modes[2];
				// The branches only show views, and NULL hides just the slot container; hiding the
				// other children relies on setMode having called allViewsGone first.
				if ("TEXT".equals(modeLeft)) {
					bar.llLeft.setVisibility(View.VISIBLE);
					bar.tvLeft.setVisibility(View.VISIBLE);
				} else if ("IMG".equals(modeLeft)) {
					bar.llLeft.setVisibility(View.VISIBLE);
					bar.ivLeftImage.setVisibility(View.VISIBLE);
				} else if ("NULL".equals(modeLeft)) {
					bar.llLeft.setVisibility(View.GONE);
				} else if ("BLEND".equals(modeLeft)) {
					// BLEND shows both the text and the image of the slot.
					bar.llLeft.setVisibility(View.VISIBLE);
					bar.tvLeft.setVisibility(View.VISIBLE);
					bar.ivLeftImage.setVisibility(View.VISIBLE);
				}

				if ("TEXT".equals(modeCenter)) {
					bar.llCenter.setVisibility(View.VISIBLE);
					bar.tvTitle.setVisibility(View.VISIBLE);
				} else if ("IMG".equals(modeCenter)) {
					bar.llCenter.setVisibility(View.VISIBLE);
					bar.ivCenterImage.setVisibility(View.VISIBLE);
				} else if ("NULL".equals(modeCenter)) {
					bar.llCenter.setVisibility(View.GONE);
				} else if ("BLEND".equals(modeCenter)) {
					bar.llCenter.setVisibility(View.VISIBLE);
					bar.tvTitle.setVisibility(View.VISIBLE);
					bar.ivCenterImage.setVisibility(View.VISIBLE);
				}

				// For example, TEXT_NULL_IMG shows ivRightImage in the right slot while tvRight
				// stays hidden from allViewsGone.
				if ("TEXT".equals(modeRight)) {
					bar.llRight.setVisibility(View.VISIBLE);
					bar.tvRight.setVisibility(View.VISIBLE);
				} else if ("IMG".equals(modeRight)) {
					bar.llRight.setVisibility(View.VISIBLE);
					bar.ivRightImage.setVisibility(View.VISIBLE);
				} else if ("NULL".equals(modeRight)) {
					bar.llRight.setVisibility(View.GONE);
				} else if ("BLEND".equals(modeRight)) {
					bar.llRight.setVisibility(View.VISIBLE);
					bar.tvRight.setVisibility(View.VISIBLE);
					bar.ivRightImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
