/*
 * Stand-in for the Baidu location SDK's listener (the SDK is not served by any registry): receives
 * the fixes a LocationClient delivers on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
