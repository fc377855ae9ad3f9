// Stand-in for the hybrid web runtime's plugin base class (a host program, not served by any registry).
// The runtime calls a page's action as the public method of that name taking (IWebview, JSONArray).
package io.dcloud.common.DHInterface;

import org.json.JSONArray;

public abstract class StandardFeature {
	public void execute(IWebview pWebview, String pActionName, JSONArray pArgs) throws Exception {
		getClass().getMethod(pActionName, IWebview.class, JSONArray.class).invoke(this, pWebview, pArgs);
	}
}
