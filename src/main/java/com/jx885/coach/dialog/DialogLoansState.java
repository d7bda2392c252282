/*
 * Shows a fixed layout in a dialog styled with mmdialog. Its close view dismisses it; no data goes
 * in or comes out.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jx885.coach.R;

public class DialogLoansState extends Dialog {

	public DialogLoansState(Context c) {
		super(c, R.style.mmdialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_loans_userstate);
		
		findViewById(R.id.loans_state_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
