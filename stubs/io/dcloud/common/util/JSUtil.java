// Stand-in for the hybrid web runtime's callback helper (a host program, not served by any registry).
// An answer reaches the page as one script handed to the web view's evalJS.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSUtil {
	public static final int OK = 1;

	public static void execCallback(IWebview pWebview, String pCallbackId, String pMessage, int pStatus, boolean pKeepCallback) {
		callback(pWebview, pCallbackId, pMessage, pStatus, pKeepCallback);
	}

	public static void execCallback(IWebview pWebview, String pCallbackId, JSONArray pMessage, int pStatus, boolean pKeepCallback) {
		callback(pWebview, pCallbackId, pMessage, pStatus, pKeepCallback);
	}

	private static void callback(IWebview pWebview, String pCallbackId, Object pMessage, int pStatus, boolean pKeepCallback) {
		try {
			JSONObject result = new JSONObject().put("status", pStatus).put("message", pMessage)
					.put("keepCallback", pKeepCallback);
			pWebview.evalJS("plus.bridge.callbackFromNative(" + JSONObject.quote(pCallbackId) + ", " + result + ");");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
