// Stand-in for the location SDK's listener (a device and a location server; not served by any registry).
package com.baidu.location;

public abstract class BDAbstractLocationListener {
	public abstract void onReceiveLocation(BDLocation location);
}
