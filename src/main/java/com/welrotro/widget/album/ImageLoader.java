package com.welrotro.widget.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.jx885.coach.R;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 相册缩略图加载：在后台线程读取本地图片（file:// 路径、content:// 或绝对路径），按控件大小缩小采样后显示，
 * 并放进内存缓存。
 * A recycled ImageView shows only the image it was last asked for. The context is used only on
 * the worker threads, so the loader can be made in an Activity's field initialiser.
 */
public class ImageLoader {
	/** 所有实例共用的缓存，占可用内存的 1/8 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** 三个后台解码线程，所有实例共用 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "album-loader");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context context;
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(final String uri, final ImageView imageView) {
		imageViews.put(imageView, uri);
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.default_loadimage);
		// Until the view is laid out, a third of the screen width is taken as its size.
		final int size = imageView.getWidth() > 0 ? imageView.getWidth()
				: imageView.getResources().getDisplayMetrics().widthPixels / 3;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!uri.equals(imageViews.get(imageView)))
					return;
				final Bitmap bitmap = decode(uri, size);
				if (bitmap != null)
					memoryCache.put(uri, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(imageViews.get(imageView)))
							return;
						if (bitmap != null)
							imageView.setImageBitmap(bitmap);
						else
							imageView.setImageResource(R.drawable.default_loadimage);
					}
				});
			}
		});
	}

	/**
	 * Reads the bounds first, then decodes with the largest power-of-two sample size that keeps
	 * both sides at or above size. Returns null when the image cannot be read.
	 */
	private Bitmap decode(String uri, int size) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			decodeStream(uri, o);
			if (o.outWidth <= 0 || o.outHeight <= 0)
				return null;
			int scale = 1;
			while (o.outWidth / (scale * 2) >= size && o.outHeight / (scale * 2) >= size)
				scale *= 2;
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return decodeStream(uri, o2);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			memoryCache.evictAll();
			return null;
		}
	}

	private Bitmap decodeStream(String uri, BitmapFactory.Options o) throws Exception {
		if (uri.startsWith("file://"))
			return BitmapFactory.decodeFile(uri.substring("file://".length()), o);
		if (uri.startsWith("/"))
			return BitmapFactory.decodeFile(uri, o);
		InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
		try {
			return BitmapFactory.decodeStream(in, null, o);
		} finally {
			if (in != null)
				in.close();
		}
	}
}
