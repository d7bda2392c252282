/*
 * Asks for a phone number in a small dialog and hands the caller a string through ResultEditOk:
 * the typed text from the send button, or "-1" from the contact button. The close button dismisses
 * without any callback, and show opens the soft keyboard shortly after the dialog appears.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jx885.coach.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogShareSms extends Dialog {
	private EditText etInput;
	private String hint;
	private ResultEditOk msgBack;

	public interface ResultEditOk {
		void result(String value);
	}

	public DialogShareSms(Context context, String hint, ResultEditOk msgBack) {
		super(context, R.style.mmdialog);
		this.hint = hint;
		this.msgBack = msgBack;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_sms);

		etInput = (EditText) findViewById(R.id.dialog_input);
		// An empty or null hint hides the tips view instead of leaving it blank.
		if (TextUtils.isEmpty(hint)) {
			findViewById(R.id.dialog_tips).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.dialog_tips)).setText(hint);
		}

		findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.dialog_btn_contact).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The "-1" marker lets the caller tell a contact request from a typed
						// number; the dialog closes either way.
						if (msgBack != null)
							msgBack.result("-1");
						dismiss();
					}
				});
		findViewById(R.id.dialog_btn_send).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (msgBack != null)
							msgBack.result(etInput.getText().toString());
						dismiss();
					}
				});
	}

	@Override
	public void show() {
		// 设置显示
		final Timer timer = new Timer();
		// The keyboard toggle runs 200 ms later on the Timer's own thread, after super.show has
		// put the window up; cancelling the timer inside the task lets that thread end after one
		// run.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				InputMethodManager mgr = (InputMethodManager) etInput.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 显示键盘
				timer.cancel();
			}
		}, 200);
		super.show();
	}

}
