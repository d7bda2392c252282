package com.welrotro.materialrefresh;

import android.content.Context;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Material 风格的转圈进度：图形是 support 库的 CircularProgressDrawable，由使用者调用
 * mProgressDrawable.start() / stop() 控制转动。
 * The ring fills the view, so give the view a size in the layout; it stops turning when the view
 * leaves the window.
 */
public class CircleProgressBar extends ImageView {
	public CircularProgressDrawable mProgressDrawable;

	public CircleProgressBar(Context context) {
		super(context);
		init();
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mProgressDrawable = new CircularProgressDrawable(getContext());
		mProgressDrawable.setStrokeWidth(2.5f * getResources().getDisplayMetrics().density);
		setImageDrawable(mProgressDrawable);
	}

	/** 转圈时依次使用的颜色 */
	public void setColorSchemeColors(int... colors) {
		mProgressDrawable.setColorSchemeColors(colors);
	}

	@Override
	protected void onDetachedFromWindow() {
		mProgressDrawable.stop();
		super.onDetachedFromWindow();
	}
}
