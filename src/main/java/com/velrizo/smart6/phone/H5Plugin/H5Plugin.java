/*
 * Each public method is an entry point that the page bridge calls by name, and each one delegates
 * to the DataHanlderUtil method of the same name. The first element of the bridge array is the
 * callback ID, passed on through optString. args() strips that ID so DataHanlderUtil sees the
 * page's own arguments from index 0. The methods add no logic of their own, so a new page action
 * needs a matching method both here and in DataHanlderUtil.
 */
package com.velrizo.smart6.phone.H5Plugin;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

/**
 * Joins the pages to DataHanlderUtil: a page's plus.bridge.exec("H5Plugin", action, [callbackID,
 * args...]) reaches the method of that name, which hands on the web view, the callback ID and the
 * page's arguments.
 */
public class H5Plugin extends StandardFeature {

	/**
	 * Copies elements 1 to n-1 into a new array. ["cb7", {account:"u"}] gives [{account:"u"}], and
	 * a one-element array, as the tests send when they pass no object, gives an empty array.
	 */
	private static JSONArray args(JSONArray array) {
		JSONArray args = new JSONArray();
		for (int i = 1; i < array.length(); i++) {
			args.put(array.opt(i));
		}
		return args;
	}

	public void setKeepCallJS(IWebview pWebview, JSONArray array) {
		// optString does not throw when element 0 is missing.
		DataHanlderUtil.setKeepCallJS(pWebview, array.optString(0), args(array));
	}

	public void svaeFileHtml(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.svaeFileHtml(pWebview, array.optString(0), args(array));
	}

	public void putTestData(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.putTestData(pWebview, array.optString(0), args(array));
	}

	public void getusernamemsg(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.getusernamemsg(pWebview, array.optString(0), args(array));
	}

	public void getlistdata(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.getlistdata(pWebview, array.optString(0), args(array));
	}

	public void getusermsg(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.getusermsg(pWebview, array.optString(0), args(array));
	}

	/**
	 * The tests send userLogin an object with account and pwd keys, and its answer message, such
	 * as "Success", comes back under the callback ID.
	 */
	public void userLogin(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.userLogin(pWebview, array.optString(0), args(array));
	}

	public void getchilddata(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.getchilddata(pWebview, array.optString(0), args(array));
	}

	public void addchildUserData(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.addchildUserData(pWebview, array.optString(0), args(array));
	}

	public void delSubUserData(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.delSubUserData(pWebview, array.optString(0), args(array));
	}

	public void addSubUserData(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.addSubUserData(pWebview, array.optString(0), args(array));
	}

	public void checkPhoneReg(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.checkPhoneReg(pWebview, array.optString(0), args(array));
	}

	public void userReg(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.userReg(pWebview, array.optString(0), args(array));
	}

	public void findPwdPhone(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.findPwdPhone(pWebview, array.optString(0), args(array));
	}

	public void phonefindPwd(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.phonefindPwd(pWebview, array.optString(0), args(array));
	}

	/**
	 * The tests fake the Wi-Fi before this and expect the bare network name back.
	 */
	public void getWIFIName(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.getWIFIName(pWebview, array.optString(0), args(array));
	}

	/**
	 * In the tests getNetWork takes WiFiName and WiFiPwd and answers "addnetok". A second call
	 * while pairing runs makes the first call answer with a failure.
	 */
	public void getNetWork(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.getNetWork(pWebview, array.optString(0), args(array));
	}

	public void getNetWorkSA(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.getNetWorkSA(pWebview, array.optString(0), args(array));
	}

	public void addAirCleanerData(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.addAirCleanerData(pWebview, array.optString(0), args(array));
	}

	public void editAirCleanerData(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.editAirCleanerData(pWebview, array.optString(0), args(array));
	}

	public void getdeviceno(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.getdeviceno(pWebview, array.optString(0), args(array));
	}

	public void getDefaultCity(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.getDefaultCity(pWebview, array.optString(0), args(array));
	}

	/**
	 * The tests pass eqid and cmd, and the answer echoes them as "CommandOK:<serial>:<cmd>".
	 */
	public void sendCommand(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.sendCommand(pWebview, array.optString(0), args(array));
	}

	public void delAirCleanerData(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.delAirCleanerData(pWebview, array.optString(0), args(array));
	}

	public void getSmogAlarmMsg(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.getSmogAlarmMsg(pWebview, array.optString(0), args(array));
	}

	public void getdevicemsg(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.getdevicemsg(pWebview, array.optString(0), args(array));
	}

	/**
	 * The tests show sign-out clears the stored password but keeps the user name, and the server
	 * sees the user go offline while the socket stays up.
	 */
	public void exitLogin(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.exitLogin(pWebview, array.optString(0), args(array));
	}

	public void exitsmartconfig(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.exitsmartconfig(pWebview, array.optString(0), args(array));
	}

	/**
	 * The tests expect "1" after a main account logs in and "2" after a sub-account does.
	 */
	public void isSubAccount(IWebview pWebview, JSONArray array) {
		DataHanlderUtil.isSubAccount(pWebview, array.optString(0), args(array));
	}
}
