/*
 * Refresh callback where only onRefresh must be implemented; load-more and finish default to
 * no-ops.
 */
package com.welrotro.materialrefresh;

public abstract class MaterialRefreshListener {
	 public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout){
	 }

	 public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);
	 public void onfinish(){}
}
