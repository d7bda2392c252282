/*
 * Extends the shared web activity with a bottom bar of three buttons: edit opens
 * Activity_CoachMain, preview opens Activity_Order_Pending, and share calls the inherited
 * btnClickShare. The bar is added after super.onCreate, whose layout must already contain
 * activity_web, and is pinned to the parent's bottom.
 */
package com.jx885.coach.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jx885.coach.R;
import com.jx885.coach.ui.marketing.Activity_Order_Pending;
import com.jx885.coach.ui.web.Activity_Web;
import com.jx885.coach.util.Common;

public class Activity_CoachWeb extends Activity_Web {
	private RelativeLayout layoutMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutMain=(RelativeLayout)findViewById(R.id.activity_web);
		createCardView();
	}

	private void createCardView(){
		// Inflated with a null parent, so the root's XML layout params are dropped and the params
		// built below, a height of Common.getPixels(this, 56) aligned to the parent's bottom,
		// apply instead.
		View v=LayoutInflater.from(this).inflate(R.layout.view_coachweb_cards, null);
		v.findViewById(R.id.btn_modify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(Activity_CoachWeb.this,Activity_CoachMain.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		v.findViewById(R.id.btn_preview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(Activity_CoachWeb.this,Activity_Order_Pending.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		v.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClickShare();
			}
		});
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Common.getPixels(this, 56));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layoutMain.addView(v, params);
	}
}
