/*
 * Covers device binding, commands, server pushes and Wi-Fi pairing through the page calls and
 * MainActivity. Most tests log in a fresh account, and any test that binds SERIAL deletes it again
 * so later tests can bind it. Pushes are injected with server.push and checked as the exact
 * scripts each page received. Notifications are checked through Robolectric's NotificationManager
 * shadow. The pairing tests fake the Wi-Fi with wifi() and follow MainActivity's smartConnection
 * and its receive thread.
 */
package com.velrizo.godbox.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.velrizo.godbox.android.socket.BackListener;
import com.velrizo.godbox.android.socket.ClientHander;
import com.velrizo.smart6.phone.H5Plugin.DataHanlderUtil;

import io.dcloud.feature.internal.sdk.PageWebview;

import mediatek.android.IoTManager.SmartConnection;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.junit.Test;

public class DeviceTest extends AppTestBase {
	static final String SERIAL = "ACCF23010203";

	private String bind(String serial) throws Exception {
		// Binding takes the serial, a display name and a type, passed as the page would send them.
		return call("addAirCleanerData", "{serialNumber:'" + serial + "',mydeviceName:'客厅',type:'1'}");
	}

	@Test
	public void listBindRenameDelete() throws Exception {
		login();
		// An unknown serial is refused, and binding SERIAL a second time gives the already-added
		// answer.
		assertEquals("设备不存在不能添加", bind("000000000000"));
		assertEquals("SeqbindOK", bind(SERIAL));
		assertEquals("设备已添加", bind(SERIAL));
		// getlistdata answers "serial,name,type" for the bound device, and an empty message once
		// it has been deleted.
		assertEquals(SERIAL + ",客厅,1", call("getlistdata", null));
		assertEquals("修改成功", call("editAirCleanerData", "{serialNumber:'" + SERIAL + "',mydeviceName:'卧室',type:'1'}"));
		assertEquals(SERIAL + ",卧室,1", call("getlistdata", null));
		assertEquals("DeleteDeviceOK", call("delAirCleanerData", "{serialNumber:'" + SERIAL + "',type:'1'}"));
		// Deleting a device that is no longer bound fails.
		assertEquals("删除失败", call("delAirCleanerData", "{serialNumber:'" + SERIAL + "',type:'1'}"));
		assertEquals("", call("getlistdata", null));
	}

	@Test
	public void commandToDeviceAndItsAnswer() throws Exception {
		login();
		assertEquals("SeqbindOK", bind(SERIAL));
		try {
			assertEquals("CommandOK:" + SERIAL + ":ON", call("sendCommand", "{eqid:'" + SERIAL + "',cmd:'ON'}"));
			List<String> answers = new CopyOnWriteArrayList<String>();
			// The dataBack listener sees every reply line that ClientHander does not take as a
			// push. This lets the test await the answer to a command sent straight from
			// MainActivity.
			ClientHander.setBackListener("dataBack", new BackListener() {
				@Override
				public void success(int commandBodyID, String data) {
					answers.add(data);
				}
			});
			activity.sendCmd("SendCommand:2:" + SERIAL + ":OFF");
			await(() -> answers.contains("CommandOK:" + SERIAL + ":OFF"));
		} finally {
			// Unbinding in finally frees SERIAL for other tests even when an assertion fails.
			call("delAirCleanerData", "{serialNumber:'" + SERIAL + "',type:'1'}");
		}
	}

	@Test
	public void serverPushesReachPagesAndAlarmHistory() throws Exception {
		login();
		// Every page, including the two built here with their own URLs, registers for pushes, so
		// each push can reach the pages it concerns.
		call("setKeepCallJS", null);
		PageWebview control = new PageWebview(page.obtainApp(), "file:///apps/smart6/www/control.html");
		PageWebview smog = new PageWebview(page.obtainApp(), "file:///apps/smart6/www/smogAlarmMsg.html");
		call(control, "setKeepCallJS", null);
		call(smog, "setKeepCallJS", null);
		// One DeviceState push produces scripts in two pages: the full state in control, and an
		// online line plus a reading in the main page. The state also stays readable through
		// getdevicemsg.
		server.push("DeviceState:D1:20:30:40:50:01");
		await(() -> received(control, "_getSingleAirCleaner('D1:20:30:40:50:01')"));
		assertTrue(received(page, "OnUnline('Onlining:D1:01')"));
		assertTrue(received(page, "_realdatatomain('D1,20','01')"));
		assertEquals("D1:20:30:40:50:01", call("getdevicemsg", "{serialNumber:'D1'}"));
		server.push("Unlining:D1");
		server.push("Unlining:D2");
		server.push("Onlining:D2");
		server.push("OnlineShow:1");
		server.push("SmogOnline:S1");
		server.push("AirData:D1:88");
		server.push("SmogAlarm:S1:厨房:20261217:1");
		await(() -> received(smog, "oneSmogAlarmMsgInit('S1:厨房:20261217:1')"));
		// Unlining for a device with a stored state adds that state's last field, 01 here. A
		// device with no stored state gets 00.
		assertTrue("known device keeps its state", received(page, "OnUnline('Unlining:D1:01')"));
		assertTrue("unknown device", received(page, "OnUnline('Unlining:D2:00')"));
		assertTrue(received(page, "OnUnline('Onlining:D2')"));
		assertTrue(received(control, "OnlineShow(1)"));
		assertTrue(received(page, "OnUnline1('Onlining:S1')"));
		assertTrue(received(page, "_getAirCleanerData('D1:88')"));
		// The SmogAlarm push also posts a notification whose text is the place name followed by
		// the alarm text for type 1.
		Notification notice = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("厨房 报警", shadowOf(notice).getContentText());
		// The alarm is kept and can be read back by the detector's serial.
		assertEquals("S1:厨房:20261217:1", call("getSmogAlarmMsg", "{serialNumber:'S1',type:'2'}"));
	}

	@Test
	public void smokeAlarmTypes() {
		// Expected text per alarm type 1 to 7, at index type-1. Type 7 has no text, so trim leaves
		// only the place name.
		String[] texts = { "报警", "报警", "报警解除", "低电报警", "正常工作", "低电报警解除", "" };
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int type = 1; type <= texts.length; type++) {
			// Calls the alarm handler directly, with no server involved; the alarm type is the
			// last field.
			DataHanlderUtil.putDataPageSmogOne("S9:门厅:0:" + type);
			String text = ("门厅 " + texts[type - 1]).trim();
			assertTrue(text, shadowOf(manager).getAllNotifications().stream()
					.anyMatch(n -> text.equals(shadowOf(n).getContentText().toString())));
		}
	}

	@Test
	public void pairingThroughSmartConnection() throws Exception {
		wifi("home", null);
		assertEquals("home", call("getWIFIName", null));
		assertEquals("addnetok", call("getNetWork", "{WiFiName:'home',WiFiPwd:'secret'}"));
		// The device number is compared as a literal.
		assertEquals("172207035001002003", call("getdeviceno", null));
		assertEquals("", call("exitsmartconfig", null));
	}

	/** A device already on the list is paired again, and pairing is started again while it runs. */
	@Test
	public void pairingStartedAgainWhileRunning() throws Exception {
		wifi("home", null);
		// The pushed state puts this device number on the known list, and the await waits until
		// checkNotExtMac no longer reports it as unknown.
		server.push("DeviceState:172207035001002003:20:30:40:50:01");
		await(() -> !DataHanlderUtil.checkNotExtMac("172207035001002003"));
		try {
			// exec is used directly because the first call's answer arrives only as a failure once
			// the second call has started.
			page.exec("H5Plugin", "getNetWork", new JSONArray("['first',{WiFiName:'home',WiFiPwd:'secret'}]"));
			SmartConnection connection = activity.smartConnection;
			page.exec("H5Plugin", "getNetWork", new JSONArray("['second',{WiFiName:'office',WiFiPwd:'secret'}]"));
			assertTrue(page.received.toString(), page.received.stream().anyMatch(js -> js.contains("\"first\"") && js.contains("addnetFail")));
			await(() -> activity.smartConnection == null);
			// After activity.smartConnection is cleared, the earlier SmartConnection object is
			// written again. Clearing ssid and waiting for "office" shows that the second
			// network's name reached it.
			connection.ssid = null;
			await(() -> "office".equals(connection.ssid));
			// Exactly one recvConfigUDP receive thread should remain after the restart.
			await(() -> receiveLoops() == 1);
		} finally {
			// Pairing is stopped in finally even when an assertion fails.
			activity.exitSmartLink();
		}
	}

	/** The live threads that run recvConfigUDP's receive loop. */
	static long receiveLoops() {
		// Counts the threads whose stack holds a frame from a MainActivity class whose name
		// contains "$" and which is declared inside a method named recvConfigUDP.
		// getEnclosingMethod is null for classes not declared in a method, and forName with false
		// does not run static initializers.
		return Thread.getAllStackTraces().values().stream().filter(frames -> Arrays.stream(frames).anyMatch(frame -> {
			if (!frame.getClassName().startsWith(MainActivity.class.getName() + "$")) {
				return false;
			}
			try {
				Method method = Class.forName(frame.getClassName(), false, MainActivity.class.getClassLoader()).getEnclosingMethod();
				return method != null && method.getName().equals("recvConfigUDP");
			} catch (ClassNotFoundException e) {
				return false;
			}
		})).count();
	}

	@Test
	public void pairingThroughSmartLink() throws Exception {
		// The SmartLink path also answers addnetok, and getdeviceno then gives SERIAL.
		assertEquals("addnetok", call("getNetWorkSA", "{WiFiName:'home',WiFiPwd:'secret'}"));
		assertEquals(SERIAL, call("getdeviceno", null));
	}
}
