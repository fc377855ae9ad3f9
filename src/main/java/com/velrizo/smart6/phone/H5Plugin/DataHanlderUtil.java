/*
 * Bridges HTML5 pages running in IWebview instances to the app's socket client and its Wi-Fi setup
 * code. Most page-facing methods take a webview, a callback id and a JSON argument array, register
 * a "dataBack" listener with ClientHander, and send a colon-separated command through
 * SocketClient. The listener turns the reply into a string passed back with JSUtil.execCallback.
 * Push methods work the other way: incoming device records are formatted into JavaScript calls and
 * evaluated in pages that registered through setKeepCallJS, found by index into pages. Static
 * fields hold the shared state: registered webviews, cached device state strings, the last phone
 * verification code and the smart-link device number.
 */
package com.velrizo.smart6.phone.H5Plugin;

import com.velrizo.godbox.android.GPhoneApplication;
import com.velrizo.godbox.android.MainActivity;
import com.velrizo.godbox.android.socket.BackListener;
import com.velrizo.godbox.android.socket.ClientHander;
import com.velrizo.godbox.android.socket.SocketClient;
import com.velrizo.godbox.android.util.CommonUtil;
import com.velrizo.godbox.android.util.CopyDirectory;
import com.velrizo.godbox.android.util.NoticeUtils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataHanlderUtil {
	/**
	 * Cached device state strings keyed by MAC or serial number. Each value is colon-separated,
	 * and readers take its sixth field (index 5), so a stored string needs at least six fields.
	 * Being a ConcurrentHashMap, it allows puts and reads from different threads without extra
	 * locking.
	 */
	public static volatile Map<String, String> stateDataMap = new ConcurrentHashMap<String, String>();
	
	public static void setStateDataMap(String mac,String stateDate) {
		stateDataMap.put(mac, stateDate);
	}

	public static void removeStateDataMap(String mac) {
		stateDataMap.remove(mac);
	}

	public static void clearStateDataMap() {
		stateDataMap.clear();
	}
	
	/**
	 * True when no state is cached for mac, including after removeStateDataMap or
	 * clearStateDataMap has dropped it.
	 */
	public static boolean checkNotExtMac(String mac) {
		return !stateDataMap.containsKey(mac);
	}

	/**
	 * Webviews keyed by page file name, filled by setKeepCallJS and read by callJS. This is a
	 * plain HashMap, so registrations and lookups are not synchronized with each other.
	 */
	public static Map<String, IWebview> cJSMap = new HashMap<String, IWebview>();
	
	/**
	 * Set once the guide page has registered while the socket was connected; nothing in this class
	 * sets it back to false.
	 */
	public static boolean isFirstLoad = false;

	/**
	 * Index table for callJS: 0 is index.html, 1 control.html, 2 guide.html, 3 login.html, 4
	 * my.html and 5 smogAlarmMsg.html. The push methods depend on these positions, so reordering
	 * the array sends their calls to the wrong pages.
	 */
	public static String[] pages = { "index.html", "control.html",
			"guide.html", "login.html", "my.html", "smogAlarmMsg.html" };

	/**
	 * Registers the calling page so later pushes can reach it. The URL is reduced to the first
	 * page name it contains, tested in the order below. A URL matching none of them is stored
	 * under the full URL, which callJS can never look up.
	 */
	public static void setKeepCallJS(final IWebview jsWebview, final String callBackID, JSONArray array) {
		String key = jsWebview.obtainUrl();
		if (key.contains("index.html")) {
			key = "index.html";
		} else if (key.contains("control.html")) {
			key = "control.html";
		}else if (key.contains("guide.html")) {
			key = "guide.html";
			// the guide page also receives the calls meant for these pages
			cJSMap.put("index.html", jsWebview);
			cJSMap.put("control.html", jsWebview);
			cJSMap.put("login.html", jsWebview);
		}else if (key.contains("login.html")) {
			key = "login.html";
		}else if (key.contains("my.html")) {
			key = "my.html";
		}else if (key.contains("smogAlarmMsg.html")) {
			key = "smogAlarmMsg.html";
		}
		final String keyString = key;
		// This runs after the guide-specific puts, so the guide page also holds its own key. A
		// later registration under the same key replaces the earlier webview.
		cJSMap.put(key, jsWebview);
		// Runs on the pool thread. After a two-second delay it checks the connection and marks
		// isFirstLoad for the guide page when connected. The callback below is sent at once and
		// does not wait for this task.
		GPhoneApplication.getInstance().getThreadPool().execute(new Runnable()
		{	@Override
			public void run()
			{	try
				{	Thread.sleep(2000);
				}
				catch(InterruptedException e)
				{	e.printStackTrace();
				}
				if(!ClientHander.getConnectState())
				{	
				}else
				{	if(keyString.equals("guide.html"))
					{	if(!isFirstLoad)
						{	isFirstLoad = true;
						}
					}
				}
			}
		});

		// Acknowledges the registration to the page with an empty array.
		JSONArray art = new JSONArray();
		JSUtil.execCallback(jsWebview, callBackID, art, JSUtil.OK, false);
	}

	/**
	 * Evaluates function(data) in the page at pageID. String concatenation renders data with
	 * JSONObject.toString, so {"a":1} becomes f({"a":1}) and null data becomes f(null). A page
	 * that has not registered is skipped silently. A pageID outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void callJS(int pageID, String function, JSONObject data) {
		IWebview webView = cJSMap.get(pages[pageID]);
		if (webView != null) {
			String js = function + "(" + data + ")";
			webView.evalJS(js);
		}
	}

	/**
	 * Evaluates a ready-made script in the page at pageID, but suppresses a showmsgtip script that
	 * is identical to the last one shown.
	 */
	public static void callJS(int pageID, String function) {
		IWebview webView = cJSMap.get(pages[pageID]);
		if (webView != null) {
			// The flag is shared by every page and is updated only when a webview is found. When
			// putConnectDataPage sends one tip to pages 0, 1 and 2, the first registered page
			// evaluates it and the others are skipped. Later repeats of that text are also skipped
			// until a different showmsgtip text replaces the flag.
			if (function.contains("showmsgtip")) {
				if (!showmsgtipFlag.equals(function)) {
					webView.evalJS(function);
				}
				showmsgtipFlag = function;
			} else {
				webView.evalJS(function);
			}
		}
	}

	/**
	 * Last showmsgtip script handed to a registered page.
	 */
	public static String showmsgtipFlag = "";
	
	/**
	 * Splits a colon-separated device record, which needs at least six fields. For "A:B:c:d:e:F"
	 * the main page gets OnUnline('Onlining:A:F') and _realdatatomain('A,B','F'), while the
	 * control page receives the whole record. With fewer than six fields,
	 * ArrayIndexOutOfBoundsException is thrown before any call.
	 */
	public static void putDataPage(String data) {
		if (data != null) {
			String[] states = data.split("[:]");
			String ol = "Onlining"+":"+states[0]+":"+states[5];
			callJS(0, "OnUnline('" + ol + "')");
			ol = states[0] + "," + states[1];
			callJS(0, "_realdatatomain('" + ol + "','"+states[5]+"')");

			callJS(1, "_getSingleAirCleaner('" + data + "')");
		}
	}
	
	
	/**
	 * Forwards a smoke-detector record to the main page with the same Onlining prefix, but through
	 * OnUnline1 and without splitting it; null is ignored.
	 */
	public static void putDataPageSmog(String data)
	{	if(data==null)
			return;
		String ol = "Onlining"+":"+data;
		callJS(0, "OnUnline1('" + ol + "')");
	}
	
	/**
	 * Needs at least four colon-separated fields: field 3 is the event type and field 1 the base
	 * text of the notification.
	 */
	public static void putDataPageSmogOne(String data)
	{	if(data==null)
			return;
		String[] strs = data.split("[:]");
		String type = strs[3];
		String msg = strs[1];
		// Types 1 and 2 get the alarm suffix, and 3, 4, 5 and 6 each get their own suffix. Any
		// other type leaves the text unchanged.
		if(!type.equals("1")&&!type.equals("2"))
		{	if(type.equals("3"))
			{	msg = msg + " 报警解除";
			}else if(type.equals("4"))
			{	msg = msg + " 低电报警";
			}else if(type.equals("5"))
			{	msg = msg + " 正常工作";
			}else if(type.equals("6"))
			{	msg = msg + " 低电报警解除";
			}
		}else
		{	msg = msg + " 报警";
		}
		// Shows the system notification first, then pushes the unmodified record to the smog alarm
		// page (index 5).
		NoticeUtils.newNoticeUtils(GPhoneApplication.getInstance(), "感烟器消息", msg);
		callJS(5, "oneSmogAlarmMsgInit('" + data + "')");
	}
	
	
	  
	/**
	 * Passes the record to the main page's OnUnline as it is, without the Onlining prefix that
	 * putDataPage adds.
	 */
	public static void put1DataPage(String data) {
		if (data != null) {
			callJS(0, "OnUnline('" + data + "')");
		}
	}

	/**
	 * Sends the same number to pages 0, 1, 3 and 4; the guide and smog alarm pages are not
	 * notified.
	 */
	public static void put1ExtDataPage(int data) {
		callJS(0, "OnlineShow(" + data + ")");
		callJS(1, "OnlineShow(" + data + ")");
		callJS(3, "OnlineShow(" + data + ")");
		callJS(4, "OnlineShow(" + data + ")");
	}
	
	/**
	 * Field 1 of the incoming record is the key into stateDataMap. Field 5 of the cached state is
	 * appended, or "00" when nothing is cached. For "x:M1" with a cached "a:b:c:d:e:7", the page
	 * receives OnUnline('x:M1:7').
	 */
	public static void put2DataPage(String data) {
		if (data != null) {
			String[] states = data.split("[:]");
			String state = stateDataMap.get(states[1]);
			if(state!=null)
			{	states = state.split("[:]");
				data = data + ":" + states[5];
			}else
			{	data = data + ":" + "00";
			}
			
			callJS(0, "OnUnline('" + data + "')");
		}
	}
	
	/**
	 * Verification code from the last PhoneSecurity reply, shared by the registration and
	 * password-recovery flows; each later reply overwrites it.
	 */
	public static String phoneCode = "";
	
	/**
	 * Time in milliseconds when phoneCode arrived. A value of 0 means no code has been received
	 * yet, which makes the expiry checks skip the time limit.
	 */
	public static long phoneCodeTime = 0;
	
	/**
	 * Shows a tip on pages 0 to 2 only when the state matches the phase. The success text appears
	 * when connected with isStart true, and the disconnect text when disconnected with isStart
	 * false. The other two combinations show nothing.
	 */
	public static void putConnectDataPage(boolean isStart) {
		if (ClientHander.getConnectState()) {
			String success = "服务器连接成功";
			if (isStart) {
				callJS(0, "showmsgtip('" + success + "')");
				callJS(1, "showmsgtip('" + success + "')");
				callJS(2, "showmsgtip('" + success + "')");
			}
		} else {
			String faile = "服务器连接断开，请检查网络！";
			if (!isStart) {
				callJS(0, "showmsgtip('" + faile + "')");
				callJS(1, "showmsgtip('" + faile + "')");
				callJS(2, "showmsgtip('" + faile + "')");
			}
		}
	}
	
	
	/**
	 * On the pool thread, writes the page-supplied HTML to /sdcard under a name made from the
	 * current millisecond time. No callback is sent. Errors, including a missing first argument,
	 * are only printed.
	 */
	public static void svaeFileHtml(final IWebview jsWebview, final String callBackID, JSONArray array) {
		final JSONObject obj = array.optJSONObject(0);
		GPhoneApplication.getInstance().getThreadPool().execute(new Runnable()
		{	@Override
			public void run()
			{	try
				{	String html = obj.getString("html");
					String filename = "/sdcard/"+System.currentTimeMillis()+".html";
					CopyDirectory.saveAsFileWriter(filename, html);
				} catch (Exception e)
				{	e.printStackTrace();
				}	
			}
		});
	}
	
	/**
	 * Pushes a fixed deviceFind payload to the login page (index 3), then answers the caller with
	 * a fixed success object.
	 */
	public static void putTestData(final IWebview jsWebview, final String callBackID, JSONArray array) {
		JSONArray art = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("success", true);
			json.put("message", "6798");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		art.put(json);
		JSONObject jsons = new JSONObject();
		try {
			jsons.put("data", "FCAA00F3CF");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callJS(3, "deviceFind", jsons);
		JSUtil.execCallback(jsWebview, callBackID, art, JSUtil.OK, false);
	}

	/**
	 * Returns the saved user name, or an empty string when none is saved.
	 */
	public static void getusernamemsg(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		String str = CommonUtil.getDefaultUser(GPhoneApplication.getInstance());
		if(str==null)
		{	str = "";
		}
		JSUtil.execCallback(jsWebview, callBackID, str,
				JSUtil.OK, false);
	}

	/**
	 * Requests the device list. The listener is registered before the command is sent, so even a
	 * fast reply finds it. It clears itself after the first reply, so later data does not reach
	 * this callback.
	 */
	public static void getlistdata(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		if (!ClientHander.getConnectState()) {
			JSUtil.execCallback(jsWebview, callBackID,
					"服务器连接断开，请检查网络", JSUtil.OK, false);
		}
		ClientHander.setBackListener("dataBack", new BackListener() {

			@Override
			public void success(int commandBodyID, String data) {
				String str = "";
				// A reply without the ClientList prefix yields an empty string.
				if(data.startsWith("ClientList:"))
				{	str = data.replace("ClientList:", "");
				}
				JSUtil.execCallback(jsWebview, callBackID, str, JSUtil.OK,
						false);
				ClientHander.setBackListener("dataBack", null);
			}
		});
		SocketClient.sendCommand("GetDeviceList:2");
	}

	public static void putAirCleanerData(String data) {
		if (data != null) {
			callJS(0, "_getAirCleanerData('" + data + "')");
		}
	}

	/**
	 * Returns user:password for the saved account, or an empty string when no user is saved. With
	 * a user but no password, string concatenation gives user:null.
	 */
	public static void getusermsg(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		String str = CommonUtil.getDefaultUser(GPhoneApplication.getInstance())
				+ ":"
				+ CommonUtil.getDefaultPawd(GPhoneApplication.getInstance());
		if(CommonUtil.getDefaultUser(GPhoneApplication.getInstance())==null)
		{	str = "";
		}
		JSUtil.execCallback(jsWebview, callBackID, str, JSUtil.OK, false);
	}

	/**
	 * Logs in over the socket. When disconnected, it calls connect and sleeps 2.5 seconds on the
	 * calling thread before checking the state again.
	 */
	public static void userLogin(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		try
		{	if (!ClientHander.getConnectState())
			{	SocketClient.connect();
				try
				{	Thread.sleep(2500);
				} catch (InterruptedException e)
				{	e.printStackTrace();
				}
			}
			if(!ClientHander.getConnectState())
			{	JSUtil.execCallback(jsWebview, callBackID, "服务器连接断开，请检查网络",
						JSUtil.OK, false);
			}
			JSONObject obj = array.optJSONObject(0);
			// Captured by the listener so the credentials are stored only after the server's reply
			// says Success.
			final String account = obj.getString("account");
			final String pwd = obj.getString("pwd");
			ClientHander.setBackListener("dataBack", new BackListener()
			{	@Override
				public void success(int commandBodyID, String data)
				{	String str = "";
					// FailurePw must be tested before Failure, because it also starts with
					// Failure. Reordering the tests would report a wrong password as an unknown
					// user.
					if (data.startsWith("Success"))
					{	str = "Success";
						CommonUtil.setDefaultUser(GPhoneApplication.getInstance(), account);
						CommonUtil.setDefaultPawd(GPhoneApplication.getInstance(), pwd);
					} else if (data.startsWith("FailurePw"))
					{	str = "密码错误";
						CommonUtil.setDefaultUser(GPhoneApplication.getInstance(), null);
						CommonUtil.setDefaultPawd(GPhoneApplication.getInstance(), null);
					} else if (data.startsWith("Failure"))
					{	str = "用户不存在";
						CommonUtil.setDefaultUser(GPhoneApplication.getInstance(), null);
						CommonUtil.setDefaultPawd(GPhoneApplication.getInstance(), null);
					} else if (data.startsWith("Online"))
					{	str = "用户已在线";
					}
					// An Online reply keeps the saved credentials, and any unrecognised reply
					// sends an empty string.
					JSUtil.execCallback(jsWebview, callBackID, str, JSUtil.OK, false);
					ClientHander.setBackListener("dataBack", null);
				}
			});
			// Command layout is Login:2:account:password:1. A colon inside either value adds an
			// extra field to the command string.
			SocketClient.sendCommand("Login:2:" + account + ":" + pwd + ":1");
		} catch (JSONException e)
		{	e.printStackTrace();
		}
	}
	
	/**
	 * Fetches sub-accounts. Every occurrence of ChildList: is removed from the reply, and a reply
	 * without it is passed on unchanged.
	 */
	public static void getchilddata(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		if (!ClientHander.getConnectState()) {
			JSUtil.execCallback(jsWebview, callBackID,
					"服务器连接断开，请检查网络", JSUtil.OK, false);
		}
		ClientHander.setBackListener("dataBack", new BackListener() {
			@Override
			public void success(int commandBodyID, String data) {
				String str = data.replace("ChildList:", "");
				JSUtil.execCallback(jsWebview, callBackID, str, JSUtil.OK,
						false);
				ClientHander.setBackListener("dataBack", null);
			}
		});
		SocketClient.sendCommand("GetChildUse:2");
	}
	
	
	/**
	 * Sends Register:2:name:password:name:savedUser. The login name fills two fields, and the
	 * currently saved user is appended as the last field.
	 */
	public static void addchildUserData(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		if (!ClientHander.getConnectState()) {
			JSUtil.execCallback(jsWebview, callBackID,
					"服务器连接断开，请检查网络", JSUtil.OK, false);
		}
		ClientHander.setBackListener("dataBack", new BackListener() {

			@Override
			public void success(int commandBodyID, String data) {
				String msg ;
				// These tests need an exact match, unlike the prefix tests used by userLogin.
				if(data.equals("RegisterSuccess"))
				{	msg = "userRegSuccess";
				}else if(data.equals("Existence"))
				{	msg = "用户已存在";
				}else
				{	msg = "注册错误";
				}
				JSUtil.execCallback(jsWebview, callBackID, msg, JSUtil.OK,
						false);
				ClientHander.setBackListener("dataBack", null);
			}
		});
		JSONObject obj = array.optJSONObject(0);
		try {
			String loginName = obj.getString("loginName");
			String password = obj.getString("password");
			SocketClient.sendCommand("Register:2:" + loginName + ":"+password+":"+ loginName + ":"+CommonUtil.getDefaultUser(GPhoneApplication.getInstance()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Deletes a sub-account with DeleteUser:2:name:1 and returns the reply with ChildList:
	 * removed.
	 */
	public static void delSubUserData(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		if (!ClientHander.getConnectState()) {
			JSUtil.execCallback(jsWebview, callBackID,
					"服务器连接断开，请检查网络", JSUtil.OK, false);
		}
		ClientHander.setBackListener("dataBack", new BackListener() {

			@Override
			public void success(int commandBodyID, String data) {
				String str = data.replace("ChildList:", "");
				JSUtil.execCallback(jsWebview, callBackID,str, JSUtil.OK,
						false);
				ClientHander.setBackListener("dataBack", null);
			}
		});
		JSONObject object = array.optJSONObject(0);
		try {
			String loginName = object.getString("loginName");
			SocketClient.sendCommand("DeleteUser:2:"+loginName+":1");	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Sends UpDateInfor:2:savedUser:oldPwd:newPwd and reports the outcome as a success,
	 * wrong-old-password or failure text.
	 */
	public static void addSubUserData(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		JSONObject obj = array.optJSONObject(0);
		if (!ClientHander.getConnectState()) {
			JSUtil.execCallback(jsWebview, callBackID,
					"服务器连接断开，请检查网络", JSUtil.OK, false);
		}
		try {
			String oldPwd = obj.getString("oldPwd");
			String newPwd = obj.getString("newPwd");
			ClientHander.setBackListener("dataBack", new BackListener() {
				@Override
				public void success(int commandBodyID, String data) {
					String str ;
					if (data.startsWith("Updatesuccess")) {
						str = "修改成功";
						// On success the stored password is cleared rather than replaced with
						// newPwd.
						CommonUtil.setDefaultPawd(GPhoneApplication.getInstance(), null);
					} else if (data.startsWith("Oldpwderror")) {
						str = "旧密码错误";
					} else {
						str = "修改失败";
					}
					JSUtil.execCallback(jsWebview, callBackID, str,
							JSUtil.OK, false);
					// After the result is reported, a success closes and reopens the socket; the
					// listener is cleared after that.
					if(data.startsWith("Updatesuccess"))
					{	SocketClient.closeSocket();
						SocketClient.connect();
					}
					ClientHander.setBackListener("dataBack", null);
				}
			});
			SocketClient.sendCommand("UpDateInfor:2:"
					+ CommonUtil.getDefaultUser(GPhoneApplication.getInstance())
					+ ":" + oldPwd + ":" + newPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for a verification code for a new registration, with trailing field 1. A PhoneNumber:
	 * reply stores the code and its arrival time for userReg; any other reply is reported as
	 * PhoneHave.
	 */
	public static void checkPhoneReg(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		JSONObject obj = array.optJSONObject(0);
		if (!ClientHander.getConnectState()) {
			JSUtil.execCallback(jsWebview, callBackID,
					"服务器连接断开，请检查网络", JSUtil.OK, false);
		}
		try {
			String phoneNumber = obj.getString("phoneNumber");
			ClientHander.setBackListener("dataBack", new BackListener() {

				@Override
				public void success(int commandBodyID, String data) {
					String str ;
					if (data.startsWith("PhoneNumber:")) {
						phoneCode = data.replace("PhoneNumber:", "");
						str = "phoneSuccess";
						phoneCodeTime = System.currentTimeMillis();
					} else {
						str = "PhoneHave";
					}
					JSUtil.execCallback(jsWebview, callBackID, str,
							JSUtil.OK, false);
					ClientHander.setBackListener("dataBack", null);
				}
			});
			SocketClient.sendCommand("PhoneSecurity:2:" + phoneNumber + ":1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers a phone account after comparing the submitted code, on the device, with the
	 * phoneCode stored by checkPhoneReg or findPwdPhone.
	 */
	public static void userReg(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		JSONObject obj = array.optJSONObject(0);
		if (!ClientHander.getConnectState()) {
			JSUtil.execCallback(jsWebview, callBackID,
					"服务器连接断开，请检查网络", JSUtil.OK, false);
		}
		try {
			String phone = obj.getString("phone");
			String pwd = obj.getString("pwd");
			String vcode = obj.getString("vcode");
			// a received verification code is valid for two minutes
			if(phoneCodeTime==0)
			{	
			}else if((System.currentTimeMillis()-phoneCodeTime)>120000)
			{	JSUtil.execCallback(jsWebview, callBackID, "验证码过期",
						JSUtil.OK, false);
				// A code received at t and submitted at t + 150000 ms ends here. At exactly t +
				// 120000 ms it is still accepted, because the test is strictly greater.
				return;
			}
			// A mismatched code is answered with an error text without contacting the server.
			if (phoneCode.equals(vcode)) {
				ClientHander.setBackListener("dataBack", new BackListener() {

					@Override
					public void success(int commandBodyID, String data) {
						String str ;
						if (data.equals("RegisterSuccess")) {
							str = "userRegSuccess";
						} else if(data.equals("PhoneHave")){
							str = "注册时返回手机已注册过";
						}else if(data.equals("Existence"))
						{	str = "用户已经注册过";
						} else {
							str = "注册失败";
						}
						JSUtil.execCallback(jsWebview, callBackID, str,
								JSUtil.OK, false);
						ClientHander.setBackListener("dataBack", null);
					}
				});
				// The phone number serves as both login name and display field, and the last field
				// is left empty, unlike addchildUserData, which puts the saved user there.
				SocketClient.sendCommand("Register:2:" + phone + ":" + pwd + ":" + phone + ":");
			}else
			{	JSUtil.execCallback(jsWebview, callBackID, "验证码错误",
						JSUtil.OK, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as checkPhoneReg but with trailing field 2 for password recovery. It writes the same
	 * phoneCode and phoneCodeTime, so the two flows share one pending code.
	 */
	public static void findPwdPhone(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		JSONObject obj = array.optJSONObject(0);
		if (!ClientHander.getConnectState()) {
			JSUtil.execCallback(jsWebview, callBackID,
					"服务器连接断开，请检查网络", JSUtil.OK, false);
		}
		try {
			String phoneNumber = obj.getString("phoneNumber");
			ClientHander.setBackListener("dataBack", new BackListener() {

				@Override
				public void success(int commandBodyID, String data) {
					String str ;
					if (data.startsWith("PhoneNumber:")) {
						phoneCode = data.replace("PhoneNumber:", "");
						str = "phoneSuccess";
						phoneCodeTime = System.currentTimeMillis();
					} else {
						str = "PhoneHave";

					}
					JSUtil.execCallback(jsWebview, callBackID, str,
							JSUtil.OK, false);
					ClientHander.setBackListener("dataBack", null);
				}
			});
			SocketClient.sendCommand("PhoneSecurity:2:" + phoneNumber + ":2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets a password by phone after the same two-minute code check used by userReg.
	 */
	public static void phonefindPwd(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		try {
			JSONObject obj = array.optJSONObject(0);
			if (!ClientHander.getConnectState()) {
				JSUtil.execCallback(jsWebview, callBackID,
						"服务器连接断开，请检查网络", JSUtil.OK, false);
			}
			final String phoneNumber = obj.getString("phoneNumber");
			final String pwd = obj.getString("pwd");
			String vcode = obj.getString("vcode");
			if(phoneCodeTime==0)
			{	
			}else if((System.currentTimeMillis()-phoneCodeTime)>120000)
			{	JSUtil.execCallback(jsWebview, callBackID, "验证码过期",
						JSUtil.OK, false);
				return;
			}
			if (phoneCode.equals(vcode)) {
				ClientHander.setBackListener("dataBack", new BackListener() {
					@Override
					public void success(int commandBodyID, String data) {
						// Any reply is accepted here: the new password is saved locally, and the
						// reply with BackUseOK: removed goes to the page.
						String str = data.replace("BackUseOK:", "");
						CommonUtil.setDefaultPawd(GPhoneApplication.getInstance(), pwd);
						JSUtil.execCallback(jsWebview, callBackID, str,
								JSUtil.OK, false);
						ClientHander.setBackListener("dataBack", null);
					}
				});
				SocketClient.sendCommand("RetrievePassword:2:" + phoneNumber
						+ ":" + pwd);
			}else
			{	JSUtil.execCallback(jsWebview, callBackID, "验证码错误",
						JSUtil.OK, false);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Returns the Wi-Fi name reported by MainActivity. Failures are printed and no callback is
	 * sent.
	 */
	public static void getWIFIName(final IWebview jsWebview, final String callBackID, JSONArray array)
	{	try
		{	String ssID = MainActivity.getInstance().getWifiName();
			JSUtil.execCallback(jsWebview, callBackID, ssID, JSUtil.OK, false);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Device number from the last successful smart-link run. It is cleared before each run and on
	 * failure, and read by getdeviceno.
	 */
	static String deviceno = "";
	
	/**
	 * Starts smart-link provisioning with the page's Wi-Fi name and password. The listener answers
	 * addnetok and stores the device number, or answers addnetFail.
	 */
	public static void getNetWork(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		JSONObject obj = array.optJSONObject(0);
		try
		{	final String wifiName = obj.getString("WiFiName");
			String wifiPwd = obj.getString("WiFiPwd");
			deviceno = "";
			MainActivity.getInstance().smartLink(wifiName, wifiPwd, new MainActivity.SmartLinkLinter()
			{	@Override
				public void confingOk(String nt)
				{	deviceno = nt;
					JSUtil.execCallback(jsWebview, callBackID, "addnetok", JSUtil.OK, false);
				}
				@Override
				public void onFaile(String str)
				{	deviceno = "";
					JSUtil.execCallback(jsWebview, callBackID, "addnetFail", JSUtil.OK, false);
				}
			});
		} catch (Exception e)
		{	e.printStackTrace();
		}
	}
	
	/**
	 * Same flow through smartLinkSA, but its failure text is addnetFaile, so pages must match that
	 * exact string.
	 */
	public static void getNetWorkSA(final IWebview jsWebview,
			final String callBackID, JSONArray array)
	{	JSONObject obj = array.optJSONObject(0);
		try
		{	final String wifiName = obj.getString("WiFiName");
			String wifiPwd = obj.getString("WiFiPwd");
			deviceno = "";
			MainActivity.getInstance().smartLinkSA(wifiName, wifiPwd, new MainActivity.SmartLinkLinter()
			{	@Override
				public void confingOk(String nt)
				{	deviceno = nt;
					JSUtil.execCallback(jsWebview, callBackID, "addnetok", JSUtil.OK, false);
				}
				@Override
				public void onFaile(String str)
				{	deviceno = "";
					JSUtil.execCallback(jsWebview, callBackID, "addnetFaile", JSUtil.OK, false);
				}
			});
		} catch (Exception e)
		{	e.printStackTrace();
		}
	}

	/**
	 * Binds a device with BindSeq:2:name:serial:type. The name precedes the serial here, while
	 * UpdateDeviceInfo puts the serial first.
	 */
	public static void addAirCleanerData(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		JSONObject obj = array.optJSONObject(0);
		if (!ClientHander.getConnectState()) {
			JSUtil.execCallback(jsWebview, callBackID,
					"服务器连接断开，请检查网络", JSUtil.OK, false);
		}
		try
		{	String serialNumber = obj.getString("serialNumber");
			String mydeviceName = obj.getString("mydeviceName");
			String type = obj.getString("type");
			ClientHander.setBackListener("dataBack", new BackListener()
			{	@Override
				public void success(int commandBodyID, String data)
				{	String str ;
					if (data.startsWith("SeqbindOK")) {
						str = "SeqbindOK";
					} else if (data.startsWith("Seqhavebind")) {
						str = "设备已添加";
					} else if (data.startsWith("SeqCanNotbind")) {
						str = "设备不存在不能添加";
					} else {
						str = "添加失败";
					}
					JSUtil.execCallback(jsWebview, callBackID, str,
							JSUtil.OK, false);
					ClientHander.setBackListener("dataBack", null);
				}
			});
			SocketClient.sendCommand("BindSeq:2:" + mydeviceName
					+ ":" + serialNumber + ":" + type);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates a device's name and type. A DeviceUpdatesuccess reply is replaced with a success
	 * text; any other reply is passed on verbatim.
	 */
	public static void editAirCleanerData(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		JSONObject obj = array.optJSONObject(0);
		if (!ClientHander.getConnectState()) {
			JSUtil.execCallback(jsWebview, callBackID,
					"服务器连接断开，请检查网络", JSUtil.OK, false);
		}
		try
		{	String serialNumber = obj.getString("serialNumber");
			String mydeviceName = obj.getString("mydeviceName");
			String type = obj.getString("type");
			ClientHander.setBackListener("dataBack", new BackListener() {
				@Override
				public void success(int commandBodyID, String data) {
					String str = data;
					if (str.equals("DeviceUpdatesuccess")) {
						str = "修改成功";
					}
					JSUtil.execCallback(jsWebview, callBackID, str,
							JSUtil.OK, false);
				}
			});
			SocketClient.sendCommand("UpdateDeviceInfo:2:" + serialNumber + ":"
					+ mydeviceName + ":" + type);
		} catch (Exception e)
		{	e.printStackTrace();
		}
	}

	
	
	/**
	 * Returns the device number cached by the last smart-link run. When none is cached, it
	 * searches and answers with the found MAC, or an empty string on failure.
	 */
	public static void getdeviceno(final IWebview jsWebview,
			final String callBackID, JSONArray array)
	{	if(deviceno.equals(""))
		{	deviceno = "";
			MainActivity.getInstance().searchSmartLink(new MainActivity.SmartLinkLinter()
			{	@Override
				public void confingOk(String mac)
				{	JSUtil.execCallback(jsWebview, callBackID, mac, JSUtil.OK, false);
				}
				
				@Override
				public void onFaile(String str)
				{	JSUtil.execCallback(jsWebview, callBackID, "", JSUtil.OK, false);
				}
			});
		}else
		{	try
			{	JSUtil.execCallback(jsWebview, callBackID, deviceno, JSUtil.OK, false);
			} catch (Exception e)
			{	e.printStackTrace();
			}
		}
	}
	
	/**
	 * Drops the last character of the stored location, so a value of length 5 yields its first 4
	 * characters. An empty value throws StringIndexOutOfBoundsException and a null one
	 * NullPointerException; neither is caught here.
	 */
	public static void getDefaultCity(final IWebview jsWebview, final String callBackID, JSONArray array)
	{	String city = CommonUtil.getDefaultLocation(GPhoneApplication.getInstance());
		city = city.substring(0, city.length()-1);
		JSUtil.execCallback(jsWebview, callBackID, city, JSUtil.OK, false);
	}
	
	/**
	 * Relays a device command as SendCommand:2:eqid:cmd and returns the first reply unchanged.
	 */
	public static void sendCommand(final IWebview jsWebview, final String callBackID, JSONArray array)
	{	if (!ClientHander.getConnectState())
		{	JSUtil.execCallback(jsWebview, callBackID,
					"服务器连接断开，请检查网络", JSUtil.OK, false);
		}
		JSONObject obj = array.optJSONObject(0);
		try
		{	String eqid = obj.getString("eqid");
			String cmd = obj.getString("cmd");
			ClientHander.setBackListener("dataBack", new BackListener()
			{	@Override
				public void success(int commandBodyID, String data)
				{	JSUtil.execCallback(jsWebview, callBackID, data,
							JSUtil.OK, false);
					ClientHander.setBackListener("dataBack", null);
				}
			});
			SocketClient.sendCommand("SendCommand:2:" + eqid + ":"
					+ cmd);
		} catch (Exception e)
		{	e.printStackTrace();
		}
	}
	
	/**
	 * Removes the cached state before the command is sent, so the entry is gone even if the server
	 * reports a failure. Only an exact DeleteDeviceOK counts as success.
	 */
	public static void delAirCleanerData(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		JSONObject obj = array.optJSONObject(0);
		if (!ClientHander.getConnectState()) {
			JSUtil.execCallback(jsWebview, callBackID,
					"服务器连接断开，请检查网络", JSUtil.OK, false);
		}
		try
		{	String serialNumber = obj.getString("serialNumber");
			String type = obj.getString("type");
			removeStateDataMap(serialNumber);
			ClientHander.setBackListener("dataBack", new BackListener()
			{	@Override
				public void success(int commandBodyID, String data)
				{	String str ;
					if (data.equals("DeleteDeviceOK")) {
						str = "DeleteDeviceOK";
					} else {
						str = "删除失败";
					}
					JSUtil.execCallback(jsWebview, callBackID, str,
							JSUtil.OK, false);
					ClientHander.setBackListener("dataBack", null);
				}
			});
			SocketClient.sendCommand("DeleteDevice:2:" + serialNumber + ":"
					+ type);
		} catch (Exception e)
		{	e.printStackTrace();
		}
	}

	/**
	 * Fetches a device's alert list. The AlertList: text is removed, and any other reply gives an
	 * empty string.
	 */
	public static void getSmogAlarmMsg(final IWebview jsWebview,
			final String callBackID, JSONArray array)
	{	JSONObject obj = array.optJSONObject(0);
		if (!ClientHander.getConnectState()) {
			JSUtil.execCallback(jsWebview, callBackID,"服务器连接断开，请检查网络", JSUtil.OK, false);
		}
		try
		{	String serialNumber = obj.getString("serialNumber");
			String type = obj.getString("type");
			ClientHander.setBackListener("dataBack", new BackListener()
			{	@Override
				public void success(int commandBodyID, String data)
				{	String str ;
					if (data.startsWith("AlertList:")) {
						str =  data.replace("AlertList:", "");
					} else
					{	str = "";
					}
					JSUtil.execCallback(jsWebview, callBackID, str,
							JSUtil.OK, false);
					ClientHander.setBackListener("dataBack", null);
				}
			});
			SocketClient.sendCommand("GetAlertList:2:" + serialNumber + ":"
					+ type);
		} catch (Exception e)
		{	e.printStackTrace();
		}
	}
	
	
	/**
	 * Answers from stateDataMap without contacting the server; an unknown serial gives an empty
	 * string.
	 */
	public static void getdevicemsg(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		JSONObject object = array.optJSONObject(0);
		try
		{	String serialNumber = object.getString("serialNumber");
			String str = stateDataMap.get(serialNumber);
			if(str==null)
			{	str = "";
			}
			JSUtil.execCallback(jsWebview, callBackID, str, JSUtil.OK, false);
		} catch (Exception e)
		{	e.printStackTrace();
		}
	}
	
	
	/**
	 * Logs out by clearing only the saved password and keeping the user name, then answers and
	 * reconnects the socket.
	 */
	public static void exitLogin(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		try
		{	CommonUtil.setDefaultPawd(GPhoneApplication.getInstance(), null);
			JSUtil.execCallback(jsWebview, callBackID, "",
					JSUtil.OK, false);
			SocketClient.closeSocket();
			SocketClient.connect();
		} catch (Exception e)
		{	e.printStackTrace();
		}
	}
	
	/**
	 * Stops smart-link provisioning and answers with an empty string.
	 */
	public static void exitsmartconfig(final IWebview jsWebview,
			final String callBackID, JSONArray array)
	{	try
		{MainActivity.getInstance().exitSmartLink();
			JSUtil.execCallback(jsWebview, callBackID, "",
					JSUtil.OK, false);
		} catch (Exception e)
		{	e.printStackTrace();
		}
	}

	/**
	 * Value returned by isSubAccount; it stays 1 unless other code assigns it.
	 */
	public static String userType = "1";
	public static void isSubAccount(final IWebview jsWebview,
			final String callBackID, JSONArray array) {
		JSUtil.execCallback(jsWebview, callBackID, userType,
				JSUtil.OK, false);
	}
	

}
