/*
 * A bottom sheet with two lists for picking a province and then a city, filled from the area
 * database helper. Provinces load once on create. The city list is queried again each time a
 * province is tapped. mActiveValue holds the chosen index in each list, and both adapters read it
 * to highlight the selected row. Default names passed in preselect a province and, only when that
 * province was found, a city. Confirm reports both chosen BeanArea entries through OnResult only
 * when both indexes are set; back dismisses with no callback.
 */
package com.jx885.coach.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.bean.BeanArea;
import com.jx885.coach.db.DBHelper_Area;
import com.jx885.coach.util.Common;
import com.jx885.coach.view.ViewActionBar;

import java.util.ArrayList;

public class DialogChooseArea extends Dialog {

	/**
	 * Receives the chosen province entry first and the city entry second.
	 */
	public interface OnResult {
		public void result(BeanArea Provinces, BeanArea City);
	}

	private OnResult result;
	/**
	 * These are compared with each entry's getValue text. When one is empty or null, no
	 * preselection happens for that list.
	 */
	private String defProvinces;
	private String defCity;

	private ListView wheelProvinces;
	private ListView wheelCity;
	private DBHelper_Area dbArea;
	/**
	 * Both lists start empty so getCount works before any data loads. ProvincesData is replaced in
	 * onCreate, and CityData is replaced on every province pick.
	 */
	private ArrayList<BeanArea> ProvincesData = new ArrayList<BeanArea>();
	private ArrayList<BeanArea> CityData = new ArrayList<BeanArea>();
	private LayoutInflater inflater;

	/**
	 * Slot 0 is the province index and slot 1 the city index; -1 means nothing is chosen. The city
	 * index always refers to the current CityData, which is why it is cleared when the province
	 * changes.
	 */
	private int[] mActiveValue = new int[] { -1, -1 };
	private AdapterProvinces mAdapterProvinces;
	private AdapterCity mAdapterCity;

	public DialogChooseArea(Context c, String defProvinces, String defCity,
			OnResult result) {
		super(c, R.style.mmdialog);
		this.result = result;
		this.defProvinces = defProvinces;
		this.defCity = defCity;
		inflater = LayoutInflater.from(c);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_choose_area);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Uses a fixed height, obtained from Common.getPixels with 320, instead of wrapping
		// content.
		lp.height = Common.getPixels(getContext(), 320);
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

		wheelProvinces = (ListView) findViewById(R.id.provinces);
		wheelCity = (ListView) findViewById(R.id.city);

		dbArea = new DBHelper_Area(getContext());
		ProvincesData = dbArea.selectProvinces();

		ViewActionBar mActionBar = (ViewActionBar) findViewById(R.id.actionbar);
		mActionBar.setText("选择区域", "确定");
		mActionBar
				.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {
					@Override
					public void OnClickListener(View v) {
						// Until both a province and a city are chosen, confirm does nothing and
						// the dialog stays open.
						if (mActiveValue[0] > -1 && mActiveValue[1] > -1) {
							BeanArea mBeanArea1 = ProvincesData
									.get(mActiveValue[0]);
							BeanArea mBeanArea2 = CityData.get(mActiveValue[1]);
							result.result(mBeanArea1, mBeanArea2);
							dismiss();
						}
					}
				});
		mActionBar
				.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {
					@Override
					public void OnClickListener(View v) {
						dismiss();
					}
				});

		mAdapterProvinces = new AdapterProvinces();
		mAdapterCity = new AdapterCity();
		wheelProvinces.setAdapter(mAdapterProvinces);
		wheelCity.setAdapter(mAdapterCity);

		// preselect the default province and city if given
		int i;
		// Looks for an exact text match, and the first match wins. For example, a default equal to
		// the third entry sets index 2 and scrolls that row to the top.
		if (!TextUtils.isEmpty(defProvinces)) {
			for (i = 0; i < ProvincesData.size(); i++) {
				if (TextUtils.equals(ProvincesData.get(i).getValue(),
						defProvinces)) {
					mActiveValue[0] = i;
					wheelProvinces.setSelectionFromTop(i, 0);
					mAdapterProvinces.notifyDataSetChanged();
					break;
				}
			}
		}
		// Cities load for the matched province's ID even if defCity is not found. In that case the
		// list shows but the city index stays -1.
		if (!TextUtils.isEmpty(defCity) && mActiveValue[0] > -1) {
			CityData = dbArea.selectCity(ProvincesData
					.get(mActiveValue[0]).getID());
			for (i = 0; i < CityData.size(); i++) {
				if (TextUtils.equals(CityData.get(i).getValue(), defCity)) {
					mActiveValue[1] = i;
					wheelCity.setSelectionFromTop(i, 0);
					mAdapterCity.notifyDataSetChanged();
					break;
				}
			}
		}

		wheelProvinces
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The old city index would point into the previous province's list, so it
						// is reset before the cities are queried again.
						mActiveValue[0] = position;
						mActiveValue[1] = -1;

						CityData = dbArea.selectCity(ProvincesData
								.get(position).getID());

						// Both adapters are refreshed: the province highlight moves and the city
						// column shows the new list.
						mAdapterProvinces.notifyDataSetChanged();
						mAdapterCity.notifyDataSetChanged();
						// Scrolls the tapped row to the top of its list.
						wheelProvinces.setSelectionFromTop(position, 0);

					}
				});
		wheelCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				mActiveValue[1] = position;
				mAdapterCity.notifyDataSetChanged();
				wheelCity.setSelectionFromTop(position, 0);

			}
		});

	}

	/**
	 * Draws province names, highlighting the one at mActiveValue[0]. The dialog reads
	 * ProvincesData directly, not through getItem.
	 */
	class AdapterProvinces extends BaseAdapter {
		/**
		 * Reassigned on every getView call, so it only holds the row being bound at that moment.
		 */
		private ViewHolder holder = null;

		@Override
		public int getCount() {
			return ProvincesData.size();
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_area, parent,
						false);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(ProvincesData.get(position).getValue());
			// Both branches set colors explicitly because a recycled row may still carry the
			// previous highlight.
			if (mActiveValue[0] == position) {
				holder.title.setTextColor(getContext().getResources().getColor(
						R.color.white));
				convertView.setBackgroundResource(R.color.default_color_blue);

			} else {
				holder.title.setTextColor(getContext().getResources().getColor(
						R.color.text_666));
				convertView.setBackgroundResource(R.color.transparent);
			}

			return convertView;
		}

		private final class ViewHolder {
			private TextView title;
		}
	}

	/**
	 * The same as the province adapter, but over CityData and mActiveValue[1]. CityData is swapped
	 * wholesale, so a refresh must follow each swap.
	 */
	class AdapterCity extends BaseAdapter {
		private ViewHolder holder = null;

		@Override
		public int getCount() {
			return CityData.size();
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_area, parent,
						false);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(CityData.get(position).getValue());
			if (mActiveValue[1] == position) {
				holder.title.setTextColor(getContext().getResources().getColor(
						R.color.white));
				convertView.setBackgroundResource(R.color.default_color_blue);

			} else {
				holder.title.setTextColor(getContext().getResources().getColor(
						R.color.text_666));
				convertView.setBackgroundResource(R.color.transparent);
			}

			return convertView;
		}

		private final class ViewHolder {
			private TextView title;
		}
	}

}
