/*
 * Adds itself to the activity's content root as a full-size overlay. Clicking a registered view
 * takes a snapshot of it, turns the snapshot into particles through the ParticleFactory and hides
 * the view. One animator per click moves its particles from 0 to 1, then removes them and fades
 * the view back in. Several explosions can run at once, and each is drawn from mExplosions.
 */
package com.welrotro.animator.explosion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 点击爆炸效果：覆盖在整个界面上的透明层。addListener 的控件被点击时，控件隐去，碎片按 ParticleFactory
 * 的方式散落；散落结束后控件淡入复原，可以再点。
 */
public class ExplosionField extends View {
	private static final long DURATION = 1200;
	private final ParticleFactory mFactory;
	/** 正在散落的碎片，及各自散落到的进度（0..1） */
	private final LinkedHashMap<ParticleFactory.Particle[], Float> mExplosions = new LinkedHashMap<ParticleFactory.Particle[], Float>();
	private final Paint mPaint = new Paint();

	public ExplosionField(Activity activity, ParticleFactory factory) {
		super(activity);
		mFactory = factory;
		ViewGroup root = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
		// This must run after the activity has set its content; the cast fails if the content root
		// is not a ViewGroup.
		root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 给控件（若是 ViewGroup，则给其中每个控件）加上点击爆炸 */
	public void addListener(View view) {
		// Only leaf views get a listener, and it replaces any click listener they already had.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				addListener(group.getChildAt(i));
		} else {
			view.setClickable(true);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					explode(v);
				}
			});
		}
	}

	private void explode(final View view) {
		// The alpha check ignores clicks while the view is hidden or still fading in.
		if (view.getWidth() <= 0 || view.getHeight() <= 0 || view.getAlpha() < 1f)
			return;
		// The view's place inside this field, from both positions on screen.
		int[] field = new int[2], target = new int[2];
		getLocationOnScreen(field);
		view.getLocationOnScreen(target);
		Rect bound = new Rect(target[0] - field[0], target[1] - field[1],
				target[0] - field[0] + view.getWidth(), target[1] - field[1] + view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// The snapshot is taken before the alpha is set to 0, so the particles show the visible
		// view.
		view.draw(new Canvas(bitmap));

		final ParticleFactory.Particle[] particles = mFactory.generateParticles(bitmap, bound);
		// The bitmap is recycled right away, so generateParticles must copy what it needs from it
		// and keep no reference.
		bitmap.recycle();
		view.setAlpha(0f);
		// Arrays use identity equality, so each explosion is a separate key even when two have
		// equal contents.
		mExplosions.put(particles, 0f);

		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mExplosions.put(particles, (Float) animation.getAnimatedValue());
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mExplosions.remove(particles);
				invalidate();
				// The fade-in takes 300 ms, and the view can be exploded again once its alpha is
				// back to 1.
				view.animate().alpha(1f).setDuration(300).start();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// LinkedHashMap iterates in insertion order, so later explosions are drawn over earlier
		// ones.
		for (Map.Entry<ParticleFactory.Particle[], Float> e : mExplosions.entrySet()) {
			for (ParticleFactory.Particle p : e.getKey())
				p.advance(canvas, mPaint, e.getValue());
		}
	}
}
