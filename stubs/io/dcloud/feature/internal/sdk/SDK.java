// Stand-in for the hybrid web runtime's SDK (a host program, not served by any registry). No JavaScript
// runs: the launch page is a PageWebview that reports loading at once, and plugins are the features
// registered in assets/data/dcloud_properties.xml.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.DHInterface.StandardFeature;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SDK {
	public enum IntegratedMode {
		WEBAPP
	}

	private static ICore core;
	static final Map<String, StandardFeature> features = new ConcurrentHashMap<String, StandardFeature>();
	static final List<IWebview> webviews = new CopyOnWriteArrayList<IWebview>();

	public static void initSDK(ICore coreHandler) {
		core = coreHandler;
	}

	public static void requestAllFeature() {
		try (InputStream in = core.obtainContext().getAssets().open("data/dcloud_properties.xml")) {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("feature");
			for (int i = 0; i < list.getLength(); i++) {
				Element feature = (Element) list.item(i);
				features.put(feature.getAttribute("name"),
						(StandardFeature) Class.forName(feature.getAttribute("value")).newInstance());
			}
		} catch (Exception e) {
			throw new IllegalStateException("dcloud_properties.xml", e);
		}
	}

	public static IApp startWebApp(Activity activity, String appBasePath, String args,
			final IWebviewStateListener listener, final IOnCreateSplashView splash) {
		final View mainView = new FrameLayout(activity);
		IApp app = new IApp() {
			IAppStatusListener statusListener;

			@Override
			public IWebAppRootView obtainWebAppRootView() {
				return new IWebAppRootView() {
					@Override
					public View obtainMainView() {
						return mainView;
					}
				};
			}

			@Override
			public void setIAppStatusListener(IAppStatusListener listener) {
				statusListener = listener;
			}
		};
		splash.onCreateSplash(activity);
		webviews.clear();
		final IWebview launch = new PageWebview(app, "file://" + appBasePath + "/www/index.html");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCallBack(-1, launch);
				listener.onCallBack(3, 100);
				listener.onCallBack(1, null);
				splash.onCloseSplash();
			}
		});
		return app;
	}

	public static List<IWebview> obtainAllIWebview() {
		return new ArrayList<IWebview>(webviews);
	}
}
