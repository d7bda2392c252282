/*
 * Shows one reserved student, read from the "data" argument, with name, phone and avatar, and lets
 * the coach dial the phone or delete the reservation. Delete asks for confirmation first, then
 * calls Api_OrderCar.SetReserveStatus with status 2 for the reservation ID. The result comes back
 * through the handler: an error is shown as a toast. On success the hosting
 * Activity_OrderCar_Info_User is asked to remove the page at the "position" argument.
 */
package com.jx885.coach.ui.ordercar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_OrderCar;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.bean.BeanReserveUser;
import com.jx885.coach.util.Common;
import com.jx885.coach.util.SoftApplication;
import com.jx885.coach.view.BaseFragment;
import com.jx885.coach.view.UtilDialog;
import com.jx885.coach.view.UtilToast;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Fragment_Ordercar_User extends BaseFragment {

	/**
	 * what codes for the handler below; the API callback posts them.
	 */
	final int MSG_DEL_SUCC = 21;
	final int MSG_DEL_ERROR = 22;

	private BeanReserveUser user;
	private int position;

	private TextView tvName, tvPhone;
	private ImageView imgHead;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_ordercar_user);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The index of this page in the host activity, used only on successful delete.
		position = getArguments().getInt("position");
		user = (BeanReserveUser) getArguments().getSerializable("data");
		tvName.setText(Common.doNullStr(user.getName()));
		tvPhone.setText(Common.doNullStr(user.getPhone()));
		
		// The avatar value is appended to a fixed image host, so it is expected to be a path.
		ImageLoader.getInstance().displayImage("http://images.coachapp.example" + user.getAvatar(), imgHead, SoftApplication.imageOptionsHead);
	}

	@Override
	public View initView(LayoutInflater inflater, int ResId) {
		View v = inflater.inflate(ResId, null);
		tvName = (TextView) v.findViewById(R.id.userinfo_name_values);
		tvPhone = (TextView) v.findViewById(R.id.userinfo_phone_values);

		imgHead = (ImageView) v.findViewById(R.id.userinfo_head);

		v.findViewById(R.id.userinfo_btn_call).setOnClickListener(this);
		v.findViewById(R.id.userinfo_btn_del).setOnClickListener(this);
		return v;
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.userinfo_btn_call) {
			// Reads the shown text, so the number is the value after Common.doNullStr rather than
			// the raw field.
			String num = tvPhone.getText().toString();
			// An empty number opens no dialer.
			if (!TextUtils.isEmpty(num)) {
				getActivity().startActivity(
						new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num)));
			}
		} else if (v.getId() == R.id.userinfo_btn_del) {
			// 点击删除约车
			UtilDialog.MsgBox(getActivity(),
					"删除预约",
					"我们建议您在删除学员约车前，先做电话通知。\n\n您确定要删除该用户的约车吗？",
					"删除", "否", new UtilDialog.ResultOk() {
						@Override
						public void result() {
							delResUser(user.getID());
						}
					}, new UtilDialog.ResultCancel() {
						@Override
						public void result() {

						}
					});
		}

	}

	/**
	 * 删除约车用户
	 * 
	 * @param ReserveId
	 */
	private void delResUser(int ReserveId) {
		// The progress dialog is hidden in the callback on both success and failure.
		showProgDialog();
		new Api_OrderCar(getActivity()).SetReserveStatus(ReserveId, 2,
				new ApiRequest() {
					@Override
					public void onResult(BeanRequest bean) {
						hideProgDialog();
						if (!bean.isSuccess()) {
							handler.sendMessage(handler.obtainMessage(
									MSG_DEL_ERROR, bean.getErrInfo()));
						} else {
							handler.sendEmptyMessage(MSG_DEL_SUCC);
						}
					}
				});
	}

	/**
	 * Created when the fragment is constructed, so it is bound to the thread that built the
	 * fragment.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_DEL_ERROR:
				UtilToast.showErr(getActivity(), "" + msg.obj);
				break;
			case MSG_DEL_SUCC:
				// The instanceof check means a host of another type ignores a successful delete
				// and the page stays.
				if (getActivity() instanceof Activity_OrderCar_Info_User)
					((Activity_OrderCar_Info_User) getActivity())
							.DelPosition(position);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
