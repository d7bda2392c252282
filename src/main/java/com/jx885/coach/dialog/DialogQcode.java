/*
 * Shows a single image in a dialog: either a QR code drawn from the given text or a drawable
 * resource. Each constructor fills only one of the two sources. onCreate prefers non-empty text
 * and falls back to the resource ID when it is positive; if neither is set, the layout's default
 * image stays.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jx885.coach.R;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.UtilPicture;

public class DialogQcode extends Dialog {
	private Context ctx;
	private String content;
	private int qcodeRes;

	public DialogQcode(Context context, int qcodeRes) {
		super(context, R.style.mmdialog);
		this.ctx = context;
		this.qcodeRes = qcodeRes;
	}

	public DialogQcode(Context context, String content) {
		super(context, R.style.mmdialog);
		this.ctx = context;
		this.content = content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_qcode);
		ImageView qcode = (ImageView) findViewById(R.id.dialog_qcode);
		if (!TextUtils.isEmpty(content)) {
			try {
				// The same value is used for width and height, so the code is square. On any
				// exception the stack trace is printed and no image is set.
				int qcode_width = Common.getPixels(ctx, 240);
				Bitmap bmpQcode = UtilPicture.CreateQRCode(content, qcode_width, qcode_width, 0xffea5c05);
				qcode.setImageBitmap(bmpQcode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(qcodeRes>0) {
			qcode.setImageResource(qcodeRes);
		}

	}

}
