/*
 * Draws a full rim ring and, over it, an arc in a square centred inside the padding. A progress of
 * 0 draws a quarter arc whose angle comes from the clock. While the view is visible, each frame
 * requests another about 16 ms later, so the arc turns. A progress of 1 to 100 draws a fixed arc
 * clockwise from the top.
 */
package com.jx885.coach.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.jx885.coach.R;

/**
 * 圆形进度轮：进度为 0 时一段弧一直转动（不确定进度），setProgress(1..100) 后按百分比画出弧长。
 * barColor / rimColor are the arc and the track, barWidth their stroke.
 */
public class ProgressWheel extends View {
	/** 转一圈的毫秒数 */
	private static final int SPIN_CYCLE_MS = 1000;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int progress = 0;

	public ProgressWheel(Context context) {
		super(context);
		init(null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// With null attrs, as from the one-argument constructor, every attribute takes its
		// default.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		float width = a.getDimension(R.styleable.ProgressWheel_barWidth, 3 * getResources().getDisplayMetrics().density);
		barPaint.setColor(a.getColor(R.styleable.ProgressWheel_barColor, getResources().getColor(R.color.default_color_orange)));
		rimPaint.setColor(a.getColor(R.styleable.ProgressWheel_rimColor, 0x33000000));
		a.recycle();
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
	}

	/**
	 * @param progress 百分比 0..100；0 表示还不知道进度，弧一直转动
	 */
	public void setProgress(int progress) {
		// Out-of-range input is clamped: 150 becomes 100, and −5 becomes 0, which shows the
		// spinning arc.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = barPaint.getStrokeWidth() / 2f;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0)
			return;
		// A 200×100 view with no padding gives size 100, left 50 and top 0.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		// Insetting by half the stroke keeps the whole stroke inside the square.
		mRect.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(mRect, 0, 360, false, rimPaint);
		if (progress > 0) {
			// Angle −90 is the top of the circle. A progress of 50 sweeps 180 degrees.
			canvas.drawArc(mRect, -90, progress * 3.6f, false, barPaint);
		} else {
			// The spinning arc is placed by the clock, and redrawn while the wheel is shown.
			float start = (SystemClock.uptimeMillis() % SPIN_CYCLE_MS) * 360f / SPIN_CYCLE_MS;
			canvas.drawArc(mRect, start - 90, 90, false, barPaint);
			// Redraws stop while the view is not visible, and they start again only when something
			// else triggers a draw, such as setProgress.
			if (getVisibility() == View.VISIBLE)
				postInvalidateDelayed(16);
		}
	}
}
