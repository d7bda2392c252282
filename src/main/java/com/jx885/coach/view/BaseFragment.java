package com.jx885.coach.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jx885.coach.util.InterfaceBaseFragment;

/**
 * Subclasses get initData() once the host activity exists. The show/hide helpers keep at most one
 * progress dialog on screen for this fragment.
 */
public abstract class BaseFragment extends Fragment implements InterfaceBaseFragment, View.OnClickListener {

	private ProgressDialog mProgDialog = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	public void showProgDialog() {
		showProgDialog("请稍候...");
	}

	public void showProgDialog(String content) {
		// A new dialog is created only when none is showing, so repeated calls do not stack
		// dialogs.
		if (mProgDialog == null || !mProgDialog.isShowing()) {
			mProgDialog = ProgressDialog.show(getActivity(), "", content, true, false);
		}
	}

	public void hideProgDialog() {
		if (mProgDialog != null && mProgDialog.isShowing()) {
			mProgDialog.dismiss();
		}
	}

	public ProgressDialog getProgressDialog() {
		return mProgDialog;
	}

	/**
	 * For a countdown that goes on while the fragment is shown again with new views: cancels it when
	 * the host screen closes. Returns the timer still running, or null.
	 */
	protected CountDownTimer cancelIfClosing(CountDownTimer timer) {
		if (timer != null && getActivity() != null && getActivity().isFinishing()) {
			timer.cancel();
			return null;
		}
		return timer;
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before destruction so it does not outlive the fragment.
		hideProgDialog();
		super.onDestroy();
	}

}
