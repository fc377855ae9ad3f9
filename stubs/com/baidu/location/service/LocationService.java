// Stand-in for the location service (a device and a location server; not served by any registry).
// start() reports one fix on the main looper to each registered listener: the city named by the
// system property bdlocation.city with type 161, or type 167 (failed) when the property is not set.
package com.baidu.location.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationService {
	private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<BDAbstractLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean started;

	public LocationService(Context context) {
	}

	public boolean registerListener(BDAbstractLocationListener listener) {
		return listener != null && listeners.add(listener);
	}

	public void unregisterListener(BDAbstractLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean setLocationOption(LocationClientOption option) {
		return option != null;
	}

	public LocationClientOption getDefaultLocationClientOption() {
		return new LocationClientOption();
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				String city = System.getProperty("bdlocation.city");
				BDLocation location = new BDLocation(city == null ? 167 : 161, city);
				for (BDAbstractLocationListener listener : listeners) {
					if (started) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
