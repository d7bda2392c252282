/*
 * Collects a name, phone number and remark for a new loan applicant and posts them through
 * Api_Service. Name and phone can be typed, or filled from a contact chosen in the system contacts
 * picker, whose result returns through onActivityResult under REQ_CHOOST_CONTACTS. submit checks
 * the fields and calls PostCarloan. On success it clears the cached loan list for the same -1
 * argument and closes the screen.
 */
package com.jx885.coach.ui.loans;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jx885.coach.R;
import com.jx885.coach.api.ApiRequest;
import com.jx885.coach.api.Api_Service;
import com.jx885.coach.api.BeanRequest;
import com.jx885.coach.util.Common;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.UtilToast;

public class Activity_Loans_Adduser extends BaseActivity {
	public static final String TAG = Activity_Loans_Adduser.class.getSimpleName();

	// 选择联系人--requestCode
	private final int REQ_CHOOST_CONTACTS = 11;

	// 申请人信息
	private EditText adduser_name, adduser_phone, adduser_remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_loans_adduser);
		super.onCreate(savedInstanceState);
		
		super.initActionbar();
	}

	@Override
	public void initView() {
		adduser_name = (EditText) findViewById(R.id.adduser_name);
		adduser_phone = (EditText) findViewById(R.id.adduser_phone);
		adduser_remark = (EditText) findViewById(R.id.adduser_remark);
		
		// The activity is its own click listener, and onClick tells the two buttons apart by view
		// id.
		findViewById(R.id.adduser_btn_fromcontact).setOnClickListener(this);
		findViewById(R.id.adduser_btn_fixed).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.adduser_btn_fromcontact) {
			// ACTION_PICK on the contacts URI opens the picker, and the chosen contact's URI comes
			// back in the result data.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, REQ_CHOOST_CONTACTS);
		}
		else if(v.getId() == R.id.adduser_btn_fixed){
			submit();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void submit() {
		String name = adduser_name.getText().toString();
		String phone = adduser_phone.getText().toString();
		String remark = adduser_remark.getText().toString();
		// Name is checked before phone, so only the first empty field is shaken and reported. The
		// remark may be empty.
		if(TextUtils.isEmpty(name)){
			Common.shakeView(this, adduser_name);
			UtilToast.showAlert(this, "请填写姓名");
		}
		else if(TextUtils.isEmpty(phone)){
			Common.shakeView(this, adduser_phone);
			UtilToast.showAlert(this, "请填写联系方式");
		}
		else{
			// The first argument is -1, the same value the cache clean below uses. The screen
			// closes only after a successful result. Otherwise the server's error text is shown
			// and the input stays.
			new Api_Service(this).PostCarloan(-1, name, phone, remark, new ApiRequest(){
				@Override
				public void onResult(BeanRequest result) {
					if(result.isSuccess()){
						new Api_Service(Activity_Loans_Adduser.this).CacheClean_GetCarloanlist(-1);
						UtilToast.showConfirm(Activity_Loans_Adduser.this, "受理成功");
						finish();
					}
					else
						UtilToast.showErr(Activity_Loans_Adduser.this, result.getErrInfo());
				}
			});
		}
	}

	final int MSG_COMPRESS = 21;
	final int MSG_SUCC = 22;
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results with data are handled. A null contact URI returns early without
		// calling the base class.
		if(resultCode == RESULT_OK && data != null){
			if(requestCode == REQ_CHOOST_CONTACTS){
				Uri contactData = data.getData();
				if(contactData == null)
					return;
				
				Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
				
				try {
					if(cursor.moveToFirst()){
						String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						String callNumber = "";
				 
						// HAS_PHONE_NUMBER is read as text. After the mapping below, the phone
						// table is queried only when it equals "1", ignoring case.
						String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				 
						if (hasPhone.equalsIgnoreCase("1")) {
							hasPhone = "true";
						} else {
							hasPhone = "false";
						}
				 
						if (Boolean.parseBoolean(hasPhone)) {
							Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
							// Each row overwrites callNumber, so a contact with several numbers
							// fills in the last one returned. With no rows it stays empty.
							while (phones.moveToNext()) {
								callNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							}
							phones.close();
						}
						// Runs of spaces and every hyphen are removed, for example "12 34-56"
						// becomes "123456".
						callNumber = callNumber.replaceAll(" +", "");
						callNumber = callNumber.replace("-", "");
						
						// Both fields are overwritten, so a pick replaces whatever was typed
						// before.
						adduser_name.setText(Common.doNullStr(name));
						adduser_phone.setText(Common.doNullStr(callNumber));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					cursor.close();
				}

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
