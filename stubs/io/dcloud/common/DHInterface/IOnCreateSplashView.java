// Stand-in for the hybrid web runtime's splash callback (a host program, not served by any registry).
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IOnCreateSplashView {
	Object onCreateSplash(Context pContextWrapper);

	void onCloseSplash();
}
