/*
 * Callback for file uploads, taking progress percentages and the final result.
 */
package com.jx885.coach.api;

public interface ApiRequestProg {
	  void onProgressUpdate(int percent);
	  void onResult(BeanRequest bean);
	}
