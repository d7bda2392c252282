package com.jx885.coach.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：ImageView 照常把图片画进一张与控件同大的位图，再以内切圆画到屏幕上。
 */
public class CircularImage extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap mBitmap;
	private Canvas mBitmapCanvas;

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
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (getDrawable() == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The offscreen bitmap is kept and reused until the view changes size.
		if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mBitmapCanvas = new Canvas(mBitmap);
			mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		mBitmap.eraseColor(0);
		super.onDraw(mBitmapCanvas);
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
	}
}
