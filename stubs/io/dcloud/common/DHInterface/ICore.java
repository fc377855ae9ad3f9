// Stand-in for the hybrid web runtime's core (a host program, not served by any registry).
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface ICore {
	Context obtainContext();

	public interface ICoreStatusListener {
		void onCoreReady(ICore coreHandler);

		void onCoreInitEnd(ICore coreHandler);

		boolean onCoreStop();
	}
}
