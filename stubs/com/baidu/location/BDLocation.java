// Stand-in for the location SDK's fix (a device and a location server; not served by any registry).
package com.baidu.location;

public class BDLocation {
	private final int locType;
	private final String city;

	public BDLocation(int locType, String city) {
		this.locType = locType;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}
}
