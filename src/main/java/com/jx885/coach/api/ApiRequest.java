/*
 * Callback that receives a finished request's result as a BeanRequest.
 */
package com.jx885.coach.api;

public interface ApiRequest {
	void onResult(BeanRequest bean);
}
