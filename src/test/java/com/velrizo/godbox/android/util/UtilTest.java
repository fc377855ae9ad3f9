/*
 * Checks CommonUtil's stored settings and their defaults on a fresh Robolectric application, its
 * host lookup and network check, and the order in which DataThreadUtil's worker and WorkQueue hand
 * out items.
 */
package com.velrizo.godbox.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/**
	 * Robolectric gives each test a new application, so preferences start empty and the defaults
	 * are what is read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void settingsDefaultsAndStoredValues() {
		assertEquals(CommonUtil.DEFAULT_ADDRESS, CommonUtil.getAddress(context));
		assertEquals(CommonUtil.DEFAULT_PORT, CommonUtil.getPort(context));
		assertEquals(CommonUtil.NETWORK_TYPE_OUTER_HOST, CommonUtil.getNetworkType(context));
		assertEquals(CommonUtil.WEB_SERVER_VALUE, CommonUtil.getWebServer(context));
		assertEquals("北京市", CommonUtil.getDefaultLocation(context));
		assertEquals("0", CommonUtil.getDataVer(context));
		assertEquals("[]", CommonUtil.getMusicStr(context));
		assertTrue(CommonUtil.isKeep(context) && CommonUtil.isVoice(context) && CommonUtil.getTZbbState(context));
		assertFalse(CommonUtil.isConnectState(context) || CommonUtil.getInitFlag(context));
		assertNull(CommonUtil.getDefaultUser(context));
		assertNull(CommonUtil.getGrammerId(context));
		CommonUtil.setDefaultLocation(context, "");
		// A stored empty string is returned as it is, not replaced by the default 北京市.
		assertEquals("a stored empty value stays", "", CommonUtil.getDefaultLocation(context));
		CommonUtil.setInitFlag(context);
		assertTrue(CommonUtil.getInitFlag(context));
	}

	@Test
	public void hostLookupAndNetworkCheck() {
		assertEquals("127.0.0.1", CommonUtil.getIpForName("127.0.0.1"));
		// Robolectric's default active network is connected; removing it makes checkNetOK false.
		assertTrue(CommonUtil.checkNetOK(context));
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(CommonUtil.checkNetOK(context));
	}

	@Test
	public void workerDrainsQueuedDataInOrder() throws Exception {
		// init must come first so that a worker drains what dataHandler queues.
		DataThreadUtil.init();
		DataThreadUtil.dataHandler("a");
		DataThreadUtil.dataHandler("b");
		// Polls every 10 ms and fails once 5 seconds pass. An empty queue shows that the items
		// were taken, not that their handling has finished.
		for (long end = System.currentTimeMillis() + 5000; !drained(); Thread.sleep(10)) {
			assertTrue("drained", System.currentTimeMillis() < end);
		}
		WorkQueue<String> queue = new WorkQueue<String>();
		queue.addWork("1");
		queue.addWork("2");
		// Items come out in the order they were added.
		assertEquals("1", queue.getWork());
		assertEquals("2", queue.getWork());
	}

	private static boolean drained() {
		// Reads the works list while holding the queue's monitor.
		synchronized (DataThreadUtil.workQueue) {
			return DataThreadUtil.workQueue.works.isEmpty();
		}
	}
}
