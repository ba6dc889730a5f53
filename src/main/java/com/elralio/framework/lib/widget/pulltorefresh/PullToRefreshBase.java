/*
 * Vertical container that stacks a hidden header hint, a subclass-made scrolling view taking the
 * remaining height, and a hidden footer hint, and turns vertical drags into refresh or load-more
 * callbacks. Subclasses create the view and report whether it sits at its top or bottom. Touch
 * handling records the start Y on down, fixes a direction once the drag passes the touch slop, and
 * starts a refresh when the drag passes 60 dp; the refreshing flag then blocks new starts until
 * onRefreshComplete is called.
 */
package com.elralio.framework.lib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 下拉刷新/上拉加载: 头部文字 + 可刷新的视图 + 底部文字 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T mRefreshableView;
    private TextView mHeader, mFooter;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private float mStartY;
    /** 1 下拉, -1 上拉, 0 未拉动 */
    private int mPullDir;
    private int mThreshold, mTouchSlop;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // mThreshold must be set before hintView runs, which pads by a fifth of it; e.g. density 3
        // gives 180 px and 36 px padding.
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = hintView(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mFooter = hintView(context);
        // super.addView bypasses any subclass override of addView, so these three views stay in
        // this layout.
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView hintView(Context context) {
        TextView tv = new TextView(context);
        int pad = mThreshold / 5;
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xff666666);
        tv.setVisibility(GONE);
        return tv;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    private int pullDir(float dy) {
        // A direction needs movement past the slop, a mode that allows it and the view at that
        // edge; e.g. with a 24 px slop, a 30 px drag down at the top gives 1.
        if (dy > mTouchSlop && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPullStart()) {
            return 1;
        }
        if (dy < -mTouchSlop && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd()) {
            return -1;
        }
        return 0;
    }

    /** 拉动超过阈值时开始刷新(只调用一次监听) */
    private boolean onPull(float y) {
        // The direction is chosen once per gesture, so reversing a drag does not switch from
        // refresh to load.
        if (mPullDir == 0) {
            mPullDir = pullDir(y - mStartY);
        }
        // Multiplying by the direction lets both pulls compare a positive distance with the
        // threshold.
        if (mPullDir != 0 && !mRefreshing && (y - mStartY) * mPullDir >= mThreshold) {
            mRefreshing = true;
            TextView hint = mPullDir > 0 ? mHeader : mFooter;
            hint.setText(mPullDir > 0 ? "正在刷新..." : "正在加载...");
            hint.setVisibility(VISIBLE);
            if (mListener != null) {
                if (mPullDir > 0) {
                    mListener.onPullDownToRefresh(this);
                } else {
                    mListener.onPullUpToRefresh(this);
                }
            }
        }
        // A non-zero direction marks the gesture as a pull, which makes onInterceptTouchEvent take
        // the events from the child.
        return mPullDir != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mStartY = ev.getY();
            mPullDir = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            // While refreshing, moves are left to the child so the content can still scroll.
            return !mRefreshing && onPull(ev.getY());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mStartY = ev.getY();
            mPullDir = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            onPull(ev.getY());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mPullDir = 0;
            break;
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }
}
