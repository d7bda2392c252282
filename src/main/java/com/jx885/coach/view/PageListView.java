/*
 * A ListView with one footer row that shows paging state: a message, a spinning CircleProgressBar
 * and the current page number, kept as a tag on the footer text. Callers change the footer through
 * showProgress, hidePrigress and setFooterMsg; tapping the footer reports the stored page number
 * through onPageRefresh so the caller can load that page. When scrolling stops with the last row
 * in view, onScrollLast fires. Pixel scroll changes are forwarded separately to OnScrollCallbacks
 * as the first visible position. Both listeners are optional and null-checked before use.
 */
package com.jx885.coach.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.util.Common;
import com.welrotro.materialrefresh.CircleProgressBar;

/**
 * 分页、分批加载列表
 * 
 */
public class PageListView extends ListView implements AbsListView.OnScrollListener {
	private final static String TAG = PageListView.class.getSimpleName();
	private OnPageListViewListener onListener;
	private OnScrollCallbacks onScroll; // 监听滑动变化

	/**
	 * Created once in init and reused; the public methods only change the text, visibility and tag
	 * of these views.
	 */
	private View footerView;
	private TextView footerMsg;
	private CircleProgressBar footerProg;

	public PageListView(Context context) {
		super(context);
		init(context, null);
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Inflated with this list as parent for its layout params but not attached; it is added
		// through addFooterView below.
		footerView = LayoutInflater.from(context).inflate(R.layout.pagelistview_footer, this, false);
		footerMsg = (TextView) footerView.findViewById(R.id.footer_text);
		footerProg = (CircleProgressBar) footerView.findViewById(R.id.footer_progress);
		footerProg.setColorSchemeColors(getContext().getResources().getIntArray(R.array.material_colors));
		footerView.findViewById(R.id.footer_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onListener != null) {
					onListener.onPageRefresh(v, getFooterPageNum());
				}
			}
		});
		// isSelectable false keeps the footer from acting as a list item, so taps are handled by
		// the footer_layout listener above.
		addFooterView(footerView, null, false);
		// The list is its own scroll listener; another setOnScrollListener call would replace it
		// and stop onScrollLast from firing.
		setOnScrollListener(this);
	}

	/**
	 * 支持使用者监听
	 * 
	 * @param onScrollListener
	 */
	public void setOnScrollCallbacks(OnScrollCallbacks onScrollListener) {
		this.onScroll = onScrollListener;
	}

	public void setOnPageListViewListener(OnPageListViewListener onListener) {
		this.onListener = onListener;
	}

	/**
	 * showProgress
	 * 
	 * @param isPullRefresh
	 *            true：下拉刷新，不显示loading；false：点击加载更多，显示loading
	 */
	public void showProgress(String msg, int currPageNum, boolean isPullRefresh) {
		Log.d(TAG, System.currentTimeMillis() + "--showProgress(" + msg + "," + currPageNum + "," + isPullRefresh + ")");
		// A pull refresh blanks the footer; a load-more shows the spinner and the message.
		if (isPullRefresh) {
			footerProg.setVisibility(View.GONE);
			footerMsg.setText("");
		} else {
			footerProg.setVisibility(View.VISIBLE);
			footerMsg.setText(Common.doNullStr(msg));
			Handler handler = new Handler();
			// The drawable is started 40 ms later and only if the spinner is still visible, so a
			// hidePrigress or setFooterMsg in between, which sets it GONE, keeps it from starting.
			// The Handler uses the calling thread's Looper, so this must be called on the UI
			// thread.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (footerProg.getVisibility() == View.VISIBLE) {
						footerProg.mProgressDrawable.start();
					}
				}
			}, 40);
		}
		// Stored in both branches; this is the number getFooterPageNum returns and a footer tap
		// reports.
		footerMsg.setTag(R.id.carllistview_pagenum, currPageNum);
	}

	/**
	 * 隐藏
	 */
	public void hidePrigress(String msg) {
		Log.d(TAG, System.currentTimeMillis() + "--hidePrigress(" + msg + ")");
		footerMsg.setText(Common.doNullStr(msg));
		footerProg.mProgressDrawable.stop();
		footerProg.setVisibility(View.GONE);
	}

	public void setFooterMsg(String msg, int currPageNum) {
		Log.d(TAG, System.currentTimeMillis() + "--setFooterMsg(" + msg + "," + currPageNum + ")");
		footerMsg.setText(Common.doNullStr(msg));
		footerMsg.setTag(R.id.carllistview_pagenum, currPageNum);
		footerProg.mProgressDrawable.stop();
		footerProg.setVisibility(View.GONE);
	}

	/**
	 * Returns 1 when no page number is stored yet or the tag isn't an Integer; after
	 * showProgress(msg, 3, false) a footer tap reports 3.
	 */
	public int getFooterPageNum() {
		int pageNum = 1;
		Object tag = footerMsg.getTag(R.id.carllistview_pagenum);
		if (tag != null) {
			try {
				pageNum = (Integer) tag;
			} catch (Exception e) {
			}
		}
		return pageNum;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// getCount includes the footer, so this fires when the footer row becomes visible: 10
			// items plus the footer give count 11 and need last visible position 10. It also fires
			// when every row fits on screen.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (onListener != null) {
					onListener.onScrollLast();
				}
			} else {
				int fpos = view.getFirstVisiblePosition();
			}
			break;
		}
	}

	/**
	 * Forwards the first visible adapter position, not the pixel offsets this callback receives.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScroll != null) {
			this.onScroll.onScrollChanged(getFirstVisiblePosition());
		}
	}

	public interface OnPageListViewListener {
		void onPageRefresh(View v, int currPageNum); // 加载下一页

		void onScrollLast(); // 最后一条可见
	}

	/**
	 * Interface to listen for a scroll changes.
	 */
	public interface OnScrollCallbacks {
		void onScrollChanged(int firstVisibleItem);
	}

}
