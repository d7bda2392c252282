/*
 * Draws a vertical strip of index labels, such as # and A to Z, each in an equal-height band, and
 * reports the label under the finger while it is touched or dragged. dispatchTouchEvent maps the
 * touch y to a band index, stores it in choose and invalidates. onDraw then draws that label in
 * the chosen color and in bold. TITLE is empty until setDefTitle or other code fills it, and while
 * it is empty nothing is drawn and touches report nothing.
 */
package com.jx885.coach.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jx885.coach.R;

import java.util.ArrayList;

/*
 * 字母排序条
 */
public class ViewLetterList extends View {
	/**
	 * Labels drawn from top to bottom; a label's index in this list is its band number.
	 */
	ArrayList<String> TITLE = new ArrayList<String>(); // 显示的字体
	/**
	 * -1 means nothing is picked yet; the value is not reset when the finger lifts, so the last
	 * pick stays highlighted.
	 */
	int choose = -1;// 记录选中项目
	Paint paint = new Paint();
	/**
	 * True from ACTION_DOWN to ACTION_UP, so the background color shows only while the strip is
	 * touched.
	 */
	boolean showBkg = false;

	OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private float letterTextSize = 14;
	private int letterBgColor;
	private int letterTextColor;
	private int letterTextColorChoose;

	/**
	 * This constructor skips initView, so the text size stays 14 and the three colors stay 0.
	 */
	public ViewLetterList(Context context) {
		super(context);
	}

	public ViewLetterList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public ViewLetterList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		// 获得自定义属性attrs文件中的配置
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.View_LetterH);
		// letterTextSizeChoose is not read.
		letterTextSize = a.getDimension(R.styleable.View_LetterH_letterTextSize, 14);
		letterTextColor = a.getColor(R.styleable.View_LetterH_letterTextColor, 0xFFFFFF);
		letterTextColorChoose = a.getColor(R.styleable.View_LetterH_letterTextColorChoose, 0xFFFFFF);
		letterBgColor = a.getColor(R.styleable.View_LetterH_letterBgColor, 0);
		a.recycle();
	}

	public void setDefTitle() {
		String[] bindTITLE = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
		        "V", "W", "X", "Y", "Z" };
		TITLE = new ArrayList<String>();
		for (String x : bindTITLE) {
			TITLE.add(x);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(letterBgColor);
		}
		int height = getHeight();
		int width = getWidth();
		int size = TITLE.size();
		// The small addend keeps the division defined when TITLE is empty. For example, a height
		// of 540 with 27 labels gives 540 / 27.0001, which truncates to 19 pixels per band.
		int singleHeight = (int) (height / (size + 0.0001));
		for (int i = 0; i < size; i++) {
			paint.setAntiAlias(true);
			paint.setTextSize(letterTextSize);
			if (i == choose) {
				paint.setColor(letterTextColorChoose);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setFakeBoldText(true);
			} else {
				paint.setColor(letterTextColor);
			}
			float xPos = width / 2 - paint.measureText(TITLE.get(i)) / 2;
			// Puts the baseline at the bottom of band i; with 19-pixel bands, label 0 sits at y 19
			// and label 2 at y 57.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(TITLE.get(i), xPos, yPos, paint);
			// Reset clears the bold typeface and the color, so the next label starts plain.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// Scales the touch y into a band index. A y of 100 on a 540-pixel strip with 27 labels
		// gives 100 / 540 * 27 = 5, which is "E" with the default labels. A touch above or below
		// the view gives an index outside the list, and the range checks below ignore it.
		final int c = (int) (y / getHeight() * TITLE.size());

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			// The listener fires only when the band changes, and choose is only updated when a
			// listener is set.
			if (oldChoose != c && listener != null) {
				if (c >= 0 && c < TITLE.size()) {
					listener.onTouchingLetterChanged(TITLE.get(c));
					choose = c;

					invalidate();
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (oldChoose != c && listener != null) {
				if (c >= 0 && c < TITLE.size()) {
					listener.onTouchingLetterChanged(TITLE.get(c));
					choose = c;

					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			showBkg = false;

			invalidate();
			break;
		}
		// Always consumes the event without calling super, so onTouchEvent and the parents never
		// handle touches on the strip.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 向外公开的方法
	 * 
	 * @param onTouchingLetterChangedListener
	 */
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 接口
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
