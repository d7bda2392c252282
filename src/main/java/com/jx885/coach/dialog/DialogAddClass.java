/*
 * A dialog anchored to the bottom of the screen that adds or edits a class entry with name, price
 * and memo fields. A non-null bean passed to the constructor puts it in edit mode: the fields are
 * filled in and the delete button is shown. Save checks that all three fields are filled and that
 * the price parses, builds a fresh BeanClass that carries the old ID or -1, and passes it to the
 * Result callback before dismissing. Delete passes back the original bean with the delete flag
 * set. The dialog stores nothing itself; the callback decides what happens.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanClass;
import com.jx885.coach.util.Common;
import com.jx885.coach.view.UtilToast;

import java.util.Timer;
import java.util.TimerTask;

public class DialogAddClass extends Dialog {

	/**
	 * When isDelete is true the bean is the one given to the constructor. When it is false the
	 * bean is newly built from the field values.
	 */
	public interface Result {
		public void result(DialogAddClass dlg, BeanClass mBeanClass, boolean isDelete);
	}

	private EditText addclass_et_name;
	private EditText addclass_et_price;
	private EditText addclass_et_memo;
	/**
	 * Null selects add mode and non-null selects edit mode. In edit mode its ID is copied onto the
	 * saved bean.
	 */
	private BeanClass oldBeanClass;
	private CardView addclass_btn_delete;
	private TextView addclass_btn_save_tv;

	/**
	 * When this is null, both buttons only dismiss, without validating.
	 */
	private Result msgBack;

	public DialogAddClass(Context c, BeanClass oldBeanClass, Result msgBack) {
		super(c, R.style.mmdialog);
		this.oldBeanClass = oldBeanClass;
		this.msgBack = msgBack;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_addclass);

		// Fills the full width with content height, docked to the bottom edge.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

		addclass_et_name = (EditText) findViewById(R.id.addclass_et_name);
		addclass_et_price = (EditText) findViewById(R.id.addclass_et_price);
		addclass_et_memo = (EditText) findViewById(R.id.addclass_et_memo);
		addclass_btn_delete = (CardView) findViewById(R.id.addclass_btn_delete);
		addclass_btn_save_tv = (TextView) findViewById(R.id.addclass_btn_save_tv);
		// The delete listener is attached in both modes, but in add mode the button is GONE, so it
		// cannot be tapped.
		addclass_btn_delete.setOnClickListener(onClick);
		findViewById(R.id.addclass_btn_save).setOnClickListener(onClick);
		if (oldBeanClass != null) {
			addclass_btn_delete.setVisibility(View.VISIBLE);
			addclass_btn_save_tv.setText("更新");
			addclass_et_name.setText(oldBeanClass.getName());
			addclass_et_price.setText(Common.double2string(oldBeanClass.getPrice()));
			addclass_et_memo.setText(oldBeanClass.getMemo());
			// Puts the cursor at the end of each prefilled field, so typing appends to the
			// existing text.
			Selection.setSelection(addclass_et_name.getText(),
					addclass_et_name.length());
			Selection.setSelection(addclass_et_price.getText(),
					addclass_et_price.length());
			Selection.setSelection(addclass_et_memo.getText(),
					addclass_et_memo.length());

		} else {
			addclass_btn_delete.setVisibility(View.GONE);
			addclass_btn_save_tv.setText("提交");
		}
	}

	@Override
	public void show() {
		// bring up the soft keyboard shortly after the dialog appears
		final Timer mm = new Timer();
		// The task cancels its own Timer after its single run, so the timer thread does not
		// linger.
		mm.schedule(new TimerTask() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) addclass_et_name
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				mm.cancel();
			}
		}, 200);
		super.show();
	}

	/**
	 * One listener serves both buttons. Delete is matched by view identity and save by view ID.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (msgBack == null) {
				dismiss();
			} else {
				if (v == addclass_btn_delete) {
					// oldBeanClass is non-null here because the delete button is only visible in
					// edit mode.
					msgBack.result(DialogAddClass.this, oldBeanClass, true);
					dismiss();
				} else if (v.getId() == R.id.addclass_btn_save) {

					// The fields are checked in the order name, price, memo. The first empty one
					// is shaken and named in a toast, and return keeps the dialog open.
					String cname = addclass_et_name.getText().toString();
					if (TextUtils.isEmpty(cname)) {
						Common.shakeView(getContext(), addclass_et_name);
						UtilToast.showAlert(getContext(), "班型不可为空");
						return;
					}
					String cprice = addclass_et_price.getText().toString();
					if (TextUtils.isEmpty(cprice)) {
						Common.shakeView(getContext(), addclass_et_price);
						UtilToast.showAlert(getContext(), "费用不可为空");
						return;
					}
					String cmemo = addclass_et_memo.getText().toString();
					if (TextUtils.isEmpty(cmemo)) {
						Common.shakeView(getContext(), addclass_et_memo);
						UtilToast.showAlert(getContext(), "描述不可为空");
						return;
					}

					// Double.valueOf turns "12.5" into 12.5 and "1e3" into 1000.0, and it trims
					// surrounding spaces. Text like "abc" throws, which shakes the price field and
					// keeps the dialog open.
					Double price;
					try {
						price = Double.valueOf(cprice);
					} catch (NumberFormatException e) {
						Common.shakeView(getContext(), addclass_et_price);
						UtilToast.showAlert(getContext(), "费用格式不正确");
						return;
					}
					BeanClass mBeanClass = new BeanClass(cname,
							price, cmemo);
					// Edit mode keeps the old ID so the receiver can match the existing record.
					// Add mode sets -1, so the two cases differ by ID.
					if (oldBeanClass != null) {
						mBeanClass.setID(oldBeanClass.getID());
					} else {
						mBeanClass.setID(-1);
					}
					msgBack.result(DialogAddClass.this, mBeanClass, false);
					dismiss();
				}
			}
		}
	};
}
