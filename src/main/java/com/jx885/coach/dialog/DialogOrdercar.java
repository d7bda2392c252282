/*
 * Menu with two choices, publishing a car booking or viewing booking history. Each button starts
 * the matching activity from ctx with a slide-from-right transition, then dismisses the menu.
 */
package com.jx885.coach.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jx885.coach.R;
import com.jx885.coach.ui.ordercar.Activity_OrderCar_Query;
import com.jx885.coach.ui.ordercar.Activity_OrderCar_Release;

public class DialogOrdercar extends Dialog {

	/**
	 * Held as an Activity rather than a Context because overridePendingTransition is an Activity
	 * method.
	 */
	private Activity ctx;

	public DialogOrdercar(Activity context) {
		
		super(context, R.style.mmdialog);
		
		this.ctx = context;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ordercar);

		findViewById(R.id.ordercar_publishing).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(ctx, Activity_OrderCar_Release.class);
				ctx.startActivity(i);
				// Must come right after startActivity so the custom animation applies to that
				// launch.
				ctx.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				
				dismiss();
			}
		});

		findViewById(R.id.ordercar_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(ctx, Activity_OrderCar_Query.class);
				ctx.startActivity(i);
				ctx.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				
				dismiss();
			}
		});
	}

	
}
