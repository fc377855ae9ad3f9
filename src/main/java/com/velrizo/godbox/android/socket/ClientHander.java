/*
 * Tracks whether the server link is up and dispatches each line that the socket reader hands over.
 * SocketClient calls connected, lost and handle. connected and lost also tell the MainActivity
 * instance, when one exists, so its network state follows. A push line is recognised by a fixed
 * prefix and passed to DataHanlderUtil, mostly with the prefix stripped. Every other line counts
 * as a reply and goes to the listener under "dataBack", or is dropped when none is set.
 */
package com.velrizo.godbox.android.socket;

import com.velrizo.godbox.android.MainActivity;
import com.velrizo.smart6.phone.H5Plugin.DataHanlderUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tells whether the server connection is up and routes each line the server sends: a push (by its
 * prefix) to DataHanlderUtil, anything else as a reply to the "dataBack" listener.
 */
public class ClientHander {
	/**
	 * volatile because the reader thread writes it while the UI and tests poll it from other
	 * threads.
	 */
	public static volatile boolean isNetConnect = false;
	private static final Map<String, BackListener> backListeners = new ConcurrentHashMap<String, BackListener>();

	public static boolean getConnectState() {
		return isNetConnect;
	}

	public static void setBackListener(String key, BackListener listener) {
		// A null listener unregisters the key, since ConcurrentHashMap does not accept null
		// values.
		if (listener == null) {
			backListeners.remove(key);
		} else {
			backListeners.put(key, listener);
		}
	}

	static void connected() {
		isNetConnect = true;
		DataHanlderUtil.putConnectDataPage(true);
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().netState(true);
		}
	}

	static void lost() {
		isNetConnect = false;
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().netState(false);
		}
	}

	static void handle(String line) {
		if (line.startsWith("DeviceState:")) {
			String data = line.substring("DeviceState:".length());
			// The state key is the text before the first colon: "D1:20:30:40:50:01" is stored
			// under "D1" with the whole data string.
			DataHanlderUtil.setStateDataMap(data.split("[:]")[0], data);
			DataHanlderUtil.putDataPage(data);
		} else if (line.startsWith("Onlining:")) {
			// Onlining and Unlining lines are passed on with their prefix kept, unlike the other
			// pushes.
			DataHanlderUtil.put1DataPage(line);
		} else if (line.startsWith("Unlining:")) {
			DataHanlderUtil.put2DataPage(line);
		} else if (line.startsWith("OnlineShow:")) {
			DataHanlderUtil.put1ExtDataPage(Integer.parseInt(line.substring("OnlineShow:".length())));
		} else if (line.startsWith("SmogOnline:")) {
			DataHanlderUtil.putDataPageSmog(line.substring("SmogOnline:".length()));
		} else if (line.startsWith("SmogAlarm:")) {
			DataHanlderUtil.putDataPageSmogOne(line.substring("SmogAlarm:".length()));
		} else if (line.startsWith("AirData:")) {
			DataHanlderUtil.putAirCleanerData(line.substring("AirData:".length()));
		} else {
			// A login answers "Success:<user type>", 2 for a sub-account.
			if (line.startsWith("Success:")) {
				// After userType is set, the same line still falls through to the dataBack
				// listener below.
				DataHanlderUtil.userType = line.substring("Success:".length());
			}
			BackListener listener = backListeners.get("dataBack");
			if (listener != null) {
				listener.success(0, line);
			}
		}
	}
}
