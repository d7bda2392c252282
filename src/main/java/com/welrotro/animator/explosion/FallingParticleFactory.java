/*
 * Cuts the view's area into 8-pixel squares, each coloured from the snapshot. Each square drifts
 * sideways at a steady rate while its fall speeds up, and it fades out by the end. Every particle
 * computes its position from its start point and the progress factor alone, so frames need no
 * stored state.
 */
package com.welrotro.animator.explosion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

/**
 * 掉落效果：把控件切成小方块，每块向两侧散开并加速下落，逐渐变淡。
 */
public class FallingParticleFactory extends ParticleFactory {
	/** 每块的边长（像素） */
	private static final int PART_WH = 8;

	@Override
	public Particle[] generateParticles(Bitmap bitmap, Rect bound) {
		// A 100×40 view gives 12 columns and 5 rows, so 60 particles. A view smaller than one
		// square still gets one.
		int cols = Math.max(1, bound.width() / PART_WH);
		int rows = Math.max(1, bound.height() / PART_WH);
		// The sampling step spreads over the whole bitmap, while the particles are placed every
		// PART_WH pixels.
		float bw = bitmap.getWidth() / (float) cols;
		float bh = bitmap.getHeight() / (float) rows;
		Random random = new Random();
		Particle[] particles = new Particle[cols * rows];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// Each block takes the colour of the pixel at its centre.
				int color = bitmap.getPixel(Math.min(bitmap.getWidth() - 1, (int) (c * bw + bw / 2)),
						Math.min(bitmap.getHeight() - 1, (int) (r * bh + bh / 2)));
				particles[r * cols + c] = new FallingParticle(color, bound.left + c * PART_WH + PART_WH / 2f,
						bound.top + r * PART_WH + PART_WH / 2f, bound, random);
			}
		}
		return particles;
	}

	private static class FallingParticle extends Particle {
		private final float startX, startY;
		private final float drift, fall;

		FallingParticle(int color, float x, float y, Rect bound, Random random) {
			super(color);
			startX = x;
			startY = y;
			// The sideways drift lies within half the view's width either way.
			drift = (random.nextFloat() - 0.5f) * bound.width();
			// The fall distance is 1.5 to 2.5 times the view's height.
			fall = bound.height() * (1.5f + random.nextFloat());
		}

		@Override
		public void advance(Canvas canvas, Paint paint, float factor) {
			float cx = startX + drift * factor;
			// The factor is squared, so the fall speeds up: halfway through, a particle has
			// covered a quarter of its fall.
			float cy = startY + fall * factor * factor;
			paint.setColor(color);
			// The alpha falls in a straight line, from the pixel's own alpha to 0 at factor 1.
			paint.setAlpha((int) (Color.alpha(color) * (1f - factor)));
			canvas.drawRect(cx - PART_WH / 2f, cy - PART_WH / 2f, cx + PART_WH / 2f, cy + PART_WH / 2f, paint);
		}
	}
}
