// Stand-in for the Wi-Fi pairing SDK (it talks to a device; not served by any registry): it keeps and
// prints what it was given.
package mediatek.android.IoTManager;

import android.content.Context;

public class SmartConnection {
	public String ssid;

	public SmartConnection(Context context) {
	}

	public void StartSmart(String ssid, String password) {
		this.ssid = ssid;
		System.out.println("SmartConnection start " + ssid);
	}

	public void StopSmart() {
		System.out.println("SmartConnection stop " + ssid);
	}
}
