/*
 * Counts the shown text up from 0 to a number set by withNumber. setDuration and withNumber take
 * effect only at the next start().
 */
package com.jx885.coach.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字从 0 滚动到目标值的 TextView。
 * withNumber(int) shows whole numbers, withNumber(float) two decimals; start() runs the count over
 * the duration (1.5 s unless setDuration says otherwise) and calls the EndListener at the end.
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {
	/**
	 * Integer targets are also kept as a float; isInt chooses how each frame is formatted.
	 */
	private float number;
	private boolean isInt;
	private long duration = 1500;
	private EndListener mEndListener;
	private ValueAnimator mAnimator;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public RiseNumberTextView withNumber(float number) {
		this.number = number;
		isInt = false;
		return this;
	}

	@Override
	public RiseNumberTextView withNumber(int number) {
		this.number = number;
		isInt = true;
		return this;
	}

	@Override
	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	@Override
	public void setOnEnd(EndListener callback) {
		mEndListener = callback;
	}

	@Override
	public void start() {
		// Cancels a running count so that two animators never write the text at the same time.
		if (mAnimator != null)
			mAnimator.cancel();
		// A value of 3.14159 shows as "3.14".
		final DecimalFormat fnum = new DecimalFormat("0.00");
		// A negative target counts down from 0.
		mAnimator = ValueAnimator.ofFloat(0, number);
		mAnimator.setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// The (int) cast truncates, so whole-number counts step down to the integer below
				// until the last frame.
				setText(isInt ? String.valueOf((int) value) : fnum.format(value));
				// The last frame lands exactly on the number.
				if (animation.getAnimatedFraction() >= 1 && mEndListener != null)
					mEndListener.onEndFinish();
			}
		});
		mAnimator.start();
	}

	public interface EndListener {
		void onEndFinish();
	}
}
