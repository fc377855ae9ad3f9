package com.velrizo.godbox.android;

import android.app.Application;

import com.baidu.location.service.LocationService;
import com.velrizo.godbox.android.util.DataThreadUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's Application: keeps the instance, the thread pool for background work and the location
 * service, and starts the data worker.
 */
public class GPhoneApplication extends Application {
	private static GPhoneApplication instance;
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private boolean firstAlt = false;
	public LocationService locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		locationService = new LocationService(getApplicationContext());
		DataThreadUtil.init();
	}

	public static GPhoneApplication getInstance() {
		return instance;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}

	public void setFirstAlt(boolean firstAlt) {
		this.firstAlt = firstAlt;
	}
}
