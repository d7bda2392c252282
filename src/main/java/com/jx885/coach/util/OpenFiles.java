/*
 * Builds a view intent for a local file. Its MIME type comes from matching the file name's ending
 * against the resource lists in ENDINGS.
 */
package com.jx885.coach.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jx885.coach.R;

import java.io.File;
import java.util.Locale;

/**
 * 按文件后缀（R.array.fileEnding*）选择打开方式，返回查看该文件的 Intent
 */
public class OpenFiles {

	/**
	 * ENDINGS and TYPES are parallel: the list at each index maps to the type at the same index.
	 * Both arrays must keep the same length and order.
	 */
	private static final int[] ENDINGS = { R.array.fileEndingImage, R.array.fileEndingAudio, R.array.fileEndingVideo,
			R.array.fileEndingPackage, R.array.fileEndingWebText, R.array.fileEndingText, R.array.fileEndingWord,
			R.array.fileEndingExcel, R.array.fileEndingPPT, R.array.fileEndingPdf };
	private static final String[] TYPES = { "image/*", "audio/*", "video/*", "application/vnd.android.package-archive",
			"text/html", "text/plain", "application/msword", "application/vnd.ms-excel", "application/vnd.ms-powerpoint",
			"application/pdf" };

	public Intent open(Context ctx, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(ctx, file.getName()));
		return intent;
	}

	/** 后缀不在任何列表中的，类型为任意 **/
	private String getMimeType(Context ctx, String name) {
		// Matching ignores case, and the first list with a matching ending decides the type.
		String lower = name.toLowerCase(Locale.US);
		for (int i = 0; i < ENDINGS.length; i++) {
			for (String end : ctx.getResources().getStringArray(ENDINGS[i])) {
				if (lower.endsWith(end)) {
					return TYPES[i];
				}
			}
		}
		return "*/*";
	}
}
