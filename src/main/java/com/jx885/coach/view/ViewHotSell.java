/*
 * Card for one hot-selling item, showing an image, name, description, current price and an
 * optional struck-through original price. setData loads the image through Universal Image Loader
 * and fills the texts. A tap on the card layout notifies the listener with this view.
 */
package com.jx885.coach.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanHotSell;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewHotSell extends LinearLayout {
	private Context context;
	private TextView name, description, money, moneyOriginal;
	private ImageView mImage;
	private OnHotSellClickListener onClick;

	public ViewHotSell(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public ViewHotSell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	@SuppressLint("NewApi")
	public ViewHotSell(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.listview_hotsell, this, true);
		name = (TextView) findViewById(R.id.hotsell_name);
		description = (TextView) findViewById(R.id.hotsell_description);
		money = (TextView) findViewById(R.id.hotsell_money);
		moneyOriginal = (TextView) findViewById(R.id.hotsell_money_original);
		mImage = (ImageView) findViewById(R.id.hotsell_image);

		// The click is bound to the inner hotsell_layout, not to this root view.
		findViewById(R.id.hotsell_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onClick != null) {
					onClick.onClick(ViewHotSell.this);
				}
			}
		});
	}

	public void setData(BeanHotSell sell) {
		ImageLoader.getInstance().displayImage(sell.getImg(), mImage, SoftApplication.imageOptions);
		
		name.setText(Common.doNullStr(sell.getName()));
		description.setText(Common.doNullStr(sell.getMemo()));
		try {
			// Integer.valueOf serves only as a check: "99" parses and is shown as "￥99", while
			// "9.9" or any non-integer text is shown unchanged.
			Integer.valueOf(sell.getPrice());
			money.setText("￥" + sell.getPrice());
		} catch (Exception e) {
			money.setText(sell.getPrice());
		}

		if (TextUtils.isEmpty(sell.getOldprice())) {
			// GONE takes no space, so the card collapses when there is no original price.
			moneyOriginal.setVisibility(View.GONE);
		} else {
			moneyOriginal.setVisibility(View.VISIBLE);
			try {
				// Only integer original prices get the currency sign and strikethrough; other text
				// is shown plain.
				Integer.valueOf(sell.getOldprice());
				String originalMoney = "￥" + sell.getOldprice();
				SpannableString sp = new SpannableString(originalMoney);
				StrikethroughSpan ss = new StrikethroughSpan();
				// The strikethrough spans the whole string, currency sign included.
				sp.setSpan(ss, 0, originalMoney.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				moneyOriginal.setText(sp);
			} catch (Exception e) {
				moneyOriginal.setText(sell.getOldprice());
			}
		}
	}

	public void setOnHotSellClickListener(OnHotSellClickListener onClick) {
		this.onClick = onClick;
	}

	public interface OnHotSellClickListener {
		void onClick(View view);
	}

}
