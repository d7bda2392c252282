package com.jx885.coach.ui.ordercar;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.google.gson.Gson;
import com.jx885.coach.bean.BeanCarInfo;

import java.util.List;

/**
 * A pager with one page per car. When a newly loaded car list differs from the one shown, every
 * page gets a new id, so the pages are built again for the new cars instead of coming from the
 * fragment cache with the old ones.
 */
abstract class CarPagerAdapter extends FragmentPagerAdapter {
	private long dataVersion = 0;

	CarPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/** Called with the list still shown and the one about to replace it. */
	void carsLoaded(List<BeanCarInfo> shown, List<BeanCarInfo> loaded) {
		if (!new Gson().toJson(loaded).equals(new Gson().toJson(shown))) {
			dataVersion++;
		}
	}

	@Override
	public long getItemId(int position) {
		return (dataVersion << 32) | position;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
