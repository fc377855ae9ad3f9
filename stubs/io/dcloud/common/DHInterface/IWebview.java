// Stand-in for the hybrid web runtime's web view (a host program, not served by any registry).
package io.dcloud.common.DHInterface;

public interface IWebview {
	String obtainUrl();

	IApp obtainApp();

	void evalJS(String js);
}
