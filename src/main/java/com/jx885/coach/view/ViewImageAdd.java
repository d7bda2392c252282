/*
 * Shows three picture slots where the user picks photos or views them again. The chosen paths are
 * kept in an insertion-ordered set. Tapping a slot goes through setImageClick, which opens the
 * photo chooser, builds a browse Intent for the listener, or does nothing, depending on the stored
 * paths and the read-mode flag. setContext must be called before a tap can lead anywhere, because
 * its Activity starts the chooser. Paths come in through setImageDatas or add, and refreshImages
 * repaints the slots from the set.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jx885.coach.R;
import com.jx885.coach.util.SoftApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrotro.widget.album.Activity_Photo_Browse;
import com.welrotro.widget.album.Activity_Photo_Choose;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 一个增加 + 删除图片的中间件 <br>
 * 1.setImageDatas会执行refreshImages()。注意不要递归调用 <br>
 * 2.此类取数据请使用{@link #getImageDatas()}{@link #getImageDataList()} <br>
 */
public class ViewImageAdd extends LinearLayout {

	/**
	 * Activity used to start the chooser; it stays null until setContext, and until then taps only
	 * show a prompt.
	 */
	private Activity ctx = null;
	private RoundedImageView mAddImg1, mAddImg2, mAddImg3;
	/**
	 * LinkedHashSet keeps first-insertion order, so slot N shows the Nth path and a duplicate path
	 * is stored once.
	 */
	private Set<String> addPhotoData = new LinkedHashSet<String>();
	/**
	 * Matches the three slots; refreshImages redraws nothing for a set larger than this.
	 */
	private int MAX_PHOTO = 3;
	/**
	 * In read mode the chooser is never opened, so taps can only browse existing images.
	 */
	private boolean isReadMode = false;
	private boolean isToCamera = true;

	private OnItemBrowseClick onItemClick = null;
	private Context context;

	public ViewImageAdd(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ViewImageAdd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	@SuppressLint("NewApi")
	public ViewImageAdd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs);
	}

	/**
	 * The inflated layout must hold the three album_photo ids as RoundedImageView, or the casts
	 * and listener setup fail here.
	 */
	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_image_add, this, true);
		mAddImg1 = (RoundedImageView) findViewById(R.id.album_photo1);
		mAddImg2 = (RoundedImageView) findViewById(R.id.album_photo2);
		mAddImg3 = (RoundedImageView) findViewById(R.id.album_photo3);
		mAddImg1.setOnClickListener(imgClick);
		mAddImg2.setOnClickListener(imgClick);
		mAddImg3.setOnClickListener(imgClick);
	}

	public void setContext(Activity ctx, boolean isReadMode, boolean isToCamera) {
		this.ctx = ctx;
		this.isReadMode = isReadMode;
		this.isToCamera = isToCamera;
		refreshImages();
	}

	public void setOnItemBrowseClick(OnItemBrowseClick onItemClick) {
		this.onItemClick = onItemClick;
	}

	/**
	 * imgPosition is the tapped slot index, 0 to 2, as passed by imgClick.
	 */
	private void setImageClick(int imgPosition) {
		if (ctx == null) {
			UtilToast.showAlert(context, "请先调用setContext(Activity ctx)");
		} else if ((addPhotoData == null || addPhotoData.size() == 0) && false == isReadMode) {
			// 首次添加图片
			Intent i = new Intent(ctx, Activity_Photo_Choose.class);
			// With no images yet, any slot opens the chooser allowing the full three picks.
			i.putExtra("mostChooseNum", MAX_PHOTO);
			i.putExtra("isToCamera", isToCamera);
			ctx.startActivity(i);
			ctx.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		} else if (addPhotoData != null && imgPosition < addPhotoData.size()) {
			// 浏览图片
			ArrayList<String> imageData = new ArrayList<String>();
			for (String url : addPhotoData) {
				if (url.startsWith("/")) {
					imageData.add("file://" + url);
				} else {
					imageData.add(url);
				}
			}
			Intent i = new Intent(ctx, Activity_Photo_Browse.class);
			i.putExtra("showType", Activity_Photo_Browse.TYPE_OPT_DEL);
			i.putExtra("imagePosition", imgPosition);
			i.putExtra("imageUrls", imageData);
			// The browse Intent is not started here but handed to the listener, so with no
			// listener a tap on a filled slot does nothing.
			if (onItemClick != null) {
				onItemClick.onItemClick(i);
			}
		} else {
			// 继续添加图片
			if (!isReadMode) {
				Intent i = new Intent(ctx, Activity_Photo_Choose.class);
				// The allowance is MAX_PHOTO minus the tapped slot index; for example, tapping the
				// third slot (index 2) allows one more pick.
				i.putExtra("mostChooseNum", MAX_PHOTO - imgPosition);
				i.putExtra("isToCamera", isToCamera);
				ctx.startActivity(i);
				ctx.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		}
	}

	public void setImageDatas(Set<String> addPhotoData) {
		// Keeps the caller's set itself, so later add or remove calls also change the caller's
		// set.
		this.addPhotoData = addPhotoData;
		refreshImages();
	}

	public Set<String> getImageDatas() {
		return addPhotoData;
	}

	/**
	 * Copies into a new list in the set's order, so changing the list leaves the stored set as it
	 * is.
	 */
	public ArrayList<String> getImageDataList() {
		ArrayList<String> list = new ArrayList<String>();
		for (String path : addPhotoData) {
			list.add(path);
		}
		return list;
	}

	public void refreshImages() {
		if (addPhotoData == null || addPhotoData.size() <= 0) {
			mAddImg1.setImageResource(R.drawable.btn_add_img);
			mAddImg2.setImageResource(R.drawable.btn_add_img);
			mAddImg3.setImageResource(R.drawable.btn_add_img);
		} else {
			ArrayList<String> imageData = new ArrayList<String>();
			for (String url : addPhotoData) {
				if (url.startsWith("http")) {
					imageData.add(url);
				} else if (url.startsWith("/")) {
					imageData.add("file://" + url);
				} else {
					imageData.add(url);
				}
			}
			// Only sizes 1 to 3 redraw; a set with more entries falls to default and the slots
			// keep what they showed before.
			switch (imageData.size()) {
			case 1:
				ImageLoader.getInstance().displayImage(imageData.get(0), mAddImg1, SoftApplication.imageOptions);
				mAddImg2.setImageResource(R.drawable.btn_add_img);
				mAddImg3.setImageResource(R.drawable.btn_add_img);
				break;
			case 2:
				ImageLoader.getInstance().displayImage(imageData.get(0), mAddImg1, SoftApplication.imageOptions);
				ImageLoader.getInstance().displayImage(imageData.get(1), mAddImg2, SoftApplication.imageOptions);
				mAddImg3.setImageResource(R.drawable.btn_add_img);
				break;
			case 3:
				ImageLoader.getInstance().displayImage(imageData.get(0), mAddImg1, SoftApplication.imageOptions);
				ImageLoader.getInstance().displayImage(imageData.get(1), mAddImg2, SoftApplication.imageOptions);
				ImageLoader.getInstance().displayImage(imageData.get(2), mAddImg3, SoftApplication.imageOptions);
				break;
			default:
				break;
			}
		}
	}

	private OnClickListener imgClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mAddImg1) {
				setImageClick(0);
			} else if (v == mAddImg2) {
				setImageClick(1);
			} else if (v == mAddImg3) {
				setImageClick(2);
			}
		}
	};

	/**
	 * Removal redraws, so the remaining images shift left to fill the gap.
	 */
	public void remove(String path) {
		addPhotoData.remove(path);
		refreshImages();
	}

	/**
	 * Unlike remove, this does not redraw; call refreshImages afterwards to show the new path.
	 */
	public void add(String path) {
		addPhotoData.add(path);
	}

	public interface OnItemBrowseClick {
		public void onItemClick(Intent intent);
	}
}
