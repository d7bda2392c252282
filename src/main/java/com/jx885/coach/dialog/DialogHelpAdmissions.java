/*
 * A help page that fills the whole screen, taken as-is from its layout. Its only behavior is
 * closing through the action bar's back button.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.jx885.coach.R;
import com.jx885.coach.view.ViewActionBar;

public class DialogHelpAdmissions extends Dialog {

	public DialogHelpAdmissions(Context c) {
		super(c, R.style.mmdialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_help_admissions);
		
		// Both dimensions are set to match parent so the dialog covers the whole window instead of
		// the style's default size.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		
		((ViewActionBar) findViewById(R.id.actionbar)).setOnBackClickListener(new ViewActionBar.OnBackClickListener() {
			@Override
			public void OnClickListener(View v) {
				dismiss();
			}
		});

	}
}
