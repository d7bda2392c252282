/*
 * Help screen with two buttons, each of which opens its own help dialog.
 */
package com.jx885.coach.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jx885.coach.R;
import com.jx885.coach.dialog.DialogHelpAdmissions;
import com.jx885.coach.dialog.DialogOrdercarHelp;
import com.jx885.coach.view.BaseActivity;

public class Activity_Help extends BaseActivity {

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_help);
		super.onCreate(savedInstanceState);
		super.initActionbar();
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_help_admissions).setOnClickListener(this);
		findViewById(R.id.btn_help_ordercar).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		// Dialogs open only while the activity is not finishing, and the button is identified by
		// its view id.
		if (!isFinishing()) {
			if (v.getId() == R.id.btn_help_admissions) {
                new DialogHelpAdmissions(this).show();
            } else if (v.getId() == R.id.btn_help_ordercar) {
                new DialogOrdercarHelp(this).show();
            }
		}
	}

}
