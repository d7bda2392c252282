/*
 * Shows the text passed under "address" in an editable field and, on save, hands the edited text
 * back under the same key.
 */
package com.jx885.coach.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import com.jx885.coach.R;
import com.jx885.coach.view.BaseActivity;

/**
 * 
 * 选择地址后，完善地址，比如输入门号、具体保安处等
 * 
 *
 */
public class Activity_Address_Item_Perfect extends BaseActivity {
	private String address;
	private EditText address_perfect_input;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address_item_perfect);
		// The address must be read before initData fills the field with it.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			this.address = b.getString("address");
		}
		
		super.onCreate(savedInstanceState);
		super.initActionbar();
		super.setTransStatubar();
	}

	@Override
	public void initView() {
		address_perfect_input = (EditText) findViewById(R.id.address_perfect_input);
		findViewById(R.id.address_perfect_address_save).setOnClickListener(this);
	}
	
	@Override
	public void initData() {
		address_perfect_input.setText(address);
		// Puts the cursor after the prefilled text so details can be appended.
		Selection.setSelection(address_perfect_input.getText(), address_perfect_input.length());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.address_perfect_address_save) {
			//保存地址并关闭
			String newAddress = address_perfect_input.getText().toString();
			Intent i = new Intent();
			// This is the key that Activity_Address_Item_Map.onActivityResult reads.
			i.putExtra("address", newAddress);
			
			overridePendingTransitionFinish(i);
		}
	}
}
