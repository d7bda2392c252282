/*
 * Paints a filled shape across the whole view: a rectangle whose bottom edge rises to a point at
 * its centre. The colour lives in the paint, so setBgColor only has to change it and redraw.
 */
package com.jx885.coach.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.jx885.coach.R;

/**
 * 标签底色：一条书签形的色带（底边有 V 形缺口），文字由叠在上面的 TextView 显示。
 * The colour comes from tagBgColor in XML or from setBgColor.
 */
public class ViewTag extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public ViewTag(Context context) {
		super(context);
		// With no XML attributes, the colour starts as R.color.actionbar_bg.
		mPaint.setColor(getResources().getColor(R.color.actionbar_bg));
	}

	public ViewTag(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ViewTag);
		mPaint.setColor(a.getColor(R.styleable.ViewTag_tagBgColor, getResources().getColor(R.color.actionbar_bg)));
		a.recycle();
	}

	public void setBgColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (w <= 0 || h <= 0)
			return;
		// The notch is a fifth of the height deep.
		mPath.reset();
		mPath.moveTo(0, 0);
		mPath.lineTo(w, 0);
		mPath.lineTo(w, h);
		// For a 100×40 view the notch point is at (50, 32), 8 px above the bottom corners.
		mPath.lineTo(w / 2f, h * 0.8f);
		mPath.lineTo(0, h);
		mPath.close();
		canvas.drawPath(mPath, mPaint);
	}
}
