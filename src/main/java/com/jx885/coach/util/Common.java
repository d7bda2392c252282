/*
 * Static helpers with no shared state beyond the compiled mobile pattern and one Random. They
 * cover network, package and device queries, number and text formatting, file paths, the soft
 * keyboard and small view tasks.
 */
package com.jx885.coach.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.jx885.coach.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 公共方法
 */
public class Common {

	/** 教学区域 **/
	public static final String[] TEACHING_AREA = { "东区", "西区", "南区", "北区", "中区" };
	/** 教学科目 **/
	public static final String[] TEACHING_COURSE = { "科目二", "科目三", "科目二、科目三" };

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Random RANDOM = new Random();

	/**
	 * 是否有可用网络
	 */
	public static boolean CheckNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service, the device is treated as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 中国大陆手机号码：1开头，第二位3-9，共11位
	 */
	public static boolean isMobileNO(String mobile) {
		// The emptiness check keeps null away from the matcher. Example: "13812345678" passes and
		// "12812345678" fails.
		return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 文件扩展名，含点，如 ".jpg"；没有点时为 ""
	 */
	public static String fileExtension(String path) {
		// Takes the last dot anywhere in the path, e.g. "/x/photo.jpg" gives ".jpg".
		int dot = path.lastIndexOf(".");
		return dot >= 0 ? path.substring(dot) : "";
	}

	/**
	 * digits 位随机数字串，首位不为0，可以 Integer.valueOf 解析
	 */
	public static String getRandom(int digits) {
		StringBuilder sb = new StringBuilder();
		sb.append(1 + RANDOM.nextInt(9));
		// Because the loop starts at 1, a digits value of 0 or less still yields one digit.
		for (int i = 1; i < digits; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	/** null 转为 "" **/
	public static String doNullStr(String str) {
		return str == null ? "" : str;
	}

	/** 去掉小数末尾的 0，如 2.0 → "2"，2.50 → "2.5" **/
	public static String double2string(double d) {
		// Rounds to at most two decimals, e.g. 3.14159 gives "3.14".
		return new DecimalFormat("0.##").format(d);
	}

	/** 学时：空或非数字为 "0"，否则同 double2string **/
	public static String formatYytime(String hours) {
		try {
			// A null value throws here and, like text that is not a number, gives "0". Example: "
			// 1.50 " gives "1.5".
			return double2string(Double.parseDouble(hours.trim()));
		} catch (Exception e) {
			return "0";
		}
	}

	/** 数字补零到 width 位，如 (3,2) → "03" **/
	public static String digitToString(int value, int width) {
		StringBuilder sb = new StringBuilder(String.valueOf(value));
		// Only pads; a longer value stays as it is, e.g. (123, 2) gives "123".
		while (sb.length() < width) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/** 教学区域在 TEACHING_AREA 中的位置，没有为 -1 **/
	public static int areaToValues(String area) {
		for (int i = 0; i < TEACHING_AREA.length; i++) {
			// Calls equals on the array entry, so a null area gives -1.
			if (TEACHING_AREA[i].equals(area)) {
				return i;
			}
		}
		return -1;
	}

	/** 文件大小显示，如 1.5MB **/
	public static String convertSize(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		// Each unit starts at 1024 of the one below. Example: 1023 gives "1023B" and 1536 gives
		// "1.5KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}

	/** dp 转 px **/
	public static int getPixels(Context ctx, int dp) {
		// The cast truncates. Example: at density 1.5, 3dp is 4.5px and gives 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
	}

	/** 状态栏高度 **/
	public static int getStatusBarHeight(Context ctx) {
		int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// When the system has no such resource, 24dp is used instead.
		return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : getPixels(ctx, 24);
	}

	/** 版本名 **/
	public static String thisVersion(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? "" : info.versionName;
	}

	/** 版本号 **/
	public static int thisVersionCode(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * If the package cannot be found, this gives null, and the callers fall back to "" or 0.
	 */
	private static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	public static String getAndroidID(Context ctx) {
		return doNullStr(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/** SD卡是否可用，且剩余空间不少于 minMB **/
	public static boolean checkSDStatus(int minMB) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// The long factors keep the byte count of a large minMB from overflowing int. Any
			// failure reads as unavailable.
			return stat.getAvailableBytes() >= minMB * 1024L * 1024L;
		} catch (Exception e) {
			return false;
		}
	}

	/** 缓存目录下的文件 **/
	public static File getCachePath(Context ctx, String name) {
		// When external storage is unavailable, the external cache dir is null and the internal
		// cache is used.
		File dir = ctx.getExternalCacheDir();
		if (dir == null) {
			dir = ctx.getCacheDir();
		}
		return new File(dir, name);
	}

	/** ListView 中 pos 位置的行视图：可见时为屏幕上的那一行 **/
	public static View getViewByPosition(int pos, ListView listView) {
		int first = listView.getFirstVisiblePosition();
		int last = first + listView.getChildCount() - 1;
		// Rows outside the visible range are built afresh by the adapter with no reused view. Such
		// a row is not attached to the list, so changing it does not show on screen.
		if (pos < first || pos > last) {
			return listView.getAdapter().getView(pos, null, listView);
		}
		return listView.getChildAt(pos - first);
	}

	public static void hideSoftInputFromWindow(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With no focused view there is no window token, and nothing happens.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public static void showSoftInputFromWindow(EditText editText) {
		// The view is made focusable first, because requestFocus has no effect on a view that is
		// not focusable.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 应用是否已退到后台 **/
	@SuppressWarnings("deprecation")
	public static boolean isApplicationBroughtToBackgroundByTask(String packageName, Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// When no task information comes back, the app is treated as being in the background.
		if (tasks != null && !tasks.isEmpty()) {
			return !packageName.equals(tasks.get(0).topActivity.getPackageName());
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View view, Drawable drawable) {
		// setBackground exists from API 16; older systems take the deprecated call.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/** 输入有误时左右晃动 **/
	public static void shakeView(Context ctx, View view) {
		view.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.shake_x));
	}
}
