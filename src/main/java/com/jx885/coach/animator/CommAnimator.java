package com.jx885.coach.animator;

import android.view.View;
import android.widget.ListView;

import com.jx885.coach.util.ICallBack;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用动画
 */
public class CommAnimator {
	private static final long DURATION = 300;

	/**
	 * 删除列表中的一行：该行淡出，下面的行随后上移补位，结束后回调（参数为 position）。
	 * The rows keep the alpha and translation the animation leaves; the callback removes the item
	 * from the adapter and resets them. A row that is not on screen is not animated, and the
	 * callback runs at once.
	 *
	 * @param position 数据位置（不含 header）
	 */
	public static void listviewDeletePosition(final ListView listView, final int position, final ICallBack callBack) {
		int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
		final View row = (index >= 0 && index < listView.getChildCount()) ? listView.getChildAt(index) : null;
		if (row == null) {
			callBack.onCallBack(position);
			return;
		}
		ObjectAnimator fade = ObjectAnimator.ofFloat(row, "alpha", 1f, 0f).setDuration(DURATION);
		List<Animator> moves = new ArrayList<Animator>();
		for (int i = index + 1; i < listView.getChildCount(); i++) {
			moves.add(ObjectAnimator.ofFloat(listView.getChildAt(i), "translationY", 0f, -row.getHeight())
					.setDuration(DURATION));
		}
		AnimatorSet set = new AnimatorSet();
		if (moves.isEmpty()) {
			set.play(fade);
		} else {
			AnimatorSet up = new AnimatorSet();
			up.playTogether(moves);
			set.playSequentially(fade, up);
		}
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				callBack.onCallBack(position);
			}
		});
		set.start();
	}
}
