/*
 * Loads assets/config.properties into a Properties object on the first getInstance call and
 * answers key lookups from it for the rest of the process.
 */
package com.velrizo.godbox.android.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings shipped in assets/config.properties, read once.
 */
public class PropertiesUtil {
	private static PropertiesUtil instance;
	private final Properties properties = new Properties();

	private PropertiesUtil(Context context) {
		try {
			InputStream in = context.getAssets().open("config.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first caller's context is used to read the file; contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized PropertiesUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PropertiesUtil(context);
		}
		return instance;
	}

	/**
	 * Address of the version file on the update server.
	 */
	public String getUpdateVer() {
		return properties.getProperty("updateVer");
	}
}
