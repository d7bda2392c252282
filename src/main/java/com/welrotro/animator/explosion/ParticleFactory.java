package com.welrotro.animator.explosion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Cuts a view's picture into particles; ExplosionField moves and draws them.
 */
public abstract class ParticleFactory {

	/**
	 * @param bitmap the view as drawn
	 * @param bound  where the view sits inside the ExplosionField
	 */
	public abstract Particle[] generateParticles(Bitmap bitmap, Rect bound);

	public static abstract class Particle {
		/** 碎片的颜色 */
		protected final int color;

		protected Particle(int color) {
			this.color = color;
		}

		/**
		 * Moves the particle to where it is at this point of the explosion and draws it.
		 *
		 * @param factor 0 at the start, 1 at the end
		 */
		public abstract void advance(Canvas canvas, Paint paint, float factor);
	}
}
