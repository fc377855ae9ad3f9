/*
 * Stores the local server's address and port before the activity is built, so the client uses them
 * from its first start. Results are printed rather than asserted, so this run cannot fail on them.
 */
package com.velrizo.godbox.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.velrizo.godbox.android.socket.ClientHander;
import com.velrizo.godbox.android.util.CommonUtil;

import io.dcloud.feature.internal.sdk.PageWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * The README's start, not a test: starts the stand-in server, device and update server, launches the
 * app as Android does under Robolectric and runs its main looper for ten seconds, printing what the
 * page receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		new StandInServer("AC:CF:23:01:02:03").start(5222);
		StandInServer.serveFiles(8090, new File("stubs/update"));
		Context app = RuntimeEnvironment.getApplication();
		// Must come before buildActivity, because setup() runs onCreate, and the connection starts
		// there.
		CommonUtil.setAddress(app, "127.0.0.1");
		CommonUtil.setPort(app, 5222);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		PageWebview page = (PageWebview) SDK.obtainAllIWebview().get(0);
		// Registers the launch page under callback id start, so scripts sent to it are printed as
		// they arrive.
		page.exec("H5Plugin", "setKeepCallJS", new JSONArray("['start']"));
		// Forty rounds of 250 ms advance both looper time and wall-clock time by ten seconds in
		// all, so posted tasks and background threads both get to run.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(250);
		}
		View webView = page.obtainApp().obtainWebAppRootView().obtainMainView();
		System.out.println("web view attached and shown: " + (webView.getParent() != null && webView.getVisibility() == View.VISIBLE));
		System.out.println("connected to the stand-in server: " + ClientHander.getConnectState());
		System.out.println("update dialog shown: " + (ShadowAlertDialog.getLatestAlertDialog() != null));
		System.out.println("city: " + CommonUtil.getDefaultLocation(activity));
	}
}
