/*
 * Reuses RoundedImageView's offscreen drawing and changes only the shape it paints, a circle
 * inscribed in the view.
 */
package com.jx885.coach.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 圆形头像：图片如 RoundedImageView 一样画出，形状为控件的内切圆。
 */
public class CircularImage extends RoundedImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawShape(Canvas canvas, Paint paint, int w, int h) {
		// The radius is half the shorter side. A 100×60 view gets a circle of radius 30 centred at
		// (50, 30), so the sides are cut off.
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
	}
}
