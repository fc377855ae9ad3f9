/*
 * Drives MainActivity under Robolectric through AppTestBase's activity, page and controller. The
 * tests cover the start-up layout and network receiver, and the update check fed by a version.json
 * written into the updates folder. They also cover the city from a location fix, the forwarding of
 * keys and lifecycle calls to the EntryProxy event list, the activity's helper methods, and the
 * confirmation of devices offered for binding.
 */
package com.velrizo.godbox.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;

import com.velrizo.godbox.android.socket.ClientHander;

import com.velrizo.smart6.phone.H5Plugin.DataHanlderUtil;

import io.dcloud.feature.internal.sdk.PageWebview;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsWebViewTintsStatusBarAndConnects() {
		// The content view's first child is the activity's frame; one child means the splash is
		// already closed, which SDK.startWebApp does in a task it posts on the main looper.
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup frame = (ViewGroup) root.getChildAt(0);
		assertEquals("splash closed, web view left", 1, frame.getChildCount());
		View webView = page.obtainApp().obtainWebAppRootView().obtainMainView();
		assertEquals(webView, frame.getChildAt(0));
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
		// Compared by identity, so the test passes only if the application's receiver is the
		// activity's own connectReceiver instance.
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.broadcastReceiver == activity.connectReceiver));
		assertTrue(ClientHander.getConnectState());
	}

	/**
	 * Writes a version.json with the given verCode and an apk named new.apk, advances the main
	 * looper two seconds of virtual time, then returns the latest dialog or null.
	 */
	private AlertDialog updateDialog(int verCode) throws Exception {
		Files.write(new File(updates, "version.json").toPath(),
				("{\"verCode\": " + verCode + ", \"apkName\": \"new.apk\"}").getBytes());
		Files.write(new File(updates, "new.apk").toPath(), "apk".getBytes());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Idles the main looper every 20 ms of wall-clock time for up to 5 seconds, stopping at
		// the first dialog, so tasks posted later from other threads still run; a null result
		// therefore costs the full 5 seconds.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowAlertDialog.getLatestAlertDialog() != null) {
				break;
			}
		}
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionShowsDialogAndOkInstallsIt() throws Exception {
		// verCode 2 counts as newer because verCode 1 shows no dialog (see
		// sameVersionShowsNoDialog).
		AlertDialog dialog = updateDialog(2);
		assertEquals("发现新版本，是否更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The activity finishes after OK, and only then is the install intent checked.
		await(() -> activity.isFinishing());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The bytes of new.apk ("apk") are expected as airCleaner.apk in external storage.
		assertEquals("apk", new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "airCleaner.apk").toPath())));
	}

	@Test
	public void cancelKeepsTheApp() throws Exception {
		AlertDialog dialog = updateDialog(2);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel must close the dialog and leave the activity running.
		assertFalse(dialog.isShowing() || activity.isFinishing());
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception {
		assertNull(updateDialog(1));
	}

	@Test
	public void locationFixStoresCityAndFailedFixIsIgnored() throws Exception {
		assertEquals("no fix (167): default city", "北京", call("getDefaultCity", null));
		// With this property set, the location service reports type 161 with 深圳市; without it, type
		// 167, which is why the first assertion gets the default.
		System.setProperty("bdlocation.city", "深圳市");
		try {
			// Pausing and resuming is expected to ask for a fix again; idling runs the fix posted
			// on the main looper, and the stored city drops the trailing 市.
			controller.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("深圳", call("getDefaultCity", null));
		} finally {
			// Cleared so that later tests get the failed fix again.
			System.clearProperty("bdlocation.city");
		}
	}

	@Test
	public void keysAndLifecycleGoToTheRuntime() {
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue("single page: mui.back()", received(page, "mui.back()"));
		// Creating a second PageWebview adds it to SDK's page list, so the activity now sees
		// several pages.
		new PageWebview(page.obtainApp(), "file:///apps/smart6/www/control.html");
		// Clears the mui.back() from the first press so that the next assertion sees only what the
		// second press sends.
		page.received.clear();
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("several pages: the runtime's", received(page, "mui.back()"));
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.onKeyLongPress(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.onActivityResult(1, 0, null);
		controller.newIntent(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
		controller.newIntent(new Intent());
		controller.pause().stop().destroy();
		// onKeyDown, onKeyLongPress and onActivityResult are the SysEventType names recorded by
		// onActivityExecute. The two new intents give a single onNewIntent, and destroy adds no
		// event.
		assertEquals("[onCreate, onResume, onKeyUp, onKeyDown, onKeyLongPress, onActivityResult, onNewIntent, onPause, onStop]",
				activity.mEntryProxy.events.toString());
	}

	@Test
	public void activityHelpers() throws Exception {
		wifi("home", InetAddress.getByName("192.0.2.5"));
		assertEquals("home", activity.getWifiName());
		assertEquals("192.0.2.5", activity.getIp());
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default active network is mobile, which netType reports as 2; Wi-Fi gives
		// 1 and no network gives 0.
		assertEquals("mobile", 2, activity.netType());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, activity.netType());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(0, activity.netType());
		Integer[] size = activity.getScreenSize();
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, (int) size[0]);
		// Robolectric's default locale is English, so isZh is false.
		assertFalse(activity.isZh());
		activity.showMsg("你好");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		View view = new View(activity);
		activity.setAnimation(view);
		assertTrue(view.getAnimation() instanceof ScaleAnimation);
		try (DatagramSocket device = new DatagramSocket(988, InetAddress.getByName("127.0.0.2"))) {
			activity.sendData("127.0.0.2", "hlkAT at+mac=?");
			DatagramPacket packet = new DatagramPacket(new byte[64], 64);
			device.receive(packet);
			assertEquals("hlkAT at+mac=?", new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
		}
	}

	@Test
	public void bindCheckConfirmsOnlyUnknownUnboundDevices() {
		List<String> confirmed = new CopyOnWriteArrayList<String>();
		activity.smartLinkLinter = new MainActivity.SmartLinkLinter() {
			public void onFaile(String msg) {
			}

			public void confingOk(String msg) {
				confirmed.add(msg);
			}
		};
		DataHanlderUtil.setStateDataMap("KNOWN", "KNOWN:0:0:0:0:0");
		activity.testCanBindResult("KNOWN");
		activity.testCanBindResult("000000000000");
		activity.testCanBindResult("172207035001002003");
		// Only the third id reaches confingOk: KNOWN is already in the state map, and
		// testCanBindResult must refuse the all-zero id too.
		assertEquals("[172207035001002003]", confirmed.toString());
	}
}
