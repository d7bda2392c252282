/*
 * Shows one address row: a button with the address text and a delete image button. Both clicks go
 * to a single OnAddressClickListener, passing this view and an action code: 1 for delete, 2 for a
 * tap on the address.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanAddress;

public class ViewAddress extends LinearLayout {
	private Context context;
	private Button tvAddress;
	private ImageButton btnDel;

	public ViewAddress(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ViewAddress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	@SuppressLint("NewApi")
	public ViewAddress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_address, this, true);
		tvAddress = (Button) findViewById(R.id.coach_address_info);
		btnDel = (ImageButton) findViewById(R.id.coach_address_del);

		// Delete reports action 1 and the address button reports action 2, each with this
		// ViewAddress as v, so one listener can tell rows and actions apart.
		btnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClick != null)
					onClick.onClick(ViewAddress.this, 1);
			}
		});
		
		tvAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClick != null)
					onClick.onClick(ViewAddress.this, 2);
			}
		});
	}

	public void setData(BeanAddress bean) {
		// bean must not be null; only its getAddtext value is shown.
		tvAddress.setText(bean.getAddtext());
	}

	public void setDelVisibility(int visibility) {
		// Takes View.VISIBLE, View.INVISIBLE or View.GONE and applies it to the delete button
		// only.
		btnDel.setVisibility(visibility);
	}

	// 点击地址回调方法
	public interface OnAddressClickListener {
		public void onClick(View v, int action);
	}

	private OnAddressClickListener onClick;

	/**
	 * Replaces any earlier listener; while it is null, both clicks are ignored.
	 */
	public void setOnAddressClickListener(OnAddressClickListener onClick) {
		this.onClick = onClick;
	}

}
