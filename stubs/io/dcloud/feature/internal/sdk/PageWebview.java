// Stand-in for a page of the hybrid web runtime (a host program, not served by any registry). No
// JavaScript runs: each script handed to evalJS is kept in order and printed, and exec plays the
// page's plus.bridge.exec(service, action, args).
package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

public class PageWebview implements IWebview {
	public final List<String> received = new CopyOnWriteArrayList<String>();
	private final IApp app;
	private final String url;

	/** Opens the page: it is listed by SDK.obtainAllIWebview from now on. */
	public PageWebview(IApp app, String url) {
		this.app = app;
		this.url = url;
		SDK.webviews.add(this);
	}

	@Override
	public String obtainUrl() {
		return url;
	}

	@Override
	public IApp obtainApp() {
		return app;
	}

	@Override
	public void evalJS(String js) {
		received.add(js);
		System.out.println(url.substring(url.lastIndexOf('/') + 1) + " <- " + js);
	}

	public void exec(String service, String action, JSONArray args) throws Exception {
		SDK.features.get(service).execute(this, action, args);
	}
}
