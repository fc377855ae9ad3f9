// Stand-in for the hybrid web runtime's running web app (a host program, not served by any registry).
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IApp {
	IWebAppRootView obtainWebAppRootView();

	void setIAppStatusListener(IAppStatusListener listener);

	public interface IWebAppRootView {
		View obtainMainView();
	}

	public interface IAppStatusListener {
		void onPause(IApp prevApp, IApp nextApp);

		String onStoped(boolean gotoNext, String path);

		void onStart();

		boolean onStop();
	}
}
