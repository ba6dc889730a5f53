/*
 * Auto-advancing image banner: a ViewPager of ImageViews with a row of dots along the bottom.
 * Image loading and clicks are handed to the ImageCycleViewListener given with the url list, and
 * each page change recolours the dots. startImageCycle schedules a repeating 3-second task on a
 * Handler that moves to the next page and wraps back to the first. pushImageCycle cancels that
 * task, and nothing else in the view stops it.
 */
package com.elralio.framework.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/** 广告轮播: 每 3 秒翻一页, 底部圆点指示 */
public class ImageCycleView extends FrameLayout {
    private ViewPager mPager;
    private LinearLayout mDots;
    private ArrayList<String> mUrls = new ArrayList<>();
    private ImageCycleViewListener mListener;
    /**
     * A Handler created with no Looper argument binds to the thread that builds the view, so the
     * cycle task runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            int n = mUrls.size();
            // With 0 or 1 image nothing moves, but the task still reschedules itself.
            if (n > 1) {
                // Wraps around: with 3 images, page 2 goes to page 0.
                int next = (mPager.getCurrentItem() + 1) % n;
                // The jump back to page 0 is made without smooth scrolling, so it does not sweep
                // back across every page.
                mPager.setCurrentItem(next, next != 0);
            }
            // Reposts itself, so one start gives an endless loop until removeCallbacks is called.
            mHandler.postDelayed(this, 3000);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        mDots.setPadding(pad, pad, pad, pad);
        addView(mDots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public void setImageResources(ArrayList<String> urls, ImageCycleViewListener listener) {
        // The list is kept by reference, not copied, and null is replaced with an empty list.
        mUrls = urls == null ? new ArrayList<String>() : urls;
        mListener = listener;
        mDots.removeAllViews();
        // Dots are 6 dp wide with 3 dp margins on each side, which leaves 6 dp gaps between them.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mUrls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            mDots.addView(dot, lp);
        }
        mPager.setAdapter(new CycleAdapter());
        // New dots have no background until selectDot runs, so the first dot is highlighted here
        // explicitly.
        selectDot(0);
    }

    private void selectDot(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            // Builds a new oval for each dot on every call: opaque white for the current page,
            // semi-transparent white for the others.
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? 0xffffffff : 0x88ffffff);
            mDots.getChildAt(i).setBackgroundDrawable(d);
        }
    }

    /** 开始轮播 */
    public void startImageCycle() {
        // Removing the task first avoids duplicate posts, so repeated calls never speed up the
        // cycle.
        mHandler.removeCallbacks(mCycle);
        mHandler.postDelayed(mCycle, 3000);
    }

    /** 停止轮播 */
    public void pushImageCycle() {
        mHandler.removeCallbacks(mCycle);
    }

    private class CycleAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = new ImageView(getContext());
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClick(position, v);
                    }
                }
            });
            if (mListener != null) {
                mListener.displayImage(mUrls.get(position), iv);
            }
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page that ViewPager no longer keeps; instantiateItem rebuilds it when it
            // is needed again.
            container.removeView((View) object);
        }
    }

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(int position, View imageView);
    }
}
