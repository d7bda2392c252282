/*
 * Provides a search bar dialog pinned to the top of the screen. It passes non-empty text to a
 * ResultEditOk callback and then closes. Text can be submitted from the keyboard's editor action
 * or from the search button, and empty text is ignored on both paths. An input filter shows or
 * hides the clear button as the user edits. Tapping the area outside the bar closes the dialog
 * without a result, and show() also raises the soft keyboard shortly after the dialog appears.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jx885.coach.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogSearch extends Dialog {
	public interface ResultEditOk {
		public void result(String content);
	}

	/**
	 * May be null, in which case submitting only closes the dialog.
	 */
	private ResultEditOk msgBack;
	private ImageButton btnClose, btnSearch;
	private AutoCompleteTextView etInput;

	public DialogSearch(Context context, ResultEditOk msgBack) {
		super(context, R.style.noBgDialogAnim);
		this.msgBack = msgBack;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_search_view);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Full width and one action-bar height, with top gravity, so the bar sits where an action
		// bar would.
		lp.height = (int) getContext().getResources().getDimension(R.dimen.abs__action_bar_default_height);
		lp.gravity = Gravity.TOP;
		getWindow().setAttributes(lp);

		etInput = (AutoCompleteTextView) findViewById(R.id.dialog_search_input);
		btnClose = (ImageButton) findViewById(R.id.dialog_search_close);
		btnSearch = (ImageButton) findViewById(R.id.dialog_search_btn);

		// 根据输入内容显示或隐藏清除按钮
		etInput.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				Log.i("info", "source=" + source + ",start=" + start + ",end=" + end + ",dest=" + dest + ",dstart=" + dstart + ",dend=" + dend);
				if (end == 1) {// 一个字符输入
					btnClose.setVisibility(View.VISIBLE);
				} else if (end == 0 && dstart == 0 && dend == dest.length()) {
					btnClose.setVisibility(View.GONE);
				} else {
					btnClose.setVisibility(View.VISIBLE);
				}
				return source;
			}
		} });

		etInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				String str = etInput.getText().toString();
				if (TextUtils.isEmpty(str)) {
				} else {
					if (msgBack != null) {
						msgBack.result(str);
					}
					dismiss();
				}
				// Returns true even for empty text, so the editor action is consumed and the
				// dialog stays open.
				return true;
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etInput.setText("");
				btnClose.setVisibility(View.GONE);
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = etInput.getText().toString();
				if (TextUtils.isEmpty(str)) {
				} else {
					if (msgBack != null) {
						msgBack.result(str);
					}
					dismiss();
				}
			}
		});

		findViewById(R.id.dialog_search_null).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		// The keyboard toggle runs 200 ms after scheduling, on the Timer's own thread. The task
		// cancels its Timer after that single run, so the timer thread does not linger.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 200);
		super.show();

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
