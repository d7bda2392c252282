/*
 * Grid of nine feature checkboxes whose state is exchanged as a comma-separated string of their
 * label texts. setData checks each box whose label appears in the string, and getData joins the
 * checked labels back together in box order. setModify enables or disables all boxes at once. Any
 * box click notifies one listener with this view, without saying which box changed.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jx885.coach.R;

import java.util.LinkedHashSet;
import java.util.Set;

public class ViewFeatures extends LinearLayout {
	private Context context;
	private CheckBox cb1, cb2, cb3, cb4, cb5, cb6, cb7, cb8, cb9;
	private OnChangeClickListener listener = null;

	public ViewFeatures(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ViewFeatures(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	@SuppressLint("NewApi")
	public ViewFeatures(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.view_features, this, true);
		cb1 = (CheckBox) findViewById(R.id.features_1);
		cb2 = (CheckBox) findViewById(R.id.features_2);
		cb3 = (CheckBox) findViewById(R.id.features_3);
		cb4 = (CheckBox) findViewById(R.id.features_4);
		cb5 = (CheckBox) findViewById(R.id.features_5);
		cb6 = (CheckBox) findViewById(R.id.features_6);
		cb7 = (CheckBox) findViewById(R.id.features_7);
		cb8 = (CheckBox) findViewById(R.id.features_8);
		cb9 = (CheckBox) findViewById(R.id.features_9);

		cb1.setOnClickListener(onClick);
		cb2.setOnClickListener(onClick);
		cb3.setOnClickListener(onClick);
		cb4.setOnClickListener(onClick);
		cb5.setOnClickListener(onClick);
		cb6.setOnClickListener(onClick);
		cb7.setOnClickListener(onClick);
		cb8.setOnClickListener(onClick);
		cb9.setOnClickListener(onClick);
	}

	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// CheckBox toggles its own state before calling this listener, so getData here already
			// reflects the click.
			if (listener != null) {
				listener.onClick(ViewFeatures.this);
			}
		}
	};

	public void setData(String features) {
		// Matching is exact text, so in "A, B" the second token " B" would not match a label "B";
		// tokens matching no label are ignored.
		String[] parts = features.split("\\,");
		// Duplicate tokens collapse, and the set is used only for lookup.
		Set<String> featureSet = new LinkedHashSet<String>();
		for (String part : parts) {
			featureSet.add(part);
		}
		// Every box is set explicitly, so a box checked earlier is cleared when its label is
		// missing from the new string.
		cb1.setChecked(featureSet.contains(cb1.getText().toString()));
		cb2.setChecked(featureSet.contains(cb2.getText().toString()));
		cb3.setChecked(featureSet.contains(cb3.getText().toString()));
		cb4.setChecked(featureSet.contains(cb4.getText().toString()));
		cb5.setChecked(featureSet.contains(cb5.getText().toString()));
		cb6.setChecked(featureSet.contains(cb6.getText().toString()));
		cb7.setChecked(featureSet.contains(cb7.getText().toString()));
		cb8.setChecked(featureSet.contains(cb8.getText().toString()));
		cb9.setChecked(featureSet.contains(cb9.getText().toString()));
	}

	public void setModify(boolean isModify) {
		// Disabled boxes ignore clicks, so the change listener cannot fire while modifying is off.
		cb1.setEnabled(isModify);
		cb2.setEnabled(isModify);
		cb3.setEnabled(isModify);
		cb4.setEnabled(isModify);
		cb5.setEnabled(isModify);
		cb6.setEnabled(isModify);
		cb7.setEnabled(isModify);
		cb8.setEnabled(isModify);
		cb9.setEnabled(isModify);
	}

	public String getData() {
		// Output order follows cb1 through cb9, not the order given to setData.
		StringBuffer buf = new StringBuffer();
		if (cb1.isChecked()) {
			buf.append(cb1.getText().toString()).append(",");
		}
		if (cb2.isChecked()) {
			buf.append(cb2.getText().toString()).append(",");
		}
		if (cb3.isChecked()) {
			buf.append(cb3.getText().toString()).append(",");
		}
		if (cb4.isChecked()) {
			buf.append(cb4.getText().toString()).append(",");
		}
		if (cb5.isChecked()) {
			buf.append(cb5.getText().toString()).append(",");
		}
		if (cb6.isChecked()) {
			buf.append(cb6.getText().toString()).append(",");
		}
		if (cb7.isChecked()) {
			buf.append(cb7.getText().toString()).append(",");
		}
		if (cb8.isChecked()) {
			buf.append(cb8.getText().toString()).append(",");
		}
		if (cb9.isChecked()) {
			buf.append(cb9.getText().toString()).append(",");
		}
		// Drops the trailing comma: with A and C checked, "A,C," becomes "A,C", and with no box
		// checked the result is "".
		return (buf.length() > 0) ? buf.substring(0, buf.length() - 1) : "";
	}

	public void setOnChangeClickListener(OnChangeClickListener listener) {
		this.listener = listener;
	}

	public interface OnChangeClickListener {
		void onClick(View view);
	}

}
