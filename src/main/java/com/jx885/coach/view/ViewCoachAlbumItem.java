/*
 * One page of the album grid, with four clickable slots that each hold an ImageView. setData
 * stores the shared list and page number, loads each slot whose global index pageNum*4+slot falls
 * inside the list, and hides the others. A click reports that same global index. setNullData shows
 * only the upload image in the first slot and hides the rest.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanCoachPic;
import com.jx885.coach.util.SoftApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ViewCoachAlbumItem extends LinearLayout {
	private Context context;
	/**
	 * layoutN frames imgN, and both belong to slot N-1 on the page.
	 */
	private View layout1,layout2,layout3,layout4;
	private ImageView img1,img2,img3,img4;
	private int pageNum;
	private ArrayList<BeanCoachPic> picData;
	private OnAlbumItemClickListener listener = null;
	
	public ViewCoachAlbumItem(Context context) {
		super(context);
		this.context = context;
		init(null); 
	}

	public ViewCoachAlbumItem(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		init(attrs);
	}
    @SuppressLint("NewApi")
	public ViewCoachAlbumItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_coach_album_item, this, true);
		img1 = (ImageView) findViewById(R.id.album_img_1);
		img2 = (ImageView) findViewById(R.id.album_img_2);
		img3 = (ImageView) findViewById(R.id.album_img_3);
		img4 = (ImageView) findViewById(R.id.album_img_4);
		layout1 = findViewById(R.id.album_layout_1);
		layout2 = findViewById(R.id.album_layout_2);
		layout3 = findViewById(R.id.album_layout_3);
		layout4 = findViewById(R.id.album_layout_4);
		
		// All four slots share one listener, which tells them apart by object identity.
		layout1.setOnClickListener(onClick);
		layout2.setOnClickListener(onClick);
		layout3.setOnClickListener(onClick);
		layout4.setOnClickListener(onClick);
	}
	
	/**
	 * This field initializer runs before the constructor body calls init, so the listener is
	 * already set when it is attached.
	 */
	private OnClickListener onClick = new OnClickListener() {
		public void onClick(View v) {
			if(listener != null){
				if(v==layout1){
					// On page 1, a tap on layout3 reports 1*4+2 = 6.
					listener.onClick(ViewCoachAlbumItem.this, pageNum*4+0);
				}else if(v==layout2){
					listener.onClick(ViewCoachAlbumItem.this, pageNum*4+1);
				}else if(v==layout3){
					listener.onClick(ViewCoachAlbumItem.this, pageNum*4+2);
				}else if(v==layout4){
					listener.onClick(ViewCoachAlbumItem.this, pageNum*4+3);
				}
			}
		}
	};
	
	public void setData(ArrayList<BeanCoachPic> picData,int pageNum){
		this.picData = picData;		//保存图片的url数据
		this.pageNum = pageNum;		//保存当前页数
		showImage(layout1, img1, pageNum*4+0);
		showImage(layout2, img2, pageNum*4+1);
		showImage(layout3, img3, pageNum*4+2);
		showImage(layout4, img4, pageNum*4+3);
	}

	private void showImage(View layout, ImageView img, int position) {
		// A slot past the end of the list is hidden; INVISIBLE keeps its space so the grid stays
		// aligned on a partial last page.
		if(position < picData.size()){
			layout.setVisibility(View.VISIBLE);
			String imgUrl = picData.get(position).getPicPath();
			// Loads the image asynchronously using the app-wide display options.
			ImageLoader.getInstance().displayImage(imgUrl, img, SoftApplication.imageOptions);
		}else{
			layout.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setNullData() {
		// With pageNum at 0, a tap on the first slot reports position 0; picData is null here, so
		// showImage must not run until setData is called again.
		picData = null;
		pageNum = 0;
		// The drawable is set directly, not through the image loader.
		img1.setImageResource(R.drawable.coach_main_album_upload);
		layout2.setVisibility(View.INVISIBLE);
		layout3.setVisibility(View.INVISIBLE);
		layout4.setVisibility(View.INVISIBLE);
	}
	
	
	public void setOnAlbumItemClickListener(OnAlbumItemClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnAlbumItemClickListener {
	    void onClick(View view,int position);
	}

}
