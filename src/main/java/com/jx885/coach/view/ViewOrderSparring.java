/*
 * Displays one sparring order as a row with the customer's name, time, phone, message and head
 * picture, filled from a BeanOrderSparring by setData. A tap anywhere on the row goes to the
 * listener with this view as its argument, so the host can tell which row was tapped.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanOrderSparring;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.util.UtilTime;
import com.nostra13.universalimageloader.core.ImageLoader;

// 陪练订单控件
public class ViewOrderSparring extends LinearLayout {
	private TextView name, time, telno, money, remark;
	private CircularImage mHead;
	private Context context;
	private OnSparringClickListener onClick;

	public ViewOrderSparring(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ViewOrderSparring(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	@SuppressLint("NewApi")
	public ViewOrderSparring(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.listview_order_sparring_pending, this, true);
		name = (TextView) findViewById(R.id.order_name);
		time = (TextView) findViewById(R.id.order_time);
		telno = (TextView) findViewById(R.id.order_telno);
		money = (TextView) findViewById(R.id.order_money);
		remark = (TextView) findViewById(R.id.order_remark);
		mHead = (CircularImage) findViewById(R.id.order_head);

		// INVISIBLE rather than GONE, so the hidden money field still takes up its space in the
		// layout.
		money.setVisibility(View.INVISIBLE);

		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps are ignored.
				if (onClick != null) {
					onClick.onClick(ViewOrderSparring.this);
				}
			}
		});

	}

	/**
	 * bean must not be null; each text comes from its getter, and the phone and message get their
	 * labels prefixed.
	 */
	public void setData(BeanOrderSparring bean) {
		name.setText(Common.doNullStr(bean.getName()));
		time.setText(UtilTime.convert_before(bean.getCreateTime()));
		telno.setText("电话：" + Common.doNullStr(bean.getPhone()));
		remark.setText("留言：" + Common.doNullStr(bean.getMemo()));
		// The head picture loads through the shared ImageLoader with the head-image display
		// options.
		ImageLoader.getInstance().displayImage(bean.getHeadpic(), mHead, SoftApplication.imageOptionsHead);
	}

	public void setOnSparringClickListener(OnSparringClickListener onClick) {
		this.onClick = onClick;
	}

	public interface OnSparringClickListener {
		public void onClick(View view);
	}

}
