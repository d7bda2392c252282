/*
 * Stand-in for the Baidu location SDK's client option (the SDK is not served by any registry).
 * As in the SDK, a scan span under 1000 ms asks for one fix only. The stand-in's fix is a network
 * fix whatever the GPS, coordinate type, direction and mode settings, so those are not kept.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean needAddress;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void setLocationMode(LocationMode locationMode) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
