/*
 * Keeps process-wide state in static fields and reads and writes named settings in the app's
 * default SharedPreferences. The in-memory values (login, edit mode, name and password) are lost
 * when the process ends, while the preference accessors persist. Each preference getter passes its
 * own fallback, so a key that was never written yields that default instead of failing. The
 * setters write through edit().commit(), so the value is on disk before they return. The class
 * also holds fixed command strings and preference key names, and offers two network helpers (host
 * lookup and a connectivity check).
 */
package com.velrizo.godbox.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;

public class CommonUtil {
	public static String APP_DATA_PATH = "";
	public static boolean fristConnect = false;
	public static String old_aide = null;
	public static String new_aide = null;

	/**
	 * Returns 0 until setSecurityCount has stored a value.
	 */
	public static int getSecurityCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				"security_count", 0);
	}

	/**
	 * commit() writes synchronously on the calling thread, so a caller on the UI thread waits for
	 * the disk write.
	 */
	public static void setSecurityCount(Context context, int status) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putInt("security_count", status);
		edit.commit();
	}

	/**
	 * 是否处于编辑状态
	 */
	private static boolean isEdit = false;

	/**
	 * Held only in memory and shared by the whole process; it resets to false when the process
	 * restarts.
	 */
	public static boolean isEdit() {
		return isEdit;
	}

	public static void setEdit(boolean isEdit) {
		CommonUtil.isEdit = isEdit;
	}

	/**
	 * 记住用户名和密码
	 */
	public static boolean isKeep(Context context) {
		// Defaults to true, so on a fresh install the keep option counts as on until
		// setKeep(false) is called.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("user_isKeep", true);
	}

	public static void setKeep(Context context, boolean isKeep) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putBoolean("user_isKeep", isKeep);
		edit.commit();
	}

	public final static String USER_ID = "userId";
	public final static String KEY = "key";
	public final static String DEFAULT_USER = "default_user";
	/**
	 * The hex constants below are stored as uppercase text, not bytes; nothing in this class
	 * converts or parses them, so a caller matching them as text needs the same case.
	 */
	public final static String MUSIC_STATUS_START = "FA2312EF";
	public final static String MUSIC_STATUS_TOW = "FA23010010FE1200EF000000000000AF";
	public final static String MUSIC_STATUS_START_NEXT = "FA231200";
	public final static String FIRST_COMMON_RETURN = "AABBCCDDEEFF";
	public final static String COMMON_RETURN = "FAAABBCCAF";
	public final static String INFR_RETURN = "FAAA0101AF";
	public final static String CLOSE = "FA40010009AA0000AF";
	/**
	 * Fallback that getAddress returns when no server address is stored under XMPP_SERVER_URL.
	 */
	public final static String DEFAULT_ADDRESS = "203.0.113.10";
	/**
	 * Fallback that getPort returns when no port is stored under XMPP_PORT_URL.
	 */
	public final static int DEFAULT_PORT = 5222;
	public final static String FIRMWARE_VERSION = "firmware_version";
	public final static String SERIAL_PORT_START = "FA2003";
	public final static String SENSOR_START = "FA2002";
	public final static String ALL_STATE = "FA1904";
	public final static String ALL_STATE_CMD = "FA190400080000AF";
	public final static String NOW_MUSIC_TOW = "FA23010010FE0D00EF000000000000AF";
	public final static String NOW_MUSIC_ONE = "FA22010010FE0D00EF000000000000AF";
	public final static String MUSIC_LIST_TOW_1 = "FA2401000D";
	public final static String MUSIC_LIST_TOW_2 = "000000000000AF";
	// 音乐状态该开多条播放的状态标志
	public final static String MUSIC_STATUS_ONE = "FA22010010FE1200EF000000000000AF";
	public final static String NOW_MUSIC_START = "FA2301EF0D";
	public final static String MUSIC_LIST_START = "FA24010A0A";
	public final static String MUSIC_LIST_ONE = "FA22010011FE0B0000EF000000000000AF";
	public final static String STATUS_101_START = "FA1905";
	public final static String STATUS_24_START = "FA1903";
	public final static String VERSION_START = "F55001";
	// 以下为外接锁命令
	public final static String EXT_LOCK_OPEN = "FA19020019004200000000C0A80142010100000000000000AF";
	public final static String EXT_LOCK_CLOSE = "FA19020019004200000000C0A80142010200000000000000AF";
	/**
	 * Plain text, unlike the hex command strings around it.
	 */
	public final static String UDPCONFIG_OK = "systemConfig_ok";
	// 以下为xmpp配置信息
	public final static String XMPP_SERVER = "xmpp.example";
	/**
	 * Despite the names, this and XMPP_PORT_URL are preference keys: getAddress and setAddress use
	 * one, getPort and setPort the other.
	 */
	public final static String XMPP_SERVER_URL = "xmppServer";
	public final static String XMPP_PORT_URL = "xmppPort";
	/**
	 * These private keys are reached only through the accessors below; renaming a key string
	 * leaves values saved under the old name unreadable.
	 */
	private final static String IS_VOICE_STATE = "isVoice";
	private final static String IS_CONNECT_STATE = "isConnectState";
	private final static String INIT_FLAG = "initFlag";
	private final static String DEFAULT_LOCATION = "defaultLocation";
	private final static String SEMANTIC_USER_ID = "semanticUserId";
	private final static String SEMANTIC_KEY = "semanticKey";
	private final static String SEMANTIC_VERIFY_CODE = "semanticVerifyCode";
	private final static String SEMANTIC_BATCH = "semanticBatch";
	private final static String GRAMMER_ID = "grammerId";
	private final static String CURRENT_THEME = "currentTheme";
	private final static String NETWORK_TYPE = "networkType";
	public final static String UDP_CONFIG = "system_config";
	public final static String LOC_WEB = "locWebUrl";
	public final static String WEB_SERVER = "webserver";
	public final static String READ_TIME = "FA0801";
	/**
	 * Values stored by setNetworkType; getNetworkType returns NETWORK_TYPE_OUTER_HOST (3) when
	 * nothing is saved.
	 */
	public final static int NETWORK_TYPE_LOCAL_HOST = 1;
	public final static int NETWORK_TYPE_OUTER_HOST = 3;
	/**
	 * Fallback for getWebServer when no address is stored under WEB_SERVER.
	 */
	public final static String WEB_SERVER_VALUE = "http://192.168.1.102:8080/SmartHome";
	/**
	 * A second numbering that overlaps the first: 1 is both NETWORKTYPE_WIFI and
	 * NETWORK_TYPE_LOCAL_HOST, so a stored 1 cannot show which set it came from.
	 */
	public final static int NETWORKTYPE_INVALID = 0;
	public final static int NETWORKTYPE_WIFI = 1;
	public final static int NETWORKTYPE_3G = 2;
	public final static String MAP_LOC = "map_loc";
	public final static String MAP_STAT = "map_stat";
	public final static String MAP_LAT = "map_lat";
	public final static String HOST_NAME = "hostName";
	private final static String NETWORK = "network";
	public final static String CLYS_START = "CLDELAY:";
	/**
	 * Fields in this text are separated by '$' characters.
	 */
	public final static String GET_STATE_ZX = "3$GETALLSTATEFORZX$name";// 获取所有状态
	public final static String MSG_T_XT = "mt2";
	public final static String MSG_T_LY = "mt1";
	public final static String MSG_T_HJ = "mt3";
	public final static String MSG_T_AF = "mt4";
	public final static String MSG_T_MJ = "mt5";
	public final static String DATA_VERSION = "data_version";
	
	/**
	 * In-memory copies only; the persisted user and password live under DEFAULT_USER and
	 * "default_user_pwd" and are not synced with these fields.
	 */
	private static String name = ""; // 记住用户密码
	private static String pawd = "";
	/**
	 * When true, netInvalidAlt returns without checking the network.
	 */
	public static boolean isNetInvalid = false;

	/**
	 * 是否登陆
	 */
	private static boolean isLogin = false;

	/**
	 * Process-wide login flag kept in memory; it reads false after a restart until setLogin(true)
	 * is called.
	 */
	public static boolean isLogin() {
		return isLogin;
	}

	public static void setLogin(boolean isLogin) {
		CommonUtil.isLogin = isLogin;
	}

	public static String getName() {
		return name;
	}

	public static void setName(String name) {
		CommonUtil.name = name;
	}

	public static String getPawd() {
		return pawd;
	}

	public static void setPawd(String pawd) {
		CommonUtil.pawd = pawd;
	}

	/**
	 * Private so the class is used only through its static members.
	 */
	private CommonUtil() {
	}

	/**
	 * Returns an empty string, not null, when no local path has been stored.
	 */
	public static String getLocPath(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				LOC_WEB, "");
	}

	public static void setLocPath(Context context, String status) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(LOC_WEB, status);
		edit.commit();
	}

	public static String getWebServer(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				WEB_SERVER, WEB_SERVER_VALUE);

	}

	public static void setWebServer(Context context, String status) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(WEB_SERVER, status);
		edit.commit();
	}

	/**
	 * Returns NETWORK_TYPE_OUTER_HOST (3) when nothing is saved, so outer-host mode is the
	 * default.
	 */
	public static int getNetworkType(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				NETWORK_TYPE, NETWORK_TYPE_OUTER_HOST);
	}

	public static void setNetworkType(Context context, int networkType) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putInt(NETWORK_TYPE, networkType);
		edit.commit();
	}

	/**
	 * Joins the subscriber ID and the device ID with '_'. If either is null, StringBuilder appends
	 * the text "null", giving for example "null_123456". Reading these IDs needs the phone-state
	 * permission, and without it the platform throws SecurityException.
	 */
	public static String getDeviceInfo(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return new StringBuilder()
				.append(telephonyManager.getSubscriberId())
				.append("_")
				.append(telephonyManager.getDeviceId()).toString();
	}

	public static void setGrammerId(Context context, String grammerId) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(GRAMMER_ID, grammerId);
		edit.commit();
	}

	/**
	 * Returns null until setGrammerId has been called.
	 */
	public static String getGrammerId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				GRAMMER_ID, null);
	}

	/**
	 * The semantic getters fall back to built-in defaults; this class has no setter for the batch,
	 * verify code or key, so here only their defaults can be read.
	 */
	public static String getSemanticBatch(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				SEMANTIC_BATCH, "20090923");
	}

	public static String getSemanticVerifyCode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				SEMANTIC_VERIFY_CODE, "YOUR_SEMANTIC_VERIFY_CODE");
	}

	public static String getSemanticKey(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				SEMANTIC_KEY, "YOUR_SEMANTIC_KEY");
	}

	public static String getSemanticUserId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				SEMANTIC_USER_ID, "0000000000");
	}

	public static void setSemanticUserId(Context context, String userId) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(SEMANTIC_USER_ID, userId);
		edit.commit();
	}

	/**
	 * The key "SemanticIP" is a literal rather than a constant, so getter and setter must keep the
	 * same spelling.
	 */
	public static String getSemanticIP(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"SemanticIP", "wap.unidust.cn");
	}

	public static void setSemanticIP(Context context, String ip) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString("SemanticIP", ip);
		edit.commit();
	}

	public static String getDefaultLocation(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				DEFAULT_LOCATION, "北京市"); // 默认北京
	}

	public static void setDefaultLocation(Context context, String location) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(DEFAULT_LOCATION, location);
		edit.commit();
	}

	/**
	 * setInitFlag can only write true, so once the flag is set this class offers no way to clear
	 * it.
	 */
	public static boolean getInitFlag(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(INIT_FLAG, false);
	}

	public static void setInitFlag(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putBoolean(INIT_FLAG, true);
		edit.commit();
	}

	/**
	 * Reads false until setConnectState(true) has been stored.
	 */
	public static boolean isConnectState(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(IS_CONNECT_STATE, false);
	}

	public static void setConnectState(Context context, boolean status) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putBoolean(IS_CONNECT_STATE, status);
		edit.commit();
	}

	/**
	 * Defaults to true, so voice counts as on until setVoice(false) is stored.
	 */
	public static boolean isVoice(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(IS_VOICE_STATE, true);
	}

	public static void setVoice(Context context, boolean status) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putBoolean(IS_VOICE_STATE, status);
		edit.commit();
	}

	/**
	 * This getter and the ones for network, default user, password, product serial, token and
	 * firmware version return null when unset, so callers must check for null.
	 */
	public static String getHostName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				HOST_NAME, null);
	}

	public static void setHostName(Context context, String hostName) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(HOST_NAME, hostName);
		edit.commit();
	}

	public static String getNetwork(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				NETWORK, null);
	}

	public static void setNetwork(Context context, String network) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(NETWORK, network);
		edit.commit();
	}

	public static String getDefaultUser(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				DEFAULT_USER, null);
	}

	public static void setDefaultUser(Context context, String user) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(DEFAULT_USER, user);
		edit.commit();
	}
	
	/**
	 * The password is stored under the literal key "default_user_pwd" exactly as passed in.
	 */
	public static String getDefaultPawd(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"default_user_pwd", null);
	}

	public static void setDefaultPawd(Context context, String user) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString("default_user_pwd", user);
		edit.commit();
	}
	
	public static String getProductserial(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"Productserial", null);
	}

	public static void setProductserial(Context context, String str) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString("Productserial", str);
		edit.commit();
	}

	/**
	 * The data version is stored as a string and defaults to "0", so callers compare it as text or
	 * parse it themselves.
	 */
	public static String getDataVer(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				DATA_VERSION, "0");
	}

	public static void setDataVer(Context context, String dataVersion) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(DATA_VERSION, dataVersion);
		edit.commit();
	}

	/**
	 * Returns an empty string rather than null when no commands are saved.
	 */
	public static String getHJCmds(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"HJ_CMDS", "");
	}

	public static void setHJCmds(Context context, String cmds) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString("HJ_CMDS", cmds);
		edit.commit();
	}
	
	/**
	 * Stored with putInt; if a non-int value is ever written under XMPP_PORT_URL, getInt throws
	 * ClassCastException.
	 */
	public static int getPort(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				XMPP_PORT_URL, DEFAULT_PORT);
	}

	public static void setPort(Context context, int port) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putInt(XMPP_PORT_URL, port);
		edit.commit();
	}
	
	public static String getAddress(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				XMPP_SERVER_URL, DEFAULT_ADDRESS);
	}

	public static void setAddress(Context context, String address) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(XMPP_SERVER_URL, address);
		edit.commit();
	}
	
	/**
	 * This and the next two map getters return built-in default strings until a value is saved.
	 */
	public static String getMapLoc(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				MAP_LOC, "四方平");
	}

	public static void setMapLoc(Context context, String mapLoc) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(MAP_LOC, mapLoc);
		edit.commit();
	}
	
	public static String getMapStat(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				MAP_STAT, "德雅路口");
	}

	public static void setMapStat(Context context, String mapStat) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(MAP_STAT, mapStat);
		edit.commit();
	}
	
	public static String getMapLat(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				MAP_LAT, "39978978%7C116304631");
	}

	public static void setMapLat(Context context, String mapLat) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(MAP_LAT, mapLat);
		edit.commit();
	}
	
	// 获取域名对应的Ip。
	public static String getIpForName(String name) {
		// A null name is looked up as "gateway.example", but the result variable still starts from
		// the original name.
		String host = name;
		if (name == null) {
			host = "gateway.example";
		}
		// If the lookup fails or finds nothing, the input comes back unchanged: "some.host"
		// returns "some.host", and a null name returns null.
		String ip = name;
		try {
			InetAddress[] adds = InetAddress.getAllByName(host);
			if (adds.length > 0) {
				// Only the first resolved address is used when the host maps to several.
				ip = adds[0].getHostAddress();
			}
		} catch (Exception e) {
			// Resolution errors are printed and swallowed, so callers never see an exception.
			e.printStackTrace();
		}
		return ip;
	}

	// 检测网络状态。
	public static boolean checkNetOK(Context context) { 						
		// True only when there is an active network that reports isConnected() and state
		// CONNECTED; any other case, including a thrown exception, gives false.
		boolean connected = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getSystemService can return null, so this is treated as no connection.
			if (connectivityManager == null) {
				connected = false;
			} else {
				NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
				if (networkinfo == null || !networkinfo.isConnected()) {
					connected = false;
				} else if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {
					connected = true;
				}
			}
		} catch (Exception e) {
			connected = false;
		}
		return connected;
	}
	
	public static void netInvalidAlt(Context context)
	{
		if(!isNetInvalid){
			try {
			if(!checkNetOK(context))
			{
			}else{
			}
			}catch (Exception e) {
			}
		}
	}

	/**
	 * The token is stored under a literal key; getEzvizToken returns null until it is set.
	 */
	public static void setEzvizToken(Context context, String EzvizToken) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString("EzvizToken", EzvizToken);
		edit.commit();
	}
	
	public static String getEzvizToken(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"EzvizToken", null);
	}

	public static String getFirmwareVer(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				FIRMWARE_VERSION, null);
	}

	public static void setFirmwareVer(Context context, String firmwareVersion) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString(FIRMWARE_VERSION, firmwareVersion);
		edit.commit();
	}
	
	/**
	 * Defaults to "[]", the text of an empty JSON array, so a caller that parses it as JSON gets
	 * an empty list instead of failing on empty text.
	 */
	public static String getMusicStr(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"MusicStr", "[]");
	}

	public static void setMusicStr(Context context, String str) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putString("MusicStr", str);
		edit.commit();
	}
	
	/**
	 * Returns a boxed Boolean built from getBoolean with default true, so the result is never
	 * null.
	 */
	public static Boolean getTZbbState(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"TZbbState", true);
	}

	public static void setTZbbState(Context context, boolean str) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putBoolean("TZbbState", str);
		edit.commit();
	}
	
	/**
	 * Same pattern as getTZbbState under its own key: boxed result, default true.
	 */
	public static Boolean getMLbbState(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"MLbbState", true);
	}

	public static void setMLbbState(Context context, boolean str) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putBoolean("MLbbState", str);
		edit.commit();
	}
	
}
