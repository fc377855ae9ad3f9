/*
 * Runs a background worker that keeps taking entries from a shared static queue filled by
 * dataHandler. init() creates and starts a worker only when none exists yet, and the loop runs
 * until stop() clears the inherited flag.
 */
package com.velrizo.godbox.android.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataThreadUtil extends AbstractRunnable {
	static  WorkQueue<String> workQueue = new WorkQueue<String>();
	static DataThreadUtil dataThreadUtil;
    static Map<String,JSONObject> map = new HashMap<String, JSONObject>();

	public static void dataHandler(String json) {
		workQueue.addWork(json);
	}

	public static void init() {
		if (dataThreadUtil == null) {
			dataThreadUtil = new DataThreadUtil();
			dataThreadUtil.start();
		}
	}

	public void start() {
		Thread t = new Thread(this);
		t.start();
	}

	public void run() {
		super.run();
		while (isRun()) {
			try {
				workQueue.getWork();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
