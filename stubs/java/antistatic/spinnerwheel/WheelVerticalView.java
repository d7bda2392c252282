/*
 * Stand-in for the android-spinnerwheel library's vertical wheel (antistatic.spinnerwheel, not
 * served by any registry): draws the current item in the middle between dividers, with its
 * neighbours fading above and below (visibleItems rows, 5 unless the layout sets it). Dragging up or down
 * turns it an item per row height; a tap on a neighbour turns it to that item.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class WheelVerticalView extends AbstractWheel {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private int visibleItems = 5;
	private float downY, dragged;
	private boolean moved;

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = getResources().getDisplayMetrics().density;
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				if ("visibleItems".equals(attrs.getAttributeName(i))) visibleItems = Math.max(1, attrs.getAttributeIntValue(i, visibleItems));
			}
		}
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * density);
	}

	/** Rows share the laid-out height, as in the library; before layout, 36dp a row. */
	private float itemHeight() {
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		return h > 0 ? (float) h / visibleItems : 36 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			textWidth = Math.max(textWidth, paint.measureText(String.valueOf(viewAdapter.getItemText(i))));
		}
		int w = (int) (textWidth + 24 * density) + getPaddingLeft() + getPaddingRight();
		int h = (int) (36 * density * visibleItems) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, ih = itemHeight();
		paint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
		paint.setStrokeWidth(density);
		canvas.drawLine(0, cy - ih / 2, getWidth(), cy - ih / 2, paint);
		canvas.drawLine(0, cy + ih / 2, getWidth(), cy + ih / 2, paint);
		if (viewAdapter == null) return;
		int half = visibleItems / 2 + 1;
		float baseline = (paint.descent() + paint.ascent()) / 2;
		for (int d = -half; d <= half; d++) {
			CharSequence text = viewAdapter.getItemText(currentItem + d);
			if (text == null) continue;
			int alpha = Math.max(0x30, 0xFF - Math.abs(d) * 0x50);
			paint.setColor(d == 0 ? Color.argb(0xFF, 0x33, 0x33, 0x33) : Color.argb(alpha, 0x66, 0x66, 0x66));
			paint.setFakeBoldText(d == 0);
			canvas.drawText(text.toString(), cx, cy + d * ih - dragged - baseline, paint);
		}
		paint.setFakeBoldText(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!isEnabled() || viewAdapter == null) return false;
		float ih = itemHeight();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			dragged = 0;
			moved = false;
			ViewParent parent = getParent();
			if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			dragged = downY - e.getY();
			if (Math.abs(dragged) > ih / 4) moved = true;
			// A whole row dragged turns the wheel one item; the rest stays as an offset.
			while (Math.abs(dragged) >= ih) {
				int step = dragged > 0 ? 1 : -1;
				int before = currentItem;
				setCurrentItem(currentItem + step);
				if (currentItem == before) {
					dragged = 0;
					downY = e.getY();
					break;
				}
				dragged -= step * ih;
				downY -= step * ih;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				int rows = Math.round((e.getY() - getHeight() / 2f) / ih);
				setCurrentItem(currentItem + rows);
			} else if (Math.abs(dragged) > ih / 2) {
				setCurrentItem(currentItem + (dragged > 0 ? 1 : -1));
			}
			dragged = 0;
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragged = 0;
			invalidate();
			return true;
		}
		return true;
	}
}
