/*
 * A text prompt dialog with an optional hint line, an optional starting value and an optional
 * input type. Send passes the current text, even when empty, to the ResultEditOk callback and then
 * dismisses. Close dismisses with no callback.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jx885.coach.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogCommentReply extends Dialog {

	public interface ResultEditOk {
		void result(String msg);
	}

	private String hint;
	private String oldStr;
	/**
	 * Zero means the input type from the layout is kept.
	 */
	private int InputType;
	private ResultEditOk msgBack;
	private EditText etInput;

	public DialogCommentReply(Context c, String hint, String oldValue,
			int InputType, ResultEditOk etOkResult) {
		super(c, R.style.mmdialog);
		this.hint = hint;
		this.oldStr = oldValue;
		this.InputType = InputType;
		msgBack = etOkResult;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_comment_reply);

		etInput = (EditText) this.findViewById(R.id.comment_dialog_input);

		// With no hint, the tips view is hidden instead of being left blank.
		if (TextUtils.isEmpty(hint)) {
			findViewById(R.id.comment_dialog_tips)
					.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.comment_dialog_tips)).setText(hint);
		}
		if (!TextUtils.isEmpty(oldStr)) {
			// The whole starting text is selected here, but the cursor placement at the end of
			// onCreate runs later.
			etInput.setText(oldStr);
			Selection.selectAll(etInput.getText());
		}

		findViewById(R.id.comment_dialog_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		findViewById(R.id.comment_dialog_send).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// No validation is done. With a null callback, send only dismisses.
						if (msgBack != null) {
							msgBack.result(etInput.getText().toString());
						}
						dismiss();
					}
				});

		// Applied after any starting text is set. Zero skips it.
		if (InputType != 0)
			etInput.setInputType(InputType);

		// Runs last, so the cursor ends up after the text, in place of the select-all above.
		Selection.setSelection(etInput.getText(), etInput.length());
	}

	@Override
	public void show() {
		// bring up the soft keyboard shortly after the dialog appears
		final Timer mm = new Timer();
		mm.schedule(new TimerTask() {
			public void run() {
				// The Timer is cancelled first, but the rest of this run still executes. The timer
				// only stops future runs.
				mm.cancel();
				InputMethodManager imm = (InputMethodManager) etInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
		super.show();
	}
}
