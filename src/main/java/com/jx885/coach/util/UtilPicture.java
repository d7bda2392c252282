/*
 * Image helpers. CreateQRCode draws a ZXing QR matrix as a two-colour bitmap. compressPixelPhotos
 * chains decodeUpright and save, falling back to the source path whenever either step fails.
 */
package com.jx885.coach.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 图片处理：生成二维码，压缩上传前的照片
 */
public class UtilPicture {

	/** 没有给出尺寸时，压缩后长宽都不超过此值 **/
	private static final int DEFAULT_MAX = 1200;

	/**
	 * 生成二维码：color 为码点颜色，底色为白色
	 */
	public static Bitmap CreateQRCode(String text, int width, int height, int color) throws Exception {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII text be encoded, and MARGIN 1 keeps a one-module white border.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		// The size is read back from the matrix rather than assumed to be width × height.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? color : Color.WHITE;
			}
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		return bmp;
	}

	public static String compressPixelPhotos(Context ctx, String newName, String srcPath, String outDir) {
		return compressPixelPhotos(ctx, newName, srcPath, outDir, DEFAULT_MAX, DEFAULT_MAX);
	}

	/**
	 * 把照片按拍摄方向摆正，缩小到 maxWidth × maxHeight 以内，存为 outDir/newName（.png 存 PNG，其余存 JPEG）。
	 * 
	 * @return 压缩后的文件路径；原图无法读取或无法写入时返回原路径
	 */
	public static String compressPixelPhotos(Context ctx, String newName, String srcPath, String outDir, int maxWidth,
			int maxHeight) {
		Bitmap bmp = decodeUpright(srcPath, maxWidth, maxHeight);
		if (bmp == null) {
			return srcPath;
		}
		String path = save(bmp, outDir, newName);
		// The bitmap is recycled once written, so callers only get a path.
		bmp.recycle();
		return path == null ? srcPath : path;
	}

	/**
	 * 读入照片，按拍摄方向摆正，缩小到 maxWidth × maxHeight 以内
	 * 
	 * @return 无法读取时为 null
	 */
	public static Bitmap decodeUpright(String srcPath, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the size, without pixel memory. An unreadable file leaves the
		// size non-positive, and the method returns null.
		opts.inJustDecodeBounds = true;
		decode(srcPath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int degree = readDegree(srcPath);
		// 旋转 90/270 度的照片，宽高对调后再比较
		int srcW = degree % 180 == 0 ? opts.outWidth : opts.outHeight;
		int srcH = degree % 180 == 0 ? opts.outHeight : opts.outWidth;
		int sample = 1;
		// Doubles the sample while both halved sides still reach the limits, so the decoded image
		// never falls below the target. Example: a 4000×3000 photo with limits 1200 gives sample 2
		// and about 2000×1500.
		while (srcW / (sample * 2) >= maxWidth && srcH / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = decode(srcPath, opts);
		if (bmp == null) {
			return null;
		}
		// Capped at 1 so the image is never enlarged. In the example above, min(0.6, 0.8) = 0.6
		// gives 1200×900.
		float scale = Math.min(1f, Math.min(maxWidth / (float) (srcW / sample), maxHeight / (float) (srcH / sample)));
		if (scale < 1f || degree != 0) {
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			m.postRotate(degree);
			// When the input is 90 or 270 degrees, srcW and srcH were already swapped, so the
			// rotated result fits the limits. createBitmap places the rotated image back at the
			// origin.
			Bitmap out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
			// createBitmap may return the source itself, which must then not be recycled.
			if (out != bmp) {
				bmp.recycle();
				bmp = out;
			}
		}
		return bmp;
	}

	/**
	 * 把图片存为 outDir/newName（.png 存 PNG，其余存 JPEG）
	 * 
	 * @return 文件路径；无法写入时为 null
	 */
	public static String save(Bitmap bmp, String outDir, String newName) {
		File dir = new File(outDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, newName);
		boolean png = newName.toLowerCase(Locale.US).endsWith(".png");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// The name's ending picks the format. Quality 80 matters only for JPEG, since PNG is
			// lossless.
			bmp.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, fos);
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static Bitmap decode(String path, BitmapFactory.Options opts) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 照片的拍摄方向（度） **/
	private static int readDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			// Only plain rotations are applied; mirrored orientations count as 0.
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// A file whose EXIF data cannot be read is treated as upright.
			return 0;
		}
	}
}
