/*
 * A search box built from R.layout.view_search. Every text change toggles the clear button and is
 * forwarded to one OnSearchListener. The listener is optional, and each callback is skipped while
 * it is null.
 */
package com.jx885.coach.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx885.coach.R;

/**
 * 搜索框：输入框、清除按钮和搜索按钮。
 * The search button and the keyboard's search key report the input through onSearch. The clear
 * button empties the box and reports onClean; clean() empties it without calling onClean. Every
 * change of the text, clean() included, is reported through onTextChanged.
 */
public class ViewSearch extends LinearLayout {
	private EditText etInput;
	private View btnClose;
	private OnSearchListener listener;

	public ViewSearch(Context context) {
		super(context);
		init();
	}

	public ViewSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewSearch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_search, this, true);
		etInput = (EditText) findViewById(R.id.search_input);
		btnClose = findViewById(R.id.search_close);
		// The clear button stays hidden until text is typed.
		btnClose.setVisibility(View.GONE);

		etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This runs for every change, including setText from clean(), so the button and
				// the listener always follow the current text.
				btnClose.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				if (listener != null)
					listener.onTextChanged(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// && binds tighter than ||: the keyboard's search action is accepted by itself,
				// and Enter is accepted only on its key-down event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					search();
					// Returning true consumes the action, so the keyboard's default handling does
					// not run.
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.search_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// clean() runs first, so the listener sees onTextChanged with empty text before
				// onClean when there was text.
				clean();
				if (listener != null)
					listener.onClean();
			}
		});
	}

	/**
	 * Hides the keyboard, then reports the trimmed input. An empty input is still reported.
	 */
	private void search() {
		// 收起键盘
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
		if (listener != null)
			listener.onSearch(getInput());
	}

	public void setHint(CharSequence hint) {
		etInput.setHint(hint);
	}

	/** 清空输入框，不调用 onClean */
	public void clean() {
		// Skips setText when the box is already empty, so no extra onTextChanged is sent.
		if (!TextUtils.isEmpty(etInput.getText()))
			etInput.setText("");
	}

	/** 去掉首尾空白的输入内容 */
	public String getInput() {
		return etInput.getText().toString().trim();
	}

	public void setOnSearchListener(OnSearchListener listener) {
		this.listener = listener;
	}

	public interface OnSearchListener {
		void onTextChanged(CharSequence s);

		void onSearch(String input);

		void onClean();
	}
}
