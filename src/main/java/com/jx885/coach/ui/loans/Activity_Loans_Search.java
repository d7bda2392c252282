/*
 * Shows loan list results for a keyword passed in the "searchField" extra, hosting one
 * Fragment_Loans_List that initData creates with that keyword. The title echoes the keyword. The
 * search action reruns the search in the same fragment rather than opening a new screen.
 */
package com.jx885.coach.ui.loans;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jx885.coach.R;
import com.jx885.coach.dialog.DialogSearch;
import com.jx885.coach.view.BaseActivity;
import com.jx885.coach.view.ViewActionBar;

public class Activity_Loans_Search extends BaseActivity {
	public static final String TAG = Activity_Loans_Search.class.getSimpleName();

	private String searchField;
	private Fragment_Loans_List fLoans;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_loans_search);
		
		Bundle bd = getIntent().getExtras();
		// A missing key yields an empty keyword, which the title shows as plain 搜索.
		searchField = bd.getString("searchField", "");
		
		super.onCreate(savedInstanceState);
		
		super.initActionbar();
		if(TextUtils.isEmpty(searchField))
			mActionBar.setTitle("搜索");
		else
			mActionBar.setTitle("搜索‘" + searchField + "’");
		
		mActionBar.setRightText(R.drawable.ic_action_search_white, null);
		mActionBar.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {
			@Override
			public void OnClickListener(View v) {
				new DialogSearch(Activity_Loans_Search.this, new DialogSearch.ResultEditOk() {
					@Override
					public void result(String value) {
						// Empty input, or the keyword already shown, is ignored. Otherwise the
						// title and fragment switch to the new keyword. This relies on fLoans,
						// which initData creates.
						if(!TextUtils.isEmpty(value) && !TextUtils.equals(searchField, value)){
							// 用新关键字重新搜索
							searchField = value;
							mActionBar.setTitle("搜索‘" + searchField + "’");
							fLoans.getDataSearch(searchField);
						}
					}
				}).show();
			}
		});
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {
		fLoans = new Fragment_Loans_List();
		Bundle bd = new Bundle();
		bd.putInt("showType", -1);
		bd.putString("searchField", searchField);
		fLoans.setArguments(bd);
		// commitAllowingStateLoss commits even after the activity state has been saved, at the
		// cost that this replace may be missing after a restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.loansLayout, fLoans).commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		
	}

}
