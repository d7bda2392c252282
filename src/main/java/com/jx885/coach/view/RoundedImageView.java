package com.jx885.coach.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jx885.coach.R;

/**
 * 圆角图片：corner_radius 圆角半径。
 * The image is drawn by ImageView into an offscreen bitmap of the view's size, then painted in the
 * shape drawShape gives (here a rounded rectangle), so every scaleType keeps working.
 */
public class RoundedImageView extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF mRect = new RectF();
	private float cornerRadius;
	private Bitmap mBitmap;
	private Canvas mBitmapCanvas;

	public RoundedImageView(Context context) {
		super(context);
		init(null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		// 默认 6dp 圆角
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius,
				6 * getResources().getDisplayMetrics().density);
		a.recycle();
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
		drawShape(canvas, mPaint, w, h);
	}

	/** 用 paint（其着色器即图片）画出显示的形状 **/
	protected void drawShape(Canvas canvas, Paint paint, int w, int h) {
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
	}
}
