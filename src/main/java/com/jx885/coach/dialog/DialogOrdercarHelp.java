/*
 * Stretches the window to fill the screen and wires the action bar's back button to dismiss. It
 * also sets the share-tips line from HTML that shareTips builds.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.view.ViewActionBar;

/**
 * 约车帮助说明
 */
public class DialogOrdercarHelp extends Dialog {

	public DialogOrdercarHelp(Context context) {
		super(context, R.style.mmdialog);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ordercar_help);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		ViewActionBar actionbar = (ViewActionBar) findViewById(R.id.actionbar);
		actionbar.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {

			@Override
			public void OnClickListener(View v) {
				dismiss();
			}

		});
		
		TextView txt = (TextView) findViewById(R.id.ordercar_help_4_sharetips);
		// Html.fromHtml turns the font tags into colored spans, so the three menu step names stand
		// out inside the plain sentence.
		txt.setText(Html.fromHtml(shareTips()));

	}

	private String shareTips() {
		
		// Builds a fixed string that takes no input. Each step name is wrapped in a font tag of
		// the same color and set between quotation marks.
		StringBuffer buf = new StringBuffer();
		buf.append("您还可以这样分享：“");
		buf.append("<font color=\"#ea5c05\">").append("我").append("</font>");
		buf.append("”->“");
		buf.append("<font color=\"#ea5c05\">").append("邀请学员").append("</font>");
		buf.append("”->“");
		buf.append("<font color=\"#ea5c05\">").append("用微信发送").append("</font>");
		buf.append("”，发送给指定的用户或微信群即可。");
		
		return buf.toString();
		
	}

}
