// Replacement for microlog4android's Logger (not served by any registry): hands on to android.util.Log.
package com.google.code.microlog4android;

import android.util.Log;

public class Logger {
	private final String tag;

	Logger(String tag) {
		this.tag = tag;
	}

	public boolean isDebugEnabled() {
		return Log.isLoggable(tag, Log.DEBUG);
	}

	public void debug(Object message) {
		Log.d(tag, String.valueOf(message));
	}
}
