/*
 * Checks how MainActivity and DataHanlderUtil deliver scripts to pages. Each page is a
 * PageWebview, and the assertions read its received list, which keeps every evalJS script in
 * order. Connection changes, repeated tips, calls redirected to the guide page, saving a page's
 * HTML and test data sent to the login page are covered. setKeepCallJS is called first so that the
 * page is registered as a target for these scripts.
 */
package com.velrizo.godbox.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrizo.godbox.android.socket.ClientHander;
import com.velrizo.smart6.phone.H5Plugin.DataHanlderUtil;

import io.dcloud.feature.internal.sdk.PageWebview;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class PageTest extends AppTestBase {

	@Test
	public void connectionStateReachesThePages() throws Exception {
		call("setKeepCallJS", null);
		NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		activity.sendBroadcast(new Intent(MainActivity.CONNECTIVITY_CHANGE_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
		// the network type stays 3 (none) until netChange(true) stores 1
		await(() -> received(page, "showNetWorkStat(false,false)"));
		// The broadcast that lost the network must also drop the client connection.
		assertTrue(!ClientHander.getConnectState());
		// netChange(true) sends showNetWorkStat(true,false) at once; (true,true) and the success
		// tip follow once the connection is made.
		activity.netChange(true);
		assertTrue(received(page, "showNetWorkStat(true,false)"));
		await(() -> received(page, "showNetWorkStat(true,true)"));
		assertTrue(received(page, "showmsgtip('服务器连接成功')"));
		page.received.clear();
		activity.netChange(false);
		// netChange(false) must produce exactly one script, synchronously.
		assertEquals("[showNetWorkStat(false,false)]", page.received.toString());
		controller.pause().resume();
		// After the resume the connection comes back while the first flag stays false, as
		// netChange(false) left it.
		await(() -> received(page, "showNetWorkStat(false,true)"));
	}

	@Test
	public void showmsgtipIsNotRepeated() throws Exception {
		call("setKeepCallJS", null);
		page.received.clear();
		DataHanlderUtil.callJS(0, "showmsgtip('a')");
		DataHanlderUtil.callJS(0, "showmsgtip('a')");
		DataHanlderUtil.callJS(0, "showmsgtip('b')");
		// The second identical tip is dropped; a different text still passes.
		assertEquals("[showmsgtip('a'), showmsgtip('b')]", page.received.toString());
	}

	@Test
	public void guidePageTakesTheOtherPagesCalls() throws Exception {
		PageWebview guide = new PageWebview(page.obtainApp(), "file:///apps/smart6/www/guide.html");
		PageWebview my = new PageWebview(page.obtainApp(), "file:///apps/smart6/www/my.html");
		// The guide page's registration answers with an empty array.
		assertEquals("[]", call(guide, "setKeepCallJS", null));
		call(my, "setKeepCallJS", null);
		DataHanlderUtil.put1ExtDataPage(2);
		for (String name : new String[] { "index", "control", "login" }) {
			// After put1ExtDataPage(2), the index, control and login entries of cJSMap all point
			// to the guide page.
			assertEquals(name, guide, DataHanlderUtil.cJSMap.get(name + ".html"));
		}
		// Three copies of OnlineShow(2) reach the guide page, one for each redirected entry, while
		// the my page gets its own.
		assertEquals(3, guide.received.stream().filter(js -> js.equals("OnlineShow(2)")).count());
		assertTrue(received(my, "OnlineShow(2)"));
	}

	@Test
	public void pageHtmlSavedToFile() throws Exception {
		File sdcard = new File("/sdcard");
		// The folder is removed afterwards only if this test created it.
		boolean made = sdcard.mkdir();
		long start = System.currentTimeMillis();
		try {
			page.exec("H5Plugin", "svaeFileHtml", new JSONArray("['cb', {html: '<p>页面</p>'}]"));
			await(() -> saved(sdcard, start) != null);
			assertEquals("<p>页面</p>", new String(Files.readAllBytes(saved(sdcard, start).toPath()), "UTF-8"));
		} finally {
			saved(sdcard, start).delete();
			if (made) {
				sdcard.delete();
			}
		}
	}

	/**
	 * Returns a non-empty file whose name is a number followed by .html, with the number at least
	 * since; for since 1000, 1005.html matches while 999.html and notes.html do not. The length
	 * check skips a file that is not yet written.
	 */
	private static File saved(File folder, long since) {
		for (File file : folder.listFiles()) {
			String name = file.getName();
			if (name.matches("\\d+\\.html") && Long.parseLong(name.replace(".html", "")) >= since && file.length() > 0) {
				return file;
			}
		}
		return null;
	}

	@Test
	public void testDataGoesToPageThreeAndAnswers() throws Exception {
		PageWebview login = new PageWebview(page.obtainApp(), "file:///apps/smart6/www/login.html");
		call(login, "setKeepCallJS", null);
		// putTestData answers success with message 6798, and the device data goes to the login
		// page as deviceFind.
		assertEquals("[{\"success\":true,\"message\":\"6798\"}]", call("putTestData", null));
		assertTrue(received(login, "deviceFind({\"data\":\"FCAA00F3CF\"})"));
	}
}
