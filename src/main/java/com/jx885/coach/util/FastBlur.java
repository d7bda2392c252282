/*
 * Blurs a bitmap cheaply. It shrinks the bitmap to an eighth of the view's size, then runs three
 * passes of a horizontal and a vertical box blur over its ARGB pixels. It returns the small
 * bitmap, which is meant to be shown stretched.
 */
package com.jx885.coach.util;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 模糊背景：先缩小到控件大小的 1/8，再做三遍盒式模糊（近似高斯模糊）。ImageView 放大显示后即为毛玻璃效果。
 */
public class FastBlur {

	private static final int SCALE = 8;
	private static final int RADIUS = 2;

	public static Bitmap getBlurBitmap(Bitmap bmp, View view) {
		if (bmp == null) {
			return null;
		}
		// If the view is not yet laid out, its width is 0 and the bitmap's own size is used.
		// Example: 720×1280 becomes 90×160.
		int w = view.getWidth() > 0 ? view.getWidth() : bmp.getWidth();
		int h = view.getHeight() > 0 ? view.getHeight() : bmp.getHeight();
		w = Math.max(1, w / SCALE);
		h = Math.max(1, h / SCALE);
		// setPixels needs a mutable bitmap, which the copy guarantees.
		Bitmap small = Bitmap.createScaledBitmap(bmp, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pix = new int[w * h];
		small.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 3; pass++) {
			// The first call walks rows (step 1) and the second walks columns (step w). pix → tmp
			// → pix leaves each pass's result in pix.
			boxBlur(pix, tmp, w, h, 1, w);
			boxBlur(tmp, pix, h, w, w, 1);
		}
		small.setPixels(pix, 0, w, 0, 0, w, h);
		return small;
	}

	/**
	 * 沿一个方向做半径 RADIUS 的平均：lines 条线，每条 len 个点，线内相邻点相隔 step，线与线相隔 lineStep
	 */
	private static void boxBlur(int[] src, int[] dst, int len, int lines, int step, int lineStep) {
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges, and n counts only the real pixels, so i = 0
				// averages 3.
				for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
					int c = src[base + k * step];
					// The unsigned shift keeps alpha from sign-extending into a negative sum.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				dst[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
