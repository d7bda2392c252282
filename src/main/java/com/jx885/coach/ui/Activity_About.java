/*
 * About screen that shows the running version and registers the logo view with an ExplosionField
 * built on a FallingParticleFactory.
 */
package com.jx885.coach.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.util.Common;
import com.jx885.coach.view.BaseActivity;
import com.welrotro.animator.explosion.ExplosionField;
import com.welrotro.animator.explosion.FallingParticleFactory;

public class Activity_About extends BaseActivity {

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		super.initActionbar();
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.about_version)).setText("(v"
				+ Common.thisVersion(this) + ")");
	}

	@Override
	public void initData() {
		ExplosionField explosionField = new ExplosionField(this,
				new FallingParticleFactory());
		explosionField.addListener(findViewById(R.id.about_logo));
	}

	@Override
	public void onClick(View v) {
	}

}
