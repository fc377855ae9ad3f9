/*
 * Base for the Robolectric tests. Before each test it makes sure the shared test server and an
 * update file server are running, then resets the socket and DataHanlderUtil state. It points
 * CommonUtil at the server, launches MainActivity and waits for the connection. Helpers then act
 * as the page (call), as another client (raw) or as the phone's Wi-Fi (wifi). The server and the
 * ids counter are static and live on across tests in the same JVM, so each test has to cope with
 * data left by earlier ones.
 */
package com.velrizo.godbox.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.velrizo.godbox.android.socket.ClientHander;
import com.velrizo.godbox.android.socket.SocketClient;
import com.velrizo.godbox.android.util.CommonUtil;
import com.velrizo.smart6.phone.H5Plugin.DataHanlderUtil;

import io.dcloud.feature.internal.sdk.PageWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandInServer;

/** Launches the app against the stand-in server (started once) and plays the pages' calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * DeviceTest's SERIAL is this value with the colons removed.
	 */
	static final String MAC = "AC:CF:23:01:02:03";
	static StandInServer server;
	static File updates;
	/**
	 * One counter serves both callback IDs and unique names, so no two values drawn from it are
	 * equal.
	 */
	static int ids;
	final List<Socket> rawClients = new ArrayList<Socket>();
	ActivityController<MainActivity> controller;
	MainActivity activity;
	PageWebview page;

	@Before
	public void launch() throws Exception {
		// The servers start once per JVM. Port 0 lets the server pick a free port, which later
		// code reads back from a system property.
		if (server == null) {
			server = new StandInServer(MAC);
			System.setProperty("standin.port", String.valueOf(server.start(0)));
			updates = Files.createTempDirectory("updates").toFile();
			// Update files are served on the fixed port 8090 from a temporary directory.
			StandInServer.serveFiles(8090, updates);
		}
		// Closing any socket left by the previous test is needed because connect returns at once
		// while a socket still exists.
		SocketClient.closeSocket();
		DataHanlderUtil.clearStateDataMap();
		DataHanlderUtil.cJSMap.clear();
		CommonUtil.setAddress(RuntimeEnvironment.getApplication(), "127.0.0.1");
		CommonUtil.setPort(RuntimeEnvironment.getApplication(), Integer.getInteger("standin.port"));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		page = (PageWebview) SDK.obtainAllIWebview().get(0);
		// A test body starts only once the app reports the link as up.
		await(() -> ClientHander.getConnectState());
	}

	@After
	public void closeRawClients() throws Exception {
		for (Socket socket : rawClients) {
			socket.close();
		}
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 20 s. Each round runs the main looper's pending tasks, so
		// posted UI work and callbacks can progress. After 20 s the assert fails with "timed out".
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The page makes the call with one argument object (JSON, or none) and gets the answer's message. */
	static String call(PageWebview page, String action, String json) throws Exception {
		// Each call gets a fresh callback ID such as "cb12", so its answer can be picked out of
		// everything the page has received.
		String id = "cb" + (++ids);
		JSONArray args = new JSONArray().put(id);
		if (json != null) {
			args.put(new JSONObject(json));
		}
		page.exec("H5Plugin", action, args);
		String prefix = "plus.bridge.callbackFromNative(\"" + id + "\", ";
		await(() -> page.received.stream().anyMatch(js -> js.startsWith(prefix)));
		String js = page.received.stream().filter(s -> s.startsWith(prefix)).findFirst().get();
		// Drops the prefix and the two trailing characters, parses the rest as JSON and returns
		// its message field as text.
		return new JSONObject(js.substring(prefix.length(), js.length() - 2)).get("message").toString();
	}

	String call(String action, String json) throws Exception {
		return call(page, action, json);
	}

	/** Another app's connection: sends the commands and returns the server's replies. */
	List<String> raw(String... commands) throws Exception {
		// Each raw call opens its own connection, closed after the test. It reads exactly one
		// reply line per command, so it blocks if the server sends none.
		Socket socket = new Socket("127.0.0.1", Integer.getInteger("standin.port"));
		rawClients.add(socket);
		PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		List<String> replies = new ArrayList<String>();
		for (String command : commands) {
			out.println(command);
			replies.add(in.readLine());
		}
		return replies;
	}

	static String unique(String prefix) {
		// unique("user") gives, for example, "user17".
		return prefix + (++ids);
	}

	/** A new main account, registered by another client, logged in from the page. */
	String login() throws Exception {
		String user = unique("user");
		raw("Register:2:" + user + ":pw:" + unique("138") + ":");
		// The login answer is not checked here; the tests that care assert it through call.
		call("userLogin", "{account:'" + user + "',pwd:'pw'}");
		return user;
	}

	/** The phone's Wi-Fi: its network name and address. */
	void wifi(String ssid, InetAddress address) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Android reports an SSID inside double quotes, so the name is wrapped the same way and
		// getWIFIName is expected to answer the bare name.
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf(info).setInetAddress(address);
		WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		shadowOf(manager).setConnectionInfo(info);
		// An empty DhcpInfo is set as well, so a DHCP lookup returns an object rather than none.
		shadowOf(manager).setDhcpInfo(new DhcpInfo());
	}

	boolean received(PageWebview page, String js) {
		// Exact match against every script the page has received so far.
		return page.received.contains(js);
	}
}
