/*
 * Shows a full-screen text-entry dialog whose action bar offers back and confirm. The constructor
 * stores the title, hint, prefill text, input type and callback; onCreate builds the view from
 * them when the dialog is first shown. Confirm passes the edited text to ResultEditOk and
 * dismisses, and show() also opens the soft keyboard shortly after the dialog appears.
 */
package com.jx885.coach.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx885.coach.R;

public class UtilDialogInput extends Dialog {

	/**
	 * Receives the EditText's text as it reads at the moment confirm is tapped.
	 */
	public interface ResultEditOk {
		public void result(String checkItem);
	}

	private EditText etInput;
	private String title;
	private String hint;
	private String oldStr;
	private ResultEditOk msgBack;
	private int InputType;

	public UtilDialogInput(Context context, String title, String hint,
			String oldStr, int InputType, ResultEditOk msgBack) {
		super(context, R.style.mmdialog);
		this.title = title;
		this.hint = hint;
		this.oldStr = oldStr;
		this.InputType = InputType;
		this.msgBack = msgBack;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_u_input);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
		// 设置窗口长宽
		getWindow().setAttributes(lp);

		etInput = (EditText) findViewById(R.id.dialog_input);
		TextView tvTips = (TextView) findViewById(R.id.dialog_tips);
		// The hint goes to a separate tips line above the field; an empty or null hint hides that
		// line.
		if (TextUtils.isEmpty(hint)) {
			tvTips.setVisibility(View.GONE);
		} else {
			tvTips.setVisibility(View.VISIBLE);
			tvTips.setText(hint);
		}

		if (!TextUtils.isEmpty(oldStr)) {
			etInput.setText(oldStr);
			Selection.selectAll(etInput.getText());
		}

		ViewActionBar bar = (ViewActionBar) findViewById(R.id.actionbar);
		bar.setText(title, "确定");
		bar.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {
			@Override
			public void OnClickListener(View v) {
				dismiss();
			}
		});
		// Confirm reports the text and then dismisses; back dismisses without calling msgBack.
		bar.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {
			// 确定
			@Override
			public void OnClickListener(View v) {
				if (msgBack != null)
					msgBack.result(etInput.getText().toString());
				dismiss();
			}
		});
		// A value of 0 keeps the input type defined in the layout.
		if (InputType != 0)
			etInput.setInputType(InputType);
		// Places the cursor after the last character of any prefilled text.
		Selection.setSelection(etInput.getText(), etInput.length());
	}

	@Override
	public void show() {
		// Schedules a one-shot keyboard toggle 200 ms later on the Timer's thread; onCreate runs
		// during super.show(), so etInput is set before the task reads it, and the task cancels
		// the timer after its single run.
		final java.util.Timer timer = new java.util.Timer();
		timer.schedule(new java.util.TimerTask() {
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) etInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);

				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);

			}
		}, 200);
		super.show();
	}

}
