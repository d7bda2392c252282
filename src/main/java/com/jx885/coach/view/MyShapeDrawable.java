package com.jx885.coach.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

import com.jx885.coach.util.Common;

/**
 * Static factories for rounded, segmented and bordered background drawables.
 */
public class MyShapeDrawable {
	
	/** 
	 *  圆角矩形背景
	 * @param solidColor 内部填充色
	 * @param r 圆角的半径
	 */
	public static ShapeDrawable getRoundRectShape(int solidColor, int r) {
		// The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
		// bottom-left corners, all equal here.
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
		shapeDrawable.getPaint().setColor(solidColor);
		shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
		return shapeDrawable;
	}

	/**
	 * dpValue is passed through Common.getPixels before it is used as the radius.
	 */
	public static ShapeDrawable getRoundRectShape(Context ctx, int color, int dpValue) {
		return getRoundRectShape(color, Common.getPixels(ctx, dpValue));
	}

	public static ShapeDrawable getRoundRectShape(int color, float[] outer) {
		RoundRectShape mShape = new RoundRectShape(outer, null, null);
		ShapeDrawable mDrawable = new ShapeDrawable(mShape);
		mDrawable.getPaint().setColor(color);
		mDrawable.getPaint().setStyle(Paint.Style.FILL);
		return mDrawable;
	}

	/**
	 * 分段
	 * 
	 * @param radius 圆角度
	 * @param inset 和背景之间的边距
	 */
	public static ShapeDrawable getSegmentedLeft(int color, float radius, float inset) {
		// Only the top-left and bottom-left pairs get the radius. With inner radii and an inset,
		// the result is a hollow frame whose width is inset.
		float[] outerRadii = new float[] { radius, radius, 0, 0, 0, 0, radius, radius };
		float[] innerRadii = new float[] { radius, radius, 0, 0, 0, 0, radius, radius };
		// This RectF holds the inset widths for left, top, right and bottom, not coordinates.
		RectF insets = new RectF(inset, inset, inset, inset);
		Shape shape = new RoundRectShape(outerRadii, insets, innerRadii);
		// No style is set, so Paint's default FILL paints the band between the outer and inner
		// outlines.
		ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
		shapeDrawable.getPaint().setColor(color);
		return shapeDrawable;
	}

	/**
	 * 分段
	 * 
	 * @param radius 圆角度
	 * @param inset 和背景之间的边距
	 */
	public static ShapeDrawable getSegmentedRight(int color, float radius, float inset) {
		// Mirror of getSegmentedLeft: only the top-right and bottom-right corners are rounded.
		float[] outerRadii = new float[] { 0, 0, radius, radius, radius, radius, 0, 0 };
		float[] innerRadii = new float[] { 0, 0, radius, radius, radius, radius, 0, 0 };
		RectF insets = new RectF(inset, inset, inset, inset);
		Shape shape = new RoundRectShape(outerRadii, insets, innerRadii);
		ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
		shapeDrawable.getPaint().setColor(color);
		return shapeDrawable;
	}

	/**
	 * 分段-选中效果
	 * 
	 * @param radius
	 *            圆角度
	 */
	public static ShapeDrawable getSegmentedLeftCheck(int color, float radius) {
		// A solid version with no inset, used for the checked state of the left segment.
		float[] outerRadii = new float[] { radius, radius, 0, 0, 0, 0, radius, radius };
		return getRoundRectShape(color, outerRadii);
	}

	/**
	 * 分段-选中效果
	 * 
	 * @param radius
	 *            圆角度
	 */
	public static ShapeDrawable getSegmentedRightCheck(int color, float radius) {
		float[] outerRadii = new float[] { 0, 0, radius, radius, radius, radius, 0, 0 };
		return getRoundRectShape(color, outerRadii);
	}

	/**
	 * 圆角矩形边框
	 * 
	 * @param bgColor
	 *            背景颜色
	 * @param radius
	 *            圆角度
	 * @param borderColor
	 *            边框颜色
	 * @param borderStrokeWidth
	 *            边框宽度
	 */
	public static ShapeDrawable getRoundRectStroke(final int bgColor, final float radius, final int borderColor,
			final float borderStrokeWidth) {
		Shape shape = new Shape() {
			private float width;
			private float height;

			@Override
			public void draw(Canvas canvas, Paint paint) {
				// The size is taken again whenever the shape's bounds change. Until the shape
				// is resized to at least 1x1, nothing is drawn.
				if (width != this.getWidth() || height != this.getHeight()) {
					width = this.getWidth();
					height = this.getHeight();
				}
				if (width < 1 || height < 1) {
					return;
				}
				// The fill is drawn first and the stroke second on the same rect, so the border
				// sits on top. A stroke is centred on the edge, so half of borderStrokeWidth falls
				// outside the bounds.
				Paint p = new Paint();
				p.setStyle(Paint.Style.FILL);
				p.setColor(bgColor);
				p.setAntiAlias(true);
				RectF rect = new RectF(0, 0, width, height);
				canvas.drawRoundRect(rect, radius, radius, p);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(borderStrokeWidth);
				p.setColor(borderColor);
				canvas.drawRoundRect(rect, radius, radius, p);
			}
		};

		return new ShapeDrawable(shape);
	}

	/**
	 * 圆形边框（白色，宽度1）
	 * 
	 * @param bgColor
	 *            背景颜色
	 * @param radius
	 *            圆角度
	 */
	public static ShapeDrawable getCircleStroke(int bgColor, int radius) {
		// The result is only a circle when radius is at least half the drawable's side.
		return getRoundRectStroke(bgColor, radius, Color.WHITE, 1);
	}
}
