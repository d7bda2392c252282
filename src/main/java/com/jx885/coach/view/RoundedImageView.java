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
 * 圆角图片：corner_radius 圆角半径，border_width / border_color 描边，is_oval 画成椭圆。
 * The image is drawn by ImageView into an offscreen bitmap of the view's size, then painted as a
 * rounded rectangle, so every scaleType keeps working.
 */
public class RoundedImageView extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float cornerRadius;
	private float borderWidth;
	private boolean isOval;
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
		// 默认 6dp 圆角、无描边
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius,
				6 * getResources().getDisplayMetrics().density);
		borderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.RoundedImageView_border_color, 0xFFFFFFFF));
		isOval = a.getBoolean(R.styleable.RoundedImageView_is_oval, false);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (getDrawable() == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mBitmapCanvas = new Canvas(mBitmap);
			mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		mBitmap.eraseColor(0);
		super.onDraw(mBitmapCanvas);
		// The border is drawn inside the bounds, half its width in from the edge.
		float inset = borderWidth / 2f;
		mRect.set(inset, inset, w - inset, h - inset);
		if (isOval) {
			canvas.drawOval(mRect, mPaint);
			if (borderWidth > 0)
				canvas.drawOval(mRect, mBorderPaint);
		} else {
			canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, mPaint);
			if (borderWidth > 0)
				canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, mBorderPaint);
		}
	}
}
