/*
 * Shows one step of a progress trace, made of a time and a text, and picks its layout by step
 * number and by whether the step is done. The step and the finish flag come either from
 * constructor arguments or from XML attributes. init(int, boolean) inflates the layout, and
 * setData then fills its two text views. So every layout used must contain trace_time and
 * trace_content.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.util.Common;

public class ViewLoansState extends LinearLayout {
	private Context context;
	private TextView trace_time, trace_content;

	public ViewLoansState(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	/**
	 * Builds the view from code; unlike the XML route, it leaves both texts as the layout has them
	 * until setData is called.
	 */
	public ViewLoansState(Context context, int state, boolean isFinish) {
		super(context);
		this.context = context;
		init(state, isFinish);
	}

	public ViewLoansState(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	@SuppressLint("NewApi")
	public ViewLoansState(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs);
	}

	/**
	 * Without attributes, as in the one-argument constructor, the step defaults to 0 and the
	 * finish flag to true, which inflates the start layout.
	 */
	private void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LoansState);
		int state = a.getInt(R.styleable.LoansState_progress, 0);
		boolean isFinish = a.getBoolean(R.styleable.LoansState_isFinish, true);
		init(state, isFinish);
		String time = a.getString(R.styleable.LoansState_stateTime);
		String content = a.getString(R.styleable.LoansState_stateContent);
		a.recycle();
		setData(time, content);
	}

	private void init(int state, boolean isFinish) {
		// When finished, steps 1 to 3 use the process_over layout and step 4 uses end_over. Step 0
		// uses the start layout either way. Any number outside 0 to 4 uses the plain process
		// layout in both branches.
		if (isFinish == true) {
			switch (state) {
			case 0:
				LayoutInflater.from(context).inflate(R.layout.view_loans_state_start, this, true);
				break;
			case 1:
			case 2:
			case 3:
				LayoutInflater.from(context).inflate(R.layout.view_loans_state_process_over, this, true);
				break;
			case 4:
				LayoutInflater.from(context).inflate(R.layout.view_loans_state_end_over, this, true);
				break;
			default:
				LayoutInflater.from(context).inflate(R.layout.view_loans_state_process, this, true);
				break;
			}
		} else {
			switch (state) {
			case 0:
				LayoutInflater.from(context).inflate(R.layout.view_loans_state_start, this, true);
				break;
			case 1:
			case 2:
			case 3:
				LayoutInflater.from(context).inflate(R.layout.view_loans_state_process, this, true);
				break;
			case 4:
				LayoutInflater.from(context).inflate(R.layout.view_loans_state_end, this, true);
				break;
			default:
				LayoutInflater.from(context).inflate(R.layout.view_loans_state_process, this, true);
				break;
			}
		}
		// Looked up after inflation, so these point into whichever layout was chosen above.
		trace_time = (TextView) findViewById(R.id.trace_time);
		trace_content = (TextView) findViewById(R.id.trace_content);
	}

	public void setData(String time, String content) {
		// Hides the time when it is null or empty, so an entry with only content shows no blank
		// time row.
		trace_time.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
		trace_time.setText(Common.doNullStr(time));
		trace_content.setText(Common.doNullStr(content));
	}

}
