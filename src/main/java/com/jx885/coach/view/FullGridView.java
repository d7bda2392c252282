package com.jx885.coach.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：测量时展开全部行，供放在 ListView / ScrollView 里使用。
 */
public class FullGridView extends GridView {

	public FullGridView(Context context) {
		super(context);
	}

	public FullGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can carry makes GridView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
