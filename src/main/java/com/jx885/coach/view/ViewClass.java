/*
 * Row view for one class entry, showing name, price and memo with a delete button, and reporting
 * taps through one listener with an action code. setData fills the texts from a BeanClass, and
 * getData builds a new BeanClass by reading those texts back. The price format written by setData
 * must therefore stay parseable by getData.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanClass;
import com.jx885.coach.util.Common;

public class ViewClass extends LinearLayout {
	private Context context;
	private TextView tvName;
	private TextView tvPrice;
	private TextView tvMemo;
	private ImageButton btnDel;
	private OnClassClickListener onClick;
	
	public ViewClass(Context context) {
		super(context);
		this.context = context;
		init(null); 
	}

	public ViewClass(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		init(attrs);
	}
    @SuppressLint("NewApi")
	public ViewClass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

	private void init(AttributeSet attrs) {
		// Attaches the inflated children to this layout so the findViewById lookups below can find
		// them; every setter relies on these fields being set here.
		LayoutInflater.from(context).inflate(R.layout.view_class, this, true);
		tvName = (TextView) findViewById(R.id.class_name);
		tvPrice = (TextView) findViewById(R.id.class_price);
		tvMemo = (TextView) findViewById(R.id.class_memo);
		
		btnDel = (ImageButton) findViewById(R.id.class_del);
		btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(onClick!=null){
					// Action 1 means the delete button was tapped; the listener is read at tap
					// time, so one set after construction still receives it.
					onClick.onClick(ViewClass.this,1);
				}
			}
		});
		
		// A tap anywhere else on the row reports action 2.
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(onClick!=null){
					onClick.onClick(ViewClass.this,2);
				}
			}
		});
	}
	
	public void setData(BeanClass bean){
		// A null bean leaves whatever texts were shown before.
		if(bean==null) return ;
		tvName.setText(Common.doNullStr(bean.getName()));
		tvPrice.setText("￥"+Common.double2string(bean.getPrice()));
		tvMemo.setText(Common.doNullStr(bean.getMemo()));
	}
	
	public void setDelVisibility(int visibility){
		btnDel.setVisibility(visibility);
	}
	
	public BeanClass getData(){
		double price = 0;
		try {
			// Strips the currency sign added by setData and parses the rest; any parse failure,
			// such as an empty text, leaves price at 0.
			price = Double.valueOf(tvPrice.getText().toString().replace("￥", ""));
		} catch (Exception e) {}
		// Always a new bean built from the visible texts, not the object passed to setData.
		return new BeanClass(tvName.getText().toString(), price, tvMemo.getText().toString());
	}
	
	public void setOnClassClickListener(OnClassClickListener onClick) {
		this.onClick = onClick;
	}

	public interface OnClassClickListener {
	    void onClick(View view,int action);
	}
	
}
