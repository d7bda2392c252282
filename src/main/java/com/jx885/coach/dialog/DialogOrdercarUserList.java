/*
 * Shows the bookings for one time slot in a dialog: a header with the slot text and the booked
 * count, then one list row per BeanReserveUser with name, phone, avatar and amount paid. Each row
 * has a dial button and a remove button. Removal asks for confirmation, then passes the user's ID
 * to the caller's Result.delUser and closes the dialog. The list passed in is read by the header
 * and the adapter but never changed here, so the caller has to update its own data after delUser.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanReserveUser;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.view.CircularImage;
import com.jx885.coach.view.UtilDialog;
import com.jx885.coach.view.UtilToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DialogOrdercarUserList extends Dialog {
	private LayoutInflater inflater;
	/**
	 * Must be non-null by the time onCreate runs, which reads its size for the header; only
	 * getCount tolerates null.
	 */
	private ArrayList<BeanReserveUser> UserData;
	private String timeArea;
	/**
	 * May be null, in which case the remove button does nothing.
	 */
	private Result mResult;
	private TextView tvTimeArea, tvUserCount;
	private Adapter mAdapter;
	private ListView mListView;

	public DialogOrdercarUserList(Context context, String timeArea, ArrayList<BeanReserveUser> UserData, Result mResult) {
		super(context, R.style.mmdialog);
		inflater = LayoutInflater.from(context);
		this.mResult = mResult;
		this.timeArea = timeArea;
		this.UserData = UserData;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ordercar_userlist);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// WRAP_CONTENT makes the window size itself to the layout instead of the style's default.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

		mListView = (ListView) findViewById(R.id.userlist);
		tvUserCount = (TextView) findViewById(R.id.timeUserCount);
		tvTimeArea = (TextView) findViewById(R.id.timeArea);
		mAdapter = new Adapter();
		mListView.setAdapter(mAdapter);

		tvTimeArea.setText(timeArea);
		// The count is read once, when the dialog is created, and is not refreshed afterwards.
		tvUserCount.setText("已约：" + UserData.size());
	}

	public interface Result {
		public void delUser(int userID);
	}

	private final class ViewHolder {
		private TextView name, number, money;
		private CircularImage head;
		private Button btnCall, btnRemove;
	}

	private class Adapter extends BaseAdapter {
		/**
		 * Holds the row being bound; every getView call reassigns it, so it is only meaningful
		 * within that call.
		 */
		private ViewHolder holder = null;

		@Override
		public int getCount() {
			return UserData == null ? 0 : UserData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder as its tag, so inflation and view
			// lookups happen only for newly created rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_ordercar_userlist2, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.btnCall = (Button) convertView.findViewById(R.id.btnCall);
				holder.btnRemove = (Button) convertView.findViewById(R.id.btnRemove);
				holder.head = (CircularImage) convertView.findViewById(R.id.head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final BeanReserveUser bean = UserData.get(position);
			holder.name.setText(Common.doNullStr(bean.getName()));
			holder.number.setText(Common.doNullStr(bean.getPhone()));
			ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.head, SoftApplication.imageOptionsHead);

			// A zero or negative amount shows the free label on a gray background. Any other
			// amount, such as 25.5, is formatted by Common.double2string after a currency sign and
			// shown on red.
			if (bean.getPayMoney() <= 0.00) {
				holder.money.setText("免费");
				holder.money.setBackgroundResource(R.drawable.toast_bg_gray);
			} else {
				holder.money.setText("￥" + Common.double2string(bean.getPayMoney()));
				holder.money.setBackgroundResource(R.drawable.toast_bg_red);
			}

			// Listeners are set again on every bind, so a recycled row acts on the bean it now
			// shows rather than the one it showed before.
			holder.btnCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(bean.getPhone())) {
						UtilToast.showAlert(getContext(), "没有号码");
					} else {
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getPhone())));
					}
				}
			});

			holder.btnRemove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mResult != null) {
						UtilDialog.MsgBox(getContext(), "删除预约", "我们建议您在删除学员约车前，先做电话通知。\n\n您确定要删除该用户的约车吗？", "删除", "否", new UtilDialog.ResultOk() {

							@Override
							public void result() {
								// The list dialog closes only after the callback, and only when
								// the user confirms; cancelling leaves it open.
								mResult.delUser(bean.getID());
								dismiss();
							}
						}, new UtilDialog.ResultCancel() {

							@Override
							public void result() {

							}
						});
					}
				}
			});
			return convertView;
		}
	}
}
