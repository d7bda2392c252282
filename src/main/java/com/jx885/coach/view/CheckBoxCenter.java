/*
 * Draws only the button image, centred in the view, when the text is empty. With text, or with no
 * drawable, the normal CheckBox drawing runs.
 */
package com.jx885.coach.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 勾选框图标画在控件正中（没有文字时）；有文字时与普通 CheckBox 一样。
 */
public class CheckBoxCenter extends CheckBox {
	/** Set by the CheckBox constructor through setButtonDrawable, so it has no initialiser. */
	private Drawable mButton;

	public CheckBoxCenter(Context context) {
		super(context);
	}

	public CheckBoxCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBoxCenter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Keeps its own reference so that onDraw can size and place the drawable itself.
	 */
	@Override
	public void setButtonDrawable(Drawable d) {
		mButton = d;
		super.setButtonDrawable(d);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mButton == null || !TextUtils.isEmpty(getText())) {
			super.onDraw(canvas);
			return;
		}
		int w = mButton.getIntrinsicWidth(), h = mButton.getIntrinsicHeight();
		// A 48×48 view with a 24×24 image gives left = top = 12, which centres the image.
		int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
		mButton.setBounds(left, top, left + w, top + h);
		mButton.draw(canvas);
	}
}
