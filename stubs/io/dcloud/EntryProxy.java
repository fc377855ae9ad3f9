// Stand-in for the hybrid web runtime's entry point (a host program, not served by any registry).
// It starts the core and keeps, in order, the name of each activity event handed to it.
package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EntryProxy {
	public final List<String> events = new CopyOnWriteArrayList<String>();
	private final ICore.ICoreStatusListener listener;
	private final ICore core;

	private EntryProxy(final Activity activity, ICore.ICoreStatusListener listener) {
		this.listener = listener;
		this.core = new ICore() {
			@Override
			public Context obtainContext() {
				return activity;
			}
		};
	}

	public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
		return new EntryProxy(activity, listener);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode, IOnCreateSplashView splash) {
		events.add("onCreate");
		listener.onCoreReady(core);
		listener.onCoreInitEnd(core);
	}

	public void onPause(Activity activity) {
		events.add("onPause");
	}

	public void onResume(Activity activity) {
		events.add("onResume");
	}

	public void onNewIntent(Activity activity, Intent intent) {
		events.add("onNewIntent");
	}

	public void onConfigurationChanged(Activity activity, int orientation) {
		events.add("onConfigurationChanged");
	}

	public void onStop(Activity activity) {
		events.add("onStop");
	}

	/** Nothing of the runtime consumes an event here, so the activity's own handling goes on. */
	public boolean onActivityExecute(Activity activity, SysEventType type, Object args) {
		events.add(type.name());
		return false;
	}
}
