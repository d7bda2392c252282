/*
 * Callbacks a refresh header receives as a MaterialRefreshLayout is pulled, released, refreshing
 * and completed, with pull fractions.
 */
package com.welrotro.materialrefresh;

public interface MaterialHeadListener {
	void onComlete(MaterialRefreshLayout materialRefreshLayout);
	void onBegin(MaterialRefreshLayout materialRefreshLayout);
	void onRefreshing(MaterialRefreshLayout materialRefreshLayout);
	void onPull(MaterialRefreshLayout materialRefreshLayout, float fraction);	
	void onRelease(MaterialRefreshLayout materialRefreshLayout, float fraction);	
}
