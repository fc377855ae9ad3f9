// Stand-in for the hybrid web runtime's page state callback (a host program, not served by any registry).
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {
	Object onCallBack(int pType, Object pArgs);
}
