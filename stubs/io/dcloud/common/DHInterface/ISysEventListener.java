// Stand-in for the hybrid web runtime's system event types (a host program, not served by any registry).
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
	public enum SysEventType {
		onCreateOptionMenu, onKeyDown, onKeyUp, onKeyLongPress, onActivityResult
	}
}
