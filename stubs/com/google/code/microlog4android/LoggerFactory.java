// Replacement for microlog4android's LoggerFactory (not served by any registry).
package com.google.code.microlog4android;

public class LoggerFactory {
	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}
}
