/*
 * Turns the first child into pull-down content with a refresh head above it. Both views are moved
 * only through translationY, and moveTo keeps the head's bottom edge on the content's top edge. A
 * downward move is taken from the child only while the content cannot scroll further up; the
 * finger distance is then halved and clamped into an offset. Letting go at or past the head height
 * starts a refresh, and letting go short of it animates back to zero. mOffset, the current shift,
 * is where each animation starts. isRefreshing blocks new pulls and autoRefresh until
 * finishRefresh clears it.
 */
package com.welrotro.materialrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jx885.coach.R;

/**
 * 下拉刷新容器，内容是布局里的第一个子控件。
 * Pulling the content down past the head's height and letting go calls onRefresh and keeps the head
 * showing until finishRefresh(); autoRefresh() does the same without a pull. The head gets the
 * MaterialHeadListener calls as the pull goes. No screen loads more by pulling up, so there is no
 * foot (onRefreshLoadMore is never called).
 */
public class MaterialRefreshLayout extends FrameLayout {
	/** 拖动距离与手指移动距离之比 */
	private static final float DRAG_RATE = 0.5f;
	/**
	 * Length in milliseconds of every offset animation, whether it opens the head to its height or
	 * closes it to zero.
	 */
	private static final long ANIM_MS = 200;

	/**
	 * Stays null if the layout was inflated with no children, and the null checks below then turn
	 * pulls and autoRefresh into no-ops.
	 */
	private View mChildView;
	private MaterialHeadView mHead;
	private MaterialRefreshListener listener;
	private boolean isRefreshing;
	/** 触发刷新的距离，也是刷新时头部的高度 */
	private float mHeadHeight;
	/**
	 * Largest offset a pull can reach. Example at density 2: the head is 128 px, so the cap is 256
	 * px.
	 */
	private float mMaxPull;
	private int mTouchSlop;
	/**
	 * Holds the ACTION_DOWN position, then checkPull resets it to the point where the pull was
	 * recognised, so the offset counts from there and the content does not jump by the touch slop.
	 */
	private float mDownY;
	/** 正在下拉 */
	private boolean isPulling;
	/**
	 * The current shift of the content. animateTo starts from it, and ACTION_UP divides it by
	 * mHeadHeight to decide between refreshing and snapping back.
	 */
	private float mOffset;
	/**
	 * Holds the running animation so the next animateTo can cancel it; without that, two animators
	 * would write to moveTo at once.
	 */
	private ValueAnimator mAnimator;

	public MaterialRefreshLayout(Context context) {
		super(context);
		init();
	}

	public MaterialRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mHeadHeight = 64 * density;
		mMaxPull = 2 * mHeadHeight;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mChildView = getChildAt(0);
		mHead = new MaterialHeadView(getContext());
		// The head is added with the head height and pinned to the top; moveTo(0) then moves it up
		// by its full height, so it sits just out of view until a pull.
		addView(mHead, new LayoutParams(LayoutParams.MATCH_PARENT, (int) mHeadHeight, Gravity.TOP));
		moveTo(0);
	}

	public void setMaterialRefreshListener(MaterialRefreshListener listener) {
		this.listener = listener;
	}

	/** 不用手拉，直接显示刷新头并调用 onRefresh */
	public void autoRefresh() {
		if (mChildView == null || isRefreshing)
			return;
		mHead.onBegin(this);
		startRefresh();
	}

	/** 刷新结束：收起头部 */
	public void finishRefresh() {
		// Returns early when no refresh is running, so repeated calls don't call onComlete or
		// listener.onfinish a second time.
		if (!isRefreshing)
			return;
		isRefreshing = false;
		mHead.onComlete(this);
		animateTo(0);
		if (listener != null)
			listener.onfinish();
	}

	private void startRefresh() {
		isRefreshing = true;
		// Animates from wherever the offset is now, which after a pull is at least the head height
		// and for autoRefresh is 0, to exactly the head height, where it stays until
		// finishRefresh.
		animateTo(mHeadHeight);
		mHead.onRefreshing(this);
		if (listener != null)
			listener.onRefresh(this);
	}

	/**
	 * Starts a pull once the finger has moved down past the touch slop while the content is at its
	 * top.
	 */
	private boolean checkPull(float y) {
		if (mChildView == null || !isEnabled() || isRefreshing)
			return false;
		// The finger must have moved down by more than the touch slop. canScrollVertically(-1) is
		// true while the content can still scroll up, and in that case the gesture is left to the
		// content.
		if (y - mDownY <= mTouchSlop || mChildView.canScrollVertically(-1))
			return false;
		isPulling = true;
		mHead.onBegin(this);
		mDownY = y;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			isPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a pull has started, returning true makes the parent take the rest of the
			// gesture, and the following events arrive in onTouchEvent.
			return isPulling || checkPull(ev.getY());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Taken so that a pull can start over content that handles no touches itself.
			mDownY = ev.getY();
			isPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isPulling && !checkPull(ev.getY()))
				return true;
			// Half the finger distance, clamped to 0..mMaxPull. Example with a 128 px head: a
			// finger 600 px below mDownY gives min(256, 300) = 256, and a finger above mDownY
			// gives 0.
			float offset = Math.max(0, Math.min(mMaxPull, (ev.getY() - mDownY) * DRAG_RATE));
			moveTo(offset);
			// The fraction passed to the head can exceed 1, up to 2 at the cap.
			mHead.onPull(this, offset / mHeadHeight);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isPulling) {
				float fraction = mOffset / mHeadHeight;
				mHead.onRelease(this, fraction);
				// Example: an offset of 100 px with a 128 px head gives 0.78, so the head snaps
				// back. An offset of 128 px or more starts the refresh.
				if (fraction < 1) {
					mHead.onComlete(this);
					animateTo(0);
				} else {
					startRefresh();
				}
				isPulling = false;
			}
			return true;
		}
		// Reached only for other actions, such as extra pointers, which are left to FrameLayout.
		return super.onTouchEvent(ev);
	}

	private void animateTo(float target) {
		if (mAnimator != null)
			mAnimator.cancel();
		mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(ANIM_MS);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	/** 内容下移 offset，头部贴着内容的上边 */
	private void moveTo(float offset) {
		mOffset = offset;
		if (mChildView != null)
			mChildView.setTranslationY(offset);
		// At offset 0 the head is at minus its height, which is fully hidden. At offset
		// mHeadHeight its translation is 0, so it fills the band the content has moved out of.
		mHead.setTranslationY(offset - mHeadHeight);
	}

	/**
	 * 刷新头：白色圆底上的转圈进度，拉动时弧长随距离增长，刷新时转动。
	 */
	private static class MaterialHeadView extends FrameLayout implements MaterialHeadListener {
		private final CircleProgressBar mProgress;

		MaterialHeadView(Context context) {
			super(context);
			float density = getResources().getDisplayMetrics().density;
			mProgress = new CircleProgressBar(context);
			mProgress.setColorSchemeColors(getResources().getIntArray(R.array.material_colors));
			GradientDrawable bg = new GradientDrawable();
			bg.setShape(GradientDrawable.OVAL);
			bg.setColor(0xFFFFFFFF);
			bg.setStroke((int) density, 0x1F000000);
			mProgress.setBackgroundDrawable(bg);
			// 8 dp of padding inside the 40 dp circle leaves a 24 dp area for the ring, with the
			// white oval and its 1 dp outline behind it.
			int pad = (int) (8 * density);
			mProgress.setPadding(pad, pad, pad, pad);
			int size = (int) (40 * density);
			addView(mProgress, new LayoutParams(size, size, Gravity.CENTER));
		}

		@Override
		public void onBegin(MaterialRefreshLayout layout) {
			mProgress.mProgressDrawable.stop();
			mProgress.mProgressDrawable.setArrowEnabled(true);
			// A start and end trim of 0 and 0 draws no arc, so each pull starts from an empty
			// ring.
			mProgress.mProgressDrawable.setStartEndTrim(0f, 0f);
		}

		@Override
		public void onPull(MaterialRefreshLayout layout, float fraction) {
			// The arc grows to 0.8 of the ring and the arrow reaches full size at fraction 1 and
			// then stop. The rotation keeps following the uncapped fraction, so a fraction of 1.5
			// gives 0.75.
			float f = Math.min(1f, fraction);
			mProgress.mProgressDrawable.setStartEndTrim(0f, 0.8f * f);
			mProgress.mProgressDrawable.setArrowScale(f);
			mProgress.mProgressDrawable.setProgressRotation(0.5f * fraction);
		}

		@Override
		public void onRelease(MaterialRefreshLayout layout, float fraction) {
			// Draws the ring once more for the offset at release, so it matches the final position
			// before onRefreshing or onComlete takes over.
			onPull(layout, fraction);
		}

		@Override
		public void onRefreshing(MaterialRefreshLayout layout) {
			mProgress.mProgressDrawable.setArrowEnabled(false);
			mProgress.mProgressDrawable.start();
		}

		@Override
		public void onComlete(MaterialRefreshLayout layout) {
			mProgress.mProgressDrawable.stop();
		}
	}
}
