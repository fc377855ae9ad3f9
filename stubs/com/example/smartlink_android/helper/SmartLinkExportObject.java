// Stand-in for the smartlink Wi-Fi pairing SDK (it talks to a device; not served by any registry): it
// keeps and prints what it was given.
package com.example.smartlink_android.helper;

import android.content.Context;
import android.os.Handler;

public class SmartLinkExportObject {
	public String ssid;

	public SmartLinkExportObject(Context context) {
	}

	public void connectWithSSID(String ssid, String password, Handler handler) {
		this.ssid = ssid;
		System.out.println("SmartLink connect " + ssid);
	}

	public void closeConnection() {
		System.out.println("SmartLink close " + ssid);
	}
}
