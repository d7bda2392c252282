/*
 * Draws a filled triangle pointing up, with its apex at the top centre and its base along the
 * bottom edge. The color comes from the triColor attribute, or from a built-in default.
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

// 上三角
public class TriView extends View {
	private int width, height;
	/**
	 * Used unchanged when the view is built from code, since only the attribute constructor reads
	 * triColor.
	 */
	int triColor = 0x44000000;

	public TriView(Context context) {
		super(context);
	}

	public TriView(Context context, AttributeSet attr) {
		super(context, attr);
		TypedArray a = getContext().obtainStyledAttributes(attr, R.styleable.TriView);
		triColor = a.getColor(R.styleable.TriView_triColor, 0x44000000);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The size is refreshed whenever the view's current size differs from the cached one.
		if (width != getWidth() || height != getHeight()) {
			width = getWidth();
			height = getHeight();
		}
		// Nothing is drawn until the view has a positive width and height.
		if (width < 1 || height < 1) {
			return;
		}
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(triColor);
		paint.setAntiAlias(true);
		canvas.save();

		Path path = new Path();
		// Integer division places the apex, e.g. a width of 101 puts it at x 50.
		path.moveTo(width / 2, 0);
		path.lineTo(width, height);
		path.lineTo(0, height);
		path.lineTo(width / 2, 0);
		canvas.drawPath(path, paint);

		canvas.restore();
	}
}
