/*
 * Stand-in for the Baidu map SDK's bitmap descriptor (the SDK is not served by any registry): a
 * marker image, from a resource (drawn when first needed) or a bitmap. A recycled one draws nothing.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
	private final int resId;
	private Bitmap bitmap;
	private boolean recycled;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}

	Bitmap getBitmap(Context ctx) {
		if (bitmap == null && !recycled && resId != 0 && ctx != null) {
			Drawable d = ctx.getResources().getDrawable(resId);
			float density = ctx.getResources().getDisplayMetrics().density;
			int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) (32 * density);
			int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : (int) (32 * density);
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(bitmap));
		}
		return bitmap;
	}

	public void recycle() {
		recycled = true;
		if (bitmap != null) bitmap.recycle();
		bitmap = null;
	}
}
